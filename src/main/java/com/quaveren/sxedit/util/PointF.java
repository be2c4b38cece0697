package com.quaveren.sxedit.util;

/**
 * 纯 Java 的点，字段与 android.graphics.PointF 相同，由引擎读写。
 */
public class PointF {
    public float x;
    public float y;

    public PointF() {
    }

    public PointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
