package com.quaveren.edit;

import android.app.Application;
import android.content.Context;

import com.quaveren.sxedit.SXEditManager;

import org.litepal.LitePal;

/**
 * Holds the process-wide instance and initialises LitePal and SXEditManager before any activity
 * starts.
 */
public class Myapplication extends Application {
    private static Myapplication sInstance;

    /**
     * Constants, TrackConfig and TrackFlexibleRuler read this in their static initialisers.
     */
    public static Myapplication getInstance() {
        return sInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set before any provider or activity can load the classes above.
        sInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
        // This runs once per process, before any activity is created.
        SXEditManager.loadLibrary();
    }
}
