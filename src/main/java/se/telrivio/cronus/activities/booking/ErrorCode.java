/*
 * Error kinds reported to booking callbacks.
 */
package se.telrivio.cronus.activities.booking;

public enum ErrorCode {
    UNAUTHORIZED,

    REQUEST_DATA_MISSING,
    TIMEOUT,
    CONNECTION_PROBLEM,
    OPERATION_FAILED,

    MEETING_DECLINED,
    RESOURCE_LOCKED,
    UNKNOWN_ERROR;

    /**
     * Names must match exactly: "TIMEOUT" gives TIMEOUT, while "timeout", null and an empty string
     * give UNKNOWN_ERROR.
     */
    static ErrorCode decode(final String error) {
        if (error == null || error.isEmpty()) {
            return UNKNOWN_ERROR;
        }
        try {
            return ErrorCode.valueOf(error);
        } catch (IllegalArgumentException e) {
            return UNKNOWN_ERROR;
        }
    }
}
