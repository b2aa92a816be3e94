package com.es.jupiter.ibabyview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay that draws the motion windows and lets the user drag them. Highlight view i belongs to
 * MotionDetectionObjects entry i (BaseActivity keeps both lists in the same order).
 */
public class CropImageView extends ImageView {
	public ArrayList<MotionDetectionObject> MotionDetectionObjects;
	public List<CropHighlightView> mHighlightViews = new ArrayList<CropHighlightView>();
	private CropHighlightView mMoving;
	private float mLastX, mLastY;

	public CropImageView(Context context) {
		super(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void add(CropHighlightView hv) {
		mHighlightViews.add(hv);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (CropHighlightView hv : mHighlightViews)
			hv.draw(canvas);
	}

	/**
	 * A press inside a window picks it (the last drawn, i.e. topmost, wins) and each move drags
	 * it by the finger's movement. A press outside every window is not consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mMoving = null;
			for (int i = mHighlightViews.size() - 1; i >= 0 && mMoving == null; i--) {
				if (mHighlightViews.get(i).contains(event.getX(), event.getY()))
					mMoving = mHighlightViews.get(i);
			}
			mLastX = event.getX();
			mLastY = event.getY();
			return mMoving != null;
		case MotionEvent.ACTION_MOVE:
			if (mMoving != null) {
				mMoving.moveBy(event.getX() - mLastX, event.getY() - mLastY);
				mLastX = event.getX();
				mLastY = event.getY();
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMoving = null;
			return true;
		}
		return super.onTouchEvent(event);
	}
}
