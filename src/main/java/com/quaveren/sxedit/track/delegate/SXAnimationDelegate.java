/*
 * Contract to add an animation effect by name or as a copy of another, remove one by ID with a
 * boolean result, and list them.
 */
package com.quaveren.sxedit.track.delegate;

import com.quaveren.sxedit.effect.SXAnimationEffect;

import java.util.List;

public interface SXAnimationDelegate {
    SXAnimationEffect addAnimation(String name);
    SXAnimationEffect addAnimationByCopy(SXAnimationEffect effect);
    boolean removeAnimation(String animID);
    List<SXAnimationEffect> getAnimations();
}
