/*
 * Single-method callback that reports a click by its integer position.
 */
package com.telrivio.calendar

interface OnClickListener {
    fun onClick(position: Int)
}
