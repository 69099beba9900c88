package com.renvorio.engineeredcomputation.storage;

import java.util.Locale;

/**
 * How byte counts are shown: whole bytes below one kilobyte, then kilobytes and megabytes of
 * 1024, with one decimal where it is not zero.
 */
public final class ByteSize {
    private ByteSize() {}

    private static final long KILO = 1024;
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** For example 512 gives "512 B", 8192 gives "8 KB", 1536 gives "1.5 KB", 4194304 "4 MB". */
    public static String format(long bytes) {
        if (bytes < KILO) {
            return bytes + " " + UNITS[0];
        }
        double value = bytes;
        int unit = 0;
        // Rounded to one decimal before the unit is chosen, so 1048575 shows as "1 MB", not "1024 KB".
        while (Math.round(value * 10) / 10.0 >= KILO && unit < UNITS.length - 1) {
            value /= KILO;
            unit++;
        }
        // A value that rounds to a whole number drops the ".0".
        double rounded = Math.round(value * 10) / 10.0;
        String number = rounded == Math.rint(rounded)
                ? String.format(Locale.ROOT, "%d", (long) rounded)
                : String.format(Locale.ROOT, "%.1f", rounded);
        return number + " " + UNITS[unit];
    }
}
