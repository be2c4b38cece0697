/*
 * Holds one process-wide pair of executors, created lazily by getInstance with double-checked
 * locking; callers hand work to diskIO or networkIO.
 */
package com.quaveren.edit.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Shared background executors: one thread for disk work, a small pool for network and thumbnail
 * work.
 */
public class AppExecutors {
    /**
     * volatile, so a thread that sees a non-null instance also sees its executors set.
     */
    private static volatile AppExecutors sInstance;

    private final Executor diskIO;
    private final Executor networkIO;

    private AppExecutors() {
        // One thread, so disk tasks run one at a time in submission order.
        diskIO = Executors.newSingleThreadExecutor();
        networkIO = Executors.newFixedThreadPool(3);
    }

    public static AppExecutors getInstance() {
        if (sInstance == null) {
            synchronized (AppExecutors.class) {
                if (sInstance == null) {
                    sInstance = new AppExecutors();
                }
            }
        }
        return sInstance;
    }

    public Executor diskIO() {
        return diskIO;
    }

    public Executor networkIO() {
        return networkIO;
    }
}
