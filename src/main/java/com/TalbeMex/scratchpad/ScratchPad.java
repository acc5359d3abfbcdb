package com.TalbeMex.scratchpad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drawing pad of the hand note screen: finger strokes are drawn in the current colour and width
 * into an offscreen bitmap, which is shown on a white background. The eraser is a white stroke.
 */
public class ScratchPad extends View {

	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Path mPath;
	private Paint mBitmapPaint;
	private Paint mPaint;
	private float mX, mY;
	private static final float TOUCH_TOLERANCE = 4;
	private int width, height;
	private boolean isSomthingDrawn = false;

	public ScratchPad(Activity c, int width, int height, Bitmap bitmap) {
		super(c);

		this.width = width;
		this.height = height;

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.parseColor("#000000"));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(2);

		if (bitmap == null)
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		else {
			mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			isSomthingDrawn = true;
		}
		mCanvas = new Canvas(mBitmap);
		mPath = new Path();
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// White first: the saved JPEG has no alpha, and the eraser paints white.
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(x - mX) >= TOUCH_TOLERANCE || Math.abs(y - mY) >= TOUCH_TOLERANCE) {
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			// The finished stroke goes into the bitmap.
			mPath.lineTo(mX, mY);
			mCanvas.drawPath(mPath, mPaint);
			mPath.reset();
			isSomthingDrawn = true;
			break;
		default:
			return false;
		}
		invalidate();
		return true;
	}

	public void clearScratchPad() {
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mPath.reset();
		isSomthingDrawn = false;

		invalidate();
	}

	public int getScratchPadWidth() {
		return width;
	}

	public int getScratchPadHeight() {
		return height;
	}

	public void setDrawColor(String colorString) {
		mPaint.setColor(Color.parseColor(colorString));
	}

	public void setLineThickness(int thickness) {
		mPaint.setStrokeWidth(thickness);
	}

	public boolean getIsSomeThingDrawn() {
		return isSomthingDrawn;
	}
}
