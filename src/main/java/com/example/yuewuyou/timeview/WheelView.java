/*
 * Shows a NumericWheelAdapter's values as a five-row wheel whose center row is currentItem, with
 * offset holding the drag distance not yet turned into whole steps. Dragging adds to offset, and
 * whenever it passes half a row, step moves currentItem by one and offset is pulled back by a row,
 * so rows slide smoothly. step wraps indices by the item count in cyclic mode and clamps them
 * otherwise. Lifting the finger discards any leftover offset, and a tap without movement steps
 * straight to the tapped row.
 */
package com.example.yuewuyou.timeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 滚轮：上下拖动换项，点按上下方的项直接选中；可循环，中间一项为当前项，右侧显示单位
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * Center-row text size in pixels (18dp); other rows and the label use 80% of it.
	 */
	public int TEXT_SIZE;
	private NumericWheelAdapter adapter;
	private boolean cyclic;
	private String label;
	private int currentItem;
	private int itemHeight;
	/**
	 * Drag distance in pixels, kept within about half a row of zero by onTouchEvent; it shifts
	 * every row together.
	 */
	private int offset;
	private float lastY, downY;
	private boolean moved;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		itemHeight = (int) (40 * density);
		TEXT_SIZE = (int) (18 * density);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		offset = 0;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setCurrentItem(int index) {
		currentItem = index;
		offset = 0;
		// step(0) wraps or clamps whatever index the caller passed in.
		step(0);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private void step(int n) {
		// Without an adapter count is 1, so every index reduces to 0.
		int count = adapter == null ? 1 : adapter.getItemsCount();
		int item = currentItem + n;
		if (cyclic) {
			// Adding count before the second modulo keeps negatives in range: with count 12, item
			// -1 becomes 11.
			item = (item % count + count) % count;
		} else if (item < 0 || item >= count) {
			// At a non-cyclic end the wheel stops and the leftover drag offset is dropped, so rows
			// cannot be pulled past the end.
			item = Math.min(Math.max(item, 0), count - 1);
			offset = 0;
		}
		currentItem = item;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(VISIBLE_ITEMS * itemHeight, heightMeasureSpec));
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
		int count = adapter.getItemsCount();
		paint.setTextAlign(Paint.Align.CENTER);
		// Draws one extra row beyond the five visible on each side, so rows sliding in during a
		// drag are already painted.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int item = currentItem + i;
			if (cyclic) {
				item = (item % count + count) % count;
			} else if (item < 0 || item >= count) {
				// In non-cyclic mode, positions past either end are left blank.
				continue;
			}
			float y = center + i * itemHeight + offset;
			paint.setTextSize(i == 0 ? TEXT_SIZE : TEXT_SIZE * 0.8f);
			paint.setColor(i == 0 ? Color.parseColor("#037bff") : Color.parseColor("#999999"));
			canvas.drawText(adapter.getItem(item), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
		}
		if (label != null) {
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(TEXT_SIZE * 0.8f);
			paint.setColor(Color.parseColor("#037bff"));
			// The label starts 1.2 text sizes right of the middle, level with the center row.
			canvas.drawText(label, getWidth() / 2f + TEXT_SIZE * 1.2f, center - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = downY = event.getY();
			moved = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				moved = true;
			}
			// Moving the finger down makes offset positive, which later steps back to earlier
			// items.
			offset += (int) (event.getY() - lastY);
			lastY = event.getY();
			// Example: itemHeight 120 and offset 130 exceed 60, so offset becomes 10 and the wheel
			// steps to the previous item.
			while (offset > itemHeight / 2) {
				offset -= itemHeight;
				step(-1);
			}
			while (offset < -itemHeight / 2) {
				offset += itemHeight;
				step(1);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			if (!moved) {
				// A tap 2.2 rows above center rounds to -2 and steps two items back.
				step(Math.round((event.getY() - getHeight() / 2f) / itemHeight));
			}
			invalidate();
			break;
		}
		return true;
	}
}
