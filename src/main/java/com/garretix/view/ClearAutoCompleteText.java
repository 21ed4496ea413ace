package com.garretix.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.garretix.R;

/**
 * 带清除按钮的输入框: the right compound drawable (selector_edit_delete unless the layout sets
 * drawableRight) shows while the box is enabled and holds text; a tap on it clears the text.
 */
public class ClearAutoCompleteText extends EditText {

	private Drawable clearDrawable;
	// false while EditText's constructor runs (it sets the initial text before our fields exist)
	private boolean ready;
	private boolean downOnIcon;

	public ClearAutoCompleteText(Context context) {
		super(context);
		init();
	}

	public ClearAutoCompleteText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearAutoCompleteText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		Drawable[] drawables = getCompoundDrawables();
		clearDrawable = drawables[2];
		if (clearDrawable == null) {
			try {
				clearDrawable = getResources().getDrawable(R.drawable.selector_edit_delete);
			} catch (Resources.NotFoundException e) {
				clearDrawable = null;
			}
		}
		if (clearDrawable != null && clearDrawable.getBounds().isEmpty()) {
			clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		}
		ready = true;
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (ready) {
			updateClearIcon();
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (ready) {
			updateClearIcon();
		}
	}

	/**
	 * 显示或隐藏清除图标
	 */
	private void updateClearIcon() {
		boolean show = isEnabled() && getText() != null && getText().length() > 0;
		setClearIconVisible(show);
	}

	public void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		Drawable right = visible ? clearDrawable : null;
		if (drawables[2] != right) {
			setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
		}
	}

	/**
	 * Whether the clear icon is showing.
	 */
	public boolean isClearIconVisible() {
		return clearDrawable != null && getCompoundDrawables()[2] == clearDrawable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isClearIconVisible()) {
			int width = clearDrawable.getBounds().width();
			int right = getWidth() - getPaddingRight();
			boolean onIcon = event.getX() >= right - width - getCompoundDrawablePadding()
					&& event.getX() <= getWidth();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downOnIcon = onIcon;
			}
			if (downOnIcon) {
				// A gesture that starts on the icon is the icon's: the cursor does not move
				if (event.getAction() == MotionEvent.ACTION_UP) {
					downOnIcon = false;
					if (onIcon) {
						setText("");
					}
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					downOnIcon = false;
				}
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
