package com.quaveren.sxve.ui.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.quaveren.sxve.ui.AssetDelegate;
import com.quaveren.sxve.ui.util.Size;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text asset: text drawn over the asset's own picture, inside the edit box (the asset's area,
 * mEditSize). mMatrix maps asset pixels onto the canvas being drawn; mBitmap holds the text
 * when it is drawn as a picture.
 */
public abstract class TextUiModel2 extends AssetUi {
    protected final RectF mEditSize;
    protected final Matrix mMatrix = new Matrix();
    protected final Paint mRectPaint = new Paint();
    protected Bitmap mBitmap;
    private final Bitmap mBackground;

    TextUiModel2(String folder, JSONObject asset, Bitmap bitmap, AssetDelegate assetDelegate, Size size, AssetModel assetModel) throws JSONException {
        super(folder, asset.getJSONObject("ui"), assetDelegate, size);
        mBackground = bitmap;
        mEditSize = new RectF(0, 0, size.width, size.height);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(2);
        mRectPaint.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        mMatrix.setRectToRect(mEditSize, new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), Matrix.ScaleToFit.FILL);
        if (mBackground != null) {
            canvas.save();
            canvas.concat(mMatrix);
            canvas.drawBitmap(mBackground, null, mEditSize, null);
            canvas.restore();
        }
        drawText(canvas);
    }

    protected abstract void drawText(Canvas canvas);

    public abstract String getText();

    public abstract void setText(String text);

    /**
     * The text and its style as the engine takes them: {"type": ui type, "attr": {...}}.
     */
    public abstract JSONObject getJSONObj(String bundlesPath) throws JSONException;

    public abstract void setTypeface(Typeface typeface);

    public abstract void setTextColor(int color);

    public abstract void setStrokeColor(int color);

    public abstract void setStrokeWidth(int width);
}
