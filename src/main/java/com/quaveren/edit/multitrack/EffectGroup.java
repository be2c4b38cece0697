/*
 * Mutable container pairing a level number and an id with a list of TrackBean items; all of its
 * fields are public.
 */
package com.quaveren.edit.multitrack;

import com.quaveren.edit.data.TrackBean;

import java.util.ArrayList;
import java.util.List;

public class EffectGroup {
    public List<TrackBean> trackBeans = new ArrayList<>();
    public int level;
    public String id = "";

    public EffectGroup(int level, String id) {
        this.level = level;
        this.id = id;
    }
}
