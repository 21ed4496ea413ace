/*
 * Two-action dialog, for copying and deleting, tracked statically. show stores the mode, labels
 * and both listeners in static fields and builds the dialog; onCreate uses the mode to choose
 * which actions and which divider are visible. Every call overwrites those fields, and dismiss
 * closes only the latest dialog.
 */
package com.garretix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garretix.R;

public class LongConfirmDialog extends Dialog {
	/**
	 * Mode constants for show's t argument.
	 */
	public static final int COPE = 0x111111;
	public static final int DELETE = 0x111112;
	public static final int DELETE_ONLY = 0x111113;

	private static LongConfirmDialog dialog;
	private static int type;
	private static String copeStr;
	private static String deleteStr;
	private static View.OnClickListener onCope;
	private static View.OnClickListener onDelete;

	private Context context;

	private TextView copeTv;
	private TextView deleteTv;
	private TextView line2;

	private LongConfirmDialog(Context context) {
		super(context, R.style.myDialog);
	}

	public static void show(Context context, int t, String cope, String delete, View.OnClickListener oncope, View.OnClickListener ondelete) {
		type = t;
		copeStr = cope;
		deleteStr = delete;
		onCope = oncope;
		onDelete = ondelete;
		dialog = new LongConfirmDialog(context);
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
		setContentView(R.layout.confirm_long_dialog_layout);
		initView();
	}

	private void initView() {
		copeTv = (TextView) findViewById(R.id.confirm_dialog_cope);
		deleteTv = (TextView) findViewById(R.id.confirm_dialog_delete);
		line2 = (TextView) findViewById(R.id.confirm_dialog_line2);

		// COPE shows only the copy action and hides the divider. DELETE shows both actions. Any
		// other value, including DELETE_ONLY, hides copy and the divider and shows only delete.
		if (type == COPE) {
			deleteTv.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		} else if (type == DELETE) {
			deleteTv.setVisibility(View.VISIBLE);
		} else {
			copeTv.setVisibility(View.GONE);
			deleteTv.setVisibility(View.VISIBLE);
			line2.setVisibility(View.GONE);
		}

		// Labels and listeners are set on both views even when one is hidden.
		copeTv.setText(copeStr);
		deleteTv.setText(deleteStr);
		copeTv.setOnClickListener(onCope);
		deleteTv.setOnClickListener(onDelete);
	}
}
