package com.android.viewerlib.utility;

/**
 * Thrown when a page of the open document is asked for but is not known (no document open, or a
 * page number outside it).
 */
public class UnavailableException extends Exception {
    public UnavailableException(String message) {
        super(message);
    }
}
