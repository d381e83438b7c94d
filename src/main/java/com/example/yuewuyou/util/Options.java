/*
 * Builds Universal Image Loader display options, with each call returning a freshly built object.
 * The list options cache in memory and on disk, honour EXIF orientation, stretch images to the
 * target size, decode as RGB_565 and fade in over 100 ms. The two user options draw through
 * CircleBitmapDisplayer and show a fallback drawable when the URI is empty or loading fails.
 */
package com.example.yuewuyou.util;

import android.graphics.Bitmap;

import com.example.yuewuyou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class Options
  {
    /**
     * RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory for list items at the
     * cost of alpha.
     */
    public static DisplayImageOptions getListOptions()
      {
        DisplayImageOptions options;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();
        return options;
      }
    
    /**
     * The user_bg drawable is shown for a missing URI or a failed load.
     */
    public static DisplayImageOptions getUserOptions()
      {
        DisplayImageOptions options;
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.user_bg)
                .showImageOnFail(R.drawable.user_bg)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
        return options;
      }
    
    /**
     * Same as getUserOptions except that the fallback drawable is front_copy.
     */
    public static DisplayImageOptions getDefaultUserOptions()
      {
        DisplayImageOptions options;
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.front_copy)
                .showImageOnFail(R.drawable.front_copy)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
        return options;
      }
  }
