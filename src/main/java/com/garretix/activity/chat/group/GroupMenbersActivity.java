/*
 * Lists the members of the group named by the "groupid" extra, sorted nearest (sortType 0) or
 * latest (sortType 1), in pages of 24 with lastUid as the cursor. reload starts from an empty
 * cursor and drops the adapter, while loadMore reuses the cursor. Both read the current location
 * when CurrentLocation.instance exists and send the request with what 69905. The handler builds a
 * new adapter after a reload and otherwise hands the results to the existing one. It turns off
 * pull-up once a page comes back short.
 */
package com.garretix.activity.chat.group;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.adapter.GroupMemberAdapter;
import com.garretix.entity.User;
import com.garretix.entity.UserRelation;
import com.garretix.service.FollowApi;
import com.garretix.tools.ClickUtils;
import com.garretix.tools.CurrentLocation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class GroupMenbersActivity extends BaseActivity implements
		OnRefreshListener2<ListView> {
	private PullToRefreshListView listView;
	private GroupMemberAdapter adapter;
	/**
	 * lastUid holds the uid of the last member of the latest full page; empty means start from the
	 * first page.
	 */
	private String lastUid, groupId;
	private double longitude, latitude;
	/**
	 * 0 means nearest and 1 latest; the sort button flips it and reloads.
	 */
	private int sortType = 0;
	private ImageButton backButton;
	private View loadingView;
	private TextView sortTextView,titleView;
	private UserRelation userRelation;
	private List<User> users;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_menbers_activity);
		groupId = getIntent().getStringExtra("groupid");
		initViews();
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.setting_title_back);
		titleView = (TextView) findViewById(R.id.setting_title_title);
		titleView.setText(context.getResources().getString(R.string.group_members));
		sortTextView = (TextView) findViewById(R.id.group_menbers_btn);
		backButton.setOnClickListener(this);
		sortTextView.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.group_menbers_listview);
		listView.setOnRefreshListener(this);

		loadingView = findViewById(R.id.loading_view);

		// The first load uses nearest sorting.
		sortNearest();
	}

	@Override
	public void onClick(View v) {
		if (!ClickUtils.isFastClick(500l)) {
			switch (v.getId()) {
			case R.id.setting_title_back:
				finish();
				break;
			case R.id.group_menbers_btn:
				if (sortType == 0) {
					sortLatest();
				} else {
					sortNearest();
				}
				break;
			default:
				break;
			}
		}
	}

	private void sortNearest() {
		sortType = 0;
		sortTextView.setText(getResources().getString(R.string.nearest));
		reload();
	}

	private void sortLatest() {
		sortType = 1;
		sortTextView.setText(getResources().getString(R.string.latest));
		reload();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		reload();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}

	private void reload() {
		lastUid = "";
		// Clearing the adapter makes the next reply create a new one with the current sortType;
		// Mode.BOTH brings back pull-up that a short page turned off.
		adapter = null;
		listView.setMode(Mode.BOTH);
		// Without a location instance the previous coordinates are sent, which are 0.0 before any
		// location has been read.
		if (CurrentLocation.instance != null) {
			latitude = CurrentLocation.instance.getLatitude();
			longitude = CurrentLocation.instance.getLongitude();
		}
		FollowApi.loadGroupMembers(handler,
				69905, groupId, lastUid, sortType,
				latitude, longitude, 24, 0);
	}

	private void loadMore() {
		if (CurrentLocation.instance != null) {
			latitude = CurrentLocation.instance.getLatitude();
			longitude = CurrentLocation.instance.getLongitude();
		}
		FollowApi.loadGroupMembers(handler,
				69905, groupId, lastUid, sortType,
				latitude, longitude, 24, 0);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (context == null) {
				return;
			}
			// Every reply ends the pull gesture and hides any progress dialog, but only what 69905
			// hides the loading view.
			listView.onRefreshComplete();
			hideProgressDialog();
			switch (msg.what) {
			case 69905:
				loadingView.setVisibility(View.GONE);
				userRelation = (UserRelation) msg.obj;
				if (userRelation != null) {
					users = userRelation.getResults();
					if (users != null) {
						if (adapter == null) {
							adapter = new GroupMemberAdapter(context, users,
									sortType);
							listView.setAdapter(adapter);
						} else {
							adapter.setData(userRelation.getResults());
						}
						// A full page of 24 moves the cursor to its last uid, while a shorter page
						// means the end and leaves only pull-down; 24 members set lastUid to the
						// 24th uid, and 10 members switch to PULL_FROM_START.
						if (users.size() >= 24) {
							lastUid = users.get(users.size() - 1).getUid();
						} else {
							listView.setMode(Mode.PULL_FROM_START);
						}
					}
				}
				break;
			}
		}
	};
}
