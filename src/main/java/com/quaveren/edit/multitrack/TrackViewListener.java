/*
 * Callback set through which edits reach the track view. Main-track clips, other tracks and
 * groups, and effects each get add, update, duration and remove calls, alongside calls for
 * playback progress, the maximum duration, cancelling selection and the zoom scale.
 */
package com.quaveren.edit.multitrack;

import com.quaveren.sxedit.SXEffect;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXTrack;
import com.quaveren.sxedit.SXTrackGroup;

import java.util.List;

public interface TrackViewListener {

    void updateMainTrack(SXMediaTrack track);

    void updateMainTrackDuration(SXMediaTrack SXMediaTrack);

    void addMainTrack(List<SXMediaTrack> tracks);

    void removeMainTrack(SXMediaTrack SXMediaTrack);

    void updateTrack(SXTrack SXTrack);

    void addTrack(SXTrack SXTrack);

    /**
     * The whole group list is added at one startTime, not one call per group.
     */
    void addTrackGroup(List<SXTrackGroup> trackGroup, int startTime);

    void updateTrackDuration(SXTrack SXTrack);

    void removeTrack(SXTrack SXTrack);

    void updateEffect(SXEffect SXEffect);

    void updateEffectDuration(SXEffect SXEffect);

    void addEffect(SXEffect SXEffect);

    void addEffectList(List<SXEffect> SXEffect, int startTime);

    /**
     * A query rather than a notification: the implementer decides whether the effect may be
     * placed.
     */
    boolean canBeAddEffect(SXEffect SXEffect);

    void removeEffect(SXEffect SXEffect);

    void onProgressChanged(double progress);

    void updateMaxDuration(double maxDuration, boolean isNeedUpdate);

    boolean isClicked();

    void cancelSelectTrackByClick();

    void cancelSelectEffectByClick();

    void updateScaleSize(final float newScale);

    /**
     * The methods from here down have empty default bodies, so implementers override only those
     * they handle, and calling them on any other implementer does nothing.
     */
    default void cancelSelectAudioByClick() {
    }

    default void onTrackTextChanged(String trackId, String newText) {
    }

    default void onAudioThumbChanged(String trackId, int[] trim) {
    }

    default void setAudioGroup(List<SXTrackGroup> trackGroup) {
    }

    default void updateTrackAnimation() {}

    default void showTrackAnimationMask(boolean isShow) {
    }
}
