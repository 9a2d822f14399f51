package se.telrivio.cronus;

/**
 * The panel states.
 */
public enum PanelState {
    /**
     * Declaration order defines ordinal() and compareTo; reordering the constants changes both.
     */
    OFFLINE,
    FREE,
    BOOKED,
    BUSY;
}
