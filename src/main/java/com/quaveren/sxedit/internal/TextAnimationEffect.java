/*
 * Exposes the speed, one-cycle duration and resource of a native text animation effect through
 * EffectJni. Every accessor first checks getNativeEffect(). When that value is not positive, the
 * accessor skips the native call and falls back to a default.
 */
package com.quaveren.sxedit.internal;

import android.text.TextUtils;

import com.quaveren.sxedit.effect.SXEffect;

public class TextAnimationEffect extends Effect {


    public TextAnimationEffect(long nativeEffect, long nativeManager, String groupName) {
        super(nativeEffect, nativeManager, groupName);
    }

    @Override
    public SXEffect.SXEffectType type() {
        return SXEffect.SXEffectType.TextAnimation;
    }

    public float speed() {
        if (getNativeEffect() > 0) {
            return EffectJni.nTextAnimationSpeed(mNativeEffect);
        }
        // Without a native effect the speed reads as 1, and durationOfOneCycle reads as 0.
        return 1f;
    }

    public void setSpeed(float speed) {
        if (getNativeEffect() > 0) {
            EffectJni.nTextAnimationSetSpeed(mNativeEffect, speed);
        }
    }

    public double durationOfOneCycle() {
        if (getNativeEffect() > 0) {
            return EffectJni.nTextAnimDurationOfOneCycle(mNativeEffect);
        }
        return 0.0f;
    }

    public void setDurationOfOneCycle(double duration) {
        if (getNativeEffect() > 0) {
            EffectJni.nTextAnimSetDurationOfOneCycle(mNativeEffect,duration);
        }
    }

    public boolean setResource(String uri){
        // A null or empty uri returns false without reaching native code, the same result as a
        // missing effect.
        if(getNativeEffect() > 0 && !TextUtils.isEmpty(uri)){
            return EffectJni.nSetTextAnimationResource(mNativeEffect,uri);
        }
        return false;
    }
}
