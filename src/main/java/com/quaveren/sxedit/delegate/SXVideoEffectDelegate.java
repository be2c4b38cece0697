/*
 * Contract for video effects, mirroring the filter contract: create from a resource ID at a start
 * time, copy, remove, count and fetch.
 */
package com.quaveren.sxedit.delegate;

import com.quaveren.sxedit.SXVideoEffect;

import java.util.List;

public interface SXVideoEffectDelegate {
    SXVideoEffect addVideoEffect(String resourceId, double startTime, int index);
    SXVideoEffect addVideoEffectByCopy(SXVideoEffect effect, int index);
    boolean removeVideoEffect(String effectId);
    int getNumVideoEffects();
    SXVideoEffect getVideoEffect(String effectId);
    List<SXVideoEffect> getVideoEffects();
}
