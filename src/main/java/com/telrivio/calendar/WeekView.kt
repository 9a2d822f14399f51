package com.telrivio.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import java.util.Calendar

/**
 * Schedule of one or more days side by side: the hours down the left, a line per hour, each event
 * of the day as a rectangle in its colour with its name, and a line at the current time. The day
 * scrolls vertically (by touch or goToHour); goToDate chooses the first day shown. Events come from
 * the MonthChangeListener, asked again on every draw.
 */
class WeekView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Called when goToDate changes the first day shown; offset is the vertical scroll in pixels.
     */
    fun interface ScrollListener {
        fun onFirstVisibleDayChanged(newFirstVisibleDay: Calendar?, oldFirstVisibleDay: Calendar?, offset: Float)
    }

    /** An event placed in one of the side-by-side columns of its day. */
    internal class EventRect(val event: WeekViewEvent) {
        var column = 0
    }

    private val density = resources.displayMetrics.density
    private val hourHeight = 60 * density
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 14 * resources.displayMetrics.scaledDensity }
    private val linePaint = Paint().apply { strokeWidth = density }
    private val eventPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val nowLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED; strokeWidth = 2 * density }
    private val eventTextColor = Color.BLACK
    private val headerColumnWidth = textPaint.measureText("00:00") + 16 * density
    private val topMargin = textPaint.textSize
    private var offsetY = 0f
    private var pendingHour: Double? = null
    private var nowOffsetMillis = 0L
    private var firstVisibleDay: Calendar = midnight(Calendar.getInstance())
    private var weekViewLoader: WeekViewLoader? = null

    var numberOfVisibleDays = 3
        set(value) { field = value; invalidate() }
    var showNowLine = false
        set(value) { field = value; invalidate() }
    var headerColumnTextColor = Color.BLACK
        set(value) { field = value; invalidate() }
    var hourSeparatorColor = Color.LTGRAY
        set(value) { field = value; invalidate() }
    var scrollListener: ScrollListener? = null

    /** The current moment as the caller sees it; the now line moves on from it. */
    var today: Calendar = Calendar.getInstance()
        set(value) {
            field = value.clone() as Calendar
            nowOffsetMillis = value.timeInMillis - System.currentTimeMillis()
            invalidate()
        }

    var monthChangeListener: MonthLoader.MonthChangeListener? = null
        set(value) {
            field = value
            weekViewLoader = value?.let { MonthLoader(it) }
            invalidate()
        }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            scrollTo(offsetY + distanceY)
            return true
        }
    })

    /** Shows the day of date as the first visible day. */
    fun goToDate(date: Calendar) {
        val old = firstVisibleDay
        firstVisibleDay = midnight(date)
        if (old.timeInMillis != firstVisibleDay.timeInMillis) {
            scrollListener?.onFirstVisibleDayChanged(firstVisibleDay.clone() as Calendar, old, offsetY)
        }
        invalidate()
    }

    /** Scrolls so that the given hour (0 to 24) is at the top, as far as the view allows. */
    fun goToHour(hour: Double) {
        if (height == 0) {
            pendingHour = hour
        } else {
            scrollTo((hour * hourHeight).toFloat())
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val hour = pendingHour
        pendingHour = null
        if (hour != null) goToHour(hour) else scrollTo(offsetY)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = gestureDetector.onTouchEvent(event) || super.onTouchEvent(event)

    private fun scrollTo(y: Float) {
        val max = (24 * hourHeight + 2 * topMargin - height).coerceAtLeast(0f)
        offsetY = y.coerceIn(0f, max)
        invalidate()
    }

    private fun yOf(dayStart: Long, millis: Long) = topMargin + (millis - dayStart) / 3_600_000f * hourHeight - offsetY

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        linePaint.color = hourSeparatorColor
        textPaint.color = headerColumnTextColor
        textPaint.textAlign = Paint.Align.RIGHT
        for (hour in 0..24) {
            val y = topMargin + hour * hourHeight - offsetY
            canvas.drawText(String.format("%02d:00", hour), headerColumnWidth - 8 * density, y + textPaint.textSize / 3, textPaint)
            canvas.drawLine(headerColumnWidth, y, width.toFloat(), y, linePaint)
        }
        val dayWidth = (width - headerColumnWidth) / numberOfVisibleDays
        val todayStart = midnight(now()).timeInMillis
        for (d in 0 until numberOfVisibleDays) {
            val day = firstVisibleDay.clone() as Calendar
            day.add(Calendar.DATE, d)
            val dayStart = day.timeInMillis
            day.add(Calendar.DATE, 1)
            val left = headerColumnWidth + d * dayWidth
            drawEvents(canvas, dayStart, day.timeInMillis, left, dayWidth)
            if (showNowLine && dayStart == todayStart) {
                val y = yOf(dayStart, now().timeInMillis)
                canvas.drawLine(left, y, left + dayWidth, y, nowLinePaint)
                canvas.drawCircle(left, y, 4 * density, nowLinePaint)
            }
        }
    }

    /** Overlapping events of a day share its width in columns, in EventRectComparator order. */
    private fun drawEvents(canvas: Canvas, dayStart: Long, dayEnd: Long, left: Float, dayWidth: Float) {
        val rects = eventsOf(dayStart)
            .filter { it.startTime.timeInMillis < dayEnd && it.endTime.timeInMillis > dayStart }
            .map { EventRect(it) }
            .sortedWith(EventRectComparator)
        val columnEnds = mutableListOf<Long>()
        for (rect in rects) {
            val free = columnEnds.indexOfFirst { it <= rect.event.startTime.timeInMillis }
            rect.column = if (free >= 0) free else columnEnds.size.also { columnEnds.add(0) }
            columnEnds[rect.column] = rect.event.endTime.timeInMillis
        }
        val columnWidth = dayWidth / columnEnds.size.coerceAtLeast(1)
        textPaint.color = eventTextColor
        textPaint.textAlign = Paint.Align.LEFT
        for (rect in rects) {
            val x = left + rect.column * columnWidth
            val area = RectF(x + density, yOf(dayStart, maxOf(rect.event.startTime.timeInMillis, dayStart)),
                x + columnWidth - density, yOf(dayStart, minOf(rect.event.endTime.timeInMillis, dayEnd)))
            eventPaint.color = rect.event.color
            canvas.drawRect(area, eventPaint)
            canvas.save()
            canvas.clipRect(area)
            canvas.drawText(rect.event.name ?: "", area.left + 4 * density, area.top + textPaint.textSize + 2 * density, textPaint)
            canvas.restore()
        }
    }

    /** The events of the loader's period holding that day; a listener without events gives none. */
    private fun eventsOf(dayStart: Long): List<WeekViewEvent> {
        val loader = weekViewLoader ?: return emptyList()
        val day = firstVisibleDay.clone() as Calendar
        day.timeInMillis = dayStart
        val events: List<WeekViewEvent>? = loader.onLoad(loader.toWeekViewPeriodIndex(day).toInt())
        return events ?: emptyList()
    }

    private fun now(): Calendar {
        val now = today.clone() as Calendar
        now.timeInMillis = System.currentTimeMillis() + nowOffsetMillis
        return now
    }

    private fun midnight(date: Calendar): Calendar {
        val day = date.clone() as Calendar
        day.set(Calendar.HOUR_OF_DAY, 0)
        day.set(Calendar.MINUTE, 0)
        day.set(Calendar.SECOND, 0)
        day.set(Calendar.MILLISECOND, 0)
        return day
    }
}
