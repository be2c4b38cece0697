/*
 * Declares the native call that creates a shape and returns its handle as a long.
 */
package com.quaveren.sxedit.internal;

public class ShapeJni {
    static native long nCreateShape();
}
