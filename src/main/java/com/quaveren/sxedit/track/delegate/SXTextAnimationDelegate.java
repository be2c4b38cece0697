/*
 * Contract to add and remove text animations by ID; the list comes back as internal
 * TextAnimationEffect values, not the SXTextAnimationEffect that add returns.
 */
package com.quaveren.sxedit.track.delegate;

import com.quaveren.sxedit.effect.SXTextAnimationEffect;
import com.quaveren.sxedit.internal.TextAnimationEffect;

import java.util.List;

public interface SXTextAnimationDelegate {
    SXTextAnimationEffect addTextAnimation(String id);
    boolean removeTextAnimation(String id);
    List<TextAnimationEffect> getTextAnimations();
}
