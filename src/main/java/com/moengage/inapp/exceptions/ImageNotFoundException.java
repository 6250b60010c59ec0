/*
 * Checked exception that carries only a message, for an image that could not be found.
 */
package com.moengage.inapp.exceptions;

public class ImageNotFoundException extends Exception {
    public ImageNotFoundException(String message) {
        super(message);
    }
}
