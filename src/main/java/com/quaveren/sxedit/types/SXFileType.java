/*
 * File kinds with integer codes 0 to 5, each equal to its ordinal.
 */
package com.quaveren.sxedit.types;

public enum SXFileType {
    UnknownFile(0),
    Package(1),
    Audio(2),
    Video(3),
    Image(4),
    Gif(5);
    public final int value;
    SXFileType(int value) { this.value = value; }
}
