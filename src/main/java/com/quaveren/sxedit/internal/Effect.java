/*
 * Base for effects attached to a track and identified by effect id plus track id. Each accessor
 * first re-resolves the native effect through getNativeEffect from the manager, track id, effect
 * id and subclass type, then reads or writes through EffectJni. When that lookup gives zero or
 * below, getters return 0 or None and setters do nothing.
 */
package com.quaveren.sxedit.internal;

import com.quaveren.sxedit.effect.SXEffect;

public abstract class Effect {

    protected String mEffectId;
    protected long mNativeEffect;
    protected long mNativeManager;
    protected String mTrackId;

    /**
     * Only the effect id is read from the given handle; the handle itself is looked up again on
     * each access.
     */
    public Effect(long nativeEffect, long nativeManager, String trackId) {
        this.mEffectId = EffectJni.nGetEffectId(nativeEffect);
        this.mNativeManager = nativeManager;
        this.mTrackId = trackId;
    }

    public abstract SXEffect.SXEffectType type();

    protected long getNativeEffect() {
        // The subclass type ordinal is part of the lookup key, and the result overwrites
        // mNativeEffect each time.
        mNativeEffect = EffectJni.nGetNativeEffect(mNativeManager, mTrackId, mEffectId, type().ordinal());
        return mNativeEffect;
    }

    /**
     * 开始时间
     */
    public double startTime() {
        if (getNativeEffect() > 0) {
            return EffectJni.nStartTime(mNativeEffect);
        }
        return 0;
    }

    /**
     * 开始时间
     */
    public void setStartTime(double startTime) {
        if (getNativeEffect() > 0)
            EffectJni.nSetStartTime(mNativeEffect, startTime);
    }

    /**
     * 持续时间
     */
    public double duration() {
        if (getNativeEffect() > 0) {
            return EffectJni.nDuration(mNativeEffect);
        }
        return 0;
    }

    /**
     * 持续时间
     */
    public void setDuration(double duration) {
        if (getNativeEffect() > 0) {
            EffectJni.nSetDuration(mNativeEffect, duration);
        }
    }

    /**
     * 这个特效的id
     */
    public String getEffectId() {
        return mEffectId;
    }

    /**
     * 这个基础素材原始时长
     */
    public double resourceDuration() {
        if (getNativeEffect() > 0) {
            return EffectJni.nResourceDuration(mNativeEffect);
        }
        return 0;
    }

    /**
     * 设置距离哪个track时长一致
     */
    public void setEffectFollowType(SXEffect.SXEffectTimeFollowType type) {
        if (getNativeEffect() > 0)
            EffectJni.nSetFollowType(mNativeEffect, type.ordinal());
    }

    /**
     * 获取距离的track
     */
    public SXEffect.SXEffectTimeFollowType followType() {
        if (getNativeEffect() > 0) {
            int nFollowType = EffectJni.nFollowType(mNativeEffect);
            // The native int is mapped to the enum by ordinal, so both sides must keep the same
            // order.
            return SXEffect.SXEffectTimeFollowType.values()[nFollowType];
        }
        return SXEffect.SXEffectTimeFollowType.None;
    }

    @Override
    public boolean equals(Object obj) {
        // Two effects are equal when their effect ids match, whatever their track or subclass.
        if (obj instanceof Effect) {
            return mEffectId.equals(((Effect) obj).mEffectId);
        }
        return false;
    }
}
