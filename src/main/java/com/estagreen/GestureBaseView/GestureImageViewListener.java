package com.estagreen.GestureBaseView;

/** Callbacks of a gesture view: a touch, a new zoom, a new pan position and a long press. */
public interface GestureImageViewListener {
	void onTouch(float x, float y);

	void onScale(float scale);

	void onPosition(float x, float y);

	void m_onLongClick();
}
