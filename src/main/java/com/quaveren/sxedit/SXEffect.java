/*
 * Base wrapper for one effect that lives inside the native edit manager, found by manager handle,
 * track id, effect id and the subclass's effect type. Each accessor first calls getNativeEffect,
 * which looks the native effect up again and stores the result in mNativeEffect, and only then
 * passes that field to a static native call. When the lookup gives a non-positive handle, getters
 * fall back to 0 or null and setters do nothing. The static natives are also used by subclasses
 * such as the filter effect.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.types.SXEffectTimeExtendType;
import com.quaveren.sxedit.types.SXEffectTimeFollowType;
import com.quaveren.sxedit.types.SXEffectType;

public abstract class SXEffect extends SXBaseImpl {
  public String getEffectId() {
    return mEffectId;
  }

  public double getStartTime() {
    // getNativeEffect must run before mNativeEffect is read, because it refreshes that field;
    // reading the field on its own could use a stale or zero handle.
    if (getNativeEffect() > 0) {
      return nStartTime(mNativeEffect);
    } else {
      return 0;
    }
  }

  public void setStartTime(double startTime) {
    if (getNativeEffect() > 0) {
      nSetStartTime(mNativeEffect, startTime);
    }
  }

  public double getDuration() {
    if (getNativeEffect() > 0) {
      return nDuration(mNativeEffect);
    } else {
      return 0;
    }
  }

  public void setDuration(double duration) {
    if (getNativeEffect() > 0) {
      nSetDuration(mNativeEffect, duration);
    }
  }

  public void setSpeed(float speed) {
    if (getNativeEffect() > 0) {
      nSetSpeed(mNativeEffect, speed);
    }
  }

  public float getSpeed() {
    if (getNativeEffect() > 0) {
      return nSpeed(mNativeEffect);
    } else {
      return 0;
    }
  }

  public double getDurationOfOneCycle() {
    if (getNativeEffect() > 0) {
      return nDurationOfOneCycle(mNativeEffect);
    } else {
      return 0;
    }
  }

  public void setDurationOfOneCycle(double duration) {
    if (getNativeEffect() > 0) {
      nSetDurationOfOneCycle(mNativeEffect, duration);
    }
  }

  public void setEffectFollowType(SXEffectTimeFollowType followType) {
    if (getNativeEffect() > 0) {
      nSetFollowType(mNativeEffect, followType.ordinal());
    }
  }

  /**
   * The native int is used directly as an index into the enum's declaration order, matching the
   * ordinal the setter sends; an index outside that range throws ArrayIndexOutOfBoundsException.
   * Returns null when the effect cannot be resolved.
   */
  public SXEffectTimeFollowType getEffectFollowType() {
    SXEffectTimeFollowType ret = null;
    if (getNativeEffect() > 0) {
      int ordinal = nFollowType(mNativeEffect);
      ret = SXEffectTimeFollowType.values()[ordinal];
    }
    return ret;
  }

  public void setEffectExtendType(SXEffectTimeExtendType extendType) {
    if (getNativeEffect() > 0) {
      nSetExtendType(mNativeEffect, extendType.ordinal());
    }
  }

  /**
   * Uses the same ordinal mapping as the follow type, and returns null when the effect cannot be
   * resolved.
   */
  public SXEffectTimeExtendType getExtendType() {
    SXEffectTimeExtendType ret = null;
    if (getNativeEffect() > 0) {
      int ordinal = nExtendType(mNativeEffect);
      ret = SXEffectTimeExtendType.values()[ordinal];
    }
    return ret;
  }

  /**
   * Two wrappers are equal when their effect ids match, whatever their track, manager or type;
   * mEffectId must be non-null on the receiver.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof SXEffect){
      return mEffectId.equals(((SXEffect)obj).mEffectId);
    } else {
      return false;
    }
  }

  /**
   * Subclasses return a fixed type, and its ordinal is passed to the native lookup together with
   * the ids.
   */
  public abstract SXEffectType getType();

  protected String mEffectId;
  /**
   * Holds the result of the last lookup; it stays 0 until getNativeEffect first runs, since the
   * constructor does not set it.
   */
  protected long mNativeEffect;
  protected long mNativeManager;
  protected String mTrackId;

  /**
   * Only the effect id is read from the passed handle; after that the effect is always reached
   * through the manager and the track id, not through this handle.
   */
  public SXEffect(long nativeEffect, long nativeManager, String trackId) {
    mEffectId = nGetEffectId(nativeEffect);
    mNativeManager = nativeManager;
    mTrackId = trackId;
  }

  public long getNativeEffect() {
    mNativeEffect = nGetNativeEffect(mNativeManager, mTrackId, mEffectId, getType().ordinal());
    return mNativeEffect;
  }

  /**
   * Lets the shared base get the effect handle the same way the accessors do, so the effect is
   * looked up again on each call.
   */
  @Override
  long getNativeHandle() {
    return getNativeEffect();
  }

  static native boolean nGenericEffectAttribute(long nativeEffect, String key);
  static native boolean nGenericEffectSetAttributeString(long nativeEffect, String key, String value);
  static native boolean nGenericEffectSetAttributeColor(long nativeEffect, String key, String value);
  static native boolean nGenericEffectSetAttributeInt(long nativeEffect, String key, int value);
  static native boolean nGenericEffectSetAttributeFloat(long nativeEffect, String key, float value);
  static native long nAnimationResource(long nativeEffect);
  static native boolean nSetAnimationResource(long nativeEffect, long nativeResource);
  static native long nVideoEffectResource(long nativeEffect);
  static native boolean nSetVideoEffectResource(long nativeEffect, long nativeResource);
  static native long nTrackAnimationResource(long nativeEffect);
  static native boolean nSetTrackAnimationResource(long nativeEffect, long nativeResource);
  static native long nTextAnimationResource(long nativeEffect);
  static native boolean nSetTextAnimationResource(long nativeEffect, long nativeResource);
  static native float nFilterGetAlpha(long nativeEffect);
  static native void nFilterSetAlpha(long nativeEffect, float alpha);
  static native long nFilterResource(long nativeEffect);
  static native boolean nSetFilterResource(long nativeEffect, long nativeResource);
  static native boolean nGenericEffectReset(long nativeEffect);

  static native String nGetEffectId(long nativeEffect);
  static native double nDuration(long nativeEffect);
  static native double nResourceDuration(long nativeEffect);
  static native void nSetDuration(long nativeEffect, double duration);
  static native void nSetStartTime(long nativeEffect, double start);
  static native double nStartTime(long nativeEffect);
  static native float nSpeed(long nativeEffect);
  static native void nSetSpeed(long nativeEffect, float speed);
  static native double nDurationOfOneCycle(long nativeEffect);
  static native void nSetDurationOfOneCycle(long nativeEffect, double oneCycleTime);
  static native int nFollowType(long nativeEffect);
  static native void nSetFollowType(long nativeEffect, int followType);
  static native int nExtendType(long nativeEffect);
  static native void nSetExtendType(long nativeEffect, int extendType);
  static native int nEffectType(long nativeEffect);
  static native long nGetNativeEffect(long nativeManager, String trackId, String effectId, int effectType);
}
