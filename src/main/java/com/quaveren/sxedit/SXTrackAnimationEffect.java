/*
 * Wraps a native track-animation effect in the same shape as the text-animation wrapper, but typed
 * TRACK_ANIMATION and backed by the track-animation resource natives; each native call needs a
 * positive effect handle.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.types.SXEffectType;

public class SXTrackAnimationEffect extends SXEffect{

    public SXTrackAnimationEffect(long effect,long controller,String trackID) {
        super(effect, controller, trackID);
    }

    public SXEffectType getType() {
        return SXEffectType.TRACK_ANIMATION;
    }

    public boolean setResource(SXResource resource) {
        if(getNativeEffect()>0&&resource.isValid()){
            return nSetTrackAnimationResource(mNativeEffect,resource.getNativeResource());
        }
        return false;
    }

    public SXResource getResource() {
        if(getNativeEffect()>0){
            long nativeResource = nTrackAnimationResource(mNativeEffect);
            // Each positive handle gets a new SXResource wrapper; zero or negative yields null.
            return nativeResource>0?new SXResource(nativeResource):null;
        }
        return null;
    }
}
