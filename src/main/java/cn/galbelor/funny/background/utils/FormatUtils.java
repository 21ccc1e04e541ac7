/*
 * Formats a byte count as megabytes with two decimals, always using a dot separator.
 */
package cn.galbelor.funny.background.utils;

import java.util.Locale;

public class FormatUtils {
    /**
     * 1572864 bytes give "1.50MB".
     */
    public static String formatBytesToMB(long bytes) {
        return String.format(Locale.US, "%.2fMB", bytes / (1024f * 1024f));
    }
}
