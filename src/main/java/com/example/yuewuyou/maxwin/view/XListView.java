/*
 * A ListView with a collapsible header row for pull-to-refresh and a footer for load-more.
 * onTouchEvent tracks the finger: pulling down at the top grows the header height, pulling up at
 * the bottom grows the footer's bottom margin, and releasing past a threshold starts a refresh or
 * a load. Starting sets a busy flag, shows progress and calls the listener with the registered id;
 * the caller ends each with stopRefresh or stopLoadMore, which clears the flag. Load-more is off
 * until setPullLoadEnable(true), and tapping the footer also starts it.
 */
package com.example.yuewuyou.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.yuewuyou.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的列表，头部占第0行
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh(int id);

		void onLoadMore(int id);
	}

	/**
	 * Finger movement is divided by this factor, so a 90px drag moves the header or footer by
	 * 50px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * A footer bottom margin above this many pixels at release triggers load-more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListViewListener;
	/**
	 * Passed back unchanged in each listener callback.
	 */
	private int mListenerId;
	/**
	 * -1 marks no tracked touch; the first move after that counts as zero distance.
	 */
	private float mLastY = -1;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	/**
	 * 60dp in pixels, e.g. 120px at density 2.0; dragging the header past this arms refresh, and a
	 * running refresh shows the header at this height.
	 */
	private int mHeaderHeight;
	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating against this list with false yields matching layout params without attaching;
		// addHeaderView then adds it as the non-selectable row 0.
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		// The header starts collapsed to zero height.
		setVisibleHeight(0);
		addHeaderView(header, null, false);
		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		addFooterView(mFooterView, null, false);
		// Load-more starts off: footer content hidden and footer taps ignored.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener, int id) {
		mListViewListener = listener;
		mListenerId = id;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Disabling collapses the header unless a refresh is running; stopRefresh collapses it
		// later.
		if (!enable && !mPullRefreshing) {
			setVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Clears any running load, so a load in progress no longer blocks startLoadMore.
		mPullLoading = false;
		mFooterProgress.setVisibility(View.INVISIBLE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		// Footer taps start load-more only while enabled; null removes the tap handler.
		mFooterView.setOnClickListener(enable ? new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		} : null);
	}

	public void setRefreshTime() {
		// Shows the current time in the header as year-month-day hours:minutes:seconds.
		mHeaderTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running, so a repeated call changes nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			setVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.INVISIBLE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	/** 显示正在刷新的头部，不通知监听者 */
	protected void showRefreshing() {
		mPullRefreshing = true;
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		setVisibleHeight(mHeaderHeight);
	}

	private void startRefresh() {
		showRefreshing();
		if (mListViewListener != null) {
			mListViewListener.onRefresh(mListenerId);
		}
	}

	private void startLoadMore() {
		// Ignored while a load runs or load-more is disabled, so at most one load is outstanding.
		if (mPullLoading || !mEnablePullLoad) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.xlistview_header_hint_loading);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore(mListenerId);
		}
	}

	private int getVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Negative heights are clamped to 0, so an upward drag cannot shrink the header below
		// nothing.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	private int getBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		// Negative margins are clamped to 0 in the same way.
		lp.bottomMargin = Math.max(0, margin);
		mFooterContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates keep the delta correct while the list scrolls under the
			// finger.
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive deltaY means the finger moved down.
			float deltaY = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Header pull applies only at the top of the list and only when the header is already
			// open or the finger moves down, so pushing back up shrinks an open header.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// E.g. header at 100px with a 36px downward move: 36 / 1.8 = 20, giving 120px,
				// which at density 2.0 equals mHeaderHeight and is not yet past it.
				setVisibleHeight(getVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				mHeaderHint.setText(getVisibleHeight() > mHeaderHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Keeps row 0 in view while the header grows.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (getBottomMargin() > 0 || deltaY < 0)) {
				// Subtracting an upward (negative) delta grows the margin: a -90px move adds 50px.
				setBottomMargin(getBottomMargin() - (int) (deltaY / OFFSET_RADIO));
				mFooterHint.setText(getBottomMargin() > PULL_LOAD_MORE_DELTA ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		// Any other action, including up and cancel, ends tracking and settles the header and
		// footer.
		default:
			mLastY = -1;
			if (!mPullRefreshing && getVisibleHeight() > 0) {
				// Released past the full header height with refresh enabled starts a refresh and
				// keeps the header open; otherwise it collapses.
				if (mEnablePullRefresh && getVisibleHeight() > mHeaderHeight) {
					startRefresh();
				} else {
					setVisibleHeight(0);
				}
			}
			if (getBottomMargin() > 0) {
				// The decision is taken before the margin resets: a 60px margin loads, a 40px
				// margin only snaps back.
				boolean load = getBottomMargin() > PULL_LOAD_MORE_DELTA;
				setBottomMargin(0);
				if (load) {
					startLoadMore();
				}
			}
			break;
		}
		// The event still goes to ListView so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}
}
