/*
 * Contract for generic effects; new ones are created from an SXGenericEffectType rather than a
 * resource ID, alongside copy, lookup, removal and count.
 */
package com.quaveren.sxedit.delegate;

import com.quaveren.sxedit.SXGenericEffect;
import com.quaveren.sxedit.types.SXGenericEffectType;

import java.util.List;

public interface SXGenericEffectDelegate {
    SXGenericEffect addGenericEffect(SXGenericEffectType type, double startTime, int index);
    SXGenericEffect addGenericEffectByCopy(SXGenericEffect effect, int index);
    List<SXGenericEffect> getGenericEffects();
    SXGenericEffect getGenericEffect(String effectId);
    boolean removeGenericEffect(String effectId);
    int getNumGenericEffects();
}
