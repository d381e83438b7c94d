/*
 * Draws an open arc of angle degrees, symmetric about the top. The whole arc is drawn first in the
 * unfinished color, then the share progress/max is drawn over it in the finished color, followed
 * by the progress number with an optional suffix and optional bottom text. All styling is read
 * from XML attributes once in the constructor; afterwards only setProgress changes what is drawn,
 * and its postInvalidate lets it be called off the UI thread.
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
 * 圆弧进度（脉搏）
 */
public class ArcProgress extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();
	private int progress, max, finishedColor, unfinishedColor, textColor;
	private float angle, strokeWidth, textSize, suffixTextSize, suffixTextPadding, bottomTextSize;
	private String suffixText, bottomText;

	public ArcProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Default sizes follow the user's font scale through scaledDensity.
		float sp = getResources().getDisplayMetrics().scaledDensity;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArcProgress);
		progress = a.getInt(R.styleable.ArcProgress_arc_progress, 0);
		angle = a.getFloat(R.styleable.ArcProgress_arc_angle, 288);
		strokeWidth = a.getDimension(R.styleable.ArcProgress_arc_stroke_width, 4 * sp);
		max = a.getInt(R.styleable.ArcProgress_arc_max, 100);
		unfinishedColor = a.getColor(R.styleable.ArcProgress_arc_unfinished_color, 0xFFDDDDDD);
		finishedColor = a.getColor(R.styleable.ArcProgress_arc_finished_color, 0xFF2E8BE6);
		// The default text size of 0 hides both the progress number and its suffix.
		textSize = a.getDimension(R.styleable.ArcProgress_arc_text_size, 0);
		textColor = a.getColor(R.styleable.ArcProgress_arc_text_color, 0xFF2E8BE6);
		suffixText = a.getString(R.styleable.ArcProgress_arc_suffix_text);
		suffixTextSize = a.getDimension(R.styleable.ArcProgress_arc_suffix_text_size, 15 * sp);
		suffixTextPadding = a.getDimension(R.styleable.ArcProgress_arc_suffix_text_padding, 4 * sp);
		bottomText = a.getString(R.styleable.ArcProgress_arc_bottom_text);
		bottomTextSize = a.getDimension(R.styleable.ArcProgress_arc_bottom_text_size, 10 * sp);
		a.recycle();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is centered on the oval, so shrinking by its width keeps it inside the view.
		float size = Math.min(getWidth(), getHeight()) - strokeWidth;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		rect.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
		// Canvas angles run clockwise from 3 o'clock, so 270 is the top; with 288 degrees the arc
		// spans 126 to 414, leaving a 72-degree gap at the bottom.
		float start = 270 - angle / 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(unfinishedColor);
		canvas.drawArc(rect, start, angle, false, paint);
		paint.setColor(finishedColor);
		// Progress is clamped to 0..max before scaling: 50 of 100 with a 288-degree arc sweeps
		// 144.
		canvas.drawArc(rect, start, angle * Math.max(0, Math.min(progress, max)) / max, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		paint.setTextAlign(Paint.Align.CENTER);
		if (textSize > 0) {
			paint.setTextSize(textSize);
			String text = String.valueOf(progress);
			// Offsetting by half of descent plus ascent centers the number vertically on the
			// view's middle.
			canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
			if (suffixText != null) {
				// The suffix starts just right of the centered number, with its baseline on the
				// center line.
				float x = cx + paint.measureText(text) / 2 + suffixTextPadding;
				paint.setTextSize(suffixTextSize);
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(suffixText, x, cy, paint);
				// Restores center alignment for the bottom text.
				paint.setTextAlign(Paint.Align.CENTER);
			}
		}
		if (bottomText != null) {
			paint.setTextSize(bottomTextSize);
			// The bottom text's baseline sits one text size above the bottom of the arc's bounds.
			canvas.drawText(bottomText, cx, rect.bottom - bottomTextSize, paint);
		}
	}
}
