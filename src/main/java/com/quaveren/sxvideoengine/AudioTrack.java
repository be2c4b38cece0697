package com.quaveren.sxvideoengine;

/**
 * An audio item of the native engine, added to a player or a render by its handle.
 */
public class AudioTrack {
    long mNativeAudioTrack;
}
