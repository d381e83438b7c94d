/*
 * Shows a carousel of images loaded by Glide from a list of URLs. The adapter reports
 * Integer.MAX_VALUE pages and maps each position to an image by modulo, so auto-advance keeps
 * moving forward through the images. setImageUrls copies the list and rebuilds all pages,
 * startRoll begins a four-second advance loop, and a tap reports the image index to the listener.
 */
package com.example.yuewuyou.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.yuewuyou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯轮播图：页面循环，自动滚动，点击回调图片下标
 */
public class NewsRollViewPager extends ViewPager {
	private List<String> imageUrls = new ArrayList<String>();
	private OnItemClickListener onItemClickListener;

	private Runnable rollTask = new Runnable() {
		@Override
		public void run() {
			setCurrentItem(getCurrentItem() + 1);
			// Reposts itself, so the loop runs until its callbacks are removed.
			postDelayed(this, 4000);
		}
	};

	public NewsRollViewPager(Context context) {
		super(context);
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// An empty list reports zero pages, so instantiateItem is not reached with a size
				// of 0.
				return imageUrls.size() == 0 ? 0 : Integer.MAX_VALUE;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes every page get recreated on notifyDataSetChanged, so new
				// URLs replace old images.
				return POSITION_NONE;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Example: with 3 URLs, position 7 shows image 1.
				final int index = position % imageUrls.size();
				ImageView iv = new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Glide.with(getContext()).load(imageUrls.get(index)).placeholder(R.drawable.default_news)
						.error(R.drawable.default_news).into(iv);
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onItemClickListener != null) {
							onItemClickListener.onItemClick(index);
						}
					}
				});
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	public void setImageUrls(List<String> urls) {
		// Copying keeps later changes to the caller's list from reaching the adapter.
		imageUrls = new ArrayList<String>(urls);
		getAdapter().notifyDataSetChanged();
	}

	public void startRoll() {
		// Removing a pending run first means a second call restarts the delay instead of running
		// two loops.
		removeCallbacks(rollTask);
		postDelayed(rollTask, 4000);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}
}
