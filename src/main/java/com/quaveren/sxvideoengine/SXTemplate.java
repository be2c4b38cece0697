/*
 * Wraps a native template config handle and a native render context for the sources listed in
 * TemplateType: a config folder, a camera, a video file, a camera template and a texture template.
 * Constructors record sizes and sources, reading metadata from a video file or loading the native
 * config from a folder. commit() then builds the render context for the template type and, for
 * most types, reads the config back from it. Layer, watermark, filter, sticker and segment calls
 * use mRenderContext, so they need commit() first, while config-level setters act on
 * mTemplateConfig before it. setFilter, preloadFilter and transitToFilter share filter state
 * through mFilter, mFilterId, preloadFilters and mFilters.
 */
package com.quaveren.sxvideoengine;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;

import com.quaveren.sxvideoengine.log.Timber;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Video Template
 * active video template from video, camera or template config json file
 */
public class SXTemplate {
    private String mFilterId;
    /**
     * Native render context handle; 0 means commit() has not run, which getRenderContext,
     * getStickerManager and setCameraTemplate each test for.
     */
    private long mRenderContext;
    private String mVideoPath;
    private int mWidth;
    private int mHeight;
    private int mFrameRate;
    /**
     * Native config handle; for CONFIG the folder constructor loads it, for other types commit()
     * reads it from the render context; setResolutionRatio and getOutputWidth/Height use it only
     * when positive.
     */
    private long mTemplateConfig;
    /**
     * Rotation in degrees from the video file; -1 until found, so the constructor can tell whether
     * to fall back to MediaMetadataRetriever.
     */
    private int mRotation;
    /**
     * Frame count estimated from track duration and frame rate, passed to the video render context
     * in commit().
     */
    private long mFrameCount;
    private SXCamera mCamera;
    private String mTemplatePath;
    private SXCameraTemplate mCameraTemplate;
    private SXFilter mFilter;
    private boolean mEnableSourcePrepare;
    /**
     * Filter ids preloaded but not yet current, at most one per transit direction; created lazily
     * by preloadFilter.
     */
    private Map<SXFilter.SXFilterTransitDirection, String> preloadFilters;
    private String mDrawTextCacheDir;
    /**
     * Paths rejected by SXVideo.checkFileSupport in the last setReplaceableFilePaths call, or null
     * when every path passed.
     */
    private String[] unsupportedFiles;
    /**
     * Cache size in bytes passed to nativeCommitConfig; 300 MB unless setCacheSize changes it.
     */
    private long mCacheSize = 300L * 1024 * 1024;
    private SXStickerManager mStickerManager;
    private SXTextRender mSXTextRender;
    private boolean mKeepAssetAudio = false;
    private TemplateUsage mTemplateUsage;

    public TemplateType getType() {
        return mType;
    }

    public enum TemplateUsage {
        kForPreview,
        kForRender,
    }
    /**
     * Set by the constructor and used by commit() and the size and frame-rate getters to choose
     * where values come from.
     */
    enum TemplateType {
        CONFIG,
        CAMERA,
        VIDEO,
        CAMERA_TEMPLATE,
        TEXTURE_TEMPLATE,
    }

    SXCamera getCamera() {
        return mCamera;
    }

    /**
     * Looks for music.mp3 and then music.aac in the template folder and returns the first that
     * exists; non-CONFIG templates have no folder and get null.
     */
    String getDefaultAudio() {
        if (mType != TemplateType.CONFIG) {
            return null;
        }
        File audio = new File(mTemplatePath, "music.mp3");
        if (!audio.exists()) {
            audio = new File(mTemplatePath, "music.aac");
        }
        if (audio.exists()) {
            return audio.getPath();
        }
        return null;
    }

    /**
     * release template
     *
     */
    public void release() {
        // Both handles go to SXVideo.releaseTemplate but the fields keep their values, so
        // mRenderContext stays nonzero and getRenderContext will not commit again.
        SXVideo.releaseTemplate(mTemplateConfig, mRenderContext);
    }
    /**
     * get render context, if not committed, will commit it.
     * @return render context
     */
    public long getRenderContext() {
        // Lazy commit: a zero handle means no context yet, so the first caller builds it.
        if (mRenderContext == 0) {
            commit();
        }
        return mRenderContext;
    }
    /**
     * VIDEO returns the rotation-adjusted width from the constructor, CAMERA asks the camera,
     * CONFIG asks the native config; CAMERA_TEMPLATE and TEXTURE_TEMPLATE fall back to the stored
     * width.
     */
    public int mainCompWidth() {
        switch (mType) {
            case VIDEO:
                return mWidth;
            case CAMERA:
                return mCamera.getWidth();
            case CONFIG:
                return mSXVideo.nativeMainCompWidth(mTemplateConfig);
            default:
                break;
        }
        return mWidth;
    }

    public int mainCompHeight() {
        switch (mType) {
            case VIDEO:
                return mHeight;
            case CAMERA:
                return mCamera.getHeight();
            case CONFIG:
                return mSXVideo.nativeMainCompHeight(mTemplateConfig);
            default:
                break;
        }
        return mHeight;
    }

    /**
     * Same source choice as mainCompWidth, applied to frame rate.
     */
    public int frameRate() {
        switch (mType) {
            case VIDEO:
                return mFrameRate;
            case CAMERA:
                return mCamera.getFrameRate();
            case CONFIG:
                return mSXVideo.nativeFrameRate(mTemplateConfig);
            default:
                break;
        }
        return mFrameRate;
    }

    /**
     * True only for CONFIG, whose config the folder constructor loads instead of reading it from a
     * render context.
     */
    boolean shouldDeleteConfig() {
        return mType == TemplateType.CONFIG;
    }

    /**
     * get main comp duration
     * @return duration
     */
    public int configDuration() {
        return mSXVideo.nativeConfigDuration(mTemplateConfig);
    }

    /**
     * get main comp background color in ARGB format
     * @return ARGB color
     */
    public int backgroundColor() {
        return mSXVideo.nativeGetBackgroundColor(mTemplateConfig);
    }

    /**
     * set main comp background color
     * @param color background color in ARGB format
     */
    public void setBackgroundColor(int color) {
        // Splits ARGB into channels scaled to 0..1 for the native call; for example 0x80FF0000
        // gives r 1.0, g 0, b 0 and a about 0.502.
        float r = Color.red(color) / 255f;
        float g = Color.green(color) / 255f;
        float b = Color.blue(color) / 255f;
        float a = Color.alpha(color) / 255f;
        mSXVideo.nativeSetBackgroundColor(mTemplateConfig,
                r, g, b, a);
    }

    /**
     * set replaceable file paths, file support check will be performed
     * @param files file paths
     * @param referenced
     *              If true, the replaceable file will be referenced instead of copied,
     *              source file must exist when render
     */
    public void setReplaceableFilePaths(String[] files, boolean referenced) {
        // The native side receives the whole list before the check, so unsupported paths are still
        // passed on; the check only records them for getUnsupportedFiles.
        mSXVideo.nativeSetReplaceableFilePaths(mTemplateConfig, files, referenced);
        ArrayList<String> unsupported = null;
        for (String file : files) {
            if (!SXVideo.checkFileSupport(file)) {
                if (unsupported == null) {
                    unsupported = new ArrayList<>();
                }
                unsupported.add(file);
            }
        }

        // Overwrites any earlier result; the value is null rather than an empty array when every
        // file passes.
        unsupportedFiles = unsupported != null ? unsupported.toArray(new String[0]) : null;
    }

    /**
     * set replaceable file paths(new files will be copied)
     * @param files file paths
     */
    public void setReplaceableFilePaths(String[] files) {
        setReplaceableFilePaths(files, false);
    }

    /**
     * replace specified asset with file
     * @param key asset key specified in config.json
     * @param files file path
     */
    public void setFileForAsset(String key, String files) {
        mSXVideo.nativeSetFileForAsset(mTemplateConfig, key, files);
    }

    /**
     * get asset info json
     * @param key sub asset key
     * @return asset info json string
     */
    public String getAssetJsonForUIKey(String key) {
        return mSXVideo.nativeGetAssetJsonForUIKey(mTemplateConfig, key);
    }

    public String getExtraDataForUIKey(String key) {
        return mSXVideo.nativeGetExtraDataForUIKey(mTemplateConfig, key);
    }

    /**
     * commit template config, must be called before get layers
     *
     * init render context
     */
    public void commit() {
        // Each type builds its context differently; CONFIG commits the existing config with the
        // source-prepare flag, cache size, this template and the text cache directory, so those
        // setters must run before commit.
        switch (mType) {
            case VIDEO:
                mRenderContext = SXVideo.createVideoRenderContext(mVideoPath, mWidth, mHeight, mFrameRate, mFrameCount);
                mTemplateConfig = SXVideo.getConfig(mRenderContext);
                break;
            case CAMERA:
                // The frame count argument is Integer.MAX_VALUE rather than a measured count,
                // because a camera feed has no file length to measure.
                mRenderContext = mSXVideo.createCameraRenderContext(mCamera.getWidth(), mCamera.getHeight(),
                        mCamera.getFrameRate(), Integer.MAX_VALUE, mCamera);
                mTemplateConfig = SXVideo.getConfig(mRenderContext);
                break;
            case CONFIG:
                mRenderContext = mSXVideo.nativeCommitConfig(mTemplateConfig, mEnableSourcePrepare,
                        mCacheSize, this, mDrawTextCacheDir);
                break;
            case CAMERA_TEMPLATE:
                mRenderContext = SXVideo.createCameraTemplateRenderContext(mWidth, mHeight, mFrameRate, mCamera);
                mTemplateConfig = SXVideo.getConfig(mRenderContext);
                break;
            case TEXTURE_TEMPLATE:
                mTemplateConfig = SXVideo.getConfig(mRenderContext);
            default:
                break;
        }
    }

    /**
     * Read from the render context, unlike configDuration, which reads the config, so this needs
     * commit() first.
     */
    public int realDuration() {
        return mSXVideo.nativeRealDuration(mRenderContext);
    }

    public long[] getCompsForUIKey(String key) {
        return mSXVideo.nativeGetCompsForUIKey(mRenderContext, key);
    }

    public long segmentThatUsesFile(String key) {
        return mSXVideo.nativeSegmentThatUsesFile(mRenderContext, key);
    }

    /**
     * Works on a segment handle from segmentThatUsesFile, not on the render context.
     */
    public boolean replaceFileForSegment(long segment, String uikey, String file) {
        return mSXVideo.nativeReplaceFileForSegment(segment, uikey, file);
    }

    /**
     * get layer pointer for key
     * @param key key specified in config.json
     * @return SXVideoLayer pointer
     */
    public long getLayerForUIKey(String key) {
        return mSXVideo.nativeGetLayerForUIKey(mRenderContext, key);
    }

    /**
     * get layer extra data item
     * @param layer
     *              see SXTemplate.getLayerForUIKey
     * @return extra data json string
     */
    public String getLayerExtraData(long layer) {
        return mSXVideo.nativeGetLayerExtraData(layer);
    }

    public boolean isLayerEnabled(long layer) {
        return mSXVideo.nativeIsLayerEnable(layer);
    }

    public void setLayerEnabled(long layer, boolean enabled) {
        mSXVideo.nativeSetLayerEnabled(layer, enabled);
    }

    public Point getLayerSize(long layer) {
        // The native call returns a two-element array, width then height.
        int[] size =  mSXVideo.nativeGetLayerSize(layer);
        return new Point(size[0], size[1]);
    }

    public String getLayerAssetJson(long layer) {
        return mSXVideo.nativeGetLayerAssetJson(layer);
    }

    /**
     * only can be called before render, set av source for asset
     * @param layer
     *              see SXTemplate.getLayerForUIKey
     * @param src source url
     * @return true if succeed, or false
     */
    public boolean setLayerAVSource(long layer, String src) {
        return mSXVideo.nativeSetLayerAVSource(mRenderContext, layer, src);
    }

    /**
     * add watermark to all comps
     * @param content json string for watermark
     * @param offset pixel value based on main comp's bottom left
     * @param anchor percent anchor point of watermark image, value mush be [0..1]
     * @param rotation watermark rotation, counterclockwise
     * @param alpha alpha value [0..1]
     * @return tag will be returned if call is successful, can be used in remove, nullable
     */
    public String addWatermark(String content, Point offset, PointF anchor, float rotation,  float alpha) {
        // Point and PointF are unpacked into primitives here, so a null offset or anchor throws
        // NullPointerException.
        return mSXVideo.nativeAddWatermark(mRenderContext, content, offset.x, offset.y,
                anchor.x, anchor.y, rotation, alpha);
    }

    /**
     * Same as the single-content overload, but passes several contents to a separate native entry.
     */
    public String addWatermark(String[] contents, Point offset, PointF anchor, float rotation,  float alpha) {
        return mSXVideo.nativeAddWatermark1(mRenderContext, contents, offset.x, offset.y,
                anchor.x, anchor.y, rotation, alpha);
    }

    public void removeWatermark(String tag) {
        mSXVideo.nativeRemoveWatermark(mRenderContext, tag);
    }

    public void enableSourcePrepare() {
        mEnableSourcePrepare = true;
    }

    public void setCacheSize(int megabytes) {
        // Converts megabytes to bytes with long arithmetic, so 4096 MB gives 4294967296 bytes
        // without int overflow.
        mCacheSize = megabytes * 1024L * 1024;
    }

    /**
     * Result of getFeatureInfo: valid and info are set directly on license failures, otherwise
     * SXVideo.getFeatureInfo fills them.
     */
    static class FeatureInfo {
        public boolean needReqServer;
        public boolean valid;
        public String info;
    }

    /**
     * Checks the overall license first, then whether it covers the combined feature bits from
     * getFeatureType, and only then asks SXVideo for details; the first failure returns early with
     * valid false.
     */
    FeatureInfo getFeatureInfo() {
        FeatureInfo featureInfo = new FeatureInfo();
        if (!License.instance().isValid()) {
            featureInfo.valid = false;
            featureInfo.info = "license无效";
            return featureInfo;
        }
        int type = getFeatureType();
        if (!License.instance().checkFeature(type)) {
            featureInfo.valid = false;
            featureInfo.info = "license不包含部分功能: type=" + type;
            return featureInfo;
        }
        SXVideo.getFeatureInfo(type, featureInfo);
        return featureInfo;
    }
    private TemplateType mType;

    private SXVideo mSXVideo = SXVideo.shared();
    /**
     * ORs the feature bits of the template config, the current filter and the camera template,
     * plus bit 11 when face reshaping is on, so a feature used by any of them appears in the
     * result.
     */
    int getFeatureType() {
        int type = SXVideo.nativeGetFeatureType(mTemplateConfig);
        if (mFilter != null) {
            type |= SXVideo.nativeGetFeatureType(mFilter.mNativeConfig);
        }
        if (mCameraTemplate != null) {
            type |= SXVideo.nativeGetFeatureType(mCameraTemplate.config());
            if (mCameraTemplate.isFaceReshapeEnabled()) {
                type |= (1 << 11);
            }
        }
        return type;
    }

    public SXFilter getCurrentFilter() {
        return mFilter;
    }
    /**
     * 将过滤器设置到模板
     */
    public String setFilter(SXFilter sxFilter) {
        // The previous filter is removed before the new one is added, so at most one filter set
        // this way stays in the context; passing null only removes.
        if (mFilter != null) {
            SXVideo.removeFilter(mRenderContext, mFilterId);
        }
        mFilter = sxFilter;

        if (mFilter == null) {
            return null;
        }
        // The old id goes into the native add call and the returned id replaces it.
        mFilterId = mSXVideo.nativeAddFilter(mRenderContext, mFilter.mNativeConfig, mFilterId);

        return mFilterId;
    }

    /**
     * Maps preloaded filter ids to their SXFilter objects, so transitToFilter can recover the
     * object when an id becomes current.
     */
    private Map<String, SXFilter> mFilters = new HashMap<>(4);

    /**
     * Replaces any filter already preloaded for the same direction, removing it from the context
     * and both maps, then preloads the new one and records it by direction and by id.
     */
    public String preloadFilter(SXFilter sxFilter, SXFilter.SXFilterTransitDirection direction) {
        if (preloadFilters == null) {
            preloadFilters = new HashMap<>(4);
        } else if (preloadFilters.containsKey(direction)) { // 已经设置过这个方向了，涉及到删除某个过滤器
            String id = preloadFilters.get(direction);
            SXVideo.removeFilter(mRenderContext, id);
            preloadFilters.remove(direction);
            mFilters.remove(id);
        }

        String filterId = SXVideo.preloadFilter(mRenderContext, sxFilter.mNativeConfig);
        preloadFilters.put(direction, filterId);
        mFilters.put(filterId, sxFilter);
        return filterId;
    }

    /**
     * Blends from the current filter to the one preloaded for direction; directions with nothing
     * preloaded are ignored, and p is clamped to 0..1 and mapped to separate progress values for
     * the incoming and outgoing filter.
     */
    public void transitToFilter(float p, SXFilter.SXFilterTransitDirection direction) {
        if (preloadFilters == null || !preloadFilters.containsKey(direction)) {
            return;
        }

        p = Math.min(Math.max(0, p), 1);

        String filterId = preloadFilters.get(direction);

        int orientation = direction.mOrientation;

        float progress = direction.getProgress(p);
        float progressC = direction.getProgressC(p);

        SXVideo.transitToFilter(mRenderContext, filterId, progress, orientation);
        if (mFilter != null) {
            SXVideo.transitToFilter(mRenderContext, mFilterId, progressC, orientation);
        }

        // At p exactly 1 the swap finishes: the preloaded filter becomes current and the old
        // current filter is preloaded under getReplaceDir's direction, replacing what was there;
        // for example, after finishing direction d, mFilterId holds the id that was in
        // preloadFilters[d], and the old id sits under d.getReplaceDir().
        if (Float.compare(p, 1) == 0) {
            if (mFilter != null) {
                // Stores the outgoing filter under its id so it can be found again if it later
                // becomes current.
                mFilters.put(mFilterId, mFilter);
            }
            preloadFilters.remove(direction);
            SXFilter.SXFilterTransitDirection reverse = direction.getReplaceDir();
            if (preloadFilters.containsKey(reverse)) {
                String id = preloadFilters.get(reverse);
                SXVideo.removeFilter(mRenderContext, id);
                preloadFilters.remove(reverse);
                mFilters.remove(id);
            }

            if (mFilter != null) {
                preloadFilters.put(reverse, mFilterId);
            }
            mFilterId = filterId;
            mFilter = mFilters.get(filterId);
            mFilters.remove(filterId);
        }
    }
    /**
     * get template json version
     * @return version in "YYYY.MM.dd" format
     */
    public String getVersion() {
        return SXVideo.getConfigVersion(mTemplateConfig);
    }

    /**
     * get result of comparing template json version and VE sdk version
     * @return 0: same 1: younger 2: older
     */
    public int compareWithCurrentVersion() {
        return SXVideo.compareTemplateVersion(mTemplateConfig);
    }

    /**
     * get VE sdk version
     * @return version in "YYYY.MM.dd" format
     */
    public static String getVECurrentVersion() {
        return SXVideo.getVECurrentVersion();
    }

    public void setDynamicSubFiles(String uikey) {
        SXVideo.setDynamicSubFiles(mRenderContext, uikey);
    }

    public void setDynamicSubTexts(String uikey, String text) {
        if (!checkDir(text)) {
            return;
        }
        SXVideo.setDynamicSubTexts(mRenderContext, uikey, text);
    }

    /**
     * Ignores a path that exists as a file or cannot be created, keeping the previous directory.
     */
    public void setDrawTextCacheDir(String dir) {
        if (!checkDir(dir)) {
            return;
        }
        mDrawTextCacheDir = dir;
    }

    /**
     * 设置替换文件，json字符串必须符合一定规则
     * @param add  是否添加到已有的替换文件中
     */
    public boolean setReplaceableJson(String json, boolean add) {
        return SXVideo.SetDynamicReplaceableFiles(mTemplateConfig, json, add);
    }

    /**
     * 设置替换文件，json字符串必须符合一定规则
     */
    public boolean setReplaceableJson(String json) {
        return setReplaceableJson(json, false);
    }

    String getDrawTextCacheDir() {
        return mDrawTextCacheDir;
    }

    /**
     * Creates the directory and its parents when missing; logs and returns false when the path is
     * a file or creation fails, true when the directory exists afterwards.
     */
    private boolean checkDir(String dir) {
        File file = new File(dir);
        if (file.exists()) {
            if (!file.isDirectory()) {
                Timber.e(dir + " is not directory");
                return false;
            }
        } else {
            if (!file.mkdirs()) {
                Timber.e(dir + " create failed");
                return false;
            }
        }
        return true;
    }

    public String[] getUnsupportedFiles() {
        return unsupportedFiles;
    }

    /**
     * Only way to get a CAMERA_TEMPLATE; size and frame rate are given explicitly instead of being
     * read from the camera.
     */
    public static SXTemplate createCameraTemplate(int width, int height, int frameRate, SXCamera camera) {
        return new SXTemplate(width, height, frameRate, camera);
    }

    private SXTemplate(int width, int height, int frameRate, SXCamera camera) {
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
        mCamera = camera;
        mType = TemplateType.CAMERA_TEMPLATE;
    }

    /**
     * create camera template for preview
     * @param camera
     */
    public SXTemplate(SXCamera camera) {
        mCamera = camera;
        mTemplateUsage = TemplateUsage.kForPreview;
        mType = TemplateType.CAMERA;
    }

    /**
     * create video template from video file, video info will be got from file
     * @param videoPath
     * @throws IOException
     */
    public SXTemplate(String videoPath) throws IOException {
        mType = TemplateType.VIDEO;
        mVideoPath = videoPath;
        // -1 marks the rotation as not yet found.
        mRotation = -1;
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(videoPath);
        int count = extractor.getTrackCount();
        // Takes values from each video track, so with several tracks the last one wins; frame rate
        // stays 0 when a track lacks it, which makes the frame count 0 too.
        for (int i = 0; i < count; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    mFrameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                }
                mWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                mHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                        mRotation = format.getInteger(MediaFormat.KEY_ROTATION);
                    }
                }
                // Duration is in microseconds; for example 5,000,000 us at 30 fps gives 150
                // frames.
                mFrameCount = (long) (format.getLong(MediaFormat.KEY_DURATION) / 1000000f * mFrameRate);
            }
        }
        extractor.release();
        // KEY_ROTATION is read only on Android M and later, so older systems, or files without
        // that key, take rotation from the metadata retriever.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || mRotation < 0) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            mRotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            retriever.release();
        }

        // Rotated videos swap dimensions so width and height describe the displayed frame; a
        // 1920x1080 track with rotation 90 becomes 1080x1920.
        if (mRotation == 90 || mRotation == 270) {
            int tmp = mWidth;
            mWidth = mHeight;
            mHeight = tmp;
        }
    }

    /**
     * create video template from fonder with "config.json" config file
     * @param folder
     * @param usage template usage
     */
    public SXTemplate(String folder, TemplateUsage usage) {
        // Validates the folder and its config.json before any native call, throwing
        // IllegalArgumentException on failure.
        if (TextUtils.isEmpty(folder)) {
            throw new IllegalArgumentException("template folder is empty!");
        }
        File file = new File(folder);
        if (!file.exists() || !file.isDirectory()) {
            throw new IllegalArgumentException("template folder not found!");
        }

        file = new File(file, "config.json");
        if (!file.exists() || !file.isFile()) {
            throw new IllegalArgumentException("config.json not found: " + file.getPath());
        }
        mTemplatePath = folder;
        mTemplateUsage = usage;
        mTemplateConfig = mSXVideo.nativeInitVideoTemplate(folder);
        mType = TemplateType.CONFIG;
        // A zero main comp size from the native config is treated as a failed load.
        if (mainCompWidth() == 0 || mainCompHeight() == 0) {
            throw new IllegalStateException("template init failed!");
        }
    }

    public static void setFontFiles(String[] list) {
        SXVideo.setFontFiles(list);
    }

    public static void setFontFolder(String folder) {
        SXVideo.setFontFolder(folder);
    }

    /**
     * Created once and cached; returns null before commit or when the native side has no manager,
     * and a later call tries again.
     */
    public SXStickerManager getStickerManager() {
        if (mStickerManager != null) {
            return mStickerManager;
        }
        if (mRenderContext != 0) {
            long manager = SXVideo.nGetNativeStickerManager(mRenderContext);
            if (manager != 0) {
                mStickerManager = new SXStickerManager(manager);
                return mStickerManager;
            }
        }
        return null;
    }

    public void setResolutionRatio(SXResolutionRatio resolutionRatio) {
        // Skipped while no config handle is loaded, as with a video template before commit.
        if (mTemplateConfig > 0) {
            SXVideo.nSetResolutionRatio(mTemplateConfig, resolutionRatio.ratio);
        }
    }

    public enum SXResolutionRatio {
        Ratio30(30),
        Ratio50(50),
        Ratio80(80),
        Ratio100(100)
        ;
        private int ratio;

        SXResolutionRatio(int ratio) {
            this.ratio = ratio;
        }

        public int getRatio() {
            return ratio;
        }
    }

    /**
     * Falls back to the main comp width when there is no config handle, as with a video template
     * before commit.
     */
    public int getOutputWidth() {
        if (mTemplateConfig > 0) {
            return SXVideo.nGetOutputWidth(mTemplateConfig);
        }
        return mainCompWidth();
    }

    public int getOutputHeight() {
        if (mTemplateConfig > 0) {
            return SXVideo.nGetOutputHeight(mTemplateConfig);
        }
        return mainCompHeight();
    }

    public void setTextRender(SXTextRender render) {
        mSXTextRender = render;
    }

    /**
     * Delegates to the registered SXTextRender; both a missing renderer and an empty path give
     * null.
     */
    String drawText(String json) {
        if (mSXTextRender != null) {
            String path = mSXTextRender.drawReplaceTextWithJson(json);
            if (!TextUtils.isEmpty(path)) {
                return path;
            }
        }
        return null;
    }

    /**
     * 设置相机模版，仅 {@link TemplateType#CAMERA_TEMPLATE} 和 {@link TemplateType#TEXTURE_TEMPLATE} 类型的模版会将其设置到渲染上下文
     *
     * 该方法必须在创建渲染上下文（调用commit方法）之后调用
     *
     * @param cameraTemplate
     */
    public void setCameraTemplate(SXCameraTemplate cameraTemplate) {
        // Needs a render context; the template is stored and, when not null, given the context,
        // but only CAMERA_TEMPLATE and TEXTURE_TEMPLATE contexts receive its config, with null
        // clearing it as config 0.
        if (mRenderContext == 0) {
            throw new IllegalStateException("setCameraTemplate must be called after commit");
        }
        mCameraTemplate = cameraTemplate;
        if (mType == TemplateType.CAMERA_TEMPLATE || mType == TemplateType.TEXTURE_TEMPLATE) {
            long config = 0;
            if (cameraTemplate != null) {
                config = cameraTemplate.config();
            }
            SXVideo.setCameraTemplate(mRenderContext, config);
        }

        if (cameraTemplate != null) {
            cameraTemplate.setRenderContext(mRenderContext);
        }
    }

    /**
     * Returns a path for the given json; drawText treats null or empty as no result.
     */
    public interface SXTextRender {
        String drawReplaceTextWithJson(String json);
    }

    public void setKeepAssetAudio(boolean keep) {
        mKeepAssetAudio = keep;
    }

    public boolean isKeepAssetAudio() {
        return mKeepAssetAudio;
    }
}
