/*
 * Gates android.util.Log debug and error output behind static flags that setDebugMode sets
 * together; null messages are logged as empty strings.
 */
package com.quaveren.edit.utils;

import android.util.Log;

import androidx.annotation.Nullable;

public class Logger {
    private static final String TAG = "Logger";
    public static int LOGLEVEL;
    /**
     * These are computed once from LOGLEVEL's default of 0, so every flag starts false and nothing
     * is logged until setDebugMode(true).
     */
    public static  boolean VERBOSE = LOGLEVEL > 4;
    public static  boolean DEBUG = LOGLEVEL > 3;
    public static  boolean INFO = LOGLEVEL > 2;
    public static  boolean WARN = LOGLEVEL > 1;
    public static  boolean ERROR = LOGLEVEL > 0;

    public static void setDebugMode(boolean enable) {
        // Level 5 turns all five flags on and 0 turns them all off. The flags are recomputed here
        // because they do not follow LOGLEVEL on their own.
        LOGLEVEL = enable? 5: 0;
        VERBOSE = LOGLEVEL > 4;
        DEBUG = LOGLEVEL > 3;
        INFO = LOGLEVEL > 2;
        WARN = LOGLEVEL > 1;
        ERROR = LOGLEVEL > 0;
    }

    /**
     * The overloads without a tag argument log under the class TAG.
     */
    public static void d(@Nullable String tag, @Nullable String msg) {
        if (DEBUG) Log.d(tag, msg == null ? "" : msg);
    }

    public static void d(@Nullable String tag, @Nullable String msg, @Nullable Throwable tr) {
        if (DEBUG) Log.d(tag, msg == null ? "" : msg, tr);
    }

    public static void d(@Nullable String msg) {
        if (DEBUG) Log.d(TAG, msg == null ? "" : msg);
    }

    public static void d(@Nullable String msg, @Nullable Throwable tr) {
        if (DEBUG) Log.d(TAG, msg == null ? "" : msg, tr);
    }

    public static void e(@Nullable String tag, @Nullable String msg) {
        if (ERROR) Log.e(tag, msg == null ? "" : msg);
    }

    public static void e(@Nullable String tag, @Nullable String msg, @Nullable Throwable tr) {
        if (ERROR) Log.e(tag, msg == null ? "" : msg, tr);
    }

    public static void e(@Nullable String msg) {
        if (ERROR) Log.e(TAG,  msg == null ? "" : msg);
    }

    public static void e(@Nullable String msg, @Nullable Throwable tr) {
        if (ERROR) Log.e(TAG, msg == null ? "" : msg, tr);
    }




}
