/*
 * Lets the user choose, per category (praises, comments, new followers, mentions, chat), which
 * push notifications to receive, with each choice stored as a small integer code. onCreate binds
 * the views, registers the listeners, then loads the saved settings from SysConfigTool and checks
 * the matching radio buttons. Each check, whether made directly or through the text label beside a
 * button, fires onCheckedChanged, which turns the button ID back into a code in one of five int
 * fields. Leaving by the title back button or the system back key calls save, which sends all ten
 * setting values to the server through ProtocolManager and writes the five push codes to local
 * settings.
 */
package com.garretix.activity.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.entity.UserSettings;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.SysConfigTool;

public class SetPushActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

	private TextView tvTitle;
	/**
	 * Current code per category, and the values save sends: praise and comment use 0 to 2, follow
	 * uses 0 to 1, and atme and chat use 0 to 3, matching the cases in fillData and
	 * onCheckedChanged.
	 */
	private int praise, comment, follow, atme, chat;
	private RadioGroup rgPraise, rgComment, rgNewFollows, rgMention, rgChat;
	/**
	 * Settings object read in fillData; save writes the five push codes into it and persists it,
	 * while its other five values are passed through unchanged.
	 */
	private UserSettings userSettings;
	private static final int NOTIFY_SECCESS = 0x11111;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_setting_push_setting);
		// init must run before attachEvent because attachEvent registers listeners on the
		// RadioGroup fields that init assigns. Since fillData runs after the listeners exist, its
		// check calls also fire onCheckedChanged, which writes back the same codes just read.
		init();
		attachEvent();
		fillData();
	}
	
	/**
	 * 数据填充
	 */
	private void fillData() {
		// Loads each code into its field first, so a code with no matching case still reaches save
		// unchanged, because no button gets checked and onCheckedChanged never overwrites it.
		userSettings = SysConfigTool.getSettings();
		praise = userSettings.getPraise();
		comment = userSettings.getComment();
		follow = userSettings.getFollow();
		atme = userSettings.getAtme();
		chat = userSettings.getChat();
		// Example: praise 1 checks the followers button; praise 5 matches no case and leaves the
		// group with no selection.
		switch(praise) {
			case 0:
				rgPraise.check(R.id.set_push_rb_praise_close);
				break;
			case 1:
				rgPraise.check(R.id.set_push_rb_praise_follows);
				break;
			case 2:
				rgPraise.check(R.id.set_push_rb_praise_all);
				break;
			default:
				break;
		}
		switch(comment) {
			case 0:
				rgComment.check(R.id.set_push_rb_comment_close);
				break;
			case 1:
				rgComment.check(R.id.set_push_rb_comment_follows);
				break;
			case 2:
				rgComment.check(R.id.set_push_rb_comment_all);
				break;
			default:
				break;
		}
		switch(follow) {
			case 0:
				rgNewFollows.check(R.id.set_push_rb_newfollow_close);
				break;
			case 1:
				rgNewFollows.check(R.id.set_push_rb_newfollow_open);
				break;
			default:
				break;
		}
		switch(atme) {
			case 0:
				rgMention.check(R.id.set_push_rb_mention_close);
				break;
			case 1:
				rgMention.check(R.id.set_push_rb_mention_status);
				break;
			case 2:
				rgMention.check(R.id.set_push_rb_mention_comment);
				break;
			case 3:
				rgMention.check(R.id.set_push_rb_mention_all);
				break;
			default:
				break;
		}
		switch(chat) {
			case 0:
				rgChat.check(R.id.set_push_rb_chat_close);
				break;
			case 1:
				rgChat.check(R.id.set_push_rb_chat_privacy);
				break;
			case 2:
				rgChat.check(R.id.set_push_rb_chat_localgroup);
				break;
			case 3:
				rgChat.check(R.id.set_push_rb_chat_all);
				break;
			default:
				break;
		}
	}

	/**
	 * 组件初始化
	 */
	private void init() {
		tvTitle = (TextView) findViewById(R.id.setting_title_title);
		tvTitle.setText(context.getResources().getString(R.string.set_push_title));
		rgPraise = (RadioGroup) findViewById(R.id.set_push_rg_praise);
		rgComment = (RadioGroup) findViewById(R.id.set_push_rg_comment);
		rgNewFollows = (RadioGroup) findViewById(R.id.set_push_rg_newfollower);
		rgMention = (RadioGroup) findViewById(R.id.set_push_rg_mention);
		rgChat = (RadioGroup) findViewById(R.id.set_push_rg_chat);
	}

	/**
	 * 事件绑定
	 */
	private void attachEvent() {
		// Each label registered here only checks its radio button in onClick, so tapping the text
		// behaves like tapping the button.
		findViewById(R.id.setting_title_back).setOnClickListener(this);
		findViewById(R.id.set_push_tv_praise_close).setOnClickListener(this);
		findViewById(R.id.set_push_tv_praise_followers).setOnClickListener(this);
		findViewById(R.id.set_push_tv_praise_all).setOnClickListener(this);
		findViewById(R.id.set_push_tv_comment_close).setOnClickListener(this);
		findViewById(R.id.set_push_tv_comment_followers).setOnClickListener(this);
		findViewById(R.id.set_push_tv_comment_all).setOnClickListener(this);
		findViewById(R.id.set_push_tv_newfollower_close).setOnClickListener(this);
		findViewById(R.id.set_push_tv_newfollower_open).setOnClickListener(this);
		findViewById(R.id.set_push_tv_mention_close).setOnClickListener(this);
		findViewById(R.id.set_push_tv_mention_comment).setOnClickListener(this);
		findViewById(R.id.set_push_tv_mention_status).setOnClickListener(this);
		findViewById(R.id.set_push_tv_mention_all).setOnClickListener(this);
		findViewById(R.id.set_push_tv_chat_privacy).setOnClickListener(this);
		findViewById(R.id.set_push_tv_chat_localgroup).setOnClickListener(this);
		findViewById(R.id.set_push_tv_chat_all).setOnClickListener(this);
		findViewById(R.id.set_push_tv_chat_close).setOnClickListener(this);
		
		// All five groups share the one callback, which is possible because every button ID is
		// distinct across the groups.
		rgPraise.setOnCheckedChangeListener(this);
		rgChat.setOnCheckedChangeListener(this);
		rgComment.setOnCheckedChangeListener(this);
		rgMention.setOnCheckedChangeListener(this);
		rgNewFollows.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_title_back:
			// Saves before closing so that choices are not lost on this exit path; onBackPressed
			// does the same for the system back key.
			save();
			finish();
			break;
		case R.id.set_push_tv_praise_close:
			((RadioButton)findViewById(R.id.set_push_rb_praise_close)).setChecked(true);
			break;
		case R.id.set_push_tv_praise_followers:
			((RadioButton)findViewById(R.id.set_push_rb_praise_follows)).setChecked(true);
			break;
		case R.id.set_push_tv_praise_all:
			((RadioButton)findViewById(R.id.set_push_rb_praise_all)).setChecked(true);
			break;
		case R.id.set_push_tv_comment_close:
			((RadioButton)findViewById(R.id.set_push_rb_comment_close)).setChecked(true);
			break;
		case R.id.set_push_tv_comment_followers:
			((RadioButton)findViewById(R.id.set_push_rb_comment_follows)).setChecked(true);
			break;
		case R.id.set_push_tv_comment_all:
			((RadioButton)findViewById(R.id.set_push_rb_comment_all)).setChecked(true);
			break;
		case R.id.set_push_tv_newfollower_close:
			((RadioButton)findViewById(R.id.set_push_rb_newfollow_close)).setChecked(true);
			break;
		case R.id.set_push_tv_newfollower_open:
			((RadioButton)findViewById(R.id.set_push_rb_newfollow_open)).setChecked(true);
			break;
		case R.id.set_push_tv_mention_close:
			((RadioButton)findViewById(R.id.set_push_rb_mention_close)).setChecked(true);
			break;
		case R.id.set_push_tv_mention_status:
			((RadioButton)findViewById(R.id.set_push_rb_mention_status)).setChecked(true);
			break;
		case R.id.set_push_tv_mention_comment:
			((RadioButton)findViewById(R.id.set_push_rb_mention_comment)).setChecked(true);
			break;
		case R.id.set_push_tv_mention_all:
			((RadioButton)findViewById(R.id.set_push_rb_mention_all)).setChecked(true);
			break;
		case R.id.set_push_tv_chat_close:
			((RadioButton)findViewById(R.id.set_push_rb_chat_close)).setChecked(true);
			break;
		case R.id.set_push_tv_chat_privacy:
			((RadioButton)findViewById(R.id.set_push_rb_chat_privacy)).setChecked(true);
			break;
		case R.id.set_push_tv_chat_localgroup:
			((RadioButton)findViewById(R.id.set_push_rb_chat_localgroup)).setChecked(true);
			break;
		case R.id.set_push_tv_chat_all:
			((RadioButton)findViewById(R.id.set_push_rb_chat_all)).setChecked(true);
			break;
		default:
			break;
		}
	}

	/**
	 * 保存赋值
	 */
	private void save() {
		// Sends notify, sound, conceal, savephoto and stranger exactly as stored, together with
		// the five current push codes, so the server receives the full settings set in one call.
		ProtocolManager.getUserSettings(handler, NOTIFY_SECCESS, userSettings.getNotify(), userSettings.getSound(), userSettings.getConceal(),
				userSettings.getSavephoto(), userSettings.getStranger(), praise, comment, follow, atme, chat);
		// The local copy is updated right after the request is issued, without waiting for the
		// handler; saveSettings then persists it for fillData to read next time.
		userSettings.setChat(chat);userSettings.setFollow(follow);userSettings.setAtme(atme);
		userSettings.setComment(comment);userSettings.setPraise(praise);
		SysConfigTool.saveSettings(userSettings);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only checkedId is examined, so adding a button to any group needs a case here with a
		// distinct ID. An ID with no case, such as -1 when a group is cleared, leaves every field
		// unchanged.
		switch(checkedId) {
			case R.id.set_push_rb_praise_close:
				praise = 0;
				break;
			case R.id.set_push_rb_praise_follows:
				praise = 1;
				break;
			case R.id.set_push_rb_praise_all:
				praise = 2;
				break;
			case R.id.set_push_rb_comment_close:
				comment = 0;
				break;
			case R.id.set_push_rb_comment_follows:
				comment = 1;
				break;
			case R.id.set_push_rb_comment_all:
				comment = 2;
				break;
			case R.id.set_push_rb_newfollow_close:
				follow = 0;
				break;
			case R.id.set_push_rb_newfollow_open:
				follow = 1;
				break;
			case R.id.set_push_rb_mention_close:
				atme = 0;
				break;
			case R.id.set_push_rb_mention_status:
				atme = 1;
				break;
			case R.id.set_push_rb_mention_comment:
				atme = 2;
				break;
			case R.id.set_push_rb_mention_all:
				atme = 3;
				break;
			case R.id.set_push_rb_chat_close:
				chat = 0;
				break;
			case R.id.set_push_rb_chat_privacy:
				chat = 1;
				break;
			case R.id.set_push_rb_chat_localgroup:
				chat = 2;
				break;
			case R.id.set_push_rb_chat_all:
				chat = 3;
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Saves before the default handling closes the screen, so pressing the back key keeps the
		// choices just as the title back button does.
		save();
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
	}
}
