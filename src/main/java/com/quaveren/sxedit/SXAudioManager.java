/*
 * Thin wrapper over a native audio manager handle. Each method forwards the stored handle, plus
 * any argument, to one native function and returns its result. Duration, seek position, current
 * time and output format are all held natively.
 */
package com.quaveren.sxedit;

public class SXAudioManager {
    private long mNativeAudioManager;

    public SXAudioManager(long manager) {
        // Stored as given; no method here checks it for zero before passing it on.
        mNativeAudioManager = manager;
    }


    public void setDuration(double duration) {
        nSetDuration(mNativeAudioManager, duration);
    }


    public double getDuration() {
        return nDuration(mNativeAudioManager);
    }


    public double getMaxTrackOutPoint() {
        return nMaxTrackOutPoint(mNativeAudioManager);
    }

    public void seek(double v) {
        nSeek(mNativeAudioManager, v);
    }


    public double getCurrentTime() {
        return nCurrentTime(mNativeAudioManager);
    }


    public double getOutputSampleRate() {
        return nOutputSampleRate(mNativeAudioManager);
    }


    public int getOutputChannelCount() {
        return nOutputChannelCount(mNativeAudioManager);
    }

    static native void nSetDuration(long nativeManager, double duration);

    static native double nDuration(long nativeManager);

    static native double nMaxTrackOutPoint(long nativeManager);

    static native void nSeek(long nativeManager, double t);

    static native double nCurrentTime(long nativeManager);

    static native double nOutputSampleRate(long manager);

    static native int nOutputChannelCount(long manager);

    static native void nStop(long manager);
}
