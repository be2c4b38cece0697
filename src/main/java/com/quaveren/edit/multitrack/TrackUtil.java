/*
 * Converts between timeline durations and pixel widths, reads a video's duration, pulls evenly
 * spaced thumbnail frames, joins bitmaps into strips and writes PNG files. getDurationWidth and
 * getDurationByLength are inverses built on the same scale: one thumb width plus the measured
 * width of "00:00" at 9dp covers two duration units. getVideoBitmap queues one task per frame on
 * the AppExecutors networkIO executor and reports each frame through OnFrameLoadListener, tagged
 * with trackId and index, so the receiver places frames by index and not by arrival order. The
 * lazily created singleton also holds the main track's scroll offset for other callers to read.
 */
package com.quaveren.edit.multitrack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.utils.AppExecutors;
import com.quaveren.edit.utils.ScreenUtil;
import com.quaveren.edit.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class TrackUtil {

    /**
     * Created on first getInstance call without synchronization; the scroll offset below lives on
     * this one object.
     */
    private static TrackUtil instance;
    /**
     * Only stored and returned as given; nothing here changes it.
     */
    private int mainTrackScrollX;
    HashMap<Integer, Double> maxDurationMap = new HashMap<>();

    private TrackUtil() {

    }

    public static TrackUtil getInstance() {
        if (instance == null) {
            instance = new TrackUtil();
        }

        return instance;
    }

    /**
     * The scale is (THUMB_WIDTH + text width) / 2 pixels per unit. For example, with THUMB_WIDTH
     * 50 and a text width of 30, duration 3 gives 3 * 80 / 2 = 120 px, truncated to int. A new
     * Paint is measured on each call.
     */
    public int getDurationWidth(double duration) {
        Paint paint = new Paint();
        paint.setTextSize(ScreenUtil.INSTANCE.dp2px(9));
        double textWidth = paint.measureText("00:00");
        return (int) ((duration * 1f) * (TrackConfig.THUMB_WIDTH + textWidth) / 2f);
    }

    /**
     * Inverse of getDurationWidth apart from its int truncation: with the same numbers, 120 px
     * gives 120 / 80 * 2 = 3.
     */
    public double getDurationByLength(double length) {
        Paint paint = new Paint();
        paint.setTextSize(ScreenUtil.INSTANCE.dp2px(9));
        double textWidth = paint.measureText("00:00");
        return length / (TrackConfig.THUMB_WIDTH + textWidth) * 2f;
    }

    /**
     * Returns METADATA_KEY_DURATION, which MediaMetadataRetriever reports in milliseconds. It
     * returns 0 if the source can't be opened or the value is missing or not an integer, because
     * parseInt then throws and the catch below falls through.
     */
    public double getLocalVideoDuration(String uri) {

        double duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri);

            int videoDuration = Integer.parseInt(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            );
            return videoDuration;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Runs after both the early return and the exception path, so the retriever is
                // released in every case.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return duration;
    }


    /**
     * Frame index i is taken at i * duration seconds, converted to microseconds for
     * getFrameAtTime. For example, duration 0.5 and index 4 ask for the frame at 2,000,000 µs.
     * Each index is a separate task, so callbacks can come back in any order.
     */
    public void getVideoBitmap(String trackId, String uri, int thumbWidth, int count, double duration, OnFrameLoadListener frameLoadListener) {
        for (int index = 0; index < count; index++) {
            int finalIndex = index;
            AppExecutors.getInstance().networkIO().execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The extension test ignores case. A GIF is decoded as one still
                            // image, so every index receives a crop of the same picture.
                            if (uri.substring(uri.lastIndexOf('.')).equalsIgnoreCase(".gif")) {

                                Bitmap originalBitmap = BitmapFactory.decodeFile(uri);
                                Bitmap bitmap = Utils.centerSquareScaleBitmap(originalBitmap, thumbWidth);
                                frameLoadListener.onFrameLoadFinish(trackId, finalIndex, bitmap);
                            } else {
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                //根据文件路径获取缩略图
                                retriever.setDataSource(uri);

                                //获取该序号对应时间的帧
                                Bitmap originalBitmap = retriever.getFrameAtTime((long) (finalIndex * duration * 1000.0 * 1000.0));
                                // When no frame exists at that time, the listener gets no callback
                                // for that index.
                                if (originalBitmap != null) {
                                    Bitmap bitmap = Utils.centerSquareScaleBitmap(originalBitmap, thumbWidth);
                                    // The full-size frame is recycled once scaled; the listener
                                    // receives only the scaled square copy.
                                    originalBitmap.recycle();
                                    frameLoadListener.onFrameLoadFinish(trackId, finalIndex, bitmap);
                                }
                                try {
                                    retriever.release();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            );
        }
    }


    /**
     * frameOf takes the frame time in microseconds, and OPTION_CLOSEST asks for the frame nearest
     * that time, not the nearest sync frame. submit() starts the load, and the returned future is
     * not kept.
     */
    public static void loadVideoScreenshot(final Context context, String uri, long frameTime, BitmapTransformation transformation) {
        RequestOptions requestOptions = RequestOptions.frameOf(frameTime);
        requestOptions.set(VideoDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST);
        requestOptions.transform(transformation);
        Glide.with(context)
                .load(uri)
                .apply(requestOptions)
                .submit();
    }


    /**
     * Places bitmaps left to right at x = i * width, on a canvas bitmaps.length * width wide. For
     * example, three items at width 60 give 180 px, with items at 0, 60 and 120. A bitmap wider
     * than width is overdrawn by the next one.
     */
    public Bitmap add2Bitmap(Bitmap[] bitmaps, int height, int width) {
        Bitmap bitmap = Bitmap.createBitmap(bitmaps.length * width, height, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(bitmap);
        for (int i = 0; i < bitmaps.length; i++) {
            mCanvas.drawBitmap(bitmaps[i], i * width, 0, null);
        }
        return bitmap;
    }


    /**
     * The first bitmap goes at x = 0 and the rest at space + (i - 1) * itemWidth, on a canvas
     * itemWidth * (n - 2) + 2 * space wide. For example, n = 4, itemWidth 60 and space 20 give
     * width 160, with items at 0, 20, 80 and 140, so only space pixels of the last item fit. At
     * least two bitmaps are needed for a positive width.
     */
    public Bitmap add2Bitmap(Bitmap[] bitmaps, int height, int itemWidth, int space) {
        Bitmap bitmap = Bitmap.createBitmap(itemWidth * (bitmaps.length - 2) + space * 2, height, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(bitmap);
        mCanvas.drawBitmap(bitmaps[0], 0, 0, null);
        for (int i = 1; i < bitmaps.length; i++) {
            mCanvas.drawBitmap(bitmaps[i], (i - 1) * itemWidth + space, 0, null);
        }
        return bitmap;
    }


    public int getMainTrackScrollX() {
        return mainTrackScrollX;
    }

    public void setMainTrackScrollX(int mainTrackScrollX) {
        this.mainTrackScrollX = mainTrackScrollX;
    }

    /**
     * Takes the edit manager's total duration as the maximum and forwards it to TrackActionManager
     * together with isNeedRelayout.
     */
    public void updateMaxTrackDuration(int trackIndex, double maxDuration, boolean isNeedRelayout) {
        double mainDuration = ActionManager.getInstance().getListener().getEditManager().getDuration();
        TrackActionManager.getInstance().updateMaxDuration(mainDuration, isNeedRelayout);
    }

    /**
     * Called by getVideoBitmap once for each frame it extracts.
     */
    public interface OnFrameLoadListener {
        void onFrameLoadFinish(String trackId, int frameIndex, Bitmap bitmap);
    }

    /**
     * 保存图像为PNG
     */
    public static Bitmap saveBitmapToPng(Bitmap bitmap, String filePath) throws IllegalArgumentException {
        // Only the exact endings ".png" and ".PNG" pass; mixed case such as ".Png" throws.
        if (!filePath.endsWith(".png") && !filePath.endsWith(".PNG")) {
            throw new IllegalArgumentException();
        }

        File saveFile = new File(filePath);
        // Removes any existing file so the new PNG replaces it.
        if (saveFile.exists()) {
            saveFile.delete();
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(saveFile);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns the bitmap it was given; write failures are only printed and never reach the
        // caller.
        return bitmap;
    }
}
