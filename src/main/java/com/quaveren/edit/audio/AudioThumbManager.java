/*
 * Singleton created lazily through a holder class, whose class initialisation runs once on the
 * first getInstance call, so exactly one instance is built.
 */
package com.quaveren.edit.audio;

public class AudioThumbManager {

    private static final String TAG = "AudioThumbManager";

    private AudioThumbManager() {
    }

    private static class InstanceHolder {
        private static AudioThumbManager instance = new AudioThumbManager();
    }

    public static AudioThumbManager getInstance() {
        return InstanceHolder.instance;
    }

    public void addAudio(String assetId, String url) {
    }

    public void removeAudio(String assetId) {
    }
}
