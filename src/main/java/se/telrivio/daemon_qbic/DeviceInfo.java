/*
 * Gives Gson a top-level object whose results field is filled from the JSON results key.
 */
package se.telrivio.daemon_qbic;

public class DeviceInfo {
    DeviceInfoResults results;
}
