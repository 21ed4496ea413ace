/*
 * Keeps at most one hint image popup on screen through the static noticeWindow. Every show first
 * dismisses the previous popup, and a tap on the image dismisses it.
 */
package com.garretix.tools;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * 新版 EmptyViewFactory 中旧版没有的提示图; 空视图, 插入文字, 复制等见 ViewTool。
 */
public class EmptyViewFactory {
	private static PopupWindow noticeWindow;

	/**
	 * 在 anchor 上方弹出一张提示图(点一下消失); bottomOffset 是它离屏幕底部的距离(键盘高度)。
	 * 同时只有一个。
	 */
	public static void showNotice(Context context, View anchor, int drawableRes, int bottomOffset) {
		dismissNotice();
		ImageView image = new ImageView(context);
		image.setImageResource(drawableRes);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissNotice();
			}
		});
		// Not focusable, so showing it leaves the keyboard and the focused input alone.
		noticeWindow = new PopupWindow(image, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		noticeWindow.setBackgroundDrawable(new ColorDrawable(0));
		noticeWindow.setOutsideTouchable(true);
		try {
			// The y offset is measured from the screen bottom, so bottomOffset plus the anchor
			// height places the image just above an anchor resting on the keyboard.
			noticeWindow.showAtLocation(anchor, Gravity.LEFT | Gravity.BOTTOM, 0, bottomOffset + anchor.getHeight());
		} catch (RuntimeException e) {
			// anchor 还没有窗口
			noticeWindow = null;
		}
	}

	public static void dismissNotice() {
		if (noticeWindow != null) {
			if (noticeWindow.isShowing()) {
				noticeWindow.dismiss();
			}
			// Cleared even when not showing, so a later dismiss does nothing.
			noticeWindow = null;
		}
	}
}
