package com.es.jupiter.ibabyview;

/**
 * One motion-detection window as the camera lists it under Root.Motion.M<n>: position and size in
 * camera pixels (640-wide frame), the enabled flag (0/1), the window number and the sensitivity.
 */
public class MotionDetectionObject {
	private int status;
	private int window;
	private int threshold;
	private float x, y, width, height;

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setWindow(int window) {
		this.window = window;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getX() {
		return x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getY() {
		return y;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getWidth() {
		return width;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getHeight() {
		return height;
	}
}
