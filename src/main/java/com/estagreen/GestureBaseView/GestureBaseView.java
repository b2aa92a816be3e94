package com.estagreen.GestureBaseView;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A GLSurfaceView whose renderer reads a zoom and a pan from the fields below:
 * scale * scaleAdjust is the zoom (1 = whole picture), x and y are the pan offset in pixels of the
 * gesture space (0, 0 = centred; positive moves the picture right/down). With gestures supported,
 * a pinch changes scale within [minScale, maxScale] and a one-finger drag changes x and y, kept so
 * that the zoomed picture still covers the gesture space. Subclasses that override onTouchEvent
 * without calling super keep these fields at 1, 1, 0, 0.
 */
public class GestureBaseView extends GLSurfaceView {
	protected volatile float scale = 1f;
	protected volatile float scaleAdjust = 1f;
	protected volatile float x = 0f;
	protected volatile float y = 0f;
	private boolean supportGesture;
	private float minScale = 1f, maxScale = 5f;
	private int spaceWidth, spaceHeight;
	private float lastX, lastY;
	private ScaleGestureDetector scaleDetector;

	public GestureBaseView(Context context) {
		super(context);
		init(context);
	}

	public GestureBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				scale = Math.max(minScale, Math.min(maxScale, scale * detector.getScaleFactor()));
				clampPosition();
				return true;
			}
		});
	}

	public void setSupportGesture(boolean support) {
		supportGesture = support;
	}

	public void setMaxScale(float max) {
		maxScale = max;
	}

	public void setMinScale(float min) {
		minScale = min;
	}

	/** Only the bitmap's size is used: it becomes the gesture space. */
	public void setImageBitmap(Bitmap bitmap) {
		spaceWidth = bitmap.getWidth();
		spaceHeight = bitmap.getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!supportGesture)
			return super.onTouchEvent(event);
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// continue the drag from the finger that stays down
			int stay = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(stay);
			lastY = event.getY(stay);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				x += event.getX() - lastX;
				y += event.getY() - lastY;
				clampPosition();
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		return true;
	}

	private void clampPosition() {
		float zoom = scale * scaleAdjust;
		float maxX = Math.max(0f, (zoom - 1f) * (spaceWidth > 0 ? spaceWidth : getWidth()) / 2f);
		float maxY = Math.max(0f, (zoom - 1f) * (spaceHeight > 0 ? spaceHeight : getHeight()) / 2f);
		x = Math.max(-maxX, Math.min(maxX, x));
		y = Math.max(-maxY, Math.min(maxY, y));
	}
}
