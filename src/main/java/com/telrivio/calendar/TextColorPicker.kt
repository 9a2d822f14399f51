/*
 * Chooses a color integer for each event on its own.
 */
package com.telrivio.calendar

interface TextColorPicker {
    fun getTextColor(event: WeekViewEvent): Int
}
