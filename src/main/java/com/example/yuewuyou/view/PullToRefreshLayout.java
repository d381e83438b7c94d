/*
 * Adds a header inflated from refresh_head as the first child and treats the next child as the
 * scrollable content. When the content is at its top and the finger moves down past the touch
 * slop, the layout takes over the gesture and grows the header by half the drag distance.
 * Releasing at or past the header's full height enters the refreshing state and calls the
 * listener; shorter pulls collapse the header. While refreshing, no new pull can start until
 * refreshFinish is called, and the header then hides a second later unless a new pull or refresh
 * is under way.
 */
package com.example.yuewuyou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.yuewuyou.R;

/**
 * 下拉刷新布局：自己加上头部，内容（唯一的子View）到顶时向下拉，松开后刷新
 */
public class PullToRefreshLayout extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mListener;
	private View mHeadView;
	private View mRefreshingIcon;
	private TextView mStateText;
	/**
	 * Full header height from its inflated layout params; pulling to this height arms the refresh.
	 */
	private int mHeadHeight;
	private float mDownY;
	private boolean mDragging;
	private boolean mRefreshing;
	private final int mTouchSlop;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHeadView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_head, this, false);
		mRefreshingIcon = mHeadView.findViewById(R.id.refreshing_icon);
		mStateText = (TextView) mHeadView.findViewById(R.id.state_tv);
		// Read before setHeadHeight(0), which overwrites the same layout params.
		mHeadHeight = mHeadView.getLayoutParams().height;
		// Index 0 puts the header above the content inflated from XML.
		addView(mHeadView, 0);
		setHeadHeight(0);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** 结束刷新，0 为成功 */
	public void refreshFinish(int refreshResult) {
		mRefreshing = false;
		mRefreshingIcon.setVisibility(View.GONE);
		mStateText.setText(refreshResult == 0 ? R.string.refresh_succeed : R.string.refresh_fail);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skips collapsing if a new pull or refresh started during the delay.
				if (!mRefreshing && !mDragging) {
					setHeadHeight(0);
				}
			}
		}, 1000);
	}

	private void setHeadHeight(int height) {
		ViewGroup.LayoutParams lp = mHeadView.getLayoutParams();
		// Negative heights from dragging back above the start point clamp to 0.
		lp.height = Math.max(0, height);
		mHeadView.setLayoutParams(lp);
	}

	private boolean canPull(MotionEvent ev) {
		// The content is the child after the header; with no content, any downward drag past the
		// slop can pull.
		View content = getChildCount() > 1 ? getChildAt(1) : null;
		// canScrollVertically(-1) is true while the content can still scroll up, so pulls only
		// start at its top.
		return !mRefreshing && ev.getY() - mDownY > mTouchSlop && (content == null || !content.canScrollVertically(-1));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && canPull(ev)) {
			mDragging = true;
		}
		// Once a pull starts the layout intercepts, and the rest of the gesture goes to
		// onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Also starts a pull when no child took the touch and events arrive here directly.
			if (!mDragging && canPull(ev)) {
				mDragging = true;
			}
			if (mDragging) {
				// Halving makes the header lag the finger: a 300px drag gives a 150px header.
				int height = (int) ((ev.getY() - mDownY) / 2);
				setHeadHeight(height);
				mStateText.setText(height >= mHeadHeight ? R.string.release_to_refresh : R.string.pull_to_refresh);
			}
			break;
		// Handles UP, CANCEL and every other action the same way.
		default:
			if (mDragging) {
				mDragging = false;
				if (mHeadView.getLayoutParams().height >= mHeadHeight) {
					mRefreshing = true;
					setHeadHeight(mHeadHeight);
					mRefreshingIcon.setVisibility(View.VISIBLE);
					mStateText.setText(R.string.refreshing);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeadHeight(0);
				}
			}
			break;
		}
		// Always consuming keeps the gesture's later events coming here after DOWN.
		return true;
	}
}
