/*
 * Shows the settings page for the group passed in the "group" intent extra. It fills in the name,
 * creator, member count and creation time, and shows the admin row and quit button only when this
 * group matches AppConfig's current group. The block switch reads and writes AppConfig's global
 * blocked flag. After filling the header it asks FollowApi for members. The reply comes back
 * through the handler under the same message code and fills five avatar and name slots. Clicks
 * open the creator's profile or the member list, or quit with a result for the caller.
 */
package com.garretix.activity.chat.group;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.entity.Group;
import com.garretix.entity.User;
import com.garretix.entity.UserRelation;
import com.garretix.service.FollowApi;
import com.garretix.tools.AppConfig;
import com.garretix.tools.ClickUtils;
import com.garretix.tools.CurrentLocation;
import com.garretix.tools.ImageLoaderUtil;
import com.garretix.tools.ScreenUtils;
import com.garretix.tools.TimeUtils;
import com.garretix.view.CircleImageView;
import com.garretix.view.MySwitch;

import java.util.List;

public class GroupSettingActivity extends BaseActivity {

	private ImageButton backButton;
	private TextView nameText, userNameText, createTimeText, memberCountText, quitButton;
	private MySwitch blockSwitch;
	private RelativeLayout userInfoLayout, adminLayout, membersLayout;
	private LinearLayout headLayout;
	private Group group;

	/**
	 * These hold the view ids of the five member slots, read by index in initViews. Both are
	 * recycled and cleared in onDestroy.
	 */
	private TypedArray headIdArray, nameIdArray;
	/**
	 * The slot count is fixed at five, and initViews and showMembers loop exactly five times. Both
	 * resource arrays must therefore list at least five ids.
	 */
	private CircleImageView[] headViews = new CircleImageView[5];
	private TextView[] nameViews = new TextView[5];

	/**
	 * This stays empty and is sent as the search keyword of the member request.
	 */
	private String keyword = "";
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * replies are handled on the UI thread. Replies are dropped once the base class's context is
	 * null.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (context == null)
				return;
			switch (msg.what) {
			case 1118481: {
				UserRelation userRelation = (UserRelation) msg.obj;
				// A null reply and an empty result list both hide the whole avatar row through
				// showMembers(null).
				if (userRelation == null) {
					showMembers((List<User>) null);
				} else {
					List<User> members = userRelation.getResults();
					if (members != null && !members.isEmpty()){
						showMembers(members);
						// The count from the reply replaces the one showGroup took from the Group
						// object.
						memberCountText.setText(userRelation.getCount() + getResources().getString(R.string.people));
					} else
						showMembers((List<User>) null);
				}
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_setting_activity);
		// If the extra is missing, group stays null, and both showGroup and loadMembers are
		// skipped.
		group = (Group) getIntent().getSerializableExtra("group");
		initViews();
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.group_setting_title_back);
		nameText = (TextView) findViewById(R.id.group_setting_name_tv);
		userNameText = (TextView) findViewById(R.id.group_setting_user_name);
		createTimeText = (TextView) findViewById(R.id.group_setting_create_time);
		memberCountText = (TextView) findViewById(R.id.group_setting_user_count);
		userInfoLayout = (RelativeLayout) findViewById(R.id.group_setting_ry2);
		adminLayout = (RelativeLayout) findViewById(R.id.group_setting_ry6);
		headLayout = (LinearLayout) findViewById(R.id.headLayout);
		blockSwitch = (MySwitch) findViewById(R.id.group_setting_block_switch);
		quitButton = (TextView) findViewById(R.id.group_setting_quit);
		membersLayout = (RelativeLayout) findViewById(R.id.group_setting_ry5);

		headIdArray = getResources().obtainTypedArray(R.array.group_setting_head_ids);
		nameIdArray = getResources().obtainTypedArray(R.array.group_setting_name_ids);

		int width = ScreenUtils.getScreenWidth();
		for (int i = 0; i < 5; i++) {
			// getResourceId returns 0 when an entry is missing. findViewById then finds nothing,
			// and the layout-param lines below would fail.
			int headId = headIdArray.getResourceId(i, 0);
			int nameId = nameIdArray.getResourceId(i, 0);

			headViews[i] = (CircleImageView) findViewById(headId);
			nameViews[i] = (TextView) findViewById(nameId);

			// Each slot is one seventh of the screen width. For example, 1080 px gives 154 px
			// square avatars, and each name label is the same width.
			int viewWidth = width / 7;
			headViews[i].getLayoutParams().width = viewWidth;
			headViews[i].getLayoutParams().height = viewWidth;
			nameViews[i].getLayoutParams().width = viewWidth;
		}

		// Every toggle writes the global flag right away, so the choice holds without a save step.
		blockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					AppConfig.setBlocked(true);
				} else {
					AppConfig.setBlocked(false);
				}
			}
		});

		userInfoLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		quitButton.setOnClickListener(this);
		membersLayout.setOnClickListener(this);

		if (group != null) {
			showGroup(group);
		}
	}

	private void showGroup(Group group) {
		nameText.setText(group.getName());
		if (group.getUser() != null)
			userNameText.setText(group.getUser().getName());
		memberCountText.setText(group.getMembers() + context.getResources().getString(R.string.people));
		createTimeText.setText(TimeUtils.formatTime(group.getCreated()));
		Group currentGroup = AppConfig.getCurrentGroup();
		// TextUtils.equals also counts two null ids as a match.
		if (currentGroup != null && TextUtils.equals(group.getId(), currentGroup.getId())) {
			adminLayout.setVisibility(View.VISIBLE);
			quitButton.setVisibility(View.VISIBLE);
		}
		// The switch is only turned on here, never off. When the flag is clear, the switch keeps
		// its state from the layout.
		if (AppConfig.isBlocked()) {
			blockSwitch.setChecked(true);
		}
		loadMembers();
	}

	/**
	 * With three members, slots 0–2 are filled and slots 3–4 are hidden. With more than five, only
	 * the first five are shown.
	 */
	private void showMembers(List<User> members) {
		if (members != null && members.size() > 0) {
			headLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < 5; i++) {
				if (i < members.size()) {
					headViews[i].setVisibility(View.VISIBLE);
					nameViews[i].setVisibility(View.VISIBLE);
					ImageLoaderUtil.displayImage(headViews[i], members.get(i).getAvatar(), R.drawable.avatar_default, "_tiny", null);
					nameViews[i].setText(members.get(i).getName());
				} else {
					// INVISIBLE rather than GONE keeps the empty slots' width, so the shown
					// avatars stay in the same positions.
					headViews[i].setVisibility(View.INVISIBLE);
					nameViews[i].setVisibility(View.INVISIBLE);
				}
			}
		} else {
			headLayout.setVisibility(View.GONE);
		}
	}

	private void loadMembers() {
		// Coordinates default to 0,0 when no location has been recorded yet.
		double lat = 0, lng = 0;
		if (CurrentLocation.lastLocation != null) {
			lat = CurrentLocation.lastLocation.getLatitude();
			lng = CurrentLocation.lastLocation.getLongitude();
		}
		FollowApi.requestMembers(handler, 1118481, group.getId(), keyword, 0, lat, lng, 5, 0);
	}

	@Override
	public void onClick(View v) {
		// Taps that ClickUtils.isFastClick reports as a quick repeat are ignored before any action
		// runs.
		if (ClickUtils.isFastClick(800L))
			return;
		switch (v.getId()) {
		case R.id.group_setting_title_back:
			finish();
			break;
		case R.id.group_setting_ry2:
			// Both screens are started by implicit action strings, not by class.
			Intent userIntent = new Intent("com.garretix.local.main.user_info");
			userIntent.putExtra("user", group.getUser());
			context.startActivity(userIntent);
			break;
		case R.id.group_setting_ry5:
			Intent membersIntent = new Intent("com.garretix.chat.group_menbers");
			membersIntent.putExtra("groupid", group.getId());
			context.startActivity(membersIntent);
			break;
		case R.id.group_setting_quit:
			// Quitting clears the global blocked flag before returning.
			AppConfig.setBlocked(false);
			setQuitResult();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * RESULT_OK with "intent"=1 tells the caller the user quit. The back button finishes without a
	 * result, so the caller gets the default RESULT_CANCELED.
	 */
	private void setQuitResult() {
		Intent intent = new Intent();
		intent.putExtra("intent", 1);
		setResult(Activity.RESULT_OK, intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null checks and nulling out prevent recycling the same TypedArray twice.
		if (headIdArray != null) {
			headIdArray.recycle();
			headIdArray = null;
		}
		if (nameIdArray != null) {
			nameIdArray.recycle();
			nameIdArray = null;
		}
	}

}
