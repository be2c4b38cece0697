package com.quaveren.sxvideoengine;

import android.hardware.Camera;

class CameraUtils {

    /**
     * Takes the exact preview size if the camera has it, else the size it prefers for video, else
     * leaves the default.
     */
    static void choosePreviewSize(Camera.Parameters parms, int width, int height) {
        for (Camera.Size size : parms.getSupportedPreviewSizes()) {
            if (size.width == width && size.height == height) {
                parms.setPreviewSize(width, height);
                return;
            }
        }
        Camera.Size preferred = parms.getPreferredPreviewSizeForVideo();
        if (preferred != null) {
            parms.setPreviewSize(preferred.width, preferred.height);
        }
    }

    /**
     * Takes the fixed range [fps, fps] (in thousandths) if the camera has it, else keeps the
     * current range. Returns the range's lower end.
     */
    static int chooseFixedPreviewFps(Camera.Parameters parms, int thousandFps) {
        for (int[] range : parms.getSupportedPreviewFpsRange()) {
            if (range[0] == thousandFps && range[1] == thousandFps) {
                parms.setPreviewFpsRange(thousandFps, thousandFps);
                return thousandFps;
            }
        }
        int[] current = new int[2];
        parms.getPreviewFpsRange(current);
        return current[0];
    }
}
