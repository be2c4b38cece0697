/*
 * Holds a named animation resource and whether it plays on enter, exit or in a loop.
 */
package com.quaveren.edit.data;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AnimationModel {

    public String id;
    public String resName;

    @Type
    public int type;

    public static final int ENTER = 0;
    public static final int EXIT = 1;
    public static final int LOOP = 2;

    /**
     * Source-retained int enum limiting type to ENTER, EXIT or LOOP; lint checks it, the runtime
     * does not.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ENTER, EXIT, LOOP})
    public @interface Type {}
}
