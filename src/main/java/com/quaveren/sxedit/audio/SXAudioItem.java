package com.quaveren.sxedit.audio;

/**
 * 声音素材类
 */
public class SXAudioItem {
    private String audioId;
    private String filePath;
    /**
     * Start time is measured on the whole composition, while inPoint is measured inside the audio
     * file itself.
     */
    private float startTime;
    private float inPoint;
    private float resourceDuration;

    private float gain;

    /**
     * The field and its accessors are spelled fadeInd, and that name is part of the public API.
     */
    private float fadeInd;
    private float fadeOut;
    private float speed;
    private boolean loop;

    /**
     * Native manager handle as given to the constructor. It is not released by this class.
     */
    private long mNativeManager;

    /**
     * Every other field starts at zero or false, so gain and speed stay 0 until they are set.
     */
    public SXAudioItem(long nativeManager, String audioId) {
        this.mNativeManager = nativeManager;
        this.audioId = audioId;
    }

    /**
     * 返回audio id
     * @return audio id
     */
    public String getAudioId() {
        return this.audioId;
    }

    /**
     * 获取音频文件的路径
     * @return file path
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * 获取音频的总时长
     * @return 音频时长
     */
    public float getResourceDuration() {
        return resourceDuration;
    }

    /**
     * 获取音频在整个合成中的起始时间
     *
     * @return 起始时间(0时刻为整个合成的起始点)
     */
    public float getStartTime() {
        return startTime;
    }

    /**
     * 设置音频在整个合成中的起始时间
     *
     * @param startTime 起始时间(0时刻为整个合成的起始点)
     */
    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    /**
     * 获取音频文件中用于插入的起点
     *
     * @return 音频素材起点（0时刻为音频素材的起始点）
     */
    public float getInPoint() {
        return inPoint;
    }

    /**
     * 设置音频文件中用于插入的起点
     *
     * @param inPoint 音频素材起点
     */
    public void setInPoint(float inPoint) {
        this.inPoint = inPoint;
    }

    /**
     * 获取音频的增益
     *
     * @return 增益
     */
    public float getGain() {
        return gain;
    }

    /**
     * 设置音频的增益
     *
     * @param gain 增益
     */
    public void setGain(float gain) {
        this.gain = gain;
    }

    /**
     * 获取音频在素材起始处的淡入时长
     *
     * @return 淡入时长
     */
    public float getFadeInd() {
        return fadeInd;
    }

    /**
     * 设置音频在素材起始处的淡入时长
     * @param fadeInd 淡入时长
     */
    public void setFadeInd(float fadeInd) {
        this.fadeInd = fadeInd;
    }

    /**
     * 获取音频的淡出时长
     * @return 淡出时长
     */
    public float getFadeOut() {
        return fadeOut;
    }

    /**
     * 设置音频的淡出时长
     * @param fadeOut 淡出时长
     */
    public void setFadeOut(float fadeOut) {
        this.fadeOut = fadeOut;
    }

    /**
     * 获取音频播放速度
     * @return 播放速度
     */
    public float getSpeed() {
        return speed;
    }

    /**
     * 设置音频播放速度
     * @param speed 播放速度
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * 是否循环播放
     * @return 是否循环播放
     */
    public boolean isLoop() {
        return loop;
    }

    /**
     * 设置音频是否循环播放
     * @param loop 是否循环播放
     */
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

}
