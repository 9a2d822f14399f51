package se.telrivio.cronus.activities.booking;

/**
 * Called with the picked selection and its end time.
 */
public interface TimeSelectionClick {
    void onSelection(final int selected, final int timeTo);
}
