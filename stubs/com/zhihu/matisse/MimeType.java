// Replaces Matisse's MimeType (com.zhihu.matisse, the media picker library): the file types the picker offers, known by their extensions.
package com.zhihu.matisse;

import java.util.Arrays;
import java.util.List;

/**
 * Four types only; Matisse's enum has more, such as BMP and WEBP.
 */
public enum MimeType {
    JPEG("jpg", "jpeg"),
    PNG("png"),
    GIF("gif"),
    MP4("mp4");

    public final List<String> extensions;

    MimeType(String... extensions) {
        this.extensions = Arrays.asList(extensions);
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video");
    }
}
