/*
 * Media track wrapper for speed, blend mode, crop, freeze, mask shape, speed curve and resource
 * operations. Each call reaches the track through the manager handle, the owner type value and the
 * track id inherited from the render track base, not through a track handle. Some methods skip
 * native code and return a default when the manager handle is not positive, while others call
 * native code regardless. The mask shape wrapper is cached in mShape, so repeated reads can return
 * the same object.
 */
package com.quaveren.sxedit;

import android.graphics.drawable.shapes.Shape;

import com.quaveren.sxedit.types.SXBlendMode;

public class SXMediaTrack extends SXRenderTrack {
  /**
   * Last SXShape wrapper returned by getMaskShape; it is replaced whenever the native mask handle
   * differs.
   */
  private SXShape mShape;

  public SXMediaTrack(long nativeTrack, long nativeManager, SXTrack.SXTrackOwnerType ownType) {
    super(nativeTrack, nativeManager, ownType);
  }

  /**
   * 设置变速
   */
  public void setSpeed(double speed) {
    if (mNativeManager > 0){
      nSetSpeed(mNativeManager, mOwnType.value, mTrackID, speed);
    }
  }

  /**
   * 获取播放速度
   */
  public double getSpeed() {
    // Returns 0 without calling native code when the manager handle is not positive.
    if (mNativeManager > 0){
      return nSpeed(mNativeManager, mOwnType.value, mTrackID);
    } else {
      return 0;
    }
  }

  public void setBlendMode(SXBlendMode blendMode){
    if (mNativeManager > 0) {
      nSetBlendMode(mNativeManager, mOwnType.value, mTrackID, blendMode.value);
    }
  }

  /**
   * Maps the native int back by a linear search over each constant's value field rather than its
   * ordinal; a code that matches no constant gives NORMAL. Unlike the setter, this calls native
   * code even when the manager handle is not positive.
   */
  public SXBlendMode getBlendMode(){
    SXBlendMode mode = SXBlendMode.NORMAL;
    int nBlendMode = nBlendMode(mNativeManager, mOwnType.value, mTrackID);
    for (SXBlendMode value : SXBlendMode.values()) {
      if (value.value == nBlendMode){
        mode = value;
        break;
      }
    }
    return mode;
  }

  public boolean isStaticImage() {
    return nIsStaticImage(mNativeManager, mOwnType.value, mTrackID);
  }

  public void setCropData(int cropWidth, int cropHeight, float[] cropData) {
    nSetCropData(mNativeManager, mOwnType.value, mTrackID, cropWidth, cropHeight, cropData);
  }

  public void setFreezeTime(double freezeTime) {
    nSetFreezeTime(mNativeManager, mOwnType.value, mTrackID, freezeTime);
  }

  public double getFreezeTime() {
    return nFreezeTime(mNativeManager, mOwnType.value, mTrackID);
  }

  public void cancelFreeze() {
    nCancelFreeze(mNativeManager, mOwnType.value, mTrackID);
  }

  public void setMaskShape(SXShape shape) {
    // A null shape passes handle 0 instead of reading a field from the shape.
    if (shape != null) {
      nSetMaskShape(mNativeManager, mOwnType.value, mTrackID, shape.mNativeShape);
    } else {
      nSetMaskShape(mNativeManager, mOwnType.value, mTrackID, 0);
    }
  }

  public boolean isInverseMaskShape() {
    return nIsInverseMaskShape(mNativeManager, mOwnType.value, mTrackID);
  }

  public void setInverseMaskShape(boolean inverse) {
    nSetInverseMaskShape(mNativeManager, mOwnType.value, mTrackID, inverse);
  }

  /**
   * A zero native handle gives null. Otherwise the cached wrapper is reused when it wraps the same
   * handle, so two reads with an unchanged mask return the identical object, while a new handle
   * builds a new wrapper.
   */
  public SXShape getMaskShape() {
    long nShape = nMaskShape(mNativeManager, mOwnType.value, mTrackID);
    if (nShape != 0){
      if (mShape == null || mShape.mNativeShape != nShape){
        mShape = new SXShape(nShape);
      }
      return mShape;
    } else {
      return null;
    }
  }

  public void removeMaskShape() {
    if (mNativeManager > 0){
      nRemoveMaskShape(mNativeManager, mOwnType.value, mTrackID);
    }
  }

  public void setMaskTransform(float[] transform) {
    if (mNativeManager > 0){
      nSetMaskTransform(mNativeManager, mOwnType.value, mTrackID, transform);
    }
  }

  public float[] getMaskTransform() {
    if (mNativeManager > 0) {
      return nMaskTransform(mNativeManager, mOwnType.value, mTrackID);
    } else {
      return null;
    }
  }

  /**
   * Wraps whatever handle native code returns, including 0, in a new SXResource on each call;
   * returns null only when the manager handle is not positive.
   */
  public SXResource getResource() {
    if (mNativeManager > 0) {
      return new SXResource(nResource(mNativeManager, mOwnType.value, mTrackID));
    } else {
      return null;
    }
  }

  /**
   * Builds a new SXAudio from this track's id, manager handle and owner type on each call, or
   * returns null when the manager handle is not positive.
   */
  public SXAudio getAudio() {
    if (mNativeManager > 0) {
      return new SXAudio(mTrackID, mNativeManager, mOwnType);
    } else {
      return null;
    }
  }

  /**
   * shape must be non-null, because its native handle is read directly; no manager check is made
   * here.
   */
  public void setSpeedByCurve(SXShape shape, double duration){
    nSetSpeedByCurve(mNativeManager, mOwnType.value, mTrackID, shape.mNativeShape, duration);
  }

  public boolean hasSpeedCurve(){
    return nHasSpeedCurve(mNativeManager, mOwnType.value, mTrackID);
  }

  public double getSpeedCurveRatio(){
    return nGetSpeedCurveRatio(mNativeManager, mOwnType.value, mTrackID);
  }

  /* return if replace successfully */
  public boolean replaceMediaResource(SXResource resource) {
    // A null resource returns false without calling native code.
    if (resource != null) {
      return nReplaceMediaResource(mNativeManager, mOwnType.value, mTrackID, resource.getNativeResource());
    }
    return false;
  }

  /* 不支持 get SpeedCurve() */
  public Shape getSpeedCurvePath(){
    return null;
  }

  /**
   * These static natives take the manager handle, owner type value and track id, which together
   * locate the track.
   */
  static native int nBlendMode(long nativeManager, int ownerType, String trackId);
  static native void nSetBlendMode(long nativeManager, int ownerType, String trackId, int blendMode);

  static native long nMediaAudio(long nativeManager, int ownerType, String trackId);
  static native boolean nIsStaticImage(long nativeManager, int ownerType, String trackId);
  static native void nSetSpeed(long nativeManager, int ownerType, String trackId, double speed);
  static native double nSpeed(long nativeManager, int ownerType, String trackId);
  static native void nSetCropData(long nativeManager, int ownerType, String trackId, int cropWidth, int cropHeight, float[] cropData);
  static native void nSetFreezeTime(long nativeManager, int ownerType, String trackId, double freezeTime);
  static native double nFreezeTime(long nativeManager, int ownerType, String trackId);
  static native void nCancelFreeze(long nativeManager, int ownerType, String trackId);

  static native void nSetMaskShape(long nativeManager, int ownerType, String trackId, long nativeShape);
  static native boolean nIsInverseMaskShape(long nativeManager, int ownerType, String trackId);
  static native void nSetInverseMaskShape(long nativeManager, int ownerType, String trackId, boolean inverse);
  static native void nRemoveMaskShape(long nativeManager, int ownerType, String trackId);
  static native long nMaskShape(long nativeManager, int ownerType, String trackId);
  static native void nSetMaskTransform(long nativeManager, int ownerType, String trackId, float[] transform);
  static native float[] nMaskTransform(long nativeManager, int ownerType, String trackId);
  static native long nResource(long nativeManager, int ownerType, String trackId);
  static native void nSetSpeedByCurve(long nativeManager, int ownerType, String trackId, long nativeShape, double duration);
  static native boolean nHasSpeedCurve(long nativeManager, int ownerType, String trackId);

  static native double nGetSpeedCurveRatio(long nativeManager, int ownerType, String trackId);
  static native boolean nReplaceMediaResource(long nativeManager, int ownerType, String trackId, long nativeResource);

}
