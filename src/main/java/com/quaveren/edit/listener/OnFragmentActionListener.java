/*
 * Callback pair for removing a track and selecting one, optionally with a seek.
 */
package com.quaveren.edit.listener;

import com.quaveren.sxedit.SXTrack;

public interface OnFragmentActionListener {
    void onTrackRemove(SXTrack track);

    void onTrackSelect(SXTrack track, boolean needSeek);
}
