/*
 * Declares the native entry points for operations on a track group, each a static native method
 * visible only inside this package. Every call takes the group as a long first argument. Tracks
 * within the group are named by a string id plus a type string, and effects, filters and color
 * adjusts by string ids. Results come back as a long for a single created or found object, a long
 * array for lists, a double for times and durations, and a boolean for success.
 */
package com.quaveren.sxedit.internal;

public class TrackGroupJni {

    static native String nGroupID(long groupID);

    /**
     * Lookup, neighbour search and removal all take both the track id and a type string, so a
     * caller must supply the type alongside the id.
     */
    static native long nTrack(long groupID,String trackID,String trackType);

    static native long[] nTracks(long groupID, String trackType);


    static native long nFindLastTrack(long groupID,String trackID,String trackType);

    static native long nFindNextTrack(long groupID,String trackID,String trackType);

    static native boolean nRemoveTrack(long groupID,String trackID,String trackType);

    static native void nClearTracks(long groupID,String trackType);

    static native boolean nAddTrack(long groupID, String filePath, String type, double inPoint);

    static native long nSplitTrack(long groupID, String trackID,String type,double time);

    static native boolean nOffsetTrack(long groupID, String adjustTrack,String type,double offset);

    static native boolean nSetTrackDuration(long groupID, String trackID,String type,double duration);

    static native boolean nSetTrackInPoint(long groupID, String trackID,String type,double inPoint);

    static native double nDuration(long groupID,String type);

    static native String nMainTrackId(long groupID);

    static native double nMediaTrackSpeed(long groupID, String trackID,String type);

    static native double nSetMediaTrackSpeed(long groupID, String trackID,String type,double speed);

    static native long[] nGetVideoEffects(long groupID);

    static native long nAddVideoEffect(long groupID, String filePath);

    /**
     * Each ByCopy variant takes an existing object's long value in place of a resource path, and
     * returns a long just like its by-path counterpart.
     */
    static native long nAddVideoEffectByCopy(long groupID,long effect);

    static native boolean nRemoveVideoEffect(long groupID,String trackID);

    /**
     * Adding a transition or setting its duration returns a double, not a boolean success flag.
     */
    static native double nAddTransition(long groupID,String trackID,String filePath, double duration);

    static native double nSetTransitionDuration(long groupID,String trackID, double duration);

    static native String nGetTransitionResourcePath(long groupID, String trackId);

    static native boolean nHasTransition(long groupID,String trackID);

    static native void nRemoveTransition(long groupID,String trackID);

    static native double nGetTransitionMaxDuration(long groupID,String trackID);

    static native double nGetTransitionDuration(long groupID,String trackID);

    static native long nAddColorAdjust(long groupID);

    static native long nAddColorAdjustByCopy(long groupID,long adjust);

    static native long[]nGetColorAdjusts(long groupID);

    static native void nRemoveColorAdjust(long groupID,String adjust);

    static native long nAddFilter(long groupID, String filterFile);

    static native long nAddFilterByCopy(long groupID, long filter);

    static native boolean nRemoveFilter(long groupID, String filter);

    static native long[] nGetFilters(long groupID);

}
