/*
 * Bundles one kind of timeline data, chosen by sourceType, as EditData's lists of main clips, text
 * groups, PIP groups or filter groups.
 */
package com.quaveren.edit.data;

import java.util.List;

public class TrackSourceObject {
    public static final int SourceType_MainTrack = 1;
    public static final int SourceType_TextTrackGroup = 2;
    public static final int SourceType_PIPTrackGroup = 3;
    public static final int SourceType_FilterAndAdjustGroup = 4;
    /**
     * Holds one of the SourceType_ constants.
     */
    public int sourceType;
    public List<EditData.MainTrack> mainTracks;
    public List<EditData.TextTrackGroup> textTrackGroups;
    public List<EditData.PIPTrackGroup> pipTrackGroups;
    public List<EditData.FilterAndAdjustGroup> filterGroups;
}
