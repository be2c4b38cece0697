/*
 * Wraps a native sticker manager handle so stickers can be added, removed, transformed and queried
 * over a template player's frame. Each change goes to native code first. Only when that succeeds
 * does it update the Java-side id-to-path map and call update(), which refreshes the attached
 * player's current frame if setPlayer has been called. Transforms are built in a shared Android
 * Matrix and passed as its nine values. getStickerInfo snapshots the tracked stickers into a
 * StickerInfo, and addWithStickerInfo replays such a snapshot as freshly added stickers.
 */
package com.quaveren.sxvideoengine;

import android.graphics.Matrix;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SXStickerManager {
    /**
     * Opaque handle passed to every native call. Only setStickerScale checks it for zero before
     * use.
     */
    private long mNativeManager;
    /**
     * Sticker id to source file path, in insertion order. An entry is added only after a
     * successful native add and removed only after a successful native remove, so getStickerInfo
     * sees just live stickers.
     */
    private LinkedHashMap<String, String> mStickers;
    private SXTemplatePlayer mPlayer;

    /**
     * Scratch matrix and its 3x3 row-major value buffer, shared by all six transform methods. Each
     * call resets the matrix before filling it, so nothing carries over between calls.
     */
    private Matrix mMatrix;
    private float[] value;

    SXStickerManager(long nativeManager) {
        mMatrix = new Matrix();
        value = new float[9];
        mStickers = new LinkedHashMap<>();
        mNativeManager = nativeManager;
    }

    public void setPlayer(SXTemplatePlayer player) {
        mPlayer = player;
    }

    /**
     * Returns the native id, or null for an empty path. An empty id from native code means the add
     * failed, so nothing is recorded and no redraw happens.
     */
    public String addSticker(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        String id = SXVideo.nAddSticker(mNativeManager, filePath);
        if (!TextUtils.isEmpty(id)) {
            update();
            // The id is recorded after the redraw, so the frame refresh does not depend on the
            // Java map.
            mStickers.put(id, filePath);
        }
        return id;
    }

    public boolean removeSticker(String stickerID) {
        if (TextUtils.isEmpty(stickerID)) {
            return false;
        }
        boolean removed = SXVideo.nRemoveSticker(mNativeManager, stickerID);
        if (removed) {
            update();
            mStickers.remove(stickerID);
        }
        return removed;
    }

    public void pause(String stickerId) {
        if (TextUtils.isEmpty(stickerId)) {
            return;
        }
        nPause(mNativeManager, stickerId);
    }

    public void resume(String stickerId) {
        if (TextUtils.isEmpty(stickerId)) {
            return;
        }
        nResume(mNativeManager, stickerId);
    }

    public boolean paused(String stickerId) {
        if (TextUtils.isEmpty(stickerId)) {
            return false;
        }
        return nPaused(mNativeManager, stickerId);
    }

    /**
     * Returns null for an empty id without calling native code.
     */
    public float[] getStickerBoundingBox(String stickerId) {
        if (TextUtils.isEmpty(stickerId)) {
            return null;
        }
        return SXVideo.nGetStickerBoundingBox(mNativeManager, stickerId);
    }

    public boolean replaceSource(String stickerID, int sourceIndex, String newFilePath) {
        // Defaults the background flag to true and keeps the adapt flag false.
        return replaceSource(stickerID, sourceIndex, newFilePath, true);
    }

    /**
     * Unlike replaceSource, this also rejects an empty id or path and passes true for both
     * trailing native flags.
     */
    public boolean replaceSourceAdapt(String stickerID, int sourceIndex, String newFilePath) {
        if (TextUtils.isEmpty(stickerID) || TextUtils.isEmpty(newFilePath)) {
            return false;
        }

        boolean replaced = SXVideo.nReplaceStickerSource(mNativeManager, stickerID, newFilePath, sourceIndex, true, true);
        if (replaced) {
            update();
        }
        return replaced;
    }

    /**
     * Checks only for a null id; an empty id or a null path is passed through to native code.
     */
    public boolean replaceSource(String stickerID, int sourceIndex, String newFilePath, boolean background) {
        if (stickerID == null) {
            return false;
        }

        boolean replaced = SXVideo.nReplaceStickerSource(mNativeManager, stickerID, newFilePath, sourceIndex, background, false);
        if (replaced) {
            update();
        }
        return replaced;
    }


    /**
     * Hit test in the same coordinate space as the matrices below; the result is whatever id
     * native code returns for that point.
     */
    public String getStickerAtPoint(float x, float y) {
        return SXVideo.nGetStickerAtPoint(mNativeManager, x, y);
    }

    public void stickerTranslate(String stickerID, float x, float y) {
        if (stickerID == null) {
            return;
        }

        // On a reset matrix, postTranslate(10, 20) yields {1,0,10, 0,1,20, 0,0,1}.
        mMatrix.reset();
        mMatrix.postTranslate(x, y);
        mMatrix.getValues(value);
        SXVideo.nSetStickerMatrix(mNativeManager, stickerID, value);
        update();
    }

    public void stickerScale(String stickerID, float sx, float sy, float x, float y) {
        if (stickerID == null) {
            return;
        }

        mMatrix.reset();
        // Scaling about a pivot moves the origin. postScale(2, 2, 5, 5) gives translation 5 - 2*5
        // = -5, so the values are {2,0,-5, 0,2,-5, 0,0,1}.
        mMatrix.postScale(sx, sy, x, y);
        mMatrix.getValues(value);
        SXVideo.nSetStickerMatrix(mNativeManager, stickerID, value);
        update();
    }


    public void stickerRotate(String stickerID, float deg, float x, float y) {
        if (stickerID == null) {
            return;
        }

        mMatrix.reset();
        // Rotating 90 degrees about (0, 0) gives about {0,-1,0, 1,0,0, 0,0,1}; a nonzero pivot
        // adds a matching translation.
        mMatrix.postRotate(deg, x, y);
        mMatrix.getValues(value);
        SXVideo.nSetStickerMatrix(mNativeManager, stickerID, value);
        update();
    }

    /**
     * Source-layer edits take the replaceable source index before the sticker id. Translation goes
     * through its own native call, while scale and rotate share nSetStickerLayerMatrix.
     */
    public void sourceTranslate(String stickerID, int index, float x, float y) {
        if (stickerID == null) {
            return;
        }

        mMatrix.reset();
        mMatrix.setTranslate(x, y);
        mMatrix.getValues(value);
        SXVideo.nSetStickerLayerTranslate(mNativeManager, index, stickerID, value);
        update();
    }

    public void sourceScale(String stickerID, int index, float sx, float sy) {
        if (stickerID == null) {
            return;
        }

        mMatrix.reset();
        mMatrix.setScale(sx, sy);
        mMatrix.getValues(value);
        SXVideo.nSetStickerLayerMatrix(mNativeManager, index, stickerID, value);
        update();
    }


    public void sourceRotate(String stickerID, int index, float deg) {
        if (stickerID == null) {
            return;
        }

        mMatrix.reset();
        mMatrix.setRotate(deg);
        mMatrix.getValues(value);
        SXVideo.nSetStickerLayerMatrix(mNativeManager, index, stickerID, value);
        update();
    }

    /**
     * For an empty id, these getters return identity values (position 0,0, scale 1,1, rotation 0)
     * without calling native code.
     */
    public float[] getStickerPosition(String stickerID) {
        if (!TextUtils.isEmpty(stickerID)) {
            return nGetStickerPosition(mNativeManager, stickerID);
        }
        return new float[]{0f, 0f};
    }

    public float[] getStickerScale(String stickerID) {
        if (!TextUtils.isEmpty(stickerID)) {
            return nGetStickerScale(mNativeManager, stickerID);
        }
        return new float[]{1f, 1f};
    }

    public float getStickerRotation(String stickerID) {
        if (!TextUtils.isEmpty(stickerID)) {
            return nGetStickerRotation(mNativeManager, stickerID);
        }
        return 0;
    }

    public void setStickerPosition(String stickerID, float x, float y) {
        if (!TextUtils.isEmpty(stickerID)) {
            nSetStickerPosition(mNativeManager, stickerID, x, y);
            update();
        }
    }

    public void setStickerRotation(String stickerID, float rotation) {
        if (!TextUtils.isEmpty(stickerID)) {
            nSetStickerRotation(mNativeManager, stickerID, rotation);
            update();
        }
    }

    public void setStickerScale(String stickerID, float sx, float sy) {
        // Unlike the other setters, this one also skips the call when the native handle is
        // zero.
        if (!TextUtils.isEmpty(stickerID) && mNativeManager != 0) {
            nSetStickerScale(mNativeManager, stickerID, sx, sy);
            update();
        }
    }

    /**
     * Redraws the player's current frame so an edit shows at once. It does nothing until setPlayer
     * has been called.
     */
    private void update() {
        if (mPlayer != null) {
            mPlayer.updateCurrentFrame();
        }
    }

    /**
     * Copies the tracked stickers in add order, then asks native code for each sticker's transform
     * and its replaceable sources. An index whose path is null is skipped, so with three sources
     * and index 1 empty the map holds keys 0 and 2.
     */
    public StickerInfo getStickerInfo() {
        StickerInfo info = new StickerInfo();
        for (Map.Entry<String, String> item : mStickers.entrySet()) {
            info.addSticker(item.getKey(), item.getValue());
        }
        for (String id : info.stickers.keySet()) {
            StickerInfo.StickerData stickerData = info.stickers.get(id);
            stickerData.stickerTransform = SXVideo.nGetStickerTransform(mNativeManager, id);
            int sourceCount = SXVideo.nGetStickerReplaceableSourceCount(mNativeManager, id);
            for (int i = 0; i < sourceCount; i++) {
                StickerInfo.SourceData sourceData = new StickerInfo.SourceData();
                sourceData.path = SXVideo.nGetStickerSourcePath(mNativeManager, id, i);
                if (sourceData.path == null) {
                    continue;
                }
                sourceData.transform = SXVideo.nGetSourceLayerTransform(mNativeManager, id, i);
                stickerData.sourceData.put(i, sourceData);
            }
        }

        return info;
    }

    /**
     * Each snapshot entry is added again, so it gets a new id; the ids held in the snapshot are
     * only used as keys. Entries whose path fails to add are skipped.
     */
    public void addWithStickerInfo(StickerInfo info) {
        if (info == null) {
            return;
        }

        for (String id : info.stickers.keySet()) {
            StickerInfo.StickerData stickerData = info.stickers.get(id);
            String newId = addSticker(stickerData.path);
            if (TextUtils.isEmpty(newId)) {
                continue;
            }

            Transform stickerTrans = stickerData.stickerTransform;
            // The sticker transform is set directly, without a redraw; the following source
            // replacements each trigger one.
            SXVideo.nSetStickerTransform(mNativeManager, newId, stickerTrans.px, stickerTrans.py, stickerTrans.scaleX, stickerTrans.scaleY, stickerTrans.rotation);
            for (int sourceIndex : stickerData.sourceData.keySet()) {
                StickerInfo.SourceData sourceData = stickerData.sourceData.get(sourceIndex);
                Transform transform = sourceData.transform;
                // The source is replaced before its layer transform is applied, so the saved
                // transform lands on the new content. The background flag is true only when a
                // saved transform exists.
                replaceSource(newId, sourceIndex, sourceData.path, transform != null);
                if (transform != null) {
                    SXVideo.nSetStickerLayerTransform(mNativeManager, newId, sourceIndex, transform.px, transform.py, transform.scaleX, transform.scaleY, transform.rotation);
                }
            }
        }
    }


    private static native void nPause(long manager, String stickerID);

    private static native void nResume(long manager, String stickerID);

    private static native boolean nPaused(long manager, String stickerID);

    private static native float[] nGetStickerPosition(long manager, String stickerID);

    private static native float[] nGetStickerScale(long manager, String stickerID);

    private static native float nGetStickerRotation(long manager, String stickerID);

    private static native void nSetStickerPosition(long manager, String stickerID, float px, float py);

    private static native void nSetStickerRotation(long manager, String stickerID, float rotation);

    private static native void nSetStickerScale(long manager, String stickerID, float sx, float sy);

    /**
     * Plain record of position, rotation and per-axis scale, used for both whole-sticker and
     * source-layer transforms.
     */
    private static native void nGetStickerTransform(long manager, String stickerID, float[] transform);

    static class Transform {
        float px, py, rotation, scaleX, scaleY;
    }

    /**
     * Serializable-by-hand snapshot of stickers, keyed by the id they had when captured and kept
     * in capture order.
     */
    public static class StickerInfo {
        //sticker id -- sticker data
        public Map<String, StickerData> stickers;

        public StickerInfo() {
            stickers = new LinkedHashMap<>();
        }

        /**
         * Keeps the first path if the same id is added twice.
         */
        void addSticker(String id, String path) {
            if (!stickers.containsKey(id)) {
                StickerData stickerData = new StickerData();
                stickerData.path = path;
                stickers.put(id, stickerData);
            }
        }

        void removeSticker(String id) {
            stickers.remove(id);
        }

        public static class StickerData {
            public String path;
            // sticker transform
            public Transform stickerTransform;
            // source index -- source data
            public Map<Integer, SourceData> sourceData = new HashMap<>();
        }

        /**
         * Path of one replaceable source and its layer transform; transform may be null when
         * restoring.
         */
        static class SourceData {
            public String path;
            public Transform transform;
        }
    }
}
