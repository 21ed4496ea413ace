package com.garretix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garretix.R;
import com.garretix.entity.ChatEmoji;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情格子: one face_item per ChatEmoji (a RelativeLayout whose first child, item_iv_face,
 * shows the picture and carries the ChatEmoji as tag, as FaceRelativeLayout reads it). The
 * delete entry (id R.drawable.rn) shows the delete key; an id of 0 is an empty cell.
 */
public class FaceAdapter extends BaseAdapter {

	private Context context;
	private List<ChatEmoji> data;

	public FaceAdapter(Context context) {
		this.context = context;
		this.data = new ArrayList<ChatEmoji>();
	}

	public void setData(List<ChatEmoji> data) {
		this.data = data == null ? new ArrayList<ChatEmoji>() : data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		if (convertView == null) {
			holder = new MyHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.face_item, parent, false);
			holder.face = (ImageView) convertView.findViewById(R.id.item_iv_face);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		ChatEmoji emoji = data.get(position);
		holder.face.setTag(emoji);
		// FaceRelativeLayout reads the emoji from the row's first child
		if (convertView instanceof ViewGroup && ((ViewGroup) convertView).getChildCount() > 0) {
			((ViewGroup) convertView).getChildAt(0).setTag(emoji);
		}
		if (emoji.getId() == R.drawable.rn) {
			holder.face.setImageResource(R.drawable.rn);
		} else if (emoji.getId() > 0) {
			holder.face.setImageResource(emoji.getId());
		} else {
			// 空白格
			holder.face.setImageDrawable(null);
		}
		return convertView;
	}

	class MyHolder {
		ImageView face;
	}
}
