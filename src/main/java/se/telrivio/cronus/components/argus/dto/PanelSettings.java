/*
 * Mutable panel options: whether create, extend and end actions are enabled, a time zone ID and
 * active hour bounds. The setters mostly store their value. setTimeZone also changes the
 * process-wide Joda default zone, so setting it affects every DateTime created afterwards without
 * an explicit zone. UpdateDto.Config.SettingsDto.convert builds one of these from decoded
 * settings.
 */
package se.telrivio.cronus.components.argus.dto;

import android.text.TextUtils;

import org.joda.time.DateTimeZone;

public class PanelSettings {

    /**
     * Has no setter, so getExtendMeetingTime always returns 15.
     */
    private int extendMeetingTime = 15;

    private boolean createEnabled = false;

    private boolean extendEnabled = false;

    private boolean endEnabled = false;

    private String timeZone = null;

    /**
     * Both hour bounds stay 0 until set. No range check is made, so any int is accepted.
     */
    private int activeHoursBegin = 0;

    private int activeHoursEnd = 0;



    public void setCreateEnabled(final boolean createEnabled) {
        this.createEnabled = createEnabled;
    }

    public void setExtendEnabled(final boolean extendEnabled) {
        this.extendEnabled = extendEnabled;
    }

    public void setEndEnabled(final boolean endEnabled) {
        this.endEnabled = endEnabled;
    }

    /**
     * A null or empty ID stores the value but leaves the default zone unchanged.
     */
    public void setTimeZone(final String timeZone) {
        this.timeZone = timeZone;
        if (!TextUtils.isEmpty(this.timeZone)) {
            // DateTimeZone.forID throws IllegalArgumentException for an unknown ID. The field has
            // then already been assigned, but the default zone is unchanged.
            DateTimeZone.setDefault(DateTimeZone.forID(this.timeZone));
        }
    }

    public void setActiveHoursBegin(final int hoursBegin) {
        activeHoursBegin = hoursBegin;
    }

    public void setActiveHoursEnd(final int hoursEnd) {
        activeHoursEnd = hoursEnd;
    }

    public boolean isCreateEnabled() {
        return createEnabled;
    }

    public boolean isExtendEnabled() {
        return extendEnabled;
    }

    public boolean isEndEnabled() {
        return endEnabled;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public int getActiveHoursBegin() {
        return activeHoursBegin;
    }

    public int getActiveHoursEnd() {
        return activeHoursEnd;
    }

    @Override
    public String toString() {
        return "PanelSettings{" +
                "createEnabled=" + createEnabled +
                ", extendEnabled=" + extendEnabled +
                ", endEnabled=" + endEnabled +
                ", activeHoursBegin=" + activeHoursBegin +
                ", activeHoursEnd=" + activeHoursEnd +
                '}';
    }

    public int getExtendMeetingTime() {
        return extendMeetingTime;
    }
}
