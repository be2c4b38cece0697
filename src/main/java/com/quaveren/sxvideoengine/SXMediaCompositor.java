/*
 * Transcodes one input video into an .mp4 through a native compositor, with optional resizing,
 * trimming, a matrix transform, a background color and watermarks. The setters only store fields,
 * and run() reads them later, so they must be called before run(). run() creates the native
 * compositor and builds a muxer and a video encoder. It then hands the encoder's input Surface,
 * the settings and mUpdater to nStart, and waits on the muxer. The native side reports back
 * through mUpdater, whose callbacks drain the encoder and forward progress, finish and cancel to
 * the UI notifications from SXRender.
 */
package com.quaveren.sxvideoengine;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

/**
 * 实现单个视频媒体的特效添加、编辑等修改操作
 */
public class SXMediaCompositor extends SXRender implements Runnable {
    static {
        // Runs once when the class is first used, before any native method below can be called.
        System.loadLibrary("SXVideoEngine");
    }
    /**
     * Native render context handle, 0 until onRenderContextPrepared stores it; both addWatermark
     * overloads pass it on unchanged.
     */
    private long mRenderContext;
    private String mInputFile;
    private String mOutputFile;
    private int mWidth;
    private int mHeight;
    /**
     * When no setter is called, these -1 defaults are passed to the native code as they are.
     */
    private float mFrameRate = -1;
    private float mStartTime = -1;
    private float mDuration = -1;
    private int mBackgroundColor;
    /**
     * Set only by renderCancel; it stops run() from reporting a result after a cancellation.
     */
    private boolean mCancelled;
    private Matrix mMatrix = new Matrix();
    private RenderContextPreparedListener mRenderContextPreparedListener;
    private float mBitsPerPixel = 0.25f;
    /**
     * True only from the start of run() until its finally block, so cancel() does nothing before
     * or after rendering.
     */
    private boolean mRendering;
    /**
     * Handle from createNativeCompositor; 0 means the input could not be opened.
     */
    private long nCompositor;
    private SXMediaVideoEncoder mVideoEncoder;
    private int mBitrate;
    private int mInterval = 8;//I帧间隔s

    public SXMediaCompositor(String input, String output) {
        // Emptiness is checked before the extension test, so a null output is rejected here and
        // never reaches endsWith.
        if (TextUtils.isEmpty(input) || TextUtils.isEmpty(output)) {
            throw new IllegalArgumentException("input and output cant not be empty");
        }
        mInputFile = input;
        mOutputFile = output;
        // The test is case-sensitive, so "clip.MP4" is rejected.
        if (!output.endsWith(".mp4")) {
            throw new IllegalArgumentException("output file must end with .mp4");
        }
    }


    /**
     * 设置输出视频宽度
     * @param width 宽度
     */
    public void setWidth(int width) {
        mWidth = width;
    }

    /**
     * 设置输出视频高度
     * @param height 高度
     */
    public void setHeight(int height) {
        mHeight = height;
    }

    /**
     * 设置输出视频帧率
     * @param frameRate 帧率
     */
    public void setFrameRate(float frameRate) {
        mFrameRate = frameRate;
    }

    /**
     * 设置输入视频开始片段
     * @param startTime 开始时间(s)，相对原始片段的时间
     */
    public void setStartTime(float startTime) {
        mStartTime = startTime;
    }

    /**
     * 设置输入视频时长
     * @param duration 输入视频片段持续时间(s)
     */
    public void setDuration(float duration) {
        mDuration = duration;
    }

    /**
     *
     * @param matrix 输入视频resizeTo输出视频的resize矩阵,实际resize矩阵为resizeTo*transformMatrix，即transformMatrix是用来修改resize矩阵的变换矩阵
     */
    public void setMatrix(Matrix matrix) {
        // Keeps the caller's Matrix object itself, so changes to it made before run() reads its
        // values still take effect.
        mMatrix = matrix;
    }

    /**
     *
     * @param color 设置背景颜色, 仅对resize后输出视频与背景颜色不相等时有效
     */
    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    /**
     * 设置码率系数,比特率(bps) = 帧宽*帧高*帧率*系数,系数范围[0.25f ~ 0.57f]之间,系数越大比特率越高,越清晰
     * @param bits 视频码率系数
     */
    public void setBitrateFactor(float bits) {
        mBitsPerPixel = bits;
    }

    /**
     * 设置视频固定比特率,单位bps， <= 0使用默认计算码率, 参数: 设置的视频码率
     * @param bitrate
     */
    public void setBitrate(int bitrate) {
        mBitrate = bitrate;
    }

    /**
     * 设置关键帧间隔,单位s
     * @param interval I帧间隔s
     */
    public void setIFrameInterval(int interval) {
        mInterval = interval;
    }

    /**
     * Stores the handle that the watermark calls need before it notifies the listener, so the
     * listener callback is the first point where addWatermark has a non-zero context.
     */
    private void onRenderContextPrepared(long renderContext) {
        mRenderContext = renderContext;
        if (mRenderContextPreparedListener != null) {
            mRenderContextPreparedListener.onRenderContextPrepared();
        }
    }

    /**
     * 添加水印
     * @param text 文字
     * @param color 颜色
     * @param position 位置
     * @param rotationAngle 旋转角度
     * @param alpha 透明度
     */
    public void addWatermark(String text, Point color, PointF position, float rotationAngle, float alpha) {
        // The color Point is sent as two separate ints, x and y, and the position as two raw
        // floats.
        SXVideo.shared().nativeAddWatermark(mRenderContext, text, color.x, color.y, position.x, position.y, rotationAngle, alpha);
    }

    /**
     * 添加水印
     * @param texts 文字参数
     * @param color 颜色
     * @param position 位置
     * @param rotationAngle 旋转角度
     * @param alpha 透明度
     */
    public void addWatermark(String[] texts, Point color, PointF position, float rotationAngle, float alpha) {
        SXVideo.shared().nativeAddWatermark1(mRenderContext, texts, color.x, color.y, position.x, position.y, rotationAngle, alpha);
    }

    /**
     * 取消
     */
    public void cancel() {
        // nCompositor is set only inside run(), so this guard keeps nCancel from getting a handle
        // that was never created.
        if (mRendering) {
            nCancel(nCompositor);
        }
    }

    @Override
    public void run() {
        mRendering = true;
        notifyUiStart();
        Exception exception = null;
        try {
            nCompositor = createNativeCompositor(mInputFile, mWidth, mHeight, mFrameRate);
            if (nCompositor == 0) {
                notifyUiResult(false, "input file is not support");
                return;
            }

            SXMediaMuxer muxer = new SXMediaMuxer(mOutputFile);
            // The frame rate is truncated for the encoder: 29.97 becomes 29, while the native
            // compositor received 29.97.
            mVideoEncoder = new SXMediaVideoEncoder(muxer, null, mWidth, mHeight, (int) mFrameRate);
            mVideoEncoder.setBitsPerPixel(mBitsPerPixel);
            mVideoEncoder.setBitrate(mBitrate);
            mVideoEncoder.setIFrameInterval(mInterval);
            // The encoder settings above are applied before prepare, so they are in place when
            // encoders registered with the muxer are prepared.
            muxer.prepare();
            float[] values = new float[9];
            // getValues writes the nine matrix entries in row-major order, the array form nStart
            // takes.
            mMatrix.getValues(values);
            // No audio encoder is passed, so only video is produced; getFFMxuer gives the native
            // side the handle of the same muxer.
            nStart(nCompositor, mVideoEncoder.getSurface(), mStartTime, mDuration, mBackgroundColor, values, mUpdater, null, muxer.getFFMxuer());
            // On Lollipop and later this blocks until every registered encoder reports done; on
            // older versions it returns at once.
            muxer.awaitEncode();
        } catch (Exception e) {
            exception = e;
            e.printStackTrace();
        } finally {
            // Runs even when an exception is thrown, so the encoder is released and cancel() stops
            // forwarding to native code.
            mRendering = false;
            if (mVideoEncoder != null) {
                mVideoEncoder.release();
            }
        }
        if (!mCancelled) {
            // Success means no exception was caught; Log.getStackTraceString returns an empty
            // string for null, so a success carries an empty message.
            notifyUiResult(exception == null ? true : false, Log.getStackTraceString(exception));
        }
    }

    public void setRenderContextPreparedListener(RenderContextPreparedListener listener) {
        mRenderContextPreparedListener = listener;
    }

    /**
     * Callbacks passed to nStart; they drive the encoder and the UI notifications while the native
     * render runs.
     */
    private SXVideoRenderUpdater mUpdater = new SXVideoRenderUpdater() {
        @Override
        public void renderStart() {

        }

        @Override
        public void newFrameWillBeAvailable() {
            // Pulls encoded output before the next frame is rendered; the null check covers calls
            // made before run() assigns the encoder.
            if (mVideoEncoder != null) {
                mVideoEncoder.drain();
            }
        }

        @Override
        public void renderUpdate(float progress) {
            notifyUiProgress(progress);
        }

        @Override
        public void renderFinish(boolean isInterrupted) {
            // End of input is signalled before the last drain, so the encoder flushes the frames
            // it still holds.
            mVideoEncoder.signalEndOfInputStream();
            mVideoEncoder.drain();
        }

        @Override
        public void renderCancel() {
            // Set first, so run() skips its result notification once nStart returns.
            mCancelled = true;
            mVideoEncoder.signalEndOfInputStream();
            mVideoEncoder.drain();
            notifyUiCancel();
        }
    };

    public interface RenderContextPreparedListener {
        void onRenderContextPrepared();
    }

    private native long createNativeCompositor(String inputFilePath, int outputWidth, int outputHeight, float frameRate);

    private native void nStart(long compositor, Surface surface, float startTime, float duration, int backgroundColor, float[] matrix, SXVideoRenderUpdater updater, SXMediaAudioEncoder audioEncoder, long muxer);

    private native void nCancel(long compositor);
}
