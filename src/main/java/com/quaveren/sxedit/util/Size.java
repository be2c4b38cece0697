package com.quaveren.sxedit.util;

/**
 * 纯 Java 的宽高，与 android.util.Size 相同的用法。
 */
public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
