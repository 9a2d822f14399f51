/*
 * Describes a key press or release from a phone-style keypad as a key code, action and time that
 * do not change after construction. Helpers turn codes into log text and sort keys into groups.
 * Key codes run from 0 to 22, and actions are 0 for down and 1 for up. A Callback takes events
 * through separate key-down and key-up methods.
 */
package com.lanvilio.sdk.base.keyevent;

public final class YLKeyEvent {
    public static final int KEYCODE_0 = 0;
    public static final int KEYCODE_1 = 1;
    public static final int KEYCODE_2 = 2;
    public static final int KEYCODE_3 = 3;
    public static final int KEYCODE_4 = 4;
    public static final int KEYCODE_5 = 5;
    public static final int KEYCODE_6 = 6;
    public static final int KEYCODE_7 = 7;
    public static final int KEYCODE_8 = 8;
    public static final int KEYCODE_9 = 9;
    public static final int KEYCODE_STAR = 10;
    public static final int KEYCODE_POUND = 11;
    public static final int KEYCODE_VOLUME_DECREASE = 12;
    public static final int KEYCODE_VOLUME_INCREASE = 13;
    public static final int KEYCODE_MUTE = 14;
    public static final int KEYCODE_TRANSFER = 15;
    public static final int KEYCODE_REDIAL = 16;
    public static final int KEYCODE_MESSAGE = 17;
    public static final int KEYCODE_HANDFREE = 18;
    public static final int KEYCODE_HOLD = 19;
    public static final int KEYCODE_HEADSET = 20;
    public static final int KEYCODE_HANDSET_ON_HOOK = 21;
    public static final int KEYCODE_HANDSET_OFF_HOOK = 22;

    public static final int ACTION_DOWN = 0;
    public static final int ACTION_UP = 1;

    private int mAction; // One of ACTION_*.
    private int mKeyCode; // One of KEYCODE_*.
    private long mEventTime;

    /**
     * Stores the values as given without checking them, so codes outside the KEYCODE_* or ACTION_*
     * ranges are kept and later show up as raw numbers or unknown text.
     */
    public YLKeyEvent(int keyCode, int action, long eventTime) {
        this.mEventTime = eventTime;
        this.mAction = action;
        this.mKeyCode = keyCode;
    }

    /**
     * Returns the action code, either ACTION_DOWN or ACTION_UP
     *
     * @return The action code of this event.
     */
    public final int getAction() {
        return this.mAction;
    }

    /**
     * An action other than 0 or 1 makes both isUp and isDown return false.
     */
    public final boolean isUp() {
        return this.mAction == YLKeyEvent.ACTION_UP;
    }

    public final boolean isDown() {
        return this.mAction == YLKeyEvent.ACTION_DOWN;
    }

    /**
     * Returns the key code, one of KEYCODE_*.
     *
     * @return The key code of this event.
     */
    public final int getKeyCode() {
        return this.mKeyCode;
    }

    /**
     * Returns the time exactly as it was passed to the constructor; no unit or clock is applied
     * here.
     */
    public final long getEventTime() {
        return this.mEventTime;
    }

    /**
     * Names the two known actions and otherwise falls back to the decimal number, so
     * actionToString(5) gives "5".
     */
    public static String actionToString(int action) {
        switch (action) {
            case ACTION_DOWN:
                return "ACTION_DOWN";
            case ACTION_UP:
                return "ACTION_UP";
            default:
                return Integer.toString(action);
        }
    }

    /**
     * Maps each code to its constant name except the volume keys, which print as KEYCODE_VOL_DOWN
     * and KEYCODE_VOL_UP; any other value, such as 30, gives "unknown(30)".
     */
    public static String keyCodeToString(int keyCode) {
        switch (keyCode) {
            case KEYCODE_0:
                return "KEYCODE_0";
            case KEYCODE_1:
                return "KEYCODE_1";
            case KEYCODE_2:
                return "KEYCODE_2";
            case KEYCODE_3:
                return "KEYCODE_3";
            case KEYCODE_4:
                return "KEYCODE_4";
            case KEYCODE_5:
                return "KEYCODE_5";
            case KEYCODE_6:
                return "KEYCODE_6";
            case KEYCODE_7:
                return "KEYCODE_7";
            case KEYCODE_8:
                return "KEYCODE_8";
            case KEYCODE_9:
                return "KEYCODE_9";
            case KEYCODE_STAR:
                return "KEYCODE_STAR";
            case KEYCODE_POUND:
                return "KEYCODE_POUND";
            case KEYCODE_VOLUME_DECREASE:
                return "KEYCODE_VOL_DOWN";
            case KEYCODE_VOLUME_INCREASE:
                return "KEYCODE_VOL_UP";
            case KEYCODE_MUTE:
                return "KEYCODE_MUTE";
            case KEYCODE_TRANSFER:
                return "KEYCODE_TRANSFER";
            case KEYCODE_REDIAL:
                return "KEYCODE_REDIAL";
            case KEYCODE_MESSAGE:
                return "KEYCODE_MESSAGE";
            case KEYCODE_HANDFREE:
                return "KEYCODE_HANDFREE";
            case KEYCODE_HOLD:
                return "KEYCODE_HOLD";
            case KEYCODE_HEADSET:
                return "KEYCODE_HEADSET";
            case KEYCODE_HANDSET_ON_HOOK:
                return "KEYCODE_HANDSET_ON_HOOK";
            case KEYCODE_HANDSET_OFF_HOOK:
                return "KEYCODE_HANDSET_OFF_HOOK";
            default:
                return "unknown(" + keyCode + ")";
        }
    }

    @Override
    public String toString() {
        // The key code is printed as a number while the action goes through actionToString, so a
        // down press of code 14 reads action=ACTION_DOWN, keyCode=14.
        return "YLKeyEvent { action=" + actionToString(mAction) +
                ", keyCode=" + mKeyCode +
                ", eventTime=" + mEventTime + " }";
    }

    /**
     * True only for four codes: handset off hook (22), handset on hook (21), hands-free (18) and
     * headset (20); every other code, including out-of-range ones, gives false.
     */
    public static final boolean isChannelKey(int keyCode) {
        switch (keyCode) {
            case KEYCODE_HANDSET_OFF_HOOK:
            case KEYCODE_HANDSET_ON_HOOK:
            case KEYCODE_HANDFREE:
            case KEYCODE_HEADSET:
                return true;
            default:
                return false;
        }
    }

    /**
     * True only for the two handset hook codes, 21 and 22, so every hook key is also a channel
     * key.
     */
    public static final boolean isHookKey(int keyCode) {
        return keyCode == KEYCODE_HANDSET_ON_HOOK || keyCode == KEYCODE_HANDSET_OFF_HOOK;
    }

    /**
     * Down and up events arrive through separate methods, and each is given the key code along
     * with the full event.
     */
    public interface Callback {
        boolean onKeyDown(int keyCode, YLKeyEvent event);

        boolean onKeyUp(int keyCode, YLKeyEvent event);
    }
}
