// Stand-in for GPUImage's filter strip adapter (vendored path, obfuscated name b): a preview and label per filter, the selected one marked.
package com.garretix.INDModules.jp.co.cyberagent.android.gpuimage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class b extends BaseAdapter {
	private final Context context;
	private final List<?> filters;
	private final Bitmap bitmap;
	private final int size;
	private int selected;

	/** size is the strip's height in pixels; each item is that tall, its preview square. */
	public b(Context context, List<?> filters, Bitmap bitmap, int size) {
		this.context = context;
		this.filters = filters;
		this.bitmap = bitmap;
		this.size = size;
	}

	/** The selected position, 0 (the first filter) at the start. */
	public int a() {
		return selected;
	}

	public void a(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return filters == null ? 0 : filters.size();
	}

	@Override
	public Object getItem(int position) {
		return filters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout item;
		ImageView preview;
		TextView label;
		if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == 2) {
			item = (LinearLayout) convertView;
			preview = (ImageView) item.getChildAt(0);
			label = (TextView) item.getChildAt(1);
		} else {
			item = new LinearLayout(context);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER_HORIZONTAL);
			int labelHeight = Math.max(size / 5, 1);
			int side = Math.max(size - labelHeight, 1);
			preview = new ImageView(context);
			preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
			item.addView(preview, new LinearLayout.LayoutParams(side, side));
			label = new TextView(context);
			label.setGravity(Gravity.CENTER);
			label.setSingleLine(true);
			item.addView(label, new LinearLayout.LayoutParams(side, labelHeight));
			item.setPadding(4, 0, 4, 0);
		}
		preview.setImageBitmap(bitmap);
		Object entry = filters.get(position);
		label.setText(entry instanceof c ? ((c) entry).b() : String.valueOf(entry));
		boolean isSelected = position == selected;
		item.setSelected(isSelected);
		label.setTextColor(isSelected ? Color.parseColor("#1CA461") : Color.DKGRAY);
		return item;
	}
}
