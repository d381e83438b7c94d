/*
 * Registers its own observer on each adapter it receives, so stopRefresh and stopLoadMore are
 * called right after setAdapter and again on every later data change of that adapter.
 */
package com.example.yuewuyou.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.example.yuewuyou.maxwin.view.XListView;

/**
 * 报告、通知、系统消息列表：数据到达（设置适配器或数据变化）时自动结束刷新和加载
 */
public class MyListView extends XListView {

	private ListAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			stopRefresh();
			stopLoadMore();
		}
	};

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering keeps a replaced adapter's changes from reaching this list.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		super.setAdapter(adapter);
		stopRefresh();
		stopLoadMore();
	}
}
