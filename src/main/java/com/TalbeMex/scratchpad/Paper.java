/*
 * Turns touch-free drawing calls into a persistent picture: a mutable ARGB bitmap is drawn into
 * through mCanvas, and each onDraw paints fillColor, then that bitmap, then the current mPath
 * stroked with mPaint on top. Each constructor either allocates a blank bitmap of the given size
 * or copies a supplied one and marks the paper as drawn. clearPaper and drawBitMapOnPad replace
 * both bitmap and canvas together, so a canvas reference taken earlier no longer reaches the
 * screen.
 */
package com.TalbeMex.scratchpad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class Paper extends View {

	/*
	 * NOTE : There is no limitation on drawing beyond paper width and height.
	 * Neither we isolate the state of different sections of paper. Currently we
	 * have just two states of paper one is blank and another is some thing
	 * drawn.
	 */
	private Bitmap mBitmap;
	protected Canvas mCanvas;
	protected Path mPath;
	private Paint mBitmapPaint;
	protected Paint mPaint;
	private float mX, mY;
	private static final float TOUCH_TOLERANCE = 4;
	private int width = 320, height = 480;
	/**
	 * Set true only when a constructor receives a bitmap; clearPaper resets it and drawBitMapOnPad
	 * leaves it unchanged.
	 */
	protected boolean isSomethingDrawn = false;
	/**
	 * Parsed with Color.parseColor on every onDraw, so it must be a form that method accepts, such
	 * as "#ffffff".
	 */
	String fillColor="#ffffff";

	public Paper(Activity c, int width, int height, Bitmap bitmap) {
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
		mPaint.setStrokeWidth(1);

		if (bitmap == null)
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		else {
			// The copy is made mutable because a Canvas can only draw into a mutable bitmap; the
			// caller's bitmap is never drawn on.
			mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			isSomethingDrawn = true;
		}
		mCanvas = new Canvas(mBitmap);
		mPath = new Path();
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);

	}

	/**
	 * Both color strings go through Color.parseColor, which throws IllegalArgumentException for an
	 * unrecognised string.
	 */
	public Paper(Activity c, int width, int height, Bitmap bitmap, String fillColor, String drawColor) {
		super(c);

		this.width = width;
		this.height = height;

		this.fillColor = fillColor;
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.parseColor(drawColor));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(1);

		if (bitmap == null)
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		else {
			mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			isSomethingDrawn = true;
		}
		mCanvas = new Canvas(mBitmap);
		mPath = new Path();
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The fill goes first because a bitmap from createBitmap starts fully transparent, so
		// fillColor shows through wherever nothing was drawn.
		canvas.drawColor(Color.parseColor(fillColor));

		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Uses the spec sizes whatever their mode, ignoring the paper's own width and height
		// fields.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	};

	public void drawSampleLine(int thickness) {
		clearPaper();
		// The stroke width stays set in mPaint, so it also applies to any later drawing.
		mPaint.setStrokeWidth(thickness);
		// With the default 320 by 480 paper this runs from (20, 240) to (300, 240).
		mCanvas.drawLine(20, height / 2, width - 20, height / 2, mPaint);
	}

	public void drawSamplePoint(int thickness) {
		clearPaper();
		mPaint.setStrokeWidth(thickness);
		mCanvas.drawPoint(40, height / 2, mPaint);
	}

	public void clearPaper() {
		// Sized from the stored paper dimensions, not the view's measured size.
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		isSomethingDrawn = false;

		invalidate();
	}

	public int getPaperWidth() {
		return width;
	}

	public int getPaperHeight() {
		return height;
	}

	public void setDrawColor(String colorString) {
		mPaint.setColor(Color.parseColor(colorString));
	}

	public void setLineThickness(int thickness) {
		mPaint.setStrokeWidth(thickness);
	}

	public boolean getIsSomeThingDrawn() {
		return isSomethingDrawn;
	}

	public void drawBitMapOnPad(Bitmap bitmap) {

		// A new canvas is required because the old one still targets the previous bitmap.
		mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		mCanvas = new Canvas(mBitmap);
	}

}
