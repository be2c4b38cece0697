/*
 * Wraps one SXMediaMuxer and at most one video encoder and one audio encoder built on it.
 * setOutputPath must run before the add*Input methods, because the encoders receive mMuxer when
 * they are constructed. Video frames are rendered into getInputSurface and drained by
 * addVideoFrame, while audio is pushed through addAudioFrame. awaitEncode waits on the muxer and
 * then releases both encoders.
 */
package com.quaveren.sxvideoengine;

import android.view.Surface;

import java.io.IOException;

public class SXMediaWriter {

    private SXMediaMuxer mMuxer;
    private SXMediaVideoEncoder mVideoEncoder;
    private SXMediaAudioEncoder mAudioEncoder;

    /**
     * If the muxer cannot be created, an IllegalStateException is thrown.
     */
    public void setOutputPath(String outputPath) {
        try {
            mMuxer = new SXMediaMuxer(outputPath);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only the first call creates the encoder; later calls keep it and ignore their arguments.
     */
    public void addVideoInput(int frameRate, int width, int height) {
        if (mVideoEncoder == null) {
            mVideoEncoder = new SXMediaVideoEncoder(mMuxer, null, width, height, frameRate);
            mVideoEncoder.setUseRealTime(true);
        }
    }

    /**
     * Only the first call creates the encoder.
     */
    public void addAudioInput(int channel, int sampleRate, int bitrate) {
        if (mAudioEncoder == null) {
            mAudioEncoder = new SXMediaAudioEncoder(mMuxer, null);
        }
    }

    public void prepare() {
        if (mMuxer != null) {
            try {
                mMuxer.prepare();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public Surface getInputSurface() {
        return mVideoEncoder == null ? null : mVideoEncoder.getSurface();
    }

    public void addVideoFrame() {
        if (mVideoEncoder != null) {
            mVideoEncoder.drain();
        }
    }

    public void stopVideo() {
        if (mVideoEncoder != null) {
            // End of stream is signalled before the drain, so that drain can reach the final
            // buffer.
            mVideoEncoder.signalEndOfInputStream();
            mVideoEncoder.drain();
        }
    }

    public void addAudioFrame(byte[] frame, boolean eos) {
        if (mAudioEncoder != null) {
            mAudioEncoder.writeNewAudioFrame(frame, eos);
        }
    }

    public void stopAudio() {
        if (mAudioEncoder != null) {
            // A null frame with eos true marks the end of audio input.
            addAudioFrame(null, true);
        }
    }

    // wait encode video or audio done.
    private void awaitEncode() {
        // Waits for the muxer before releasing the encoders, so they are not torn down while still
        // writing.
        mMuxer.awaitEncode();
        if (mVideoEncoder != null) {
            mVideoEncoder.release();
            mVideoEncoder = null;
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.release();
            mAudioEncoder = null;
        }
    }

    private long getFFMuxer() {
        return mMuxer.getFFMxuer();
    }

}
