/*
 * Lets the user pick a group cover. It requests cover sections from FollowApi with what 273 and
 * flattens them into one list of grid items. On a tap it returns the chosen path as the "cover"
 * extra with RESULT_OK and closes. The adapter and the click lookup share the same gridItems list,
 * so a grid position indexes straight into it.
 */
package com.garretix.activity.chat.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.garretix.INDModules.stickygridheaders.StickyGridHeadersGridView;
import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.adapter.GridCoverAdapter;
import com.garretix.entity.GridItem;
import com.garretix.entity.Section;
import com.garretix.service.FollowApi;
import com.garretix.tools.ClickUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupCoverChooseActivity extends BaseActivity {
	private ImageButton backButton;
	private StickyGridHeadersGridView coverGrid;
	private List<Section> sections;
	private List<GridItem> gridItems;
	private GridCoverAdapter coverAdapter;
	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_cover_choose_activity);
		initViews();
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.group_cover_choose_title_back);
		backButton.setOnClickListener(this);

		coverGrid = (StickyGridHeadersGridView) findViewById(R.id.group_cover_choose_grid);
		coverAdapter = new GridCoverAdapter(context);
		coverGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// position indexes the flattened gridItems list that was given to the adapter.
				GridItem item = gridItems.get(position);
				setResultCover(item.getPath());
				finish();
			}
		});
		coverGrid.setAdapter(coverAdapter);

		loadingView = findViewById(R.id.loading_view);
		loadCovers();
	}

	private void setResultCover(String cover) {
		Intent data = new Intent();
		data.putExtra("cover", cover);
		setResult(Activity.RESULT_OK, data);
	}

	private void loadCovers() {
		FollowApi.loadCovers(handler, 273);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (context == null) {
				return;
			}
			// Any reply, including unknown codes, hides the loading view; a null or empty section
			// list leaves the grid empty.
			loadingView.setVisibility(View.GONE);
			switch (msg.what) {
			case 273:
				sections = (List<Section>) msg.obj;
				if (sections != null && !sections.isEmpty()) {
					gridItems = buildGridItems(sections);
					if (gridItems != null && !gridItems.isEmpty()) {
						coverAdapter.setData(gridItems);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Flattens sections in order, tagging each cover with its section's name and with the
	 * section's index as header id; sections A with two covers and B with one give three items
	 * with header ids 0, 0, 1 at positions 0 to 2.
	 */
	private List<GridItem> buildGridItems(List<Section> sections) {
		List<GridItem> items = new ArrayList<GridItem>();
		for (int i = 0; i < sections.size(); i++) {
			Section section = sections.get(i);
			List<String> covers = section.getCovers();
			for (int j = 0; j < covers.size(); j++) {
				String path = covers.get(j);
				GridItem item = new GridItem();
				item.setPath(path);
				item.setName(section.getName());
				item.setHeaderId(i);
				items.add(item);
			}
		}
		return items;
	}

	@Override
	public void onClick(View v) {
		// Clicks within 800 ms of the previous one are ignored.
		if (!ClickUtils.isFastClick(800L)) {
			switch (v.getId()) {
			case R.id.group_cover_choose_title_back:
				finish();
				break;

			default:
				break;
			}
		}
	}
}
