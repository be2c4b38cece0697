/*
 * Holds effect entries grouped into lists; it starts with no groups.
 */
package com.quaveren.edit.homepage;

import com.quaveren.edit.data.EffectBean;

import java.util.ArrayList;
import java.util.List;

public class EffectInfo {
    public List<List<EffectBean>> effectGroups=new ArrayList<>();
}
