// Replaces uCrop's GestureCropImageView (com.yalantis.ucrop, the image cropping library): shows a picture and crops its centred part of the target aspect ratio.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.widget.ImageView;

import com.yalantis.ucrop.callback.BitmapCropCallback;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GestureCropImageView extends ImageView {
    private float mTargetAspectRatio;
    private Bitmap mBitmap;
    private Uri mOutputUri;
    private OverlayView mOverlayView;

    public GestureCropImageView(Context context) {
        super(context);
    }

    void setOverlayView(OverlayView overlayView) {
        mOverlayView = overlayView;
    }

    /**
     * Width / height of the crop; 0 keeps the picture's own ratio.
     */
    public void setTargetAspectRatio(float targetAspectRatio) {
        mTargetAspectRatio = targetAspectRatio;
        updateOverlay();
    }

    /**
     * Loads the picture at inputUri (a file Uri); the crop is later saved to outputUri.
     */
    public void setImageUri(Uri inputUri, Uri outputUri) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeFile(inputUri.getPath());
        if (bitmap == null) {
            throw new IOException("Cannot decode " + inputUri);
        }
        mBitmap = bitmap;
        mOutputUri = outputUri;
        setImageBitmap(bitmap);
        updateOverlay();
    }

    /**
     * @param useLosslessCrop not read: the crop is cut from the picture as loaded
     */
    public void cropAndSaveImage(Bitmap.CompressFormat format, int quality, boolean useLosslessCrop, BitmapCropCallback callback) {
        try (OutputStream out = new FileOutputStream(mOutputUri.getPath())) {
            Rect crop = cropRect();
            Bitmap.createBitmap(mBitmap, crop.left, crop.top, crop.width(), crop.height()).compress(format, quality, out);
            callback.onBitmapCropped(mOutputUri, crop.left, crop.top, crop.width(), crop.height());
        } catch (Exception e) {
            callback.onCropFailure(e);
        }
    }

    /**
     * The largest rect of the target ratio centred in the picture, in its pixels.
     */
    private Rect cropRect() {
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        float ratio = mTargetAspectRatio > 0 ? mTargetAspectRatio : (float) width / height;
        int cropWidth = Math.min(width, Math.round(height * ratio));
        int cropHeight = Math.min(height, Math.round(width / ratio));
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        updateOverlay();
        return changed;
    }

    private void updateOverlay() {
        if (mBitmap == null) {
            return;
        }
        // The drawable may be scaled from the bitmap's pixels by the screen density.
        float scale = (float) getDrawable().getIntrinsicWidth() / mBitmap.getWidth();
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.preScale(scale, scale);
        RectF rect = new RectF(cropRect());
        matrix.mapRect(rect);
        mOverlayView.setCropViewRect(rect);
    }
}
