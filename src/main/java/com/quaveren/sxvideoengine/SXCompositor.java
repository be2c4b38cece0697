/*
 * Transcodes one input video into an output file on a background thread. `run` reads the source
 * metadata, settles the output size and time window, and builds an `SXMediaMuxer` and an
 * `SXMediaVideoEncoder`. It then hands the encoder's input surface to a native formatter, which
 * renders the frames. The formatter calls back through the `SXVideoRenderUpdater` methods: each
 * new frame drains the encoder, and finish or cancel signals the end of input. The setters only
 * take effect if called before `start`, because `run` reads the fields once.
 */
package com.quaveren.sxvideoengine;

import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

public class SXCompositor extends SXRender implements Runnable, SXVideoRenderUpdater {

    /**
     * Zero means "use the source dimensions"; `run` overwrites both with the final even values it
     * encodes at.
     */
    private int width = 0;
    private int height = 0;
    private String mInputFile;
    private String mOutputFile;
    private int mFrameRate = 15;
    private float mStartTime = 0;
    /**
     * Zero means "from `mStartTime` to the end of the source"; `run` fills it in from the
     * metadata.
     */
    private float mDuration = 0;
    /**
     * Handle of the native formatter; it stays 0 until `run` has prepared it, which is what
     * `cancel` checks.
     */
    private long mFormatter;
    private Matrix mTransform;
    private SXMediaMuxer mMuxer;
    private SXMediaVideoEncoder mVideoEncoder;
    private SXMediaAudioEncoder mAudioEncoder;
    private int mBitRate;
    private boolean mKeepAudio;
    /**
     * Passed to the video encoder through `setBitsPerPixel`; it is changed by `setBitrateFactor`.
     */
    private float mBitsPerPixel = 0.25f;

    static {
        System.loadLibrary("SXVideoEngine");
    }

    public SXCompositor(String inputFile, String outputFile, Matrix transform, boolean keepAudio) {
        mInputFile = inputFile;
        mOutputFile = outputFile;
        mKeepAudio = keepAudio;
        mTransform = transform != null ? transform : new Matrix();
    }

    public void setFrameRate(int frameRate) {
        mFrameRate = frameRate;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setStartTime(float startSeconds) {
        mStartTime = startSeconds;
    }

    public void setDuration(float durationSeconds) {
        // Any value under half a second is rejected by throwing.
        if (durationSeconds < 0.5) {
            throw new RuntimeException("The mDuration time must be greater than zero");
        }
        mDuration = durationSeconds;
    }

    public void start() {
        // Each call starts a separate thread running `run` on this same object.
        new Thread(this, "SXCompositor").start();
    }

    public void cancel() {
        // Before `run` has created the formatter, this does nothing.
        if (mFormatter != 0) {
            SXVideo.compositorCancel(mFormatter);
        }
    }

    @Override
    public void run() {
        Exception error = null;
        boolean success = true;
        try {
            try {
                mMuxer = new SXMediaMuxer(mOutputFile);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(mInputFile);
                // The native muxer handle is fetched here and later passed to the formatter along
                // with the encoder surface.
                long ffMuxer = mMuxer.getFFMxuer();
                if (mKeepAudio) {
                    String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                    // Only when the caller asked to keep audio and the metadata reports "yes" is
                    // the muxer told to expect an audio track.
                    if (hasAudio != null && hasAudio.contains("yes")) {
                        mMuxer.setHasAudio(true);
                    }
                }


                // Missing metadata makes `parseInt` throw; the catch below turns that into a
                // failed result.
                int videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

                if (mDuration == 0) {
                    // The metadata duration is in milliseconds, e.g. 12500 ms with a 2.5 s start
                    // gives 12.5 − 2.5 = 10 s.
                    mDuration = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f;
                    mDuration -= mStartTime;
                }
                float rotation = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                // For rotated sources the sides are swapped so the output matches the displayed
                // orientation, e.g. 1920x1080 at 90° becomes 1080x1920.
                if (rotation == 90.0f || rotation == 270.0f) {
                    int temp = videoWidth;
                    videoWidth = videoHeight;
                    videoHeight = temp;
                }
                width = width == 0 ? videoWidth : width;
                height = height == 0 ? videoHeight : height;
                // Odd sizes are rounded down to even, e.g. 721 becomes 720.
                width = (width & 0x01) == 1 ? width - 1 : width;
                height = (height & 0x01) == 1 ? height - 1 : height;

                retriever.release();

                mVideoEncoder = new SXMediaVideoEncoder(mMuxer, null, width, height, mFrameRate);
                mVideoEncoder.setBitsPerPixel(mBitsPerPixel);
                mVideoEncoder.setBitrate(mBitRate);

                // The muxer is prepared before the native formatter is created and starts
                // producing frames.
                mMuxer.prepare();
                mFormatter = SXVideo.shared()
                                    .prepareVideoFormatter(mVideoEncoder.getSurface(), mAudioEncoder, mInputFile, width, height, mTransform,
                                                           mStartTime, mDuration, this, mFrameRate, ffMuxer);
                SXVideo.shared().nativeStartVideoFormatter(mFormatter);
                // Blocks this worker thread until the muxer reports that encoding has ended.
                mMuxer.awaitEncode();

            } catch (Exception e) {
                // The exception is kept so that its message reaches the UI callback below.
                error = e;
                e.printStackTrace();
            }
        } finally {
            // Encoders are released whether the run succeeded or threw.
            if (mVideoEncoder != null) {
                mVideoEncoder.release();
            }
            if (mAudioEncoder != null) {
                mAudioEncoder.release();
            }
        }

        // Success is reported with an empty message; failure carries the exception's message.
        notifyUiResult(error == null && success, error == null ? "" : error.getMessage());
    }

    @Override
    public void renderStart() {
        notifyUiStart();
    }

    @Override
    public void newFrameWillBeAvailable() {
        // Drains encoded output before the next frame is rendered into the surface.
        if (mVideoEncoder != null) {
            mVideoEncoder.drain();
        }
    }

    @Override
    public void renderUpdate(float progress) {
        notifyUiProgress(progress);
    }

    @Override
    public void renderFinish(boolean cancel) {
        // Marks the end of the surface input, then drains the remaining output so the muxer sees
        // the final samples.
        mVideoEncoder.signalEndOfInputStream();
        mVideoEncoder.drain();
    }

    @Override
    public void renderCancel() {
        mVideoEncoder.signalEndOfInputStream();
        mVideoEncoder.drain();
        // Same as finishing, but the UI is then told the render was cancelled.
        notifyUiCancel();
    }

    public void setBitrateFactor(float factor) {
        mBitsPerPixel = factor;
    }

    public void setBitrate(int bitRate) {
        mBitRate = bitRate;
    }

    private static native int nGetVideoSupportType(String videoMime);

    public static int getVideoSupportType(String mime) {
        // A null or empty MIME type returns 0 without calling native code.
        if (TextUtils.isEmpty(mime)) {
            return 0;
        }
        return nGetVideoSupportType(mime);
    }
}
