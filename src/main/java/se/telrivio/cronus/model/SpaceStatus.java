package se.telrivio.cronus.model;

/**
 * Whether the room is marked busy by the server, with or without a meeting.
 */
public final class SpaceStatus {
    private final boolean mBusy;

    public SpaceStatus() {
        this(false);
    }

    public SpaceStatus(boolean busy) {
        mBusy = busy;
    }

    public boolean isBusy() {
        return mBusy;
    }
}
