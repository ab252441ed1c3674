/*
 * Logs under a fixed tag; debug lines are dropped unless debugEnabled is true, while errors are
 * always written.
 */
package com.peltetro.analytics.event;

import android.util.Log;

public final class Logger {

    private static boolean debugEnabled = false;

    public static void debug(String msg) {
        if (debugEnabled)
            Log.d("Analytics4Push", msg);
    }

    public static void error(String msg) {
        Log.e("Analytics4Push", msg);
    }

}
