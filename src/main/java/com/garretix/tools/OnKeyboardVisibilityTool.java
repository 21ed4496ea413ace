package com.garretix.tools;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘显示/隐藏监听: compares the window's visible height with the root view's height on
 * every layout, and reports each change.
 */
public class OnKeyboardVisibilityTool {

	public interface OnKeyboardVisibilityListener {
		void onVisibilityChanged(boolean visible);
	}

	/**
	 * context must be an Activity or wrap one (a view's context); otherwise nothing is
	 * watched.
	 */
	public static void setKeyboardListener(Context context, final OnKeyboardVisibilityListener listener) {
		Activity activity = findActivity(context);
		if (activity == null || listener == null || activity.getWindow() == null) {
			return;
		}
		final View root = activity.getWindow().getDecorView();
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private final Rect r = new Rect();
			private boolean wasVisible = false;

			@Override
			public void onGlobalLayout() {
				int rootHeight = root.getRootView().getHeight();
				if (rootHeight <= 0) {
					return;
				}
				root.getWindowVisibleDisplayFrame(r);
				int hidden = rootHeight - r.height();
				// a keyboard covers far more than the status and navigation bars
				boolean visible = hidden > rootHeight / 4;
				if (visible != wasVisible) {
					wasVisible = visible;
					listener.onVisibilityChanged(visible);
				}
			}
		});
	}

	private static Activity findActivity(Context context) {
		Context c = context;
		while (c instanceof ContextWrapper) {
			if (c instanceof Activity) {
				return (Activity) c;
			}
			c = ((ContextWrapper) c).getBaseContext();
		}
		return null;
	}
}
