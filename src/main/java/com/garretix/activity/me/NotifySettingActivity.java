/*
 * Edits chat notification settings: a two-way stranger choice shown by two check images, message
 * sound, group cue tone and hiding the local group. It also clears private or group chat history
 * after a confirm dialog, through ChatController. The sound and stranger values stay in fields and
 * are written only when the user leaves by the title back button or the Back key. At that point
 * saveUserSettings sends them to the server with the other stored settings unchanged, then saves
 * them locally. The two group switches write to SysConfigTool at once, and hiding the group also
 * makes saveUserSettings quit and forget the current group.
 */
package com.garretix.activity.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.controller.ChatController;
import com.garretix.entity.Group;
import com.garretix.entity.UserSettings;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.CommonTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.view.ConfirmDialog;
import com.garretix.view.MySwitch;

public class NotifySettingActivity extends BaseActivity{
	
	private static final int NOTIFY_SECCESS = 69905;
	private TextView title;
	private ImageButton back;
	private ImageView image1;
	private ImageView image2;
	/**
	 * Settings loaded in initData, or a new default object when none are stored; its other fields
	 * are sent back unchanged.
	 */
	private UserSettings settings;
	
	/**
	 * Pending stranger choice: 1 for the first option and 0 for the second. It is written to
	 * settings only on exit.
	 */
	private int stranger;
	/**
	 * Pending sound flag: 1 when switchMsg is on and 0 when off.
	 */
	private int sound;
	
	private MySwitch switchMsg;
	private MySwitch hideGroupSwitch;
	private MySwitch groupCuotoneSwitch;
	private TextView hideHint;
	
	private TextView tvall;
	private TextView tvfollow;
	private RelativeLayout clear_chat_msg_rl;
	private RelativeLayout clear_groupchat_msg_rl;
	private ChatController contorller;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_setting_notify_setting);
		
		contorller = ChatController.getInstance(context);
		
		initView();
		initData();
	}
	
	private void initView() {
		title = (TextView) findViewById(R.id.setting_title_title);
		title.setText(context.getResources().getString(R.string.chat_setting_title));
		back = (ImageButton) findViewById(R.id.setting_title_back);
		back.setOnClickListener(this);
		image1 = (ImageView) findViewById(R.id.me_setting_notify_img1);
		image2 = (ImageView) findViewById(R.id.me_setting_notify_img2);
		tvall = (TextView) findViewById(R.id.me_setting_notify_tv1);
		tvfollow = (TextView) findViewById(R.id.me_setting_notify_tv2);
		switchMsg = (MySwitch) findViewById(R.id.me_setting_notify_switch);
		hideGroupSwitch = (MySwitch) findViewById(R.id.me_setting_group_hide_switch);
		groupCuotoneSwitch = (MySwitch) findViewById(R.id.me_setting_group_cue_tone_switch);
		hideHint = (TextView) findViewById(R.id.bendi_group_hide_hint_tv);
		
		switchMsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					sound = 1;
				}
				else{
					sound = 0;
				}
			}
		});
		
		// The stored group setting is the inverse of the switch: checked saves false and unchecked
		// saves true. initData reads it back the same inverted way.
		groupCuotoneSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					SysConfigTool.saveGroupSetting(false);
				}
				else{
					SysConfigTool.saveGroupSetting(true);
				}

			}
		});
		
		// Saved at once, and the hint follows the switch; the group itself is quit later, in
		// saveUserSettings.
		hideGroupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					SysConfigTool.saveHideGroupSetting(true);
					hideHint.setVisibility(View.VISIBLE);
				}
				else{
					SysConfigTool.saveHideGroupSetting(false);
					hideHint.setVisibility(View.GONE);
				}
			}
		});
		
		clear_chat_msg_rl = (RelativeLayout) findViewById(R.id.clear_chat_msg_rl);
		clear_groupchat_msg_rl=(RelativeLayout) findViewById(R.id.clear_groupchat_msg_rl);
		tvall.setOnClickListener(this);
		tvfollow.setOnClickListener(this);
		clear_chat_msg_rl.setOnClickListener(this);
		clear_groupchat_msg_rl.setOnClickListener(this);
	}
	
	private void initData() {
		settings = SysConfigTool.getSettings();
		// Falls back to a new UserSettings so that the getters below and the save on exit have an
		// object to use.
		if(settings==null){
			settings=new UserSettings();
		}
		stranger = settings.getStranger();
		// Any value other than 0 or 1 leaves both images as the layout set them.
		switch (stranger) {
		
		case 0:
			image1.setVisibility(View.INVISIBLE);
			image2.setVisibility(View.VISIBLE);
			break;
		case 1:
			image1.setVisibility(View.VISIBLE);
			image2.setVisibility(View.INVISIBLE);
			break;
			
		}
		
		sound = settings.getSound();
		// Switches are only ever set to checked here, so an off value shows correctly only if the
		// layout starts them unchecked.
		if(sound == 1){
			switchMsg.setChecked(true);
		}	
		
		if(!SysConfigTool.getGroupSetting()){
			groupCuotoneSwitch.setChecked(true);
		}
		
		if(SysConfigTool.getHideGroupSetting()){
			hideGroupSwitch.setChecked(true);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		if(!CommonTool.isFastDoubleClick(800L)){
			switch (v.getId()) {
		
			case R.id.setting_title_back:
				// Saves before finishing so the pending values go out; the Back key reaches the
				// same save through onKeyDown.
				saveUserSettings();
				finish();
				break;
			case R.id.me_setting_notify_tv1:
				// Tapping the option that is already selected does nothing.
				if(stranger != 1){
					stranger = 1;
					image1.setVisibility(View.VISIBLE);
					image2.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.me_setting_notify_tv2:
				if(stranger != 0){
					stranger = 0;
					image1.setVisibility(View.INVISIBLE);
					image2.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.clear_chat_msg_rl:
				ConfirmDialog.show(context,
						getResources().getString(R.string.remind),
						getResources().getString(R.string.whether_clear_chat_msg),
						okChat, cancelChat);
				
				break;
			case R.id.clear_groupchat_msg_rl:
				ConfirmDialog.show(context,
				getResources().getString(R.string.remind),
				getResources().getString(R.string.whether_clear_groupchat_msg),
				okGroupChat, cancelGroupChat);

				break;

			}
		}
	}
	
	android.view.View.OnClickListener okChat = new android.view.View.OnClickListener() {
	    public void onClick(View v) {
	        ConfirmDialog.dismiss(context);
			contorller.deleteAllChatMsg();
		}
	};
	android.view.View.OnClickListener cancelChat = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			ConfirmDialog.dismiss(context);
		}
	};
	android.view.View.OnClickListener okGroupChat = new android.view.View.OnClickListener() {
	    public void onClick(View v) {
	        ConfirmDialog.dismiss(context);
			// Group history is cleared only for the group SysConfigTool has stored; with none
			// stored, nothing is deleted.
			Group g = SysConfigTool.getMyGroup();
			if(g!=null){
				contorller.deleteGroupChatMsg(g.getId());
			}
		}
	};
	
	android.view.View.OnClickListener cancelGroupChat = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			ConfirmDialog.dismiss(context);
		}
	};
	
	
	
	private void saveUserSettings(){
		// Only sound and stranger come from this screen; the other eight values are sent as
		// loaded. The reply goes to handler, which ignores every message.
		ProtocolManager.getUserSettings(handler,NOTIFY_SECCESS, settings.getNotify(), sound, 				
				settings.getConceal(), settings.getSavephoto(), stranger, settings.getPraise(), 
				settings.getComment(), settings.getFollow(), settings.getAtme(), settings.getChat());
		// The local copy is updated right after the request is sent, without waiting for a reply.
		settings.setSound(sound);
		settings.setStranger(stranger);
		SysConfigTool.saveSettings(settings);
		
		// With hiding on, leaving the screen quits the stored group and clears it, so a later save
		// finds no group and skips this step.
		if(SysConfigTool.getHideGroupSetting()){
			if(SysConfigTool.getMyGroup() != null){
				contorller.groupQuit(SysConfigTool.getMyGroup().getId());
				SysConfigTool.saveMyGroup(null);
			}
		}
	}
	
	/**
	 * Receives the save reply but does nothing with any message.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		};
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// The Back key saves too, then falls through to the inherited handling; other keys pass
		// straight through.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			saveUserSettings();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void finish() {
		super.finish();
	}
}
