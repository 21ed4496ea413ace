/*
 * Lists the members of the group named by the "groupid" extra in pages of 24, in one of two orders
 * held in type, with pull-down to reload and pull-up to fetch the next page. refresh and loadMore
 * both call ProtocolManager.getGroupeMembers with the last known location, and the reply arrives
 * in handler as a MENBERS message. The uid of the last member on a full page is kept in startid as
 * the cursor for the next page, and a short page turns pull-up off.
 */
package com.garretix.activity.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.adapter.GroupMenbersAdapter;
import com.garretix.entity.User;
import com.garretix.entity.UserRelation;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.AmapLocationTool;
import com.garretix.tools.CommonTool;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class GroupMenbersActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private GroupMenbersAdapter adapter;
	private TextView title;
	private ImageButton back;
	private String startid;
	private View mLoadingView;
	private List<User> userList;
	private double latitude, longitude;
    private PullToRefreshListView pullToLView;
    private String groupid;
    private TextView isTD;
    private int type = 0;
	private UserRelation userRelation;

    private static final int MENBERS = 0x11111;

    /**
     * Each message that arrives while context is set ends the pull animation and hides loading.
     * When adapter is null, which refresh arranges, the page replaces the list in a new adapter;
     * otherwise addList appends it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (context == null) {
                return;
            }
            pullToLView.onRefreshComplete();
            dismissLoading();
            mLoadingView.setVisibility(View.GONE);
            switch (msg.what) {
                case MENBERS:
                    mLoadingView.setVisibility(View.GONE);
					userRelation = (UserRelation) msg.obj;
					if(userRelation !=null){
						userList = userRelation.getResults();
						if (userList != null) {
							if(adapter==null){
								adapter = new GroupMenbersAdapter(context, userList, type);
								pullToLView.setAdapter(adapter);
							}else{
								adapter.addList(userRelation.getResults());
							}
							// A full page of 24 may have more after it, so its last uid becomes
							// the cursor; with 10 users pull-up is turned off until refresh sets
							// BOTH again.
							if (userList.size()>=24) {
								startid = userList.get(userList.size() - 1).getUid();
							} else {
								pullToLView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						}
					}
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_menbers_activity);
        groupid = getIntent().getStringExtra("groupid");
        init();
    }

    private void init() {
		back = (ImageButton) findViewById(R.id.setting_title_back);
		title = (TextView) findViewById(R.id.setting_title_title);

		title.setText(context.getResources().getString(R.string.group_members));
        isTD = (TextView)findViewById(R.id.group_menbers_btn);
		back.setOnClickListener(this);
        isTD.setOnClickListener(this);


		pullToLView = (PullToRefreshListView) findViewById(R.id.group_menbers_listview);
		pullToLView.setOnRefreshListener(this);
		mLoadingView = findViewById(R.id.loading_view);
        isTime();
    }

	@Override
	public void onClick(View v) {
		// 对于短时间内重复按钮不相应
		if (CommonTool.isFastDoubleClick(500)) {
			return;
		}
		switch (v.getId()) {
			case R.id.setting_title_back:
				finish();
				break;
            case R.id.group_menbers_btn:
                // Toggles type between 0 and 1 and reloads from the first page.
                if(type == 0){
                    isDistance();
                }else{
                    isTime();
                }
                break;
		}
	}
    private void isTime() {
        type = 0;
        isTD.setText(getResources().getString(R.string.nearest));
        refresh();
    }

    private void isDistance() {
        type = 1;
        isTD.setText(getResources().getString(R.string.latest));
        refresh();
    }
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}

	private void refresh() {
		// Clearing startid and adapter makes the next reply start a fresh list; the old adapter
		// stays on screen until that reply arrives, and an empty reply then shows an empty list.
		startid = "";
		adapter = null;
		pullToLView.setMode(PullToRefreshBase.Mode.BOTH);
		// Without a location fix the previous coordinates are sent again, which are 0.0 before any
		// fix.
		if (AmapLocationTool.location != null) {
			latitude = AmapLocationTool.location.getLatitude();
			longitude = AmapLocationTool.location.getLongitude();
		}
		ProtocolManager.getGroupeMembers(handler, MENBERS, groupid, startid, type,
				latitude, longitude, 24);
	}

	/**
	 * Reuses the startid cursor from the last full page and keeps the adapter, so the reply is
	 * appended.
	 */
	private void loadMore() {
		if (AmapLocationTool.location != null) {
			latitude = AmapLocationTool.location.getLatitude();
			longitude = AmapLocationTool.location.getLongitude();
		}
		ProtocolManager.getGroupeMembers(handler, MENBERS, groupid, startid, type,
				latitude, longitude, 24);
	}

}
