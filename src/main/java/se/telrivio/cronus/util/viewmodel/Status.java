/*
 * States of a view-model operation: success, error, loading or not started.
 */
package se.telrivio.cronus.util.viewmodel;

public enum Status {
    SUCCESS,
    ERROR,
    LOADING,
    UNINITIALIZED
}
