package com.quaveren.sxedit.effect;

/**
 * 资源支持和播放速度和循环时长选择属性
 */
public interface SXVariableSpeed {
    /**
     * 获取资源播放的速度
     * @return 资源对应播放的速度值
     */
    double getSpeed();

    /**
     * 设置资源播放速度参数
     * @param value 对应播放参数
     */
    void setSpeed(double value);

    /**
     * 获取循环周期的时间
     * @return 对应时间
     */
    double getDurationOfOneCycle();

    /**
     * 设置循环周期的时间
     * @param duration 对应时间
     */
    void setDurationOfOneCycle(double duration);
}
