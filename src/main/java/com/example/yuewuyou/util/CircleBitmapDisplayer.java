/*
 * Plugs into Universal Image Loader's display step, replacing every loaded bitmap with a new
 * circular copy from RoundBitmap before setting it on the target view.
 */
package com.example.yuewuyou.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/** UIL 显示器：把头像显示成圆形 */
public class CircleBitmapDisplayer implements BitmapDisplayer {
	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		imageAware.setImageBitmap(RoundBitmap.toRoundBitmap(bitmap));
	}
}
