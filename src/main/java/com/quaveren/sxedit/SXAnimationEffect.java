/*
 * An effect of animation type whose resource is set and read through native calls on the effect
 * handle.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.types.SXEffectType;

public class SXAnimationEffect extends SXEffect {
    public SXAnimationEffect(long handle, long manager, String id) {
        super(handle, manager, id);
    }

    @Override
    public SXEffectType getType() {
        return SXEffectType.ANIMATION;
    }

    public boolean setResource(SXResource resource) {
        // Returns false without a native call when the effect handle is not positive or the
        // resource reports itself invalid.
        if (getNativeEffect() > 0 && resource.isValid()) {
            return nSetAnimationResource(mNativeEffect, resource.getNativeResource());
        }
        return false;
    }

    public SXResource getResource() {
        if (getNativeEffect() > 0) {
            long res = nAnimationResource(mNativeEffect);
            // A non-positive result means no resource and gives null; otherwise each call wraps
            // the handle in a new SXResource.
            if (res > 0) {
                return new SXResource(res);
            }
        }
        return null;
    }
}
