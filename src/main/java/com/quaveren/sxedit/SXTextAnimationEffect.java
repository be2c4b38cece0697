/*
 * Wraps a native text-animation effect on a track, reporting TEXT_ANIMATION as its type and
 * setting or reading its resource through native calls that run only when getNativeEffect returns
 * a positive handle.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.types.SXEffectType;

public class SXTextAnimationEffect extends SXEffect{
    public SXTextAnimationEffect(long effect,long controller,String trackID) {
        super(effect, controller, trackID);
    }

    public SXEffectType getType() {
        return SXEffectType.TEXT_ANIMATION;
    }

    public boolean setResource(SXResource resource) {
        if(getNativeEffect()>0&&resource.isValid()){
            return nSetTextAnimationResource(mNativeEffect,resource.getNativeResource());
        }
        return false;
    }

    public SXResource getResource() {
        if(getNativeEffect()>0){
            long nativeResource = nTextAnimationResource(mNativeEffect);
            // A non-positive native handle means no resource, so null is returned instead of a
            // wrapper.
            return nativeResource>0?new SXResource(nativeResource):null;
        }
        return null;
    }
}
