/*
 * Declares the native entry points for work on a single track: timing, placement, flips, masks,
 * text styling, bubbles, volume and pitch, and the filters, video effects, color adjusts and
 * animations attached to it. Every method is static, native and package-private. The track is
 * given as a long first argument, and most calls take a type string second. Getters return plain
 * values or new arrays, creating calls return long values, and list calls return long arrays.
 */
package com.quaveren.sxedit.internal;

public class TrackJni {

    static native long nEditManagerFromTrack(long trackID);

    static native long nAddAnimation(long trackID,String animationID,String filePath);

    static native long nAddAnimationByCopy(long trackID,String animationID,long animation);

    static native boolean nRemoveAnimation(long trackID,String animationID,String animation);

    static native String nGroup(long trackID,String type);

    static native boolean nInMainGroup(long trackID, String filePath);

    static native boolean nHasTransition(long trackID, String filePath);

    /**
     * Crop takes an anchor id, a target width and height as ints, and a float array, so any matrix
     * must be flattened into that array before the call.
     */
    static native void nCropMedia(long trackID,String anchorId,int width,int height,float mat[]);

    static native String nGetFilePath(long trackID,String id);

    static native double nStartTime(long trackID,String type);

    static native double nInPoint(long trackID,String type);

    static native double nDuration(long trackID,String type);

    static native double nResourceDuration(long trackID,String type);

    static native int nType(long trackID);

    /**
     * Unlike SXTrack.nGetPosition, which fills an array the caller supplies, this getter returns a
     * new float array. The setter takes both position values packed into one array.
     */
    static native void nSetPosition(long trackID,String type,float[] trans);

    static native float[] nPosition(long trackID,String type);

    static native void nSetRotation(long trackID,String type,float angle);

    static native float nRotation(long trackID,String type);

    /**
     * Scale is set as two separate floats for x and y but read back as one float array, so the
     * caller must unpack the two components by index.
     */
    static native void nSetScale(long trackID,String type,float scaleX,float scaleY);

    static native float[] nScale(long trackID,String type);

    static native void nSetOpacity(long trackID,String type,float alpha);

    static native float nOpacity(long trackID,String type);

    /**
     * Transform goes in and comes out as a flat float array. SXTrack uses 9-value arrays through
     * an android Matrix for its own transform natives.
     */
    static native void nSetTransform(long trackID,String type,float mat[]);

    static native float[] nTransform(long trackID,String type);

    /**
     * Blend mode crosses as an int in both directions. The SXBlendMode enum in SXTrack carries an
     * explicit int value for each constant.
     */
    static native int nBlendMod(long trackID,String type);

    static native void nSetBlendMode(long trackID,String type,int blendMode);

    static native boolean nIsStaticImage(long trackID,String type);

    static native String nBubbleResourcePath(long trackID,String type);

    static native void nRemoveBubble(long trackID,String type);

    static native boolean nSetBubble(long trackID,String type,String filePath);

    static native String nContent(long trackID,String type);

    static native String nStyleResourcePath(long trackID,String type);

    static native void nResetTextStyle(long trackID,String type);

    static native void nSetContent(long trackID,String type,String content);

    static native void nSetStrokeWidth(long trackID,String type,float width);

    static native float nStrokeWidth(long trackID,String type);

    static native void nSetFontSize(long trackID,String type,float fontSize);

    static native float nFontSize(long trackID,String type);

    /**
     * Tracking is an int here and in SXTextTrack, while stroke width and font size are floats.
     */
    static native void nSetTracking(long trackID,String type,int tracking);

    static native int nTracking(long trackID,String type);

    static native void nSetFontFile(long trackID,String type,String file);

    static native String nFontFile(long trackID,String type);

    /**
     * Stroke and fill colors are passed as three separate float channels, with no alpha argument.
     */
    static native void nSetStrokeColor(long trackID,String type,float r,float g,float b);

    static native void nSetFillColor(long trackID,String type,float r,float g,float b);

    /**
     * Stroke style, direction and alignment travel as ints, while SXTextTrack holds the matching
     * settings as enums.
     */
    static native void nSetStrokeStyle(long trackID,String type,int style);

    static native int nStrokeStyle(long trackID,String type);

    static native void nSetDirection(long trackID,String type,int direction);

    static native int nDirection(long trackID,String type);

    static native void nSetAlignment(long trackID,String type,int alignment);

    static native int nAlignment(long trackID,String type);

    static native boolean nSetTextStyle(long trackID,String type,String path);

    static native void nUpdateShape(long trackID,String type);

    static native boolean nVerticalFlip(long trackID,String type);

    static native void nSetVerticalFlip(long trackID,String type,boolean flip);

    static native boolean nHorizontalFlip(long trackID,String type);

    static native void nSetHorizontalFlip(long trackID,String type,boolean flip);

    static native long[] nGetAnimations(long trackID,String type);

    static native boolean nIsValid(long trackID,String type);

    /**
     * The mask shape crosses as a long, as it does in SXTrack. There a null SXShape is sent as 0,
     * and a 0 result is read back as no mask.
     */
    static native void nSetMaskShape(long trackID,String type,long shape);

    static native long nGetMaskShape(long trackID,String type);

    static native String nTrackId(long trackID);

    static native void nSetInverseMaskShape(long trackID,String type,boolean inverse);

    static native boolean nIsInverseMaskShape(long trackID,String type);

    /**
     * Size comes back as an int array; SXTrack reads index 0 as the width and index 1 as the
     * height.
     */
    static native int[] nGetTrackSize(long trackID,String type);

    /**
     * Fit takes a keep-aspect flag and an int content mode, the same arguments as
     * SXTrack.nFitToEditContext.
     */
    static native void nFitToEditContext(long trackID,String type,boolean fit,int mode);

    static native void nSetVolume(long trackID,String type,float volume);

    static native float nGetVolume(long trackID,String type);

    static native void nSetPitch(long trackID,String type,float pitch);

    static native float nGetPitch(long trackID,String type);

    static native long nAddFilter(long trackID,String type,String filterFile);

    static native long nAddFilterByCopy(long trackID,String type,long filter);

    static native boolean nRemoveFilter(long trackID,String type,String filter);

    static native long[] nGetFilters(long trackID,String type);

    /**
     * The video-effect add calls take a second string named trackId, where the sibling calls take
     * a type string.
     */
    static native long nAddVideoEffect(long trackID, String trackId, String filePath);

    static native long nAddVideoEffectByCopy(long trackID,String trackId,long effect);

    static native boolean nRemoveVideoEffect(long trackID,String type,String id);

    static native long[] nGetVideoEffects(long trackID,String type);

    static native long nAddColorAdjust(long trackID,String type);

    static native long nAddColorAdjustByCopy(long trackID,String type,long adjust);

    static native long[]nGetColorAdjusts(long trackID,String type);

    static native boolean nRemoveColorAdjust(long trackID,String type,String adjust);

    /**
     * Text animations and track animations each have add, remove and list calls. Removing a text
     * animation returns a boolean, while removing a track animation returns nothing.
     */
    static native long nAddTextAnimation(long trackID,String type,String filePath);

    static native boolean nRemoveTextAnimation(long trackID,String type,String animationId);

    static native long[] nGetTextAnimations(long trackID,String type);

    static native long nAddTrackAnimation(long trackID,String type,String filePath);

    static native void nRemoveTrackAnimation(long trackID,String type,String animationId);

    static native long[] nGetTrackAnimations(long trackID,String type);

}
