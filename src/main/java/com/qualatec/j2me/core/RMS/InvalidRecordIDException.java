package com.qualatec.j2me.core.RMS;

/**
 * Thrown when a record id names no record of the store.
 */
public class InvalidRecordIDException extends RecordStoreException {
    private static final long serialVersionUID = 1L;

    public InvalidRecordIDException(String message) {
        super(message);
    }

    public InvalidRecordIDException() {
    }
}
