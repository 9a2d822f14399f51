package se.telrivio.daemon.protocol;

public final class DaemonProtocol {

    static final String INTENT_ACTION = "se.telrivio.cronus.permission.DAEMON_MESSAGE";

    // Parameter names of the intents extras.
    public static final String INTENT_EXTRA_MESSAGE = "message";

    /**
     * 60 * 4 = 240 seconds.
     */
    public static final int WATCHDOG_TIMEOUT = 60 * 4; // 4min in seconds

    // Special code to Watchdog to notify that everything is OK.
    public static final int WATCHDOG_KICK = -1;

    /**
     * Connection status codes, three distinct values from 0 to 2.
     */
    public static final int CONN_STATUS_ERROR = 0;
    public static final int CONN_STATUS_SUCCESS = 1;
    public static final int CONN_STATUS_WIFI = 2;
}
