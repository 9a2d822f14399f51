/*
 * Immutable holder that pairs a Status with optional data and a message. The private constructor
 * leaves the four factories as the only way to build one, and only error sets a message.
 */
package se.telrivio.cronus.util.viewmodel;

import androidx.annotation.Nullable;

/**
 * A value with the status of the operation that loads it, and a message on error.
 */
public final class Resource<T> {
    public final Status status;
    @Nullable
    public final T data;
    @Nullable
    public final String message;

    private Resource(Status status, @Nullable T data, @Nullable String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> Resource<T> success(@Nullable T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    /**
     * Data may go along with the error, for example the last value that loaded, so a caller can
     * keep showing it.
     */
    public static <T> Resource<T> error(String msg, @Nullable T data) {
        return new Resource<>(Status.ERROR, data, msg);
    }

    public static <T> Resource<T> loading(@Nullable T data) {
        return new Resource<>(Status.LOADING, data, null);
    }

    public static <T> Resource<T> uninitialized(@Nullable T data) {
        return new Resource<>(Status.UNINITIALIZED, data, null);
    }
}
