/*
 * Configures an H.264 MediaCodec encoder that takes its frames from an input Surface and hands the
 * encoded output to a shared SXMediaMuxer. prepare() builds the format from the size, frame rate,
 * I-frame interval, an optional profile at level 5 and a bitrate clamped to the codec's range,
 * then configures and starts the codec. Every output buffer goes through muxVideo, which queues it
 * until muxPendingBuffers marks the muxer started and then writes it with a decode timestamp where
 * one applies. End of stream or a codec error sets mVideoEncoderDone and notifies the muxer's
 * monitor, which awaitEncode waits on. The frame rate, bits-per-pixel and I-frame setters only
 * take effect before prepare.
 */
package com.quaveren.sxvideoengine;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.quaveren.sxvideoengine.log.Timber;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;

public class SXMediaVideoEncoder extends SXMediaEncoder {

    private static final String TAG = "MediaVideoEncoder";
    private static final boolean DEBUG = true;
    private static final String MIME_TYPE = "video/avc";

    private final int mWidth;
    private final int mHeight;
    /**
     * Used only when mBitrate is 0, e.g. 0.25 * 30 fps * 1280 * 720 gives 6,912,000 bps.
     */
    private float mBitsPerPixel = 0.25f;
    /**
     * Zero means derive the bitrate from calcBitRate; it is read only in prepare, so a later
     * change does not reach a running codec.
     */
    private int mBitrate;
    private int mFrameRate = 15;
    private int mIFrameInterval = 2; // seconds between I-frames
    /**
     * Counts non-empty encoded samples; getPTSUs derives the presentation time from it.
     */
    private int frameIndex;

    /**
     * PTS of the previous non-empty sample on the non-baseline path, used as the base for the next
     * derived decode time.
     */
    private long mLastDecodeTime;

    /**
     * Guards the pending queues while they are flushed; once mMuxPendingBuffersFinished is true
     * the output callback no longer takes this lock.
     */
    private final Object mMuxLock = new Object();
    private boolean mMuxPendingBuffersFinished = false;

    public enum Profile {
        BASELINE, MAIN, HIGH
    }

    /**
     * Null leaves profile and level to the codec in prepare, while muxVideo treats null like MAIN
     * or HIGH because it only skips BASELINE.
     */
    private Profile mProfile = null;

    /**
     * Consulted only by isRecognizedViewFormat.
     */
    private static int[] recognizedFormats = new int[]{
            MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface,
    };

    private Surface mSurface;
    private HandlerThread mEncoderThread;
    /**
     * Set at end of stream or on a codec error, always while holding the muxer's monitor.
     */
    private boolean mVideoEncoderDone;

    // output buffers that arrive before the muxer has started are queued here
    // and muxed later by muxPendingBuffers()
    private LinkedList<Integer> mPendingVideoEncoderOutputBufferIndices = new LinkedList<>();
    /**
     * Parallel to the index queue: the n-th info belongs to the n-th index, so both are added and
     * polled together.
     */
    private LinkedList<MediaCodec.BufferInfo> mPendingVideoEncoderOutputBufferInfos = new LinkedList<>();

    /**
     * Only stores the settings; the codec is created in prepare, and frameRate replaces the
     * default of 15.
     */
    public SXMediaVideoEncoder(final SXMediaMuxer muxer, final DVMediaEncoderListener listener, final int width, final int height, int frameRate) {
        super(muxer, listener);
        mWidth = width;
        mHeight = height;
        frameIndex = 0;
        mFrameRate = frameRate;
    }

    public Surface getSurface() {
        return mSurface;
    }

    // SXMediaEncoder overrides
    @Override
    void prepare() throws IOException {
        Timber.i("prepare: ");
        // Resets the track and state flags so each prepare starts without a track and with the
        // muxer not started.
        mTrackIndex = -1;
        mIsEOS = false;
        mMuxerStarted = false;

        // In sync mode the codec is created on the calling thread; in async mode createEncoder
        // builds it on a dedicated HandlerThread.
        if (!asyncMod()) {
            mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        } else {
            mMediaCodec = createEncoder();
        }

        mMediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        // Surface color format means input arrives through createInputSurface rather than through
        // input byte buffers.
        mMediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mMediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mIFrameInterval);
        mMediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);

        MediaCodecInfo codecInfo = mMediaCodec.getCodecInfo();
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(MIME_TYPE);

        // Profile and level keys are set only on API 23+, only when a profile was chosen, and only
        // if the codec lists that profile at level 5 or higher; otherwise the codec picks its
        // defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int videoEncoderProfile = -1;
            if (mProfile != null) {
                if (mProfile == Profile.MAIN) {
                    videoEncoderProfile = MediaCodecInfo.CodecProfileLevel.AVCProfileMain;
                } else if (mProfile == Profile.HIGH) {
                    videoEncoderProfile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
                } else {
                    // Reached only for BASELINE.
                    videoEncoderProfile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
                }

                if (supportsProfileLevel(capabilities.profileLevels, videoEncoderProfile, MediaCodecInfo.CodecProfileLevel.AVCLevel5)) {
                    mMediaFormat.setInteger(MediaFormat.KEY_PROFILE, videoEncoderProfile);
                    mMediaFormat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel5);
                }
            }
        }

        int bitrate = mBitrate;
        if (bitrate == 0) {
            bitrate = calcBitRate();
        }

        // Clamps to the codec's supported range, e.g. a computed 6.9 Mbps inside a 64 kbps to 20
        // Mbps range stays unchanged; if the query throws, the unclamped value is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                MediaCodecInfo.VideoCapabilities videoCaps = capabilities.getVideoCapabilities();
                bitrate = videoCaps.getBitrateRange().clamp(bitrate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);

        // MediaCodec requires the callback before configure for async operation.
        if (asyncMod()) {
            setEncoderCallback();
        }

        Timber.i("video codec format: " + mMediaFormat);

        mMediaCodec.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface has to be created after configure and before start.
        mSurface = mMediaCodec.createInputSurface();
        mMediaCodec.start();

        Timber.i("prepare finishing");
        // Listener exceptions are only logged, so mIsPrepared is still set.
        if (mListener != null) {
            try {
                mListener.onPrepared(this);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        mIsPrepared = true;
    }

    /**
     * Blocks the caller until the handler thread has tried to create the codec; the result is null
     * if creation threw.
     */
    private MediaCodec createEncoder() {
        mEncoderThread = new HandlerThread("sx video encoder");
        mEncoderThread.start();
        CreateEncoderHandler handler = new CreateEncoderHandler(mEncoderThread.getLooper());
        MediaCodec codec = handler.create();
        return codec;
    }

    /**
     * Handshake that runs codec creation on another looper's thread while the caller waits on this
     * handler's monitor.
     */
    private static class CreateEncoderHandler extends Handler {
        private boolean mCreateDone;
        private MediaCodec mCodec;

        CreateEncoderHandler(Looper l) {
            super(l);
        }

        /**
         * The loop re-waits after spurious wakeups and after interruption, so it returns only once
         * handleMessage has set mCreateDone.
         */
        MediaCodec create() {
            sendEmptyMessage(0);
            synchronized(this) {
                while (!mCreateDone) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return mCodec;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                mCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The flag is set under the same monitor the caller waits on, so the notification
            // cannot slip in between its check and its wait.
            synchronized(this) {
                mCreateDone = true;
                notifyAll();
            }
        }
    }

    private void setEncoderCallback() {
        mMediaCodec.setCallback(new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec codec, int index) {
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
                // Partial frames are only logged; they are still muxed like any other buffer.
                if ((info.flags & MediaCodec.BUFFER_FLAG_PARTIAL_FRAME) != 0) {
                    Timber.e("BUFFER_FLAG_PARTIAL_FRAME");
                }
                // Before the flush finishes, taking mMuxLock makes a new buffer wait until the
                // queued ones are written, so the sample order is kept.
                if (mMuxPendingBuffersFinished) {
                    muxVideo(index, info);
                } else {
                    synchronized (mMuxLock) {
                        muxVideo(index, info);
                    }
                }
            }

            @Override
            public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                // A second format change after the muxer has started is treated as fatal.
                if (mMuxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = mMediaCodec.getOutputFormat();
                // now that we have the output format, start the muxer
                SXMediaMuxer muxer = mWeakMuxer.get();
                // Adds the track and starts the muxer; mMuxerStarted is not set here but in
                // muxPendingBuffers.
                mTrackIndex = muxer.addTrack(newFormat);
                muxer.start();
            }

            @Override
            public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                // Marks the encoder done and wakes awaitEncode, so a waiter does not block forever
                // after an error.
                e.printStackTrace();
                synchronized (mWeakMuxer.get()) {
                    mVideoEncoderDone = true;
                    mWeakMuxer.get().notifyAll();
                }
            }
        });
    }

    /**
     * Returns true on the first entry with the profile and a level of at least minLevel (any level
     * when minLevel is null); an empty array gives false.
     */
    private boolean supportsProfileLevel(MediaCodecInfo.CodecProfileLevel[] profileLevels, int profile, Integer minLevel) {
        for (MediaCodecInfo.CodecProfileLevel pl : profileLevels) {
            if (pl.profile == profile) {
                if (minLevel == null)
                    return true;
                if (pl.level >= minLevel)
                    return true;
            }
        }
        return false;
    }

    @Override
    public void muxPendingBuffers() {
        // Sets mMuxerStarted first so each muxVideo call below writes instead of re-queueing, then
        // drains both queues in arrival order.
        synchronized (mMuxLock) {
            mMuxerStarted = true;
            MediaCodec.BufferInfo info;
            while ((info = mPendingVideoEncoderOutputBufferInfos.poll()) != null) {
                int index = mPendingVideoEncoderOutputBufferIndices.poll();
                muxVideo(index, info);
            }
            mMuxPendingBuffersFinished = true;
        }
    }

    @Override
    public boolean encoderDone() {
        return mVideoEncoderDone;
    }

    private void muxVideo(int index, MediaCodec.BufferInfo info) {
        // After end of stream the buffer is dropped without being released.
        if (mIsEOS) {
            Timber.e("muxVideo after EOS");
            return;
        }

        // The buffer stays owned by this class until muxPendingBuffers flushes it.
        if (!mMuxerStarted) {
            if (DEBUG) Timber.w("muxVideo: mMuxerStarted = false");
            mPendingVideoEncoderOutputBufferIndices.add(index);
            mPendingVideoEncoderOutputBufferInfos.add(info);
            return;
        }

        ByteBuffer encodedData = mMediaCodec.getOutputBuffer(index);

        // Codec config data (SPS/PPS) is written without a decode time and does not advance
        // frameIndex.
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            Log.d(TAG, "video encoder: codec config buffer");
            mWeakMuxer.get().writeSample(mTrackIndex, encodedData, info);
            mMediaCodec.releaseOutputBuffer(index, false);
            return;
        }

        // Empty buffers, such as an end-of-stream marker, are not written but are still released.
        if (info.size != 0) {
            ((Buffer) encodedData).position(info.offset);
            ((Buffer) encodedData).limit(info.offset + info.size);
            long dts = -1;
            // For non-baseline profiles, a non-IDR slice (type 1) with a non-zero nal_ref_idc gets
            // a decode time 100 µs after the previous buffer's PTS. Every other buffer passes -1.
            // The NAL header is read at byte 4, or at byte 3 when byte 2 equals 1.
            if (mProfile != Profile.BASELINE) {
                // Example: for header byte 0x41 the type is 1 and nal_ref_idc is nonzero, so dts
                // is the previous PTS plus 100; for 0x65 (type 5) dts stays -1.
                int nalOffset = 4;
                if (encodedData.get(2) == 1) {
                    nalOffset = 3;
                }
                if ((encodedData.get(nalOffset) & 0x1f) == 1 && (encodedData.get(nalOffset) & 0x60) != 0) {
                    dts = mLastDecodeTime + 100;
                }
                // Updated for every non-empty non-baseline buffer, whatever its NAL type.
                mLastDecodeTime = info.presentationTimeUs;
            }

            mWeakMuxer.get().writeSample(mTrackIndex, encodedData, info, dts);
            newFrameEncoded();
        }

        mMediaCodec.releaseOutputBuffer(index, false);

        // The flag is set and waiters are notified under the muxer's monitor, matching the wait in
        // awaitEncode.
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            mIsEOS = true;
            Timber.i("video encoder: EOS");
            synchronized (mWeakMuxer.get()) {
                mVideoEncoderDone = true;
                mWeakMuxer.get().notifyAll();
            }
        }
    }

    /**
     * Written by onEncodedAvcFrame and closed in release.
     */
    private DataOutputStream mOutput;

    /**
     * H.264 NAL unit types: non-IDR slice, IDR slice and sequence parameter set.
     */
    public static final int NAL_SLICE = 1;
    public static final int NAL_SLICE_IDR = 5;
    public static final int NAL_SPS = 7;

    /**
     * Bytes of the latest buffer whose first NAL is an SPS, written again ahead of every IDR
     * frame.
     */
    private byte[] sps_pps_buf;

    /**
     * Sorts a buffer by its first NAL type and copies info.size bytes from the buffer's current
     * position; SPS buffers are stored, non-IDR slices are written as they are, IDR slices go
     * after the stored parameter sets, and other types are ignored.
     */
    private void onEncodedAvcFrame(ByteBuffer encodedData, MediaCodec.BufferInfo info) {

        int offset = 4;
        //判断帧的类型
        if (encodedData.get(2) == 0x01) {
            offset = 3;
        }
        int type = encodedData.get(offset) & 0x1F;

        if (type == NAL_SPS) {
            sps_pps_buf = new byte[info.size];
            encodedData.get(sps_pps_buf);
        } else if (type == NAL_SLICE) {
            final byte[] bytes = new byte[info.size];
            encodedData.get(bytes);
            try {
                mOutput.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (type == NAL_SLICE_IDR) {
            final byte[] bytes = new byte[info.size];
            encodedData.get(bytes);

            try {
                //重新和SPS PPS拼在一起发送
                mOutput.write(sps_pps_buf);
                mOutput.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void drain() {
        // In async mode output is delivered by the codec callback, so there is nothing to drain.
        if (!asyncMod()) super.drain();
    }

    @Override
    protected void release() {
        if (DEBUG) Log.e(TAG, "release:");
        // Releases the input surface before super.release, then stops the encoder thread, which
        // exists only in async mode.
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        super.release();
        if (mEncoderThread != null) {
            mEncoderThread.quit();
        }

        if (mOutput != null) {
            try {
                mOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: 0.25 * 15 * 640 * 480 = 1,152,000 bps, logged as 1.10 Mbps because the log divides
     * by 1024 twice.
     */
    private int calcBitRate() {
        final int bitrate = (int)(mBitsPerPixel * mFrameRate * mWidth * mHeight);
        Log.e(TAG, String.format("bitrate=%5.2f[Mbps]", bitrate / 1024f / 1024f));
        return bitrate;
    }

    /**
     * Linear scan of recognizedFormats; only the surface color format matches.
     */
    private static boolean isRecognizedViewFormat(final int colorFormat) {
        if (DEBUG) Log.e(TAG, "isRecognizedViewoFormat:colorFormat=" + colorFormat);
        final int n = recognizedFormats != null ? recognizedFormats.length : 0;
        for (int i = 0; i < n; i++) {
            if (recognizedFormats[i] == colorFormat) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void signalEndOfInputStream() {
        Timber.i("sending EOS to encoder");
        mMediaCodec.signalEndOfInputStream();
    }

    @Override
    protected long getPTSUs() {
        // Multiplies in long before dividing, e.g. frame 45 at 30 fps gives 1,500,000 µs.
        return frameIndex * 1000000L / mFrameRate;
    }

    private long mStartTime = 0;
    /**
     * The first call records the start and returns 0; later calls round the elapsed nanoseconds to
     * the nearest microsecond, e.g. 2,500,600 ns gives 2501 µs.
     */
    private long getRealTimeUs() {
        if (mStartTime == 0) {
            mStartTime = SystemClock.elapsedRealtimeNanos();
            return 0;
        }

        return (SystemClock.elapsedRealtimeNanos() - mStartTime + 500) / 1000L;
    }

    private boolean mUseRealTime;

    public void setUseRealTime(boolean useRealTime) {
        mUseRealTime = useRealTime;
    }

    @Override
    protected void newFrameEncoded() {
        frameIndex++;
    }

    /**
     * Ignored after prepare, because the format has already been configured.
     */
    public void setFrameRate(int frameRate) {
        if (!mIsPrepared) {
            mFrameRate = frameRate;
        }
    }

    public void setBitsPerPixel(float bitsPerPixel) {
        if (!mIsPrepared) {
            mBitsPerPixel = bitsPerPixel;
        }
    }

    public void setIFrameInterval(int iFrameInterval) {
        if (!mIsPrepared) {
            mIFrameInterval = iFrameInterval;
        }
    }

    /**
     * Has no prepare guard, but is read only inside prepare.
     */
    public void setBitrate(int bitrate) {
        mBitrate = bitrate;
    }

    /**
     * Affects the format only before prepare, but muxVideo reads it on every buffer.
     */
    public void setProfile(Profile profile) {
        mProfile = profile;
    }

    /**
     * Returns at once in sync mode. Otherwise it waits on the muxer's monitor, which muxVideo
     * notifies.
     */
    public void awaitEncode() {
        // The wait also ends when onError notifies, and an interruption ends it early even if the
        // encoder is not done.
        if (!asyncMod()) return;
        try {
            SXMediaMuxer muxer = mWeakMuxer.get();
            synchronized (muxer) {
                while (!mVideoEncoderDone) {
                    muxer.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
