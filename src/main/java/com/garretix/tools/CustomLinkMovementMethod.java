/*
 * Makes tapping text handle both links and plain text. On ACTION_DOWN a link under the finger is
 * highlighted; on ACTION_UP it is clicked. A release outside any link clears the highlight and
 * calls the listener, if one is set.
 */
package com.garretix.tools;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * LinkMovementMethod that runs a link only when the touch lands on it. A tap anywhere else
 * on the text goes to the listener (if any), not to a link.
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {

	private final View.OnClickListener listener;

	public CustomLinkMovementMethod(View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		// Moves and cancels are not consumed, so the TextView keeps its own scrolling.
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
			return false;
		}
		ClickableSpan span = findSpan(widget, buffer, event);
		if (span != null) {
			if (action == MotionEvent.ACTION_UP) {
				span.onClick(widget);
				Selection.removeSelection(buffer);
			} else {
				// Selecting the span's range shows it as pressed until the finger lifts.
				Selection.setSelection(buffer, buffer.getSpanStart(span), buffer.getSpanEnd(span));
			}
			return true;
		}
		Selection.removeSelection(buffer);
		if (action == MotionEvent.ACTION_UP && listener != null) {
			listener.onClick(widget);
			return true;
		}
		return false;
	}

	private static ClickableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
		Layout layout = widget.getLayout();
		if (layout == null) {
			return null;
		}
		// Converts the touch to layout coordinates by removing padding and adding scroll.
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		int line = layout.getLineForVertical(y);
		// getOffsetForHorizontal snaps to the nearest character, so without this check a tap in
		// the blank space past a line's end would trigger a link there.
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
			return null;
		}
		int off = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
		return links.length > 0 ? links[0] : null;
	}
}
