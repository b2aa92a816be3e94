/*
 * Draws a grey track, a coloured span between two round thumbs, and lets one finger drag either
 * thumb. Positions are kept as fractions from 0 to 1 with normMin never above normMax. normalize
 * maps a value into that range, toX and toNorm convert between fractions and pixels inside a
 * margin of one radius at each end, and valueOf turns a fraction back into the number type of min.
 * A touch-down picks a thumb, each move or up moves it and reports both values, and up or cancel
 * ends the drag.
 */
package com.es.jupiter.ibabyview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar with two thumbs that select a range between min and max. A touch moves the
 * thumb nearer to it (never past the other thumb) and tells the listener the selected values.
 * Values are kept as fractions of the range and handed out in the type of min.
 */
public class RangeSeekBar<T extends Number> extends View {
	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private final T absoluteMin;
	private final double minD, maxD;
	private double normMin = 0d, normMax = 1d;
	private int dragging; // 0 none, 1 min thumb, 2 max thumb
	/**
	 * Thumb radius in pixels (12 dp). It is also the track's margin at each end and sets the
	 * measured size.
	 */
	private final float radius;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T min, T max, Context context) {
		super(context);
		absoluteMin = min;
		minD = min.doubleValue();
		maxD = max.doubleValue();
		radius = 12 * context.getResources().getDisplayMetrics().density;
	}

	public void setSelectedMinValue(T value) {
		// Clamped to normMax so the min thumb never passes the max thumb. The listener is not
		// called for changes made in code.
		normMin = Math.min(normalize(value), normMax);
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		normMax = Math.max(normalize(value), normMin);
		invalidate();
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	private double normalize(T value) {
		// A range of zero width would divide by zero, so every value then maps to 0.
		if (maxD == minD)
			return 0d;
		return Math.max(0d, Math.min(1d, (value.doubleValue() - minD) / (maxD - minD)));
	}

	@SuppressWarnings("unchecked")
	private T valueOf(double norm) {
		// Integer types round to the nearest value: min 0, max 10 and norm 0.26 give 2.6, which
		// becomes 3. A min of any other type comes back as Double.
		double v = minD + norm * (maxD - minD);
		if (absoluteMin instanceof Integer)
			return (T) Integer.valueOf((int) Math.round(v));
		if (absoluteMin instanceof Long)
			return (T) Long.valueOf(Math.round(v));
		if (absoluteMin instanceof Short)
			return (T) Short.valueOf((short) Math.round(v));
		if (absoluteMin instanceof Byte)
			return (T) Byte.valueOf((byte) Math.round(v));
		if (absoluteMin instanceof Float)
			return (T) Float.valueOf((float) v);
		return (T) Double.valueOf(v);
	}

	private float toX(double norm) {
		// For a width of 200 and a radius of 12, norm 0.5 gives 12 + 0.5 * 176 = 100.
		return (float) (radius + norm * (getWidth() - 2 * radius));
	}

	private double toNorm(float x) {
		float width = getWidth() - 2 * radius;
		// Touches inside the end margins clamp to 0 or 1. A view narrower than two radii gives 0.
		return width <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - radius) / width));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width limit the bar asks for 16 radii. The height is three radii, shrunk only
		// when the parent gives a bound.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? (int) (radius * 16)
				: MeasureSpec.getSize(widthMeasureSpec);
		int height = (int) (radius * 3);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getHeight() / 2f;
		paint.setStrokeWidth(radius / 3);
		paint.setColor(Color.GRAY);
		canvas.drawLine(radius, cy, getWidth() - radius, cy, paint);
		paint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
		canvas.drawLine(toX(normMin), cy, toX(normMax), cy, paint);
		paint.setColor(Color.WHITE);
		// The thumb being dragged is drawn 20% larger.
		canvas.drawCircle(toX(normMin), cy, dragging == 1 ? radius * 1.2f : radius, paint);
		canvas.drawCircle(toX(normMax), cy, dragging == 2 ? radius * 1.2f : radius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		double norm = toNorm(event.getX());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// on a tie (thumbs together) the side of the touch decides
			double dMin = Math.abs(norm - normMin), dMax = Math.abs(norm - normMax);
			// For example, with both thumbs at 0.5 and a touch at 0.3 the distances tie and 0.3 <
			// 0.5, so the min thumb moves. A touch at 0.7 picks the max thumb, so stacked thumbs
			// can be pulled apart in either direction.
			dragging = dMin < dMax || (dMin == dMax && norm < normMin) ? 1 : 2;
			// Keeps a scrolling parent from taking over the drag.
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			// fall through
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (dragging == 1)
				normMin = Math.min(norm, normMax);
			else if (dragging == 2)
				normMax = Math.max(norm, normMin);
			// Reported on down, on every move and on up, even when nothing changed.
			if (dragging != 0 && listener != null)
				listener.onRangeSeekBarValuesChanged(this, valueOf(normMin), valueOf(normMax));
			// Cleared only after the update, so the up position is still applied.
			if (event.getActionMasked() == MotionEvent.ACTION_UP)
				dragging = 0;
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = 0;
			invalidate();
			return true;
		}
		// Other actions, such as a second finger going down, get View's default handling.
		return super.onTouchEvent(event);
	}
}
