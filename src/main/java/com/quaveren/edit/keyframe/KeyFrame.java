/*
 * Declares the keyframe operations both fragments call on a track view; the main videoTrackView
 * and the view from getPipTrack are each used through it.
 */
package com.quaveren.edit.keyframe;

import com.quaveren.edit.data.KeyFrameBean;

import java.util.ArrayList;

public interface KeyFrame {
    KeyFrameBean addKeyFrame();

    KeyFrameBean getCurrentKeyFrame();

    void deleteCurrentKeyFrame();

    void deleteAllKeyFrame();

    void selectItem(int resId, String actionName);

    ArrayList<KeyFrameBean> getAllKeyFrame();

    void setMainTrackScrollX(int mainTrackScrollX);

    void reverseKeyFrame();

    void setIfReverse(boolean ifReverse);
}
