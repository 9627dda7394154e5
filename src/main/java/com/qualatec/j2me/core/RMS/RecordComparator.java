/*
 * Orders two raw records using the PRECEDES, FOLLOWS and EQUIVALENT constants.
 */
package com.qualatec.j2me.core.RMS;

public interface RecordComparator {
    int PRECEDES = -1;
    int FOLLOWS = 1;
    int EQUIVALENT = 0;

    int compare(byte[] rec1, byte[] rec2);
}
