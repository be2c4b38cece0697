package com.quaveren.sxve.ui.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.quaveren.sxve.ui.AssetDelegate;
import com.quaveren.sxve.ui.util.Size;

import org.json.JSONObject;

/**
 * The editable side of one template asset, described by the asset's "ui" object. It draws what
 * it holds; getPicture() keeps the drawing at the asset's size until the asset changes.
 */
public abstract class AssetUi {
    protected final JSONObject mUi;
    protected final AssetDelegate mAssetDelegate;
    protected final Size mSize;
    private Bitmap mPicture;

    AssetUi(String folder, JSONObject ui, AssetDelegate assetDelegate, Size size) {
        mUi = ui;
        mAssetDelegate = assetDelegate;
        mSize = size;
    }

    /**
     * Draws the asset filling the canvas.
     */
    public abstract void draw(Canvas canvas);

    public Bitmap getPicture() {
        if (mPicture == null) {
            mPicture = Bitmap.createBitmap(mSize.width, mSize.height, Bitmap.Config.ARGB_8888);
            draw(new Canvas(mPicture));
        }
        return mPicture;
    }

    /**
     * Called after what the asset holds has changed; the next getPicture() draws it again.
     */
    protected void requestRedraw() {
        mPicture = null;
    }
}
