// Replaces uCrop's UCropView (com.yalantis.ucrop, the image cropping library): the picture with the crop frame laid over it.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UCropView extends FrameLayout {
    private final GestureCropImageView mCropImageView;
    private final OverlayView mOverlayView;

    public UCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCropImageView = new GestureCropImageView(context);
        mOverlayView = new OverlayView(context);
        mCropImageView.setOverlayView(mOverlayView);
        addView(mCropImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mOverlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GestureCropImageView getCropImageView() {
        return mCropImageView;
    }

    public OverlayView getOverlayView() {
        return mOverlayView;
    }
}
