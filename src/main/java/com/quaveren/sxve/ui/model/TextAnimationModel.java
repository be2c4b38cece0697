/*
 * Keeps the editable text, fill and stroke colours, stroke width and font of an animated-text
 * asset in the asset's "ui" JSON object, and renders that whole object to mBitmap through
 * SXTextUtils.drawText. The constructor reads the starting values and does the first render. The
 * text, font, colour and width setters write their value into ui, render again and request a
 * redraw. drawText paints the optional frame and the bitmap through mMatrix, and getJSONObj
 * exports the current values as a separate attribute object tagged with the ui "type".
 */
package com.quaveren.sxve.ui.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.Log;

import com.quaveren.sxve.ui.AssetDelegate;
import com.quaveren.sxve.ui.util.Size;
import com.quaveren.sxvideoengine.SXTextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TextAnimationModel extends TextUiModel2 {
    private static final String TAG = "TextAnimationModel";
    private String font;
    private final JSONObject jsonObject;
    private final JSONObject ui;
    private float strokeWidth;
    private String text;
    /**
     * Passed to every drawText render and applied in drawText as a translation ahead of mMatrix.
     */
    private float offset[] = new float[]{0, 0};
    /**
     * Outline of the edit area; it stays null when there is no edit size or "box_text" is false.
     */
    private Path frame;
    private Matrix drawMatrix = new Matrix();

    /**
     * Kept as "#RRGGBB" strings, black by default, in the same form they are written into ui.
     */
    String textColor,strokeColor;


    public TextAnimationModel(String name, JSONObject json, Bitmap bitmap,
                              AssetDelegate mAssetDelegate, Size editSize, AssetModel assetModel) throws JSONException {
        super(name, json, bitmap, mAssetDelegate, editSize, assetModel);


        // getJSONObject throws JSONException when "ui" is absent, so construction fails instead of
        // leaving ui null.
        ui = json.getJSONObject("ui");

        // An absent "box_text" counts as true.
        if (this.mEditSize != null && ui.optBoolean("box_text", true)) {
            frame = new Path();
            frame.addRect(mEditSize.left, mEditSize.top, mEditSize.right, mEditSize.bottom, Path.Direction.CCW);
            // Transformed once here, so the outline follows mMatrix as it stood at construction.
            frame.transform(mMatrix);
        }

        jsonObject = new JSONObject();


        // "default" is required, and a missing key throws.
        text = ui.getString("default");
        textColor = ui.optString("fill","#000000");
        strokeColor = ui.optString("stroke","#000000");
        // Read as an int and held as a float; it is 0 when absent.
        strokeWidth = ui.optInt("width",0);

        font = mAssetDelegate.getDefaultFontFile();
        // Written into ui because the whole ui JSON is what drawText receives.
        ui.put("font_file", font);

        ui.put("strokeOverFill",false);

        mBitmap = SXTextUtils.drawText(ui.toString(),font,offset);
    }

    @Override
    protected void drawText(Canvas canvas) {
        // preTranslate and then postConcat map each bitmap point by the offset first and by
        // mMatrix second, so offset (10, 5) is scaled and rotated along with the text.
        drawMatrix.reset();
        drawMatrix.preTranslate(offset[0],offset[1]);
        drawMatrix.postConcat(mMatrix);
        if (frame != null) {
            canvas.drawPath(frame, mRectPaint);
        }
        canvas.drawBitmap(mBitmap,drawMatrix,null);
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        // Null is ignored, which keeps the old text and bitmap.
        if (text != null) {
            this.text = text;
            try {
                // "default" is the key the constructor read the text from, so the new render shows
                // the new text.
                ui.put("default",text);
                mBitmap = SXTextUtils.drawText(ui.toString(),font,offset);
                Log.d(TAG, "setText: ");
                requestRedraw();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置字体文件地址.
     *
     * @param url 文件地址
     */
    public void setFontFilePath(String url) {

        try {
            font = url;
            ui.put("font_file",url);
            mBitmap = SXTextUtils.drawText(ui.toString(),url,offset);
            requestRedraw();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    @Override
    public JSONObject getJSONObj(String bundlesPath) throws JSONException {
        // The same jsonObject is reused, so each call overwrites its keys. Export names differ
        // from the ui keys: "text" for "default" and "stroke_width" for "width".
        jsonObject.put("text", text);
        jsonObject.put("font_file", font);
        jsonObject.put("fill", textColor);
        jsonObject.put("stroke", strokeColor);
        jsonObject.put("stroke_width", strokeWidth);
        jsonObject.put("stroke_over_fill", false);


        JSONObject obj = new JSONObject();
        // getInt throws when ui has no "type".
        obj.put("type", ui.getInt("type"));
        obj.put("attr", jsonObject);
        return obj;
    }

    @Override
    public void setTypeface(Typeface typeface) {

        // Only logs; the font changes only through setFontFilePath.
        Log.w(TAG, "setTypeface: 字符动画只支持字体路径");

    }

    @Override
    public void setTextColor(int color) {
        // Alpha is dropped, so 0x80FF0000 becomes "#FF0000".
        String fillColor = String.format("#%06X", (0xFFFFFF & color));
        this.textColor = fillColor;
        try {
            ui.put("fill",fillColor);

            mBitmap = SXTextUtils.drawText(ui.toString(),font,offset);
            requestRedraw();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setStrokeColor(int color) {
        String strokeColor = String.format("#%06X", (0xFFFFFF & color));
        this.strokeColor = strokeColor;
        try {
            ui.put("stroke",strokeColor);
            mBitmap = SXTextUtils.drawText(ui.toString(),font,offset);
            requestRedraw();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setStrokeWidth(int width) {
        strokeWidth = width;
        try {
            // "width" is the key the constructor read the stroke width from.
            ui.put("width",width);
            mBitmap = SXTextUtils.drawText(ui.toString(),font,offset);
            requestRedraw();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
