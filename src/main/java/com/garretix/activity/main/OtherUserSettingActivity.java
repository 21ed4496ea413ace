/*
 * Lets the user set two things about another user, passed in the "user" intent extra: whether that
 * user is hidden from seeing them, and whether that user is blocked. It also opens a report screen
 * for that user. Switch changes only update two local flags. The network requests are sent on
 * leaving the screen, by the back button or the back key, through initNet, which then returns the
 * codes of the requests it sent as the activity result and finishes.
 */
package com.garretix.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.entity.User;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.CommonTool;
import com.garretix.view.MySwitch;

public class OtherUserSettingActivity extends BaseActivity {
	private ImageButton other_user_setting_back;//返回
	MySwitch other_user_setting_nosee_switch;//不让他看我
	MySwitch other_user_setting_block_switch;//屏蔽他
	private TextView other_user_setting_tv1;//开关一的内容
	private TextView other_user_setting_tv2;//开关二的内容
	private RelativeLayout other_user_setting_rl4;//举报或申述二选一
	private User user;
	private boolean isNosee = false;
	private boolean isBlock = false;
	/**
	 * These codes are both the message what value handed to ProtocolManager and the values
	 * returned in the "black" and "nosee" result extras.
	 */
	public static final int NOSEEPOST_SUCCUSS = 69905;
	public static final int NOSEEDELETE_SUCCUSS = 69906;
	public static final int BLACKPOST_SUCCUSS = 69907;
	public static final int BLACKDETELE_SUCCUSS = 69908;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_user_setting_activity);
		// init dereferences user at once, so this extra must be present.
		user = (User) getIntent().getSerializableExtra("user");
		init();
	}

	private void init() {
		//控件
		other_user_setting_back = (ImageButton)findViewById(R.id.other_user_setting_back);
		other_user_setting_nosee_switch = (MySwitch)findViewById(R.id.other_user_setting_nosee_switch);
		other_user_setting_block_switch = (MySwitch)findViewById(R.id.other_user_setting_block_switch);
		other_user_setting_tv1 = (TextView)findViewById(R.id.other_user_setting_tv1);
		other_user_setting_tv2 = (TextView)findViewById(R.id.other_user_setting_tv2);
		other_user_setting_rl4 = (RelativeLayout)findViewById(R.id.other_user_setting_rl4);
		//文字
		other_user_setting_tv1.setText(context.getResources().getString(R.string.other_user_setting_1)+user.getName()+context.getResources().getString(R.string.other_user_setting_2));
		String template=context.getResources().getString(R.string.other_user_setting_1);
		other_user_setting_tv1.setText(String.format(template,user.getName()));
		String template2=context.getResources().getString(R.string.other_user_setting_2);
		other_user_setting_tv2.setText(String.format(template2,user.getName()));
		//开关
		if(user.getRelstat()==4){
			other_user_setting_block_switch.setChecked(true);
			isBlock = true;
		}else{
			other_user_setting_block_switch.setChecked(false);
			isBlock = false;
		}
		if(user.getExcluded()==1){
			other_user_setting_nosee_switch.setChecked(true);
			isNosee = true;
		}else{
			other_user_setting_nosee_switch.setChecked(false);
			isNosee = false;
		}
		other_user_setting_nosee_switch.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Only the local flag changes here; nothing is sent until initNet runs.
						isNosee = isChecked;
					}
				});
		other_user_setting_block_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isBlock = isChecked;
			}
		});
		
		other_user_setting_rl4.setOnClickListener(this);
		other_user_setting_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(CommonTool.isFastDoubleClick(800))return;
		switch (v.getId()) {
		case R.id.other_user_setting_back:
			initNet();//传递请求
			break;
		case R.id.other_user_setting_rl4://举报或申述
				// Opens the report screen through an implicit action, passing type 0 with the
				// other user's uid and name.
				Intent intentReprot = new Intent("com.garretix.local.sys_reprot_complain");
				intentReprot.putExtra("type", 0);
				intentReprot.putExtra("id", user.getUid());
				intentReprot.putExtra("name", user.getName());
				startActivity(intentReprot);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the on-screen back button, sending requests and
		// setting the result before the default handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			initNet();//传递请求
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * A switch that is on always sends a post request, even if that state was already on before. A
	 * switch that is off sends a delete only if the original state was on. Each extra stays -1
	 * when no request is sent. Example: with relstat 4 and excluded 0, the user turns block off
	 * and leaves the other switch off, so a block delete is sent and the result carries black
	 * 69908 and nosee -1.
	 */
	private void initNet(){
		int black = -1;
		int nosee = -1;
		if(isBlock){
			ProtocolManager.getUserBlockPost(handler, BLACKPOST_SUCCUSS, user.getUid());
			black = BLACKPOST_SUCCUSS;
		}else{
			if(user.getRelstat()==4){
				ProtocolManager.getUserBlockDelete(handler, BLACKDETELE_SUCCUSS, user.getUid());
				black = BLACKDETELE_SUCCUSS;
			}
		}
		
		if(isNosee){
			ProtocolManager.getUserExcludePost(handler, NOSEEPOST_SUCCUSS, user.getUid());
			nosee = NOSEEPOST_SUCCUSS;
		}else{
			if(user.getExcluded()==1){
				ProtocolManager.getUserExcludeDelete(handler, NOSEEDELETE_SUCCUSS, user.getUid());
				nosee = NOSEEDELETE_SUCCUSS;
			}
		}
		setResult(black, nosee);
		finish();
	}
	private void setResult(int black, int nosee) {
		Intent data = new Intent();
		data.putExtra("black", black);
		data.putExtra("nosee", nosee);
		// -1 is Activity.RESULT_OK.
		this.setResult(-1, data);
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};
}
