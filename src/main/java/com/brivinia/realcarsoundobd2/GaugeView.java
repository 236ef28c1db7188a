/*
 * Draws a round dial: a board image scaled to the view, the current value as text with a blurred
 * copy underneath for a glow, and a needle image rotated in proportion to where value sits between
 * min and max. Setting a target does not move the needle; each call to advanceValue moves value
 * part of the way there, so the caller must keep calling it to animate. Scaled bitmaps are cached
 * between frames.
 */
package com.brivinia.realcarsoundobd2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class GaugeView extends View {

	Bitmap boardBitmap, needleBitmap;
	/** Scaled from the two above when the size changes, not on every frame. */
	private Bitmap scaledBoard, scaledNeedle;
	Context context;
	/**
	 * Each advanceValue step closes 1/delta of the remaining gap, so a larger delta gives slower
	 * movement.
	 */
	private float min = -40, max = 215, value = 0, target = 88, delta = 20;
	private String unit = " RPM";
	int blurRadius;

	private Paint blurPaint = new Paint();

	private Paint textPaint = new Paint();
	private RectF bounds = new RectF();

	int color = 0xffc0c0c0;

	public GaugeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		boardBitmap = BitmapFactory.decodeResource(this.context.getResources(),
				R.drawable.board);
		needleBitmap = BitmapFactory.decodeResource(this.context.getResources(),
				R.drawable.needle);
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		// Integer division, so 480 dpi gives 4 and a blur radius of 5, while anything under 100
		// dpi gives a radius of 1.
		int densityDpi = metrics.densityDpi / 100;
		blurRadius = 1 + densityDpi;
	}

	public GaugeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		boardBitmap = BitmapFactory.decodeResource(this.context.getResources(),
				R.drawable.board);
		needleBitmap = BitmapFactory.decodeResource(this.context.getResources(),
				R.drawable.needle);
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		int densityDpi = metrics.densityDpi / 100;
		blurRadius = 1 + densityDpi;
	}

	public GaugeView(Context context) {
		super(context);
		this.context = context;
		boardBitmap = BitmapFactory.decodeResource(this.context.getResources(),
				R.drawable.board);
		needleBitmap = BitmapFactory.decodeResource(this.context.getResources(),
				R.drawable.needle);
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		int densityDpi = metrics.densityDpi / 100;
		blurRadius = 1 + densityDpi;
	}

	/**
	 * From value 0 toward target 88 with delta 20, the first call adds 4.4 and returns 4. Steps
	 * shrink as the gap closes. Once within 0.01 it returns without redrawing.
	 */
	public int advanceValue() {
		float dif = target - value;
		if (dif < 0.01f && dif > -0.01f) {
			return (int) value;
		}
		value += dif / delta;
		postInvalidate();
		return (int) value;
	}

	public void setColor(int c) {
		color = c;
	}

	public void setMax(float m) {
		max = m;
		postInvalidate();
	}

	public void setMin(float m) {
		min = m;
		postInvalidate();
	}

	/**
	 * Shrinks the longer side to target while keeping the aspect ratio, and never enlarges. For
	 * example, 400x100 with target 200 becomes 200x50. A square image takes the height branch.
	 */
	public Bitmap scaleToFit(Bitmap img_b, int target) {
		int pic_w = img_b.getWidth();
		int pic_h = img_b.getHeight();
		int new_long = target;

		int new_h = 0;
		int new_w = 0;

		if (pic_w > pic_h) {
			if (target < pic_w) {
				new_w = new_long;
				float scale = (float) new_w / pic_w;
				new_h = (int) (pic_h * scale);

			} else {
				new_h = pic_h;
				new_w = pic_w;
			}
		} else {
			if (target < pic_h) {
				new_h = new_long;
				float scale = (float) new_h / pic_h;
				new_w = (int) (pic_w * scale);

			} else {
				new_h = pic_h;
				new_w = pic_w;

			}
		}

		return Bitmap.createScaledBitmap(img_b, new_w, new_h, true);

	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Integer division before widening, so an odd shorter side loses half a pixel.
		float r = Math.min(getWidth(), getHeight()) / 2;

		BlurMaskFilter bmf = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
		blurPaint.reset();
		blurPaint.setStyle(Paint.Style.FILL);
		blurPaint.setAntiAlias(true);
		blurPaint.setColor(color);
		blurPaint.setTextAlign(Paint.Align.CENTER);
		blurPaint.setTextSize(r / 7f);

		textPaint.reset();
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setColor(color);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(r / 7f);

		blurPaint.setMaskFilter(bmf);

		// Moves the origin to the centre of the square of side 2r at the top-left, so everything
		// below is drawn around the dial centre.
		canvas.translate(r, r);

		// Leaves a 10 pixel margin between the dial and the view edge.
		r -= 10;

		// draw base
		if (scaledBoard == null || scaledBoard.getWidth() != (int) (r * 2)) {
			scaledBoard = Bitmap
					.createScaledBitmap(boardBitmap, (int) (r * 2), (int) (r * 2), true);
			scaledNeedle = scaleToFit(needleBitmap, (int) r);
		}

		canvas.drawBitmap(scaledBoard, -r, -r, null);

		// draw digits
		canvas.drawText("" + (int) value, r / 3, r / 5, blurPaint);
		// The sharp text is drawn over the blurred copy to give the glow.
		canvas.drawText("" + (int) value, r / 3, r / 5, textPaint);

		bounds.set(-r, -r, r, r);

		canvas.rotate(-225f - 67.5f, 0, 0);

		for (int i = 0; i < 5; i++) {
			canvas.rotate(67.5f, 0, 0);
		}

		// The rotations above net to -270 degrees, the same as 90 degrees clockwise, which is
		// where the needle points at min.
		canvas.rotate(-315f, 0, 0);

		// Sweeps 213 degrees across the range. With the defaults and value 88, that is 213 * 128 /
		// 255, about 107 degrees.
		canvas.rotate(213f * (value - min) / (max - min));

		// Offsets the needle so the origin, and so the pivot, falls at its vertical middle and
		// 1/5.63 of its width from the left.
		canvas.drawBitmap(scaledNeedle, -scaledNeedle.getWidth() / 5.63f, - scaledNeedle.getHeight() / 2, null);
	}

	public void setUnit(String u) {
		unit = u;
		postInvalidate();
	}

	public void setValue(float v) {
		value = v;
		postInvalidate();
	}
	
	public void setTarget(float t) {
		// Clamps into [min, max]. For example, 300 with max 215 becomes 215.
		if (t > max) {
			target = max;
		}
		else if (t < min) {
			target = min;
		}
		else {
			target = t;
		}
		postInvalidate();
	}

	public void setdelta(boolean low) {
		if (low) {
			delta = 10;
		} else {
			delta = 20;

		}
	}
}
