package com.garretix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garretix.R;

/**
 * 按钮文字可定的确认框(ConfirmDialog 的按钮固定为"取消"/"确定")。其余确认框用 ConfirmDialog。
 * 只保留最近一个, 返回键不关闭。
 */
public class DialogHelper extends Dialog {
	private static DialogHelper dialog;
	private static String titleStr, contentStr, cancelStr, okStr;
	private static View.OnClickListener onOK, onCancel;

	private DialogHelper(Context context) {
		super(context, R.style.myDialog);
	}

	/**
	 * cancelText 与 cancel 在左边的按钮, okText 与 ok 在右边的按钮。
	 */
	public static void showDialog(Context context, String title, String text, String cancelText, String okText,
			View.OnClickListener ok, View.OnClickListener cancel) {
		titleStr = title;
		contentStr = text;
		cancelStr = cancelText;
		okStr = okText;
		onOK = ok;
		onCancel = cancel;
		// close the earlier one; one that a finished screen left is detached, and dismissing it would throw
		if (dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().isAttachedToWindow()) {
			dialog.dismiss();
		}
		dialog = new DialogHelper(context);
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void dismissDialog(Context context) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_dialog_layout);
		((TextView) findViewById(R.id.confirm_dialog_title)).setText(titleStr);
		((TextView) findViewById(R.id.confirm_dialog_content)).setText(contentStr);
		Button cancel = (Button) findViewById(R.id.confirm_dialog_cancel);
		Button ok = (Button) findViewById(R.id.confirm_dialog_ok);
		cancel.setText(cancelStr);
		ok.setText(okStr);
		cancel.setOnClickListener(onCancel);
		ok.setOnClickListener(onOK);
	}
}
