/*
 * Wraps a native filter effect and forwards alpha and resource changes to EffectJni only while
 * getNativeEffect() reports a positive handle.
 */
package com.quaveren.sxedit.internal;

import android.text.TextUtils;

import com.quaveren.sxedit.effect.SXEffect;

public class FilterEffect extends Effect {
    public FilterEffect(long nativeEffect, long nativeCompositionManager, String trackId) {
        super(nativeEffect, nativeCompositionManager, trackId);
    }

    @Override
    public SXEffect.SXEffectType type() {
        return SXEffect.SXEffectType.Filter;
    }

    public void setAlpha(float alpha) {
        if (getNativeEffect() > 0) {
            EffectJni.nFilterSetAlpha(mNativeEffect, alpha);
        }
    }

    public float alpha() {
        if (getNativeEffect() > 0) {
            return EffectJni.nFilterGetAlpha(mNativeEffect);
        }

        // Without a native effect, alpha reads as fully opaque, 1.
        return 1.f;
    }

    public boolean setResource(String resourcePath) {
        // An empty or null path is refused before the native call, and false is returned.
        if (getNativeEffect() > 0 && !TextUtils.isEmpty(resourcePath)) {
            return EffectJni.nSetFilterResource(mNativeEffect, resourcePath);
        }

        return false;
    }
}
