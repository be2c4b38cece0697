/*
 * Same shape as the animation contract, for filter effects: create from a resource ID at a start
 * time, copy, remove, fetch and count.
 */
package com.quaveren.sxedit.delegate;

import com.quaveren.sxedit.SXFilterEffect;

import java.util.List;

public interface SXFilterDelegate {
    SXFilterEffect addFilter(String resourceId, double startTime, int index);
    SXFilterEffect addFilterByCopy(SXFilterEffect filter, int index);
    boolean removeFilter(String filterId);
    SXFilterEffect getFilter(String filterId);
    List<SXFilterEffect> getFilters();
    int getNumFilters();
}
