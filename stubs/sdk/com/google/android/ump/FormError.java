// Stand-in for the User Messaging Platform's FormError (not served / cannot answer here): a consent
// error; the stand-in never fails, so none is made.
package com.google.android.ump;

public class FormError {
    private final int errorCode;
    private final String message;

    FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
