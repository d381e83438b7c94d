/*
 * Draws a level indicator. A shape (circle, square, full-view rectangle or triangle) is built as a
 * path and used as a clip for a background fill and a sine-wave water surface whose height follows
 * progress 0–100. The shape is then stroked as a border, and up to three titles are drawn at a
 * quarter, half and three quarters of the height. The constructor reads every styled attribute,
 * including each title's text, size, colour and outline through TITLE_ATTRS. The setters change
 * one field and invalidate, so each draw uses the current values.
 */
package com.example.yuewuyou.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.example.yuewuyou.R;

/**
 * 波浪进度（血糖）：按形状裁剪的水位，边框和上、中、下三行标题
 */
public class WaveProgressView extends View {
	public enum ShapeType {
		TRIANGLE, CIRCLE, SQUARE, RECTANGLE
	}

	/**
	 * One row per title (top, centre, bottom); the columns are text, size, colour, outline colour
	 * and outline width, read in that order by the constructor loop.
	 */
	private static final int[][] TITLE_ATTRS = {
			{ R.styleable.WaveLoadingView_wlv_titleTop, R.styleable.WaveLoadingView_wlv_titleTopSize,
					R.styleable.WaveLoadingView_wlv_titleTopColor, R.styleable.WaveLoadingView_wlv_titleTopStrokeColor,
					R.styleable.WaveLoadingView_wlv_titleTopStrokeWidth },
			{ R.styleable.WaveLoadingView_wlv_titleCenter, R.styleable.WaveLoadingView_wlv_titleCenterSize,
					R.styleable.WaveLoadingView_wlv_titleCenterColor, R.styleable.WaveLoadingView_wlv_titleCenterStrokeColor,
					R.styleable.WaveLoadingView_wlv_titleCenterStrokeWidth },
			{ R.styleable.WaveLoadingView_wlv_titleBottom, R.styleable.WaveLoadingView_wlv_titleBottomSize,
					R.styleable.WaveLoadingView_wlv_titleBottomColor, R.styleable.WaveLoadingView_wlv_titleBottomStrokeColor,
					R.styleable.WaveLoadingView_wlv_titleBottomStrokeWidth } };
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path shape = new Path(), wave = new Path();
	private ShapeType shapeType;
	private int direction, roundXY, borderColor, waveColor, waveBgColor, progress;
	private boolean roundRect;
	private float borderWidth, amplitude;
	private String[] titles = new String[3];
	private float[] titleSizes = new float[3], strokeWidths = new float[3];
	private int[] titleColors = new int[3], strokeColors = new int[3];

	public WaveProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float sp = getResources().getDisplayMetrics().scaledDensity;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WaveLoadingView);
		borderWidth = a.getDimension(R.styleable.WaveLoadingView_wlv_borderWidth, 0);
		borderColor = a.getColor(R.styleable.WaveLoadingView_wlv_borderColor, 0xFF2E8BE6);
		progress = a.getInt(R.styleable.WaveLoadingView_wlv_progressValue, 50);
		// The integer attribute indexes ShapeType.values() directly, so the enum order matters;
		// the default 1 selects CIRCLE.
		shapeType = ShapeType.values()[a.getInt(R.styleable.WaveLoadingView_wlv_shapeType, 1)];
		direction = a.getInt(R.styleable.WaveLoadingView_wlv_triangle_direction, 0);
		roundRect = a.getBoolean(R.styleable.WaveLoadingView_wlv_round_rectangle, false);
		roundXY = a.getInt(R.styleable.WaveLoadingView_wlv_round_rectangle_x_and_y, 30);
		waveColor = a.getColor(R.styleable.WaveLoadingView_wlv_waveColor, 0x802E8BE6);
		waveBgColor = a.getColor(R.styleable.WaveLoadingView_wlv_wave_background_Color, 0);
		amplitude = a.getFloat(R.styleable.WaveLoadingView_wlv_waveAmplitude, 0.05f);
		for (int i = 0; i < 3; i++) {
			titles[i] = a.getString(TITLE_ATTRS[i][0]);
			titleSizes[i] = a.getDimension(TITLE_ATTRS[i][1], 18 * sp);
			titleColors[i] = a.getColor(TITLE_ATTRS[i][2], 0xFF333333);
			strokeColors[i] = a.getColor(TITLE_ATTRS[i][3], 0);
			strokeWidths[i] = a.getDimension(TITLE_ATTRS[i][4], 0);
		}
		a.recycle();
	}

	public void setShapeType(ShapeType shapeType) {
		this.shapeType = shapeType;
		invalidate();
	}

	public void setProgressValue(int progress) {
		// Kept within 0–100 because onDraw turns it into a fraction of the height.
		this.progress = Math.max(0, Math.min(progress, 100));
		invalidate();
	}

	public void setBorderWidth(float borderWidth) {
		this.borderWidth = borderWidth;
		invalidate();
	}

	public void setCenterTitle(String title) {
		titles[1] = title;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// in is half the border width, which keeps the stroked border inside the view; r is the
		// largest radius that fits after that inset.
		float w = getWidth(), h = getHeight(), in = borderWidth / 2, r = Math.min(w, h) / 2 - in;
		shape.reset();
		if (shapeType == ShapeType.CIRCLE) {
			shape.addCircle(w / 2, h / 2, r, Path.Direction.CW);
		} else if (shapeType == ShapeType.SQUARE) {
			shape.addRect(w / 2 - r, h / 2 - r, w / 2 + r, h / 2 + r, Path.Direction.CW);
		} else if (shapeType == ShapeType.RECTANGLE) {
			shape.addRoundRect(new RectF(in, in, w - in, h - in), roundRect ? roundXY : 0, roundRect ? roundXY : 0,
					Path.Direction.CW);
		} else {
			// Each row is one triangle as three x,y vertices inset by in, chosen by direction 0 to
			// 3. Row 0 has its apex at top centre, row 1 at bottom centre, row 2 points right and
			// row 3 points left.
			float[][] points = { { w / 2, in, in, h - in, w - in, h - in }, { in, in, w - in, in, w / 2, h - in },
					{ in, in, w - in, h / 2, in, h - in }, { w - in, in, in, h / 2, w - in, h - in } };
			float[] p = points[direction];
			shape.moveTo(p[0], p[1]);
			shape.lineTo(p[2], p[3]);
			shape.lineTo(p[4], p[5]);
			shape.close();
		}
		canvas.save();
		// Clipping first keeps both the background colour and the wave inside the shape.
		canvas.clipPath(shape);
		canvas.drawColor(waveBgColor);
		// level is the y of the still surface: with h 200 and progress 30 it is 140, so the bottom
		// 30% is filled. amp is the wave height as a fraction of h; the default 0.05 gives 10 px.
		float level = h * (100 - progress) / 100f, amp = h * amplitude;
		wave.reset();
		wave.moveTo(0, h);
		for (float x = 0; x <= w; x += 4) {
			// One full sine period spans the width, sampled every 4 px. The path starts and ends
			// at the bottom edge, so closing it fills everything below the curve.
			wave.lineTo(x, level + amp * (float) Math.sin(2 * Math.PI * x / w));
		}
		wave.lineTo(w, h);
		wave.close();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(waveColor);
		canvas.drawPath(wave, paint);
		// Restoring before the border keeps the stroke from being clipped by the shape it
		// outlines.
		canvas.restore();
		if (borderWidth > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderWidth);
			paint.setColor(borderColor);
			canvas.drawPath(shape, paint);
		}
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < 3; i++) {
			if (!TextUtils.isEmpty(titles[i])) {
				paint.setTextSize(titleSizes[i]);
				// Title i is centred on h*(i+1)/4; with h 200 that is 50, 100 and 150. The
				// ascent/descent term centres the glyphs on that line.
				float y = h * (i + 1) / 4 - (paint.descent() + paint.ascent()) / 2;
				// The outline is drawn first, so the fill pass covers its inner half and leaves
				// only an edge around the letters.
				if (strokeWidths[i] > 0) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(strokeWidths[i]);
					paint.setColor(strokeColors[i]);
					canvas.drawText(titles[i], w / 2, y, paint);
				}
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(titleColors[i]);
				canvas.drawText(titles[i], w / 2, y, paint);
			}
		}
	}
}
