/*
 * Backs the chat conversation list. Each row shows a session's avatar, name, update time, a
 * preview of the last message, an unread badge and a status icon. Rows are filled through setData,
 * addData and addItem, and getView binds them through a view holder. When a row's user lacks a
 * name or an avatar, the adapter asks the ChatActCallback for that user's profile.
 */
package com.garretix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.entity.ChatListItem;
import com.garretix.entity.IMessageContent;
import com.garretix.entity.IMessageData;
import com.garretix.entity.User;
import com.garretix.net.ChatActCallback;
import com.garretix.tools.DateTool;
import com.garretix.tools.FaceConversionTool;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.RC4;
import com.garretix.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatFragmentAdapter extends BaseAdapter {

	private Context context;
	private List<ChatListItem> imSessionList;
	private LayoutInflater mInflater;
	/**
	 * User ids whose profile has already been requested through the callback. The map is created
	 * on first use and never cleared, so each id is requested at most once during the adapter's
	 * life.
	 */
	private Map<String, Boolean> callbacked;
	private ChatActCallback callback;

	public ChatFragmentAdapter(Context context, ChatActCallback callback) {
		super();
		this.context = context;
		this.callback = callback;
		if (imSessionList == null) {
			this.imSessionList = new ArrayList<ChatListItem>();
		}
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		if (convertView == null) {
			holder = new MyHolder();
			convertView = mInflater.inflate(R.layout.chat_fragment_listview_item, null);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.chat_fragment_item_ivPhoto);
			holder.unReads = (TextView) convertView.findViewById(R.id.chat_fragment_item_count);
			holder.tvName = (TextView) convertView.findViewById(R.id.chat_fragment_item_tvName);
			holder.tvTime = (TextView) convertView.findViewById(R.id.chat_fragment_item_tvTime);
			holder.tvContent = (TextView) convertView.findViewById(R.id.chat_fragment_item_tvContent);
			holder.status = (ImageView) convertView.findViewById(R.id.chat_fragment_item_status);
			convertView.setTag(holder);
		}else{
			holder = (MyHolder) convertView.getTag();
		}
		ChatListItem imSession = imSessionList.get(position);
		User user = imSession.getUser();
		IMessageData data = imSession.getData();
		IMessageContent content = data.getContent();
		// A session without a user gets a placeholder that holds only the session's user id. That
		// placeholder then triggers the profile request below.
		if (user == null) {
			user = new User();
			user.setUid(imSession.getUserId());
		}
		// 用户信息不全时通过callback获取
		if (TextUtils.isEmpty(user.getName())
				|| TextUtils.isEmpty(user.getAvatar())) {
			doCallback(imSession.getUserId());
		}	
		ImageLoaderTool.display(holder.avatar,user.getAvatar(), R.drawable.avatar_default, "_tiny", null);
		holder.tvName.setText(user.getName());
		long mindTime = imSession.getUpdateTime();
		// An update time of zero falls back to the current time divided by 1000.
		if (mindTime == 0) {
			mindTime = DateTool.getCurrentTime()/1000;
		}
		String timeStr = DateTool.LocalAndCommentDate(mindTime);
		holder.tvTime.setText(timeStr);
		String lastMessage = "";
		// 0: 文字消息, 1: 图片消息
		if (data.getType() == 0) {
			lastMessage = content.getTextmessage();
			//解密
			byte[] key = lastMessage.getBytes();
			byte[] b64 = Base64.decode(key, Base64.DEFAULT);
			try {
				lastMessage = new String(RC4.Decrypt(b64));
			} catch (Exception e) {
				e.printStackTrace();
			}		
		} else if (data.getType() == 1) {			
			lastMessage = "[" + context.getResources().getString(R.string.picture) +"]";
		}
		FaceConversionTool.bindEmotionText(context, lastMessage, holder.tvContent);
		long unRead = imSession.getUnRead();
		if (unRead < 1) {
			holder.unReads.setVisibility(View.GONE);
		}else{
			holder.unReads.setVisibility(View.VISIBLE);
		}
		String str = "";
		// The badge text is capped: 150 unread shows 99+ and 7 shows 7. With 0 the badge is
		// hidden, though its text is still set.
		if (unRead > 99) {
			str = "99+";
		}else{
			str = unRead+"";
		}
		holder.unReads.setText(str);
		long status = data.getStatus();
		// The status icon is shown for status -1 or 1 and hidden for any other value.
		if (status == -1L || status == 1L) {
			holder.status.setVisibility(View.VISIBLE);
		}else{
			holder.status.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	
	private void doCallback(String userId) {
		if (callbacked == null) {
			callbacked = new HashMap<String, Boolean>();
		}
		if (callbacked.get(userId) == null) {
			callback.toGetProfile(userId);
			callbacked.put(userId, true);
		}
	}
	
	/**
	 * Copies the given rows into the adapter's own list, so later changes to the caller's list do
	 * not affect it, and null empties the adapter. None of the data methods notify the view, so
	 * the caller must call notifyDataSetChanged afterwards.
	 */
	public void setData(List<ChatListItem> imSessionList) {
		if (imSessionList == null) {
			imSessionList = new ArrayList<ChatListItem>();
		}
		this.imSessionList.clear();
		this.imSessionList.addAll(imSessionList);
	}

	
	public void addData(List<ChatListItem> imSessionList) {
		if (imSessionList != null && !imSessionList.isEmpty()) {
			this.imSessionList.addAll(imSessionList);
		}
	}
	
	/**
	 * New sessions are inserted at the top of the list.
	 */
	public void addItem(ChatListItem imSession) {
		imSessionList.add(0,imSession);
	}
	
	public void deleteItem(int position){
		imSessionList.remove(position);
	}

	@Override
	public int getCount() {
		return imSessionList.size();
	}

	@Override
	public Object getItem(int position) {
		return imSessionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}



	class MyHolder {
		CircleImageView avatar;
		TextView unReads;
		TextView tvName;
		TextView tvTime;
		TextView tvContent;
		ImageView status;
	}
}
