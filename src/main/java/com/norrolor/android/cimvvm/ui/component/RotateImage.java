package com.norrolor.android.cimvvm.ui.component;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Puts a caller's photo, or a default picture, into an image view (a QuickContactBadge in the
 * message rows and the message screen). A null view is left alone.
 */
public class RotateImage {

	public RotateImage() {
	}

	public void setRotateImage(ImageView ivImage, Bitmap bmImage) {
		if (ivImage == null) return;
		ivImage.setImageBitmap(bmImage);
		ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	public void setRotateImage(ImageView ivImage, int nResId) {
		if (ivImage == null) return;
		ivImage.setImageResource(nResId);
		ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
}
