/*
 * Draws a one-day calendar. The constructor fills an hour-label column, and each update redraws
 * the meeting blocks, moves the scroll, and places the "now" marker. Every vertical position comes
 * from getPixelOffset. It maps minutes to pixels at hourHeight per hour, with minute 210 (03:30)
 * at pixel 0. Meetings are clipped to the 03:30 to 24:00 window before they are sized.
 */
package se.telrivio.core.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.List;

import se.telrivio.core.R;
import se.telrivio.core.ThemeUtils;
import se.telrivio.core.utils.TimeUtility;
import se.telrivio.cronus.model.Meeting;

// TODO Have Views for each day in week instead members.
//      -> Able to support week view
// TODO Callback to allow handling taps on items

public final class CalendarView
{
	private final String intervalFormat;
	/**
	 * Pixels per hour, read from a dimension resource; all offsets and heights scale with it.
	 */
	private final float hourHeight;
	private final LayoutInflater inflater;
	private final CalendarScroll autoScroll;
	private final int dayHourStart = 4;
	private final int dayHourEnd   = 24;
	private final int dayMinutesStart = dayHourStart * 60 - 30; // 3h 30m     // TODO Better handle weekend
	private final int dayMinutesEnd   = dayHourEnd   * 60;      // 24h
	private final ViewGroup meetingLayout;
	private final ViewGroup mTimeLayout;
	private final View mViewNow;

	public CalendarView(LayoutInflater inflater, View view, boolean localTime)
	{
		Context context = view.getContext();
		hourHeight = context.getResources().getDimension(R.dimen.calendar_hour_height);
		intervalFormat = context.getResources().getString(R.string.calendar_time_interval);

		this.inflater = inflater;

		ScrollView scrollView = view.findViewById(R.id.calendar_scroll_view);
		autoScroll = new CalendarScroll(scrollView);

		meetingLayout = view.findViewById(R.id.calendar_meeting_layout);

		mTimeLayout = view.findViewById(R.id.calendar_time_layout);
		// Adds 20 labels, hours 4 to 23. localTime true picks calendar_hour and false picks
		// calendar_hour_12h, and the same flag goes to the label formatter.
		for (int h = dayHourStart; h < dayHourEnd; h++)
		{
			View hourView = inflater.inflate(localTime ? R.layout.calendar_hour : R.layout.calendar_hour_12h, mTimeLayout, false);
			TextView hourLabel = hourView.findViewById(R.id.calendar_hour_text);
			hourLabel.setText(TimeUtility.toStringHHMM(h, 0, localTime));
			mTimeLayout.addView(hourView);
		}

		mViewNow = view.findViewById(R.id.calendar_now_view);
	}

	public void update(List<Meeting> meetings, int currentTimeMinuteUTC, boolean localTime)
	{
		// Scrolling comes first and doesn't depend on the meeting views being rebuilt.
		autoScroll.updateScroll(currentTimeMinuteUTC, this);

		// Clearing first makes each update draw the list from empty, so blocks never pile up
		// across updates.
		meetingLayout.removeAllViews();

		int startOfDay = TimeUtility.minuteStartOfDayUTC();
		for (Meeting meeting : meetings)
		{
			update(meeting, startOfDay, localTime);
		}

		updateNow(currentTimeMinuteUTC);
	}

	private void updateNow(int minuteUTC)
	{
		int pixelOffset = getPixelOffset(minuteUTC);
		// Subtracting half the marker's height centres it on the time line. Before layout
		// getHeight is 0, so there is no centring.
		pixelOffset -= (mViewNow.getHeight() / 2);
		mViewNow.setY(pixelOffset);
	}

	private void update(Meeting meeting, int minuteMidnightUTC, boolean localTime)
	{
		View meetingLayout = inflater.inflate(R.layout.calendar_meeting, this.meetingLayout, false);

		TextView meetingTitle = meetingLayout.findViewById(R.id.calendar_meeting_title);
		TextView meetingTime  = meetingLayout.findViewById(R.id.calendar_meeting_time);

		// Clips to the visible window. Example: a meeting from minute 120 to 270 after midnight
		// starts at 210 and stops at 270, a duration of 60.
		int startMinuteUTC = Math.max(meeting.getStart(), minuteMidnightUTC + dayMinutesStart);
		int stopMinuteUTC  = Math.min(meeting.getEnd(),   minuteMidnightUTC + dayMinutesEnd  );
		int duration = stopMinuteUTC - startMinuteUTC;
		// Blocks under 45 minutes hide the time line. Under 30 minutes they grow to 30, so a
		// meeting wholly outside the window (negative duration) still gets a 30-minute block at
		// the clipped start.
		if (duration < 45)
		{
			if (duration < 30)
			{
				duration = 30;
			}
			meetingTime.setVisibility(View.GONE);
		}

		// Inflating with this.meetingLayout as root makes params of that container's type, so the
		// container must be a RelativeLayout or the cast fails.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) meetingLayout.getLayoutParams();
		params.height = getPixelSize(duration);
		// Example: hourHeight 120 and a start 600 minutes after midnight give (600 - 210) * 120 /
		// 60 = 780 px.
		params.topMargin = getPixelOffset(startMinuteUTC - minuteMidnightUTC);
		meetingLayout.setLayoutParams(params);

		meetingTitle.setText(meeting.getDisplay());

		// The label uses the unclipped start and end, so it shows the real times even when the
		// block is cut off.
		@SuppressLint("DefaultLocale")
		String time = String.format(intervalFormat,
		                            TimeUtility.toStringHHMMfromUTC(meeting.getStart(), localTime),
		                            TimeUtility.toStringHHMMfromUTC(meeting.getEnd(),   localTime));
		meetingTime.setText(time);

		// Ongoing is checked against the live clock, not the minute passed to update.
		int now = TimeUtility.minuteUTC();
		Resources.Theme theme = meetingLayout.getContext().getTheme();
		if (meeting.isOngoing(now))
		{
			int strokeColor = ContextCompat.getColor(meetingLayout.getContext(), R.color.calendar_dark_meeting_active);
			int backgroundResource = R.drawable.rounded_calendar_meeting_busy;
			meetingLayout.setBackgroundResource(backgroundResource);
			meetingTitle.setTextColor(strokeColor);

			// Ongoing meetings get the busy background and the active foreground attribute. Others
			// get the free background and calendar_meeting_fg.
			int fg =  ThemeUtils.color(theme, R.attr.calendar_meeting_active_fg);
			meetingTitle.setTextColor(fg);
			meetingTime.setTextColor(fg);
		}
		else
		{
			int backgroundResource = R.drawable.rounded_calendar_meeting_free;
			meetingLayout.setBackgroundResource(backgroundResource);

			int fg =  ThemeUtils.color(theme, R.attr.calendar_meeting_fg);
			meetingTitle.setTextColor(fg);
			meetingTime.setTextColor(fg);
		}
		this.meetingLayout.addView(meetingLayout);

		// A tap only shows a short toast with the meeting's display text.
		meetingLayout.setOnClickListener(v ->
		{
			Toast.makeText(v.getContext(), "Click meeting: " + meeting.getDisplay(), Toast.LENGTH_SHORT).show();
		});
	}

	int getPixelOffset(int minuteMidnightUTC)
	{
		// Times before 03:30 give a negative offset, which is clamped to 0. Example: minute 180
		// gives -60 at hourHeight 120, so 0.
		int offset = (int) (hourHeight * (minuteMidnightUTC - dayMinutesStart) / 60f);
		if (offset <= 0)
		{
			return 0;
		}
		return offset;
	}

	private int getPixelSize(int duration)
	{
		// Example: 30 minutes at hourHeight 120 gives 60 px. Unlike offsets, sizes are not
		// clamped.
		return (int) (hourHeight * duration / 60f);
	}
}
