/*
 * Generic effect wrapper that reads and writes named attributes on the native effect, with enums
 * that list the attribute keys for face beauty, chroma key, colour adjustment and track matte.
 * Unlike the base accessors, these methods pass whatever getNativeEffect returns straight to
 * native code without checking that it is positive. Empty or null attribute names are rejected in
 * Java with null or false.
 */
package com.quaveren.sxedit;

import android.text.TextUtils;

import com.quaveren.sxedit.types.SXEffectType;
import com.quaveren.sxedit.types.SXGenericEffectType;

public class SXGenericEffect extends SXEffect {
  SXGenericEffect(long nativeEffect, long nativeManager, String trackId) {
    super(nativeEffect, nativeManager, trackId);
  }

  @Override
  public SXEffectType getType() {
    return SXEffectType.GENERIC_EFFECT;
  }

  public SXGenericEffectType getGenericEffectType() {
    SXGenericEffectType genericEffectType = null;

    // A negative native index means there is no type and gives null; a non-negative one indexes
    // the enum's declaration order.
    int index = nGetGenericEffectType(getNativeEffect());
    if (index >= 0) {
      genericEffectType = SXGenericEffectType.values()[index];
    }
    return genericEffectType;
  }

  public void resetAttributes() {
    nResetAttributes(getNativeEffect());
  }

  public Float getAttributeFloat(String attrName) {
    // TextUtils.isEmpty treats both null and the empty string as empty, so either one returns null
    // here.
    if (!TextUtils.isEmpty(attrName)){
      return nGetAttributeFloat(getNativeEffect(), attrName);
    }
    return null;
  }

  public Integer getAttributeInt(String attrName) {
    if (!TextUtils.isEmpty(attrName)) {
      return nGetAttributeInteger(getNativeEffect(), attrName);
    }
    return null;
  }

  public Integer getAttributeColor(String attrName) {
    if (!TextUtils.isEmpty(attrName)) {
      return nGetAttributeColor(getNativeEffect(), attrName);
    }
    return null;
  }

  public boolean setAttribute(String attrName, int attrValue) {
    if (!TextUtils.isEmpty(attrName)) {
      return nSetAttribute(getNativeEffect(), attrName, attrValue);
    }
    return false;
  }

  public boolean setAttribute(String attrName, float attrValue) {
    if (!TextUtils.isEmpty(attrName)) {
      return nSetAttribute(getNativeEffect(), attrName, attrValue);
    }
    return false;
  }

  /**
   * Bits 16-23, 8-15 and 0-7 of the packed int are sent as red, green and blue, each divided by
   * 255, and the top byte is dropped; the mask after each shift also removes sign extension. For
   * 0xFF3366CC this sends 0.2, 0.4 and 0.8.
   */
  public boolean setAttributeColor(String attrName, int attrValue) {
    if (!TextUtils.isEmpty(attrName)) {
      return nSetAttributeColor(getNativeEffect(), attrName, (attrValue >> 16 & 0xff) / 255.0f, (attrValue >> 8 & 0xff) / 255.0f, (attrValue & 0xff) / 255.0f);
    }
    return false;
  }

  private native int nGetGenericEffectType(long nativeEffect);
  private native void nResetAttributes(long nativeEffect);
  private native Float nGetAttributeFloat(long nativeEffect, String attrName);
  private native Integer nGetAttributeInteger(long nativeEffect, String attrName);
  private native Integer nGetAttributeColor(long nativeEffect, String attrName);
  private native boolean nSetAttribute(long nativeEffect, String attrName, int attrValue);
  private native boolean nSetAttribute(long nativeEffect, String attrName, float attrValue);
  private native boolean nSetAttributeColor(long nativeEffect, String attrName, float r, float g, float b);

  public enum FaceBeautyAttrs{
    BLUR("blur"),
    SKIN_RANGE("skin_range"),
    WHITEN("whiten"),
    REDDEN("redden"),
    PINKING("pinking"),
    SKIN_HUE("skin_hue"),
    ;
    /**
     * Attribute key string, separate from Enum.name(), which returns the constant's name, such as
     * BLUR.
     */
    final public String name;

    FaceBeautyAttrs(String name) {
      this.name = name;
    }
  }

  public enum ChromaKeyAttrs {
    COLOR("color"),
    SIMILARITY("similarity"),
    SMOOTHNESS("smoothness"),
    SPILL_REDUCE("spill_reduce"),
    EDGE_THIN("edge_thin"),
    EDGE_FEATHER("edge_feather"),
    ;
    private final String name;

    ChromaKeyAttrs(String attrName){
      name = attrName;
    }
  }

  public enum ColorAdjustmentAttrs {
    BRIGHTNESS(1,"brightness"),
    CONTRAST(2, "contrast"),
    SATURATION(4, "saturation"),
    SHARPEN(8, "sharpen"),
    HIGHLIGHT(16, "highlight"),
    SHADOW(32, "shadow"),
    EXPOSURE(64, "exposure"),
    HUE(128, "hue"),
    CCT(256, "cct"),
    ;
    /**
     * Each value is a distinct single bit from 1 to 256, so several can be OR-ed into one mask
     * without overlapping.
     */
    final public int nValue;
    final public String name;

    ColorAdjustmentAttrs(int value, String attrName) {
      nValue = value;
      name = attrName;
    }
  }

  public enum TrackMatteAttrs {
    PATH("path"),
    TYPE("type"),
    ;
    final public String name;
    TrackMatteAttrs(String name) {
      this.name = name;
    }
  }
}
