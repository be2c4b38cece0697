/*
 * Encodes video to H.264 with an asynchronous MediaCodec that takes its input from a Surface, and
 * hands the encoded output to a Muxer. prepareEncoder starts a dedicated HandlerThread, creates
 * the codec on it, then configures and starts it. setMuxer must be called before output arrives,
 * because the callback uses the muxer for the format, config data, frames and end of stream.
 * Frames are rendered into getInputSurface, and signalEndOfInputStream leads the callback to
 * release the muxer, codec, surface and thread.
 */
package com.quaveren.sxedit.internal;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Encoder {
    private static final String MIME_TYPE = "video/avc";

    private MediaCodec mEncoder;
    private HandlerThread mEncoderThread;

    private Surface mInputSurface;

    public boolean prepareEncoder(int width, int height, int frameRate) {
        MediaFormat encodeFormat = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        encodeFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        encodeFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // Requests a key frame every 10 seconds.
        encodeFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
        // Bit rate is pixels times frames per second times mBPS; for 1280x720 at 30 fps that is
        // 921600 * 30 * 0.25 = 6,912,000 bits per second. The product width * height * frameRate
        // is formed in int before the float multiply.
        encodeFormat.setInteger(MediaFormat.KEY_BIT_RATE, (int)(width * height * frameRate * mBPS));

        mEncoderThread = new HandlerThread("SX Video Encoder");
        mEncoderThread.start();

        // Building the codec on the encoder thread makes its callbacks, set below without a
        // handler, run on that thread's looper rather than the caller's.
        CreateEncoderHandler handler = new CreateEncoderHandler(mEncoderThread.getLooper());
        mEncoder = handler.create();
        // Null means createEncoderByType threw; the thread is stopped so it is not left running.
        if (mEncoder == null) {
            mEncoderThread.quitSafely();
            return false;
        }

        mEncoder.setCallback(mCallback);
        mEncoder.configure(encodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mInputSurface = mEncoder.createInputSurface();

        mEncoder.start();
        return true;
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    public void setMuxer(Muxer muxer) {
        mMuxer = muxer;
    }

    public void signalEndOfInputStream() {
        mEncoder.signalEndOfInputStream();
    }

    // Creates the codec on the handler's thread; create() blocks until that is done.
    private static class CreateEncoderHandler extends Handler {
        CreateEncoderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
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
         * Posts the creation message, then waits on this handler's monitor until handleMessage
         * sets the flag. The loop guards against spurious wakeups, and after an interrupt the
         * stack trace is printed and the wait resumes.
         */
        MediaCodec create() {
            sendEmptyMessage(0);
            synchronized (this) {
                while (!mCreateDone) {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                return mCodec;
            }
        }

        private MediaCodec mCodec;
        private boolean mCreateDone;
    }

    private Muxer mMuxer;

    private float mBPS = 0.25f;
    private MediaCodec.Callback mCallback =
            new MediaCodec.Callback() {
                @Override
                public void onInputBufferAvailable(MediaCodec mediaCodec, int i) {

                }

                @Override
                public void onOutputBufferAvailable(MediaCodec mediaCodec, int i, MediaCodec.BufferInfo bufferInfo) {
                    ByteBuffer byteBuffer = mEncoder.getOutputBuffer(i);
                    // Buffers are sorted in this order: codec config data goes to the muxer as
                    // extra data, and an end-of-stream buffer releases the muxer without its bytes
                    // being written. Any other non-empty buffer is written as a frame.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        mMuxer.setVideoExtraData(byteBuffer, bufferInfo.size);
                    } else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.e("TAG", "onOutputBufferAvailable: EOF" );
                        mMuxer.release();
                    }else if (bufferInfo.size != 0) {
                        boolean isKeyFrame = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                        if (bufferInfo.offset != 0) {
                            Log.e("TAG", "onOutputBufferAvailable: offset = " + bufferInfo.offset );
                            // Moves the read position to where the valid data starts, so the muxer
                            // reads from the offset.
                            byteBuffer.position(bufferInfo.offset);
                        }
                        mMuxer.writeVideoFrame(byteBuffer, bufferInfo.size, isKeyFrame, bufferInfo.presentationTimeUs);
                    }

                    // Must run before the stop and release below, which invalidate the buffer
                    // index.
                    mEncoder.releaseOutputBuffer(i, false);

                    // After end of stream the codec, its input surface and the encoder thread are
                    // released.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        mEncoder.stop();
                        mEncoder.release();
                        mInputSurface.release();
                        mEncoderThread.quitSafely();
                    }
                }

                @Override
                public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
                    e.printStackTrace();
                }

                @Override
                public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
                    // The output format carries the final width and height, which register the
                    // muxer's video track before any frame is written.
                    int width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
                    int height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    mMuxer.addVideoTrack(width, height);
                }
            };
}
