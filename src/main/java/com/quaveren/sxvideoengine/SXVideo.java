/*
 * Java binding for the SXVideoEngine native library: it loads the library once, then exposes
 * native entry points for templates, rendering, players, stickers, filters, watermarks and
 * licensing. Most entry points take a long c that this class never reads or changes, only passes
 * back to native code. Static natives can be called directly, while non-static ones need an
 * SXVideo object, such as the eager singleton from shared(). The only work done in Java is
 * flattening a Matrix into floats and decoding image files or their sizes with BitmapFactory.
 */
package com.quaveren.sxvideoengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.view.Surface;

public class SXVideo {
    static {
        // Runs once, when the class is initialized, so the library is loaded before any native
        // method here can be reached; if loading fails, an UnsatisfiedLinkError is thrown and the
        // class cannot be used.
        System.loadLibrary("SXVideoEngine");
    }


    /**
     * Static initializers run top to bottom, so this object is created just after the library
     * loads; it is the receiver for the instance natives.
     */
    private static final SXVideo instance = new SXVideo();

    /**
     * Package-private; every call returns the same object.
     */
    static SXVideo shared() {
        return instance;
    }

    native long nativeInitVideoTemplate(String path);

    /**
     * Copies the matrix into a float array before the native call, because native code receives
     * plain floats rather than a Matrix. getValues writes row-major order: scaleX, skewX, transX,
     * skewY, scaleY, transY, then three perspective values, so an identity matrix becomes
     * {1,0,0,0,1,0,0,0,1}. A null matrix throws NullPointerException before native code runs.
     */
    long prepareVideoFormatter(Surface surface,  SXMediaAudioEncoder audioEncoder, String videoPath, int outWidth, int outHeight, Matrix gl_trans_matrix, float from, float to, SXVideoRenderUpdater updater, int faceType, long currentRenderContext) {
        float[] array = new float[9];
        gl_trans_matrix.getValues(array);
        // All other arguments, including the from and to bounds, go through unchanged, and the
        // native result is returned as is.
        long c = nativeInitVideoFormatter(surface, audioEncoder, videoPath, outWidth, outHeight, array, from, to, updater, faceType, currentRenderContext);
        return c;
    }

    native long nativeInitVideoFormatter(Surface surface,  SXMediaAudioEncoder audioEncoder, String videoPath, int outWidth, int outHeight, float[] gl_trans_matrix, float from, float to, SXVideoRenderUpdater updater, int faceType, long currentRenderContext);
    native void nativeStartVideoFormatter(long c);

    static native void compositorCancel(long c);
    static native void updateTexImage(long c);


    /**
     * Prefers a decode that leaves pixels unpremultiplied, so colour channels keep their stored
     * values instead of being scaled by alpha. inPremultiplied exists only from API 19, hence the
     * version gate; older devices go straight to the default decode.
     */
    static Bitmap decodeFile(String path) {
        if(Build.VERSION.SDK_INT>=19) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPremultiplied = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            // If the unpremultiplied decode fails, the file is decoded again with defaults, so
            // that result may be premultiplied; null is returned only when both attempts fail.
            if (null != bitmap) return bitmap;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap;
    }

    /**
     * Returns {width, height} without allocating any pixels. When the file is missing or cannot be
     * decoded, BitmapFactory sets outWidth to -1, so the caller gets -1 as the width rather than
     * an exception or null.
     */
    static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        //获取图片尺寸
        options.inJustDecodeBounds = true;
        // The return value is ignored: with inJustDecodeBounds it is null, and the dimensions
        // arrive through the options object.
        BitmapFactory.decodeFile(path, options);
        int[] size = new int[2];
        size[0] = options.outWidth;
        size[1] = options.outHeight;
        return size;
    }

    /**
     * Static natives like this one can be called without an SXVideo object.
     */
    static native boolean SetDynamicReplaceableFiles(long c, String json_file_path, boolean isPlay);

    static native String getVECurrentVersion();

    static native String getFilterName(long c);
    static native long initFilter(String json);
    static native String preloadFilter(long c, long target);
    static native void  transitToFilter(long c, String name, float start, int type);
    static native void removeFilter(long c, String name);

    /**
     * The only public member of the class; it forwards both arguments unchanged to the private
     * native.
     */
    public static void initAssetManager(Context context, String assetsFolder) {
        nInitAssetManager(context, assetsFolder);
    }
    static native void setFontFolder(String fontFolder);
    static native void setFontFiles(String[] files);


    private static native void nInitAssetManager(Context context, String assetsFolder);
    static native boolean nPlayerSeek(long c, int frame);
    static native void nPlayerStep(long c, boolean forward);
    static native void nPlayerStep1(long c, int frameCount);
    static native void nPlayerCapture(long c, Bitmap bitmap);
    static native int nPlayerGetPixel(long c, int x, int y);
    static native void nPlayerRecord(long c, String path, boolean usingHw);
    static native void nPlayerStopRecord(long c);
    static native void nSetAudioTracks(long c, long[] audioTracks);
    static native void nPlayerSetSurface(long c, Surface surface, int width, int height);
    static native void nPlayerRelease(long c);
    static native void nSetPlayListener(long c, SXTemplatePlayer.PlayStateListener listener);
    static native void nPause(long c);
    static native void nSetResolutionRatio(long c, int ratio);
    static native long nGetNativeStickerManager(long c);
    static native int nGetOutputWidth(long c);
    static native int nGetOutputHeight(long c);
    static native int nGetStickerReplaceableSourceCount(long c, String stickerId);
    static native String nAddSticker(long c, String path);
    static native boolean nRemoveSticker(long c, String name);
    static native String nGetStickerAtPoint(long c, float x, float y);
    static native String nGetStickerSourcePath(long c, String name, int index);
    static native float[] nGetStickerBoundingBox(long c, String stickerId);
    static native void nSetStickerLayerMatrix(long c, int membershipType, String membership, float[] matrix);
    static native void nSetStickerLayerTranslate(long c, int membershipType, String membership, float[] translate);
    static native void nSetStickerMatrix(long c, String stickerId, float[] matrix);
    static native SXStickerManager.Transform nGetStickerTransform(long c, String stickerId);
    static native void nSetStickerTransform(long c, String stickerId, float xOffset, float yOffset, float scaleX, float scaleY, float rotation);
    static native SXStickerManager.Transform nGetSourceLayerTransform(long c, String stickerId, int index);
    static native void nSetStickerLayerTransform(long c, String stickerId, int layerIndex, float xOffset, float yOffset, float scaleX, float scaleY, float rotation);
    static native boolean nReplaceStickerSource(long c, String stickerId, String src, int layerIndex, boolean cover, boolean recursive);
    static native boolean checkFileSupport(String path);
    static native boolean checkAudioSupport(String path);
    static native void setProviderMatrix(long c, float[] matrix);
    static native long getConfig(long c);
    static native void setCameraTemplate(long c, long cameraTemplate);
    static native long createCameraTemplate(String json);
    static native long createVideoRenderContext(String videoPath, int outWidth, int outHeight, int scaleMode, long oldVideo);
    static native long createCameraTemplateRenderContext(int outWidth, int outHeight, int direction, Object surfaceObj);
    static native int compareTemplateVersion(long c);
    static native void releaseConfig(long c);
    static native void setDynamicSubFiles(long c, String jsonInfo);
    static native void setDynamicSubTexts(long c, String id, String text);
    static native String getConfigVersion(long c);
    static native void releaseTemplate(long c, long videoRenderContext);
    static native void getFeatureInfo(int type, SXTemplate.FeatureInfo info);
    static native int nativeGetFeatureType(long c);
    static native boolean createPack(String tempplatePath, String modelRelativePath, String password);
    static native boolean decodePack(String tempplatePath, String modelRelativePath, String password);


    /**
     * Natives from here to the end are instance methods and must be invoked on an SXVideo object,
     * such as the one from shared(); nInitPlayer is the one static exception.
     */
    native int nativeFrameRate(long c);
    native int nativeConfigDuration(long c);
    native int nativeRealDuration(long c);
    native int nativeMainCompWidth(long c);
    native int nativeMainCompHeight(long c);

    /**
     * Takes the same kind of Surface, updater and encoder objects as nativeInitVideoFormatter,
     * plus a start time, output size and an earlier render-context long, and returns a long.
     */
    native long nativeInitRender(long c, Surface surface, SXVideoRenderUpdater updater, SXMediaAudioEncoder mediaAudioEncoder, String resource_dir, float startTime, int outWidth,  int outHeight, int rotationFlag, boolean usingHw, String jsonInfo, boolean isPlay, long currentRenderContext, Object customPlayer, boolean shouldLoopPlayer);

    static native long nInitPlayer(long c, boolean usingHw, boolean isAutoPlay);
    native long createCameraRenderContext(int width, int height, int rotation, int facing, Object customPlayer);
    native void nativeCancelRender(long c);
    native void nativeStartRender(long c);
    native void nativeRemoveWatermark(long c, String path);
    native void nativeSetBackgroundColor(long c, float r, float g, float b, float a);
    native String nativeAddWatermark(long c, String path, int time, int loop, float scale, float x, float y, float opacity);
    native void nativeDeleteTemplate(long c);
    /**
     * Variant of nativeAddWatermark taking several image paths instead of one; the other arguments
     * match.
     */
    native String nativeAddWatermark1(long c, String[] paths, int time, int loop, float scale, float x, float y, float opacity);
    native int[] nativeGetLayerSize(long c);
    native long nativeGetLayerForUIKey(long c, String key);
    native boolean nativeSetLayerAVSource(long c, long other, String videoUri);
    native void nativeSetReplaceableFilePaths(long c, String[] filePaths, boolean revese);
    native String nativeAddFilter(long c, long otherC, String jsonInfo);
    native boolean nativeIsLayerEnable(long c);
    native void nativeSetLayerEnabled(long c, boolean enable);
    native long[] nativeGetCompsForUIKey(long c, String key);
    native String nativeGetExtraDataForUIKey(long c, String key);
    native String nativeGetAssetJsonForUIKey(long c, String key);
    native void nativeSetRenderUpdater(SXVideoRenderUpdater updater);
    native int nativeGetBackgroundColor(long c);
    native String nativeGetLayerAssetJson(long c);
    native String nativeGetLayerExtraData(long c);
    /**
     * Like nativeInitRender and createVideoRenderContext, it accepts an earlier render-context
     * long and returns a new long.
     */
    native long nativeCommitConfig(long c, boolean usingHw, long oldVideoRenderContext, Object customPlayer, String resource_dir);
    /**
     * The license natives are instance methods, so they also need an SXVideo object.
     */
    native void nativeInitLicense(String licenseData);
    native boolean nativeIsLicenseValid();
    native long nativeSegmentThatUsesFile(long c, String path);
    native boolean nativeReplaceFileForSegment(long c, String path, String newFilePath);
    native void nativeSetFileForAsset(long c, String assetJsonForUIKey, String option);
}
