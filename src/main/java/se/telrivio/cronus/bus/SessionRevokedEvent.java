/*
 * Event with no data: its type alone is the signal, and toString prints empty braces.
 */
package se.telrivio.cronus.bus;

public class SessionRevokedEvent {
    @Override
    public String toString() {
        return "SessionRevokedEvent{" + '}';
    }
}
