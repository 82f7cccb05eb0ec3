/*
 * Wraps android.util.Log with static helpers that log only while the constant isDebug is true. The
 * one-argument overloads build their tag from the calling class and method through tag(), and the
 * two-argument overloads use the tag given. forceLogError and the three-argument e ignore isDebug;
 * the first always logs, the second logs only when its flag is set.
 */
package com.fenvovan.utils;

public class Log {
    private static final String TAG = "Wotini";

    /**
     * Compile-time switch: when false, every method except forceLogError and the three-argument e
     * does nothing.
     */
    private static final boolean isDebug = true;

    /**
     * Walks a fresh stack trace and skips frames belonging to Log itself, so the first other frame
     * is the caller. For example, a call from com.fenvovan.activity.MainActivity.onCreate gives
     * "Wotini_MainActivity_onCreate()"; an anonymous class keeps its "$1" suffix.
     */
    public static String tag() {
        String name = null;
        StackTraceElement[] stack = new Exception().getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            if (!stack[i].getClassName().equals(Log.class.getName())) {
                String[] parts = stack[i].getClassName().split("\\.");
                name = parts[parts.length - 1] + "_" + stack[i].getMethodName() + "()";
                break;
            }
        }

        // If no frame outside Log exists, name stays null and the tag becomes "Wotini_null".
        return TAG + "_" + name;
    }

    public static void forceLogError(String tag, Object msg) {
        // Concatenating with "" turns a null msg into the text "null", so the platform logger
        // always receives a non-null message.
        android.util.Log.e(tag, "" + msg);
    }

    public static void e(Object msg) {
        if (isDebug) {
            android.util.Log.e(tag(), "" + msg);
        }
    }

    public static void e(String tag, Object msg) {
        if (isDebug) {
            android.util.Log.e(tag, "" + msg);
        }
    }

    /**
     * Logs only when beforePrint is true, whatever isDebug says.
     */
    public static void e(String tag, Object msg, boolean beforePrint) {
        if (beforePrint) {
            android.util.Log.e(tag, "" + msg);
        }
    }

    public static void v(Object msg) {
        if (isDebug) {
            android.util.Log.v(tag(), "" + msg);
        }
    }

    public static void v(String tag, Object msg) {
        if (isDebug) {
            android.util.Log.v(tag, "" + msg);
        }
    }

    public static void d(Object msg) {
        if (isDebug) {
            android.util.Log.d(tag(), "" + msg);
        }
    }

    public static void d(String tag, Object msg) {
        if (isDebug) {
            android.util.Log.d(tag, "" + msg);
        }
    }

    public static void i(Object msg) {
        if (isDebug) {
            android.util.Log.i(tag(), "" + msg);
        }
    }

    public static void i(String tag, Object msg) {
        if (isDebug) {
            android.util.Log.i(tag, "" + msg);
        }
    }

    public static void w(Object msg) {
        if (isDebug) {
            android.util.Log.w(tag(), "" + msg);
        }
    }

    public static void w(String tag, Object msg) {
        if (isDebug) {
            android.util.Log.w(tag, "" + msg);
        }
    }
}
