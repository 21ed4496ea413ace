/*
 * Shows the details of the group passed as the "group" extra: its name, creator, member count,
 * creation date and up to five member avatars. init binds five avatar and name slots from two
 * typed-array resources, sizes them to the screen, attaches listeners and, when a group is
 * present, calls setData, which fills the text fields and starts getMembers. The members reply
 * reaches handler, which fills the avatar slots through setheadViews and replaces the member
 * count. The block switch and the quit row appear only when the group matches the one saved as the
 * user's own group.
 */
package com.garretix.activity.chat;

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
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.AmapLocationTool;
import com.garretix.tools.CommonTool;
import com.garretix.tools.DateTool;
import com.garretix.tools.DeviceTool;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.view.CircleImageView;
import com.garretix.view.MySwitch;

import java.util.List;

public class GroupSettingActivity extends BaseActivity {
    private ImageButton back;
    private Group group;
    /**
     * Both slot arrays hold HEAD_NUM entries, filled by index in init.
     */
    private CircleImageView[] imagHeads = new CircleImageView[5];
    private static final int HEAD_NUM = 5;
    private TextView[] nameHeads = new TextView[5];
    private TextView group_setting_user_name, group_setting_create_time, group_setting_user_count, group_setting_name_tv, group_setting_quit;
    private RelativeLayout rlSwtich, personsRl;
    private LinearLayout headLayout;
    private RelativeLayout userRL;
    /**
     * Kept open until onDestroy recycles them.
     */
    private TypedArray head_ids;
    private TypedArray name_ids;
    private MySwitch mySwitch;
    private String startid = "";

    private static final int MEMBERS = 0x111111;

    /**
     * A null or empty member list hides the whole avatar row; the count taken from the group extra
     * is replaced only when members come back.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (context == null) {
                return;
            }
            switch (msg.what) {
                case MEMBERS:
                    UserRelation userRelation = (UserRelation) msg.obj;
                    if (userRelation == null) {
                        setheadViews(null);
                        break;
                    }
                    List<User> userList = userRelation.getResults();
                    if (userList == null || userList.isEmpty()) {
                        setheadViews(null);
                        break;
                    }
                    setheadViews(userList);
                    group_setting_user_count.setText(userRelation.getCount() + getResources().getString(R.string.people));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_setting_activity);
        group = (Group) getIntent().getSerializableExtra("group");
        init();
    }

    private void init() {
        back = (ImageButton) findViewById(R.id.group_setting_title_back);

        group_setting_name_tv = (TextView) findViewById(R.id.group_setting_name_tv);
        group_setting_user_name = (TextView) findViewById(R.id.group_setting_user_name);
        group_setting_create_time = (TextView) findViewById(R.id.group_setting_create_time);
        group_setting_user_count = (TextView) findViewById(R.id.group_setting_user_count);
        userRL = (RelativeLayout) findViewById(R.id.group_setting_ry2);
        rlSwtich = (RelativeLayout) findViewById(R.id.group_setting_ry6);
        headLayout = (LinearLayout) findViewById(R.id.headLayout);
        mySwitch = (MySwitch) findViewById(R.id.group_setting_block_switch);
        group_setting_quit = (TextView) findViewById(R.id.group_setting_quit);
        personsRl = (RelativeLayout) findViewById(R.id.group_setting_ry5);

        head_ids = getResources().obtainTypedArray(R.array.group_setting_head_ids);
        name_ids = getResources().obtainTypedArray(R.array.group_setting_name_ids);
        int screenWidth = DeviceTool.getWindowWidth();

        // Each array resource must list at least HEAD_NUM view ids present in this layout, since a
        // missing entry yields id 0 and no view to size.
        for (int i = 0; i < HEAD_NUM; i++) {
            int headid = head_ids.getResourceId(i, 0);
            int nameid = name_ids.getResourceId(i, 0);
            imagHeads[i] = (CircleImageView) findViewById(headid);
            nameHeads[i] = (TextView) findViewById(nameid);
            // Avatars are square at one seventh of the screen width, and each name is as wide as
            // its avatar; a 1080-pixel-wide screen gives 154 pixels.
            int padding = screenWidth / 7;
            imagHeads[i].getLayoutParams().width = padding;
            imagHeads[i].getLayoutParams().height = padding;
            nameHeads[i].getLayoutParams().width = padding;
        }

        // The switch state is written to SysConfigTool on each change, including the setChecked
        // call in setData, because this listener is attached first.
        mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                if (checked) {
                    SysConfigTool.saveGroupSetting(true);
                } else {
                    SysConfigTool.saveGroupSetting(false);
                }
            }
        });

        userRL.setOnClickListener(this);
        back.setOnClickListener(this);
        group_setting_quit.setOnClickListener(this);
        personsRl.setOnClickListener(this);

        if (group != null) {
            setData(group);
        }
    }

    private void setData(Group group) {
        group_setting_name_tv.setText(group.getName());
        if (group.getUser() != null) {
            group_setting_user_name.setText(group.getUser().getName());
        }
         group_setting_user_count.setText(group.getMembers() + context.getResources().getString(R.string.people));

        group_setting_create_time.setText(DateTool.groupSettingDate(group.getCreated()));
        Group myGroup = SysConfigTool.getMyGroup();
        // TextUtils.equals also counts two null ids as equal.
        if ((myGroup != null) && TextUtils.equals(group.getId(), myGroup.getId())) {
            rlSwtich.setVisibility(View.VISIBLE);
            group_setting_quit.setVisibility(View.VISIBLE);
        }

        // Only a stored true changes the switch; otherwise it keeps its layout state.
        if (SysConfigTool.getGroupSetting()) {
            mySwitch.setChecked(true);
        }

        getMembers();
    }

    /**
     * Fills the first min(size, HEAD_NUM) slots with avatar and name and makes the rest INVISIBLE
     * so the row keeps its spacing; with 3 users slots 0 to 2 show and slots 3 and 4 go blank. A
     * null or empty list hides the whole row with GONE.
     */
    private void setheadViews(List<User> praisesList) {
        if (praisesList != null && praisesList.size() > 0) {
            headLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < HEAD_NUM; i++) {
                if (i < praisesList.size()) {
                    imagHeads[i].setVisibility(View.VISIBLE);
                    nameHeads[i].setVisibility(View.VISIBLE);
                    ImageLoaderTool.display(imagHeads[i], praisesList.get(i).getAvatar(), R.drawable.avatar_default, "_tiny", null);
                    nameHeads[i].setText(praisesList.get(i).getName());
                } else {
                    imagHeads[i].setVisibility(View.INVISIBLE);
                    nameHeads[i].setVisibility(View.INVISIBLE);
                }
            }
        } else {
            headLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requests at most five members with type 0, sending 0,0 as the position when there is no
     * location fix; startid is never changed here, so this always asks for the first page. group
     * must be non-null, which setData's caller checks.
     */
    private void getMembers() {
        double latitude=0,longitude=0;
        if (AmapLocationTool.location != null) {
            latitude = AmapLocationTool.location.getLatitude();
            longitude = AmapLocationTool.location.getLongitude();
        }
        ProtocolManager.getGroupeMembers(handler, MEMBERS, group.getId(), startid, 0, latitude, longitude, 5);
    }

    @Override
    public void onClick(View v) {
        if (CommonTool.isFastDoubleClick(800)) {
            return;
        }
        switch (v.getId()) {
            case R.id.group_setting_title_back:
                finish();
                break;
            // Opens the user info screen for the group's creator.
            case R.id.group_setting_ry2:
                Intent intent = new Intent("com.garretix.local.main.user_info");
                intent.putExtra("user", group.getUser());
                context.startActivity(intent);
                break;
            // Passes the group id under "groupid", the key GroupMenbersActivity reads in onCreate.
            case R.id.group_setting_ry5:
                Intent intentM = new Intent("com.garretix.chat.group_menbers");
                intentM.putExtra("groupid", group.getId());
                context.startActivity(intentM);
                break;
            // Turns the stored switch setting off before returning RESULT_OK with an intent that
            // carries no extras.
            case R.id.group_setting_quit:
                SysConfigTool.saveGroupSetting(false);
                setResut();
                finish();
                break;
        }
    }

    private void setResut() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each TypedArray is recycled once and set to null, so a second pass skips it.
        if (head_ids != null) {
            head_ids.recycle();
            head_ids = null;
        }

        if (name_ids != null) {
            name_ids.recycle();
            name_ids = null;
        }
    }
}
