package se.telrivio.cronus.bus;

/**
 * Immutable bus event, posted once per request to the server with its outcome.
 */
public final class ServerRequestEvent {
    private final boolean mSuccessful;

    public ServerRequestEvent(boolean successful) {
        mSuccessful = successful;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }

    @Override
    public String toString() {
        return "ServerRequestEvent{mSuccessful=" + mSuccessful + '}';
    }
}
