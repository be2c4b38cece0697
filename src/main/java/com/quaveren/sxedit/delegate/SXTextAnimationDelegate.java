/*
 * Contract for text animation effects; addTextAnimation takes only a resource ID and index, with
 * no start time unlike the other effect contracts.
 */
package com.quaveren.sxedit.delegate;

import com.quaveren.sxedit.SXTextAnimationEffect;

import java.util.List;

public interface SXTextAnimationDelegate {
    SXTextAnimationEffect addTextAnimation(String resourceId, int index);
    SXTextAnimationEffect addTextAnimationByCopy(SXTextAnimationEffect effect, int index);
    boolean removeTextAnimation(String animationId);
    int getNumTextAnimations();
    SXTextAnimationEffect getTextAnimation(String animationId);
    List<SXTextAnimationEffect> getTextAnimations();
}
