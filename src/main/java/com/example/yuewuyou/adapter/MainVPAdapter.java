/*
 * Serves a fixed list of prebuilt views to a ViewPager: the page count is the list size,
 * instantiateItem attaches the view at a position, destroyItem detaches it, and the view itself is
 * the page key that isViewFromObject compares.
 */
package com.example.yuewuyou.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 数据页面适配器，页面是已经建好的View
 */
public class MainVPAdapter extends PagerAdapter {

	private ArrayList<View> views;
	private Context context;

	public MainVPAdapter(ArrayList<View> views, Context context) {
		this.views = views;
		this.context = context;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A view still attached to an old parent would make addView throw, so it is detached
		// first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
