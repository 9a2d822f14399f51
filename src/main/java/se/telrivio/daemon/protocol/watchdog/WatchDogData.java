/*
 * Immutable watchdog message holding a timeout and a status, serialized by Gson under those names;
 * equals and hashCode compare both fields.
 */
package se.telrivio.daemon.protocol.watchdog;

import com.google.gson.annotations.SerializedName;

public final class WatchDogData {
    @SerializedName("timeout")
    public final int timeout;

    @SerializedName("status")
    public final int status;

    public WatchDogData(WatchDogData watchDogData) {
        this.timeout = watchDogData.timeout;
        this.status = watchDogData.status;
    }

    /**
     * No range check here: ExecutorDebug treats a timeout equal to WATCHDOG_KICK (-1) as a kick
     * and any other value as a new timeout.
     */
    public WatchDogData(int timeout, int status) {
        this.timeout = timeout;
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WatchDogData that = (WatchDogData) o;

        if (timeout != that.timeout) return false;
        return status == that.status;
    }

    @Override
    public int hashCode() {
        int result = timeout;
        result = 31 * result + status;
        return result;
    }
}
