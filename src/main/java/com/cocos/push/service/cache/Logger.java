package com.cocos.push.service.cache;

import android.util.Log;

import java.io.IOException;

/**
 * info and error always reach the log file; debug writes to it only when enabled; verbose never
 * does.
 */
public final class Logger {
    private static boolean debugEnabled = false;

    public static void info(String msg) {
        if (debugEnabled) {
            Log.i("CocosPush", msg);
        }
        writeToFile(msg);
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void debug(String msg) {
        if (debugEnabled) {
            Log.d("CocosPush", msg);
            writeToFile(msg);
        }
    }

    public static void verbose(String msg) {
        if (debugEnabled) {
            Log.v("CocosPush", msg);
        }
    }

    public static void error(String msg) {
        if (debugEnabled) {
            Log.e("CocosPush", msg);
        }
        writeToFile(msg);
    }

    public static void toFile(String msg) {
        writeToFile(msg);
    }

    /**
     * Failures while writing the file are swallowed, so logging never throws to callers.
     */
    private static void writeToFile(String msg) {
        try {
            LogFileWriter.getInstance().write(msg);
        } catch (IOException e) {
        }
    }
}
