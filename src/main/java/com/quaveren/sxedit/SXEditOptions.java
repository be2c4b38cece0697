/*
 * Holds the editor's output settings on the Java side and turns them into a native options object
 * when one is needed. The constructor and every setter raise the changed flag. getNativeOptions
 * reads all eight settings fields, creating the native object when no handle exists or deleting
 * and rebuilding it when the flag is set. destroy releases the handle, and finalize also calls it.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.types.SXPreviewScale;

public class SXEditOptions {
  /**
   * Only these four values come from the caller; scale, font file, source manager and cache size
   * keep the defaults from the field initialisers below.
   */
  public SXEditOptions(String license, int width, int height, int fps) {
    this.license = license;
    this.width = width;
    this.height = height;
    this.fps = fps;
    changed = true;
  }

  /**
   * Only a positive handle is deleted, and it is zeroed afterwards, so a second call, or finalize
   * after an explicit destroy, does nothing.
   */
  public void destroy() {
    if (mNativeOptions > 0) {
      nDeleteEditOptions(mNativeOptions);
      mNativeOptions = 0;
    }
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
    changed = true;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
    changed = true;
  }

  public int getFps() {
    return fps;
  }

  public void setFps(int fps) {
    this.fps = fps;
    changed = true;
  }

  public String getLicense() {
    return license;
  }

  public void setLicense(String license) {
    this.license = license;
    changed = true;
  }

  public SXPreviewScale getScale() {
    return scale;
  }

  public void setScale(SXPreviewScale scale) {
    this.scale = scale;
    changed = true;
  }

  public String getFontFile() {
    return fontFile;
  }

  public void setFontFile(String fontFile) {
    this.fontFile = fontFile;
    changed = true;
  }

  public boolean isEnableSourceManager() {
    return enableSourceManager;
  }

  public void setEnableSourceManager(boolean enableSourceManager) {
    this.enableSourceManager = enableSourceManager;
    changed = true;
  }

  public long getCacheSize() {
    return cacheSize;
  }

  public void setCacheSize(long cacheSize) {
    this.cacheSize = cacheSize;
    changed = true;
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    destroy();
  }

  /**
   * Package-private bridge to the engine: a zero handle causes creation, and a positive handle
   * with changed set is deleted and then recreated so the setter values reach native code. scale
   * must be non-null here, because its ordinal is passed as the native scale index.
   */
  long getNativeOptions() {
    if (mNativeOptions == 0) {
      mNativeOptions = nCreateEditOptions(license, width, height, fps, scale.ordinal(), fontFile, enableSourceManager, cacheSize);
    } else if (mNativeOptions > 0 && changed) {
      nDeleteEditOptions(mNativeOptions);
      mNativeOptions = nCreateEditOptions(license, width, height, fps, scale.ordinal(), fontFile, enableSourceManager, cacheSize);
    }
    return mNativeOptions;
  }

  private int width = 720;           /* 输出文件基准width */
  private int height = 1280;         /* 输出文件基准height */
  private int fps = 20;              /* 输出文件fps */
  private String license = "";       /* 输出文件license */
  private SXPreviewScale scale = SXPreviewScale.Scale100;        /* 预览缩放比例 */
  private String fontFile= null;
  private boolean enableSourceManager = false; /* 是否启用sourceManager 默认是 false */
  private long cacheSize = 300;        /* 预览时的cache size */

  /**
   * Native handle; zero means it has not been created yet or was already destroyed.
   */
  private long mNativeOptions;
  private boolean changed = false;

  private static native void nDeleteEditOptions(long nativeOptions);
  private static native long nCreateEditOptions(String license, int width, int height, int fps,
                                                int scale, String fontFile, boolean enableSourceManager, long cacheSize);
}
