/*
 * Holds a start and end pair that never changes; neither is checked, so start may exceed end.
 */
package com.quaveren.sxvideoengine;

public class SXTimeRange {
    private double mStart;
    private double mEnd;


    public SXTimeRange(double start, double end) {
        mStart = start;
        mEnd = end;
    }

    public double getStart() {
        return mStart;
    }

    public double getEnd() {
        return mEnd;
    }
}
