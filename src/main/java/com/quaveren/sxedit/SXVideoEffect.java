/*
 * Video effect variant of SXEffect that reports VIDEO_EFFECT as its type and reads or replaces its
 * resource through native calls on the effect handle.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.types.SXEffectType;

public class SXVideoEffect extends SXEffect {

    @Override
    public SXEffectType getType() {
        return SXEffectType.VIDEO_EFFECT;
    }

    public boolean setResource(SXResource resource) {
        if (getNativeEffect() > 0 && resource.isValid()) {
            return nSetVideoEffectResource(mNativeEffect, resource.getNativeResource());
        }
        return false;
    }

    /**
     * Wraps a fresh SXResource on each call; returns null when the effect or resource handle is
     * not positive.
     */
    public SXResource getResource() {
        if (getNativeEffect() > 0) {
            long res = nVideoEffectResource(mNativeEffect);
            if (res > 0) {
                return new SXResource(res);
            }
        }
        return null;
    }

    public SXVideoEffect(long nativeEffect, long nativeManager, String effectId) {
        super(nativeEffect, nativeManager, effectId);
    }
}
