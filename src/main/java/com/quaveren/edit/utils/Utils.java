/*
 * Static helpers for timestamps, file size, telling videos from pictures by suffix, grabbing
 * frames, saving and copying files, and scaling bitmaps. getBitmapFrameAt relies on ifVideo, so a
 * video with an unlisted suffix is handled as a picture. The file helpers print any IOException
 * and return, so callers get no failure signal.
 */
package com.quaveren.edit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * ifVideo matches these case-insensitively against the end of a path.
     */
    private static final String[] VIDEO_SUFFIXES = {".mp4", ".3gp", ".mov", ".mkv", ".webm", ".avi", ".m4v", ".ts"};

    /**
     * Current date and time for display, e.g. "2024-05-01 13:45".
     */
    public static String getTimeStamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
    }

    /**
     * Current date and time as a default draft name, e.g. "20240501_134501".
     */
    public static String getTimeStampAsName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    }

    /**
     * Size of the file in MB.
     */
    public static float getFileSize(String path) {
        // e.g. 5,242,880 bytes gives 5.0; a missing file has length 0, so it gives 0.
        return new File(path).length() / 1024f / 1024f;
    }

    public static boolean ifVideo(String path) {
        // Locale.ROOT keeps lowercasing independent of the device language, so "CLIP.MP4" matches
        // ".mp4" on every device.
        String lower = path.toLowerCase(Locale.ROOT);
        for (String suffix : VIDEO_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The frame of a video at timeUs (microseconds); a negative time gives the frame the decoder
     * picks as representative. A picture is decoded as it is.
     */
    public static Bitmap getBitmapFrameAt(String path, long timeUs) {
        if (!ifVideo(path)) {
            // Anything without a listed video suffix is decoded as a picture, which gives null for
            // a file BitmapFactory cannot read.
            return BitmapFactory.decodeFile(path);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            if (timeUs < 0) {
                return retriever.getFrameAtTime();
            }
            // OPTION_CLOSEST returns the frame nearest the time, not only a sync frame.
            return retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
        } finally {
            try {
                // release runs even when setDataSource or frame extraction throws; its own
                // IOException is only printed.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the bitmap as JPEG, or PNG when the path ends with ".png".
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        // The quality of 90 applies to JPEG; PNG is lossless and ignores it.
        Bitmap.CompressFormat format = path.toLowerCase(Locale.ROOT).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(format, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copyFile(String src, String dst) {
        try (InputStream in = new FileInputStream(src)) {
            // Errors are printed, not thrown; a copy that fails midway leaves a partial file at
            // dst.
            writeStream(in, dst);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copyFileFromAssets(Context context, String assetName, String dstPath) {
        try (InputStream in = context.getAssets().open(assetName)) {
            writeStream(in, dstPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies an assets folder with its subfolders to dstDir.
     */
    public static void copyDirFromAssets(Context context, String assetDir, String dstDir) {
        try {
            String[] names = context.getAssets().list(assetDir);
            new File(dstDir).mkdirs();
            // Entries that list children are treated as folders and copied recursively; anything
            // else is copied as a file.
            for (String name : names) {
                String child = assetDir + "/" + name;
                String[] sub = context.getAssets().list(child);
                if (sub != null && sub.length > 0) {
                    copyDirFromAssets(context, child, dstDir + "/" + name);
                } else {
                    copyFileFromAssets(context, child, dstDir + "/" + name);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void writeStream(InputStream in, String dst) throws IOException {
        File file = new File(dst);
        // Parent folders are created first, so dst may lie in a folder that does not exist yet.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // e.g. a 1000 by 500 bitmap at scale 0.5 gives 500 by 250; filtering is on to smooth the
        // result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A new size x size bitmap of the centre square of the source; the source is left untouched
     * (callers may recycle it).
     */
    public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int size) {
        // e.g. 1920 by 1080 to size 200: edge is 1080, left 420 and top 0, so columns 420 to 1500
        // are drawn into the 200 by 200 result.
        int edge = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - edge) / 2;
        int top = (bitmap.getHeight() - edge) / 2;
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, new Rect(left, top, left + edge, top + edge),
                new Rect(0, 0, size, size), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
