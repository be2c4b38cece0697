// Replaces Matisse's CheckView (com.zhihu.matisse, the media picker library): a round tick box; the draft list uses it.
package com.zhihu.matisse.internal.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CheckView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean countable;
    private boolean checked;

    public CheckView(Context context) {
        super(context);
    }

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A countable box is filled when checked; otherwise it also shows a tick.
     */
    public void setCountable(boolean countable) {
        this.countable = countable;
        invalidate();
    }

    /**
     * Works on a countable box too; Matisse's CheckView throws IllegalStateException there and
     * wants setCheckedNum, which this stub lacks.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean getChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getResources().getDisplayMetrics().density * 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - stroke;
        paint.setStrokeWidth(stroke);
        if (checked) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF1E8AE8);
            canvas.drawCircle(cx, cy, radius, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius, paint);
        // Countable boxes get no number drawn, unlike Matisse's.
        if (checked && !countable) {
            canvas.drawLine(cx - radius / 2, cy, cx - radius / 8, cy + radius / 3, paint);
            canvas.drawLine(cx - radius / 8, cy + radius / 3, cx + radius / 2, cy - radius / 3, paint);
        }
    }
}
