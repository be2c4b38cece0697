package com.quaveren.sxvideoengine;

/**
 * Render results, delivered on the main thread; onUpdate gives 0..100.
 */
public interface SXRenderListener {
    void onStart();

    /**
     * Whole percent, unlike SXVideoRenderUpdater.renderUpdate, which passes a float.
     */
    void onUpdate(int progress);

    void onFinish(boolean success, String msg);

    void onCancel();
}
