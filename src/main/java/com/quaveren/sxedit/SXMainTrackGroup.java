/*
 * Main track group of the editor: an SXTrackGroup that also implements the video-effect,
 * color-adjust and filter delegate interfaces. Its track add, remove, timing and speed overrides
 * pass their arguments straight to SXTrackGroup and return its result. isMainTrackGroup answers
 * true so callers can tell this group apart. The transition and effect methods return fixed values
 * without reading their arguments or any state.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.effect.SXColorAdjustEffect;
import com.quaveren.sxedit.effect.SXFilterEffect;
import com.quaveren.sxedit.effect.SXVideoEffect;
import com.quaveren.sxedit.track.SXTrack;
import com.quaveren.sxedit.track.delegate.SXColorEffectDelegate;
import com.quaveren.sxedit.track.delegate.SXFilterDelegate;
import com.quaveren.sxedit.track.delegate.SXVideoEffectDelegate;

import java.util.List;

public class SXMainTrackGroup extends SXTrackGroup implements SXVideoEffectDelegate, SXColorEffectDelegate, SXFilterDelegate {
    /**
     * Passes through to SXTrackGroup unchanged. The same holds for removeTrack, setTrackInPoint,
     * setTrackDuration, setTrackOffset and setMediaTrackSpeed below, so the rules on ids and times
     * come from the superclass.
     */
    @Override
    public boolean addTrack(SXTrack track, double startTime) {
        return super.addTrack(track, startTime);
    }

    @Override
    public boolean removeTrack(String trackId) {
        return super.removeTrack(trackId);
    }

    @Override
    public boolean setTrackInPoint(String trackId, double inPoint) {
        return super.setTrackInPoint(trackId, inPoint);
    }

    @Override
    public boolean setTrackDuration(String trackId, double duration) {
        return super.setTrackDuration(trackId, duration);
    }

    @Override
    public boolean setTrackOffset(String trackId, double offset) {
        return super.setTrackOffset(trackId, offset);
    }

    @Override
    public boolean setMediaTrackSpeed(String trackId, double speed) {
        return super.setMediaTrackSpeed(trackId, speed);
    }

    /**
     * Returns 0 for any resource path, track id or requested duration. hasTransition,
     * getTransitionDuration, setTransitionDuration, getTransitionMaxDuration and
     * getTransitionResourcePath likewise return false, 0 or an empty string, and removeTransition
     * does nothing.
     */
    public double addTransition(String resourcePath, String trackIdOfAdjacentTracks, double expectTransitionDuration) {
        return 0;
    }

    public boolean hasTransition(String trackId) {
        return false;
    }

    public double getTransitionDuration(String trackId) {
        return 0;
    }

    public double setTransitionDuration(String trackId, double duration) {
        return 0;
    }

    public void removeTransition(String trackId) {
    }

    public String getTransitionResourcePath(String trackId) {
        return "";
    }

    public double getTransitionMaxDuration(String trackId) {
        return 0;
    }

    /**
     * Every instance of this class reports true, whatever tracks it holds.
     */
    @Override
    public boolean isMainTrackGroup() {
        return true;
    }

    /**
     * Each color-adjust, filter and video-effect delegate method here returns null or false.
     * Callers therefore receive null from the add methods and from getColorAdjusts, getFilters and
     * getVideoEffects rather than an effect or a list.
     */
    @Override
    public SXColorAdjustEffect addColorAdjust() {
        return null;
    }

    @Override
    public SXColorAdjustEffect addColorAdjustByCopy(SXColorAdjustEffect sourceEffect) {
        return null;
    }

    @Override
    public boolean removeColorAdjust(String effectId) {
        return false;
    }

    @Override
    public List<SXColorAdjustEffect> getColorAdjusts() {
        return null;
    }

    @Override
    public SXFilterEffect addFilter(String resource) {
        return null;
    }

    @Override
    public SXFilterEffect addFilterByCopy(SXFilterEffect sourceEffect) {
        return null;
    }

    @Override
    public boolean removeFilter(String effectId) {
        return false;
    }

    @Override
    public List<SXFilterEffect> getFilters() {
        return null;
    }

    @Override
    public SXVideoEffect addVideoEffect(String resource) {
        return null;
    }

    @Override
    public SXVideoEffect addVideoEffectByCopy(SXVideoEffect sourceEffect) {
        return null;
    }

    @Override
    public boolean removeVideoEffect(String effectId) {
        return false;
    }

    @Override
    public List<SXVideoEffect> getVideoEffects() {
        return null;
    }
}
