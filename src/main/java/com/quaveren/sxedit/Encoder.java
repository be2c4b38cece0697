/*
 * Takes frames drawn into an input Surface, encodes them as H.264 with MediaCodec, and passes the
 * codec output to a Muxer. The caller sets the muxer, calls prepareEncoder, draws into
 * getInputSurface, then calls signalEndOfInputStream. The codec runs in asynchronous mode on its
 * own HandlerThread. Its callback sends codec-config data, frames and the output format to the
 * muxer. On end of stream or on error, the callback releases the codec, the surface and the muxer
 * on that same thread.
 */
package com.quaveren.sxedit;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

class Encoder {

    private static final String MIME_TYPE = "video/avc";

    /**
     * Factor for deriving the bit rate from pixels per second. For example, 1280x720 at 30 fps
     * gives 1280*720*30*0.25 = 6,912,000 bits per second.
     */
    private float mBPS = 0.25f;
    private MediaCodec mEncoder;

    private Surface mInputSurface;

    private Muxer mMuxer;

    private MediaCodec.Callback mCallback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(MediaCodec mediaCodec, int i) {

        }

        @Override
        public void onOutputBufferAvailable(MediaCodec mediaCodec, int i, MediaCodec.BufferInfo bufferInfo) {
            ByteBuffer buffer = mEncoder.getOutputBuffer(i);

            // Codec-config output holds stream parameters rather than a picture, so it becomes
            // muxer extra data and is never written as a frame.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                mMuxer.setVideoExtraData(buffer, bufferInfo.size);
            } else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                // End of stream releases the codec and then the muxer from the codec thread,
                // which wakes any awaitRelease caller.
                mEncoder.releaseOutputBuffer(i, false);
                releaseEncoder();
                mMuxer.release();
                // Returns early because the codec is already released, so the releaseOutputBuffer
                // call below must not run.
                return;
            } else if (bufferInfo.size != 0) {
                boolean iframe = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                if (bufferInfo.offset != 0) {
                    buffer.position(bufferInfo.offset);
                }
                mMuxer.writeVideoFrame(buffer, bufferInfo.size, iframe, bufferInfo.presentationTimeUs);
            }
            // Every path except end of stream gives the buffer back here, including zero-size
            // buffers that were not forwarded.
            mEncoder.releaseOutputBuffer(i, false);
        }

        @Override
        public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
            e.printStackTrace();
            releaseEncoder();
            mMuxer.release();
        }

        @Override
        public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
            int width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
            mMuxer.addVideoTrack(width, height);
        }
    };

    /**
     * Returns false only when codec creation fails; exceptions from configure or start propagate.
     * The steps follow MediaCodec's required order: setCallback, then configure, then
     * createInputSurface, then start.
     */
    public boolean prepareEncoder(int width, int height, int frameRate) {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
        int bitrate = (int) (width*height*frameRate*mBPS);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);

        mEncoderThread = new HandlerThread("SX Video Encoder");
        mEncoderThread.start();
        // the codec is created on the encoder thread so its callbacks arrive there
        CreateEncoderHandler handler = new CreateEncoderHandler(mEncoderThread.getLooper());
        mEncoder = handler.create();

        if (mEncoder == null) {
            return false;
        }

        mEncoder.setCallback(mCallback);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        mInputSurface = mEncoder.createInputSurface();
        mEncoder.start();
        return true;
    }


    /**
     * Creates the codec on the looper thread while the calling thread blocks. mCodec and
     * mCreateDone pass between the threads under this object's monitor.
     */
    private static class CreateEncoderHandler extends Handler {

        private boolean mCreateDone;
        private MediaCodec mCodec;
        CreateEncoderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // An IOException leaves mCodec null, but mCreateDone is still set below, so create
                // returns null and prepareEncoder returns false.
                mCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            } catch (IOException e) {
                e.printStackTrace();
            }
            synchronized (this) {
                mCreateDone = true;
                notifyAll();
            }
        }

        /**
         * Must not run on this handler's own looper thread, because it waits for a message that
         * looper has to process.
         */
        MediaCodec create() {
            sendEmptyMessage(0);
            synchronized (this) {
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

    }

    private HandlerThread mEncoderThread;

    public Surface getInputSurface() {
        return mInputSurface;
    }

    public void setMuxer(Muxer muxer) {
        mMuxer = muxer;
    }

    /**
     * The codec then emits an end-of-stream buffer, and that buffer triggers the teardown in
     * onOutputBufferAvailable.
     */
    public void signalEndOfInputStream() {
        mEncoder.signalEndOfInputStream();
    }

    private void releaseEncoder() {
        mEncoder.release();
        mInputSurface.release();
    }
}
