/*
 * Shows a confirmation dialog titled with the share string and filled with a status's summary,
 * keeping one live instance in static fields. show() stores the status and both click listeners in
 * static fields before creating the dialog, because onCreate reads them from there when the dialog
 * is first shown. The dialog shown before is dismissed first, so only the newest one stays on
 * screen.
 */
package com.garretix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.entity.Status;

/**
 * 把一条状态分享到聊天前的确认框: 标题"分享", 内容是状态的文字, 确定与取消由调用者处理。
 * 与 ConfirmDialog 一样只保留最近一个, 返回键不关闭。
 */
public class ShareDialog extends Dialog {
	/**
	 * The last dialog created by show(); dismiss(Context) acts on this one only.
	 */
	private static ShareDialog dialog;
	private static Status status;
	private static View.OnClickListener onOK;
	private static View.OnClickListener onCancel;

	/**
	 * Private, so instances come only from show(), which keeps the static fields and the dialog in
	 * step.
	 */
	private ShareDialog(Context context) {
		super(context, R.style.myDialog);
	}

	public static void show(Context context, Status s, View.OnClickListener ok, View.OnClickListener cancel) {
		status = s;
		onOK = ok;
		onCancel = cancel;
		// close the earlier one; one that a finished screen left is detached, and dismissing it would throw
		if (dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().isAttachedToWindow()) {
			dialog.dismiss();
		}
		dialog = new ShareDialog(context);
		// Unlike the buttons, the back key does not close it; only the two listeners the caller
		// passed can end it.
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
		((TextView) findViewById(R.id.confirm_dialog_title)).setText(getContext().getResources().getString(R.string.share));
		// A null status, or a null or empty summary, shows an empty content line.
		String text = status == null ? null : status.getSummary();
		((TextView) findViewById(R.id.confirm_dialog_content)).setText(TextUtils.isEmpty(text) ? "" : text);
		((Button) findViewById(R.id.confirm_dialog_cancel)).setOnClickListener(onCancel);
		((Button) findViewById(R.id.confirm_dialog_ok)).setOnClickListener(onOK);
	}
}
