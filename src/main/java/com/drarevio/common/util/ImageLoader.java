/*
 * Wraps one FinalBitmap per instance; DisplayImage only swaps the argument order into fb.display.
 */
package com.drarevio.common.util;

import android.content.Context;
import android.widget.ImageView;

import net.tsz.afinal.FinalBitmap;

/**
 * Loads pictures over HTTP into ImageViews, through FinalBitmap as the rest of the app does.
 */
public class ImageLoader {

	private final FinalBitmap fb;

	public ImageLoader(Context context) {
		fb = FinalBitmap.create(context);
	}

	public void DisplayImage(String url, ImageView imageView) {
		fb.display(imageView, url);
	}
}
