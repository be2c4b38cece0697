/*
 * Preview scales as plain constants with no codes; ordinal 0 is Scale100 and 3 is Scale25.
 */
package com.quaveren.sxedit.types;

public enum  SXPreviewScale {
    Scale100,
    Scale75,
    Scale50,
    Scale25
}
