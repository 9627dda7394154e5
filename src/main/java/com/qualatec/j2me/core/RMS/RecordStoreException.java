/*
 * Checked exception for record store failures, built with or without a message; the shown
 * subclasses extend it.
 */
package com.qualatec.j2me.core.RMS;

public class RecordStoreException extends Exception {
    private static final long serialVersionUID = 1L;

    public RecordStoreException(String message) {
        super(message);
    }

    public RecordStoreException() {
    }
}
