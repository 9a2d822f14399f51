/*
 * Marker event with no fields, so receivers react to its type alone.
 */
package se.telrivio.cronus.bus;

public class WatchdogMissingKickEvent {
}
