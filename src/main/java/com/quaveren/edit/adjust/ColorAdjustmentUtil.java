/*
 * Filters a media track's generic effects down to the colour-adjustment ones and returns the same
 * list object, or null when the track returns null.
 */
package com.quaveren.edit.adjust;

import com.quaveren.sxedit.SXGenericEffect;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.types.SXGenericEffectType;

import java.util.Iterator;
import java.util.List;

public class ColorAdjustmentUtil {
    public static List<SXGenericEffect> getColorAdjustEffects(SXMediaTrack track) {
        List<SXGenericEffect> effects = track.getGenericEffects();
        if (effects != null) {
            for (Iterator<SXGenericEffect> iterator = effects.iterator(); iterator.hasNext(); ) {
                SXGenericEffect effect = iterator.next();
                if (effect.getGenericEffectType() != SXGenericEffectType.COLOR_ADJUSTMENT) {
                    // Removing through the iterator is what allows deletion during the loop; this
                    // changes the list the track returned.
                    iterator.remove();
                }
            }
        }

        return effects;
    }
}
