/*
 * Draws a progress ring: a full background circle in roundColor, then a progress arc from the top
 * covering progress/max of 360 degrees. The arc is a stroke, or a filled wedge when style is FILL.
 * The constructor reads the attributes once, with defaults in scaled pixels. setProgress clamps
 * the value and asks for a redraw, and the percentage text is drawn only for the stroked ring.
 */
package com.example.yuewuyou.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.example.yuewuyou.R;

/**
 * 圆环进度（运动量），style 为 STROKE 画圆环，FILL 画扇形
 */
public class RoundProgressBar extends View {
	private static final int FILL = 1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int roundColor, roundProgressColor, textColor, max, progress, style;
	private float roundWidth, textSize;
	private boolean textIsDisplayable;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float sp = getResources().getDisplayMetrics().scaledDensity;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, 0xFFDDDDDD);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFF2E8BE6);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5 * sp);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, 0xFF2E8BE6);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15 * sp);
		max = a.getInt(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		progress = a.getInt(R.styleable.RoundProgressBar_progres, 0);
		style = a.getInt(R.styleable.RoundProgressBar_style, 0);
		a.recycle();
	}

	public void setProgress(int progress) {
		// Clamping to 0..max keeps the sweep within one full turn and the text within 0–100%.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The radius is pulled in by half the stroke width so the stroke's outer edge stays inside
		// the view; a view 200 px wide with a 10 px stroke gives 100 - 5 = 95.
		float radius = Math.min(cx, cy) - roundWidth / 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(cx, cy, radius, paint);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setColor(roundProgressColor);
		paint.setStyle(style == FILL ? Paint.Style.FILL : Paint.Style.STROKE);
		// The sweep starts at -90 degrees, the top; with max 100 and progress 25 it covers 90
		// degrees. useCenter is true only for FILL, which closes the arc into a wedge.
		canvas.drawArc(oval, -90, 360f * progress / max, style == FILL, paint);
		if (textIsDisplayable && style != FILL) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			// Integer division truncates, so 1 of 3 shows 33%; subtracting half of descent plus
			// ascent centres the glyphs vertically on cy.
			canvas.drawText(progress * 100 / max + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}
}
