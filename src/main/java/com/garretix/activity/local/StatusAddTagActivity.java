/*
 * Lets the user pick tags for a status and returns them to the caller under the "tag" extra. With
 * an empty search box, a scroll view shows four grids: history tags, recommended and active tags
 * from FollowApi.loadRecommendTags, and results from FollowApi.loadTagResults. Typing switches to
 * a list filled by ProtocolManager.getStatusFindTags. All replies come to one handler that
 * dispatches on msg.what. Tapping a list row returns that one tag, while the OK button joins the
 * selected tag of each grid.
 */
package com.garretix.activity.local;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.adapter.TagGridAdapter;
import com.garretix.adapter.TagListAdapter;
import com.garretix.protocol.ProtocolManager;
import com.garretix.service.FollowApi;
import com.garretix.tools.AppConfig;
import com.garretix.tools.CommonTool;
import com.garretix.view.ClearAutoCompleteText;
import com.garretix.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class StatusAddTagActivity extends BaseActivity {
	private ClearAutoCompleteText searchInput;
	private ListView tagListView;
	private TagListAdapter tagAdapter;
	/**
	 * History tags from AppConfig, replaced by an empty list when none are stored. The same list
	 * is given to the search list and the history grid.
	 */
	private List<String> tags;
	
	private LinearLayout historyLayout;
	private LinearLayout activeLayout;
	private LinearLayout hotLayout;
	private LinearLayout favoriteLayout;
	private MyGridView historyGrid;
	private MyGridView activeGrid;
	private MyGridView hotGrid;
	private MyGridView favoriteGrid;
	private TagGridAdapter historyAdapter;
	private TagGridAdapter activeAdapter;
	private TagGridAdapter hotAdapter;
	private TagGridAdapter favoriteAdapter;
	private ScrollView scrollView;
	private ImageView cancelButton;
	private TextView okButton;
	/**
	 * switchMode tests only MODE_SEARCH, so any other value, MODE_EMPTY included, shows the grids.
	 */
	private final int MODE_SEARCH = 1;
	private final int MODE_EMPTY = 2;
	/**
	 * Search requests sent whose replies have not arrived yet. Only the reply that brings this
	 * back to zero is shown.
	 */
	private int pendingSearches = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_status_add_tag);
		// initViews must come first, because both bindListeners and loadTags use the views it
		// looks up.
		initViews();
		bindListeners();
		loadTags();
	}


	private void initViews() {
		
		searchInput = (ClearAutoCompleteText) findViewById(R.id.etSerach);
		historyLayout = (LinearLayout) findViewById(R.id.historyLayout);
		activeLayout = (LinearLayout) findViewById(R.id.activeLayout);
		hotLayout = (LinearLayout) findViewById(R.id.hotLayout);
		favoriteLayout = (LinearLayout) findViewById(R.id.favoriteLayout);
		
		historyGrid = (MyGridView) findViewById(R.id.gv_history);
		favoriteGrid = (MyGridView) findViewById(R.id.gv_favoite);
		
		historyAdapter = new TagGridAdapter(context);
		historyGrid.setAdapter(historyAdapter);
		
		activeGrid = (MyGridView) findViewById(R.id.gv_active);
		activeAdapter = new TagGridAdapter(context);
		activeGrid.setAdapter(activeAdapter);
		
		hotGrid = (MyGridView) findViewById(R.id.gv_hot);
		hotAdapter = new TagGridAdapter(context);
		hotGrid.setAdapter(hotAdapter);
		
		favoriteAdapter = new TagGridAdapter(context);
		favoriteGrid.setAdapter(favoriteAdapter);
		
		scrollView = (ScrollView) findViewById(R.id.sv);
		
		tagListView = (ListView) findViewById(R.id.lvTag);
		tagAdapter = new TagListAdapter(context);
		tagAdapter.setEditable(true);
		tagListView.setAdapter(tagAdapter);
		
		cancelButton = (ImageView) findViewById(R.id.ivCancle);
		okButton = (TextView) findViewById(R.id.tvOk);
	}


	private void bindListeners() {
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				// A tapped row, whether a history tag or a search result, is saved to history and
				// returned on its own, ending the screen.
				String tag = tagAdapter.getTag(index);
				AppConfig.saveHistoryTag(tag);	
				Intent intent = new Intent();
				intent.putExtra("tag", tag);
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		
		searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Text made only of spaces counts as empty and brings the grids back without
				// sending a request.
				String text = searchInput.getText().toString().trim();
				if("".equals(text)){
					switchMode(MODE_EMPTY);
				}else{
					switchMode(MODE_SEARCH);
					if (CommonTool.isNetworkAvailable()) {
						// Counted before sending, so the handler can tell a stale reply from the
						// reply to the latest text.
						pendingSearches++;
						ProtocolManager.getStatusFindTags(handler,UPDATE_TAG_SEARCH,text);
					} else {
						// When offline, the search list is still shown but no request is sent, and
						// pendingSearches stays unchanged.
						CommonTool.showToast(context,context.getResources().getString(R.string.NETWORK_INVALID_ERROR));
					}
				}
			}
		});
	}
	
	
	private void loadTags() {
		tags = AppConfig.getHistoryTags();
		if(tags==null){
			tags = new ArrayList<String>();
		}
		tagAdapter.setData(tags);
		tagAdapter.refresh();
		// The history section is hidden when no tag is saved. Nothing in this class makes it
		// visible again.
		if(tagAdapter.getCount()==0){
			historyLayout.setVisibility(View.GONE);
		}
		historyAdapter.setData(tags);
		// Starts in grid mode, then requests the recommended/active and result tags. Their replies
		// fill the other three grids.
		switchMode(MODE_EMPTY);
		FollowApi.loadRecommendTags(handler,UPDATE_TAG_RESULT);
		FollowApi.loadTagResults(handler,UPDATE_RESULT_TAG);
	}
	/**
	 * Message what codes for the three requests, matched by the handler's cases.
	 */
	private static final int UPDATE_TAG_SEARCH	= 69921;
	private static final int UPDATE_TAG_RESULT	= 69926;
	private static final int UPDATE_RESULT_TAG	= 69927;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			
			case UPDATE_TAG_SEARCH:
				// For example, typing "c" and then "ca" sends two requests. The first reply drops
				// the count from 2 to 1 and is skipped. The second drops it from 1 to 0 and is
				// shown.
				if (pendingSearches > 0) {
					pendingSearches--;
				}
				// A reply is also skipped if the box was cleared while it was pending, so a search
				// for erased text never fills the list.
				if (pendingSearches > 0 || "".equals(searchInput.getText().toString().trim())) {
					break;
				}
				List<String> search = (List<String>) msg.obj;
				if (search == null) {
					search = new ArrayList<String>();
				}
				String text = searchInput.getText().toString().trim();
				// The typed text is offered as a tag even if the server lacks it. For example,
				// "cat" with results ["cats"] shows ["cat", "cats"]. With a null reply it shows
				// ["cat"].
				if (!containsTag(search, text)) {
					search.add(0, text);
				}
				tagAdapter.setData(search);
				tagAdapter.refresh();
				break;
			case UPDATE_TAG_RESULT:
				JSONObject obj = (JSONObject) msg.obj;
				// "recomm" fills the hot grid and "active" fills the active grid. Each section
				// hides when its adapter reports no items.
				List<String> recommendResults = (List<String>)obj.get("recomm");
				List<String> activeResults = (List<String>)obj.get("active");
				hotAdapter.setData(recommendResults);
				hotAdapter.refresh();
				if (hotAdapter.getCount() == 0) {
					hotLayout.setVisibility(View.GONE);
				}
				activeAdapter.setData(activeResults);
				activeAdapter.refresh();
				if (activeAdapter.getCount() == 0) {
					activeLayout.setVisibility(View.GONE);
				}
				break;
			case UPDATE_RESULT_TAG:

				// "results" fills the favorite grid, which hides when empty.
				JSONObject json = (JSONObject) msg.obj;
				List<String> results = (List<String>)json.get("results");
				favoriteAdapter.setData(results);
				favoriteAdapter.refresh();
				if (favoriteAdapter.getCount() == 0) {
					favoriteLayout.setVisibility(View.GONE);
				}
				break;
			default:
				// a failed search comes back under its error code, with its request's what in arg1
				if (msg.arg1 == UPDATE_TAG_SEARCH && pendingSearches > 0) {
					pendingSearches--;
				}
				break;

			}
		}
	};
	
	
	/**
	 * A linear, case-sensitive scan using String.equals. tag comes from trimmed input text, so it
	 * is never null here.
	 */
	private boolean containsTag(List<String> list, String tag) {
		boolean contains = false;
		for (int i = 0; i < list.size(); i++) {
			if (tag.equals(list.get(i))) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		if(v.getId()==R.id.ivCancle){
			// Cancel still reports RESULT_OK, but with no "tag" extra.
			setResult(RESULT_OK);
			finish();
		}else if(v.getId()==R.id.tvOk){
			// Selections are joined in the order history, favorite, active, hot, with " #" between
			// them. For example, history "food" plus hot "travel" gives "food #travel". If none is
			// selected, a toast shows and the screen stays open.
			String selected = null;
			if(historyAdapter.getSelectedTag()!=null){
				selected = historyAdapter.getSelectedTag();
			}
			if(favoriteAdapter.getSelectedTag()!=null){
				if(selected!=null){
					selected = selected + " #" +favoriteAdapter.getSelectedTag();
				}else{
					selected = favoriteAdapter.getSelectedTag();
				}
			}
			if(activeAdapter.getSelectedTag()!=null){
				if(selected!=null){
					selected = selected + " #" +activeAdapter.getSelectedTag();
				}else{
					selected = activeAdapter.getSelectedTag();
				}
			}
			if(hotAdapter.getSelectedTag()!=null){
				if(selected!=null){
					selected = selected + " #" +hotAdapter.getSelectedTag();
				}else{
					selected = hotAdapter.getSelectedTag();
				}
			}
			if(selected==null){
				CommonTool.showToast(context, context.getResources().getString(R.string.addtag_alter_msg));
			}else{
				Intent intent = new Intent();
				intent.putExtra("tag", selected);
				setResult(RESULT_OK,intent);
				finish();
			}
		}
	}
	
	/**
	 * After each call exactly one of the grid scroll view and the search list is visible.
	 */
	private void switchMode(int mode){
		if(mode==MODE_SEARCH){
			scrollView.setVisibility(View.GONE);
			tagListView.setVisibility(View.VISIBLE);
		}else{
			scrollView.setVisibility(View.VISIBLE);
			tagListView.setVisibility(View.GONE);
		}
	}

}
