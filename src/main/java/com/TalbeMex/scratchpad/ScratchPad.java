/*
 * Turns touch events into smoothed quadratic paths. Down starts a path and moves extend it. Up
 * draws the path into the paper's canvas and marks the pad as used. Each handled event redraws the
 * view.
 */
package com.TalbeMex.scratchpad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;

/**
 * Drawing pad of the hand note screen: a Paper that takes finger strokes, drawn in the current
 * colour and width into its bitmap on a white background. The eraser is a white stroke.
 */
public class ScratchPad extends Paper {

	private float mX, mY;
	/**
	 * Moves under 4 px on both axes are skipped, which keeps jitter out of the curve.
	 */
	private static final float TOUCH_TOLERANCE = 4;

	public ScratchPad(Activity c, int width, int height, Bitmap bitmap) {
		super(c, width, height, bitmap);
		setLineThickness(2);
	}

	/** The pad takes the size its holder gives (View's own measure). */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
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
				// The last accepted point is the control point and the midpoint is the end. From
				// (10,10) to (20,14) the curve ends at (15,12), and the rest of the segment is
				// left to the next move or the up.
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
			isSomethingDrawn = true;
			break;
		// Other actions, cancel among them, are left unhandled and cause no redraw.
		default:
			return false;
		}
		invalidate();
		return true;
	}

	public void clearScratchPad() {
		mPath.reset();
		clearPaper();
	}

	public int getScratchPadWidth() {
		return getPaperWidth();
	}

	public int getScratchPadHeight() {
		return getPaperHeight();
	}
}
