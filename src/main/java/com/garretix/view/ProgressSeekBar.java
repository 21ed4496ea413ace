package com.garretix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.garretix.R;

/**
 * 筛选进度条: a SeekBar of steps 0..10 that draws the step's value over the thumb, as a
 * distance (TYPE_DISTANCE, 1km..100km) or a time span (TYPE_TIME, 1h..1 year). The value is
 * drawn only while {@link #setIshide(boolean)} is true, i.e. while the screen hides its prompt
 * text in favour of the chosen value.
 */
public class ProgressSeekBar extends SeekBar {

	public static final int TYPE_DISTANCE = 0x11111;
	public static final int TYPE_TIME = 0x11112;

	// Step values, the same tables AreaDetailActivity/NearbyDetailActivity send to the server
	private static final int[] DISTANCE_KM = { 1, 2, 3, 5, 8, 10, 20, 30, 50, 80, 100 };
	private static final int[] TIME_HOURS = { 1, 6, 12, 24, 48, 96, 168, 336, 720, 1440, 8640 };

	private static final int LABEL_GAP = 4;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect textBounds = new Rect();
	private boolean ishide;
	private int type = TYPE_DISTANCE;
	private int basePaddingTop = -1;

	public ProgressSeekBar(Context context) {
		super(context);
		init();
	}

	public ProgressSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProgressSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		basePaddingTop = getPaddingTop();
		updateLabelSpace();
	}

	/**
	 * @param ishide true: the value label is drawn over the thumb (the prompt is hidden)
	 */
	public void setIshide(boolean ishide) {
		if (this.ishide != ishide) {
			this.ishide = ishide;
			invalidate();
		}
	}

	public boolean isIshide() {
		return ishide;
	}

	/**
	 * @param type TYPE_DISTANCE (0x11111) or TYPE_TIME (0x11112)
	 */
	public void setType(int type) {
		this.type = type;
		invalidate();
	}

	public int getType() {
		return type;
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
		invalidate();
	}

	/**
	 * @param size label size in pixels
	 */
	public void setTextSize(int size) {
		textPaint.setTextSize(size);
		updateLabelSpace();
		invalidate();
	}

	/**
	 * Keeps room above the track for the label.
	 */
	private void updateLabelSpace() {
		if (basePaddingTop < 0) {
			return;
		}
		Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
		int labelHeight = fm.descent - fm.ascent + LABEL_GAP;
		setPadding(getPaddingLeft(), basePaddingTop + labelHeight, getPaddingRight(), getPaddingBottom());
	}

	/**
	 * The text for the current step, e.g. "5km" or "12h".
	 */
	public String getLabel() {
		int step = getProgress();
		if (type == TYPE_TIME) {
			int hours = TIME_HOURS[clamp(step, TIME_HOURS.length)];
			return formatHours(hours);
		}
		return DISTANCE_KM[clamp(step, DISTANCE_KM.length)] + "km";
	}

	private static int clamp(int step, int length) {
		return Math.max(0, Math.min(step, length - 1));
	}

	private String formatHours(int hours) {
		if (hours < 24) {
			return hours + "h";
		}
		if (hours >= 8640) {
			return (hours / 8640) + getResources().getString(R.string.year);
		}
		return (hours / 24) + "d";
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!ishide) {
			return;
		}
		String label = getLabel();
		float x;
		Drawable thumb = getThumb();
		if (thumb != null && !thumb.getBounds().isEmpty()) {
			x = getPaddingLeft() - getThumbOffset() + thumb.getBounds().centerX();
		} else {
			int available = getWidth() - getPaddingLeft() - getPaddingRight();
			float scale = getMax() > 0 ? (float) getProgress() / getMax() : 0;
			x = getPaddingLeft() + available * scale;
		}
		textPaint.getTextBounds(label, 0, label.length(), textBounds);
		// Kept inside the view at both ends
		float half = textBounds.width() / 2f;
		x = Math.max(half, Math.min(x, getWidth() - half));
		Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
		float y = getPaddingTop() - LABEL_GAP - fm.descent;
		canvas.drawText(label, x, y, textPaint);
	}
}
