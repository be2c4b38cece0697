/*
 * Resource kinds with integer codes 0 to 13, each equal to its ordinal, with Unknown as 0 for an
 * unrecognised kind.
 */
package com.quaveren.sxedit.types;

public enum SXResourceType {
    Unknown(0),
    Texture(1),
    Composite(2),
    AudioFile(3),
    MediaFile(4),
    Sticker(5),
    TextStyle(6),
    TextBubble(7),
    TextAnimation(8),
    Filter(9),
    Transition(10),
    Animation(11),
    VideoEffect(12),
    TrackAnimation(13);

    public final int value;
    SXResourceType(int value) { this.value = value; }
};
