/*
 * Outcome of a request: success or one kind of failure.
 */
package se.telrivio.cronus.util.viewmodel;

public enum RequestResponse {
    SUCCESS,
    NO_CONNECTION,
    UNAUTHORIZED,
    BAD_REQUEST,
    NOT_FOUND,
    UNSPECIFIED
}
