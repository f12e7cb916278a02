package com.raldelio.apps.crazyhomelite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The picture of a dragged item that follows the finger above the home screen.
 */
public class DragView extends View {

	private final Bitmap mBitmap;
	private final Paint mPaint = new Paint();

	public DragView(Context context, Bitmap bitmap) {
		super(context);
		mBitmap = bitmap;
		mPaint.setAlpha(200);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, 0, 0, mPaint);
	}

	/**
	 * Centres the picture on a point of the drag layer.
	 */
	void move(int x, int y) {
		setTranslationX(x - mBitmap.getWidth() / 2);
		setTranslationY(y - mBitmap.getHeight() / 2);
	}
}
