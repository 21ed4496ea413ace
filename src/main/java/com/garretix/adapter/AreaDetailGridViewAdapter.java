/*
 * Fills a grid of square picture cells from a list of statuses. Each cell shows the status picture
 * and one caption, chosen by the type passed to the constructor: creation time, distance or praise
 * count. getView reuses cells through a holder, and setDate loads the picture and writes the
 * caption.
 */
package com.garretix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.entity.Status;
import com.garretix.tools.CommonTool;
import com.garretix.tools.DateTool;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.SysConfigTool;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class AreaDetailGridViewAdapter extends BaseAdapter {

	/**
	 * With TIME the caption shows the creation time, with DISTANCE the distance, and with HOT the
	 * praise count. For any other type the caption is not written, so a recycled cell keeps its
	 * old text.
	 */
	public static final int TIME = 0x00011;
	public static final int DISTANCE = 0x00012;
	public static final int HOT = 0x00013;
	private Context context;
	private List<Status> statusList;
	private int type;

	public AreaDetailGridViewAdapter(Context context, List<Status> statusList,
			int type) {
		super();
		this.context = context;
		if (statusList == null) {
			this.statusList = new ArrayList<Status>();
		} else {
			this.statusList = statusList;
		}
		this.type = type;
	}

	public AreaDetailGridViewAdapter(Context context, int type) {
		super();
		this.context = context;
		this.type = type;
		// No initializer sets statusList, so it is always null here and this constructor always
		// starts with a new empty list.
		if (statusList == null) {
			this.statusList = new ArrayList<Status>();
		}
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later addData calls also append to
	 * that list.
	 */
	public void setData(List<Status> statusList) {
		if (statusList == null) {
			this.statusList = new ArrayList<Status>();
		} else {
			this.statusList = statusList;
		}
	}

	public void addData(List<Status> list) {
		if (list == null) {
			list = new ArrayList<Status>();
		}
		statusList.addAll(list);
	}

	/**
	 * Unlike addData, this method does not replace a null list.
	 */
	public void addList(List<Status> list) {
		statusList.addAll(list);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Status status = statusList.get(position);
		final MyHolder holder;
		if (convertView == null) {
			holder = new MyHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.area_gridview_list_item, null);
			holder.imageV = (ImageView) convertView
					.findViewById(R.id.area_detail_gridImage);
			holder.tv = (TextView) convertView
					.findViewById(R.id.area_detail_tv);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		// Every bound cell, whether newly inflated or recycled, is forced square with
		// SysConfigTool.gridItemWith on each side.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				SysConfigTool.gridItemWith, SysConfigTool.gridItemWith);
		convertView.setLayoutParams(param);
		holder.tv.setTag(status);
		setDate(status, holder);
		return convertView;
	}

	private void setDate(final Status status, final MyHolder holder) {
		String image = status.getPicture();
		ImageLoaderTool.display(holder.imageV, image, R.drawable.morentu,
				"_middle", new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// Clears the previous picture while the new one loads, so a recycled cell
						// does not show the last row's image.
						holder.imageV
								.setImageDrawable(null);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							final FailReason failReason) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}

					@Override
					public void onLoadingComplete(final String imageUri,
							View view, final Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);

						final String avatarTag = (String) holder.imageV.getTag();

						// The bitmap is set only when the ImageView's tag still equals the loaded
						// URI. A load started for an earlier row of a recycled cell is therefore
						// not shown on the current row.
						if (TextUtils.equals(avatarTag, imageUri)) {
							holder.imageV.setImageBitmap(loadedImage);
						}
					}
				});
		switch (type) {
		case TIME:
			long created = status.getCreatedTime();
			String time = DateTool.areaDetailTime(context,created);
			holder.tv.setText(time);
			break;
		case DISTANCE:
			double distance = status.getDistance();
			holder.tv.setText(CommonTool.toDistanceOne(distance));
			break;
		case HOT:
			// For example, 12 praises shows 12 followed by the praise string.
			holder.tv.setText(status.getPraises()+context.getResources().getString(R.string.praise));
			break;
		default:
			break;
		}
	}

	class MyHolder {
		ImageView imageV;
		TextView tv;
	}
}
