/*
 * One-button variant of the confirmation dialog. show stores the title, message and listener in
 * static fields, then creates and shows a new non-cancelable dialog. onCreate reads those fields
 * into the layout during the first show(). The static dialog field holds only the newest instance,
 * and that is the one dismiss closes.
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
public class ConfirmDialog2 extends Dialog {

	private static ConfirmDialog2 dialog;
	private static String titleStr;
	private static String contentStr;
	private TextView titleTV;
	private TextView contentTV;

	private Button ok;

	private static View.OnClickListener onOK;

	private ConfirmDialog2(Context context) {
		super(context, R.style.myDialog);
	}

	public static void show(Context context, String title, String text,
			View.OnClickListener ok) {
		titleStr = title;
		contentStr = text;
		onOK = ok;
		// Each call creates a new instance and overwrites the static reference.
		dialog = new ConfirmDialog2(context);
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
		setContentView(R.layout.confirm_dialog_layout2);
		initView();
	}

	private void initView() {

		titleTV = (TextView) findViewById(R.id.confirm_dialog_title);
		contentTV = (TextView) findViewById(R.id.confirm_dialog_content);
		// In this layout, the single button has the confirm_dialog_cancel id, but it is wired to
		// the OK listener.
		ok = (Button) findViewById(R.id.confirm_dialog_cancel);

		titleTV.setText(titleStr);
		contentTV.setText(contentStr);

		ok.setOnClickListener(onOK);

	}

}
