/*
 * Plain holder for one keyframe: its time, the action and icon that produced it, an interpolator
 * type, a reverse flag and a rectangle.
 */
package com.quaveren.edit.data;

import android.graphics.RectF;

import com.quaveren.sxedit.types.SXProgressInterpolatorType;

public class KeyFrameBean {

    public long time;
    public String actionName;
    public int resId;
    public boolean ifReverse;
    public SXProgressInterpolatorType type;
    public RectF rectF;

}
