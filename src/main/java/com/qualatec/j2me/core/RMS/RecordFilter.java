/*
 * Decides from a record's raw bytes whether it matches, returning true or false.
 */
package com.qualatec.j2me.core.RMS;

public interface RecordFilter {
    boolean matches(byte[] candidate);
}
