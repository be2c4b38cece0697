/*
 * Opens a Matisse gallery picker from the given activity, with Glide loading thumbnails in a
 * three-column grid. The four methods differ only in which MIME types are offered, how many items
 * may be picked, and whether picks are numbered or a single media type is shown. Picked items come
 * back through the activity's result callback under the request code passed in.
 */
package com.quaveren.edit.helper;

import android.app.Activity;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.util.EnumSet;

public class MediaHelper {

    /**
     * 手机选视频和图片界面
     */
    public static void chooseMultiVideoAndPicture(Activity mActivity, int maxSize, int code) {
        // Offers MP4 plus JPEG, PNG and GIF, allows up to maxSize items, and countable(true)
        // numbers each pick in the order it was made.
        Matisse.from(mActivity)
                .choose(EnumSet.of(MimeType.MP4, MimeType.JPEG, MimeType.PNG, MimeType.GIF), false)
                .maxSelectable(maxSize)
                .countable(true)
                .spanCount(3)
                .imageEngine(new GlideEngine())
                .forResult(code);
    }

    /**
     * 手机选视频和图片界面
     */
    public static void chooseOneVideoOrPicture(Activity mActivity, int code) {
        Matisse.from(mActivity)
                .choose(EnumSet.of(MimeType.MP4, MimeType.JPEG, MimeType.PNG, MimeType.GIF), false)
                .maxSelectable(1)
                .countable(false)
                .spanCount(3)
                .imageEngine(new GlideEngine())
                .forResult(code);
    }

    /**
     * Only MP4 is listed, and showSingleMediaType(true) keeps the grid to videos.
     */
    public static void chooseOneVideo(Activity mActivity, int code) {
        Matisse.from(mActivity)
                .choose(EnumSet.of(MimeType.MP4), false)
                .maxSelectable(1)
                .showSingleMediaType(true)
                .countable(false)
                .spanCount(3)
                .imageEngine(new GlideEngine())
                .forResult(code);
    }

    /**
     * Only the three image types are listed, and showSingleMediaType(true) keeps the grid to
     * images.
     */
    public static void chooseOnePicture(Activity mActivity, int code) {
        Matisse.from(mActivity)
                .choose(EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF), false)
                .maxSelectable(1)
                .showSingleMediaType(true)
                .countable(false)
                .picDetail(false)
                .spanCount(3)
                .imageEngine(new GlideEngine())
                .forResult(code);
    }
}
