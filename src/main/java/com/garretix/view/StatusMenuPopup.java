/*
 * Builds a bottom popup menu for one status whose items depend on whether the signed-in user owns
 * that status, and routes the replies of the requests it starts into a handler it creates.
 * setStatus must run before show: show does nothing while no status is set, and the delete and
 * exclude requests are given replyHandler, which setStatus creates. The menu is rebuilt on each
 * show call, and every item dismisses the popup before it acts.
 */
package com.garretix.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.entity.Status;
import com.garretix.entity.User;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.CommonTool;
import com.garretix.tools.SysConfigTool;

/**
 * 状态详情的"更多"菜单, 在底部弹出。自己的状态: 删除(确认后删除并关闭所在页面);
 * 别人的状态: 举报, 不让他看我的状态。请求的回复在宿主 Handler 的线程上处理。
 */
public class StatusMenuPopup {
	/**
	 * Request codes passed to ProtocolManager and matched in handleMessage; any other what value
	 * shows msg.obj as a toast when it is a String, else the unknown-error text.
	 */
	private static final int DELETE_STATUS = 200981;
	private static final int EXCLUDE = 200982;

	private Context context;
	private Status status;
	private Handler replyHandler;
	private PopupWindow popupWindow;

	public StatusMenuPopup(Context context) {
		this.context = context;
	}

	public void setStatus(Status status, Handler handler) {
		this.status = status;
		// Replies run on the looper of the handler passed in, or on the main looper when it is
		// null; the passed handler itself is never sent these messages.
		Looper looper = handler != null ? handler.getLooper() : Looper.getMainLooper();
		replyHandler = new Handler(looper) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DELETE_STATUS:
					CommonTool.showToast(StatusMenuPopup.this.context, StatusMenuPopup.this.context.getResources().getString(R.string.status_deleted));
					// Only an Activity context is finished; any other context just gets the toast.
					if (StatusMenuPopup.this.context instanceof Activity) {
						((Activity) StatusMenuPopup.this.context).finish();
					}
					break;
				// A successful exclude gives no feedback.
				case EXCLUDE:
					break;
				default:
					CommonTool.showToast(StatusMenuPopup.this.context, msg.obj instanceof String ? (String) msg.obj
							: StatusMenuPopup.this.context.getResources().getString(R.string.UNKNOWN_ERROR));
					break;
				}
			}
		};
	}

	public void show(View anchor) {
		if (status == null) {
			return;
		}
		LinearLayout menu = new LinearLayout(context);
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.setBackgroundColor(context.getResources().getColor(R.color.bendi_white));
		User me = SysConfigTool.getUser();
		User owner = status.getUser();
		// Ownership is an equals test on uid; a missing current user, owner or uid falls into the
		// else branch, so the report and no-see items are shown instead of delete.
		if (me != null && owner != null && me.getUid() != null && me.getUid().equals(owner.getUid())) {
			addItem(menu, R.string.delete, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					// The popup is already closed here; the request starts only from the confirm
					// button, and cancel just closes the dialog.
					ConfirmDialog.show(context, context.getResources().getString(R.string.remind),
							context.getResources().getString(R.string.whether_delete_status), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ConfirmDialog.dismiss(context);
									ProtocolManager.getStatusDelete(replyHandler, DELETE_STATUS, status.getId());
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ConfirmDialog.dismiss(context);
								}
							});
				}
			});
		} else {
			addItem(menu, R.string.report_status, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					// Opens the report screen through an implicit action with type 1, the status
					// id and the author's name, which is null when the status has no user.
					Intent intent = new Intent("com.garretix.local.sys_reprot_complain");
					intent.putExtra("type", 1);
					intent.putExtra("id", status.getId());
					intent.putExtra("name", status.getUser() == null ? null : status.getUser().getName());
					context.startActivity(intent);
				}
			});
			addItem(menu, R.string.no_see, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					// Without a user on the status no exclude request is sent.
					if (status.getUser() != null) {
						ProtocolManager.getUserExcludePost(replyHandler, EXCLUDE, status.getUser().getUid());
					}
				}
			});
		}
		addItem(menu, R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Focusable, full width and as tall as the items; the transparent background together with
		// outside touch lets a tap outside the menu dismiss it.
		popupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	private void addItem(LinearLayout menu, int textRes, View.OnClickListener listener) {
		TextView item = new TextView(context);
		// Each item gets the same padding on all four sides from CommonTool.dip2px(context, 14),
		// and setTextSize(16) is in sp.
		int pad = CommonTool.dip2px(context, 14);
		item.setPadding(pad, pad, pad, pad);
		item.setGravity(Gravity.CENTER);
		item.setTextSize(16);
		item.setTextColor(context.getResources().getColor(R.color.bendi_black_text));
		item.setText(textRes);
		item.setOnClickListener(listener);
		menu.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
