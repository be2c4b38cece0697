/*
 * Contract to add a track animation effect by ID, remove one by ID with a boolean result, and list
 * them.
 */
package com.quaveren.sxedit.track.delegate;

import com.quaveren.sxedit.effect.SXTrackAnimationEffect;

import java.util.List;

public interface SXTrackAnimationDelegate {
    SXTrackAnimationEffect addTrackAnimation(String id);
    boolean removeTrackAnimation(String id);
    List<SXTrackAnimationEffect> getTrackAnimations();
}
