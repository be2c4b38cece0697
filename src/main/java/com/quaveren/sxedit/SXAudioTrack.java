/*
 * Audio track in the SXTrack hierarchy with fade, volume, speed and pitch controls. Like SXAudio,
 * each call addresses the track by manager handle, owner type value and track id, here inherited
 * from SXTrack. Speed is the one control that SXAudio lacks.
 */
package com.quaveren.sxedit;

public class SXAudioTrack extends SXTrack {

    public SXAudioTrack(long handle, long manager, SXTrackOwnerType ownType) {
        super(handle, manager, ownType);
        // Runs after the SXTrack constructor, so it replaces whatever type that constructor set.
        mTrackType = 3;
    }


    public void setFadeInDuration(double t) {
        nSetFadeInDuration(mNativeManager, mOwnType.value, mTrackID, t);
    }


    public void setFadeOutDuration(double t) {
        nSetFadeOutDuration(mNativeManager, mOwnType.value, mTrackID, t);
    }


    public void setVolume(float v) {
        nSetVolume(mNativeManager, mOwnType.value, mTrackID, v);
    }


    /**
     * Speed is passed to native as given, with no check on the Java side.
     */
    public void setSpeed(float v) {
        nSetSpeed(mNativeManager, mOwnType.value, mTrackID, v);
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

    public float getSpeed() {
        return nSpeed(mNativeManager, mOwnType.value, mTrackID);
    }

    public float getPitch() {
        return nPitch(mNativeManager, mOwnType.value, mTrackID);
    }

    /**
     * Declared here rather than reused from SXAudio, so JNI binds them to native functions under
     * this class's name.
     */
    static native void nSetFadeInDuration(long nativeManager, int type, String id, double time);

    static native void nSetFadeOutDuration(long nativeManager, int type, String id, double time);

    static native void nSetVolume(long nativeManager, int type, String id, float volume);

    static native void nSetSpeed(long nativeManager, int type, String id, float speed);

    static native void nSetPitch(long nativeManager, int type, String id, float pitch);

    static native double nFadeInDuration(long nativeManager, int type, String id);

    static native double nFadeOutDuration(long nativeManager, int type, String id);

    static native float nVolume(long nativeManager, int type, String id);

    static native float nSpeed(long nativeManager, int type, String id);

    static native float nPitch(long nativeManager, int type, String id);
}
