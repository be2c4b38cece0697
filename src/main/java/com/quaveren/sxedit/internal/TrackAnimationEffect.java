/*
 * Controls the playback speed, one-cycle duration and resource uri of a native track animation
 * effect through EffectJni. Each method checks getNativeEffect() first; when that value is not
 * positive, it skips native code and returns a fallback. Instances come from StickerTrack, which
 * passes its track id as the group name.
 */
package com.quaveren.sxedit.internal;

import android.text.TextUtils;

import com.quaveren.sxedit.effect.SXEffect;

public class TrackAnimationEffect extends Effect {

    public TrackAnimationEffect(long nativeEffect, long nativeManager, String groupName) {
        super(nativeEffect, nativeManager, groupName);
    }

    @Override
    public SXEffect.SXEffectType type() {
        return SXEffect.SXEffectType.TrackAnimation;
    }

    public float speed() {
        if (getNativeEffect() > 0) {
            return EffectJni.nTrackAnimationSpeed(mNativeEffect);
        }
        // Speed defaults to 1, and durationOfOneCycle to 0, when there is no native effect.
        return 1f;
    }

    public void setSpeed(float speed) {
        if (getNativeEffect() > 0) {
            EffectJni.nTrackAnimationSetSpeed(mNativeEffect, speed);
        }
    }

    public double durationOfOneCycle() {
        if (getNativeEffect() > 0) {
            return EffectJni.nTrackAnimDurationOfOneCycle(mNativeEffect);
        }
        return 0.0f;
    }

    public void setDurationOfOneCycle(double duration) {
        if (getNativeEffect() > 0) {
            EffectJni.nTrackAnimSetDurationOfOneCycle(mNativeEffect,duration);
        }
    }

    public boolean setResource(String uri){
        // A null or empty uri returns false without a native call.
        if(getNativeEffect() > 0 && !TextUtils.isEmpty(uri)){
            return EffectJni.nSetTrackAnimationResource(mNativeEffect,uri);
        }
        return false;
    }
}
