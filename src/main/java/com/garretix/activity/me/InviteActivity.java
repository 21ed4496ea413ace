/*
 * Shows the signed-in user's invite code, a paged list of invited users with a follow button on
 * each row, and a share popup for inviting more people. Pages come from FollowApi.fetchInvites,
 * and every network reply, whether list or follow, arrives on the single handler, which picks a
 * branch by message code. A row click stores the clicked user and button in fields and sends a
 * follow, unfollow or unblock request chosen by that user's relstat. The reply then redraws that
 * stored button and writes the new relstat back to the user. lastUid is the paging cursor shared
 * by loadInvites and the list reply.
 */
package com.garretix.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garretix.INDModules.share.UmengShare;
import com.garretix.INDModules.share.WeiboShare;
import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.adapter.InviteAdapter;
import com.garretix.protocol.ProtocolManager;
import com.garretix.service.FollowApi;
import com.garretix.entity.User;
import com.garretix.entity.UserRelation;
import com.garretix.tools.CommonTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.tools.ViewTool;
import com.garretix.view.LoadingDialog;
import com.garretix.view.MySwitch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class InviteActivity extends BaseActivity {
    /**
     * followButton is the button of the row last clicked; the handler restyles it when the reply
     * arrives, so a reply lands on the most recent click's row.
     */
    private TextView codeText, countText, followButton;
    private PullToRefreshListView listView;

    private InviteAdapter adapter;
    private UmengShare inviteShare;
    private WeiboShare weiboHandler;
    /**
     * user and position also come from the last click; relstat is read from user before the
     * request and replaced in the handler after a successful reply.
     */
    private User user;
    private UserRelation relation;

    /**
     * Set while an invite fetch is outstanding so pull-to-refresh cannot start a second one; the
     * handler clears it on the next message other than a follow or block reply.
     */
    private boolean refreshing;
    /**
     * Paging cursor: empty means the next fetch is the first page and replaces the list; after
     * each page it holds the uid of the last row, which the next fetch sends so the server
     * continues after it.
     */
    private String lastUid = "";
    private int position, relStat;
    private MySwitch inviteSwitch;
    /**
     * Mirrors inviteSwitch and starts true to match the switch's default.
     */
    private boolean checked = true;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_user_activity);
        // Created before initViews and before any click, because the restore branch below and the
        // invite button's share setup both pass it in.
        weiboHandler = new WeiboShare(context);
        // On a restore the intent is relabelled with the Weibo SDK request action so
        // handleWeiboResponse treats it as a share reply and calls back into weiboHandler.
        if (savedInstanceState != null) {
            getIntent().setAction("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY");
        	weiboHandler.getWeiboShareAPI().handleWeiboResponse(getIntent(), weiboHandler);
        }
        
        inviteShare = new UmengShare(context);

        initViews();

        bindListeners();

        initData();
    }


    /** 绑定事件 */
    private void bindListeners() {
        findViewById(R.id.setting_title_back).setOnClickListener(this);
        findViewById(R.id.btn_invite).setOnClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadInvites();
            }
        });

    }

    private void initViews() {
        ((TextView) findViewById(R.id.setting_title_title)).setText(context.getResources().getString(R.string.setting_invite));
        listView = (PullToRefreshListView) findViewById(R.id.lv);
        // Pulling only from the bottom means a pull loads the next page rather than reloading the
        // first.
        listView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END);
        codeText = (TextView) findViewById(R.id.tvCode);
        countText = (TextView) findViewById(R.id.tvCount);
        inviteSwitch = (MySwitch) findViewById(R.id.isClick);

		// Set before the listener is attached, so this initial value does not fire
		// onCheckedChanged.
		inviteSwitch.setChecked(true);//默认打开
		inviteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
				    checked = true;
                } else {
                    checked = false;
                }
			}
		});
    }

    /** 初始化数据 */
    private void initData() {
        // Starts empty; rows appear only when the first 69905 reply calls setData.
        adapter = new InviteAdapter(context, new ArrayList<User>(), itemListener, -1);
        listView.setAdapter(adapter);

        // The invite code comes from the stored user, not from the network.
        codeText.setText(SysConfigTool.getUser().getInvitecode());
        loadInvites();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.setting_title_back:
                finish();
                break;
            case R.id.btn_invite:
                // The share popup is given the Weibo handler on each click, so a Weibo share reply
                // goes back through weiboHandler.
                inviteShare.setInit(null, weiboHandler, null, null, null);
                inviteShare.showShareToFriendsPopupWindow(v);
                break;
        }
    }

    private InviteAdapter.OnFollowClickListener itemListener = new InviteAdapter.OnFollowClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks within 800 ms of the previous one are dropped, so one tap cannot send two
            // requests.
            if (CommonTool.isFastDoubleClick(800)) {
                return;
            }
            position = getPosition();
            user = adapter.getItem(position);
            relStat = user.getRelstat();
            followButton = (TextView) view;
            // The request and its message code depend on relstat: 0 follows and the reply sets 1,
            // 1 unfollows and sets 0, 2 follows and sets 3, 3 unfollows and sets 2, while 4 and 6
            // both unblock with code 69912 and take the new state from the reply. Any other value
            // sends nothing.
            switch (relStat) {
                case 0:
                    showLoading(getWindow().getDecorView(), true, getResources().getString(R.string.user_followe));
                    ProtocolManager.getUserFollowPost(handler, 69908, user.getUid());
                    break;
                case 1:
                    showLoading(getWindow().getDecorView(), true, getResources().getString(R.string.user_unfollow));
                    ProtocolManager.getUserFollowDelete(handler, 69909, user.getUid());
                    break;
                case 2:
                    showLoading(getWindow().getDecorView(), true, getResources().getString(R.string.user_followe));
                    ProtocolManager.getUserFollowPost(handler, 69910, user.getUid());

                    break;
                case 3:
                    showLoading(getWindow().getDecorView(), true, getResources().getString(R.string.user_unfollow));
                    ProtocolManager.getUserFollowDelete(handler, 69911, user.getUid());
                    break;
                case 4:
                    showLoading(getWindow().getDecorView(), true, getResources().getString(R.string.user_block_delete));
                    ProtocolManager.getUserBlockDelete(handler, 69912, user.getUid());

                    break;
                case 6:
                    showLoading(context.getWindow().getDecorView(), true, context.getResources().getString(R.string.user_block_delete));
                    ProtocolManager.getUserBlockDelete(handler, 69912, user.getUid());
                    break;
            }
        }
    };

    /**
     * Handles every FollowApi reply by its message code. The loading dialog is cleared first, and
     * the refresh state too unless the reply is a follow or block one, on success and on error alike.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("static-access")
        public void handleMessage(Message msg) {
            // Replies can arrive after the activity is gone; a null context drops them.
            if (context == null)
                return;
            dismissLoading();
            // Codes 69908 to 69912 are the follow and block replies; they come from row clicks,
            // not from loadInvites, so they must not end a pull that is still loading.
            if (refreshing && (msg.what < 69908 || msg.what > 69912)) {
                listView.onRefreshComplete();
                refreshing = false;
            }
            switch (msg.what) {
                case 69905:
                    relation = (UserRelation) msg.obj;
                    // A null page shows the empty view and returns before lastUid changes, so the
                    // next pull repeats the same request.
                    if (relation == null) {
                        listView.setEmptyView(ViewTool.initEmptyView(context, R.string.setting_invite_nobody, R.drawable.icon_tip_empty));
                        return;
                    }
                    // The first page replaces the rows and sets the total count text; later pages
                    // are appended and leave the count as it is.
                    if ("".equals(lastUid)) {
                        adapter.setData(relation.getResults());
                        countText.setText(relation.getCount() + "");
                        if (adapter.getCount() == 0) {
                            listView.setEmptyView(ViewTool.initEmptyView(context, R.string.setting_invite_nobody, R.drawable.icon_tip_empty));
                        }
                    } else {
                        adapter.addData(relation.getResults());
                    }
                    adapter.notifyDataSetChanged();
                    // Example: the first page returns 20 users, lastUid becomes the 20th user's
                    // uid, and the next pull asks for 20 more after it. With no rows the cursor
                    // stays empty.
                    if (adapter.getCount() > 0)
                        lastUid = adapter.getItem(adapter.getCount() - 1).getUid();
                    break;
                case 69908:
                    followButton.setText(context.getResources().getString(R.string.followed));
                    followButton.setTextColor(context.getResources().getColor(R.color.bendi_white_text));
                    followButton.setBackgroundResource(R.drawable.follow_btn_solid_sel);
                    user.setRelstat(1);
                    break;
                case 69909:
                    if (user.getSex() == 0) {
                        followButton.setText(context.getResources().getString(R.string.follow_him));
                    } else {
                        followButton.setText(context.getResources().getString(R.string.follow_her));
                    }
                    followButton.setTextColor(context.getResources().getColor(R.color.bendi_green_text));
                    followButton.setBackgroundResource(R.drawable.follow_btn_stroke_sel);
                    user.setRelstat(0);
                    break;
                case 69910:
                    followButton.setText(context.getResources().getString(R.string.mutual_follow));
                    followButton.setTextColor(context.getResources().getColor(R.color.bendi_white_text));
                    followButton.setBackgroundResource(R.drawable.follow_btn_solid_sel);
                    user.setRelstat(3);
                    break;
                case 69911:
                    followButton.setText(context.getResources().getString(R.string.follow_me));
                    followButton.setTextColor(context.getResources().getColor(R.color.bendi_green_text));
                    followButton.setBackgroundResource(R.drawable.follow_btn_stroke_sel);
                    user.setRelstat(2);
                    break;
                case 69912:
                    // For an unblock, arg1 carries the resulting relation, 0 to 3, which picks the
                    // button style and is stored on the user; any other value leaves the style
                    // unchanged but is still stored.
                    int what = msg.arg1;
                    switch (what) {
                        case 0:
                            if (user.getSex() == 0) {
                                followButton.setText(context.getResources().getString(R.string.follow_him));
                            } else {
                                followButton.setText(context.getResources().getString(R.string.follow_her));
                            }
                            followButton.setTextColor(context.getResources().getColor(R.color.bendi_green_text));
                            followButton.setBackgroundResource(R.drawable.follow_btn_stroke_sel);
                            break;
                        case 1:
                            followButton.setText(context.getResources().getString(R.string.followed));
                            followButton.setTextColor(context.getResources().getColor(R.color.bendi_white_text));
                            followButton.setBackgroundResource(R.drawable.follow_btn_solid_sel);
                            break;
                        case 2:
                            followButton.setText(context.getResources().getString(R.string.follow_me));
                            followButton.setTextColor(context.getResources().getColor(R.color.bendi_green_text));
                            followButton.setBackgroundResource(R.drawable.follow_btn_stroke_sel);
                            break;
                        case 3:
                            followButton.setText(context.getResources().getString(R.string.mutual_follow));
                            followButton.setTextColor(context.getResources().getColor(R.color.bendi_white_text));
                            followButton.setBackgroundResource(R.drawable.follow_btn_solid_sel);
                            break;
                    }
                    user.setRelstat(what);
                    break;

                default:
                    // Any other code, including failures, goes to processError with msg.obj read
                    // as the message text.
                    processError(msg.what, (String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Fetches up to 20 users after lastUid. The refreshing guard keeps the initial load and a
     * pull, or two pulls, from overlapping; the handler clears the flag on the list reply or on an
     * error.
     */
    private void loadInvites() {
        if (refreshing)
            return;

        refreshing = true;
        FollowApi.fetchInvites(handler, 69905, lastUid, 20);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo returns share results through a new intent to this activity; the intent is
        // forwarded only when the share API exists.
        if (weiboHandler.getWeiboShareAPI() != null)
            weiboHandler.getWeiboShareAPI().handleWeiboResponse(intent, weiboHandler);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the share popup if it is shown, and only a second back closes the
        // screen; both cases consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (inviteShare.isShow()) {
                inviteShare.pwDismis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void showLoading(View boundView, boolean gravityUP,
                               String message) {
        // One dialog is created on first use and reused for every later request.
        if (loading == null) {
            loading = new LoadingDialog(context);
        }
        loading.loading(boundView, gravityUP, message);
    }

    /** 关闭进度提示框 */
    @Override
    protected void dismissLoading() {
        if (loading != null) {
            loading.dismiss();
        }
    }
}
