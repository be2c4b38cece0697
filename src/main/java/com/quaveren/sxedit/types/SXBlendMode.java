/*
 * Blend modes, each carrying an explicit integer code.
 */
package com.quaveren.sxedit.types;

public enum SXBlendMode {
    NORMAL(0),
    LIGHTEN(1),
    DARKEN(2),
    MULTIPLY(3),
    AVERAGE(4),
    ADD(5),
    SUBTRACT(6),
    DIFFERENCE(7),
    /**
     * Codes skip 8 and 9, so SCREEN's value 10 differs from its ordinal 8; use value, not ordinal.
     */
    SCREEN(10),
    OVERLAY(11);

    public final int value;
    SXBlendMode(int value) { this.value = value; }
}
