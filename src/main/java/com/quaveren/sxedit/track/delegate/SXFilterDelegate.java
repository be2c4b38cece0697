/*
 * Contract to add a filter effect by filter ID or by copying one, remove one by filter ID, and
 * list them.
 */
package com.quaveren.sxedit.track.delegate;

import com.quaveren.sxedit.effect.SXFilterEffect;

import java.util.List;

public interface SXFilterDelegate {
    SXFilterEffect addFilter(String filterID);
    SXFilterEffect addFilterByCopy(SXFilterEffect effect);
    boolean removeFilter(String filterID);
    List<SXFilterEffect> getFilters();
}
