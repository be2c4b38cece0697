package com.quaveren.sxedit;

import android.graphics.Matrix;
import android.graphics.Path;

import java.io.Serializable;

/**
 * 形状：路径保存在引擎中，以 mNativeShape 句柄引用，用作遮罩或变速曲线。
 * 坐标为 Track 像素坐标；scale 与 rotate 以原点为中心。
 */
public class SXShape implements Serializable {
    public long mNativeShape;

    public SXShape() {
        mNativeShape = nCreateShape();
    }

    /**
     * Wraps a shape the engine already holds, e.g. a track's mask.
     */
    public SXShape(long nativeShape) {
        mNativeShape = nativeShape;
    }

    public void moveTo(float x, float y) {
        nMoveTo(mNativeShape, x, y);
    }

    public void lineTo(float x, float y) {
        nLineTo(mNativeShape, x, y);
    }

    public void bezierTo(float cp1x, float cp1y, float cp2x, float cp2y, float x, float y) {
        nBezierTo(mNativeShape, cp1x, cp1y, cp2x, cp2y, x, y);
    }

    public void rect(float x, float y, float w, float h) {
        nRect(mNativeShape, x, y, w, h);
    }

    public void circle(float cx, float cy, float r) {
        nCircle(mNativeShape, cx, cy, r);
    }

    public void closePath() {
        nClosePath(mNativeShape);
    }

    public void clear() {
        nClear(mNativeShape);
    }

    /**
     * 返回路径的副本，调用方可以直接变换它。
     */
    public Path getPath() {
        return nPath(mNativeShape);
    }

    public void transform(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        nTransform(mNativeShape, values);
    }

    public void scale(float sx, float sy) {
        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy);
        transform(matrix);
    }

    public void translate(float dx, float dy) {
        Matrix matrix = new Matrix();
        matrix.setTranslate(dx, dy);
        transform(matrix);
    }

    public void rotate(float degrees) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        transform(matrix);
    }

    private static native long nCreateShape();
    private static native void nMoveTo(long shape, float x, float y);
    private static native void nLineTo(long shape, float x, float y);
    private static native void nBezierTo(long shape, float cp1x, float cp1y, float cp2x, float cp2y, float x, float y);
    private static native void nRect(long shape, float x, float y, float w, float h);
    private static native void nCircle(long shape, float cx, float cy, float r);
    private static native void nClosePath(long shape);
    private static native void nClear(long shape);
    private static native Path nPath(long shape);
    private static native void nTransform(long shape, float[] matrix);
}
