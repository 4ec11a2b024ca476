package com.solsator.sdk.exif;

/**
 * Checked exception carrying only a message and no other state.
 */
public class ExifException extends Exception {

    public ExifException(String message) {
        super(message);
    }
}
