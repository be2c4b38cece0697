/*
 * Edits the text-specific state of a native text track by forwarding each call to TrackJni with
 * the manager handle and track id held by Track. That state covers content, font, stroke,
 * direction, alignment, colors, bubble, style preset and text animations. A setter does nothing
 * when the manager handle is not positive or its argument fails a range check. Getters either
 * return a default or pass the call straight through. Enum properties cross the native boundary as
 * ordinals, so the declaration order of the SXTextTrack enums has to match the native codes.
 */
package com.quaveren.sxedit.internal;

import android.text.TextUtils;

import com.quaveren.sxedit.track.SXTextTrack;

import java.util.ArrayList;
import java.util.List;

public class TextTrack extends Track {

    public TextTrack(long nativeTrack) {
        super(nativeTrack);
    }

    public String content() {
        return TrackJni.nContent(mNativeManager, mTrackID);
    }

    /**
     * Null content is replaced by an empty string so the native call never receives null; clearing
     * the text therefore works with either null or "".
     */
    public void setContent(String content) {
        if (content == null) {
            content = "";
        }
        if (mNativeManager > 0) {
            TrackJni.nSetContent(mNativeManager, mTrackID, content);
        }
    }

    public float strokeWidth() {
        return TrackJni.nStrokeWidth(mNativeManager, mTrackID);
    }

    public void setStrokeWidth(float strokeWidth) {
        // Negative widths are ignored; zero is accepted.
        if (mNativeManager > 0 && strokeWidth >= 0) {
            TrackJni.nSetStrokeWidth(mNativeManager, mTrackID, strokeWidth);
        }
    }

    public float fontSize() {
        return TrackJni.nFontSize(mNativeManager, mTrackID);
    }

    public void setFontSize(float fontSize) {
        // The font size must be strictly positive; zero or negative values are dropped without
        // notice.
        if (mNativeManager > 0 && fontSize > 0) {
            TrackJni.nSetFontSize(mNativeManager, mTrackID, fontSize);
        }
    }

    public int tracking() {
        return TrackJni.nTracking(mNativeManager, mTrackID);
    }

    public void setTracking(int tracking) {
        // Negative tracking values are ignored; zero is accepted.
        if (mNativeManager > 0 && tracking >= 0) {
            TrackJni.nSetTracking(mNativeManager, mTrackID, tracking);
        }
    }

    public String fontFile() {
        if (mNativeManager > 0) {
            return TrackJni.nFontFile(mNativeManager, mTrackID);
        }
        return null;
    }

    public void setFontFile(String fontFile) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(fontFile)) {
            TrackJni.nSetFontFile(mNativeManager, mTrackID, fontFile);
        }
    }

    public SXTextTrack.SXStrokeStyle strokeStyle() {
        // The native int is compared with each constant's ordinal, and a code with no matching
        // constant, for example -1, falls back to FillOverStroke.
        int strokeStyle = TrackJni.nStrokeStyle(mNativeManager, mTrackID);
        SXTextTrack.SXStrokeStyle[] values = SXTextTrack.SXStrokeStyle.values();
        for (SXTextTrack.SXStrokeStyle value : values) {
            if (value.ordinal() == strokeStyle) {
                return value;
            }
        }
        return SXTextTrack.SXStrokeStyle.FillOverStroke;
    }

    public void setStrokeStyle(SXTextTrack.SXStrokeStyle style) {
        if (mNativeManager > 0 && style != null) {
            TrackJni.nSetStrokeStyle(mNativeManager, mTrackID, style.ordinal());
        }
    }

    public SXTextTrack.SXTextDirectionType direction() {
        int directionType = TrackJni.nDirection(mNativeManager, mTrackID);
        final SXTextTrack.SXTextDirectionType[] values = SXTextTrack.SXTextDirectionType.values();
        for (SXTextTrack.SXTextDirectionType value : values) {
            if (value.ordinal() == directionType) {
                return value;
            }
        }
        // As in strokeStyle, a native code with no matching constant falls back to a default, here
        // Horizontal.
        return SXTextTrack.SXTextDirectionType.Horizontal;
    }

    public void setDirection(SXTextTrack.SXTextDirectionType type) {
        if (mNativeManager > 0 && type != null) {
            TrackJni.nSetDirection(mNativeManager, mTrackID, type.ordinal());
        }
    }

    public SXTextTrack.SXTextAlignmentType alignment() {
        // Left is returned when the manager handle is not positive; otherwise the native code is
        // taken directly as the ordinal.
        if (mNativeManager > 0) {
            int alignment = TrackJni.nAlignment(mNativeManager, mTrackID);
            return SXTextTrack.SXTextAlignmentType.values()[alignment];
        }
        return SXTextTrack.SXTextAlignmentType.Left;
    }

    public void setAlignment(SXTextTrack.SXTextAlignmentType type) {
        if (mNativeManager > 0 && type != null) {
            TrackJni.nSetAlignment(mNativeManager, mTrackID, type.ordinal());
        }
    }

    public void setFillColor(float r, float g, float b) {
        if (mNativeManager > 0) {
            TrackJni.nSetFillColor(mNativeManager, mTrackID, r, g, b);
        }
    }

    /**
     * Unpacks a packed color int into r, g and b floats in the range 0..1 by shifting out each
     * byte and dividing it by 255; the top byte is ignored. For 0xFF8040 this gives r = 255/255 =
     * 1.0, g = 128/255 ≈ 0.502 and b = 64/255 ≈ 0.251.
     */
    public void setFillColor(int color) {
        if (mNativeManager > 0) {
            float r = ((color >> 16) & 0xFF) * 1.0f / 0xFF;
            float g = ((color >> 8) & 0xFF) * 1.0f / 0xFF;
            float b = ((color) & 0xFF) * 1.0f / 0xFF;
            TrackJni.nSetFillColor(mNativeManager, mTrackID, r, g, b);
        }
    }

    public void setStrokeColor(float r, float g, float b) {
        if (mNativeManager > 0) {
            TrackJni.nSetStrokeColor(mNativeManager, mTrackID, r, g, b);
        }
    }

    /**
     * Uses the same byte-to-0..1 unpacking as setFillColor(int), and the top byte is likewise
     * ignored.
     */
    public void setStrokeColor(int color) {
        if (mNativeManager > 0) {
            float r = ((color >> 16) & 0xFF) * 1.0f / 0xFF;
            float g = ((color >> 8) & 0xFF) * 1.0f / 0xFF;
            float b = ((color) & 0xFF) * 1.0f / 0xFF;
            TrackJni.nSetStrokeColor(mNativeManager, mTrackID, r, g, b);
        }
    }

    /**
     * The wrapper is built with this track's id as its group name, the same way getTextAnimations
     * wraps each handle it receives.
     */
    public TextAnimationEffect addTextAnimation(String path) {
        if (mNativeManager > 0 && (!TextUtils.isEmpty(path))) {
            long nativeTextAnimation = TrackJni.nAddTextAnimation(mNativeManager, mTrackID, path);
            // A handle of zero or less means nothing was added, and null is returned.
            if (nativeTextAnimation > 0) {
                return new TextAnimationEffect(nativeTextAnimation, this.mNativeManager, mTrackID);
            }
        }
        return null;
    }

    /**
     * Returns whether the bubble was applied.
     */
    public boolean setBubble(String resourcePath) {
        // An empty path or a missing manager returns false without any native call.
        if (mNativeManager > 0 && (!TextUtils.isEmpty(resourcePath))) {
            return TrackJni.nSetBubble(mNativeManager, mTrackID, resourcePath);
        }
        return false;
    }

    public void removeBubble() {
        if (mNativeManager > 0) {
            TrackJni.nRemoveBubble(mNativeManager, mTrackID);
        }
    }

    public String bubbleResourcePath() {
        if (mNativeManager > 0) {
            return TrackJni.nBubbleResourcePath(mNativeManager, mTrackID);
        }
        return null;
    }

    public boolean setTextStyle(String configPath) {
        // Style config paths pass the same guard as setBubble: an empty path or a missing manager
        // returns false.
        if (mNativeManager > 0 && (!TextUtils.isEmpty(configPath))) {
            return TrackJni.nSetTextStyle(mNativeManager, mTrackID, configPath);
        }
        return false;
    }

    public void resetTextStyle() {
        if (mNativeManager > 0) {
            TrackJni.nResetTextStyle(mNativeManager, mTrackID);
        }
    }

    public String styleResourcePath() {
        if (mNativeManager > 0) {
            return TrackJni.nStyleResourcePath(mNativeManager, mTrackID);
        }
        return null;
    }

    public void removeTextAnimation(String effectGroupName) {
        // An empty group name is ignored rather than forwarded.
        if (mNativeManager > 0 && (!TextUtils.isEmpty(effectGroupName))) {
            TrackJni.nRemoveTextAnimation(mNativeManager, mTrackID, effectGroupName);
        }
    }

    public List<TextAnimationEffect> getTextAnimations() {
        long[] arrays = TrackJni.nGetTextAnimations(mNativeManager, mTrackID);
        // As in StickerTrack, having no animations yields null rather than an empty list.
        if (arrays != null && arrays.length > 0) {
            List<TextAnimationEffect> list = new ArrayList<>(arrays.length);
            for (long array : arrays) {
                list.add(new TextAnimationEffect(array, mNativeManager, mTrackID));
            }
            return list;
        }
        return null;
    }

    @Override
    public int type() {
        return 8;
    }
}
