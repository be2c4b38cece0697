/*
 * Whether the text stroke is drawn over or under the fill; no explicit codes.
 */
package com.quaveren.sxedit.types;

public enum SXTextStrokeStyle {
    StrokeOverFill,
    FillOverStroke
}
