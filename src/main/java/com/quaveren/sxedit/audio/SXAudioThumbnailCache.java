/*
 * Owns a native waveform cache sized by cacheMax, whose handle SXAudioThumbnail reads to attach
 * its analyzers. A positive handle means the cache is usable: removeThumb acts only then, and
 * release frees it once and zeroes it.
 */
package com.quaveren.sxedit.audio;

public class SXAudioThumbnailCache {
    /**
     * Package-visible so SXAudioThumbnail can pass it to native code; it is 0 after release or a
     * failed init.
     */
    long mNativeThumbCache;

    /**
     * 创建音频波形缓存实例
     *
     * @param cacheMax 最大存储量
     */
    public SXAudioThumbnailCache(int cacheMax) {
        mNativeThumbCache = nInitAudioThumbCache(cacheMax);
    }

    /**
     * 移除一个音频波形缓存实例
     * @param audioPath 音频文件路径
     */
    public void removeThumb(String audioPath) {
        if (isValid()) {
            nRemoveThumb(mNativeThumbCache, audioPath);
        }
    }

    /**
     * 获取实例是否有效
     *
     * @return 实例是否有效
     */
    public boolean isValid() {
        return mNativeThumbCache > 0;
    }

    /**
     * 释放音频波形缓存实例
     */
    public void release() {
        // Clearing the handle makes repeated release calls and the finalize call do nothing.
        if (mNativeThumbCache > 0) {
            nReleaseCache(mNativeThumbCache);
            mNativeThumbCache = 0L;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
    }

    private static native long nInitAudioThumbCache(int cacheMax);

    private static native void nReleaseCache(long mNativeThumbCache);

    private static native void nRemoveThumb(long mNativeThumbCache, String audioPath);
}
