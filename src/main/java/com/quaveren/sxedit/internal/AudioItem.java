/*
 * Caches one audio clip's properties in an AudioInfo filled by nGetAudioInfo. Getters read that
 * cache, and each setter writes both to the cache and to the native manager, keyed by audioId. The
 * cache can drift from native state, so updateInfo re-reads it, and setSpeed does that on its own.
 * Duration is not stored but derived from inPoint and outPoint.
 */
package com.quaveren.sxedit.internal;

/**
 * 音频信息
 */
public class AudioItem {
    private long mNativeManager;
    private String audioId;
    private AudioInfo audioInfo;

    public AudioItem(long nativeManager, String audioId) {
        this.mNativeManager = nativeManager;
        this.audioId = audioId;
        audioInfo = new AudioInfo();
        // The cache is filled at construction, so every getter has data right away.
        AudioItemJni.nGetAudioInfo(mNativeManager, audioId, audioInfo);
    }

    /**
     * 音频id
     */
    public String getAudioId() {
        return audioId;
    }

    /**
     * 文件路径
     */
    public String getFilePath() {
        return audioInfo.filePath;
    }

    /**
     * 音频显示时长
     */
    public float getDuration() {
        // Derived rather than stored. For example, inPoint 2 and outPoint 7 give a duration of 5.
        return audioInfo.outPoint - audioInfo.inPoint;
    }

    /**
     * 设置音频显示时长
     */
    public void setDuration(float duration) {
        // Only outPoint moves and inPoint stays put. With inPoint 2, setting 3 makes the cached
        // outPoint 5.
        audioInfo.outPoint = audioInfo.inPoint + duration;
        AudioItemJni.nSetDuration(mNativeManager, audioId, duration);
    }

    /**
     * 音频素材时长
     */
    public float getResourceDuration() {
        return audioInfo.resourceDuration;
    }

    /**
     * 音频在轨道上的开始时间
     */
    public float getStartTime() {
        return audioInfo.startTime;
    }

    /**
     * 设置音频在轨道的开始时间
     */
    public void setStartTime(float startTime) {
        audioInfo.startTime = startTime;
        AudioItemJni.nSetStartTime(mNativeManager, audioId, startTime);
    }

    /**
     * 开始时间偏移
     */
    public float getInPoint() {
        return audioInfo.inPoint;
    }

    /**
     * 设置开始时间偏移
     */
    public void setInPoint(float inPoint) {
        // The cached outPoint is left alone, so getDuration shrinks by as much as inPoint grows
        // until updateInfo re-reads native state.
        audioInfo.inPoint = inPoint;
        AudioItemJni.nSetInPoint(mNativeManager, audioId, inPoint);
    }

    /**
     * 音量
     */
    public float getGain() {
        return audioInfo.gain;
    }

    /**
     * 设置音量
     */
    public void setGain(float gain) {
        audioInfo.gain = gain;
        AudioItemJni.nSetGain(mNativeManager, audioId, gain);
    }

    /**
     * 淡入时长
     */
    public float getFadeIn() {
        return audioInfo.fadeIn;
    }

    /**
     * 设置淡入时长
     */
    public void setFadeIn(float fadeIn) {
        audioInfo.fadeIn = fadeIn;
        AudioItemJni.nSetFadeIn(mNativeManager, audioId, fadeIn);
    }

    /**
     * 淡出时长
     */
    public float getFadeOut() {
        return audioInfo.fadeOut;
    }

    /**
     * 设置淡出时长
     */
    public void setFadeOut(float fadeOut) {
        audioInfo.fadeOut = fadeOut;
        AudioItemJni.nSetFadeOut(mNativeManager, audioId, fadeOut);
    }

    /**
     * 速度
     */
    public float getSpeed() {
        return audioInfo.speed;
    }

    /**
     * 设置速度
     */
    public void setSpeed(float speed) {
        audioInfo.speed = speed;
        AudioItemJni.nSetSpeed(mNativeManager, audioId, speed);
        // The whole cache is re-read after the speed change, so any field the native side
        // recomputes is picked up. The cached speed set above is also replaced by the native
        // value.
        AudioItemJni.nGetAudioInfo(mNativeManager, audioId, audioInfo);
    }

    /**
     * 音调
     */
    public float getPitch() {
        return audioInfo.pitch;
    }

    /**
     * 设置音调
     */
    public void setPitch(float pitch) {
        audioInfo.pitch = pitch;
        AudioItemJni.nSetPitch(mNativeManager, audioId, pitch);
    }

    /**
     * 更新音频信息
     */
    public void updateInfo() {
        // Call this after the same audioId was changed by another path, so the cached getters
        // match native state again.
        AudioItemJni.nGetAudioInfo(mNativeManager, audioId, audioInfo);
    }


    /**
     * 音频数据
     */
    static class AudioInfo {
        String filePath;
        float startTime;
        float resourceDuration;
        float inPoint;
        float outPoint;
        float gain;
        float fadeIn;
        float fadeOut;
        float speed;
        boolean loop;
        float pitch;
    }

}
