package de.rennemex.mlfbase.base;

/**
 * Thrown when a screen's module has no cached data yet.
 */
public class NoDataException extends Exception {

    public NoDataException() {
        super();
    }
}
