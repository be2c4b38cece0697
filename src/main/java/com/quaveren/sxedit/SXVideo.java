/*
 * Loads a bitmap from a file path, first without alpha premultiplication and, if that decode
 * yields null, again with default options.
 */
package com.quaveren.sxedit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class SXVideo {

    /**
     * 从文件加载位图
     *
     * @param pathName  文件名
     * @return 位图
     */
    static Bitmap decodeFile(String pathName) {
        Bitmap bitmap = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Leaves color channels unmultiplied by alpha, so pixel values stay as stored in the file.
        opt.inPremultiplied = false;
        bitmap = android.graphics.BitmapFactory.decodeFile(pathName, opt);
        if (bitmap != null) {
            return bitmap;
        }
        // Fallback decode with default options; the result is null when this also fails.
        bitmap = android.graphics.BitmapFactory.decodeFile(pathName);
        return bitmap;
    }
}
