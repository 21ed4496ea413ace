/*
 * Two-button confirmation dialog used only through static methods. show stores the title, message
 * and both click listeners in static fields, closes any earlier dialog still attached on screen,
 * and shows a new one. Android calls onCreate during the first show(), and onCreate copies those
 * static values into the views, so they must be set before the dialog is created. Only the newest
 * dialog is tracked, and dismiss acts on it.
 */
package com.garretix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garretix.R;

/**
 * 确认窗口
 * 
 * 
 */
public class ConfirmDialog extends Dialog {

	private Context context;
	private static ConfirmDialog dialog;
	private static String titleStr;
	private static String contentStr;
	private TextView titleTV;
	private TextView contentTV;

	private Button cancel;
	private Button ok;

	private static View.OnClickListener onOK;
	private static View.OnClickListener onCancel;

	private ConfirmDialog(Context context) {
		super(context, R.style.myDialog);

	}

	public static void show(Context context, String title, String text,
			View.OnClickListener ok, View.OnClickListener cancel) {
		titleStr = title;
		contentStr = text;
		onOK = ok;
		onCancel = cancel;
		// close the earlier one; one that a finished screen left is detached, and dismissing it would throw
		if (dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().isAttachedToWindow()) {
			dialog.dismiss();
		}
		dialog = new ConfirmDialog(context);
		// With cancelable set to false, Back and outside taps do not close the dialog; it closes
		// only through dismiss, for example from a button listener.
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void dismiss(Context context) {
		if (dialog != null && dialog.isShowing()) {

			dialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_dialog_layout);
		initView();
	}

	private void initView() {

		titleTV = (TextView) findViewById(R.id.confirm_dialog_title);
		contentTV = (TextView) findViewById(R.id.confirm_dialog_content);

		cancel = (Button) findViewById(R.id.confirm_dialog_cancel);
		ok = (Button) findViewById(R.id.confirm_dialog_ok);

		titleTV.setText(titleStr);
		contentTV.setText(contentStr);

		// If a listener is null, tapping that button does nothing.
		cancel.setOnClickListener(onCancel);
		ok.setOnClickListener(onOK);

	}

}
