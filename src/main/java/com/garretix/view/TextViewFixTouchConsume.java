package com.garretix.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView with clickable spans that consumes only the touches that hit a span, so a tap
 * elsewhere still reaches the list row under it. Use with
 * {@link LocalLinkMovementMethod#getInstance()}.
 */
public class TextViewFixTouchConsume extends TextView {

	// Set by LocalLinkMovementMethod when the current touch is on a link
	boolean linkHit;
	private boolean dontConsumeNonUrlClicks = true;

	public TextViewFixTouchConsume(Context context) {
		super(context);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		linkHit = false;
		boolean res = super.onTouchEvent(event);
		if (dontConsumeNonUrlClicks) {
			return linkHit;
		}
		return res;
	}

	public void setDontConsumeNonUrlClicks(boolean dontConsume) {
		this.dontConsumeNonUrlClicks = dontConsume;
	}

	/**
	 * LinkMovementMethod that fires a ClickableSpan on ACTION_UP and reports the hit to a
	 * TextViewFixTouchConsume; touches off the spans are not consumed.
	 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {
		private static LocalLinkMovementMethod sInstance;

		public static LocalLinkMovementMethod getInstance() {
			if (sInstance == null) {
				sInstance = new LocalLinkMovementMethod();
			}
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();
				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				ClickableSpan[] link = new ClickableSpan[0];
				if (layout != null) {
					int line = layout.getLineForVertical(y);
					// A touch beyond the end of the line is not a touch on its last span
					if (x >= layout.getLineLeft(line) && x <= layout.getLineRight(line)) {
						int off = layout.getOffsetForHorizontal(line, x);
						link = buffer.getSpans(off, off, ClickableSpan.class);
					}
				}
				if (link.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(widget);
					} else {
						Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
					}
					if (widget instanceof TextViewFixTouchConsume) {
						((TextViewFixTouchConsume) widget).linkHit = true;
					}
					return true;
				} else {
					Selection.removeSelection(buffer);
					Touch.onTouchEvent(widget, buffer, event);
					return false;
				}
			}
			return Touch.onTouchEvent(widget, buffer, event);
		}
	}
}
