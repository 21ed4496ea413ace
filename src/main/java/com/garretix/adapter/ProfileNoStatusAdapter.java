/*
 * Single-row adapter showing an empty-state view: a square, window-wide layout holding an image
 * and a message. Their resources are set through setData, where a value of 0 keeps the layout's
 * own content.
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

public class ProfileNoStatusAdapter extends BaseAdapter {

	private Context context;
	private ImageView iv;
	private String content;
	private int width;
	int contentID = 0;
	int imageID = 0;
	private TextView tv;
	public ProfileNoStatusAdapter(Context context) {
		this.context = context;
	}

	public void setData(int contentID,int imageID){
		this.contentID = contentID;
		this.imageID = imageID;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call, and convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.empty_view, null);
		iv = (ImageView) view.findViewById(R.id.empty_view_image);
		tv = (TextView) view.findViewById(R.id.empty_view_content);
		setImageSize(view);
		if(contentID!=0){
			tv.setText(context.getResources().getString(contentID));
		}
		if(imageID!=0){
			iv.setImageResource(imageID);
		}
		
		return view;
	}

	private void setImageSize(View iv) {
		if (width == 0) {
			width = DeviceTool.getWindowWidth();
		}
		// Uses AbsListView parameters because the view is a list row; width by width makes the
		// view square.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(width,width);
		iv.setLayoutParams(param);
	}
	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the image view from the most recent getView call, or null before the first call.
		return iv;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
