/*
 * Contract for adding, copying, removing, fetching and counting animation effects by string ID,
 * where each add also takes an int index.
 */
package com.quaveren.sxedit.delegate;

import com.quaveren.sxedit.SXAnimationEffect;

import java.util.List;

public interface SXAnimationDelegate {
    SXAnimationEffect addAnimation(String resourceId, double startTime, int index);
    SXAnimationEffect addAnimationByCopy(SXAnimationEffect animation, int index);
    boolean removeAnimation(String animationId);
    SXAnimationEffect getAnimation(String animationId);
    List<SXAnimationEffect> getAnimations();
    int getNumAnimations();
}
