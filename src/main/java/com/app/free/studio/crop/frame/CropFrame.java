package com.app.free.studio.crop.frame;

/**
 * The four edges of the one crop frame on screen. Each edge holds its coordinate in view pixels:
 * x for LEFT and RIGHT, y for TOP and BOTTOM.
 */
public enum CropFrame {
	LEFT, TOP, RIGHT, BOTTOM;

	/**
	 * One field per constant, so there is a single frame for the whole process.
	 */
	private float value;

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public static float getWidth() {
		return RIGHT.value - LEFT.value;
	}

	public static float getHeight() {
		return BOTTOM.value - TOP.value;
	}
}
