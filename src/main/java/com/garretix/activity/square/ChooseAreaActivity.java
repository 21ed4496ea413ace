/*
 * Lets the user pick an area for a new status and hands it back to the calling activity. onCreate
 * reads any preselected area from the intent, builds the list with a "not show area" header, then
 * fills it from the list cached in NewStatusActivity or, if none, by requesting nearby areas.
 * Typing in the search box requests matching areas. Both requests answer through the handler,
 * which fills the shared adapter. Choosing a row or the header sets an OK result holding the
 * chosen area (null for the header) and finishes.
 */
package com.garretix.activity.square;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.local.NewStatusActivity;
import com.garretix.activity.main.BaseActivity;
import com.garretix.adapter.ChooseAreaAdapter;
import com.garretix.entity.Area;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.AmapLocationTool;
import com.garretix.tools.CommonTool;
import com.garretix.view.ClearAutoCompleteText;

import java.util.List;

public class ChooseAreaActivity extends BaseActivity{

	private double longitude;
	private double latitude;
	
	private List<Area> areaList;
	/**
	 * Area passed in as the "area" extra; null means none was chosen yet, which the header marks
	 * as selected, and the adapter receives it on every refresh.
	 */
	private Area itentArea;
	
	private static final int NEARBY_AREA_SUCCESS = 69905;
	private static final int SEARCH_AREA_SUCCESS = 69906;
	
	private View headerView;
	private TextView choose_area_name;
	private TextView choose_area_comment_count;
	private TextView choose_area_distans;
	private ImageView choose_area_sure;
	
	private ImageButton back;
	private ClearAutoCompleteText search_et;
	private ListView search_area_listview;
	private ChooseAreaAdapter adapter;
	
	private View mLoadingView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.choose_area_activity);
		
		// Read before init because addHeaderView styles the header from it.
		itentArea = (Area) getIntent().getSerializableExtra("area");
		
		init();
		// Runs after init so the coordinates and adapter are set before any request is made.
		startLoad();
	}
	
	private void startLoad(){
		// A non-empty nearby list is kept in a static field on NewStatusActivity, so a later open
		// reuses it without a request and hides the loading view at once.
		if(NewStatusActivity.newStatusAreaList == null || NewStatusActivity.newStatusAreaList.isEmpty()){
			ProtocolManager.getAreaNearby(handler, NEARBY_AREA_SUCCESS, latitude, longitude, 5);
		}else{
			mLoadingView.setVisibility(View.GONE);
			areaList = NewStatusActivity.newStatusAreaList;
			adapter.setDate(areaList,itentArea);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void init(){
		back = (ImageButton) findViewById(R.id.search_area_title_back);
		back.setOnClickListener(this);
		
		search_et = (ClearAutoCompleteText) findViewById(R.id.etSerach);
		search_area_listview = (ListView) findViewById(R.id.search_area_listview);
		mLoadingView = findViewById(R.id.choose_area_activity_loading);
		addHeaderView();
		
		adapter = new ChooseAreaAdapter(context);
		search_area_listview.setAdapter(adapter);
		search_et.addTextChangedListener(watcher);
		search_et.setHint(context.getResources().getString(R.string.new_status_search));
		
		search_area_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				
				TextView choose_area_name = (TextView) v.findViewById(R.id.choose_area_name);
				// Rows without this view carry no area, so the click is ignored and the screen
				// stays open.
				if(choose_area_name == null){
					return;
				}
				// The chosen Area is read from this view's tag.
				Area area = (Area) choose_area_name.getTag();
				setResut(area);
				finish();
			}
		});
		
		// Without a known location the coordinates stay 0.0.
		if(AmapLocationTool.location != null){
			latitude = AmapLocationTool.location.getLatitude();
			longitude = AmapLocationTool.location.getLongitude();
		}
	}
	
	/**
	 * Runs before init calls setAdapter, the order older ListView versions require for header
	 * views.
	 */
	private void addHeaderView(){
		headerView = LayoutInflater.from(context).inflate(R.layout.choose_area_list_header, null);
		choose_area_name = (TextView) headerView.findViewById(R.id.choose_area_header_name);
		choose_area_sure = (ImageView) headerView.findViewById(R.id.choose_area_header_sure);
		
		
		choose_area_name.setText(context.getResources().getString(R.string.not_show_area));
		
		// Green text with a visible check mark when no area was preselected; black text with the
		// mark hidden otherwise.
		if(itentArea == null){
			choose_area_name.setTextColor(context.getResources().getColor(R.color.bendi_green_text));
			choose_area_sure.setVisibility(View.VISIBLE);
		}else{
			choose_area_name.setTextColor(context.getResources().getColor(R.color.bendi_black_text));
			choose_area_sure.setVisibility(View.GONE);
		}
		search_area_listview.addHeaderView(headerView);
		choose_area_name.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(!CommonTool.isFastDoubleClick(800)){
			switch (v.getId()) {
			case R.id.search_area_title_back:
				finish();
				break;
			case R.id.choose_area_header_name:
				// A null area in the result means the user chose not to show an area.
				setResut(null);
				finish();
				break;
			}
		}
	}
	
	
	
	/**
	 * The back button finishes without calling this, so the caller then gets no result.
	 */
	private void setResut(Area areaI){
		Intent intent = new Intent();
		intent.putExtra("area", areaI);
		setResult(RESULT_OK,intent);
	}
	
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Each edit sends a new search with the trimmed text; clearing the box sends nothing
			// and the list keeps the last results.
			String content = search_et.getText().toString().trim();
			if(content != null && !content.isEmpty()){
				
				ProtocolManager.getAreaSearch(handler, SEARCH_AREA_SUCCESS, latitude, longitude, content, 5);
			}
		}
	};
	
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive when context is null are dropped.
			if(context != null){
				switch (msg.what) {
				case NEARBY_AREA_SUCCESS:
					mLoadingView.setVisibility(View.GONE);
					// Only this nearby reply is written to the shared cache, so search results
					// never replace it; a null or empty reply leaves the list and cache unchanged.
					areaList = (List<Area>) msg.obj;
					if(areaList != null && areaList.size()>0){
						adapter.setDate(areaList,itentArea);
						adapter.notifyDataSetChanged();
						NewStatusActivity.newStatusAreaList = areaList;
					}
					break;
				case SEARCH_AREA_SUCCESS:
					areaList = (List<Area>) msg.obj;
					if(areaList != null && areaList.size()>0){
						adapter.setDate(areaList,itentArea);
						adapter.notifyDataSetChanged();
					}
					break;
				// Any other message code only hides the loading view.
				default:
					mLoadingView.setVisibility(View.GONE);
					break;
				}
			}
		}
	};
}
