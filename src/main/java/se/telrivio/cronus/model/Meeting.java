/*
 * A TimeSpan with an id, a subject and a creator, plus boolean states packed as bits into one int.
 * getDisplay prefers the subject and falls back to the creator when the subject is empty. setFlag
 * is called here only with FLAG_CONFIRMED.
 */
package se.telrivio.cronus.model;

import se.telrivio.utility.TextUtils;
import se.telrivio.utility.time.TimeSpan;

public final class Meeting extends TimeSpan {
    /**
     * Each flag is a distinct bit, so the flags combine. For example, flags 0x3 means confirmed
     * and mine, but not pending.
     */
    private static final int FLAG_CONFIRMED = 0x00000001;
    private static final int FLAG_MINE = 0x00000002;
    private static final int FLAG_PENDING = 0x00000004;

    private String id;

    private String subject;

    private String creator;

    /**
     * Starts at 0, meaning no flag is set.
     */
    private int flags;

    public Meeting() {
        super();
    }

    public Meeting(final String id, final String subject, final String creator, final int startAt, final int endAt) {
        super(startAt, endAt);

        this.id = id;
        this.subject = subject;
        this.creator = creator;
    }

    public String getId() {
        return this.id;
    }

    public String getDisplay() {
        if (TextUtils.isEmpty(this.subject)) {
            return this.creator;
        }
        return this.subject;
    }

    public boolean isConfirmed() {
        return hasFlag(FLAG_CONFIRMED);
    }

    public boolean isMine() {
        return hasFlag(FLAG_MINE);
    }

    public boolean isPending() {
        return hasFlag(FLAG_PENDING);
    }

    public void setConfirmed() {
        setFlag(FLAG_CONFIRMED);
    }

    private boolean hasFlag(final int flag) {
        // Masks one bit. With flags 0x3 and FLAG_MINE 0x2, 0x3 & 0x2 = 2, which is not 0, so the
        // result is true.
        return (this.flags & flag) != 0;
    }

    private void setFlag(final int flag) {
        // OR keeps the bits already set, so setting the same flag twice has no further effect.
        this.flags = this.flags | flag;
    }
}
