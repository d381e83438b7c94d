/*
 * Draws an adapter's items as a vertical list around a central highlight band and moves it with
 * drags, flings and taps. scrollY is the pixel distance from the position where item 0 is
 * centered, so item i is centered when scrollY equals i times itemHeight, and getCurrentItem
 * rounds scrollY to the nearest index. Touch handling changes scrollY directly and then hands off
 * to a Scroller. computeScroll reads that Scroller's animation on each frame and snaps to the
 * nearest row when a fling stops between rows. Without an adapter nothing is drawn but the band,
 * and touches are ignored.
 */
package com.example.yuewuyou.roller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/** 滚轴选择器：拖动或快速滑动后停在某一项，中间一项为当前项 */
public class RollerView extends View {
	private ArrayRollerAdapter<?> adapter;
	private int visibleItems = 5;
	private int itemHeight;
	/**
	 * Pixels scrolled; while dragging it stays within half a row beyond the first and last items.
	 */
	private int scrollY;
	private float lastY, downY;
	private boolean moved;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float density;

	public RollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		// Each row is 40dp, so with the default 5 visible rows onMeasure requests 200dp plus
		// padding.
		itemHeight = (int) (40 * density);
		scroller = new Scroller(context);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(ArrayRollerAdapter<?> adapter) {
		this.adapter = adapter;
		scroller.forceFinished(true);
		scrollY = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		// Example: itemHeight 120 and scrollY 250 give 2.08, rounded to 2; the clamp to
		// 0..maxIndex makes overscroll past an end still report that end's item.
		return Math.min(Math.max(Math.round((float) scrollY / itemHeight), 0), maxIndex());
	}

	private int maxIndex() {
		// An empty or missing adapter gives 0, so clamps never get a negative upper bound.
		return adapter == null ? 0 : Math.max(adapter.getItemsCount() - 1, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(visibleItems * itemHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float center = getHeight() / 2f;
		paint.setColor(Color.parseColor("#cccccc"));
		canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, paint);
		canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, paint);
		if (adapter == null) {
			return;
		}
		int current = getCurrentItem();
		// Rows from half the view above the center to half below it, widened by one row each way,
		// are drawn; max and min keep the range inside the adapter.
		int first = Math.max((scrollY - (int) center) / itemHeight - 1, 0);
		int last = Math.min((scrollY + (int) center) / itemHeight + 1, adapter.getItemsCount() - 1);
		for (int i = first; i <= last; i++) {
			// Row i is placed at its distance from item 0 minus the scroll, so the current row
			// lands on the center line.
			float y = center + i * itemHeight - scrollY;
			paint.setTextSize((i == current ? 20 : 16) * density);
			paint.setColor(i == current ? Color.parseColor("#037bff") : Color.parseColor("#999999"));
			// Subtracting half of ascent plus descent centers the glyphs vertically on y rather
			// than resting them on it.
			canvas.drawText(adapter.getItem(i), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastY = downY = event.getY();
			moved = false;
			// Keeps parents such as scroll containers from taking the gesture away mid-drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement within the touch slop still counts as a tap when the finger lifts.
			if (Math.abs(event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				moved = true;
			}
			// Moving the finger up makes lastY minus y positive and raises scrollY; the result is
			// clamped to half a row past either end.
			scrollY = Math.min(Math.max(scrollY + (int) (lastY - event.getY()), -itemHeight / 2), maxIndex() * itemHeight + itemHeight / 2);
			lastY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second; the tracker is recycled here so the next touch
			// obtains a fresh one.
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (!moved) {
				// A tap selects the row under the finger: with current item 3 and a tap 1.6 rows
				// below center, 1.6 rounds to 2 and the target is 5, then clamped.
				int target = getCurrentItem() + Math.round((event.getY() - getHeight() / 2f) / itemHeight);
				snapTo(Math.min(Math.max(target, 0), maxIndex()));
			} else if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
				// Finger velocity is negated because a downward swipe must lower scrollY; the
				// fling is bounded to the first and last item positions.
				scroller.fling(0, scrollY, 0, -velocity, 0, 0, 0, maxIndex() * itemHeight);
				invalidate();
			} else {
				snapTo(getCurrentItem());
			}
			break;
		}
		return true;
	}

	private void snapTo(int index) {
		// Animates over 200 ms from the current scrollY to the row's exact position, which
		// computeScroll then applies frame by frame.
		scroller.startScroll(0, scrollY, 0, index * itemHeight - scrollY, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollY = scroller.getCurrY();
			// A fling can stop between rows, so when it finishes off a row position a snap
			// animation takes over.
			if (scroller.isFinished() && scrollY != getCurrentItem() * itemHeight) {
				snapTo(getCurrentItem());
			}
			invalidate();
		}
	}
}
