package com.app.free.studio.crop.handle;

/**
 * The part of the crop frame a touch grabbed: a corner, an edge, or the centre, which moves the
 * whole frame.
 */
public enum CropHandle {
	/**
	 * Corners move two edges, edge handles one, and CENTER all four.
	 */
	TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, LEFT, TOP, RIGHT, BOTTOM, CENTER
}
