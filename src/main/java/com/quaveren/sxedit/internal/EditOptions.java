package com.quaveren.sxedit.internal;

import com.quaveren.sxedit.SXEditOptions;

/**
 * Copies the public options and creates their native counterpart once. The width and height fields
 * change later when the edit is resized.
 */
public class EditOptions {

    int width;
    int height;
    int fps;
    String license;
    SXEditOptions.SXPreviewScale scale;
    String fontFile;
    boolean enableSourceManager;
    long cacheSize;

    long mNativeOptions;

    public EditOptions(SXEditOptions options) {
        width = options.width;
        height = options.height;
        fps = options.fps;
        license = options.license;
        scale = options.scale;
        fontFile = options.fontFile;
        enableSourceManager = options.enableSourceManager;
        cacheSize = options.cacheSize;

        // The preview scale and follow types cross into native code as enum ordinals, so the Java
        // enum order must match the native side.
        mNativeOptions = nInitEditOptions(license, width, height, fps, scale.ordinal(), fontFile, enableSourceManager, cacheSize);
    }

    private static native long nInitEditOptions(String license, int width, int height, int fps, int scale, String fontFile, boolean enableSourceManager, long cacheSize);
}
