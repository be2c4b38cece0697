/*
 * Controls fade-in, fade-out, volume and pitch of one audio entry held by a native manager. No
 * per-object native handle is kept. Every call names the entry by manager handle, owner type value
 * and track id, and the state itself lives on the native side.
 */
package com.quaveren.sxedit;

public class SXAudio {
    protected int mTrackType = 0;
    protected long mNativeManager = 0;
    protected String mTrackID = null;
    /**
     * Read by every getter and setter through its value field, so a null owner type throws on the
     * first call.
     */
    protected SXTrack.SXTrackOwnerType mOwnType;

    public SXAudio(String trackID, long manager, SXTrack.SXTrackOwnerType ownType) {
        mNativeManager = manager;
        mTrackID = trackID;
        mOwnType = ownType;
        mTrackType = 3;
    }


    /**
     * Values go to native unchanged; no range check happens on the Java side.
     */
    public void setFadeInDuration(double t) {
        nSetFadeInDuration(mNativeManager, mOwnType.value, mTrackID, t);
    }


    public void setFadeOutDuration(double t) {
        nSetFadeOutDuration(mNativeManager, mOwnType.value, mTrackID, t);
    }


    public void setVolume(float v) {
        nSetVolume(mNativeManager, mOwnType.value, mTrackID, v);
    }


    public void setPitch(float v) {
        nSetPitch(mNativeManager, mOwnType.value, mTrackID, v);
    }

    public double getFadeInDuration() {
        return nFadeInDuration(mNativeManager, mOwnType.value, mTrackID);
    }

    public double getFadeOutDuration() {
        return nFadeOutDuration(mNativeManager, mOwnType.value, mTrackID);
    }

    public float getVolume() {
        return nVolume(mNativeManager, mOwnType.value, mTrackID);
    }

    public float getPitch() {
        return nPitch(mNativeManager, mOwnType.value, mTrackID);
    }

    static native void nSetFadeInDuration(long nativeManager, int type, String id, double time);

    static native void nSetFadeOutDuration(long nativeManager, int type, String id, double time);

    static native void nSetVolume(long nativeManager, int type, String id, float volume);

    static native void nSetPitch(long nativeManager, int type, String id, float pitch);

    static native double nFadeInDuration(long nativeManager, int type, String id);

    static native double nFadeOutDuration(long nativeManager, int type, String id);

    static native float nVolume(long nativeManager, int type, String id);

    static native float nPitch(long nativeManager, int type, String id);

}
