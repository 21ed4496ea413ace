/*
 * Loads the country and region list from the bundled countrylist.json asset and shows it in an
 * expandable list, with every group opened. The user can narrow the list by typing part of a name,
 * or jump to a group with the letter index bar. Tapping an entry returns it to the caller as the
 * activity result. countryRegionList holds the full list and is loaded once. Each search builds a
 * fresh adapter from a filter of that list and replaces the adapter field, so the index bar reads
 * the grouping that is currently shown.
 */
package com.garretix.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garretix.R;
import com.garretix.adapter.ChooseCountriesRegionsAdapter;
import com.garretix.entity.CountryRegion;
import com.garretix.tools.OnKeyboardVisibilityTool;
import com.garretix.tools.StringTool;
import com.garretix.view.ClearAutoCompleteText;
import com.garretix.view.indexbar.AssortView;
import com.garretix.view.indexbar.HashList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/****
 * 选择国家地区
 * 
 * 
 */
public class ChooseCountriesRegions extends BaseActivity implements View.OnClickListener {
	private ImageButton back;
	private ClearAutoCompleteText edtSearch;
	private ExpandableListView listview;
	private ChooseCountriesRegionsAdapter adapter;
	private AssortView assortView;
	/**
	 * Full unfiltered list; every search filters from this, never from the previous search's
	 * results.
	 */
	private List<CountryRegion> countryRegionList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_countries_regionsl_activity);
		initView();
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.choose_countries_regionsl_title_back);
		back.setOnClickListener(this);
		edtSearch = (ClearAutoCompleteText) findViewById(R.id.etSerach);
		edtSearch.setHint(getResources().getString(R.string.search_country));
		listview = (ExpandableListView) findViewById(R.id.choose_countries_regionsl_listview);
		adapter = new ChooseCountriesRegionsAdapter(context);
		assortView = (AssortView) findViewById(R.id.assort);
		listview.setAdapter(adapter);
		// Read on the UI thread. If reading or parsing fails, getData returns whatever entries it
		// added before the failure, which may be none.
		countryRegionList = getData();
		adapter.setData(countryRegionList);
		// ExpandableListView groups start collapsed, so every group is opened to make all entries
		// visible.
		expand();
		listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				CountryRegion cr = (CountryRegion) adapter.getChild(groupPosition, childPosition);
				if (cr != null) {
					// The result is set before finish() so the caller's onActivityResult receives
					// the chosen entry.
					setResut(cr);
					finish();
				}
				return false;
			}
		});
		edtSearch.addTextChangedListener(watcher);

		assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {

			@Override
			public void onTouchAssortUP() {
			}

			@Override
			public void onTouchAssortListener(String letter) {
				HashList<String, CountryRegion> list = null;
				if (adapter != null) {
					// Reads the current adapter field, which afterTextChanged replaces, so a jump
					// targets the filtered grouping on screen.
					list = adapter.getHashMap();
				}
				if (list != null) {
					int index = list.indexOfKey(letter);
					// -1 means no group exists for the touched letter, and the selection stays
					// where it is.
					if (index != -1) {
						listview.setSelectedGroup(index);
					}
				}
			}
		});

		OnKeyboardVisibilityTool.setKeyboardListener(context, new OnKeyboardVisibilityTool.OnKeyboardVisibilityListener() {
			@Override
			public void onVisibilityChanged(boolean visible) {
				// The index bar is hidden while the soft keyboard is up and shown again when it
				// closes.
				if (visible) {
					assortView.setVisibility(View.GONE);
				} else {
					assortView.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	private void expand() {
		// Uses the group count of whichever adapter is current, so call it only after that adapter
		// has its data and is attached.
		int length = adapter.getGroupCount();
		for (int i = 0; i < length; i++) {
			listview.expandGroup(i);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_countries_regionsl_title_back:
			finish();
			break;
		default:
			break;
		}
	}

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// An empty query keeps every entry, because contains("") is true for any name.
			String content = edtSearch.getText().toString().trim();
			if (content != null) {
				List<CountryRegion> list = getmDataSub(content, countryRegionList);
				adapter = new ChooseCountriesRegionsAdapter(context);
				adapter.setData(list);
				listview.setAdapter(adapter);

			} else {
				adapter = new ChooseCountriesRegionsAdapter(context);
				adapter.setData(countryRegionList);
				listview.setAdapter(adapter);
			}
			// A newly attached adapter shows its groups collapsed, so they are expanded again
			// after each edit.
			expand();
		}
	};

	private void setResut(CountryRegion countries_region) {
		Intent intent = new Intent();
		// FindPassActivity reads this extra back with getSerializableExtra under the same key.
		intent.putExtra("countries_region", countries_region);
		setResult(RESULT_OK, intent);
	}

	@SuppressWarnings("resource")
	private List<CountryRegion> getData() {
		List<CountryRegion> list = new ArrayList<CountryRegion>();
		try {
			InputStream abpath = getAssets().open("countrylist.json");
			String objStr = StringTool.InputStreamTOString(abpath);
			JSONArray jsArr = JSONArray.parseArray(objStr);
			for (int i = 0; i < jsArr.size(); i++) {
				JSONObject counJs = jsArr.getJSONObject(i);
				// Null or empty JSON objects are skipped instead of producing blank entries.
				if (counJs != null && !counJs.isEmpty()) {
					CountryRegion cr = CountryRegion.json2CountryRegion(counJs);
					list.add(cr);
				}
			}
			abpath.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Case-insensitive substring match on the name that keeps the input order. For example, "CHI"
	 * matches "China". A null crList gives an empty list, and data must not be null.
	 */
	public static List<CountryRegion> getmDataSub(String data, List<CountryRegion> crList) {
		List<CountryRegion> mDataSubs = new ArrayList<CountryRegion>();
		if (crList != null) {
			for (int i = 0; i < crList.size(); i++) {
				if (crList.get(i).getName().toLowerCase().contains(data.toLowerCase())) {
					CountryRegion cr = crList.get(i);
					mDataSubs.add(cr);
				}
			}
		}
		return mDataSubs;
	}
}
