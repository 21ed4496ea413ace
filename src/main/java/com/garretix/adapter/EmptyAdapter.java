/*
 * Shows a single placeholder row made of an image and a message, for a list with no data. setData
 * picks the string and drawable resource ids, and an id of 0 keeps whatever empty_view defines.
 * getView inflates a new view on every call without using convertView, and sizes that view to a
 * square as wide as the window. getItem returns the image view from the last inflated row.
 */
package com.garretix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.tools.DeviceTool;

public class EmptyAdapter extends BaseAdapter {
	private Context context;
	private ImageView iv;
	/**
	 * width stays 0 until the first row is built, then holds the window width for every later row.
	 */
	private int height, width;
	private TextView tv;

	public EmptyAdapter(Context context) {
		this.context = context;
	}

	int contentID = 0;
	int imageID = 0;

	/**
	 * Takes effect only when getView runs again, for example after notifyDataSetChanged.
	 */
	public void setData(int contentID, int imageID) {
		this.contentID = contentID;
		this.imageID = imageID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(
				R.layout.empty_view, null);
		iv = (ImageView) convertView.findViewById(R.id.empty_view_image);
		tv = (TextView) convertView.findViewById(R.id.empty_view_content);

		setImageSize(convertView);
		if (contentID != 0)
			tv.setText(context.getResources().getString(contentID));

		if (imageID != 0)
			iv.setImageResource(imageID);
		return convertView;
	}

	private void setImageSize(View iv) {

		if (width == 0) {
			width = DeviceTool.getWindowWidth();
		}

		// Width is used for both sides, so the placeholder is a square as wide as the screen.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(width, width);

		iv.setLayoutParams(param);

	}

	@Override
	public int getCount() {
		// Always exactly one row, whatever data was set.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return iv;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
