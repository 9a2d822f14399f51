package com.telrivio.calendar

import java.util.Calendar

/**
 * One event of WeekView: its id, its name (drawn in the event) and its time. Two events with the
 * same id, name and times are equal, whatever their colour.
 */
data class WeekViewEvent(var id: String?, var name: String?, var startTime: Calendar, var endTime: Calendar) {
    var color: Int = 0
}
