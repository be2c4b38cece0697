package com.quaveren.sxvideoengine;

import android.app.Application;

/**
 * The engine's licence. The engine checks it itself; a licence is given to the engine with
 * SXVideo.nativeInitLicense, which nothing in this app does, so it is not valid.
 */
public class License {
    /**
     * Created when the class loads; instance() always returns this one object.
     */
    private static final License sInstance = new License();

    public static License instance() {
        return sInstance;
    }

    public boolean isValid() {
        return SXVideo.shared().nativeIsLicenseValid();
    }

    /**
     * The feature bits are granted by the licence the engine holds.
     */
    public boolean checkFeature(int featureBits) {
        return isValid();
    }

    /**
     * The request token is issued with a licence; without one there is none.
     */
    String _getToken(String body) {
        return null;
    }

    String _getUserBundle() {
        // Application.getProcessName() is static and exists only from API level 28.
        return Application.getProcessName();
    }
}
