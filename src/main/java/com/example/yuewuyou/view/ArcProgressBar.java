/*
 * Draws a fixed 270-degree track and a filled share of it for a value clamped to 0..180, with the
 * stroke one fourteenth of the smaller side.
 */
package com.example.yuewuyou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 血压圆弧：进度为 0~180 毫米汞柱
 */
public class ArcProgressBar extends View {
	private static final int MAX = 180;
	private static final float ANGLE = 270;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();
	private int progress;

	public ArcProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, MAX));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = Math.min(getWidth(), getHeight()) / 14f;
		float size = Math.min(getWidth(), getHeight()) - width;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		rect.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
		paint.setStrokeWidth(width);
		paint.setColor(0xFFDDDDDD);
		// Starting at 135 degrees and sweeping 270 clockwise ends at 45, leaving the gap at the
		// bottom.
		canvas.drawArc(rect, 135, ANGLE, false, paint);
		paint.setColor(0xFF2E8BE6);
		// Example: progress 90 sweeps 270 * 90 / 180 = 135 degrees.
		canvas.drawArc(rect, 135, ANGLE * progress / MAX, false, paint);
	}
}
