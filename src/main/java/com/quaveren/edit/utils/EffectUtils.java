/*
 * Maps each color-adjustment attribute to its slider range as {min, max}.
 */
package com.quaveren.edit.utils;

import com.quaveren.sxedit.SXGenericEffect;

public class EffectUtils {
    public static float[] getValueRangeForColorSetting(SXGenericEffect.ColorAdjustmentAttrs type) {
        float[] ret= new float[2];
        switch (type) {
            case EXPOSURE:
            case SATURATION:
            case CONTRAST:
            case SHARPEN:
                ret[0] = -1;
                ret[1] = 1;
                break;
            case BRIGHTNESS:
            case HUE:
            case SHADOW:
            case HIGHLIGHT:
                ret[0] = 0;
                ret[1] = 1;
                break;
            // Other attributes get {0, 0}, the array's default values.
            default:
                break;
        }
        return ret;
    }
}
