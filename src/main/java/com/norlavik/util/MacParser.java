package com.norlavik.util;

public final class MacParser {
    /**
     * Parses six colon-separated hex groups into a long, with the first group as the highest byte;
     * groups beyond the sixth are ignored.
     */
    public static long parseMac(String string) {
        long mac = 0;
        String[] parts = string.split(":");
        for (int i = 0; i < 6; i++) {
            long part = Long.parseLong(parts[i], 16);
            part = part << (6-i-1)*8;
            mac += part;
        }
        return mac;
    }
}
