/*
 * Per-clip state for the multitrack timeline view: pixel positions and row, selection and drag
 * flags, timing as durations and frame indices, and handles to the engine objects (SXTrack,
 * SXEffect, SXAudioTrack) the clip represents.
 */
package com.quaveren.edit.data;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.quaveren.sxedit.SXAudioTrack;
import com.quaveren.sxedit.SXEffect;
import com.quaveren.sxedit.SXTrack;

public class TrackBean {
    public int mStartX;
    public int mEndX;
    public int mStartY;
    public String id;
    public int mLevel;
    public boolean isSelected;
    public boolean isDragging;

    public int durationWidth;
    public double duration;

    public double origDuration;
    public double mStartFrameIndex;
    public double mEndFrameIndex;
    public double mInPoint;
    public float mSpeed;
    public float difX;
    public float difY;

    public RectF mLeftRect;
    public RectF mRightRect;
    public int touchPoint;
    public int movingStartX;
    public int movingEndX;

    public String srcPath;
    /**
     * Holds one of the type constants below and defaults to typeVideo.
     */
    public int mediaType = 0;
    public String mTransitionId;
    public boolean isShowTransitionRect;
    public SXEffect effect;
    public SXTrack track;
    public Bitmap shaderBitmap;
    public SXAudioTrack audioItem;
    public float showingEnd;
    /**
     * Starts as an empty string rather than null.
     */
    public String text = "";

    /**
     * Values for mediaType; 0 to 7 are used, 8 and 9 are skipped, and typeOther is 10.
     */
    public static final int typeVideo = 0;
    public static final int typeMusic = 1;
    public static final int typeText = 2;
    public static final int typePic = 3;
    public static final int typeSticker = 4;
    public static final int typeFilter = 5;
    public static final int typeAdjust = 6;
    public static final int typeEffect = 7;
    public static final int typeOther = 10;

}
