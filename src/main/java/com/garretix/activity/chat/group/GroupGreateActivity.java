/*
 * Creates a group for the AOI passed in the "aoi" extra. It shows the AOI's name and lets the user
 * pick a cover through GroupCoverChooseActivity with request 4369. On confirm it calls
 * FollowApi.createGroup with the AOI's id and the chosen cover. A non-null Group reply with what
 * 4370 is saved through AppConfig and returned as the "group" extra with RESULT_OK, and the screen
 * closes.
 */
package com.garretix.activity.chat.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.entity.AOI;
import com.garretix.entity.Group;
import com.garretix.service.FollowApi;
import com.garretix.tools.AppConfig;
import com.garretix.tools.ClickUtils;
import com.garretix.tools.ImageLoaderUtil;
import com.garretix.view.CircleImageView;

public class GroupGreateActivity extends BaseActivity {
	private ImageButton backButton;
	private TextView collectionButton, nameView;
	private CircleImageView coverImage;
	private AOI aoi;
	/**
	 * groupId comes from the AOI and stays null without one; cover stays null until a cover is
	 * chosen, and both are sent as they are.
	 */
	private String groupId,cover;
	private Group group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_create_activity);
		aoi = (AOI) getIntent().getSerializableExtra("aoi");
		initViews();
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.create_group_title_back);
		collectionButton = (TextView) findViewById(R.id.create_group_collection);
		coverImage = (CircleImageView) findViewById(R.id.create_group_add_cover);
		nameView = (TextView) findViewById(R.id.create_group_name);

		if (aoi != null) {
			nameView.setText(aoi.getName());
			groupId = aoi.getId();
		}
		backButton.setOnClickListener(this);
		collectionButton.setOnClickListener(this);
		coverImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (!ClickUtils.isFastClick(800L)) {
			switch (v.getId()) {
			case R.id.create_group_title_back:
				finish();
				break;
			case R.id.create_group_collection:
				// The progress dialog stays up until the handler receives any reply.
				showProgressDialog(this.getWindow().getDecorView(), true, context
						.getResources().getString(R.string.crop_wait));
				FollowApi.createGroup(handler, 4370,groupId,cover);
				break;
			case R.id.create_group_add_cover:
				startActivityForResult(new Intent(this, GroupCoverChooseActivity.class), 4369);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result that carries a "cover" extra changes the cover; cancelling keeps the
		// previous choice.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 4369:
				if (data != null) {
					cover = data.getStringExtra("cover");
					if (cover != null) {
						ImageLoaderUtil.displayImage(coverImage, cover, R.drawable.create_group_add_cover, "_middle", null);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (context == null) {
				return;
			}
			// The dialog is hidden for every reply; a null group leaves the screen open so the
			// user can try again.
			hideProgressDialog();
			switch (msg.what) {
			case 4370:
				group = (Group) msg.obj;
				if (group != null) {
					AppConfig.saveGroup(group);
					returnGroup(group);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 绑定地域群成功后，将该群作为结果返回
	 * 
	 * @param group
	 */
	private void returnGroup(Group group) {
		Intent data = new Intent();
		data.putExtra("group", group);
		setResult(RESULT_OK, data);
	}

	@Override
	public void finish() {
		super.finish();
	}
}
