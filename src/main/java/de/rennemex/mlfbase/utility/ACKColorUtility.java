/*
 * Converts comma-separated RGBA strings, with each part from 0 to 1, into Android color ints or
 * hex strings. The alpha-override variant rewrites the fourth part and then calls the same parser.
 * So every path follows its rule: a null string, or one without exactly four parts, yields 0.
 */
package de.rennemex.mlfbase.utility;

import android.graphics.Color;

public class ACKColorUtility {

    /**
     * param colorString example "1,1,1,1" color in RGBA format where each color component (R,G,B,A) is in interval (0..1)
     * return hex string "#RRGGBB" of the processed color, alpha is dropped
     */
    public static String fromRGBAtoHex(String colorString) {
        // Masking with 0xFFFFFF drops alpha: "1,0,0,0.5" parses to 0x7FFF0000, which prints as
        // "#FF0000"; a string without four parts gives 0 and so "#000000".
        return String.format("#%06X", (0xFFFFFF & ACKColorUtility.processColorFromRGBAString(colorString)));
    }

    public static int processColorFromRGBAString(String colorString) {
        int ret = 0;
        if (colorString != null) {
            String[] colorstrarr = colorString.split(",");
            // Each part is multiplied by 255 and truncated, so 0.5 becomes 127. Any other part
            // count leaves 0, which is fully transparent black. A non-numeric part throws
            // NumberFormatException.
            if (colorstrarr.length == 4) {
                ret = Color.argb(
                        (int) (Float.parseFloat(colorstrarr[3]) * 255),  //alpha
                        (int) (Float.parseFloat(colorstrarr[0]) * 255),  //red
                        (int) (Float.parseFloat(colorstrarr[1]) * 255),  //green
                        (int) (Float.parseFloat(colorstrarr[2]) * 255)); //blue
            }
        }
        return ret;
    }

    public static int processColorFromRGBAString(String colorString, float alpha) {
        String[] colorstrarr;
        String arr;
        int ret;
        if (colorString == null) {
            // colorString is null on this branch, so the call just returns 0.
            ret = ACKColorUtility.processColorFromRGBAString(colorString);
        } else {
            colorstrarr = colorString.split(",");
            if (colorstrarr.length == 4) {
                // Swaps in the given alpha: "1,0,0,1" with 0.5 becomes "1,0,0,0.5" before parsing.
                colorstrarr[3] = String.valueOf(alpha);
                arr = String.format("%s,%s,%s,%s", colorstrarr[0], colorstrarr[1], colorstrarr[2], colorstrarr[3]);
                ret = ACKColorUtility.processColorFromRGBAString(arr);
            } else {
                ret = ACKColorUtility.processColorFromRGBAString(colorString);
            }
        }
        return ret;
    }
}
