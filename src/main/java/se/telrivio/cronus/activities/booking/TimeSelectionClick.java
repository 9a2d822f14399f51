package se.telrivio.cronus.activities.booking;

/**
 * Called with the time the list starts from and the picked end time.
 */
public interface TimeSelectionClick {
    void onSelection(final int timeFrom, final int timeTo);
}
