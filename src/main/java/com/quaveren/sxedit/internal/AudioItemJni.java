/*
 * Declares the static native calls AudioItem uses to read a clip's full AudioInfo or to set one
 * property. Each call is addressed by a native manager handle plus an audio id.
 */
package com.quaveren.sxedit.internal;

class AudioItemJni {

    /**
     * Writes into the AudioInfo passed in instead of returning one, so AudioItem keeps one cached
     * instance.
     */
    static native void nGetAudioInfo(long nativeManager, String audioId, AudioItem.AudioInfo audioInfo);

    static native void nSetDuration(long nativeManager, String audioId, float duration);

    static native void nSetStartTime(long nativeManager, String audioId, float startTime);

    static native void nSetInPoint(long nativeManager, String audioId, float inPoint);

    static native void nSetGain(long nativeManager, String audioId, float gain);

    static native void nSetFadeIn(long nativeManager, String audioId, float fadeIn);

    static native void nSetFadeOut(long nativeManager, String audioId, float fadeOut);

    static native void nSetSpeed(long nativeManager, String audioId, float speed);

    static native void nSetPitch(long nativeManager, String audioId, float pitch);

}
