/*
 * Display text for one day cell: its day-of-month number and weekday name.
 */
package com.telrivio.calendar

data class Model(
    val date: String,
    val day: String
)
