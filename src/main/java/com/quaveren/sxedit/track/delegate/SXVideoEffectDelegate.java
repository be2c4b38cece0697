/*
 * Contract to add a video effect by ID or by copying one, remove one by ID, and list them.
 */
package com.quaveren.sxedit.track.delegate;

import com.quaveren.sxedit.effect.SXVideoEffect;

import java.util.List;

public interface SXVideoEffectDelegate {
    SXVideoEffect addVideoEffect(String id);
    SXVideoEffect addVideoEffectByCopy(SXVideoEffect effect);
    boolean removeVideoEffect(String id);
    List<SXVideoEffect> getVideoEffects();
}
