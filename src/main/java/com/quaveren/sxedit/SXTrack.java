/*
 * Serves as the base for the track wrappers: a Java track keeps only the controller handle, an
 * owner type and the string track ID, read once from the native track handle in the constructor,
 * and each accessor sends that triple to a static native method. Most methods check the controller
 * handle first and return false, zero or null without a native call when it is 0. createNewTrack
 * reads the native type code and picks the matching subclass, which then sets mTrackType. The
 * native declarations at the end are shared with subclasses, such as the text calls used by
 * SXTextTrack.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.util.Size;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class SXTrack extends SXBaseImpl implements Serializable {
    /**
     * The four track-kind codes match what nType returns and what createNewTrack switches on;
     * subclasses store one of them in mTrackType.
     */
    public static final int SX_TRACK_TYPE_MEDIA  = 0;//媒体轨
    public static final int SX_TRACK_TYPE_STICKER = 1;//贴纸轨
    public static final int SX_TRACK_TYPE_TEXT = 2;//文本轨
    public static final int SX_TRACK_TYPE_AUDIO = 3;//音乐轨

    /**
     * Source retention means the marker is dropped at compile time; it only tags int values meant
     * to be one of the SX_TRACK_TYPE constants, as on getType.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SXTrackType{

    }

    /**
     * Set by each subclass constructor; until then it holds 0, which equals SX_TRACK_TYPE_MEDIA.
     */
    protected int mTrackType;
    /**
     * The key for every native call; the native track handle itself is not kept, so
     * getNativeHandle resolves it again from this ID.
     */
    protected String mTrackID;
    /**
     * Controller handle, also passed to the effect wrappers that subclasses create; 0 makes the
     * guarded accessors return defaults.
     */
    protected long mNativeManager;
    /**
     * Its int value, not the enum itself, is what crosses to the native side on each call.
     */
    protected SXTrackOwnerType mOwnType;

    SXTrack(long track,long nativeManager,SXTrackOwnerType ownerType) {
        // The ID is read here once and never refreshed; the native handle passed in is used only
        // for this lookup.
        mTrackID = nTrackId(track);
        mNativeManager = nativeManager;
        mOwnType = ownerType;
    }


    public boolean isValid() {
        // Without a controller the track counts as invalid and the native side is not asked.
        if(mNativeManager!=0){
            return nIsValid(mNativeManager,mOwnType.value,mTrackID);
        }
        return false;
    }

    public @SXTrackType int getType() {
        return mTrackType;
    }

    public String getTrackId() {
        return mTrackID;
    }

    public String getGroupId() {
        // Null here means either no controller or whatever the native side returns for a track
        // without a group.
        if(mNativeManager!=0){
            return nGroupId(mNativeManager,mOwnType.value,mTrackID);
        }
        return null;
    }

    public boolean inMainTrackGroup() {
        // The base answer is false for every track, and no native call is made.
        return false;
    }

    public void setEnabled(boolean enabled) {
        if(mNativeManager!=0){
            nSetEnabled(mNativeManager,mOwnType.value,mTrackID,enabled);
        }
    }

    public boolean isEnabled() {
        if(mNativeManager!=0){
            // False with no controller, so a detached track and a disabled one look the same to
            // callers.
            return nEnabled(mNativeManager,mOwnType.value,mTrackID);
        }
        return false;
    }

    public void setLoop(boolean loop) {
        if(mNativeManager!=0){
            nSetLoop(mNativeManager,mOwnType.value,mTrackID,loop);
        }
    }

    public boolean isLoop() {
        if(mNativeManager!=0){
            return nLoop(mNativeManager,mOwnType.value,mTrackID);
        }
        return false;
    }

    public Size getTrackSize(){
        if(mNativeManager!=0){
            int[] size = nTrackSize(mNativeManager,mOwnType.value,mTrackID);
            // The first two array entries go to Size in that order; a null array or no controller
            // gives null.
            return size!=null?new Size(size[0],size[1]):null;
        }
        return null;
    }
    public double getDisplayTime(){
        if(mNativeManager!=0){
            return nDisplayTime(mNativeManager,mOwnType.value,mTrackID);
        }
        // As with the other time getters, 0 here also stands for no controller, so it cannot be
        // told apart from a real zero time.
        return 0;
    }
    public double getStartTime() {
        if(mNativeManager!=0){
            return nStartTime(mNativeManager,mOwnType.value,mTrackID);
        }
        return 0;
    }

    public double getOffsetTime() {
        if(mNativeManager!=0){
            return nOffsetTime(mNativeManager,mOwnType.value,mTrackID);
        }
    return 0;
    }

    public double getDuration() {
            if(mNativeManager!=0){
                    return nDuration(mNativeManager,mOwnType.value,mTrackID);
                }
                return 0;
            }

    public void moveToTime(double time) {
        if(mNativeManager!=0)
            nMoveToTime(mNativeManager,mOwnType.value,mTrackID,time);
    }

    public void setStartTime(double startTime) {
        if(mNativeManager!=0){
            nSetStartTime(mNativeManager,mOwnType.value,mTrackID,startTime);
        }
    }

    public void setOffsetTime(double offsetTime) {
        if(mNativeManager!=0){
            nSetOffsetTime(mNativeManager,mOwnType.value,mTrackID,offsetTime);
        }
    }

    public void setDuration(double duration) {
        if(mNativeManager!=0){
            nSetDuration(mNativeManager,mOwnType.value,mTrackID,duration);
        }
    }

    public boolean isVisibleAtTime(double time) {
        if(mNativeManager!=0){
            // With no controller the track is reported invisible at every time.
            return nVisibleAtTime(mNativeManager,mOwnType.value,mTrackID,time);
        }
        return false;
    }

    @Override
    public String toString() {
        String typeStr = null;
        // An unlisted type code leaves typeStr null, which string concatenation prints as "null".
        switch (getType()){
            case SX_TRACK_TYPE_AUDIO:
            case SX_TRACK_TYPE_TEXT:
                typeStr = "Audio";
                break;
            case SX_TRACK_TYPE_MEDIA:
                typeStr = "Media";
                break;
            case SX_TRACK_TYPE_STICKER:
                typeStr = "Sticker";
                break;

        }
        return "SXTrack[type="+typeStr+", id="+mTrackID+"]";
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on the track ID alone, so tracks of different types or owners with the
        // same ID are equal. hashCode is derived from the same ID to match.
        return mTrackID !=null&&(obj instanceof SXTrack)&& mTrackID.equals(((SXTrack) obj).mTrackID);
    }

    @Override
    public int hashCode() {
        // A null ID hashes to 0, and equals returns false whenever this track's ID is null.
        return mTrackID != null ? mTrackID.hashCode() : 0;
    }

    public SXTrackOwnerType getOwnerType() {
        return mOwnType;
    }

    /**
     * Package-private factory: the native type code chooses the subclass, and the controller and
     * owner type are handed on unchanged; an unknown code returns null, so callers must check the
     * result.
     */
    static SXTrack createNewTrack(long nativeTrack,long controller,SXTrackOwnerType ownerType){
        int trackType = nType(nativeTrack);
        switch (trackType){
            case SX_TRACK_TYPE_MEDIA:
                return new SXMediaTrack(nativeTrack,controller,ownerType);
            case SX_TRACK_TYPE_STICKER:
                return new SXStickerTrack(nativeTrack,controller,ownerType);
            case SX_TRACK_TYPE_TEXT:
                return new SXTextTrack(nativeTrack,controller,ownerType);
            case SX_TRACK_TYPE_AUDIO:
                return new SXAudioTrack(nativeTrack,controller,ownerType);
            default:
                break;
        }
        return null;

    }
    @Override
    long getNativeHandle() {
        // Not cached and not behind the controller check: each call asks the native side to
        // resolve the handle from the owner value and ID.
        return nGetNativeTrack(mNativeManager,mOwnType.value,mTrackID);
    }

    /**
     * Tells which container owns the track; value is the int passed to every native call, and here
     * it matches each constant's ordinal.
     */
    public enum SXTrackOwnerType{
        UnKnown(0),
        Editor(1),
        Composite(2);
        SXTrackOwnerType(int v) {
            value = v;
        }
        public final int value;
    }

    /**
     * Resolves a live native handle from controller, owner value and ID; getNativeHandle relies on
     * it.
     */
    static native long nGetNativeTrack(long controller, int owntype,String id);

    /**
     * nTrackId and nType take a raw native track handle; every other native here addresses the
     * track through controller, owner value and ID.
     */
    static native String nTrackId(long node);
    static native int nType(long node);
    static native boolean nIsValid(long controller,int owntype,String id);
    static native String nGroupId(long controller,int owntype,String id);
    static native void nSetEnabled(long controller,int owntype,String id,boolean enabled);
    static native boolean nEnabled(long controller,int owntype,String id);
    static native int[] nTrackSize(long controller,int owntype,String id);
    static native double nDisplayTime(long controller,int owntype,String id);
    static native void nSetLoop(long controller,int owntype,String id,boolean loop);
    static native boolean nLoop(long controller,int owntype,String id);
    static native double nStartTime(long controller,int owntype,String id);
    static native double nOffsetTime(long controller,int owntype,String id);
    static native double nDuration(long controller,int owntype,String id);
    static native void nMoveToTime(long controller,int owntype,String id,double time);
    static native void nSetStartTime(long controller,int owntype,String id,double startTime);
    static native void nSetOffsetTime(long controller,int owntype,String id,double offsetTime);
    static native void nSetDuration(long controller,int owntype,String id,double duration);
    static native boolean nVisibleAtTime(long controller,int owntype,String id,double time);
    /**
     * Transform, scale, position, rotation, opacity and flip are declared as setter and getter
     * pairs, with matrix, scale and position crossing as float arrays.
     */
    static native void nSetTransform(long controller,int owntype,String id,float[] matrix);
    static native float[] nTransform(long controller,int owntype,String id);
    static native void nSetScale(long controller,int owntype,String id,float scaleX,float scaleY);
    static native float[] nScale(long controller,int owntype,String id);
    static native void nSetPosition(long controller,int owntype,String id,float[] position);
    static native float[] nPosition(long controller,int owntype,String id);
    static native void nSetRotation(long controller,int owntype,String id,float rotation);
    static native float nRotation(long controller,int owntype,String id);
    static native void nSetOpacity(long controller,int owntype,String id,float opacity);
    static native float nOpacity(long controller,int owntype,String id);
    static native void nSetHorizontalFlip(long controller,int owntype,String id,boolean flip);
    static native boolean nHorizontalFlip(long controller,int owntype,String id);
    static native void nSetVerticalFlip(long controller,int owntype,String id,boolean flip);
    static native boolean nVerticalFlip(long controller,int owntype,String id);
    /**
     * Each collection kind (filters, video effects, track animations, animations, generic effects,
     * text animations) has a count call and a call that returns an array of native effect handles,
     * the pair SXTextTrack uses for text animations.
     */
    static native int nNumFilters(long controller,int owntype,String id);
    static native long[] nGetFilters(long controller,int owntype,String id);
    static native int nNumVideoEffects(long controller,int owntype,String id);
    static native long[] nGetVideoEffects(long controller,int owntype,String id);
    static native int nNumTrackAnimations(long controller,int owntype,String id);
    static native long[] nGetTrackAnimations(long controller,int owntype,String id);
    static native int nNumAnimations(long controller,int owntype,String id);
    static native long[] nGetAnimations(long controller,int owntype,String id);
    static native int nNumGenericEffects(long controller,int owntype,String id);
    static native long[] nGetGenericEffects(long controller,int owntype,String id);
    static native int nNumTextAnimations(long controller,int owntype,String id);
    static native long[] nGetTextAnimations(long controller,int owntype,String id);
    static native void nFitToComposite(long controller,int owntype,String id,boolean fill,int mask);
    /**
     * Add calls return a native handle, which the shown wrappers treat as a failure when it is not
     * positive; the ByCopy variants take the source's native handle instead of a name or type.
     */
    static native long nAddFilter(long controller,int owntype,String id,String filterName,double startTime,int index);
    static native long nAddFilterByCopy(long controller,int owntype,String id,long filter,int index);
    static native boolean nRemoveFilter(long controller,int owntype,String id,String filterName);
    static native long nGetFilter(long controller,int owntype,String id,String filterName);
    static native long nAddVideoEffect(long controller,int owntype,String id,String effectName,double startTime,int index);
    static native long nAddVideoEffectByCopy(long controller,int owntype,String id,long effect,int index);
    static native boolean nRemoveVideoEffect(long controller,int owntype,String id,String effectName);
    static native long nGetVideoEffect(long controller,int owntype,String id,String effectName);
    static native long nAddTrackAnimation(long controller,int owntype,String id,String name,double duration,int index);
    static native long nAddTrackAnimationByCopy(long controller,int owntype,String id,long animation,int index);
    static native boolean nRemoveTrackAnimation(long controller,int owntype,String id,String name);
    static native long nGetTrackAnimation(long controller,int owntype,String id,String name);
    static native long nAddAnimation(long controller,int owntype,String id,String name,double duration,int index);
    static native long nAddAnimationByCopy(long controller,int owntype,String id,long animation,int index);
    static native boolean nRemoveAnimation(long controller,int owntype,String id,String name);
    static native long nGetAnimation(long controller,int owntype,String id,String name);
    static native long nAddGenericEffect(long controller,int owntype,String id,int type,double time,int index);
    static native long nAddGenericEffectByCopy(long controller,int owntype,String id,long effect,int index);
    /**
     * Generic effects are added by an int type but removed and fetched by name.
     */
    static native boolean nRemoveGenericEffect(long controller,int owntype,String id,String name);
    static native long nGetGenericEffect(long controller,int owntype,String id,String name);
    static native long nAddTextAnimation(long controller,int owntype,String id,String name,int index);
    static native long nAddTextAnimationByCopy(long controller,int owntype,String id,long animation,int index);
    static native boolean nRemoveTextAnimation(long controller,int owntype,String id,String name);
    static native long nGetTextAnimation(long controller,int owntype,String id,String name);
    /**
     * The text property natives used by SXTextTrack start here; enum-valued ones such as stroke
     * style, direction and alignment pass ordinals as ints.
     */
    static native void nSetContent(long controller,int owntype,String id,String content);
    static native String nContent(long controller,int owntype,String id);
    static native void nSetStrokeWidth(long controller,int owntype,String id,float strokeWidth);
    static native float nStrokeWidth(long controller,int owntype,String id);
    static native void nSetFontSize(long controller,int owntype,String id,float fontSize);
    static native float nFontSize(long controller,int owntype,String id);
    static native void nSetTracking(long controller,int owntype,String id,int tracking);
    static native int nTracking(long controller,int owntype,String id);
    static native void nSetFontFile(long controller,int owntype,String id,String filePath);
    static native String nFontFile(long controller,int owntype,String id);
    static native void nSetStrokeStyle(long controller,int owntype,String id,int strokeStyle);
    static native int nStrokeStyle(long controller,int owntype,String id);
    static native void nSetTextDirection(long controller,int owntype,String id,int direction);
    static native int nTextDirection(long controller,int owntype,String id);
    static native void nSetAlignment(long controller,int owntype,String id,int alignment);
    static native int nAlignment(long controller,int owntype,String id);
    /**
     * Colors travel either as three floats in 0..1 or as a hex string that the native side parses.
     */
    static native void nSetFillColor(long controller,int owntype,String id,float red,float green,float blue);
    static native void nSetFillColorByHexString(long controller,int owntype,String id,String hexSring);
    static native void nSetStrokeColor(long controller,int owntype,String id,float red,float green,float blue);
    static native void nSetStrokeColorByHexString(long controller,int owntype,String id,String hexString);
    /**
     * Bubble and style resources are read back as native handles, which SXTextTrack wraps only
     * when positive.
     */
    static native boolean nSetBubble(long controller,int owntype,String id,String bubble);
    static native void nRemoveBubble(long controller,int owntype,String id);
    static native long nBubbleResource(long controller,int owntype,String id);
    static native boolean nSetTextStyle(long controller,int owntype,String id,String style);
    static native void nResetTextStyle(long controller,int owntype,String id);
    static native long nStyleResource(long controller,int owntype,String id);

}
