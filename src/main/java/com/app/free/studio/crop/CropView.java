/*
 * Shows a picture under a crop frame and returns the part of the picture inside the frame. The
 * picture comes from a layout attribute, a resource id or a URI and is held in bitmap. onMeasure
 * shrinks the view to the bitmap's proportions and hands the fitted picture rectangle to
 * cropHandleView as crop bounds. getCroppedImage maps the frame's view coordinates back to bitmap
 * pixels. Only the rotation in degrees survives a saved and restored state.
 */
package com.app.free.studio.crop;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.app.free.studio.crop.frame.CropFrame;
import com.app.free.studio.crop.geometry.CropUtils;
import com.app.free.studio.os.locker.R;

public class CropView extends FrameLayout {

	/**
	 * Shared crop bounds used whenever no bitmap is loaded.
	 */
	private static final Rect	EMPTY_RECT			= new Rect();

	/**
	 * Saved by onSaveInstanceState and applied to the bitmap again on restore.
	 */
	private int					degreesRotated		= 0;

	/**
	 * These defaults hold unless layout attributes override them, and init passes them to
	 * cropHandleView.
	 */
	private int					guideMode			= 1;
	private boolean				fixedAspect			= false;
	private int					aspectX				= 1;
	private int					aspectY				= 1;
	private int					imageResId			= 0;

	private Bitmap				bitmap;
	private ImageView			imageView;
	private CropHandleView		cropHandleView;
	/**
	 * Last size from onMeasure; onLayout copies it into the layout params once both are positive.
	 */
	private int					viewWidth, viewHeight;

	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("instanceState", super.onSaveInstanceState());
		bundle.putInt("DEGREES_ROTATED", degreesRotated);
		return bundle;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if(state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			if(bitmap != null) {
				degreesRotated = bundle.getInt("DEGREES_ROTATED");

				int times = degreesRotated;
				Matrix matrix = new Matrix();
				matrix.postRotate(degreesRotated);
				bitmap = Bitmap.createBitmap(bitmap,
						0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				setBitmap(bitmap);
				degreesRotated += times;
				degreesRotated %= 360;

				degreesRotated = times;
			}
			super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	public CropView(Context context) {
		super(context);
		init(context);
	}

	public CropView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		TypedArray a = context.obtainStyledAttributes(attributeSet, CropViewAttrs.STYLEABLE, 0, 0);
		try {
			guideMode = a.getInteger(CropViewAttrs.GUIDE_MODE, 1);
			fixedAspect = a.getBoolean(CropViewAttrs.FIXED_ASPECT, false);
			aspectX = a.getInteger(CropViewAttrs.ASPECT_X, 1);
			aspectY = a.getInteger(CropViewAttrs.ASPECT_Y, 1);
			imageResId = a.getResourceId(CropViewAttrs.IMAGE_RES_ID, 0);
		} finally {
			a.recycle();
		}
		init(context);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		if(bitmap != null) {
			// Crop bounds are rebuilt from the bitmap and the new size, so the frame follows the
			// resized picture.
			Rect bitmapRect = CropUtils.fitBitmapToView(bitmap, this);
			cropHandleView.setCropBounds(bitmapRect);
		} else {
			cropHandleView.setCropBounds(EMPTY_RECT);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		if(bitmap != null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// A height spec of 0 falls back to the bitmap height, so the ratio test below still
			// has a bound.
			if(heightSize == 0) {
				heightSize = bitmap.getHeight();
			}
			// Infinity marks an axis where the bitmap already fits, so that axis never wins the
			// smaller-ratio test.
			double viewToBitmapWidthRatio = Double.POSITIVE_INFINITY;
			double viewToBitmapHeightRatio = Double.POSITIVE_INFINITY;

			if(widthSize < bitmap.getWidth()) {
				viewToBitmapWidthRatio = (double) widthSize / (double) bitmap.getWidth();
			}
			if(heightSize < bitmap.getHeight()) {
				viewToBitmapHeightRatio = (double) heightSize / (double) bitmap.getHeight();
			}
			int correctWidth, correctHeight;

			if(viewToBitmapWidthRatio != Double.POSITIVE_INFINITY || viewToBitmapHeightRatio != Double.POSITIVE_INFINITY) {
				// The smaller ratio is the tighter axis. Example: a 2000x1000 bitmap with width
				// 1000 and height 800 gives ratios 0.5 and 0.8, so width stays 1000 and height
				// becomes 500.
				if(viewToBitmapWidthRatio <= viewToBitmapHeightRatio) {
					correctWidth = widthSize;
					correctHeight = (int) (viewToBitmapWidthRatio * (double) bitmap.getHeight());
				} else {
					correctHeight = heightSize;
					correctWidth = (int) (viewToBitmapHeightRatio * (double) bitmap.getWidth());
				}
			} else {
				correctWidth = bitmap.getWidth();
				correctHeight = bitmap.getHeight();
			}

			int width = resolveSize(widthMode, widthSize, correctWidth);
			int height = resolveSize(heightMode, heightSize, correctHeight);

			viewWidth = width;
			viewHeight = height;

			Rect bitmapRect = CropUtils.fitRect(bitmap.getWidth(), bitmap.getHeight(), viewWidth, viewHeight);
			cropHandleView.setCropBounds(bitmapRect);

			setMeasuredDimension(viewWidth, viewHeight);
		} else {
			cropHandleView.setCropBounds(EMPTY_RECT);
			setMeasuredDimension(widthSize, heightSize);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if(viewWidth > 0 && viewHeight > 0) {
			ViewGroup.LayoutParams cropViewParams = getLayoutParams();
			cropViewParams.width = viewWidth;
			cropViewParams.height = viewHeight;
			setLayoutParams(cropViewParams);
		}
	}

	/**
	 * An EXACTLY spec returns the requested size and AT_MOST the smaller of the two. Any other
	 * mode, such as UNSPECIFIED, returns the content size.
	 */
	private static int resolveSize(int mode, int requestedSize, int contentSize) {
		int resultSize = 0;
		switch(mode) {
			default:
				resultSize = contentSize;
				break;
			case MeasureSpec.AT_MOST:
				resultSize = Math.min(contentSize, requestedSize);
				break;
			case MeasureSpec.EXACTLY:
				resultSize = requestedSize;
				break;
		}
		return resultSize;
	}

	private void setBitmap(Bitmap b) {
		bitmap = b;

		imageView.setImageBitmap(bitmap);
		// The null check is needed because init loads the layout attribute's image before
		// cropHandleView has been found.
		if(cropHandleView != null) {
			cropHandleView.reset();
		}
	}

	public final void setImageUri(Uri uri) {
		// The drawable must be a BitmapDrawable or the cast fails. Setting the same bitmap again
		// puts the view in the same state that setBitmap leaves.
		imageView.setImageURI(uri);
		Drawable drawable = imageView.getDrawable();
		bitmap = ((BitmapDrawable) drawable).getBitmap();
		imageView.setImageBitmap(bitmap);
		if(cropHandleView != null) {
			cropHandleView.reset();
		}
	}

	public final void setImageResource(int resId) {
		if(resId != 0) {
			Resources res = getResources();
			Bitmap b = BitmapFactory.decodeResource(res, resId);
			setBitmap(b);
		}
	}

	/**
	 * Frame coordinates are view pixels, so they are shifted by the displayed picture's origin and
	 * scaled to bitmap pixels. Example: a 2000-wide bitmap shown 1000 wide scales by 2, so a frame
	 * left of 150 over a picture starting at 50 gives x = 200.
	 */
	public final Bitmap getCroppedImage() {
		Rect displayedImageRect = CropUtils.fitBitmapToView(bitmap, imageView);
		float scaleWidth = (float) bitmap.getWidth() / displayedImageRect.width();
		float scaleHeight = (float) bitmap.getHeight() / displayedImageRect.height();
		float x = (CropFrame.LEFT.getValue() - displayedImageRect.left);
		float y = (CropFrame.TOP.getValue() - displayedImageRect.top);
		float width = CropFrame.getWidth();
		float height = CropFrame.getHeight();

		return Bitmap.createBitmap(bitmap, (int) (scaleWidth * x), (int) (scaleHeight * y), (int) (scaleWidth * width),
				(int) (scaleHeight * height));
	}

	public final void setFixedAspect(boolean fixedAspect) {
		this.cropHandleView.setFixedAspect(fixedAspect);
	}

	/**
	 * Both values are stored here and passed on to cropHandleView.
	 */
	public final void setAspectRatio(int aspectX, int aspectY) {
		this.aspectX = aspectX;
		this.cropHandleView.setAspectX(this.aspectX);

		this.aspectY = aspectY;
		this.cropHandleView.setAspectY(this.aspectY);
	}

	private void init(Context context) {
		View cropLayout = LayoutInflater.from(context).inflate(R.layout.crop_image_view, this, true);

		imageView = (ImageView) cropLayout.findViewById(R.id.image_view);
		// With the one-argument constructor imageResId is 0, so no image is loaded.
		setImageResource(imageResId);
		cropHandleView = (CropHandleView) cropLayout.findViewById(R.id.crop_view);
		cropHandleView.init(guideMode, fixedAspect, aspectX, aspectY);
	}
}
