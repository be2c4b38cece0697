/*
 * Contract to add a color adjust effect, either new or copied from another, remove one by ID, and
 * list them.
 */
package com.quaveren.sxedit.track.delegate;

import com.quaveren.sxedit.effect.SXColorAdjustEffect;

import java.util.List;

public interface SXColorEffectDelegate {
    SXColorAdjustEffect addColorAdjust();
    SXColorAdjustEffect addColorAdjustByCopy(SXColorAdjustEffect effect);
    boolean removeColorAdjust(String id);
    List<SXColorAdjustEffect> getColorAdjusts();
}
