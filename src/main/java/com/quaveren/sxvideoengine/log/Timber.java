/*
 * Fans each message out to every planted Tree, with no filtering by priority. When a throwable is
 * given, its stack trace is added to the message first. With no tree planted, messages are
 * discarded.
 */
package com.quaveren.sxvideoengine.log;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's logger: every message goes to each planted tree; with none planted nothing is logged.
 */
public final class Timber {
    /**
     * Copy-on-write, so plant or uproot during a log call doesn't disturb the loop, which walks a
     * snapshot; planting the same tree twice makes it log each message twice.
     */
    private static final List<Tree> FOREST = new CopyOnWriteArrayList<>();

    private Timber() {
    }

    public static void plant(Tree tree) {
        FOREST.add(tree);
    }

    /**
     * Removes one planted occurrence, matched by equals.
     */
    public static void uproot(Tree tree) {
        FOREST.remove(tree);
    }

    public static void d(String message) {
        log(Log.DEBUG, message, null);
    }

    public static void i(String message) {
        log(Log.INFO, message, null);
    }

    public static void w(String message) {
        log(Log.WARN, message, null);
    }

    public static void w(Throwable t, String message) {
        log(Log.WARN, message, t);
    }

    public static void e(String message) {
        log(Log.ERROR, message, null);
    }

    public static void e(Throwable t) {
        log(Log.ERROR, null, t);
    }

    /**
     * The trace follows the message on a new line; e(Throwable) passes a null message, so the
     * trace alone is logged.
     */
    private static void log(int priority, String message, Throwable t) {
        if (t != null) {
            String trace = Log.getStackTraceString(t);
            message = message == null ? trace : message + "\n" + trace;
        }
        for (Tree tree : FOREST) {
            tree.log(priority, message);
        }
    }

    /**
     * Trees only receive the final priority and text; formatting and the destination are up to
     * each subclass.
     */
    public abstract static class Tree {
        protected abstract void log(int priority, String message);
    }
}
