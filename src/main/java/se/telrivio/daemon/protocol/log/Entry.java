/*
 * Immutable log record of a tag, a severity and a message, serialized by Gson under matching
 * names. The constructor replaces a null or empty tag or message with an empty string and a null
 * severity with DEBUG. equals, hashCode and toString use all three fields.
 */
package se.telrivio.daemon.protocol.log;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public final class Entry {

    @SerializedName("tag")
    private final String tag;

    @SerializedName("severity")
    private final Severity severity;

    @SerializedName("message")
    private final String message;

    public Entry(String tag, Severity severity, String message) {
        this.tag = TextUtils.isEmpty(tag) ? "" : tag;
        this.severity = severity == null ? Severity.DEBUG : severity;
        this.message = TextUtils.isEmpty(message) ? "" : message;
    }

    public String getTag() {
        return this.tag;
    }

    public String getMessage() {
        return this.message;
    }

    public Severity getSeverity() {
        return this.severity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Entry entry = (Entry) o;

        if (tag != null ? !tag.equals(entry.tag) : entry.tag != null) return false;
        if (message != null ? !message.equals(entry.message) : entry.message != null)
            return false;
        return severity == entry.severity;

    }

    @Override
    public int hashCode() {
        // The null checks keep equals and hashCode working even if a field is null, which the
        // constructor alone never produces.
        int result = tag != null ? tag.hashCode() : 0;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        // Enum hashCode is identity-based, so this hash can differ between runs of the process and
        // is consistent only within one run.
        result = 31 * result + (severity != null ? severity.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Entry{" +
                "tag='" + tag + '\'' +
                ", message='" + message + '\'' +
                ", severity=" + severity +
                '}';
    }
}
