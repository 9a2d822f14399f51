/*
 * Orders event rectangles by their event's start time, earliest first. When two events start at
 * the same millisecond, the one that ends first comes first. Only identical start and end times
 * compare as equal.
 */
package com.telrivio.calendar

internal object EventRectComparator : Comparator<WeekView.EventRect> {
    override fun compare(lhs: WeekView.EventRect, rhs: WeekView.EventRect): Int {
        val lhsStart: Long = lhs.event.startTime.timeInMillis
        val rhsStart: Long = rhs.event.startTime.timeInMillis
        return when {
            lhsStart > rhsStart -> {
                1
            }
            lhsStart < rhsStart -> {
                -1
            }
            else -> {
                // Reached only on equal start times, so the end time breaks the tie: a one-hour
                // event sorts before a two-hour event with the same start.
                val lhsEnd: Long = lhs.event.endTime.timeInMillis
                val rhsEnd: Long = rhs.event.endTime.timeInMillis
                when {
                    lhsEnd > rhsEnd -> {
                        1
                    }
                    lhsEnd < rhsEnd -> {
                        -1
                    }
                    else -> {
                        0
                    }
                }
            }
        }
    }

}
