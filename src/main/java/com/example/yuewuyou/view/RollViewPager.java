/*
 * Shows a list of drawable resource ids as an endless image carousel. setImageUrls installs an
 * adapter that reports Integer.MAX_VALUE pages and maps each position back onto the list by
 * modulo. startRoll posts a task that moves one page forward every 3000 ms and reposts itself
 * until setIsRunning removes it. The isRunning flag stops repeated startRoll calls from queueing a
 * second task.
 */
package com.example.yuewuyou.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图：本地图片，页面循环，可自动滚动
 */
public class RollViewPager extends ViewPager {
	private List<Integer> imageUrls = new ArrayList<Integer>();
	private boolean isRunning;

	private Runnable rollTask = new Runnable() {
		@Override
		public void run() {
			setCurrentItem(getCurrentItem() + 1);
			postDelayed(this, 3000);
		}
	};

	public RollViewPager(Context context) {
		super(context);
	}

	public void setImageUrls(List<Integer> urls) {
		// The list is copied, so later changes to the caller's list don't change the pages.
		imageUrls = new ArrayList<Integer>(urls);
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// An empty list reports zero pages, so instantiateItem never takes a modulo by
				// zero.
				return imageUrls.size() == 0 ? 0 : Integer.MAX_VALUE;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				// With 3 images, page 7 shows image 7 % 3 = 1.
				iv.setImageResource(imageUrls.get(position % imageUrls.size()));
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	public void startRoll() {
		if (!isRunning) {
			isRunning = true;
			postDelayed(rollTask, 3000);
		}
	}

	/** 停止自动滚动 */
	public void setIsRunning() {
		isRunning = false;
		removeCallbacks(rollTask);
	}
}
