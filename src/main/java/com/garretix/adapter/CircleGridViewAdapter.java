/*
 * Supplies a grid of status thumbnails, one cell per Status, for each row of CircleAdapter.
 * getView reuses cells through a tagged holder and sizes each cell as a square. Type 5 uses
 * SysConfigTool.gridItemWith; every other type uses a fifth of the window width minus 8dp. For
 * example, if the window is 1080 px and Dp2Px returns 24, then (1080 - 24) / 5 = 211 px.
 */
package com.garretix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garretix.R;
import com.garretix.entity.Status;
import com.garretix.tools.DeviceTool;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.SysConfigTool;

import java.util.ArrayList;
import java.util.List;

public class CircleGridViewAdapter extends BaseAdapter {

	private List<Status> statusList;
	private Context context;
	private MyHolder holder;
	/**
	 * The activity type passed in by CircleAdapter; only the value 5 changes behaviour here.
	 */
	private int type;
	public CircleGridViewAdapter(Context context, List<Status> statusList, int type) {
		this.statusList = statusList == null ? new ArrayList<Status>()
				: statusList;
		this.context = context;
		this.type = type;
	}

	/**
	 * This constructor leaves statusList null, so setData must be called before the grid reads
	 * getCount.
	 */
	public CircleGridViewAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<Status> statusList) {
		this.statusList = statusList == null ? new ArrayList<Status>()
				: statusList;
	}

	/**
	 * Appends without notifying the grid; addDate below does the same.
	 */
	public void addList(List<Status> statusList) {
		this.statusList.addAll(statusList);
	}

	@Override
	public int getCount() {
		return statusList.size();
	}

	@Override
	public Object getItem(int position) {

		return statusList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	class MyHolder {
		ImageView imageV;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			holder = new MyHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.circle_gridview_item_photo, null);
			holder.imageV = (ImageView) convertView.findViewById(R.id.img);			
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		// 新说说类型用统一的格子宽度，其余按屏幕宽度分五列
		if (type == 5) {
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					SysConfigTool.gridItemWith, SysConfigTool.gridItemWith);
			convertView.setLayoutParams(param);
		} else {
			int width = DeviceTool.getWindowWidth() - DeviceTool.Dp2Px(context, 8.0F);
			int imgWidth = width / 5;
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					imgWidth, imgWidth);
			convertView.setLayoutParams(param);
		}
			
		//拿到逐个的说说数据
		Status status = statusList.get(position);
		String image = status.getPicture();

		ImageLoaderTool.display(holder.imageV, image,
				R.drawable.morentu, "_middle",null);
		
		return convertView;
	}

	public void addDate(List<Status> statusList) {
		this.statusList.addAll(statusList);

	}
}
