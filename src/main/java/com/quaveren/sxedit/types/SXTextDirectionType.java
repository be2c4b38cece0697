/*
 * Text direction choices with no explicit codes, identified by ordinal.
 */
package com.quaveren.sxedit.types;

public enum SXTextDirectionType {
    HORIZONTAL,
    VERTICAL
}
