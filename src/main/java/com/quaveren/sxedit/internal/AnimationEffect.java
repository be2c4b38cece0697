/*
 * Wraps a native animation effect handle and passes speed, cycle duration and resource changes to
 * EffectJni, but only while getNativeEffect() is positive. Without a handle, the getters return
 * fixed defaults and the setters do nothing.
 */
package com.quaveren.sxedit.internal;

import android.text.TextUtils;

import com.quaveren.sxedit.effect.SXEffect;

public class AnimationEffect extends Effect {

    public AnimationEffect(long nativeEffect, long nativeManager, String nodeId) {
        super(nativeEffect, nativeManager, nodeId);
    }

    @Override
    public SXEffect.SXEffectType type() {
        return SXEffect.SXEffectType.Animation;
    }

    public float speed() {
        if(getNativeEffect() > 0) {
            return EffectJni.nAnimationGetSpeed(mNativeEffect);
        }
        // With no native handle, the speed falls back to 1, not 0.
        return 1;
    }

    public void setSpeed(float speed) {
        if(getNativeEffect() > 0) {
            EffectJni.nAnimationSetSpeed(mNativeEffect, speed);
        }
    }

    public double durationOfOneCycle() {
        if(getNativeEffect() > 0) {
            return EffectJni.nAnimationDurationOfOneCycle(mNativeEffect);
        }
        // With no native handle, the cycle duration is reported as 0.
        return 0;
    }

    public void setDurationOfOneCycle(double durationOfOneCycle) {
        if(getNativeEffect() > 0) {
            EffectJni.nAnimationSetDurationOfOneCycle(mNativeEffect, durationOfOneCycle);
        }
    }

    public boolean setResource(String resourcePath) {
        // A null or empty path is rejected before native code is reached. It returns false, the
        // same as when there is no handle.
        if(getNativeEffect() > 0 && !TextUtils.isEmpty(resourcePath)) {
            return EffectJni.nSetAnimationResource(mNativeEffect, resourcePath);
        }
        return false;
    }
}
