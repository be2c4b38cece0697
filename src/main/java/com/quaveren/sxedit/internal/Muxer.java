/*
 * Wraps a native muxer handle created from an output path and forwards the encoder's track setup,
 * codec config data and frames to it. release frees the native muxer, then sets a flag under the
 * object's monitor. This wakes any thread blocked in awaitRelease, so a caller can wait until the
 * muxer has been closed from another thread.
 */
package com.quaveren.sxedit.internal;

import java.nio.ByteBuffer;

public class Muxer {
    private long mNativeMuxer;

    Muxer(String path) {
        mNativeMuxer = nInitMuxer(path);
    }

    void addVideoTrack(int width, int height) {
        nAddVideoTrack(mNativeMuxer, width, height);
    }

    void setVideoExtraData(ByteBuffer extraData, int size) {
        nSetVideoExtraData(mNativeMuxer, extraData, size);
    }

    void writeVideoFrame(ByteBuffer buf, int size, boolean isKeyFrame, long presentationTV) {
        nWriteVideoFrame(mNativeMuxer, buf, size, isKeyFrame, presentationTV);
    }

    public void release() {
        nRelease(mNativeMuxer);
        synchronized (this) {
            released = true;
            this.notifyAll();
        }
    }

    void awaitRelease() {
        synchronized (this) {
            // Loops to survive spurious wakeups; after an interrupt the stack trace is printed and
            // waiting continues.
            while (!released) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    long getNativeMuxer() {
        return mNativeMuxer;
    }

    private static native long nInitMuxer(String output);
    private static native void nAddVideoTrack(long nativeMuxer, int vWidth, int vHeight);
    private static native void nSetVideoExtraData(long nativeMuxer, ByteBuffer b, int size);
    private static native void nWriteVideoFrame(long nativeMuxer, ByteBuffer b, int size, boolean isKeyFrame, long presentationTV);
    private static native void nRelease(long nativeMuxer);

    private boolean released = false;
}
