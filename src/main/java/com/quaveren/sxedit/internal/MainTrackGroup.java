/*
 * Manages the main track group through a native composition manager: transitions between slices,
 * and the video effects, color adjustments and filters applied to the group. Each call checks that
 * the manager handle is positive and that string arguments are non-empty; otherwise it returns 0,
 * false or null, or does nothing. Add calls wrap the returned native handle in a Java effect
 * tagged with the main track id cached at construction, and the ByCopy variants pass an existing
 * effect's handle so native code builds a new one from it. List getters wrap each returned handle
 * in a fresh object.
 */
package com.quaveren.sxedit.internal;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MainTrackGroup extends TrackGroup {
    /**
     * Main track id, read once from native code in the constructor and given to every effect
     * object this group creates.
     */
    private String mTrackId;

    @Override
    public boolean isMainTrackGroup() {
        return true;
    }

    MainTrackGroup(long nativeTrackGroup, long nativeCompositionManager) {
        super(nativeTrackGroup, nativeCompositionManager);

        mTrackId = TrackGroupJni.nMainTrackId(nativeCompositionManager);
    }

    public double addTransition(String fromSliceId, String toSliceId, double duration) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(fromSliceId) && !TextUtils.isEmpty(toSliceId)) {
            // Returns the double from native code; 0 is also returned when either slice id is
            // empty or the manager handle is not positive.
            return TrackGroupJni.nAddTransition(mNativeManager, fromSliceId, toSliceId, duration);
        }

        return 0;
    }

    public double setTransitionDuration(String transitionId, double duration) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(transitionId)) {
            return TrackGroupJni.nSetTransitionDuration(mNativeManager, transitionId, duration);
        }

        return 0;
    }

    public double getTransitionDuration(String transitionId) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(transitionId)) {
            return TrackGroupJni.nGetTransitionDuration(mNativeManager, transitionId);
        }

        return 0;
    }

    /**
     * Like the other transition getters, this returns 0 when the manager handle is not positive or
     * the id is empty.
     */
    public double getTransitionMaxDuration(String transitionId) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(transitionId)) {
            return TrackGroupJni.nGetTransitionMaxDuration(mNativeManager, transitionId);
        }

        return 0;
    }

    public void removeTransition(String id) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(id)) {
            TrackGroupJni.nRemoveTransition(mNativeManager, id);
        }
    }

    /**
     * The id is passed to nHasTransition unchanged; an empty id yields false without a native
     * call.
     */
    public boolean hasTransition(String trackId) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            return TrackGroupJni.nHasTransition(mNativeManager, trackId);
        }

        return false;
    }

    /**
     * Returns null on guard failure; otherwise it returns whatever path string native code
     * reports.
     */
    public String getTransitionResourcePath(String transitionId) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(transitionId)) {
            return TrackGroupJni.nGetTransitionResourcePath(mNativeManager, transitionId);
        }

        return null;
    }

    public VideoEffect addVideoEffect(String resourcePath) {
        VideoEffect videoEffect = null;
        if (mNativeManager > 0 && !TextUtils.isEmpty(resourcePath)) {
            long type_id = TrackGroupJni.nAddVideoEffect(mNativeManager, resourcePath);
            // A non-positive handle means native code did not add the effect, and null is
            // returned.
            if (type_id > 0) {
                videoEffect = new VideoEffect(type_id, mNativeManager, mTrackId);
            }
        }

        return videoEffect;
    }

    public VideoEffect addVideoEffectByCopy(VideoEffect effect) {
        VideoEffect videoEffect = null;
        // Both the source object and its native handle must be present; the new effect gets its
        // own handle from nAddVideoEffectByCopy.
        if (mNativeManager > 0 && effect != null && effect.getNativeEffect() > 0) {
            long type_id = TrackGroupJni.nAddVideoEffectByCopy(mNativeManager, effect.mNativeEffect);
            if (type_id > 0) {
                videoEffect = new VideoEffect(type_id, mNativeManager, mTrackId);
            }
        }

        return videoEffect;
    }

    public boolean removeVideoEffect(String effectId) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(effectId)) {
            return TrackGroupJni.nRemoveVideoEffect(mNativeManager, effectId);
        }

        return false;
    }

    /**
     * Returns null, not an empty list, when the manager handle is not positive or native code
     * reports no effects. For three handles, the list holds three new VideoEffect objects, each
     * tagged with mTrackId.
     */
    public List<VideoEffect> getVideoEffects() {
        List<VideoEffect> effectList = null;
        if (mNativeManager > 0) {
            long [] nativeEffects = TrackGroupJni.nGetVideoEffects(mNativeManager);
            if (nativeEffects != null && nativeEffects.length > 0) {
                effectList = new ArrayList<>();
                for (long nativeEffect : nativeEffects) {
                    VideoEffect effect = new VideoEffect(nativeEffect, mNativeManager, mTrackId);
                    effectList.add(effect);
                }
            }
        }

        return effectList;
    }

    public ColorAdjustEffect addColorAdjust() {
        ColorAdjustEffect effect = null;
        if (mNativeManager > 0) {
            // Takes no resource path, so the only precondition is a positive manager handle.
            long type_id = TrackGroupJni.nAddColorAdjust(mNativeManager);
            if (type_id > 0) {
                effect = new ColorAdjustEffect(type_id, mNativeManager, mTrackId);
            }
        }

        return effect;
    }

    public ColorAdjustEffect addColorAdjustByCopy(ColorAdjustEffect colorAdjustEffect) {
        ColorAdjustEffect effect = null;
        if (mNativeManager > 0 && colorAdjustEffect != null && colorAdjustEffect.getNativeEffect() > 0) {
            long type_id = TrackGroupJni.nAddColorAdjustByCopy(mNativeManager, colorAdjustEffect.mNativeEffect);
            if (type_id > 0) {
                effect = new ColorAdjustEffect(type_id, mNativeManager, mTrackId);
            }
        }

        return effect;
    }

    /**
     * Returns nothing, so a failed removal is not reported, unlike removeFilter and
     * removeVideoEffect.
     */
    public void removeColorAdjust(String colorAdjust) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(colorAdjust)) {
            TrackGroupJni.nRemoveColorAdjust(mNativeManager, colorAdjust);
        }
    }

    /**
     * Like getVideoEffects, this returns null when the native array is null or empty.
     */
    public List<ColorAdjustEffect> getColorAdjusts() {
        List<ColorAdjustEffect> effectList = null;
        if (mNativeManager > 0) {
            long [] nativeEffects = TrackGroupJni.nGetColorAdjusts(mNativeManager);
            if (nativeEffects != null && nativeEffects.length > 0) {
                effectList = new ArrayList<>();
                for (long nativeEffect : nativeEffects) {
                    ColorAdjustEffect effect = new ColorAdjustEffect(nativeEffect, mNativeManager, mTrackId);
                    effectList.add(effect);
                }
            }
        }

        return effectList;
    }

    public FilterEffect addFilter(String resourcePath) {
        FilterEffect effect = null;
        if (mNativeManager > 0 && !TextUtils.isEmpty(resourcePath)) {
            long type_id = TrackGroupJni.nAddFilter(mNativeManager, resourcePath);
            if (type_id > 0) {
                effect = new FilterEffect(type_id, mNativeManager, mTrackId);
            }
        }

        return effect;
    }

    /**
     * Same pattern as addVideoEffectByCopy: the source filter must hold a positive handle, and the
     * copy is tagged with mTrackId.
     */
    public FilterEffect addFilterByCopy(FilterEffect filter) {
        FilterEffect effect = null;
        if (mNativeManager > 0 && filter != null && filter.getNativeEffect() > 0) {
            long type_id = TrackGroupJni.nAddFilterByCopy(mNativeManager, filter.mNativeEffect);
            if (type_id > 0) {
                effect = new FilterEffect(type_id, mNativeManager, mTrackId);
            }
        }

        return effect;
    }

    public boolean removeFilter(String filter) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(filter)) {
            return TrackGroupJni.nRemoveFilter(mNativeManager, filter);
        }

        return false;
    }

    public List<FilterEffect> getFilters() {
        List<FilterEffect> filterList = null;
        if (mNativeManager > 0) {
            long [] nativeFilters = TrackGroupJni.nGetFilters(mNativeManager);
            if (nativeFilters != null && nativeFilters.length > 0) {
                // Sized to the handle count, since each handle becomes one FilterEffect.
                filterList = new ArrayList<>(nativeFilters.length);
                for (long filter : nativeFilters) {
                    FilterEffect filterEffect = new FilterEffect(filter, mNativeManager, mTrackId);
                    filterList.add(filterEffect);
                }
            }
        }

        return filterList;
    }
}
