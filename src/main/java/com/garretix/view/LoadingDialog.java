/*
 * Centered loading popup built on a PopupWindow. loading inflates the layout and creates the
 * window only when none exists, shows it over rootView and then sets the message. dismiss closes
 * it and drops the window, so the next loading call inflates a new one.
 */
package com.garretix.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garretix.R;

/**
 * 加载数据弹出框
 */
public class LoadingDialog {
	private PopupWindow mLoading;
	private Context mContext;
	private View popupWindowView;
	private TextView tv;

	public LoadingDialog(Context context) {
		this.mContext = context;
	}

	public void loading(View rootView, boolean canCancel, String content) {
		if (mLoading == null) {
			popupWindowView = LayoutInflater.from(mContext).inflate(R.layout.loading_dialog_layout, null);

			mLoading = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// Not focusable and not closed by outside touches, so only dismiss() closes it.
		mLoading.setFocusable(false);
		mLoading.setOutsideTouchable(false);
		mLoading.showAtLocation(rootView, Gravity.CENTER, 0, 0);
		
		// The text is set after the window is shown, using the view inflated with the current
		// window.
		initView(popupWindowView, content);
	}

	public void dismiss() {
		if (mLoading != null && mLoading.isShowing()) {
			mLoading.dismiss(); // 关闭
			mLoading = null;
		}
	}

	private void initView(View view, String content) {
		tv = (TextView) view.findViewById(R.id.loading_dialog_tv);
		tv.setText(content);
	}

}
