// Replaces uCrop's BitmapCropCallback (com.yalantis.ucrop, the image cropping library): the outcome of GestureCropImageView.cropAndSaveImage.
package com.yalantis.ucrop.callback;

import android.net.Uri;

public interface BitmapCropCallback {
    void onBitmapCropped(Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight);

    void onCropFailure(Throwable t);
}
