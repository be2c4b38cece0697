/*
 * Declares the static native entry points EditManager calls, each taking the session handle
 * returned by nSetupContext. Groups and tracks come back as long handles that callers treat as
 * absent when zero or below and otherwise wrap; audio tracks are addressed by string ids instead.
 */
package com.quaveren.sxedit.internal;

import android.view.Surface;

class EditManagerJni {
    /**
     * Takes the native options handle built by EditOptions and returns the session handle.
     */
    static native long nSetupContext(long options);

    /**
     * Returns a two-element array read by EditManager as width then height.
     */
    static native int[] nGetSize(long nativeEditManager);

    static native int nGetFps(long nativeEditManager);

    /**
     * A returned value of zero or below is treated by EditManager as no group.
     */
    static native long nMainGroup(long nativeEditManager); // java need to wrap

    static native long nAddNewGroup(long nativeEditManager); // java need to wrap

    static native long nInsertGroupAt(long nativeEditManager, int pos);// java need to wrap

    static native void nRemoveGroup(long nativeEditManager, String groupId);

    static native long[] nGroups(long nativeEditManager); // java need to wrap

    static native long nGroup(long nativeEditManager, String groupId);// java need to wrap

    static native long nCreateMediaTrack(long nativeEditManager, String mediaPath); // java need to wrap

    static native long nCreateStickerTrack(long nativeEditManager, String stickerPath, double startTime); // java need to wrap

    static native long nCreateTextTrack(long nativeEditManager, double startTime);// java need to wrap

    static native double nEditDuration(long nativeEditManager);

    static native long nDuration(long nativeEditManager);

    static native long nCloneTrack(long nativeEditManager, String id);// java need to wrap

    static native void nSetBackgroundColor(long nativeEditManager, float r, float g, float b);

    static native int nSetBackground(long nativeEditManager, String imagePath);

    static native void nRemoveBackground(long nativeEditManager);

    static native long nHitPoint(long nativeEditManager, float x, float y);// java need wrap

    static native long nHitPoint(long nativeEditManager, float x, float y, int frameIndex);// java need wrap

    static native void nPlayerStopped(long nativeEditManager);// 播放停止

    /**
     * The last flag is the adjust argument passed to resetEditSize.
     */
    static native boolean nResetEditSize(long nativeEditManager, int width, int height, boolean preserveOriginalContent);

    /**
     * Returns the index of the frame drawn, which EditManager reports as playback progress.
     */
    static native long nRenderFrame(long nativeEditManager, boolean increase);

    static native void nSurfaceChanged(long nativeEditManager);

    /**
     * Width and height are taken from the current options.
     */
    static native void nSetSurface(long nativeEditManager, Surface surface, int width, int height);

    static native void nRemoveTrack(long nativeEditManager, String id, boolean shouldRemoveOtherIfFollow);

    static native boolean nSetCurrentTime(long nativeEditManager, double time);

    /**
     * Returns the new track id; an empty string is treated by EditManager as failure.
     */
    static native String nCreateAudioTrack(long nativeEditManager, String path, double startTime);

    static native boolean nHasAudioTrack(long nativeEditManager, String trackId);

    static native void nDeleteAudio(long nativeEditManager, String trackId);

    static native String nSplitAudioTrack(long nativeEditManager, String trackId, double time);

    static native String nCloneAudioTrack(long nativeEditManager, String trackId);

    /**
     * EditManager treats null or an empty array as no audio tracks.
     */
    static native String[] nGetAudioTracks(long nativeEditManager);

}
