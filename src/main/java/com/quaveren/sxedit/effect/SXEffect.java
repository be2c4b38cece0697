package com.quaveren.sxedit.effect;

/**
 * 特效基类
 */
public class SXEffect {
    /**
     * Ordinal order may carry meaning elsewhere, so add new types at the end.
     */
    public enum SXEffectType {
        Transition,   // 转场
        TextBubble,   // 文字气泡
        TextStyle,    // 文字样式
        TextAnimation, // 文字动画
        Filter,       // 滤镜
        Animation,    // 动画
        VideoEffect, // 视频特效
        TrackAnimation, // Track级别的动画特效
        ColorAdjust, // 色彩调整特效
    }

    /**
     * 特效时间跟随类型。
     * None:独立特效
     * FollowStart:依赖素材入点的特效
     * FollowEnd:依赖素材出点的特效
     * FollowWholeProcess:依赖整个素材的特效
     */
    public enum SXEffectTimeFollowType {
        None,               // 没有跟随
        FollowStart,        // 跟随素材入点
        FollowEnd,          // 跟随素材出点
        FollowWholeProcess  // 跟随整个素材
    }


    /**
     * 获取特效的唯一ID
     * @return 特效Id
     */
    public String getEffectId() { return "";}

    /**
     * 返回特效的类型
     * @return 特效的类型
     */
    public SXEffectType type() { return null;}

    /**
     * 获取特效的时长
     * @return 特效时长（s）
     */
    public double duration() { return 0;}

    /**
     * 设置特效时长
     * @param duration 特效时长（s）
     */
    public void setDuration(double duration) {}

    /**
     * 获取特效对应的资源时长
     * @return 资源对应时长(s)
     */
    public double resourceDuration() { return 0;}

    /**
     * 用于改变特效时间跟随类型
     * @param followType 依赖的跟随类型
     */
    public void setEffectFollowType(SXEffectTimeFollowType followType) {}

    /**
     * 用于判断特效跟随类型
     *
     * @return 特效时间跟随类型
     */
    public SXEffectTimeFollowType followType() { return null;}

    /**
     * 设置特效的资源文件
     * @param resource 资源文件路径地址
     */
    public int setResource(String resource) { return 0;}

    /**
     * 设置特效需要指定在素材的那一个时间点开始
     * @param startTime 对应时间
     */
    public void setStartTime(double startTime) {}

    /**
     * 查询素材的对应时间位置
     * @return 对应起始时间
     */
    public double startTime() { return 0;}
}
