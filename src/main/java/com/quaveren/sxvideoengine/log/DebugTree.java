/*
 * Forwards each Timber message to logcat under the tag SXVideo, at the priority it was logged
 * with.
 */
package com.quaveren.sxvideoengine.log;

import android.util.Log;

/**
 * Logs to logcat.
 */
public class DebugTree extends Timber.Tree {
    private static final String TAG = "SXVideo";

    @Override
    protected void log(int priority, String message) {
        Log.println(priority, TAG, message);
    }
}
