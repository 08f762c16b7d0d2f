package com.app.free.studio.crop;

import com.app.free.studio.os.locker.R;

/**
 * The layout attributes CropView reads, and the index of each in STYLEABLE.
 */
final class CropViewAttrs {
	/**
	 * The constants below are indices into this array, for reading a TypedArray obtained with it.
	 */
	static final int[] STYLEABLE = R.styleable.CropView;
	static final int GUIDE_MODE = R.styleable.CropView_cropGuideMode;
	static final int FIXED_ASPECT = R.styleable.CropView_cropFixedAspect;
	static final int ASPECT_X = R.styleable.CropView_cropAspectX;
	static final int ASPECT_Y = R.styleable.CropView_cropAspectY;
	static final int IMAGE_RES_ID = R.styleable.CropView_cropImageResource;

	private CropViewAttrs() {
	}
}
