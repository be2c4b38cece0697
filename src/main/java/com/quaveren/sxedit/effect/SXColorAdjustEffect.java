package com.quaveren.sxedit.effect;

import android.util.Range;

/**
 * 颜色特效调整类
 * 可调整范围，亮度，对比度，饱和度，锐度，高光，阴影，曝光，色调
 */
public class SXColorAdjustEffect extends SXEffect{

    /**
     * 重置调色效果的全部属性重置
     */
    public void reset() {

    }

    /**
     * 获取对应颜色设置项的值
     * @param type 对应颜色设置项
     * @return 颜色设置项值
     */
    public float getValueForSetting(SXColorSettings type) {
        return 0;
    }

    /**
     * 设置对应颜色设置项的值
     * @param type 对应颜色设置项
     * @param value 颜色设置项的值
     */
    public void setValueForSetting(SXColorSettings type, float value) {

    }

    /**
     * 获取对应颜色调整项的有效范围值
     * @param type 对应颜色调整项
     * @return 有效范围值
     */
    public Range<Float> getValueRangeForColorSetting(SXColorSettings type) {
        return null;
    }

    /**
     * 颜色设置项，nValue为对应的位标志
     */
    public enum SXColorSettings {
        Brightness(1),
        Contrast(2),
        Saturation(4),
        Sharpen(8),
        Highlight(16),
        Shadow(32),
        Exposure(64),
        Hue(128);

        public final int nValue;

        SXColorSettings(int nValue) {
            this.nValue = nValue;
        }
    }
}
