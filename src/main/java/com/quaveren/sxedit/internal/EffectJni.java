/*
 * Declares static JNI entry points for effects held by native code; all but one take a native
 * effect handle as their first argument. A handle comes from nGetNativeEffect, looked up through a
 * composition manager, a track id, an identify string and a type. It is then passed to the setters
 * and getters for timing, resources, color values, filter alpha, and the cycle length and speed of
 * each animation kind. The resource setters report success as a boolean.
 */
package com.quaveren.sxedit.internal;

class EffectJni {
    static native long  nGetNativeEffect(long  nativeCompositionManager, String trackId, String identify, int type);

    static native boolean  nSetVideoEffectResource(long  nativeEffect, String resPath);
    static native boolean  nSetTrackAnimationResource(long  nativeEffect, String resPath);
    static native boolean  nSetTextAnimationResource(long  nativeEffect, String resPath);
    static native boolean  nSetAnimationResource(long  nativeEffect, String resPath);
    static native boolean  nSetFilterResource(long  nativeEffect, String resPath);
    static native String nGetEffectId(long nativeEffect);
    static native void nSetStartTime(long nativeEffect, double startTime);
    static native void nSetDuration(long nativeEffect, double duration);
    static native int nEffectType(long nativeEffect);
    static native void nSetFollowType(long nativeEffect, int followType);
    static native double nStartTime(long nativeEffect);
    static native double nDuration(long nativeEffect);
    static native double nResourceDuration(long nativeEffect);
    static native int nFollowType(long nativeEffect);

    static native void nColorEffectSetValue(long nativeEffect, int valueType, float ratio);
    static native void nColorEffectReset(long nativeEffect);
    static native float nGetValueForColorSetting(long nativeEffect, int valueType);
    /**
     * This is the only call here with no effect handle: the range is looked up by value type
     * alone, so it can be queried before any effect exists.
     */
    static native float [] nGetValueRangeForColorSetting(int valueType);

    static native void nFilterSetAlpha(long nativeEffect, float alpha);
    static native float nFilterGetAlpha(long nativeEffect);

    /**
     * Track, text and plain animations each have their own four calls for cycle duration and
     * speed.
     */
    static native double nTrackAnimDurationOfOneCycle(long nativeEffect);
    static native void nTrackAnimSetDurationOfOneCycle(long nativeEffect, double duration);
    static native void nTrackAnimationSetSpeed(long nativeEffect, float speed);
    static native float nTrackAnimationSpeed(long nativeEffect);

    static native double nTextAnimDurationOfOneCycle(long nativeEffect);
    static native void nTextAnimSetDurationOfOneCycle(long nativeEffect, double duration);
    static native void nTextAnimationSetSpeed(long nativeEffect, float speed);
    static native float nTextAnimationSpeed(long nativeEffect);

    static native double nAnimationDurationOfOneCycle(long nativeEffect);
    static native void nAnimationSetDurationOfOneCycle(long nativeEffect, double duration);
    static native void nAnimationSetSpeed(long nativeEffect, float speed);
    static native float nAnimationGetSpeed(long nativeEffect);
}
