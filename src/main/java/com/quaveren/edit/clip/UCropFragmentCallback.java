package com.quaveren.edit.clip;

/**
 * Interface for interaction uCrop and this fragment
 */

public interface UCropFragmentCallback {
    /**
     * Main use-case
     *
     * @param result cropping result. It may contain cropped image URI, cropping parameters or error.
     */
    void onCropFinish(MyUCropFragment.UCropResult result);

    /**
     * Loader state
     *
     * @param showLoader flag to show or hide loading dialog
     */
    void loadingProgress(boolean showLoader);
}
