/*
 * Base of the track types: turns a native track value into a Java wrapper and forwards each
 * property call to native code. newTrack reads the native type and builds a text, sticker or media
 * subclass, or returns null. The constructor reads the track id once. After that, every call
 * passes the manager value with that id rather than the native track value. Two reused float
 * buffers carry matrix and point values across the native boundary, and getMaskShape keeps its
 * last SXShape wrapper for reuse.
 */
package com.quaveren.sxedit.track;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Size;

import androidx.annotation.IntDef;

import com.quaveren.sxedit.SXShape;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 轨道
 */
public abstract class SXTrack {

    /**
     * Each blend mode carries an explicit int in value. The numbers run 0 to 7 and then jump to 10
     * and 11, so ordinal() differs from value for Screen (8 vs 10) and Overlay (9 vs 11).
     */
    public enum SXBlendMode {
        Normal(0),
        Lighten(1),
        Darken(2),
        Multiply(3),
        Average(4),
        Add(5),
        Subtract(6),
        Difference(7),
        Screen(10),
        Overlay(11);

        public final int value;

        SXBlendMode(int v) {
            this.value = v;
        }
    }

    /**
     * The type codes are distinct powers of two: 1, 2, 4 and 8. newTrack and toString compare them
     * by equality, not as bit flags.
     */
    public static final int SX_TRACK_TYPE_MAIN = 1;
    public static final int SX_TRACK_TYPE_MEDIA = 2;
    public static final int SX_TRACK_TYPE_STICKER = 4;
    public static final int SX_TRACK_TYPE_TEXT = 8;

    /**
     * Source-retention IntDef that lists the four type codes, letting lint flag other ints where
     * the annotation is applied. It has no effect at run time.
     */
    @IntDef({SX_TRACK_TYPE_MAIN, SX_TRACK_TYPE_STICKER, SX_TRACK_TYPE_MEDIA, SX_TRACK_TYPE_TEXT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SXTrackType {
    }

    /**
     * Scratch buffer for the 3x3 android Matrix values exchanged by getTransform and setTransform.
     * It is reused on every call, so overlapping calls on one track share the same buffer.
     */
    private float[] mTransformValues = new float[9];
    /**
     * Two-value scratch buffer for position and scale reads. Its contents are copied into the
     * caller's PointF right after the native call.
     */
    private float[] mFloat2 = new float[2];
    protected long mNativeManager;
    /**
     * Read once in the constructor, then used as the key in every native call and in equals and
     * hashCode.
     */
    protected String mTrackID;
    /**
     * The last mask wrapper handed out by getMaskShape, kept so that repeated calls for the same
     * native shape return the same object.
     */
    private SXShape mShape;

    /**
     * The native track value is used only to read the id and is not stored. Later calls find the
     * track through the manager and the id.
     */
    SXTrack(long nativeManager, long nativeTrack) {
        mTrackID = nGetTrackId(nativeTrack);
        mNativeManager = nativeManager;
    }

    public abstract int type();

    /**
     * Example: a value of 0 or -5 returns null at once, while a positive value whose native type
     * is 8 yields an SXTextTrack. Type 1 (main) and any unlisted code fall to default and also
     * give null. Callers therefore get null both for invalid values and for unsupported types.
     */
    static SXTrack newTrack(long nativeManager, long nativeTrack) {

        if (nativeTrack <= 0) {
            return null;
        }
        SXTrack track;
        int type = nGetTrackType(nativeTrack);
        switch (type) {
            case SX_TRACK_TYPE_TEXT:
                track = new SXTextTrack(nativeManager, nativeTrack);
                break;
            case SX_TRACK_TYPE_STICKER:
                track = new SXStickerTrack(nativeManager, nativeTrack);
                break;
            case SX_TRACK_TYPE_MEDIA:
                track = new SXMediaTrack(nativeManager, nativeTrack);
                break;
            default:
                track = null;
                break;
        }
        return track;
    }

    /**
     * 是否是有效（存活）轨道
     */
    public boolean isValid() {
        return nIsValid(mNativeManager, mTrackID);
    }

    /**
     * 获取轨道id
     */
    public String getTrackID() {
        return mTrackID;
    }

    /**
     * 获取轨道变换矩阵
     */
    public void getTransform(Matrix transform) {
        // A null matrix makes this a no-op and leaves the shared buffer untouched. Otherwise
        // native code fills the 9-value buffer, which is then copied into the caller's matrix.
        if (transform == null) {
            return;
        }
        nGetTransform(mNativeManager, mTrackID, mTransformValues);
        transform.setValues(mTransformValues);
    }

    /**
     * 设置轨道变换矩阵
     */
    public void setTransform(Matrix transform) {
        if (transform == null) {
            return;
        }
        // The matrix is copied into the shared buffer first because the native call takes a float
        // array, not a Matrix.
        transform.getValues(mTransformValues);
        nSetTransform(mNativeManager, mTrackID, mTransformValues);
    }

    /**
     * 获取轨道位置
     */
    public void getPosition(PointF position) {
        // Returns without change on null. Otherwise the two floats native code writes into the
        // buffer are copied into the caller's point, so the caller keeps its own result.
        if (position == null) {
            return;
        }
        nGetPosition(mNativeManager, mTrackID, mFloat2);
        position.set(mFloat2[0], mFloat2[1]);
    }

    /**
     * 设置轨道位置
     */
    public void setPosition(PointF position) {
        if (position == null) {
            return;
        }
        // The two coordinates are sent as plain floats, so no buffer is needed on this path.
        nSetPosition(mNativeManager, mTrackID, position.x, position.y);
    }

    /**
     * 获取轨道旋转角度
     */
    public float getRotation() {
        return nGetRotation(mNativeManager, mTrackID);
    }

    /**
     * 设置轨道旋转角度
     */
    public void setRotation(float rotateAngle) {
        nSetRotation(mNativeManager, mTrackID, rotateAngle);
    }

    /**
     * 获取轨道的缩放系数
     */
    public void getScale(PointF scale) {
        if (scale == null) {
            return;
        }
        nGetScale(mNativeManager, mTrackID, mFloat2);
        scale.set(mFloat2[0], mFloat2[1]);
    }

    /**
     * 设置轨道的缩放系数
     */
    public void setScale(PointF scale) {
        if (scale == null) {
            return;
        }
        nSetScale(mNativeManager, mTrackID, scale.x, scale.y);
    }

    /**
     * 获取轨道的不透明度
     */
    public float getOpacity() {
        return nGetOpacity(mNativeManager, mTrackID);
    }

    /**
     * 设置轨道的不透明度
     */
    public void setOpacity(float alpha) {
        nSetOpacity(mNativeManager, mTrackID, alpha);
    }

    /**
     * 是否垂直翻转
     */
    public boolean isVerticalFlip() {
        return nIsVerticalFlip(mNativeManager, mTrackID);
    }

    /**
     * 设置垂直翻转
     */
    public void setVerticalFlip(boolean flip) {
        nSetVerticalFlip(mNativeManager, mTrackID, flip);
    }

    /**
     * 是否水平翻转
     */
    public boolean isHorizontalFlip() {
        return nIsHorizontalFlip(mNativeManager, mTrackID);
    }

    /**
     * 设置水平翻转
     */
    public void setHorizontalFlip(boolean flip) {
        nSetHorizontalFlip(mNativeManager, mTrackID, flip);
    }

    /**
     * 适应编辑窗口
     *
     * @param keepAspectRatio true 保持长宽比
     * @param contentMode     content model
     */
    public void fitToEditContext(boolean keepAspectRatio, int contentMode) {
        nFitToEditContext(mNativeManager, mTrackID, keepAspectRatio, contentMode);
    }

    /**
     * 获取轨道显示尺寸
     */
    public Size getTrackSize() {
        // Native code returns a two-int array, read as the width at index 0 and the height at
        // index 1. For example, {1080, 1920} becomes a 1080x1920 Size.
        int[] ret = nGetTrackSize(mNativeManager, mTrackID);
        return new Size(ret[0], ret[1]);
    }

    /**
     * 获取轨道开始时间
     */
    public double getStartTime() {
        return nGetStartTime(mNativeManager, mTrackID);
    }

    /**
     * 获取持续时长
     */
    public double getDuration() {
        return nGetDuration(mNativeManager, mTrackID);
    }

    /**
     * 获取媒体入点
     */
    public double getInPoint() {
        return nGetInPoint(mNativeManager, mTrackID);
    }

    /**
     * 设置遮罩形状
     */
    public void setMaskShape(SXShape shape) {
        // Null clears the mask by sending 0 as the shape value; otherwise the SXShape's native
        // value is sent.
        if (shape != null) {
            nSetMaskShape(mNativeManager, mTrackID, shape.mNativeShape);
        } else {
            nSetMaskShape(mNativeManager, mTrackID, 0);
        }
    }

    /**
     * 判断遮罩形状是否反转
     */
    public boolean isInverseMaskShape() {
        return nIsInverseMaskShape(mNativeManager, mTrackID);
    }

    /**
     * 反转遮罩形状
     */
    public void setInverseMaskShape(boolean inverse) {
        nSetInverseMaskShape(mNativeManager, mTrackID, inverse);
    }

    /**
     * 获取遮罩形状
     */
    public SXShape getMaskShape() {
        // If native code returns the same nonzero value the cached wrapper holds, that wrapper is
        // returned. A different nonzero value replaces the cache with a new SXShape. A 0 result
        // returns null and leaves the cache as it was.
        long nativeShape = nGetMaskShape(mNativeManager, mTrackID);
        if (nativeShape != 0) {
            if (mShape == null || mShape.mNativeShape != nativeShape) {
                mShape = new SXShape(nativeShape);
            }
            return mShape;
        } else {
            return null;
        }
    }

    public void updateShape() {
        nUpdateShape(mNativeManager, mTrackID);
    }

    @Override
    public String toString() {
        String type;
        // Maps the four type codes to names. Any other code leaves the name null, which the
        // concatenation prints as "null", giving "Track[type=null, id=...]".
        switch (this.type()) {
            case SX_TRACK_TYPE_MAIN:
                type = "Main";
                break;
            case SX_TRACK_TYPE_MEDIA:
                type = "Media";
                break;
            case SX_TRACK_TYPE_STICKER:
                type = "Sticker";
                break;
            case SX_TRACK_TYPE_TEXT:
                type = "Text";
                break;
            default:
                type = null;
        }
        return "Track[type=" + type + ", id=" + mTrackID + "]";
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the track id, and a track with a null id is never equal to
        // anything. hashCode is derived from the same id, so hash-based collections treat equal
        // tracks as the same key.
        return mTrackID != null && obj instanceof SXTrack
                && mTrackID.equals(((SXTrack) obj).mTrackID);
    }

    @Override
    public int hashCode() {
        return mTrackID != null ? mTrackID.hashCode() : 0;
    }

    //================= native methods =====================
    static native String nGetTrackId(long nativeTrack);

    /**
     * Returns the int code that newTrack switches on to pick a subclass.
     */
    static native int nGetTrackType(long nativeTrack);

    static native double nGetStartTime(long nativeManager, String trackID);

    static native double nGetDuration(long nativeManager, String trackID);

    static native double nGetInPoint(long nativeManager, String trackID);

    static native void nSetPosition(long nativeManager, String trackID, float x, float y);

    static native void nGetPosition(long nativeManager, String trackID, float[] position);

    static native void nSetRotation(long nativeManager, String trackID, float angle);

    static native float nGetRotation(long nativeManager, String trackID);

    static native void nSetScale(long nativeManager, String trackID, float scaleX, float scaleY);

    static native void nGetScale(long nativeManager, String trackID, float[] scale);

    static native void nSetOpacity(long nativeManager, String trackID, float alpha);

    static native float nGetOpacity(long nativeManager, String trackID);

    static native void nSetTransform(long nativeManager, String trackID, float[] values);

    static native float[] nGetTransform(long nativeManager, String trackID, float[] transform);

    static native boolean nIsHorizontalFlip(long nativeManager, String trackID);

    static native void nSetHorizontalFlip(long nativeManager, String trackID, boolean flip);

    static native boolean nIsVerticalFlip(long nativeManager, String trackID);

    static native void nSetVerticalFlip(long nativeManager, String trackID, boolean flip);

    static native boolean nIsInverseMaskShape(long nativeManager, String trackID);

    static native void nSetInverseMaskShape(long nativeManager, String trackID, boolean inverse);

    static native long nGetMaskShape(long nativeManager, String trackID);

    static native void nSetMaskShape(long nativeManager, String trackID, long nativeShape);

    static native void nUpdateShape(long nativeManager, String trackID);

    static native boolean nIsValid(long nativeManager, String trackID);

    static native int[] nGetTrackSize(long nativeManager, String trackID);

    static native void nFitToEditContext(long nativeManager, String trackID, boolean keepAspectRatio, int contentMode);
}
