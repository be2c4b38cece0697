// Stands for libSXVideoEngine (a renderer that can't be had): SXCameraTemplate's beauty and face-reshape natives, kept on the render context in Engine.
package standin.sxvideoengine;

import com.quaveren.sxvideoengine.SXCameraTemplate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Keeps each beauty and face-reshape setting as a float under a fixed key in the values map of the
 * render context that the handle names in Engine, so each setter pairs with its getter by key; a
 * setting never set reads back as 0, and the int getters truncate the stored float.
 */
@Implements(value = SXCameraTemplate.class, isInAndroidSdk = false)
public class ShadowSXCameraTemplate {

    private static void set(long context, String name, float value) {
        Engine.<Engine.Context>get(context).values.put(name, value);
    }

    private static float get(long context, String name) {
        Float value = Engine.<Engine.Context>get(context).values.get(name);
        return value != null ? value : 0;
    }

    @Implementation
    protected void nEnableBeauty(long context) {
        set(context, "beauty", 1);
    }

    @Implementation
    protected void nSetBlurAmount(long context, float value) {
        set(context, "blur", value);
    }

    @Implementation
    protected float nGetBlurAmount(long context) {
        return get(context, "blur");
    }

    @Implementation
    protected void nSetWhiten(long context, float value) {
        set(context, "whiten", value);
    }

    @Implementation
    protected float nGetWhiten(long context) {
        return get(context, "whiten");
    }

    @Implementation
    protected static void nSetFaceReshapeEnable(long context, boolean enable) {
        set(context, "faceReshape", enable ? 1 : 0);
    }

    @Implementation
    protected static boolean nIsFaceReshapeEnabled(long context) {
        return get(context, "faceReshape") != 0;
    }

    @Implementation
    protected static void nSetSmallChin(long context, int value) {
        set(context, "smallChin", value);
    }

    @Implementation
    protected static int nGetSmallChin(long context) {
        return (int) get(context, "smallChin");
    }

    @Implementation
    protected static void nSetBigEye(long context, int value) {
        set(context, "bigEye", value);
    }

    @Implementation
    protected static int nGetBigEye(long context) {
        return (int) get(context, "bigEye");
    }

    @Implementation
    protected static void nSetChinStrength(long context, int value) {
        set(context, "chinStrength", value);
    }

    @Implementation
    protected static int nGetChinStrength(long context) {
        return (int) get(context, "chinStrength");
    }

    @Implementation
    protected static void nSetSmallFace(long context, int value) {
        set(context, "smallFace", value);
    }

    @Implementation
    protected static int nGetSmallFace(long context) {
        return (int) get(context, "smallFace");
    }

    @Implementation
    protected static void nSetSmallMouth(long context, int value) {
        set(context, "smallMouth", value);
    }

    @Implementation
    protected static int nGetSmallMouth(long context) {
        return (int) get(context, "smallMouth");
    }

    @Implementation
    protected static void nSetNoseStrength(long context, int value) {
        set(context, "noseStrength", value);
    }

    @Implementation
    protected static int nGetNoseStrength(long context) {
        return (int) get(context, "noseStrength");
    }

    @Implementation
    protected static void nSetNoseWidth(long context, int value) {
        set(context, "noseWidth", value);
    }

    @Implementation
    protected static int nGetNoseWidth(long context) {
        return (int) get(context, "noseWidth");
    }

    @Implementation
    protected static void nSetForeHeadStrength(long context, int value) {
        set(context, "foreHeadStrength", value);
    }

    @Implementation
    protected static int nGetForeHeadStrength(long context) {
        return (int) get(context, "foreHeadStrength");
    }
}
