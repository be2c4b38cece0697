package com.quaveren.sxvideoengine;

/**
 * Time range of a replaceable asset; instances are made and filled by the native side
 * (SXConfigUtils.nGetReplaceableAssetTimeRange).
 */
public class SXTemplateAssetTimeRange {
    /**
     * Private, so only native code, which ignores Java access, creates instances.
     */
    private SXTemplateAssetTimeRange() {
    }
}
