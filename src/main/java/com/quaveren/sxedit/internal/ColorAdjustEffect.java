/*
 * Wraps a native color adjustment effect. It reads, sets and resets values per SXColorSettings
 * through each setting's nValue code. When getNativeEffect() is not positive, it returns 0 or does
 * nothing.
 */
package com.quaveren.sxedit.internal;

import com.quaveren.sxedit.effect.SXColorAdjustEffect;
import com.quaveren.sxedit.effect.SXEffect;

public class ColorAdjustEffect extends Effect {

    public ColorAdjustEffect(long nativeEffect, long nativeManager, String nodeId) {
        super(nativeEffect, nativeManager, nodeId);
    }

    @Override
    public SXEffect.SXEffectType type() {
        return SXEffect.SXEffectType.ColorAdjust;
    }

    /**
     * Static and unguarded, because the range depends only on the setting's nValue, so no effect
     * handle is needed.
     */
    public static float[] getValueRangeForColorSetting(SXColorAdjustEffect.SXColorSettings settings) {
        return EffectJni.nGetValueRangeForColorSetting(settings.nValue);
    }

    public float getValueForSetting(SXColorAdjustEffect.SXColorSettings colorSettings) {
        if(getNativeEffect() > 0) {
            return EffectJni.nGetValueForColorSetting(mNativeEffect, colorSettings.nValue);
        }
        // With no native handle, every setting reads as 0, whatever its range.
        return 0;
    }

    public void setValue(SXColorAdjustEffect.SXColorSettings colorSetting, float value) {
        if(getNativeEffect() > 0) {
            EffectJni.nColorEffectSetValue(mNativeEffect, colorSetting.nValue, value);
        }
    }

    public void reset() {
        if(getNativeEffect() > 0) {
            EffectJni.nColorEffectReset(mNativeEffect);
        }
    }
}
