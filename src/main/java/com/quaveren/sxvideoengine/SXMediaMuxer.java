/*
 * Collects encoded video and audio samples from SXMediaEncoder instances and writes them into one
 * output file, through either Android's MediaMuxer or a native FFMuxer. useMediaMuxer() returns
 * false, so the FFMuxer path is the one taken. The order of calls is: construct, addEncoder,
 * prepare, addTrack for each encoder before the muxer starts, start once per encoder, writeSample,
 * and stop once per encoder. The muxer begins only when every registered encoder has called start,
 * and it is released once the start count falls back to zero. In async mode, Lollipop and later,
 * the muxer also triggers the encoders' pending-buffer flushes, and awaitEncode blocks until the
 * encoders finish.
 */
package com.quaveren.sxvideoengine;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SXMediaMuxer {
    private static final boolean DEBUG = true;
    private static final String TAG = "SXMediaMuxer";
    private static final String DIR_NAME = "DemonVideo";
    private static final SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);

    private MediaMuxer mMediaMuxer;
    private String mOutputPath;
    /**
     * mEncoderCount counts registered encoders; mStatredCount counts start calls minus stop calls.
     */
    private int mEncoderCount, mStatredCount;
    private boolean mIsStarted;
    private SXMediaEncoder mVideoEncoder, mAudioEncoder;

    private DataOutputStream mOutput;
    public static final int NAL_SLICE = 1;
    public static final int NAL_SLICE_IDR = 5;
    public static final int NAL_SPS = 7;
    /**
     * Latest SPS/PPS unit, kept so onEncodedAvcFrame can write it ahead of each IDR slice.
     */
    private byte[] sps_pps_buf;

    private FFMuxer mFFMuxer;
    /**
     * Stream index from FFMuxer; writeSample treats any trackIndex that does not match it as
     * audio.
     */
    private int mVideoTrack;
    private int mAudioTrack;

    SXMediaMuxer(String outputPath) throws IOException {
        mOutputPath = outputPath;
        File outputFile = new File(mOutputPath);
        // Any previous file at the path is deleted first; the result of delete is ignored.
        if (outputFile.exists()) {
            outputFile.delete();
        }
        if (useMediaMuxer()) {
            mMediaMuxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } else {
            mFFMuxer = new FFMuxer(outputPath);
        }
        mEncoderCount = mStatredCount = 0;
        mIsStarted = false;
    }

    public String getOutputFilePath() {
        return mOutputPath;
    }

    /**
     * Prepares only encoders already registered through addEncoder; with none registered it does
     * nothing.
     */
    public void prepare() throws IOException {
        if (mVideoEncoder != null) {
            mVideoEncoder.prepare();
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.prepare();
        }
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    void addEncoder(final SXMediaEncoder encoder) {
        if (encoder instanceof SXMediaVideoEncoder) {
            if (mVideoEncoder != null)
                throw new IllegalArgumentException("Video encoder already added.");
            mVideoEncoder = encoder;
        } else if (encoder instanceof SXMediaAudioEncoder) {
            if (mAudioEncoder != null)
                throw new IllegalArgumentException("Video encoder already added.");
            mAudioEncoder = encoder;
        } else {
            throw new IllegalArgumentException("unsupported encoder");
        }
        // The count is rebuilt from both slots. Video alone gives 1, and video plus audio gives 2.
        mEncoderCount = (mVideoEncoder != null ? 1 : 0) + (mAudioEncoder != null ? 1 : 0);
    }

    /**
     * Hard-coded to false, so every branch below that checks it takes the FFMuxer path, and
     * mMediaMuxer stays null.
     */
    boolean useMediaMuxer() {
        return false;
    }

    boolean start() {
        Log.e(TAG, "start:");
        mStatredCount++;
        // With video and audio registered, mEncoderCount is 2. The first start() returns false,
        // and the second starts the muxer and returns true. With no encoders registered, the muxer
        // never starts.
        if ((mEncoderCount > 0) && (mStatredCount == mEncoderCount)) {
            if (useMediaMuxer()) {
                mMediaMuxer.start();
            }
            mIsStarted = true;
            Log.e(TAG, "MediaMuxer started:");
            // Video buffers queued before the muxer started are written now.
            if (asyncMod() && mVideoEncoder != null)
                mVideoEncoder.muxPendingBuffers();
        }
        return mIsStarted;
    }

    void stop() {
        Log.e(TAG, "stop:mStatredCount=" + mStatredCount);
        mStatredCount--;
        // The muxer is released once every started encoder has called stop, so the count is at or
        // below zero.
        if ((mEncoderCount > 0) && (mStatredCount <= 0)) {
            if (useMediaMuxer()) {
                mMediaMuxer.stop();
                mMediaMuxer.release();
            } else {
                mFFMuxer.release();
            }
            mIsStarted = false;
            Log.e(TAG, "MediaMuxer stopped:");
            if (mOutput != null) {
                try {
                    mOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    int addTrack(final MediaFormat format) {
        if (mIsStarted)
            throw new IllegalStateException("muxer already started");
        int trackIx;
        if (useMediaMuxer()) {
            trackIx = mMediaMuxer.addTrack(format);
        } else {
            String mime = format.getString(MediaFormat.KEY_MIME);
            // Only AVC counts as video, and its width and height size the FFMuxer stream; any
            // other MIME type is added as an audio stream.
            if (mime.compareTo(MediaFormat.MIMETYPE_VIDEO_AVC) == 0) {
                int width = format.getInteger(MediaFormat.KEY_WIDTH);
                int height = format.getInteger(MediaFormat.KEY_HEIGHT);
                mVideoTrack = trackIx = mFFMuxer.addVideoStream(width, height);
            } else {
                mAudioTrack = trackIx = mFFMuxer.addAudioStream();
            }
        }
        Log.e(TAG, "addTrack:trackNum=" + mEncoderCount + ",trackIndex=" + trackIx + ",format=" + format);
        return trackIx;
    }

    void writeSample(int trackIndex, final ByteBuffer byteBuf, final MediaCodec.BufferInfo bufferInfo) {
        writeSample(trackIndex, byteBuf, bufferInfo, -1);
    }

    /**
     * max_timestamp goes straight to FFMuxer.writeEncodedData; the three-argument overload passes
     * -1.
     */
    void writeSample(int trackIndex, final ByteBuffer byteBuf, final MediaCodec.BufferInfo bufferInfo, long max_timestamp) {
        if (useMediaMuxer()) {
            // In the MediaMuxer branch, samples are dropped while no encoder has started.
            if (mStatredCount > 0)
                mMediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
        } else {
            // Codec-config buffers go to writeExtraData as stream headers rather than as timed
            // samples.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                boolean isVideo = trackIndex == mVideoTrack;
                mFFMuxer.writeExtraData(isVideo, byteBuf, bufferInfo.size);
                // once the video config is written, pending audio buffers can be muxed
                if (isVideo && asyncMod()) {
                    if (mAudioEncoder != null) {
                        mAudioEncoder.muxPendingBuffers();
                    }
                }

            } else {
                boolean isVideo = trackIndex == mVideoTrack;
                // The key-frame flag goes to FFMuxer with each sample, together with its
                // presentation time.
                boolean isKeyFrame = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                mFFMuxer.writeEncodedData(byteBuf, bufferInfo.size, isVideo, isKeyFrame, bufferInfo.presentationTimeUs, max_timestamp);
            }
        }
    }


    private void onEncodedAvcFrame(ByteBuffer data, MediaCodec.BufferInfo bufferInfo) {
        // The NAL header follows a start code of 00 00 01 or 00 00 00 01: if byte 2 is 1, the
        // header is at index 3, otherwise at index 4. Its low five bits give the unit type, so a
        // header byte of 0x65 gives 5, an IDR slice.
        int type = 0x1f & data.get(data.get(2) == 1 ? 3 : 4);
        if (type == NAL_SPS) { // sps pps keyframe
            // Copies bufferInfo.size bytes from the buffer's current position and moves that
            // position forward.
            sps_pps_buf = new byte[bufferInfo.size];
            data.get(sps_pps_buf);
        } else if (type == NAL_SLICE) {
            byte[] bytes = new byte[bufferInfo.size];
            data.get(bytes);

            if (DEBUG) {
                try {
                    mOutput.write(bytes);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (type == NAL_SLICE_IDR) {
            byte[] bytes = new byte[bufferInfo.size];
            data.get(bytes);

            if (DEBUG) {
                try {
                    // The stored parameter sets are written directly ahead of each IDR slice.
                    mOutput.write(sps_pps_buf);
                    mOutput.write(bytes);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each byte is masked to its unsigned value and written as two lowercase hex digits: -1
     * becomes "ff", and 10 becomes "0a".
     */
    public static String bytes2hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        String tmp = null;
        for (byte b : bytes) {
            // 将每个字节与0xFF进行与运算得到无符号值，再转化为16进制
            tmp = Integer.toHexString(0xFF & b);
            if (tmp.length() == 1) {// 补齐为2个16进制位
                tmp = "0" + tmp;
            }
            sb.append(tmp);
        }

        return sb.toString();

    }


    void awaitEncode() {
        if (!asyncMod())
            return;
        // Waits on this muxer's monitor and re-checks both encoders after each wake-up, so it
        // leaves only when every registered encoder reports done.
        synchronized (this) {
            while ((mVideoEncoder != null && !mVideoEncoder.encoderDone()) ||
                    (mAudioEncoder != null && !mAudioEncoder.encoderDone())) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // An interrupt is only printed, and the loop goes back to waiting.
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "awaitEncode: exit");
        }
    }

    boolean asyncMod(){
        // Async mode means API level 21 or higher.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    long getFFMxuer() {
        // Native FFMuxer handle that the compositor passes to nStart; under MediaMuxer it would be
        // 0.
        return useMediaMuxer() ? 0 : mFFMuxer.getNativeMuxer();
    }

    public void setHasAudio(boolean hasAudio) {
        // Under MediaMuxer this does nothing.
        if (!useMediaMuxer()) {
            mFFMuxer.setHasAudio(hasAudio);
        }
    }

}
