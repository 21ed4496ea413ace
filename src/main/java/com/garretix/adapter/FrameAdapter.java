/*
 * Supplies one square ImageView per frame path. The selected frame is marked by a background color
 * that shows through the 4-pixel padding. A convert view is reused only when it is an ImageView,
 * and only new cells get their size, scale type and padding. setSelectedPosition stores the choice
 * and notifies the list, so every visible cell picks its background again.
 */
package com.garretix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garretix.R;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.SysConfigTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频封面选择条: 每格一帧(uri 为 "file://…"), 宽为屏宽的五分之一; 选中的一格有绿色边框。
 */
public class FrameAdapter extends BaseAdapter {
	private Context context;
	private List<String> frames;
	private int selectedPosition = 0;

	public FrameAdapter(Context context, List<String> frames) {
		this.context = context;
		this.frames = frames == null ? new ArrayList<String>() : frames;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return frames.size();
	}

	@Override
	public Object getItem(int position) {
		return frames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView instanceof ImageView) {
			image = (ImageView) convertView;
		} else {
			// Example: a width of 1080 gives 216-pixel cells; SysConfigTool's width is used when
			// positive, otherwise the display metrics.
			int size = (SysConfigTool.screenWith > 0 ? SysConfigTool.screenWith
					: context.getResources().getDisplayMetrics().widthPixels) / 5;
			image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setPadding(4, 4, 4, 4);
			image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		}
		// The background is set on every bind, because a recycled cell may have been the selected
		// one.
		image.setBackgroundColor(context.getResources().getColor(
				position == selectedPosition ? R.color.bendi_green_bg : R.color.bendi_transparent));
		// The list's own path string is handed to the image loader as it is.
		ImageLoaderTool.displayLocalImg(image, frames.get(position), R.drawable.bendi_gray_bg, false);
		return image;
	}
}
