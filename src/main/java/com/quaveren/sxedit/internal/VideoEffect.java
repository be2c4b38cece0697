/*
 * Wraps a native video effect and lets its resource path be replaced through EffectJni, provided
 * the native effect value is positive.
 */
package com.quaveren.sxedit.internal;

import android.text.TextUtils;

import com.quaveren.sxedit.effect.SXEffect;

public class VideoEffect extends Effect {

    public VideoEffect(long nativeManager, long nativeEffect, String effectID) {
        super(nativeManager, nativeEffect, effectID);
    }

    @Override
    public SXEffect.SXEffectType type() {

        return SXEffect.SXEffectType.VideoEffect;
    }

    public boolean setResource(String resource) {
        // Both conditions must hold before native code is reached: a positive native effect, and a
        // resource that is neither null nor empty. Otherwise false is returned without any native
        // call.
        if (getNativeEffect() > 0 && !TextUtils.isEmpty(resource)) {
            boolean res = EffectJni.nSetVideoEffectResource(mNativeEffect, resource);
            return res;
        }

        return false;
    }
}
