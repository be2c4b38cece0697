package com.quaveren.sxvideoengine;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * Base of the video and audio encoders. Each encoder adds itself to its muxer, and the muxer is
 * stopped when the encoder is released.
 */
public abstract class SXMediaEncoder {
    /**
     * Each dequeue waits at most 10 ms.
     */
    private static final long TIMEOUT_USEC = 10000;

    protected final WeakReference<SXMediaMuxer> mWeakMuxer;
    protected final DVMediaEncoderListener mListener;
    protected MediaCodec mMediaCodec;
    protected MediaFormat mMediaFormat;
    protected volatile boolean mIsEOS;
    protected int mTrackIndex;
    protected volatile boolean mMuxerStarted;
    protected boolean mIsPrepared;

    SXMediaEncoder(SXMediaMuxer muxer, DVMediaEncoderListener listener) {
        // Weak, so an encoder does not keep its muxer alive; drain and release skip the muxer once
        // it is gone.
        mWeakMuxer = new WeakReference<>(muxer);
        mListener = listener;
        // This runs before any subclass constructor, so subclass fields are still unset when the
        // muxer receives this encoder.
        muxer.addEncoder(this);
    }

    boolean asyncMod() {
        return mWeakMuxer.get().asyncMod();
    }

    abstract void prepare() throws IOException;

    protected abstract long getPTSUs();

    protected abstract void newFrameEncoded();

    protected abstract void muxPendingBuffers();

    public abstract boolean encoderDone();

    /**
     * Synchronous mode only: writes all output the codec has ready to the muxer. The track is
     * added and the muxer started when the codec reports its output format.
     */
    protected void drain() {
        SXMediaMuxer muxer = mWeakMuxer.get();
        if (mMediaCodec == null || muxer == null) {
            return;
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (!mIsEOS) {
            int index = mMediaCodec.dequeueOutputBuffer(info, TIMEOUT_USEC);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (mMuxerStarted) {
                    // The muxer gets one track per encoder and starts right after; MediaMuxer
                    // takes no new track once started.
                    throw new RuntimeException("format changed twice");
                }
                mTrackIndex = muxer.addTrack(mMediaCodec.getOutputFormat());
                muxer.start();
                mMuxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer data = mMediaCodec.getOutputBuffers()[index];
                // Empty output is dropped, as is any output that arrives before the format change.
                if (info.size != 0 && mMuxerStarted) {
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        // Codec-config buffers keep the codec's timestamp and don't count as
                        // frames; every other buffer is stamped with getPTSUs().
                        info.presentationTimeUs = getPTSUs();
                        newFrameEncoded();
                    }
                    muxer.writeSample(mTrackIndex, data, info);
                }
                // Released before the end-of-stream check, so the last buffer is returned as well.
                mMediaCodec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    mIsEOS = true;
                }
            }
        }
    }

    /**
     * Queues an empty input buffer flagged end of stream (synchronous, buffer-fed codecs).
     */
    protected void signalEndOfInputStream() {
        int index = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
        if (index >= 0) {
            mMediaCodec.queueInputBuffer(index, 0, 0, getPTSUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    /**
     * Stops and frees the codec, which may never have been created, then stops the muxer; the
     * muxer finishes the file once its last encoder has stopped.
     */
    protected void release() {
        mIsPrepared = false;
        if (mMediaCodec != null) {
            try {
                // stop() throws IllegalStateException on a codec that never started; release()
                // runs anyway.
                mMediaCodec.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mMediaCodec.release();
            mMediaCodec = null;
        }
        SXMediaMuxer muxer = mWeakMuxer.get();
        if (muxer != null) {
            muxer.stop();
        }
    }
}
