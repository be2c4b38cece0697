/*
 * Text alignment choices with no explicit codes, identified by ordinal.
 */
package com.quaveren.sxedit.types;

public enum SXTextAlignmentType {
    LEFT,
    RIGHT,
    CENTER
}
