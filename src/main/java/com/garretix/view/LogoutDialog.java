/*
 * Logout notice dialog that cannot be closed by the back key or by touching outside it. show
 * stores the OK listener statically and builds a new dialog; onCreate attaches that listener to
 * the OK view, and the static dismiss closes the latest dialog if it is showing.
 */
package com.garretix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garretix.R;

public class LogoutDialog extends Dialog {
	private static LogoutDialog dialog;
	private static View.OnClickListener onOK;

	private TextView ok;

	private LogoutDialog(Context context) {
		super(context, R.style.myDialog);
		this.setCancelable(false);
	}

	public static void show(Context context, View.OnClickListener ok) {
		onOK = ok;
		dialog = new LogoutDialog(context);
		dialog.show();
		// This runs after show(), but it is only a flag on the dialog, so it still applies.
		dialog.setCanceledOnTouchOutside(false);
	}

	public static void dismiss(Context context) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logout_dialog_layout);
		initView();
	}

	private void initView() {
		ok = (TextView) findViewById(R.id.logout_dialog_ok);
		ok.setOnClickListener(onOK);
	}
}
