/*
 * Renders a text string into a bitmap through native code, returning null without calling native
 * code when the content is null or empty.
 */
package com.quaveren.sxvideoengine;

import android.graphics.Bitmap;
import android.text.TextUtils;

public class SXTextUtils {

    public static Bitmap drawText(String content, String font, float[] parmas) {
        if (!TextUtils.isEmpty(content)) {
            Bitmap bitmap  = nDrawText(content, font, parmas);
            return bitmap;
        }
        return null;
    }

    private static Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * The font and float array are passed through unchanged, with no checks in Java.
     */
    private static native Bitmap nDrawText(String content, String font, float[] parmas);
}
