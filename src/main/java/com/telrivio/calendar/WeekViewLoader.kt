package com.telrivio.calendar

import java.util.Calendar

/**
 * Supplies the events of WeekView by period: a day maps to a period index, and each period's
 * events are loaded at once.
 */
interface WeekViewLoader {
    fun toWeekViewPeriodIndex(instance: Calendar): Double

    fun onLoad(periodIndex: Int): List<WeekViewEvent>
}
