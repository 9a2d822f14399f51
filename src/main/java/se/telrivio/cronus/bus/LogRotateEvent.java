/*
 * Event carrying one day-of-year number chosen by the sender, with no range check.
 */
package se.telrivio.cronus.bus;

public final class LogRotateEvent {
    private int dayOfYear;

    public LogRotateEvent(int dayOfYear) {
        this.dayOfYear = dayOfYear;
    }

    public int getDayOfYear() {
        return dayOfYear;
    }
}
