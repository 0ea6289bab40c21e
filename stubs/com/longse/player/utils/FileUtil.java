// Stand-in for the maker's player library (com.longse.player), which no registry serves; no video is decoded.
package com.longse.player.utils;

import java.util.Locale;

public class FileUtil {

    /** A duration as "mm:ss", e.g. 0 gives "00:00" and 61000 gives "01:01". */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
