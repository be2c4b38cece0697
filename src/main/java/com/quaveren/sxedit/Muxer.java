/*
 * Owns a native muxer created from an output path and forwards track setup, codec extra data and
 * encoded frames to it by handle. release frees the native side first and only then sets the flag
 * under this object's monitor. So a thread waiting in awaitRelease resumes only after the native
 * release has returned.
 */
package com.quaveren.sxedit;

import java.nio.ByteBuffer;

class Muxer {

    private long mNativeMuxer;

    private static native long nInitMuxer(String path);

    private static native void nAddVideoTrack(long muxer, int width, int height);

    private static native void nSetVideoExtraData(long muxer, ByteBuffer buffer, int size);

    private static native void nWriteVideoFrame(long muxer, ByteBuffer buffer, int size, boolean isIFrame, long presentationTime);

    private static native void nRelease(long muxer);

    Muxer(String path) {
        mNativeMuxer = nInitMuxer(path);
    }

    void addVideoTrack(int width, int height) {
        nAddVideoTrack(mNativeMuxer, width, height);
    }

    void setVideoExtraData(ByteBuffer buffer, int size) {
        nSetVideoExtraData(mNativeMuxer, buffer, size);
    }

    void writeVideoFrame(ByteBuffer buffer, int size, boolean iframe, long presentation) {
        nWriteVideoFrame(mNativeMuxer, buffer, size, iframe, presentation);
    }

    private boolean released = false;
    public void release() {
        nRelease(mNativeMuxer);
        synchronized (this) {
            released = true;
            notifyAll();
        }
    }

    /**
     * Interrupts are printed and the wait resumes, so only a call to release ends it.
     */
    void awaitRelease() {
        synchronized (this) {
            while (!released) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    long getNativeMuxer() {
        return mNativeMuxer;
    }
}
