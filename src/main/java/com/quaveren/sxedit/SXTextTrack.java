/*
 * Gives access to a text track's content, font, stroke, fill, direction, alignment, bubble and
 * style, and to its list of text animations. No text state is held in Java: each call forwards the
 * inherited controller handle, owner value and track ID to the static natives declared on SXTrack.
 * Every setter does nothing when the controller handle is not positive, and several also drop
 * arguments that fail a range or emptiness check. Getters that wrap native handles return null
 * when the native side reports none, and effect wrappers are built fresh on each call.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.delegate.SXTextAnimationDelegate;
import com.quaveren.sxedit.types.SXTextAlignmentType;
import com.quaveren.sxedit.types.SXTextDirectionType;
import com.quaveren.sxedit.types.SXTextStrokeStyle;
import com.quaveren.sxedit.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SXTextTrack extends SXRenderTrack implements SXTextAnimationDelegate {

    public SXTextTrack(long track,long controller,SXTrackOwnerType type) {
        super(track, controller,type);
        // The base constructor leaves mTrackType at its default, so this subclass sets its own
        // kind here; getType and toString read it.
        mTrackType = SXTrack.SX_TRACK_TYPE_TEXT;
    }

    public String getContent() {
        return nContent(mNativeManager,mOwnType.value,mTrackID);
    }

    public void setContent(String content) {
        // Null is turned into an empty string before the handle check, so the native side never
        // receives null content.
        if(null==content)
            content="";
        if(mNativeManager>0)
            nSetContent(mNativeManager,mOwnType.value,mTrackID,content);
    }

    public float getStrokeWidth() {
        return nStrokeWidth(mNativeManager,mOwnType.value,mTrackID);
    }

    public void setStrokeWidth(float strokeWidth) {
        // Zero is accepted as a width, while negative widths are dropped without notice.
        if(mNativeManager>0&&strokeWidth>=0)
            nSetStrokeWidth(mNativeManager,mOwnType.value,mTrackID,strokeWidth);
    }

    public float getFontSize() {
        return nFontSize(mNativeManager,mOwnType.value,mTrackID);
    }

    public void setFontSize(float fontSize) {
        // Font size must be strictly positive; zero and negative sizes are ignored.
        if(mNativeManager>0&&fontSize>0)
            nSetFontSize(mNativeManager,mOwnType.value,mTrackID,fontSize);
    }

    public int getTracking() {
        return nTracking(mNativeManager,mOwnType.value,mTrackID);
    }

    public void setTracking(int tracking) {
        // Only non-negative tracking reaches the native side; a negative value leaves the current
        // tracking unchanged.
        if(mNativeManager>0&&tracking>=0)
            nSetTracking(mNativeManager,mOwnType.value,mTrackID,tracking);
    }

    public String getFontFile() {
        return mNativeManager>0?nFontFile(mNativeManager,mOwnType.value,mTrackID):null;
    }

    public void setFontFile(String file) {
        // A file name that TextUtils.isEmpty reports as empty is skipped, so the current font
        // stays in place.
        if(mNativeManager>0&&!TextUtils.isEmpty(file))
            nSetFontFile(mNativeManager,mOwnType.value,mTrackID,file);
    }

    public SXTextStrokeStyle getStrokeStyle() {

        // The native style is an int matched against enum ordinals; a value with no matching
        // ordinal falls back to FillOverStroke.
        int styleValue = nStrokeStyle(mNativeManager,mOwnType.value,mTrackID);
        for(SXTextStrokeStyle style:SXTextStrokeStyle.values()){
            if(style.ordinal()==styleValue)
                return style;
        }
        return  SXTextStrokeStyle.FillOverStroke;
    }

    public void setStrokeStyle(SXTextStrokeStyle strokeStyle) {
        // The ordinal is what crosses to the native side, and the getter maps it back the same
        // way, so the declaration order of the SXTextStrokeStyle constants must match the native
        // codes.
        if(mNativeManager>0&&strokeStyle!=null)
            nSetStrokeStyle(mNativeManager,mOwnType.value,mTrackID,strokeStyle.ordinal());
    }

    public SXTextDirectionType getDirection() {
        int directionValue = nTextDirection(mNativeManager,mOwnType.value,mTrackID);
        for(SXTextDirectionType direction:SXTextDirectionType.values()){
            if(direction.ordinal()==directionValue)
                return direction;
        }
        return SXTextDirectionType.HORIZONTAL;
    }

    public void setDirection(SXTextDirectionType direction) {
        if(mNativeManager>0&&direction!=null)
            nSetTextDirection(mNativeManager,mOwnType.value,mTrackID,direction.ordinal());
    }

    public SXTextAlignmentType getAlignment() {
        if(mNativeManager>0){
            int alignemnt = nAlignment(mNativeManager,mOwnType.value,mTrackID);
            // Unlike the stroke-style and direction getters, the native value is used directly as
            // an index into values(), so it must be a valid ordinal; LEFT is returned only when
            // there is no controller handle.
            return SXTextAlignmentType.values()[alignemnt];
        }
        return  SXTextAlignmentType.LEFT;
    }

    public void setAlignment(SXTextAlignmentType alignmentType) {
        if(mNativeManager>0&&alignmentType!=null)
            nSetAlignment(mNativeManager,mOwnType.value,mTrackID,alignmentType.ordinal());
    }

    public void setFillColor(float r, float g, float b) {
        if(mNativeManager>0)
            nSetFillColor(mNativeManager,mOwnType.value,mTrackID,r,g,b);
    }

    public void setFillColor(int color){
        if(mNativeManager>0){
            // Each channel is taken from the packed RGB int and scaled to 0..1; for 0xFF3366CC,
            // red is 0x33 = 51 giving 0.2, green is 0x66 = 102 giving 0.4, blue is 0xCC = 204
            // giving 0.8. The top byte is dropped, so alpha has no effect.
            float r = ((color>>16)&255)/255.f;
            float g = ((color>>8)&255)/255.f;
            float b = (color&255)/255.f;
            nSetFillColor(mNativeManager,mOwnType.value,mTrackID,r,g,b);
        }
    }
    public void setFillColor(String hexColor){
        if(mNativeManager>0){
            // The string is passed on unchanged; its format and parsing are left to the native
            // side.
            nSetFillColorByHexString(mNativeManager,mOwnType.value,mTrackID,hexColor);
        }
    }

    public void setStrokeColor(float r, float g, float b) {
        if(mNativeManager>0)
            nSetStrokeColor(mNativeManager,mOwnType.value,mTrackID,r,g,b);
    }

    public void setStrokeColor(int color) {
        if(mNativeManager>0){
            float r = ((color>>16)&255)/255.f;
            float g = ((color>>8)&255)/255.f;
            float b = (color&255)/255.f;
            nSetStrokeColor(mNativeManager,mOwnType.value,mTrackID,r,g,b);
        }
    }

    public void setStrokeColor(String hexColor) {
        if(mNativeManager>0){
            nSetStrokeColorByHexString(mNativeManager,mOwnType.value,mTrackID,hexColor);

        }
    }

    public boolean setBubble(String bubble) {
        // Returns the native result, or false without a native call when there is no handle or the
        // bubble name is empty.
        if(mNativeManager>0&&!TextUtils.isEmpty(bubble))
            return nSetBubble(mNativeManager,mOwnType.value,mTrackID,bubble);
        return false;
    }

    public void removeBubble() {
        if(mNativeManager>0)
            nRemoveBubble(mNativeManager,mOwnType.value,mTrackID);
    }

    public SXResource getBubbleResource() {
        if(mNativeManager>0){
            // A positive native handle is wrapped in a new SXResource on each call; any other
            // value means no bubble resource and gives null.
            long nativeResource = nBubbleResource(mNativeManager,mOwnType.value,mTrackID);
            return nativeResource>0?new SXResource(nativeResource):null;
        }
            return null;
    }

    public boolean setTextStyle(String style) {
        if(mNativeManager>0&&!TextUtils.isEmpty(style))
            return nSetTextStyle(mNativeManager,mOwnType.value,mTrackID,style);
        return false;
    }

    public void resetTextStyle() {
        if(mNativeManager>0)
            nResetTextStyle(mNativeManager,mOwnType.value,mTrackID);
    }

    public SXResource getStyleResource() {
        if(mNativeManager>0){
            long nativeResource = nStyleResource(mNativeManager,mOwnType.value,mTrackID);
            return nativeResource>0?new SXResource(nativeResource):null;
        }
        return null;
    }

    @Override
    public SXTextAnimationEffect addTextAnimation(String name, int index) {
        if(mNativeManager>0&&!TextUtils.isEmpty(name)){
            // index is passed through unchecked; a non-positive returned handle means the add did
            // not produce an effect, and null is returned.
            long nativeTextAnimation = nAddTextAnimation(mNativeManager,mOwnType.value,mTrackID,name,index);
            return nativeTextAnimation>0?new SXTextAnimationEffect(nativeTextAnimation,mNativeManager,mTrackID):null;
        }
        return null;
    }

    @Override
    public SXTextAnimationEffect addTextAnimationByCopy(SXTextAnimationEffect effect, int index) {
        if(mNativeManager>0&&effect!=null){
            // The source effect is identified only by its native handle; the returned wrapper
            // carries this track's controller and ID.
            long nativeTextAnimation = nAddTextAnimationByCopy(mNativeManager,mOwnType.value,mTrackID,effect.getNativeEffect(),index);
            return nativeTextAnimation>0?new SXTextAnimationEffect(nativeTextAnimation,mNativeManager,mTrackID):null;
        }
        return null;
    }

    @Override
    public boolean removeTextAnimation(String name) {
        if(mNativeManager>0&&!TextUtils.isEmpty(name))
            return nRemoveTextAnimation(mNativeManager,mOwnType.value,mTrackID,name);
        return false;
    }

    @Override
    public SXTextAnimationEffect getTextAnimation(String name) {
        if(mNativeManager>0&&!TextUtils.isEmpty(name)){
            long nativeTextAnimation = nGetTextAnimation(mNativeManager,mOwnType.value,mTrackID,name);
            // Each lookup builds a new wrapper around the native handle, so two calls for the same
            // name return distinct Java objects.
            return nativeTextAnimation>0?new SXTextAnimationEffect(nativeTextAnimation,mNativeManager,mTrackID):null;
        }
        return null;
    }

    @Override
    public int getNumTextAnimations() {
        if(mNativeManager>0)
            return nNumTextAnimations(mNativeManager,mOwnType.value,mTrackID);
        return 0;
    }

    @Override
    public List<SXTextAnimationEffect> getTextAnimations() {
        // A null or empty native array yields null rather than an empty list, so callers must test
        // for null before iterating.
        long[] effects = nGetTextAnimations(mNativeManager,mOwnType.value,mTrackID);
        if(null!=effects&&effects.length>0){
            final long controller = mNativeManager;
            final String trackID = mTrackID;
            List<SXTextAnimationEffect> textAnimationEffects = new ArrayList<>(effects.length);
            for(long effect:effects){
                textAnimationEffects.add(new SXTextAnimationEffect(effect, controller, trackID));
            }
            return textAnimationEffects;
        }
        return null;
    }
}
