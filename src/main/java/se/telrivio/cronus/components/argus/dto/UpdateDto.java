/*
 * Gson-mapped root of one update message, holding optional calendar, space, config, confirmation
 * and upgrade parts plus a long stamp. Calendar.convert maps each CalendarItemDto to a Meeting.
 * Config.SettingsDto.convert builds a PanelSettings, which may reset the process-wide default time
 * zone as a side effect. Any part absent from the JSON is left null, and stamp is left 0.
 */
package se.telrivio.cronus.components.argus.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import se.telrivio.cronus.model.Meeting;

public final class UpdateDto {

    //{
    //"calendar": {items: []},
    //"stamp": 1612815482,
    //"upgrade": {
    //    "url": "https://...",
    //    "versionName": "...",
    //    "versionCode": 1
    //    },
    //"config": {
    //    "username": "...",
    //    "password": "some password",
    //    "settings": {
    //        "time_zone": "Pacific/Midway",
    //        "enable_extend_meeting": true,
    //        "enable_end_meeting": true,
    //        "active_hours_begin": 8,
    //        "active_hours_end": 18
    //    }
    //  }
    //}

    @SerializedName("calendar")
    public Calendar calendar;

    /**
     * The "space" key does not appear in the sample above. When it is absent, this field stays
     * null.
     */
    @SerializedName("space")
    public SpaceDto space;

    @SerializedName("config")
    public Config config;

    @SerializedName("confirmation")
    public ConfirmationDto confirmationDto;

    @SerializedName("upgrade")
    public UpgradeDto upgradeDto;

    @SerializedName("stamp")
    public long stamp;

    public static final class Calendar {
        @SerializedName("items")
        public List<CalendarItemDto> items;

        /**
         * items must be non-null, or items.size() throws NullPointerException. An empty list gives
         * an empty result, and the meetings keep the order of the items.
         */
        public List<Meeting> convert() {
            List<Meeting> meetings = new ArrayList<>(items.size());
            for (CalendarItemDto dto: items) {
                meetings.add(dto.transform());
            }

            return meetings;
        }
    }

    public static final class Config {

        @SerializedName("username")
        public String username;

        @SerializedName("password")
        public String password;

        @SerializedName("settings")
        public SettingsDto settings;

        public class SettingsDto {

            /**
             * Reads the key "enable_book_meeting", which the sample above does not include. A
             * document without it leaves createEnabled false.
             */
            @SerializedName("enable_book_meeting")
            public boolean createEnabled;

            @SerializedName("enable_extend_meeting")
            public boolean extendEnabled;

            @SerializedName("enable_end_meeting")
            public boolean endEnabled;

            @SerializedName("time_zone")
            public String timeZone;

            @SerializedName("active_hours_begin")
            public int activeHoursBegin;

            @SerializedName("active_hours_end")
            public int activeHoursEnd;

            /**
             * Copies each setting into a fresh PanelSettings. The setTimeZone call sets the Joda
             * default zone when timeZone is non-empty, so calling convert is not free of side
             * effects.
             */
            public PanelSettings convert() {
                final PanelSettings panelSettings = new PanelSettings();
                panelSettings.setCreateEnabled(createEnabled);
                panelSettings.setEndEnabled(endEnabled);
                panelSettings.setExtendEnabled(extendEnabled);
                panelSettings.setTimeZone(timeZone);
                panelSettings.setActiveHoursBegin(activeHoursBegin);
                panelSettings.setActiveHoursEnd(activeHoursEnd);
                return panelSettings;
            }
        }
    }
}
