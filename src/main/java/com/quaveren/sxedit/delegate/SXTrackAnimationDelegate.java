/*
 * Contract for track animation effects, created from a resource ID with a start time and index or
 * copied from an existing one, then removed, fetched or counted.
 */
package com.quaveren.sxedit.delegate;

import com.quaveren.sxedit.SXTrackAnimationEffect;

import java.util.List;

public interface SXTrackAnimationDelegate {
    SXTrackAnimationEffect addTrackAnimation(String resourceId, double startTime, int index);
    SXTrackAnimationEffect addTrackAnimationByCopy(SXTrackAnimationEffect animation, int index);
    boolean removeTrackAnimation(String animationId);
    int getNumTrackAnimations();
    SXTrackAnimationEffect getTrackAnimation(String animationId);
    List<SXTrackAnimationEffect> getTrackAnimations();
}
