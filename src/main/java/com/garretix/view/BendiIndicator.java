/*
 * Shows a row of page dots. setCount builds or resizes the row of ImageView children, and
 * getPotView creates each one with the normal drawable. setCurrent gives the chosen child the
 * selected drawable and resets all the others. The index field remembers the last selected
 * position, so setCount can return that dot to normal before resizing; a later setCurrent call
 * marks a dot again.
 */
package com.garretix.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garretix.R;

/**
 * 页面指示器
 * 
 */
public class BendiIndicator extends LinearLayout {

	private Context context;
	/**
	 * -1 means no dot has been selected yet, so setCount skips the reset step.
	 */
	private int index = -1;//当前展示位置

	Drawable normal = getResources().getDrawable(R.drawable.dian33);
	Drawable selected = getResources().getDrawable(
			R.drawable.bendi_page_select);

	public BendiIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	/**
	 * 设置指示点数量
	 * 
	 * @param count
	 */
	public void setCount(int count) {

		if (this.getChildCount() == 0) {
			for (int i = 0; i < count; i++) {
				ImageView img = getPotView();
				this.addView(img);
			}
		} else {
			// The child count is still the old one here. For example, with 5 dots and index 4,
			// setCount(3) resets dot 4 and then removes it.
			if (index >= 0 && index <= this.getChildCount() -1) {
				ImageView img = (ImageView) getChildAt(index);
				img.setImageDrawable(normal);
			}

			if (count > this.getChildCount()) {
				int difference = count - this.getChildCount();
				for (int i = 0; i < difference; i++) {
					ImageView img = getPotView();
					this.addView(img);
				}

			} else if (count < this.getChildCount()) {
				int difference = this.getChildCount() - count;
				// Dots are removed from the tail: going from 5 dots to 3 drops children 3 and 4.
				this.removeViews(count, difference);
			}
		}
	}

	public void setCurrent(int position) {
		for (int i = 0; i < this.getChildCount(); i++) {
			if (position == i) {
				ImageView img = (ImageView) getChildAt(i);
				img.setImageDrawable(selected);
				this.index = position;
			} else {
				ImageView img = (ImageView) getChildAt(i);
				img.setImageDrawable(normal);
			}

		}
	}

	private ImageView getPotView() {
		ImageView img = new ImageView(context);
		LinearLayout.LayoutParams layoutParams = new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		img.setPadding(1, 0, 1, 0);
		img.setLayoutParams(layoutParams);
		img.setImageDrawable(normal);
		return img;

	}
}
