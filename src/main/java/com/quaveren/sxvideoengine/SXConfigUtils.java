/*
 * Wraps a template configuration that native code parses from a JSON string and holds behind
 * `nativeHandle`. Every getter forwards that handle to a native call. The related-asset lists and
 * the time ranges are filled by native code into Java lists and cached, so native code runs once
 * per index or per instance. `release` deletes the handle and zeroes it, and `finalize` calls
 * `release` when the object is garbage collected.
 */
package com.quaveren.sxvideoengine;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SXConfigUtils {

    /**
     * Zero once `release` has run.
     */
    private long nativeHandle;

    /**
     * Cache of asset lists keyed by media index; each entry is filled on first request.
     */
    private Map<Integer, List<SXTemplateAsset>> mAssetMap = new HashMap<Integer, List<SXTemplateAsset>>();
    private List<SXTemplateAssetTimeRange> mTimeRanges;

    public SXConfigUtils(String json, int mediaCount) {
        // Rejects an empty JSON or a negative media count, and puts both values in the exception
        // message.
        if (TextUtils.isEmpty(json) || mediaCount < 0) {
            throw new IllegalArgumentException("json: '" + json + "', fileCount: " + mediaCount);
        }
        nativeHandle = nCreateHandle(json, mediaCount);
    }

    public SXConfigUtils(String json, String dir, boolean isResFile) {
        if (TextUtils.isEmpty(json)) {
            throw new IllegalArgumentException("json is empty");
        }
        // A null directory is passed to native code as an empty string.
        nativeHandle = nCreateHandle1(json, dir == null ? "" : dir, isResFile);
    }

    public SXConfigUtils(String json) {
        // Delegates with a media count of 0.
        this(json, 0);
    }

    public SXConfigUtils(String json, String dir) {
        this(json, dir, false);
    }

    public float getDuration() {
        return nGetDuration(nativeHandle);
    }

    public boolean isValid() {
        return nIsValid(nativeHandle);
    }

    public float getFps() {
        return nGetFps(nativeHandle);
    }

    public int getWidth() {
        return nGetWidth(nativeHandle);
    }

    public int getHeight() {
        return nGetHeight(nativeHandle);
    }

    public int getTemplateType() {
        return nGetTemplateType(nativeHandle);
    }

    public String getVersion() {
        return nGetVersion(nativeHandle);
    }

    public String getUIVersion() {
        return nGetUIVersion(nativeHandle);
    }

    public String getDescription() {
        return nGetDescription(nativeHandle);
    }

    public String getUUID() {
        return nGetUUID(nativeHandle);
    }

    public List<SXTemplateAsset> getRelatedAssetForFile(int index) {
        // The first call for an index has native code fill a new list and caches it; later calls
        // return that same list object, so changes a caller makes to it are seen by every later
        // caller.
        List<SXTemplateAsset> assets = mAssetMap.get(index);
        if (assets == null) {
            assets = new ArrayList<SXTemplateAsset>();
            nGetRelatedAssetForFile(nativeHandle, index, assets);
            mAssetMap.put(index, assets);
        }
        return assets;
    }

    public List<SXTemplateAssetTimeRange> getReplaceableAssetTimeRange() {
        // Filled by native code once per instance; later calls return the cached list.
        if (mTimeRanges == null) {
            mTimeRanges = new ArrayList<SXTemplateAssetTimeRange>();
            nGetReplaceableAssetTimeRange(nativeHandle, mTimeRanges);
        }
        return mTimeRanges;
    }

    private static native float nGetDuration(long nativeHandle);

    private static native boolean nIsValid(long nativeHandle);

    private static native float nGetFps(long nativeHandle);

    private static native int nGetWidth(long nativeHandle);

    private static native int nGetHeight(long nativeHandle);

    private static native void nGetReplaceableAssetTimeRange(long nativeHandle, List<SXTemplateAssetTimeRange> ranges);

    private static native int nGetTemplateType(long nativeHandle);

    private static native String nGetUIVersion(long nativeHandle);

    private static native String nGetVersion(long nativeHandle);

    private static native String nGetDescription(long nativeHandle);

    private static native void nGetRelatedAssetForFile(long nativeHandle, int mediaIndex, List<SXTemplateAsset> list);

    private static native long nCreateHandle1(String json, String dir, boolean isResFile);

    private static native long nCreateHandle(String json, int mediaCount);

    private static native void nDeleteHandle(long nativeHandle);

    private static native String nGetUUID(long nativeHandle);


    public void release() {
        // The outer check avoids taking the lock once the handle is gone. The inner check, under a
        // lock shared by all instances, makes sure two concurrent callers delete the handle only
        // once.
        if (nativeHandle != 0) {
            synchronized (SXConfigUtils.class) {
                if (nativeHandle != 0) {
                    nDeleteHandle(nativeHandle);
                    nativeHandle = 0;
                }
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }

    static {
        System.loadLibrary("SXVideoEngine");
    }
}
