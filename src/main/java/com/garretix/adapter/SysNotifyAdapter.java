/*
 * Lists system notifications, each row showing the app logo, the notification text and its created
 * time formatted by DateTool. It reuses the local-circle row layout and hides that layout's
 * comment and bottom sections on every bind. setData copies the given list and appendData adds to
 * it; neither notifies the list, so callers refresh it themselves.
 */
package com.garretix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.entity.UserNotify;
import com.garretix.tools.DateTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统通知列表: 每行是本地的图标, 通知内容和时间。
 */
public class SysNotifyAdapter extends BaseAdapter {
	private Context context;
	private List<UserNotify> notifys = new ArrayList<UserNotify>();

	public SysNotifyAdapter(Context context) {
		this.context = context;
	}

	/** 整表替换; null 清空 */
	public void setData(List<UserNotify> list) {
		notifys = list == null ? new ArrayList<UserNotify>() : new ArrayList<UserNotify>(list);
	}

	/** 接在末尾 */
	public void appendData(List<UserNotify> list) {
		if (list != null) {
			notifys.addAll(list);
		}
	}

	public UserNotify getNotify(int position) {
		return notifys.get(position);
	}

	@Override
	public int getCount() {
		return notifys.size();
	}

	@Override
	public Object getItem(int position) {
		return notifys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only the inflated layout is reused; each child view is found by id on every bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.local_notify_listview_item, null);
		}
		UserNotify notify = notifys.get(position);
		((ImageView) convertView.findViewById(R.id.local_circle_ivHead)).setImageResource(R.drawable.logo);
		((TextView) convertView.findViewById(R.id.local_circle_tvDes)).setText(notify.getContent());
		((TextView) convertView.findViewById(R.id.local_circle_tvTime)).setText(DateTool.LocalAndCommentDate(notify.getCreatedTime()));
		// Hidden on each bind because the shared layout carries comment and bottom sections that a
		// notification never fills.
		convertView.findViewById(R.id.local_circle_tvComment).setVisibility(View.GONE);
		convertView.findViewById(R.id.local_circle_layoutBottom).setVisibility(View.GONE);
		return convertView;
	}
}
