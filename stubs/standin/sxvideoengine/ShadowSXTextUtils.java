// Stands for libSXVideoEngine (a renderer that can't be had): SXTextUtils.nDrawText, drawing a text asset's "ui" JSON with android.graphics.
package standin.sxvideoengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.quaveren.sxvideoengine.SXTextUtils;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(value = SXTextUtils.class, isInAndroidSdk = false)
public class ShadowSXTextUtils {

    /**
     * Draws "default" (lines split at \n) in "fill" with a "width" outline in "stroke", in the
     * font file if there is one, on a picture just large enough; offset gets the picture's
     * position in the asset (its top left).
     */
    @Implementation
    protected static Bitmap nDrawText(String content, String font, float[] offset) throws Exception {
        JSONObject ui = new JSONObject(content);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setTextSize(48);
        if (font != null && new File(font).isFile()) {
            fill.setTypeface(Typeface.createFromFile(font));
        }
        Paint stroke = new Paint(fill);
        fill.setColor(Color.parseColor(ui.optString("fill", "#000000")));
        stroke.setColor(Color.parseColor(ui.optString("stroke", "#000000")));
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(ui.optInt("width"));
        String[] lines = ui.getString("default").split("\n");
        Paint.FontMetrics metrics = fill.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float pad = stroke.getStrokeWidth();
        float width = 1;
        for (String line : lines) {
            width = Math.max(width, fill.measureText(line));
        }
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width + 2 * pad), (int) Math.ceil(lines.length * lineHeight + 2 * pad), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint[] order = ui.optBoolean("strokeOverFill") ? new Paint[]{fill, stroke} : new Paint[]{stroke, fill};
        for (int i = 0; i < lines.length; i++) {
            for (Paint paint : order) {
                if (paint != stroke || pad > 0) {
                    canvas.drawText(lines[i], pad, pad - metrics.ascent + i * lineHeight, paint);
                }
            }
        }
        offset[0] = 0;
        offset[1] = 0;
        return bitmap;
    }
}
