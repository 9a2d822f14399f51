package com.telrivio.calendar

import java.util.Calendar

class MonthLoader(var onMonthChangeListener: MonthChangeListener) : WeekViewLoader {

    override fun toWeekViewPeriodIndex(instance: Calendar): Double {
        // Year times 12 plus the zero-based month, plus a fraction for the day: year Y, month
        // index 2, day 16 gives Y*12 + 2 + 0.5.
        return (instance[Calendar.YEAR] * 12 + instance[Calendar.MONTH] + (instance[Calendar.DAY_OF_MONTH] -1)/30.0).toDouble()
    }

    override fun onLoad(periodIndex: Int): List<WeekViewEvent> {
        // Reverses the whole part of that index: Y*12 + 2 becomes year Y and month 3, which is
        // one-based.
        return onMonthChangeListener.onMonthChange((periodIndex / 12), (periodIndex % 12) + 1)
    }

    interface MonthChangeListener {
        fun onMonthChange(newYear: Int, newMonth: Int): List<WeekViewEvent>
    }
}
