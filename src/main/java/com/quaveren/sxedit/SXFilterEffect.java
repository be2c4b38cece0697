/*
 * Filter effect wrapper that adds opacity and resource access on top of the base effect lookup.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.types.SXEffectType;

public class SXFilterEffect extends SXEffect {
  public SXFilterEffect(long nativeEffect, long nativeManager, String trackId) {
    super(nativeEffect, nativeManager, trackId);
  }

  @Override
  public SXEffectType getType() {
    return SXEffectType.FILTER;
  }

  public void setAlpha(float alpha) {
    if (getNativeEffect() > 0) {
      nFilterSetAlpha(mNativeEffect, alpha);
    }
  }

  /**
   * Reports full opacity, 1.0, when the effect cannot be resolved, unlike the base getters, which
   * fall back to 0.
   */
  public float getAlpha() {
    if (getNativeEffect() > 0) {
      return nFilterGetAlpha(mNativeEffect);
    } else {
      return 1.0f;
    }
  }

  /**
   * resource must be non-null; an invalid resource returns false without touching native state.
   */
  public boolean setResource(SXResource resource) {
    if (getNativeEffect() > 0 && resource.isValid()) {
      return nSetFilterResource(mNativeEffect, resource.getNativeResource());
    } else {
      return false;
    }
  }

  /**
   * Each call wraps the native resource in a new SXResource; a non-positive resource handle gives
   * null.
   */
  public SXResource getResource() {
    if (getNativeEffect() > 0){
      long nativeResource = nFilterResource(mNativeEffect);
      if (nativeResource > 0){
        return new SXResource(nativeResource);
      } else {
        return null;
      }
    } else {
      return null;
    }
  }
}
