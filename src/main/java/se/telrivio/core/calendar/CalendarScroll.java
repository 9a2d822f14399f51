/*
 * Keeps a calendar ScrollView near the current time, but pauses the automatic scroll for 20
 * seconds after the user scrolls to another position.
 */
package se.telrivio.core.calendar;

import android.os.Build;
import android.view.View;
import android.widget.ScrollView;

import se.telrivio.core.utils.TimeUtility;

final class CalendarScroll
{
	private final ScrollView scrollView;
	private int expectedScroll;
	private long scrollUpdated;
	private static final int SCROLL_MARGIN    =    45;
	private static final long COOL_DOWN = 20 * 1000;

	CalendarScroll(ScrollView scrollView)
	{
		this.scrollView = scrollView;
		// The scroll listener needs API 23. On older devices touchUpdate never runs, scrollUpdated
		// stays 0, and every update scrolls.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			scrollView.setOnScrollChangeListener((v, x, y, ox, oy) -> touchUpdate(y));
		}
	}

	void updateScroll(int minuteUTC, CalendarView view)
	{
		// The target is 45 minutes before the given minute, so a little of the past stays visible.
		expectedScroll = view.getPixelOffset(minuteUTC - SCROLL_MARGIN);
		if (TimeUtility.millisUTC() > scrollUpdated + COOL_DOWN)
		{
			scrollView.scrollTo(0, expectedScroll);
		}
	}

	// Remembers when the user scrolled away from the automatic position.
	private void touchUpdate(int actualScroll)
	{
		// A scroll that lands on the expected position comes from scrollTo, so it doesn't start
		// the cooldown.
		if (actualScroll == expectedScroll)
		{
			return;
		}
		scrollUpdated = TimeUtility.millisUTC();
	}
}
