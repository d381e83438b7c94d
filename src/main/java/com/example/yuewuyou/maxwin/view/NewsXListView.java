/*
 * Lets callers pass a listener of this class's own interface; setXListViewListener adapts it into
 * an XListView listener that forwards each refresh and load-more call with its id.
 */
package com.example.yuewuyou.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 资讯主界面的下拉刷新、上拉加载列表，刷新与加载由XListView完成
 */
public class NewsXListView extends XListView {

	public NewsXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setXListViewListener(final IXListViewListener l, int id) {
		super.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh(int id) {
				l.onRefresh(id);
			}

			@Override
			public void onLoadMore(int id) {
				l.onLoadMore(id);
			}
		}, id);
	}

	public interface IXListViewListener {
		void onRefresh(int id);

		void onLoadMore(int id);
	}
}
