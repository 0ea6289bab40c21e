package com.fenlenia.lsplat.bitvision.utils;

import android.os.SystemClock;

/**
 * Drops a second press of the same button within {@link #INTERVAL} ms.
 */
public class ButtonUtils {
    private static final long INTERVAL = 500;
    private static int lastId = -1;
    private static long lastTime;

    public static boolean isFastDoubleClick(int id) {
        long now = SystemClock.uptimeMillis();
        boolean fast = id == lastId && now - lastTime < INTERVAL;
        lastId = id;
        lastTime = now;
        return fast;
    }
}
