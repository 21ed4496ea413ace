/*
 * Lets the user pick a cover and create a group for the place passed in the "aoi" extra, then
 * returns the created group to the caller. Tapping the cover opens the cover chooser for a result
 * and stores the returned path in cover. Tapping the create button shows a loading overlay and
 * sends aoiId and cover to ProtocolManager, whose reply comes back to handler as a COLLECTION
 * message. On a non-null group the handler saves it as the user's own group through SysConfigTool,
 * puts it in the result and closes the screen.
 */
package com.garretix.activity.chat;

import android.app.Activity;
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
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.CommonTool;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.view.CircleImageView;

public class GroupGreateActivity extends BaseActivity{
	private ImageButton back;
	private TextView collection;
	private CircleImageView coverIM;
	private TextView groupName;
	private String cover;
    private static final int COVER_CHOOSE = 0x1111;
    private static final int COLLECTION = 0x1112;
    private String aoiId;
    private AOI aoi;
    private Group group;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (context == null) {
                return;
            }
            // The overlay is dismissed for every message, so a null group leaves the screen open
            // and the button can be tapped again.
            dismissLoading();
            switch (msg.what) {
                case COLLECTION:
                    group = (Group) msg.obj;
                    if (group != null) {
                        SysConfigTool.saveMyGroup(group);
                        setResut(group);
                        finish();
                    }
                    break;
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_create_activity);
        aoi = (AOI) getIntent().getSerializableExtra("aoi");
		init();
	}
	
	private void init(){
		back = (ImageButton)findViewById(R.id.create_group_title_back);
		collection = (TextView)findViewById(R.id.create_group_collection);
		coverIM = (CircleImageView)findViewById(R.id.create_group_add_cover);
        groupName = (TextView)findViewById(R.id.create_group_name);
        // Without an aoi extra, aoiId stays null and the name field keeps its layout text.
        if(aoi != null){
            groupName.setText(aoi.getName());
            aoiId = aoi.getId();
        }

		back.setOnClickListener(this);
		collection.setOnClickListener(this);
		coverIM.setOnClickListener(this);
	}

    @Override
    public void onClick(View v) {
        if (CommonTool.isFastDoubleClick(800)) {
            return;
        }
        switch (v.getId()) {
            case R.id.create_group_title_back:
                finish();
                break;
            case R.id.create_group_collection:
                // aoiId and cover may still be null here if no place was passed or no cover was
                // picked.
                showLoading(getWindow().getDecorView(), true,
                        context.getResources().getString(R.string.crop_wait));
                ProtocolManager.getGroupeCreate(handler, COLLECTION, aoiId, cover);
                break;
            case R.id.create_group_add_cover:
                Intent intent = new Intent("com.garretix.chat.group_cover");
                startActivityForResult(intent, COVER_CHOOSE);
                break;
        }
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case COVER_CHOOSE:
                    // Only a RESULT_OK reply with a non-null "cover" extra replaces the stored
                    // cover; leaving the chooser any other way keeps the earlier choice.
                    if(data != null){
                        cover = data.getStringExtra("cover");
                        if(cover != null){
                            // The create_group_add_cover drawable stands in while the image loads.
                            ImageLoaderTool.display(coverIM, cover, R.drawable.create_group_add_cover, "_middle", null);
                        }
                    }
					break;
				default:
					break;
			}
		}
	}

    private void setResut(Group group){
        Intent intent = new Intent();
        intent.putExtra("group",group);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
