/*
 * Ways an effect's timing is extended; the constants carry no explicit code, only ordinals.
 */
package com.quaveren.sxedit.types;

public enum SXEffectTimeExtendType {
    StretchAndLoop,
    Loop,
    Stretch,
    FreezeEnd
}
