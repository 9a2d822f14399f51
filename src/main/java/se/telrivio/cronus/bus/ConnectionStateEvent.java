/*
 * Immutable event carrying a connected flag and an error message, both fixed at construction;
 * toString renders both values.
 */
package se.telrivio.cronus.bus;

public final class ConnectionStateEvent {
    private final boolean mConnected;
    private final String mError;

    public ConnectionStateEvent(boolean connected, String error) {
        mConnected = connected;
        mError = error;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Returns whatever string the constructor got, including null; nothing links it to the
     * connected flag.
     */
    public String errorMessage() {
        return mError;
    }

    @Override
    public String toString() {
        return "ConnectionStateEvent{" +
                "mConnected=" + mConnected +
                " error=" + mError +
                '}';
    }
}
