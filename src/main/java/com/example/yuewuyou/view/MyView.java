/*
 * Keeps one list of row maps that callers fill page by page through setAdapter, showing it with a
 * ViewAdapter built for a type. The XListView refresh and load-more callbacks are forwarded to the
 * two listeners set here, and each delivery of data ends both indicators.
 */
package com.example.yuewuyou.view;

import android.content.Context;
import android.util.AttributeSet;

import com.example.yuewuyou.adapter.ViewAdapter;
import com.example.yuewuyou.maxwin.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页数据记录列表：下拉刷新、加载更多；mode 1 换成新数据，mode 2 追加在后面
 */
public class MyView extends XListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;
	/**
	 * This same instance goes to every ViewAdapter created here; it is cleared or appended to,
	 * never replaced.
	 */
	private final List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private ViewAdapter mAdapter;
	private int mType;

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullLoadEnable(true);
		setRefreshTime();
		setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh(int id) {
				setRefreshTime();
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
			}

			@Override
			public void onLoadMore(int id) {
				if (mLoadMoreListener != null) {
					mLoadMoreListener.onLoadMore();
				}
			}
		}, 0);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public void setAdapter(List<Map<String, Object>> list, int type, int mode) {
		// Any mode other than 1 keeps the existing rows, so anything other than 1 appends.
		if (mode == 1) {
			mList.clear();
		}
		// A null list only redraws the current rows and stops the indicators.
		if (list != null) {
			mList.addAll(list);
		}
		// A new adapter is built on the first call or when the type changes; otherwise the
		// existing one is notified.
		if (mAdapter == null || mType != type) {
			mType = type;
			mAdapter = new ViewAdapter(getContext(), mList, type);
			// Calls the inherited one-argument setAdapter, not this method.
			setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		stopRefresh();
		stopLoadMore();
	}

	public void onRefreshComplete() {
		stopRefresh();
	}

	public void onLoadMoreComplete() {
		stopLoadMore();
	}

	/** 显示正在刷新，调用者随后自己取数据 */
	public void setAnimation() {
		showRefreshing();
	}
}
