/*
 * Touch listener that reports a double tap when two ACTION_DOWN events arrive less than 300 ms
 * apart, and consumes that second down. Every other event returns false, so normal handling
 * continues.
 */
package com.garretix.tools;

import android.view.MotionEvent;
import android.view.View;

public class DoubleClickListener implements View.OnTouchListener {

	private long timeSlap = 300;
	private long time = 0L;

	public interface DoubleCallback {
		void onDoubleTab(MotionEvent event);
	}

	private DoubleCallback dCallback;

	public DoubleClickListener(DoubleCallback callback) {
		dCallback = callback;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			long diff;
			final long now = System.currentTimeMillis();
			diff = now - time;
			if (diff < timeSlap) {
				if (null != dCallback) {
					dCallback.onDoubleTab(event);
				}
				// Resetting to 0 makes a third quick tap start a new pair instead of firing again.
				time = 0;
				return true;
			} else {
				time = now;
			}
		}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return false;
	}
}
