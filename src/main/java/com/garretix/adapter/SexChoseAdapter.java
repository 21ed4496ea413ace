/*
 * Lists the sex choices loaded once from the string array and marks the row at the selected index
 * as checked and selected. setSelected redraws the list so the mark moves at once; an index
 * outside the array leaves every row unmarked.
 */
package com.garretix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.TextView;

import com.garretix.R;

/**
 * 性别选择: the R.array.sex entries (0 male, 1 female) as me_setting_sex_item rows, the
 * selected one checked. Rows leave clicks to the list (RadioDialog's item listener).
 */
public class SexChoseAdapter extends BaseAdapter {

	private Context context;
	private String[] sexs;
	private int selected;

	public SexChoseAdapter(Context context, int selected) {
		this.context = context;
		// Read once here, so the row count and texts stay fixed for the adapter's life.
		this.sexs = context.getResources().getStringArray(R.array.sex);
		this.selected = selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
		notifyDataSetChanged();
	}

	public int getSelected() {
		return selected;
	}

	@Override
	public int getCount() {
		return sexs.length;
	}

	@Override
	public Object getItem(int position) {
		return sexs[position];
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
			convertView = LayoutInflater.from(context).inflate(R.layout.me_setting_sex_item, parent, false);
			holder.sex = (TextView) convertView.findViewById(R.id.sex);
			// A RadioButton/CheckedTextView row would otherwise take the tap from the list
			holder.sex.setClickable(false);
			holder.sex.setFocusable(false);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		holder.sex.setText(sexs[position]);
		// Each bind sets the mark both on and off, so a recycled row never keeps the mark of the
		// row it showed before.
		boolean checked = position == selected;
		// setChecked is applied only when the layout's text view is Checkable; setSelected below
		// applies to any view, so both kinds of row show the choice.
		if (holder.sex instanceof Checkable) {
			((Checkable) holder.sex).setChecked(checked);
		}
		holder.sex.setSelected(checked);
		return convertView;
	}

	class MyHolder {
		TextView sex;
	}
}
