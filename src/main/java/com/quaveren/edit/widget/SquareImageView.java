/*
 * An image view that is always measured as a square with its side equal to the width it is given.
 * It keeps the framework's default sizing for width, then remeasures the image with both
 * dimensions fixed to that width.
 */
package com.quaveren.edit.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(@NonNull Context context) {
        super(context);
    }

    public SquareImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec size for EXACTLY or AT_MOST and 0 for UNSPECIFIED, so an
        // unconstrained width gives a 0-by-0 view.
        int width = getDefaultSize(0,widthMeasureSpec);
        int height = getDefaultSize(0,heightMeasureSpec);
        setMeasuredDimension(width,height);
        int childWidthSize = getMeasuredWidth();
        // Both specs become EXACTLY the measured width: a 300-pixel width yields 300 by 300,
        // whatever height the parent allowed.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize ,MeasureSpec.EXACTLY);
        heightMeasureSpec = widthMeasureSpec;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
