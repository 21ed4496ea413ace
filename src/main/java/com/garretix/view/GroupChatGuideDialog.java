/*
 * Guide dialog with a single, statically tracked instance. show stores the text and click listener
 * in static fields, then builds and shows a new dialog; onCreate reads those fields, so each call
 * replaces the values for the next dialog. dim dismisses only the most recently shown one.
 */
package com.garretix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garretix.R;

public class GroupChatGuideDialog extends Dialog {
	private static GroupChatGuideDialog dialog;
	private static String guideStr;
	private static View.OnClickListener mClick;

	private TextView canleTV;
	private TextView contentTV;

	private GroupChatGuideDialog(Context context) {
		super(context, R.style.myDialog);
	}

	public static void show(Context context, String content, View.OnClickListener click) {
		mClick = click;
		guideStr = content;
		dialog = new GroupChatGuideDialog(context);
		dialog.show();
	}

	public static void dim() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_chat_guide_dialog_layout);
		initView();
	}

	private void initView() {
		canleTV = (TextView) findViewById(R.id.guide_dialog_cancel);
		// The caller's listener is the only click handler; nothing here closes the dialog on that
		// click, so dim() has to do it.
		canleTV.setOnClickListener(mClick);
		contentTV = (TextView) findViewById(R.id.guide_dialog_content);
		// With null text, the content keeps the text set in the layout.
		if (guideStr != null) {
			contentTV.setText(guideStr);
		}
	}
}
