/*
 * Lists areas with their name, their distance from the device and a status count, and marks the
 * selected area passed to setDate with a check mark and a green name. The start point is read once
 * from AmapLocationTool.location in the constructor, so distances stay tied to that position, or
 * to 0,0 if no location was known then. setDate sets the list and the selected area, and addDate
 * appends to that same list.
 */
package com.garretix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.entity.Area;
import com.garretix.tools.AmapLocationTool;

import java.util.ArrayList;
import java.util.List;

public class ChooseAreaAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holder of the most recently bound row; getView reassigns it on every call.
	 */
	private MyHolder holder;
	private List<Area> areaList;
	private double startLatitude;
	private double startLongitude;
	private Area intentArea;

	public ChooseAreaAdapter(Context context) {
		this.context = context;
		if (areaList == null) {
			areaList = new ArrayList<Area>();
		}
		// Location snapshot; if it is null here, both coordinates stay 0.
		if (AmapLocationTool.location != null) {
			startLatitude = AmapLocationTool.location.getLatitude();
			startLongitude = AmapLocationTool.location.getLongitude();
		}
	}

	public void setDate(List<Area> areaList, Area areaI) {
		// Keeps the caller's list itself, so addDate appends into it; null becomes an empty list.
		this.areaList = areaList == null ? new ArrayList<Area>() : areaList;
		this.intentArea = areaI;
	}

	public void addDate(List<Area> notifyList) {

		areaList.addAll(notifyList);

	}

	@Override
	public int getCount() {
		return areaList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return areaList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View v, ViewGroup arg2) {
		if (v == null) {
			holder = new MyHolder();
			v = LayoutInflater.from(context).inflate(
					R.layout.choose_area_list_item, null);
			holder.choose_area_name = (TextView) v
					.findViewById(R.id.choose_area_name);
			holder.choose_area_distans = (TextView) v
					.findViewById(R.id.choose_area_distans);
			holder.choose_area_comment_count = (TextView) v
					.findViewById(R.id.choose_area_comment_count);
			holder.choose_area_sure = (ImageView) v
					.findViewById(R.id.choose_area_sure);
			v.setTag(holder);
		} else {
			holder = (MyHolder) v.getTag();
		}
		Area area = areaList.get(position);
		setDateView(area, holder);
		// Tags the name view with the row's Area.
		holder.choose_area_name.setTag(area);
		return v;
	}

	private void setDateView(Area area, MyHolder holder) {
		// A null entry leaves the recycled row's previous contents in place.
		if (area == null) {
			return;
		} else {
			holder.choose_area_name.setText(area.getName());
			holder.choose_area_distans.setText(AmapLocationTool.getKMDistance(
					startLatitude, startLongitude, area.getLatitude(),
					area.getLongitude()));
			holder.choose_area_comment_count.setText(area.getStatus()
					+ context.getResources().getString(R.string.local_status));

			// Selection is matched by id; with no selected area, the mark and the name color are
			// left as the recycled row had them.
			if (intentArea != null) {
				if (TextUtils.equals(intentArea.getId(), area.getId()) == true) {
					holder.choose_area_sure.setVisibility(View.VISIBLE);
					holder.choose_area_name.setTextColor(context.getResources()
							.getColor(R.color.bendi_green_text));
				} else {
					holder.choose_area_sure.setVisibility(View.GONE);
					holder.choose_area_name.setTextColor(context.getResources()
							.getColor(R.color.bendi_black_text));
				}
			}

		}

	}

	class MyHolder {
		TextView choose_area_name;
		TextView choose_area_distans;
		TextView choose_area_comment_count;
		ImageView choose_area_sure;
	}
}
