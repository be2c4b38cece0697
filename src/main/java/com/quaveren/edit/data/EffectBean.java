/*
 * Effect record of an id with its level and type, persisted through the save methods inherited
 * from LitePalSupport.
 */
package com.quaveren.edit.data;

import org.litepal.crud.LitePalSupport;

public class EffectBean extends LitePalSupport {
    public String id;
    public int level;
    public int type;

    public EffectBean(String id, int level, int type) {
        this.id = id;
        this.level = level;
        this.type = type;
    }
}
