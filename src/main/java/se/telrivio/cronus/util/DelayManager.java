/*
 * Tracks whether a fixed number of whole seconds has passed since a start point; the constructor,
 * reset and resetCounter all move that start point to the current time.
 */
package se.telrivio.cronus.util;

public class DelayManager {

    private long startDelayTimeSeconds;
    private long delaySeconds;

    private long now() {
        return (System.currentTimeMillis() / 1000);
    }

    public DelayManager(final long delaySeconds) {
        reset(delaySeconds);
    }

    public void reset(final long delaySeconds) {
        this.delaySeconds = delaySeconds;
        resetCounter();
    }

    public void resetCounter() {
        startDelayTimeSeconds = now();
    }

    public boolean delayPassed() {
        // Strictly greater: with a 5 s delay started at second 100, this is true only from second
        // 106 on.
        if (now() > (startDelayTimeSeconds + delaySeconds)) {
            return true;
        }
        return false;
    }
}
