package com.quaveren.sxve.ui;

/**
 * What the asset models need from the template editor.
 */
public interface AssetDelegate {
    /**
     * The font file text assets are drawn with; null for the system font.
     */
    String getDefaultFontFile();
}
