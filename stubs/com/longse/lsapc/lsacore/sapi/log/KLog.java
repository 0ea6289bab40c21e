// Stand-in for the maker's core library (com.longse.lsapc.lsacore), which no registry serves.
package com.longse.lsapc.lsacore.sapi.log;

import android.util.Log;

/**
 * Log lines: {@code KLog.getInstance().d(fmt, args).ws(3).print()} writes to android.util.Log.
 */
public class KLog {
    private static final String TAG = "KLog";
    private static final KLog INSTANCE = new KLog();

    public static KLog getInstance() {
        return INSTANCE;
    }

    public Line d(String fmt, Object... args) {
        return new Line(Log.DEBUG, fmt, args);
    }

    public Line e(String fmt, Object... args) {
        return new Line(Log.ERROR, fmt, args);
    }

    /** One pending log line. */
    public static class Line {
        private final int priority;
        private final String message;
        private int stackDepth;

        Line(int priority, String fmt, Object... args) {
            this.priority = priority;
            // Formatted only when args are given, so a lone "%" in a plain message is kept.
            this.message = args.length > 0 ? String.format(fmt, args) : fmt;
        }

        /** Appends the caller's first {@code depth} stack frames to the line. */
        public Line ws(int depth) {
            stackDepth = depth;
            return this;
        }

        public void print() {
            StringBuilder sb = new StringBuilder(message);
            StackTraceElement[] stack = new Throwable().getStackTrace();
            for (int i = 1; i <= stackDepth && i < stack.length; i++) {
                sb.append("\n    at ").append(stack[i]);
            }
            Log.println(priority, TAG, sb.toString());
        }
    }
}
