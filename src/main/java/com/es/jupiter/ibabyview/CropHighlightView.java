package com.es.jupiter.ibabyview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * One motion window drawn over a CropImageView. The crop rectangle is kept in image coordinates;
 * the matrix maps it to view coordinates. It can be moved, but never out of the image rectangle.
 */
public class CropHighlightView {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix mMatrix = new Matrix();
	private RectF mImageRect = new RectF();
	private RectF mCropRect = new RectF();
	private boolean mEnabled;

	/**
	 * @param view the view that draws this highlight; its density sets the outline width
	 */
	public CropHighlightView(View view) {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2 * view.getResources().getDisplayMetrics().density);
	}

	/**
	 * circle and maintainAspectRatio are accepted for the caller: windows are always free
	 * rectangles.
	 */
	public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean maintainAspectRatio) {
		mMatrix = new Matrix(m);
		mImageRect = new RectF(imageRect);
		mCropRect = new RectF(cropRect);
	}

	/** 0 draws the window as disabled (grey), any other value as enabled (green). */
	public void setIsEnable(int enable) {
		mEnabled = enable != 0;
	}

	/** The window in view coordinates, rounded to whole pixels. */
	public Rect getCropRect() {
		RectF r = new RectF();
		mMatrix.mapRect(r, mCropRect);
		return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
	}

	boolean contains(float viewX, float viewY) {
		return new RectF(getCropRect()).contains(viewX, viewY);
	}

	/** Moves the window by a distance given in view pixels and keeps it inside the image. */
	void moveBy(float dx, float dy) {
		float[] d = { dx, dy };
		Matrix inverse = new Matrix();
		if (mMatrix.invert(inverse))
			inverse.mapVectors(d);
		mCropRect.offset(d[0], d[1]);
		mCropRect.offset(Math.max(0, mImageRect.left - mCropRect.left), Math.max(0, mImageRect.top - mCropRect.top));
		mCropRect.offset(Math.min(0, mImageRect.right - mCropRect.right), Math.min(0, mImageRect.bottom - mCropRect.bottom));
	}

	void draw(Canvas canvas) {
		mPaint.setColor(mEnabled ? Color.GREEN : Color.GRAY);
		canvas.drawRect(new RectF(getCropRect()), mPaint);
	}
}
