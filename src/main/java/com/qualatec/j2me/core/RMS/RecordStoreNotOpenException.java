/*
 * Subtype of RecordStoreException, built with or without a message; a catch of the base type also
 * handles it.
 */
package com.qualatec.j2me.core.RMS;

public class RecordStoreNotOpenException extends RecordStoreException {
    private static final long serialVersionUID = 1L;

    public RecordStoreNotOpenException(String message) {
        super(message);
    }

    public RecordStoreNotOpenException() {
    }
}
