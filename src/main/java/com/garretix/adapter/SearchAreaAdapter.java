/*
 * Backs a list of areas in which each row is either a group header or an area entry, chosen per
 * item by whether the Area carries a group name. The user's start coordinates are read once from
 * AmapLocationTool when the adapter is built and are reused for every distance label. setDate
 * replaces the list and addDate appends to it. getView then inflates a new row on each call and
 * wires entry rows to open the area detail screen.
 */
package com.garretix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.entity.Area;
import com.garretix.tools.AmapLocationTool;
import com.garretix.tools.CommonTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索地区adapter
 * 
 */
public class SearchAreaAdapter extends BaseAdapter {
	private List<Area> areaList;
	private Context context;
	/**
	 * Both stay 0.0 when no location was known at construction, and every distance is then
	 * computed from coordinates 0,0.
	 */
	private double startLatitude;
	private double startLongitude;
	private MyHolder holder;

	public SearchAreaAdapter(Context context) {
		this.context = context;
		if (this.areaList == null) {
			this.areaList = new ArrayList<Area>();
		}
		if (AmapLocationTool.location != null) {
			startLatitude = AmapLocationTool.location.getLatitude();
			startLongitude = AmapLocationTool.location.getLongitude();
		}
	}

	/**
	 * Stores the given list itself rather than a copy, so later addDate calls append into the
	 * caller's list; null becomes an empty list.
	 */
	public void setDate(List<Area> notifyList) {
		this.areaList = notifyList == null ? new ArrayList<Area>() : notifyList;
	}

	public void addDate(List<Area> notifyList) {
		this.areaList.addAll(notifyList);
	}

	@Override
	public int getCount() {
		return areaList.size();
	}

	@Override
	public Object getItem(int key) {
		return areaList.get(key);
	}

	@Override
	public long getItemId(int key) {
		return key;
	}

	@Override
	public View getView(int key, View view, ViewGroup parent) {
		final Area area = areaList.get(key);
		// Only rows without a group name get the entry layout, the distance and the click
		// handling.
		if (area.getGroupName() == null) {// 不是分组中的item
			holder = new MyHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.choose_area_list_item, null);
			holder.choose_area_name = (TextView) view
					.findViewById(R.id.choose_area_name); // 区域名称
			holder.choose_area_distans = (TextView) view
					.findViewById(R.id.choose_area_distans); // 距离
			holder.choose_area_comment_count = (TextView) view
					.findViewById(R.id.choose_area_comment_count);// 区域说说数量
			holder.choose_area_sure = (ImageView) view
					.findViewById(R.id.choose_area_sure); // 确定该区域按钮
			setDateView(area, holder, view);
		} else {// 分组中的item
			view = LayoutInflater.from(context).inflate(
					R.layout.square_area_list_group, null);
			TextView tv = (TextView) view
					.findViewById(R.id.square_area_list_group_title);
			tv.setText(area.getGroupName());
		}

		return view;
	}

	/**
	 * 设置数据
	 * 
	 * @param area
	 * @param holder
	 * @param view
	 */
	private void setDateView(final Area area, MyHolder holder, View view) {
		if (area != null) {
			holder.choose_area_name.setText(area.getName());
			holder.choose_area_distans.setText(AmapLocationTool.getKMDistance(
					startLatitude, startLongitude, area.getLatitude(),
					area.getLongitude()));
			holder.choose_area_comment_count.setText(area.getStatus()
					+ context.getResources().getString(R.string.local_status));
			holder.choose_area_sure.setVisibility(View.GONE);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The Area goes as the "area" extra on an implicit intent with this custom
					// action, and it is started only when isFastDoubleClick(500L) returns false.
					if (!CommonTool.isFastDoubleClick(500L)) {
						Intent intent = new Intent("com.garretix.area.area_detail");
						intent.putExtra("area", area);
						context.startActivity(intent);
					}
				}
			});
		}
	}

	class MyHolder {
		TextView choose_area_name;
		TextView choose_area_distans;
		TextView choose_area_comment_count; // 地区状态的数量
		ImageView choose_area_sure;
	}
}
