/*
 * Wraps a native camera-template config loaded from a file path together with a render-context
 * handle, and forwards beauty, chroma-key and face-reshape settings to native code through that
 * handle. The config is created in the constructor, reached by package code through config(), and
 * freed by release or, if that is never called, by finalize. The render context arrives later
 * through setRenderContext. Until then, beauty and chroma-key calls do nothing and their getters
 * return 0 or false, while face-reshape calls still reach native code with whatever handle is set.
 */
package com.quaveren.sxvideoengine;

public class SXCameraTemplate {
    /**
     * Native template config from createCameraTemplate; isValid treats 0 as invalid, and release
     * sets it back to 0.
     */
    private long mNativeConfig;
    /**
     * Render context handle, 0 until package code calls setRenderContext; beauty and chroma-key
     * methods check it, face-reshape methods do not.
     */
    private long mRenderContext;

    public SXCameraTemplate(String path) {
        mNativeConfig = SXVideo.createCameraTemplate(path);
    }

    long config() {
        return mNativeConfig;
    }

    public boolean isValid() {
        return mNativeConfig != 0;
    }

    /**
     * Zeroing the field after freeing makes isValid report false from then on.
     */
    public void release() {
        SXVideo.releaseConfig(mNativeConfig);
        mNativeConfig = 0;
    }

    /**
     * Runs release from the garbage collector's finalizer, so a template that was never released
     * explicitly still frees its config.
     */
    @Override
    protected void finalize() {
        release();
    }

    /**
     * Each beauty call is a no-op without a render context; the getters then return false or 0,
     * which a caller cannot tell apart from a real zero setting.
     */
    public void enableBeauty() {
        if (mRenderContext == 0) {
            return;
        }
        nEnableBeauty(mRenderContext);
    }

    public void disableBeauty() {
        if (mRenderContext == 0) {
            return;
        }
        nDisableBeauty(mRenderContext);
    }

    public boolean beautyEnabled() {
        if (mRenderContext == 0) {
            return false;
        }
        return nBeautyEnabled(mRenderContext);
    }

    /**
     * Float beauty parameters are forwarded unchanged, with no range check on the Java side.
     */
    public void setBlurAmount(float blurAmount) {
        if (mRenderContext == 0) {
            return;
        }
        nSetBlurAmount(mRenderContext, blurAmount);
    }

    public void setSkinColorRange(float range) {
        if (mRenderContext == 0) {
            return;
        }
        nSetSkinColorRange(mRenderContext, range);
    }

    public void setWhiten(float whiten) {
        if (mRenderContext == 0) {
            return;
        }
        nSetWhiten(mRenderContext, whiten);
    }

    public void setRedden(float redden) {
        if (mRenderContext == 0) {
            return;
        }
        nSetRedden(mRenderContext, redden);
    }

    public void setPinking(float pinking) {
        if (mRenderContext == 0) {
            return;
        }
        nSetPinking(mRenderContext, pinking);
    }

    public float getBlurAmount() {
        if (mRenderContext == 0) {
            return 0;
        }
        return nGetBlurAmount(mRenderContext);
    }

    public float getSkinColorRange() {
        if (mRenderContext == 0) {
            return 0;
        }
        return nGetSkinColorRange(mRenderContext);
    }

    public float getWhiten() {
        if (mRenderContext == 0) {
            return 0;
        }
        return nGetWhiten(mRenderContext);
    }

    public float getRedden() {
        if (mRenderContext == 0) {
            return 0;
        }
        return nGetRedden(mRenderContext);
    }

    public float getPinking() {
        if (mRenderContext == 0) {
            return 0;
        }
        return nGetPinking(mRenderContext);
    }

    /**
     * Package-private; until this runs with a nonzero handle, beauty and chroma-key settings are
     * silently dropped.
     */
    void setRenderContext(long renderContext) {
        mRenderContext = renderContext;
    }

    /**
     * Chroma-key methods use the same guard: setters skip and getters return 0 while there is no
     * render context.
     */
    public void enableChromaKey() {
        if (mRenderContext != 0) {
            nEnableChromaKey(mRenderContext);
        }
    }

    public void disableChromaKey() {
        if (mRenderContext != 0) {
            nDisableChromaKey(mRenderContext);
        }
    }

    public void setChromaKeyColor(int color) {
        if (mRenderContext != 0) {
            nSetChromaKeyColor(mRenderContext, color);
        }
    }

    public void setChromaKeySimilarity(float similarity) {
        if (mRenderContext != 0) {
            nSetChromaKeySimilarity(mRenderContext, similarity);
        }
    }

    public void setChromaKeySmoothness(float smoothness) {
        if (mRenderContext != 0) {
            nSetChromaKeySmoothness(mRenderContext, smoothness);
        }
    }

    public void setChromaKeySpillReduce(float spillReduce) {
        if (mRenderContext != 0) {
            nSetChromaKeySpillReduce(mRenderContext, spillReduce);
        }
    }

    public int getChromaKeyColor() {
        if (mRenderContext != 0) {
            return nGetChromaKeyColor(mRenderContext);
        }
        return 0;
    }

    public float getChromaKeySimilarity() {
        if (mRenderContext != 0) {
            return nGetChromaKeySimilarity(mRenderContext);
        }
        return 0;
    }

    public float getChromaKeySmoothness() {
        if (mRenderContext != 0) {
            return nGetChromaKeySmoothness(mRenderContext);
        }
        return 0;
    }

    public float getChromaKeySpillReduce() {
        if (mRenderContext != 0) {
            return nGetChromaKeySpillReduce(mRenderContext);
        }
        return 0;
    }

    /**
     * Face-reshape setters and getters pass mRenderContext straight to native code even while it
     * is still 0.
     */
    public void setFaceReshapeEnable(boolean enable) {
        nSetFaceReshapeEnable(mRenderContext, enable);
    }

    /**
     * Int reshape values are forwarded unchanged, with no range check on the Java side.
     */
    public void setSmallChin(int value) {
        nSetSmallChin(mRenderContext, value);
    }

    public void setBigEye(int value) {
        nSetBigEye(mRenderContext, value);
    }

    public void setChinStrength(int value) {
        nSetChinStrength(mRenderContext, value);
    }

    public void setSmallFace(int value) {
        nSetSmallFace(mRenderContext, value);
    }

    public void setSmallMouth(int value) {
        nSetSmallMouth(mRenderContext, value);
    }

    public void setNoseStrength(int value) {
        nSetNoseStrength(mRenderContext, value);
    }

    public void setNoseWidth(int value) {
        nSetNoseWidth(mRenderContext, value);
    }

    public void setForeHeadStrength(int value) {
        nSetForeHeadStrength(mRenderContext, value);
    }

    public boolean isFaceReshapeEnabled() {
        return nIsFaceReshapeEnabled(mRenderContext);
    }

    public int getSmallChin() {
        return nGetSmallChin(mRenderContext);
    }

    public int getBigEye() {
        return nGetBigEye(mRenderContext);
    }

    public int getChinStrength() {
        return nGetChinStrength(mRenderContext);
    }

    public int getSmallFace() {
        return nGetSmallFace(mRenderContext);
    }

    public int getSmallMouth() {
        return nGetSmallMouth(mRenderContext);
    }

    public int getNoseStrength() {
        return nGetNoseStrength(mRenderContext);
    }

    public int getNoseWidth() {
        return nGetNoseWidth(mRenderContext);
    }

    public int getForeHeadStrength() {
        return nGetForeHeadStrength(mRenderContext);
    }

    /**
     * Beauty and chroma-key natives are instance methods, so the native side also receives this
     * template object.
     */
    native void nEnableBeauty(long renderContext);
    native void nDisableBeauty(long renderContext);
    native boolean nBeautyEnabled(long renderContext);

    native void nSetBlurAmount(long renderContext, float blurAmount);
    native void nSetSkinColorRange(long renderContext, float range);
    native void nSetWhiten(long renderContext, float whiten);
    native void nSetRedden(long renderContext, float redden);
    native void nSetPinking(long renderContext, float pinking);

    native float nGetBlurAmount(long renderContext);
    native float nGetSkinColorRange(long renderContext);
    native float nGetWhiten(long renderContext);
    native float nGetRedden(long renderContext);
    native float nGetPinking(long renderContext);

    native void nEnableChromaKey(long renderContext);
    native void nDisableChromaKey(long renderContext);

    native float nGetChromaKeySimilarity(long renderContext);
    native float nGetChromaKeySmoothness(long renderContext);
    native int nGetChromaKeyColor(long renderContext);
    native float nGetChromaKeySpillReduce(long renderContext);

    native void nSetChromaKeySimilarity(long renderContext, float similarity);
    native void nSetChromaKeySmoothness(long renderContext, float smoothness);
    native void nSetChromaKeyColor(long renderContext, int chromaKeyColor);
    native void nSetChromaKeySpillReduce(long renderContext, float spillReduce);

    /**
     * Face-reshape natives are static, so the native side receives only the class and the handle,
     * not this template.
     */
    static native void nSetFaceReshapeEnable(long renderContext, boolean enable);
    static native void nSetSmallChin(long renderContext, int value);
    static native void nSetBigEye(long renderContext, int value);
    static native void nSetChinStrength(long renderContext, int value);
    static native void nSetSmallFace(long renderContext, int value);
    static native void nSetSmallMouth(long renderContext, int value);
    static native void nSetNoseStrength(long renderContext, int value);
    static native void nSetNoseWidth(long renderContext, int value);
    static native void nSetForeHeadStrength(long renderContext, int value);
    static native boolean nIsFaceReshapeEnabled(long renderContext);
    static native int nGetSmallChin(long renderContext);
    static native int nGetBigEye(long renderContext);
    static native int nGetChinStrength(long renderContext);
    static native int nGetSmallFace(long renderContext);
    static native int nGetSmallMouth(long renderContext);
    static native int nGetNoseStrength(long renderContext);
    static native int nGetNoseWidth(long renderContext);
    static native int nGetForeHeadStrength(long renderContext);
}
