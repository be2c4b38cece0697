/*
 * Debug view that draws one bitmap with a caller-supplied matrix, scaled to half size on top of
 * that transform.
 */
package com.quaveren.edit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.quaveren.edit.utils.Logger;

public class TestView extends View {
	public TestView(Context context) {
		super(context);
	}

	public TestView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TestView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	Bitmap bitmap;
	Matrix matrix = new Matrix();

	/**
	 * Doesn't redraw; the bitmap appears on the next invalidate, such as a setMatrix call.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setMatrix(Matrix matrix){
		// Keeps the caller's matrix object itself, so later changes to it affect the next draw.
		this.matrix = matrix;
		Logger.e("cf testView matrix="+matrix.toShortString());
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null && matrix != null){
			Matrix matrix1 =new Matrix();
			// Copying keeps the caller's matrix unchanged; the given transform is then drawn at
			// half size.
			matrix1.set(matrix);
			matrix1.postScale(0.5f,0.5f);
			canvas.drawBitmap(bitmap,matrix1,null);
		}
	}
}
