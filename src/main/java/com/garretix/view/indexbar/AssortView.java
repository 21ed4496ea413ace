/*
 * Draws 27 index labels in equal-height cells filling the padded height and maps a touch's y
 * position to one of them. Touch down and move select the cell under the finger, draw it
 * highlighted over a tinted background, and notify both listener kinds when the cell changes; up
 * or cancel clear the selection and notify both. The two listener fields are independent, so one
 * of each kind can be set at the same time.
 */
package com.garretix.view.indexbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条: A-Z and "#" from top to bottom. Touching or sliding over a letter reports it
 * (once per change of letter); lifting the finger reports the end of the touch.
 */
public class AssortView extends View {

	public interface OnTouchAssortListener {
		void onTouchAssortListener(String letter);

		void onTouchAssortUP();
	}

	/** The same callbacks under the names the newer group screen uses */
	public interface OnAssortTouchListener {
		void onTouchingLetterChanged(String letter);

		void onTouchUp();
	}

	/**
	 * A label's array index is its cell from the top, and onTouchEvent maps y back to that index.
	 */
	public static final String[] ASSORT = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private static final int TEXT_COLOR = Color.parseColor("#8C8C8C");
	private static final int SELECTED_COLOR = Color.parseColor("#2DBE60");
	private static final int TOUCH_BG = Color.parseColor("#33000000");

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 while nothing is touched; since a touch always yields 0..26, the first DOWN always counts
	 * as a change and is reported.
	 */
	private int selectIndex = -1;
	private OnTouchAssortListener onTouchAssortListener;
	private OnAssortTouchListener onAssortTouchListener;

	public AssortView(Context context) {
		super(context);
		init();
	}

	public AssortView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AssortView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchAssortListener(OnTouchAssortListener listener) {
		this.onTouchAssortListener = listener;
	}

	/**
	 * Same name as the other setter; the argument's interface type decides which field is set.
	 */
	public void setOnTouchAssortListener(OnAssortTouchListener listener) {
		this.onAssortTouchListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 24dp across and 16dp per label: at density 2 that is 48 by 27 * 32 = 864 pixels
		// plus padding, which resolveSize trims to the parent's limits.
		int w = (int) (24 * density) + getPaddingLeft() + getPaddingRight();
		int h = (int) (ASSORT.length * 16 * density) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	/**
	 * Height of one letter's cell.
	 */
	private float itemHeight() {
		// Example: 864 pixels of content height give 864 / 27 = 32 per cell.
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) ASSORT.length;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (selectIndex != -1) {
			// The tint covers the whole bar for as long as a finger is down.
			canvas.drawColor(TOUCH_BG);
		}
		float itemHeight = itemHeight();
		// Before layout the height is 0, and nothing but the tint is drawn.
		if (itemHeight <= 0) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		// Text is 80% of a cell, capped at 14dp: a 32-pixel cell at density 2 gives min(25.6, 28)
		// = 25.6.
		paint.setTextSize(Math.min(itemHeight * 0.8f, 14 * density));
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		Paint.FontMetrics fm = paint.getFontMetrics();
		for (int i = 0; i < ASSORT.length; i++) {
			paint.setColor(i == selectIndex ? SELECTED_COLOR : TEXT_COLOR);
			paint.setFakeBoldText(i == selectIndex);
			float centerY = getPaddingTop() + itemHeight * i + itemHeight / 2f;
			// Shifting by half of ascent + descent puts the glyphs' middle on the cell's centre
			// line.
			canvas.drawText(ASSORT[i], x, centerY - (fm.ascent + fm.descent) / 2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float itemHeight = itemHeight();
		// Example: y 100 with 32-pixel cells gives cell 3, "D". A finger above or below the bar is
		// clamped to the first or last label, and so is the -1 used before layout.
		int index = itemHeight > 0 ? (int) ((event.getY() - getPaddingTop()) / itemHeight) : -1;
		index = Math.max(0, Math.min(index, ASSORT.length - 1));
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Only a change of cell is reported, so sliding inside one cell reports once.
			if (index != selectIndex) {
				selectIndex = index;
				invalidate();
				if (onTouchAssortListener != null) {
					onTouchAssortListener.onTouchAssortListener(ASSORT[index]);
				}
				if (onAssortTouchListener != null) {
					onAssortTouchListener.onTouchingLetterChanged(ASSORT[index]);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			selectIndex = -1;
			invalidate();
			if (onTouchAssortListener != null) {
				onTouchAssortListener.onTouchAssortUP();
			}
			if (onAssortTouchListener != null) {
				onAssortTouchListener.onTouchUp();
			}
			break;
		}
		// Always consumes, so MOVE, UP and CANCEL keep arriving for the whole touch.
		return true;
	}
}
