/*
 * Copies editor settings from SXEditOptions into package-visible fields and builds a matching
 * native options object. Its handle is what EditManager passes to nSetupContext.
 */
package com.quaveren.sxedit.internal;

import com.quaveren.sxedit.SXEditOptions;
import com.quaveren.sxedit.types.SXPreviewScale;

public class EditOptions {

    /**
     * Width and height are overwritten by EditManager when the edit size is reset.
     */
    int width;
    int height;
    int fps;
    String license;
    SXPreviewScale scale;
    String fontFile;
    boolean enableSourceManager;
    long cacheSize;

    long mNativeOptions;

    public EditOptions(SXEditOptions options) {
        width = options.getWidth();
        height = options.getHeight();
        fps = options.getFps();
        license = options.getLicense();
        scale = options.getScale();
        fontFile = options.getFontFile();
        enableSourceManager = options.isEnableSourceManager();
        cacheSize = options.getCacheSize();

        // The scale is passed as its enum ordinal, so native values follow the declaration order
        // of SXPreviewScale.
        mNativeOptions = nInitEditOptions(license, width, height, fps, scale.ordinal(), fontFile, enableSourceManager, cacheSize);
    }

    private static native long nInitEditOptions(String license, int width, int height, int fps, int scale, String fontFile, boolean enableSourceManager, long cacheSize);
}
