/*
 * Passes its constructor arguments straight to ViewPager and adds no behavior of its own.
 */
package com.example.yuewuyou.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 首页和拐杖页的数据页面切换
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
