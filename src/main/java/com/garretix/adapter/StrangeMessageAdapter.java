/*
 * Shows messages from strangers in the chat-list row layout, with its unread count and status
 * views hidden. Text bodies arrive Base64-encoded and encrypted, so getView decodes and decrypts
 * them with RC4 before rendering emotions; a body with no text key shows the picture placeholder
 * instead. Tapping a row opens the chat screen for the sender through an implicit intent carrying
 * the User. setData and appendData do not notify; refresh does.
 */
package com.garretix.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garretix.R;
import com.garretix.entity.StrangeMessage;
import com.garretix.entity.User;
import com.garretix.tools.CommonTool;
import com.garretix.tools.DateTool;
import com.garretix.tools.FaceConversionTool;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.RC4;

import java.util.ArrayList;
import java.util.List;

/**
 * 陌生人消息: 头像, 名字, 时间和消息(文字解密后显示, 图片显示为"[图片]")。点一行与发信人聊天。
 */
public class StrangeMessageAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty so getCount and getView work before the first setData.
	 */
	private List<StrangeMessage> messages = new ArrayList<StrangeMessage>();

	public StrangeMessageAdapter(Context context) {
		this.context = context;
	}

	/** 整表替换; null 清空 */
	public void setData(List<StrangeMessage> list) {
		messages = list == null ? new ArrayList<StrangeMessage>() : new ArrayList<StrangeMessage>(list);
	}

	/** 接在末尾 */
	public void appendData(List<StrangeMessage> list) {
		if (list != null) {
			messages.addAll(list);
		}
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	public StrangeMessage getMessage(int position) {
		return messages.get(position);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the inflated layout is reused; every child is looked up by id on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_fragment_listview_item, null);
		}
		final StrangeMessage message = messages.get(position);
		User user = message.getUser();
		ImageView avatar = (ImageView) convertView.findViewById(R.id.chat_fragment_item_ivPhoto);
		TextView name = (TextView) convertView.findViewById(R.id.chat_fragment_item_tvName);
		TextView content = (TextView) convertView.findViewById(R.id.chat_fragment_item_tvContent);
		// A message without a user still renders, with no avatar URL and an empty name.
		ImageLoaderTool.display(avatar, user == null ? null : user.getAvatar(), R.drawable.add_head_icon_man, "_tiny", null);
		name.setText(user == null ? "" : user.getName());
		((TextView) convertView.findViewById(R.id.chat_fragment_item_tvTime)).setText(DateTool.LocalAndCommentDate(message.getCreated()));
		// Hidden on every bind because stranger rows never show an unread count or delivery
		// status.
		convertView.findViewById(R.id.chat_fragment_item_count).setVisibility(View.GONE);
		convertView.findViewById(R.id.chat_fragment_item_status).setVisibility(View.GONE);
		JSONObject body = message.getContent();
		// A null body and a body without a text key both fall through to the picture placeholder.
		String text = body == null ? null : body.getString("text");
		if (text != null) {
			// 聊天文字是加密发的, 与聊天列表一样解密
			try {
				// If decoding or decryption throws, text keeps its encoded form and that string is
				// what gets displayed.
				text = new String(RC4.Decrypt(Base64.decode(text, Base64.DEFAULT)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			FaceConversionTool.bindEmotionText(context, text, content);
		} else {
			content.setText(context.getResources().getString(R.string.picture));
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows without a user do nothing, and a tap is dropped when isFastDoubleClick(800)
				// reports a rapid repeat.
				if (message.getUser() != null && !CommonTool.isFastDoubleClick(800)) {
					Intent intent = new Intent("com.garretix.chating");
					intent.putExtra("user", message.getUser());
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
}
