/*
 * Log entry levels from DEBUG up to ERROR; Entry defaults to DEBUG.
 */
package se.telrivio.daemon.protocol.log;

public enum Severity {

    DEBUG,

    INFO,

    WARNING,

    ERROR

}
