/*
 * Generic effect kinds with codes 0 to 5 matching their ordinals; this is the type passed to
 * addGenericEffect.
 */
package com.quaveren.sxedit.types;

public enum SXGenericEffectType {
    COLOR_ADJUSTMENT(0),
    CHROMA_KEY(1),
    GAUSSIAN_BLUR(2),
    FACE_BEAUTY(3),
    MULTIPLE_COLOR_KEY(4),
    TRACK_MATTE(5);

    public final int value;
    SXGenericEffectType(int value) { this.value = value; }
}
