/*
 * Feeds a sticky-header grid: each position is one cover image, and each item carries its
 * section's header id and name. The grid asks getHeaderId for the first visible position and calls
 * getHeaderView only when that id changes. A section therefore shows one steady title only while
 * its items sit next to each other and share an id. setData keeps the caller's list itself,
 * without copying, and notifies the grid.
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

import com.garretix.INDModules.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.garretix.R;
import com.garretix.entity.GridItem;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.SysConfigTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 群封面选择: cover images (gridview_list_item, square cells of SysConfigTool.gridItemWith)
 * in the flattened order they were given, headed by their section's name
 * (group_cover_choose_list_group); GridItem.getHeaderId() groups them.
 */
public class GroupStickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * The caller's list, held by reference; never null after construction or setData.
	 */
	private List<GridItem> list;

	public GroupStickyGridAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = new ArrayList<GridItem>();
	}

	/**
	 * Replaces the items and refreshes the grid.
	 */
	public void setData(List<GridItem> list) {
		this.list = list == null ? new ArrayList<GridItem>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gridview_list_item, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.gridImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Cells are resized on every bind while gridItemWith is positive; otherwise the layout's
		// own size stands.
		if (SysConfigTool.gridItemWith > 0) {
			// AbsListView.LayoutParams is the type that GridView children take.
			convertView.setLayoutParams(new AbsListView.LayoutParams(SysConfigTool.gridItemWith,
					SysConfigTool.gridItemWith));
		}
		GridItem item = list.get(position);
		ImageLoaderTool.display(holder.image, item.getPath(), R.drawable.morentu, "_middle", null);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Example: items with ids 1, 1, 2 give sections made of positions 0–1 and position 2.
		return list.get(position).getHeaderId();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.group_cover_choose_list_group, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.group_cover_choose_list_group_title);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// The title is read from the item at this position, so every item of a section needs the
		// section's name.
		holder.title.setText(list.get(position).getName());
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
	}

	static class HeaderViewHolder {
		TextView title;
	}
}
