/*
 * Wraps a native audio waveform analyzer tied to a shared SXAudioThumbnailCache and exposes its
 * duration, analysis progress and waveform samples for a time range. The native handle is the only
 * link to that object: a positive value means usable, and each query checks it first, falling back
 * to 0, false or null. Progress arriving through progressChangedFromJni is reposted to the main
 * thread before the listener sees it. release drops the listener and frees the handle, and
 * finalize calls it as a last resort.
 */
package com.quaveren.sxedit.audio;

import android.os.Handler;
import android.os.Looper;

public class SXAudioThumbnail {
    /**
     * Native handle. It stays 0 if the cache was unusable and is reset to 0 by release, and
     * isValid tests exactly this.
     */
    private long mNativeThumbnail;
    private String mAudioPath;
    private OnAnalysisProgressChangedListener onAnalysisProgressChangedListener;
    private Handler mMainHandler;

    /**
     * 创建音频波形获取实例
     * @param audioPath 音频文件路径
     * @param cache 需要提供thumbnail cache实例
     */
    public SXAudioThumbnail(String audioPath, SXAudioThumbnailCache cache) {
        this.mAudioPath = audioPath;
        // With a null or released cache nothing is created, leaving the instance permanently
        // invalid, and mMainHandler then stays null too.
        if (cache != null && cache.isValid()) {
            // Created before the native object, which is handed this instance, because
            // progressChangedFromJni posts through this handler.
            mMainHandler = new Handler(Looper.getMainLooper());
            mNativeThumbnail = nInitThumbnail(audioPath, cache.mNativeThumbCache, this);
        }
    }

    /**
     * 是否有效
     * @return 是否有效
     */
    public boolean isValid() {
        return mNativeThumbnail > 0;
    }

    /**
     * 获取分析音频波形的进度
     * @return 进度
     */
    public float getProgress() {
        if (isValid()) {
            return nGetProgress(mNativeThumbnail);
        }
        return 0;
    }

    /**
     * 是否已经完成分析
     * @return 是否完成分析
     */
    public boolean isFullyLoaded() {
        if (isValid()) {
            return nIsFollyLoaded(mNativeThumbnail);
        }
        return false;
    }

    /**
     * 获取一段时间内的音频波形图
     * @param width 波形图宽度
     * @param startTime 开始时间(秒)
     * @param endTime 结束时间(秒)
     * @return 波形信息
     */
    public int[] getThumbData(int width, double startTime, double endTime) {
        // A reversed range (endTime below startTime) returns null without reaching native code,
        // while equal start and end times are passed through.
        if (isValid() && endTime >= startTime) {
            return nGetThumbData(mNativeThumbnail, width, startTime, endTime);
        }
        return null;
    }

    /**
     * 获取音频文件的时长
     * @return 音频文件的时长
     */
    public float duration() {
        if (isValid()) {
            return nDuration(mNativeThumbnail);
        }
        return 0;
    }

    /**
     * 获取音频文件路径
     * @return 文件路径
     */
    public String getAudioPath() {
        return mAudioPath;
    }

    /**
     * 设置正在在分析音频波形的进度的监听变化
     * @param listener 监听变化
     */
    public void setOnAnalysisProgressChangedListener(OnAnalysisProgressChangedListener listener) {
        this.onAnalysisProgressChangedListener = listener;
    }

    /**
     * 释放分析实例
     */
    public void release() {
        this.onAnalysisProgressChangedListener = null;
        // Zeroing the handle after freeing it makes a second release, including the one from
        // finalize, do nothing.
        if (mNativeThumbnail > 0) {
            nReleaseThumb(mNativeThumbnail);
            mNativeThumbnail = 0L;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
    }

    public interface OnAnalysisProgressChangedListener {
        /**
         * 当分析进度更改时的回调通知
         * @param progress 分析的进度
         */
        void onAnalysisProgressChanged(float progress);
    }

    private void progressChangedFromJni(final float progress) {
        // The listener field is read inside the posted task. A release or listener change made
        // before the task runs therefore decides whether this update is delivered.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onAnalysisProgressChangedListener != null) {
                    onAnalysisProgressChangedListener.onAnalysisProgressChanged(progress);
                }
            }
        });
    }

    /**
     * The query natives take the handle, which the methods above pass only after a positive check.
     */
    private static native float nDuration(long mNativeThumbnail);
    private static native void nReleaseThumb(long mNativeThumbnail);
    private static native boolean nIsFollyLoaded(long mNativeThumbnail);
    private static native float nGetProgress(long mNativeThumbnail);
    private static native long nInitThumbnail(String audioPath, long mNativeThumbCache, SXAudioThumbnail thumbnail);
    private static native int[] nGetThumbData(long mNativeThumbnail, int w, double startTime, double endTime);
}
