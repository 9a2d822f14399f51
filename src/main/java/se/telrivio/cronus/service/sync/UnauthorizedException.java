/*
 * An IOException subtype with a fixed message, thrown for HTTP 401 so that callers can tell a
 * revoked session apart from other I/O failures.
 */
package se.telrivio.cronus.service.sync;

import java.io.IOException;

public final class UnauthorizedException extends IOException {
    public UnauthorizedException() {
        super("Request unauthorized");
    }
}
