/*
 * Kinds of effect reported by getType(), as SXVideoEffect returns VIDEO_EFFECT; no explicit codes.
 */
package com.quaveren.sxedit.types;

public enum SXEffectType {
    TRANSITION,
    TEXT_BUBBLE,
    TEXT_STYLE,
    TEXT_ANIMATION,
    FILTER,
    ANIMATION,
    VIDEO_EFFECT,
    TRACK_ANIMATION,
    GENERIC_EFFECT
}
