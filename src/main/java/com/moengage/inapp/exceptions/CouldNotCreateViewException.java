/*
 * Checked exception whose message says why an in-app view could not be built.
 */
package com.moengage.inapp.exceptions;

public class CouldNotCreateViewException extends Exception {
    public CouldNotCreateViewException(String message) {
        super(message);
    }
}
