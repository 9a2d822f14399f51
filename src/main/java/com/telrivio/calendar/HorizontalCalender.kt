/*
 * Shows a horizontally scrolling strip of days, with a month label and a cancel view. initialize
 * builds a 21-day window of midnight dates starting on the Monday of the week before the given
 * day, and setAdapter turns that window into display models, a fresh layout manager, an adapter
 * and a scroll listener. When the first or last day is fully visible and the user keeps scrolling
 * that way, the listener widens the window by 7 days and rebuilds everything through setAdapter.
 * mEndDate, mStartD and mBaseDateList hold the window between rebuilds. initialize must run before
 * changeDatePosition.
 */
package com.telrivio.calendar

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import java.text.DateFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class HorizontalCalender @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    private var dates_rv : RecyclerView ? = null
    /**
     * Reattached on every setAdapter call, but LinearSnapHelper ignores a second attach to the
     * RecyclerView it already holds.
     */
    val snapHelper = LinearSnapHelper()

    private var mShowTodayIcon : Boolean? = null
    private var mTextColor : Int? = null
    private lateinit var layoutManager : LinearLayoutManager
    /**
     * Stays -1 until the first onScrolled call; RecyclerView also reports -1 when no item is
     * completely visible.
     */
    private var mFirstCompleteVisibleItemPosition = -1
    private var mLastCompleteVisibleItemPosition = -1

    private var month : TextView? = null
    private var cancelView: LinearLayout

    /**
     * Despite its name, holds the earliest loaded day; mStartD below holds the latest. Each moves
     * outward by 7 days when the window grows.
     */
    private var mEndDate: Date? = null
    private var mStartD: Date? = null
    /**
     * Indexed like the adapter's positions, because onScrolled reads it with layout positions; it
     * must be replaced together with the adapter.
     */
    private lateinit var mBaseDateList: ArrayList<Date>
    private var mToday: Date? = null

    /**
     * Month names in the default locale, indexed by the zero-based Calendar.MONTH.
     */
    private var mMonths: Array<String> = DateFormatSymbols().months
    private val mCal = Calendar.getInstance()
    private var mFormatter = SimpleDateFormat("dd-MM-yyyy", Locale.US)

    /**
     * The loop 0..20 is inclusive, so the first window holds 21 days.
     */
    private val preloadedDays = 20
    private val visibleDays = 7

    init {
        inflate(context, R.layout.calenderview,this)
        // The styled attributes are handed to AdapterForDates and read back through it below, so
        // this must happen before those getters.
        var style = context.obtainStyledAttributes(attrs, R.styleable.HorizontalCalender)
        AdapterForDates.setAttributes(style)
        dates_rv = findViewById(R.id.dates_rv)
        cancelView = findViewById(R.id.cancelView)
        month = findViewById(R.id.month)
        setShowTodayIcon(AdapterForDates.getAttributes()?.getBoolean(R.styleable.HorizontalCalender_showTodayIcon,false))
        // The color is 0 when the attribute is absent; the !! below holds because the color is set
        // here first.
        setTextColorA(AdapterForDates.getAttributes()!!.getColor(R.styleable.HorizontalCalender_android_textColor,0))
        month?.setTextColor(getTextColorA()!!)
    }

    private fun setOnClickListeners(dateItemClickListener: DateItemClickListener) {
        cancelView.setOnClickListener {
            dateItemClickListener.onBackClicked()
        }
    }

    /**
     * The passed Calendar is moved by horizontalDates, so the caller's instance ends up changed.
     */
    fun initialize(dateItemClickListener: DateItemClickListener, date: Calendar) {
        horizontalDates(dateItemClickListener, date)
        setOnClickListeners(dateItemClickListener)
    }

    fun checkDateRange(startDate: Date, endDate: Date) {
        // Equal dates fail as well, because before is strict; a failure throws
        // IllegalStateException with the message below.
        check(startDate.before(endDate)) {
            "startDate: $startDate is greater than endDate: $endDate"
        }
    }

    fun changeDatePosition(position: Int) {
        val adapter = (dates_rv?.adapter) as AdapterForDates
        // Passes the negated position to the adapter, then scrolls to whatever index the adapter
        // reports. It does nothing when that index is null.
        adapter.setNewDatePosition(-(position))
        adapter.getMPreviousIndex()?.let {
            layoutManager.scrollToPosition(it.toInt())   ///set it to particular position
        }
    }

    private fun horizontalDates(dateItemClickListener: DateItemClickListener, date : Calendar) {
        mFormatter = SimpleDateFormat("dd-MM-yyyy", Locale.US)

        mToday = date.time
        // The label uses the given day's month, read before the calendar is moved back to Monday.
        month?.text = mMonths[date[Calendar.MONTH]]

        date.firstDayOfWeek = Calendar.MONDAY
        // With Monday as the first day of the week, any day from Monday to Sunday resolves to that
        // week's Monday; a Sunday goes back six days.
        date[Calendar.DAY_OF_WEEK] = date.firstDayOfWeek
        // Moves 7 days earlier, so the window starts on the previous week's Monday.
        date.add(Calendar.DAY_OF_WEEK, -visibleDays)


        val dates = mutableListOf<Date>()
        for (i in 0..preloadedDays) {
            dates.add(date.time)
            date.add(Calendar.DAY_OF_WEEK, 1)
        }

        mEndDate = dates.first()
        mStartD = dates.last()
        // Formatting keeps only the day, month and year, so getDates rebuilds the range as
        // midnights whatever the time of day was.
        val start: String = mFormatter.format(mEndDate)  //start and end dates of loaded range
        val end: String = mFormatter.format(mStartD)
        mBaseDateList = getDates(start,end)   //all the dates of loaded range

        setAdapter(mBaseDateList,dateItemClickListener,0)

        // The field takes the manager that setAdapter just installed; changeDatePosition uses it.
        layoutManager = (dates_rv)?.layoutManager as LinearLayoutManager
        // With 21 dates this is 21 - 8 = 13; index 13 is the previous Monday plus 13 days, the
        // Sunday of the given week.
        layoutManager.scrollToPosition(mBaseDateList.size - (visibleDays+1))
    }

    private fun getDates(dateString1: String, dateString2: String): ArrayList<Date> {
        val dates: ArrayList<Date> = ArrayList()
        val date1: Date? = try {
            mFormatter.parse(dateString1)
        } catch (e: ParseException) {
            e.printStackTrace()
            null
        }
        val date2: Date? = try {
            mFormatter.parse(dateString2)
        } catch (e: ParseException) {
            e.printStackTrace()
            null
        }
        // If either string failed to parse, its value is null here and the !! throws
        // NullPointerException.
        val endTime = date2!!.time
        // one entry per day from the first date up to the last one
        val calendar = Calendar.getInstance()
        calendar.time = date1!!
        // The end date is included, so a range from the first day to 20 days later yields 21
        // entries.
        while (calendar.timeInMillis <= endTime) {
            dates.add(calendar.time)
            // Steps are calendar days, so each entry stays at midnight across daylight saving changes.
            calendar.add(Calendar.DATE, 1)
        }
        return dates
    }

    private fun setAdapter(dateList : ArrayList<Date>, dateItemClickListener: DateItemClickListener, position : Int) {
        val list: MutableList<Model> = ArrayList<Model>()
        val fullList: MutableList<String> = ArrayList<String>()

        for (i in dateList.indices) {
            val date = dateList[i]

            date.let {
                val calendar = Calendar.getInstance()
                calendar.time = date
                val dayOfMonth = calendar[Calendar.DAY_OF_MONTH]
                val month = calendar[Calendar.MONTH]
                val year = calendar[Calendar.YEAR]
                // The full weekday name in the device locale, not the US locale used by
                // mFormatter.
                val day = calendar.getDisplayName(
                    Calendar.DAY_OF_WEEK,
                    Calendar.LONG,
                    Locale.getDefault()
                )

                list.add(Model(dayOfMonth.toString(), day))

                // Calendar.MONTH starts at 0, so day 5 of the third month becomes "05-03-"
                // followed by the four-digit year.
                val fullDate = String.format("%02d-%02d-%04d", dayOfMonth, month + 1, year)
                fullList.add(fullDate)
            }
        }

        val context = this.context
        val layoutManager =
            LinearLayoutManager(context, LinearLayout.HORIZONTAL, false)
        // stackFromEnd makes the layout fill from the last item, which puts the strip's latest
        // days in view.
        layoutManager.stackFromEnd = true

        snapHelper.attachToRecyclerView(dates_rv)
        dates_rv?.layoutManager = layoutManager
        // Set before the adapter exists; the layout manager keeps it as a pending position and
        // applies it at the next layout pass.
        layoutManager.scrollToPosition(position)

        val adapter = AdapterForDates(
            list,
            context,
            fullList,
            dateList,
            dateItemClickListener,
            month,
            mToday
        )
        dates_rv?.adapter = adapter

        // Each call adds one more listener, so the branches below remove the current one before
        // they call setAdapter.
        dates_rv?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> System.out.println("The RecyclerView is not scrolling")
                    RecyclerView.SCROLL_STATE_DRAGGING -> System.out.println("Scrolling now")
                    RecyclerView.SCROLL_STATE_SETTLING -> System.out.println("Scroll Settling")
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager
                val itemCount = layoutManager?.itemCount

                if (layoutManager is GridLayoutManager) {
                    val gridLayoutManager = layoutManager
                    mFirstCompleteVisibleItemPosition =
                        gridLayoutManager.findFirstCompletelyVisibleItemPosition()
                    mLastCompleteVisibleItemPosition =
                        gridLayoutManager.findLastCompletelyVisibleItemPosition()
                } else if (layoutManager is LinearLayoutManager) {
                    val linearLayoutManager = layoutManager
                    mFirstCompleteVisibleItemPosition =
                        linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                    mLastCompleteVisibleItemPosition =
                        linearLayoutManager.findLastCompletelyVisibleItemPosition()
                }





                // The earlier edge is reached when the first item is fully visible and the drag
                // moves toward earlier days (dx < 0).
                if (mFirstCompleteVisibleItemPosition == 0) {
                    if (dy < 0 || dx < 0) {
                        /*
                        They will cumulatively append the new dates and refresh the data set with new dates
                         */
                        if (dx < 0) {
                            val cal = Calendar.getInstance()
                            cal.time = mEndDate
                            // The window grows by 7 days at its start: a 21-day list becomes 28
                            // days, and the old first day moves from index 0 to index 7.
                            cal.add(Calendar.DAY_OF_WEEK, -visibleDays)
                            val newEndDate: Date = cal.time

                            val start: String = mFormatter.format(newEndDate)
                            val end: String = mFormatter.format(mStartD)

                            mBaseDateList = getDates(start, end)     ///whole dates

                            // setAdapter adds a new scroll listener in place of this one.
                            recyclerView.removeOnScrollListener(this)
                            // Position visibleDays (7) is the old first day's new index, so the
                            // view stays on the date it showed.
                            setAdapter(mBaseDateList, dateItemClickListener, visibleDays)

                            // Updated after the rebuild; the new listener reads this field on
                            // later scrolls.
                            mEndDate = newEndDate


                        }
                    }

                } else if (itemCount != null) {
                    // The later edge is reached when the last item is fully visible.
                    if (mLastCompleteVisibleItemPosition == itemCount - 1) {
                        val instance1 = Calendar.getInstance()
                        val instance2 = Calendar.getInstance()
                        instance1.time = mBaseDateList[mLastCompleteVisibleItemPosition]

                        if (dy > 0 || dx > 0) {
                            if (dy > 0) {
                                Log.d("status", "Scrolled TOP")
                            }
                            if (dx > 0) {
                                Log.d("status", "Scrolled RIGHT")
                                instance2.time = mStartD
                                // The window grows by 7 days at its end; existing indexes do not
                                // move, so a 21-day list keeps index 20 on the same day and gains
                                // indexes 21 to 27.
                                instance2.add(Calendar.DAY_OF_WEEK, visibleDays)
                                val newStartDate: Date = instance2.time

                                val start: String = mFormatter.format(mEndDate)
                                val end: String = mFormatter.format(newStartDate)
                                mBaseDateList = getDates(start, end)
                                // setAdapter adds a new scroll listener in place of this one.
                                recyclerView.removeOnScrollListener(this)
                                // Earlier entries are unchanged, so the last visible index still
                                // points to the same date after the rebuild.
                                setAdapter(
                                    mBaseDateList,
                                    dateItemClickListener,
                                    mLastCompleteVisibleItemPosition
                                )

                                mStartD = newStartDate
                            }
                        }
                    } else if (dx < 0) {
                        Log.d("status", "Scrolled LEFT")
                        val instance1 = Calendar.getInstance()
                        instance1.time = mBaseDateList[mFirstCompleteVisibleItemPosition + 1]

                    } else if (mLastCompleteVisibleItemPosition != -1) {
                        Log.d("status", "Scrolled RIGHT 55")
                        val instance1 = Calendar.getInstance()
                        instance1.time = mBaseDateList[(mLastCompleteVisibleItemPosition - 1)]

                    }
                }
            }

        })
    }

    private fun setTextColorA(i: Int) {
        mTextColor = i
    }

    private fun getTextColorA(): Int? {
        return mTextColor
    }

    private fun setShowTodayIcon(image: Boolean?) {
        mShowTodayIcon = image
    }

    private fun getShowTodayIcon(): Boolean? {
        return mShowTodayIcon
    }
}
