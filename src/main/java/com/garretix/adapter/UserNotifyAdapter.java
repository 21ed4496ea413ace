/*
 * Reuses NotifyAdapter's rows and adds list management on its inherited notifyLists: setData
 * replaces it with a copy, appendData extends it, getNotify reads one entry. Neither method
 * notifies, so callers refresh the list afterwards.
 */
package com.garretix.adapter;

import android.content.Context;

import com.garretix.entity.UserNotify;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知页(赞, 评论/回复/@/关注)的列表: 行与 NotifyAdapter 相同, 另加整表替换与按行取通知。
 */
public class UserNotifyAdapter extends NotifyAdapter {

	public UserNotifyAdapter(Context context) {
		super(context, null);
	}

	/** 整表替换; null 清空 */
	public void setData(List<UserNotify> list) {
		notifyLists = list == null ? new ArrayList<UserNotify>() : new ArrayList<UserNotify>(list);
	}

	/** 接在末尾 */
	public void appendData(List<UserNotify> list) {
		if (list != null) {
			notifyLists.addAll(list);
		}
	}

	public UserNotify getNotify(int position) {
		return notifyLists.get(position);
	}
}
