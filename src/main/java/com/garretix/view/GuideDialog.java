/*
 * One-time guide dialog gated by the "is_first_in" preference. On the first call it shows the
 * dialog and clears the flag at once; on later calls it skips the dialog and calls the listener
 * directly with a null view.
 */
package com.garretix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.tools.SPTool;

public class GuideDialog extends Dialog {
	private static GuideDialog dialog;
	private static View.OnClickListener mClick;

	private TextView canleTV;

	private GuideDialog(Context context) {
		super(context, R.style.myDialog);
	}

	public static void show(Context context, View.OnClickListener click) {
		mClick = click;
		boolean isFirstIn = SPTool.getBool("is_first_in", true);
		if (isFirstIn) {
			dialog = new GuideDialog(context);
			dialog.show();
			// The flag is cleared as soon as the dialog is shown, so it appears only once even if
			// it is never closed through its button.
			SPTool.putBool("is_first_in", false);
		} else {
			// Listeners must handle a null view, because this path passes no view.
			mClick.onClick(null);
		}
	}

	public static void dim() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_dialog_layout);
		initView();
	}

	private void initView() {
		canleTV = (TextView) findViewById(R.id.guide_dialog_cancel);
		canleTV.setOnClickListener(mClick);
	}
}
