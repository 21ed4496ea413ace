/*
 * Groups countries and regions by their initial for an expandable list: each group is one initial,
 * and each child shows a name and its prefix after a plus sign. setData feeds every entry into
 * hashMap, a HashList keyed by getInitial, then sorts the keys with LanguageComparator_CN. All
 * group and child lookups go by index into that structure, and getHashMap hands the same grouped
 * data to callers.
 */
package com.garretix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.entity.CountryRegion;
import com.garretix.view.indexbar.HashList;
import com.garretix.view.indexbar.KeySort;
import com.garretix.view.indexbar.LanguageComparator_CN;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择国家或地区
 */
public class ChooseCountriesRegionsAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<CountryRegion> countryRegionList;

	/**
	 * Orders the group keys in sort().
	 */
	private LanguageComparator_CN cnSort = new LanguageComparator_CN();

	private HashList<String, CountryRegion> hashMap = new HashList<String, CountryRegion>(
			new KeySort<String, CountryRegion>() {
				@Override
				public String getKey(CountryRegion value) {
					return value.getInitial();
				}
			});

	private LayoutInflater inflater;

	public ChooseCountriesRegionsAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	private void sort() {
		// Adds each entry under its initial; hashMap is not cleared here, so entries from earlier
		// setData calls stay and are sorted along with the new ones.
		for (CountryRegion cr : countryRegionList) {
			hashMap.add(cr);
		}
		hashMap.sortKeyComparator(cnSort);
	}

	public void setData(List<CountryRegion> countryRegionList) {
		// Null input counts as an empty list, so sort() still runs.
		this.countryRegionList = countryRegionList == null ? new ArrayList<CountryRegion>()
				: countryRegionList;
		sort();
	}

	@Override
	public int getGroupCount() {
		return hashMap.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return hashMap.getValueListIndex(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder groupHolder;
		if (convertView == null) {
			groupHolder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.list_group_item, null);
			// A clickable header consumes its own taps, so the list does not expand or collapse
			// the group when it is tapped.
			convertView.setClickable(true);
			groupHolder.mTextView = (TextView) convertView
					.findViewById(R.id.name);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupViewHolder) convertView.getTag();
		}
		// The header shows the initial of the group's first entry.
		groupHolder.mTextView.setText(hashMap
				.getValueIndex(groupPosition, 0)
				.getInitial());
		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return hashMap.getValueIndex(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Child count is the size of the group's value list.
		return hashMap.getValueListIndex(groupPosition).size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ChildViewHolder childHolder;
		if (convertView == null) {
			childHolder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.choose_uounties_r_list_child, null);
			childHolder.nameTextView = (TextView) convertView.findViewById(R.id.choose_countries_regionsl_list_child_title);
			childHolder.codeTextView = (TextView) convertView.findViewById(R.id.choose_countries_regionsl_child_count);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}
		CountryRegion cr = hashMap.getValueIndex(groupPosition, childPosition);
		childHolder.nameTextView.setText(cr.getName());
		// The prefix is shown after a plus sign, so prefix 44 shows +44.
		childHolder.codeTextView.setText("+" + cr.getPrefix());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public static class GroupViewHolder {
		public TextView mTextView;
	}

	public static class ChildViewHolder {
		public TextView nameTextView;
		public TextView codeTextView;
	}

	public HashList<String, CountryRegion> getHashMap() {
		return hashMap;
	}

}
