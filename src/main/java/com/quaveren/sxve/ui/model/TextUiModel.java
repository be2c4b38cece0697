package com.quaveren.sxve.ui.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.quaveren.sxve.ui.AssetDelegate;
import com.quaveren.sxve.ui.util.Size;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Text of ui version 1: plain lines drawn with a fill and an outline, centred in the edit box.
 * The ui object gives "default" (the text), "fill", "stroke" (#RRGGBB) and "width" (outline).
 */
public class TextUiModel extends TextUiModel2 {
    private static final float TEXT_SIZE = 48;
    private String mText;
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextUiModel(String folder, JSONObject asset, Bitmap bitmap, AssetDelegate assetDelegate, Size size, AssetModel assetModel) throws JSONException {
        super(folder, asset, bitmap, assetDelegate, size, assetModel);
        mText = mUi.getString("default");
        mFillPaint.setColor(Color.parseColor(mUi.optString("fill", "#000000")));
        mStrokePaint.setColor(Color.parseColor(mUi.optString("stroke", "#000000")));
        mStrokePaint.setStrokeWidth(mUi.optInt("width", 0));
        mStrokePaint.setStyle(Paint.Style.STROKE);
        String font = assetDelegate.getDefaultFontFile();
        Typeface typeface = font != null && new File(font).isFile() ? Typeface.createFromFile(font) : Typeface.DEFAULT;
        for (Paint paint : new Paint[]{mFillPaint, mStrokePaint}) {
            paint.setTextSize(TEXT_SIZE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(typeface);
        }
    }

    @Override
    protected void drawText(Canvas canvas) {
        canvas.save();
        canvas.concat(mMatrix);
        String[] lines = mText.split("\n");
        Paint.FontMetrics metrics = mFillPaint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float y = mEditSize.centerY() - lines.length * lineHeight / 2 - metrics.ascent;
        for (String line : lines) {
            if (mStrokePaint.getStrokeWidth() > 0) {
                canvas.drawText(line, mEditSize.centerX(), y, mStrokePaint);
            }
            canvas.drawText(line, mEditSize.centerX(), y, mFillPaint);
            y += lineHeight;
        }
        canvas.restore();
    }

    @Override
    public String getText() {
        return mText;
    }

    @Override
    public void setText(String text) {
        if (text != null) {
            mText = text;
            requestRedraw();
        }
    }

    @Override
    public JSONObject getJSONObj(String bundlesPath) throws JSONException {
        JSONObject attr = new JSONObject();
        attr.put("text", mText);
        attr.put("fill", String.format("#%06X", 0xFFFFFF & mFillPaint.getColor()));
        attr.put("stroke", String.format("#%06X", 0xFFFFFF & mStrokePaint.getColor()));
        attr.put("stroke_width", mStrokePaint.getStrokeWidth());
        JSONObject obj = new JSONObject();
        obj.put("type", mUi.getInt("type"));
        obj.put("attr", attr);
        return obj;
    }

    @Override
    public void setTypeface(Typeface typeface) {
        mFillPaint.setTypeface(typeface);
        mStrokePaint.setTypeface(typeface);
        requestRedraw();
    }

    @Override
    public void setTextColor(int color) {
        mFillPaint.setColor(color);
        requestRedraw();
    }

    @Override
    public void setStrokeColor(int color) {
        mStrokePaint.setColor(color);
        requestRedraw();
    }

    @Override
    public void setStrokeWidth(int width) {
        mStrokePaint.setStrokeWidth(width);
        requestRedraw();
    }
}
