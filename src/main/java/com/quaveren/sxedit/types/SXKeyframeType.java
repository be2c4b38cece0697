/*
 * Keyframed properties with codes 0 to 3.
 */
package com.quaveren.sxedit.types;

public enum SXKeyframeType {
    OPACITY(0),
    POSITION(1),
    SCALE(2),
    ROTATION(3),
    /**
     * Its value equals the number of constants declared above it.
     */
    KEYFRAME_TYPE_COUNT(4);
    public final int value;
    SXKeyframeType(int value) { this.value = value; }
}
