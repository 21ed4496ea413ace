/*
 * Supplies a grid of status pictures, with every cell a square of SysConfigTool.gridItemWith. The
 * list is never null, because both constructors and setData replace null with an empty list. Each
 * cell's image loads through ImageLoaderTool with a listener. The listener shows the placeholder
 * when loading starts, and on completion sets the bitmap only if the image view's tag still equals
 * the loaded URI.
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

import com.garretix.R;
import com.garretix.entity.Status;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.SysConfigTool;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {

	private List<Status> statusList;
	private Context context;

	public GridViewAdapter(Context context, List<Status> statusList) {

		this.context = context;
		this.statusList = statusList == null ? new ArrayList<Status>()
				: statusList;

	}

	/**
	 * The field starts out null, so this check always creates an empty list.
	 */
	public GridViewAdapter(Context context) {

		this.context = context;

		if (statusList == null) {
			statusList = new ArrayList<Status>();
		}
	}

	public void setData(List<Status> statusList) {

		this.statusList = statusList == null ? new ArrayList<Status>()
				: statusList;
	}

	/**
	 * A null argument is treated as empty, unlike addList, which passes the argument straight to
	 * addAll.
	 */
	public void addData(List<Status> statusList) {
		if (statusList == null) {
			statusList = new ArrayList<Status>();
		}
		this.statusList.addAll(statusList);
	}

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// With no statuses, getView returns no view at all.
		if (getCount() == 0) {
			return null;
		} else {
			// A final local variable, not a shared field, so each load listener captures the
			// holder of its own cell.
			final MyHolder holder;

			if (convertView == null) {
				holder = new MyHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.gridview_list_item, null);
				holder.imageV = (ImageView) convertView
						.findViewById(R.id.gridImage);
				convertView.setTag(holder);
			} else {
				holder = (MyHolder) convertView.getTag();
			}
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					SysConfigTool.gridItemWith, SysConfigTool.gridItemWith);
			convertView.setLayoutParams(param);

			// 拿到逐个的说说数据
			Status status = statusList.get(position);
			String image = status.getPicture();

			ImageLoaderTool.display(holder.imageV, image, R.drawable.morentu,
					"_middle", new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// Resets the cell to the placeholder at load start, so a recycled cell
							// does not show the previous picture while the new one loads.
							holder.imageV
									.setImageResource(R.drawable.morentu);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// 只在图片仍对应当前条目时才显示，避免复用错位
							String imageUriTag = (String) holder.imageV
									.getTag();
							// TextUtils.equals is true only for two nulls or equal strings, so a
							// null tag with a non-null URI drops the bitmap.
							if (TextUtils.equals(imageUriTag, imageUri)) {
								holder.imageV.setImageBitmap(loadedImage);
							}
						}
					});

			return convertView;
		}
	}

}
