package com.quaveren.sxvideoengine;

/**
 * A filter folder loaded as an engine config, to be set on a template.
 */
public class SXFilter {
    long mNativeConfig;

    public SXFilter(String folder) {
        mNativeConfig = SXVideo.initFilter(folder);
    }

    /**
     * The side a preloaded filter slides in from. The incoming filter's edge moves from -1 (or 1)
     * to 0 while the current filter's moves from 0 away to the other side.
     */
    public enum SXFilterTransitDirection {
        kLeftToRight(0, 1),
        kRightToLeft(0, -1),
        kTopToBottom(1, 1),
        kBottomToTop(1, -1);

        final int mOrientation;
        private final int mSign;

        SXFilterTransitDirection(int orientation, int sign) {
            mOrientation = orientation;
            mSign = sign;
        }

        /**
         * p runs 0..1. kLeftToRight moves the incoming edge from -1 to 0 and kRightToLeft from 1
         * to 0; at p = 0.25 they give -0.75 and 0.75.
         */
        float getProgress(float p) {
            return mSign * (p - 1);
        }

        float getProgressC(float p) {
            return mSign * p;
        }

        // the opposite direction: the values come in opposite pairs
        SXFilterTransitDirection getReplaceDir() {
            // Depends on declaration order: ordinal ^ 1 swaps 0↔1 and 2↔3, so adding or reordering
            // constants breaks the pairs.
            return values()[ordinal() ^ 1];
        }
    }
}
