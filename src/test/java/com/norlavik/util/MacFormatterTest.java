/*
 * Round-trips a MAC address through MacParser and MacFormatter: hex fields are accepted in either
 * case, the first field becomes the high byte, output is lower case, and input that is too wide or
 * too short is rejected.
 */
package com.norlavik.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MacFormatterTest {

    @Test
    public void scannedBssidSurvivesTheRoundTripMostSignificantByteFirst() {
        long mac = MacParser.parseMac("0A:0b:00:ff:0E:0f");
        assertEquals(0x0A0B00FF0E0FL, mac);
        assertEquals("0a:0b:00:ff:0e:0f", MacFormatter.toMacString(mac));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aValueWiderThanSixBytesIsRejected() {
        // This value is 2^48, one bit beyond six bytes.
        MacFormatter.toMacString(0x01000000000000L);
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void fewerThanSixFieldsThrow() {
        MacParser.parseMac("0a:0b:0c");
    }
}
