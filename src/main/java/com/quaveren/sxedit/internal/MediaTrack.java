/*
 * Exposes one media track of a native composition: blend mode, source file facts, volume and
 * pitch, cropping, and the filters, animations, video effects and color adjustments attached to
 * it. Each call passes the inherited manager handle and track id to TrackJni. Add methods check
 * for a positive manager handle and a non-empty path, wrap the returned native handle in an effect
 * object bound to this track, and return null when the handle is not positive. ByCopy variants
 * create a new native effect from an existing one's handle. Remove methods return native code's
 * boolean, and list getters return null when there is nothing to wrap.
 */
package com.quaveren.sxedit.internal;

import android.graphics.Matrix;
import android.text.TextUtils;

import com.quaveren.sxedit.track.SXTrack;

import java.util.ArrayList;
import java.util.List;

public class MediaTrack extends Track{
    public MediaTrack (long nativeTrack) {
        super(nativeTrack);
    }

    @Override
    public int type() {
        // Fixed type code for media tracks, given as an int rather than an enum.
        return 2;
    }

    public void setBlendMode(SXTrack.SXBlendMode blendMode) {
        // Only the enum's int value crosses into native code; blendMode() maps it back.
        TrackJni.nSetBlendMode(mNativeManager, mTrackID, blendMode.value);
    }

    public SXTrack.SXBlendMode blendMode() {
        // Linear search over the enum's values for the one with a matching int; an unknown value
        // yields Normal instead of null or an exception.
        int bendModeValue = TrackJni.nBlendMod(mNativeManager, mTrackID);
        for(SXTrack.SXBlendMode blendMode : SXTrack.SXBlendMode.values()){
            if(blendMode.value == bendModeValue){
                return blendMode;
            }
        }
        return SXTrack.SXBlendMode.Normal;
    }

    public String getFilePath() {
        // Path and duration come straight from native code for this track's source.
        return TrackJni.nGetFilePath(mNativeManager, mTrackID);
    }

    public double resourceDuration() {
        return TrackJni.nResourceDuration(mNativeManager, mTrackID);
    }

    public boolean isStaticImage() {
        return TrackJni.nIsStaticImage(mNativeManager, mTrackID);
    }

    public float getVolume() {
        return TrackJni.nGetVolume(mNativeManager, mTrackID);
    }

    /**
     * Volume and pitch are held natively; the getters read back what native code holds rather than
     * a cached field.
     */
    public void setVolume(float volume) {
        TrackJni.nSetVolume(mNativeManager, mTrackID, volume);
    }

    public float getPitch() {
        return TrackJni.nGetPitch(mNativeManager, mTrackID);
    }

    public void setPitch(float pitch) {
        TrackJni.nSetPitch(mNativeManager, mTrackID, pitch);

    }

    /**
     * transform must be non-null, since getValues is called on it directly.
     */
    public void cropMediaWithSize(int outputWidth, int outputHeight, Matrix transform) {
        float[] values = new float[9];
        // Matrix.getValues fills the nine entries of the 3x3 matrix in row-major order: scale X,
        // skew X and translate X, then the second row, then the perspective row.
        transform.getValues(values);

        TrackJni.nCropMedia(mNativeManager, mTrackID, outputWidth, outputHeight, values);
    }

    public boolean inMainTrackGroup() {
        return TrackJni.nInMainGroup(mNativeManager, mTrackID);
    }

    public boolean hasTransition() {
        // Unlike the plain getters above, this checks the handle and id and answers false instead
        // of calling native code.
        if (mNativeManager > 0 && !TextUtils.isEmpty(mTrackID)) {
            return TrackJni.nHasTransition(mNativeManager, mTrackID);
        }

        return false;
    }

    public FilterEffect addFilter(String resourcePath) {
        FilterEffect effect = null;
        if (mNativeManager > 0 && !TextUtils.isEmpty(resourcePath)) {
            long type_id = TrackJni.nAddFilter(mNativeManager, mTrackID, resourcePath);
            if (type_id > 0) {
                effect = new FilterEffect(type_id, mNativeManager, mTrackID);
            }
        }

        return effect;
    }

    public FilterEffect addFilterByCopy(FilterEffect filter) {
        FilterEffect effect = null;
        if (mNativeManager > 0 && filter != null && filter.getNativeEffect() > 0) {
            // The source filter may belong to any track; the copy is created on this track and
            // tagged with mTrackID.
            long type_id = TrackJni.nAddFilterByCopy(mNativeManager, mTrackID, filter.mNativeEffect);
            if (type_id > 0) {
                effect = new FilterEffect(type_id, mNativeManager, mTrackID);
            }
        }

        return effect;
    }

    public boolean removeFilter(String filter) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(filter)) {
            return TrackJni.nRemoveFilter(mNativeManager, mTrackID, filter);

        }

        return false;
    }

    public List<FilterEffect> getFilters() {
        List<FilterEffect> filterList = null;
        // A null or empty native array yields null rather than an empty list; otherwise there is
        // one FilterEffect per handle, in the order native code returns them.
        long [] nativeFilters = TrackJni.nGetFilters(mNativeManager, mTrackID);
        if (nativeFilters != null && nativeFilters.length > 0) {
            filterList = new ArrayList<>(nativeFilters.length);
            for (long filter : nativeFilters) {
                FilterEffect filterEffect = new FilterEffect(filter, mNativeManager, mTrackID);
                filterList.add(filterEffect);
            }
        }

        return filterList;
    }

    public AnimationEffect addAnimation(String resourcePath) {
        AnimationEffect effect = null;
        if (mNativeManager > 0 && !TextUtils.isEmpty(resourcePath)) {
            // Same contract as addFilter: a non-positive handle means nothing was added, and null
            // comes back.
            long type_id = TrackJni.nAddAnimation(mNativeManager, mTrackID, resourcePath);
            if (type_id > 0) {
                effect = new AnimationEffect(type_id, mNativeManager, mTrackID);
            }
        }

        return effect;
    }

    public AnimationEffect addAnimationByCopy(AnimationEffect animation) {
        AnimationEffect effect = null;
        // Both the source object and its handle must be valid before nAddAnimationByCopy is
        // called.
        if (mNativeManager > 0 && animation != null && animation.getNativeEffect() > 0) {
            long type_id = TrackJni.nAddAnimationByCopy(mNativeManager, mTrackID, animation.mNativeEffect);
            if (type_id > 0) {
                effect = new AnimationEffect(type_id, mNativeManager, mTrackID);
            }
        }

        return effect;
    }

    public boolean removeAnimation(String animationId) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(animationId)) {
            return TrackJni.nRemoveAnimation(mNativeManager, mTrackID, animationId);
        }

        return false;
    }

    public List<AnimationEffect> getAnimations() {
        List<AnimationEffect> animationList = null;
        // For two native handles, the result is a two-element list of new AnimationEffect
        // wrappers; they are new objects on each call, so identity comparisons with earlier
        // wrappers fail.
        long [] nativeAnimations = TrackJni.nGetAnimations(mNativeManager, mTrackID);
        if (nativeAnimations != null && nativeAnimations.length > 0) {
            animationList = new ArrayList<>(nativeAnimations.length);
            for (long animation : nativeAnimations) {
                AnimationEffect animationEffect = new AnimationEffect(animation, mNativeManager, mTrackID);
                animationList.add(animationEffect);
            }
        }

        return animationList;
    }

    public VideoEffect addVideoEffect(String resourcePath) {
        VideoEffect videoEffect = null;
        if (mNativeManager > 0 && !TextUtils.isEmpty(resourcePath)) {
            long type_id = TrackJni.nAddVideoEffect(mNativeManager, mTrackID, resourcePath);
            if (type_id > 0) {
                videoEffect = new VideoEffect(type_id, mNativeManager, mTrackID);
            }
        }

        return videoEffect;
    }

    public VideoEffect addVideoEffectByCopy(VideoEffect videoEffect) {
        VideoEffect effect = null;
        if (mNativeManager > 0 && videoEffect != null && videoEffect.getNativeEffect() > 0) {
            // Passes only the source's native handle; the Java object passed in is neither reused
            // nor changed here.
            long type_id = TrackJni.nAddVideoEffectByCopy(mNativeManager, mTrackID, videoEffect.mNativeEffect);
            if (type_id > 0) {
                effect = new VideoEffect(type_id, mNativeManager, mTrackID);
            }
        }

        return effect;
    }

    public boolean removeVideoEffect(String videoId) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(videoId)) {
            return TrackJni.nRemoveVideoEffect(mNativeManager, mTrackID, videoId);
        }

        return false;
    }

    public List<VideoEffect> getVideoEffects() {
        List<VideoEffect> effectList = null;
        // Same null-for-empty rule as getFilters and getAnimations.
        long [] nativeEffects = TrackJni.nGetVideoEffects(mNativeManager, mTrackID);
        if (nativeEffects != null && nativeEffects.length > 0) {
            effectList = new ArrayList<>(nativeEffects.length);
            for (long videoEffect : nativeEffects) {
                VideoEffect effect = new VideoEffect(videoEffect, mNativeManager, mTrackID);
                effectList.add(effect);
            }
        }

        return effectList;
    }

    public ColorAdjustEffect addColorAdjust() {
        ColorAdjustEffect effect = null;
        // No resource path is needed, so only the manager handle is checked before the native add.
        if (mNativeManager > 0) {
            long type_id = TrackJni.nAddColorAdjust(mNativeManager, mTrackID);
            if (type_id > 0) {
                effect = new ColorAdjustEffect(type_id, mNativeManager, mTrackID);
            }
        }

        return effect;
    }

    public ColorAdjustEffect addColorAdjustByCopy(ColorAdjustEffect colorAdjustEffect) {
        ColorAdjustEffect effect = null;
        if (mNativeManager > 0 && colorAdjustEffect != null && colorAdjustEffect.getNativeEffect() > 0) {
            long type_id = TrackJni.nAddColorAdjustByCopy(mNativeManager, mTrackID, colorAdjustEffect.mNativeEffect);
            if (type_id > 0) {
                effect = new ColorAdjustEffect(type_id, mNativeManager, mTrackID);
            }
        }

        return effect;
    }

    public boolean removeColorAdjust(String colorAdjustId) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(colorAdjustId)) {
            // Returns native code's answer; an empty id gives false without a native call.
            return TrackJni.nRemoveColorAdjust(mNativeManager, mTrackID, colorAdjustId);
        }

        return false;
    }

    public List<ColorAdjustEffect> getColorAdjusts() {
        List<ColorAdjustEffect> effectList = null;
        // List order and count follow the native array exactly.
        long [] nativeEffects = TrackJni.nGetColorAdjusts(mNativeManager, mTrackID);
        if (nativeEffects != null && nativeEffects.length > 0) {
            effectList = new ArrayList<>(nativeEffects.length);
            for (long colorAdjustEffect : nativeEffects) {
                ColorAdjustEffect effect = new ColorAdjustEffect(colorAdjustEffect, mNativeManager, mTrackID);
                effectList.add(effect);
            }
        }

        return effectList;
    }
}
