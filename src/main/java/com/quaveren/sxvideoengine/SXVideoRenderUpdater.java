package com.quaveren.sxvideoengine;

/**
 * Called by the native renderer while it draws into an encoder's input Surface.
 */
public interface SXVideoRenderUpdater {
    void renderStart();

    void newFrameWillBeAvailable();

    void renderUpdate(float progress);

    /**
     * Takes a cancelled flag, alongside the separate renderCancel callback.
     */
    void renderFinish(boolean cancelled);

    void renderCancel();
}
