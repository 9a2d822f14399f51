/*
 * Runs on each time tick, compares today's day of year from LogRotateUtil with the last one seen,
 * and posts a LogRotateEvent on the default EventBus only when it changes, so listeners hear once
 * per new day.
 */
package se.telrivio.cronus.util;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.cronus.bus.LogRotateEvent;
import se.telrivio.cronus.receivers.TimeTickReceiver;
import se.telrivio.cronus.util.logrotate.LogRotateUtil;

public class LogRotateManager implements TimeTickReceiver.ITimeTickReceiver {

    private final Logger LOG = LoggerFactory.getLogger(getClass());
    /**
     * Starts at -1, so the first tick after creation posts an event for any real day of year.
     */
    private int currentDayOfYear = -1;

    @Override
    public void onTimeTick(DateTime now) {
        int newDayOfYear = LogRotateUtil.getTodayDayOfYear();
        if (currentDayOfYear != newDayOfYear) {
            currentDayOfYear = newDayOfYear;
            EventBus.getDefault().post(new LogRotateEvent(currentDayOfYear));
            LOG.debug("New day received!");
        }
    }
}
