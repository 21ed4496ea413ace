/*
 * Second step of changing the account phone number: the user picks a country region, requests an
 * SMS code for the new number, then submits that code, and every server reply arrives on one
 * handler. The handler also drives a resend countdown, shared through CountDownTimerTool.time, so
 * the code button stays locked while it runs. A confirmed change is passed to
 * EditPersonalInfoActivity.setHandler with the new number, and this screen then closes.
 */
package com.garretix.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.common.BendiApp;
import com.garretix.entity.CountryRegion;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.CommonTool;
import com.garretix.tools.CountDownTimerTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.tools.ViewTool;
import com.garretix.view.ClearAutoCompleteText;

/**
 * 设置-修改手机号第二步验证
 *
 */
public class SettingChangePhoneStep2Activity extends BaseActivity {
	private static final int RESULT = 4369;// 启动国家地区 ActivityResult
	private static final int EDIT = 4371;// 默认焦点
    private static final int CHECK_VERIFICATION = 4370;// 检验短信验证码
	private static final int GET_VERIFICATION= 69905;// 获取短信验证码
	private BendiApp app;
	private ImageButton back;
	private TextView title;// 标题
	private TextView successBtn;// 完成
	private TextView country;// 地区
	private Button getVerification;// 获取验证码button
	private ClearAutoCompleteText passwordET;// 输入手机号
	private ClearAutoCompleteText verificationET;// 输入验证码
	private String phoneStr;
	private String verification;
	/**
	 * Dialling prefix sent with both SMS requests; init replaces it with a saved region and
	 * onActivityResult with a newly picked one.
	 */
	private int countryPrefix = 86;// 默认中国的区号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A value other than -1 is taken as seconds still left on an earlier countdown and is
		// resumed, so reopening this screen keeps the button locked.
		if (CountDownTimerTool.time != -1) {
			startTimer(CountDownTimerTool.time);
		}
		setContentView(R.layout.me_setting_changephone_stp2_activity);
		init();
	}

	private void init() { 
		title =  (TextView) findViewById(R.id.setting_title_title);
		title.setText(context.getResources().getString(R.string.replace_phone_number));
		back = (ImageButton) findViewById(R.id.setting_title_back);
		successBtn = (TextView) findViewById(R.id.setting_title_right);
		successBtn.setVisibility(View.VISIBLE);
		successBtn.setText(context.getResources().getString(R.string.complete));
		getVerification = (Button) findViewById(R.id.me_setting_change_phone_stp2_verification_btn);
		passwordET = (ClearAutoCompleteText) findViewById(R.id.me_setting_change_phone_stp2_et);
		verificationET = (ClearAutoCompleteText) findViewById(R.id.me_setting_change_phone_stp2_verification_et);
		country = (TextView) findViewById(R.id.main_find_pass_phone_notify_step2_phone_tv);
		
		back.setOnClickListener(this);
		successBtn.setOnClickListener(this);
		getVerification.setOnClickListener(this);
		country.setOnClickListener(this);
		
		CountryRegion countryRegion = SysConfigTool.getCountryRegion();
		if (countryRegion != null) {
			// The label is the region name plus its prefix, e.g. prefix 44 gives a label ending in
			// "(+44)" and countryPrefix becomes 44.
			country.setText(countryRegion.getName() + "(+"
					+ countryRegion.getPrefix() + ")");
			countryPrefix = countryRegion.getPrefix();
		} else {
			// With no saved region the label falls back to a string resource and countryPrefix
			// keeps 86.
			country.setText(getResources().getString(R.string.china_prefix));
		}
		
		// Focus is requested through the handler 200 ms later rather than here, after the layout
		// has been set up.
		handler.sendEmptyMessageDelayed(EDIT, 200);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message but the timer's dismisses the loading view first.
			if (context != null) {
				if (msg.what != CountDownTimerTool.TICK && msg.what != CountDownTimerTool.FINISH) {
					dismissLoading();
				}
				switch (msg.what) {
				case GET_VERIFICATION: 
					// startTimer turns 60 seconds into 60000 ms with a tick every 1000 ms.
					startTimer(60);// 60秒倒计时
					break; 
				// 跳转传递手机号给edt 完成手机号的修改
				case CHECK_VERIFICATION: 
					// phoneStr holds the number read at the last tap on the complete button, which
					// is the number that was just verified.
					Message setmsg = new Message();
					setmsg.what = 69906;// 修改手机号成功
					setmsg.obj = phoneStr;
					EditPersonalInfoActivity.setHandler.sendMessage(setmsg);
					finish();
					break;  
				case EDIT:
					ViewTool.edtFocusable(passwordET);
					break;
				//计时器剩余时间
				case CountDownTimerTool.TICK: 
					getVerification.setEnabled(false);
					getVerification.setBackgroundResource(R.drawable.gray_no_stroke_bg);
					getVerification
							.setText(getResources().getString(R.string.resend)
									+ "(" + msg.arg1 + ")");
					break;
				// 计时结束
				case CountDownTimerTool.FINISH:
					getVerification.setEnabled(true);
					getVerification.setBackgroundResource(R.drawable.green_no_stroke_bg);
					getVerification
							.setText(getResources().getString(R.string.resend_verification_code));
					break;
				default:
					// Any other code is treated as an error; msg.obj must be a String or null or
					// the cast throws.
					processError(msg.what, (String) msg.obj);
					break;
				}
			}
		}
	};

	@Override
	public void onClick(View v) {// 单击事件
		// Taps that CommonTool.isFastDoubleClick(800) flags are dropped, so a double tap cannot
		// send a request twice.
		if (!CommonTool.isFastDoubleClick(800)) {
			switch (v.getId()) {
			case R.id.setting_title_back:
				this.finish();
				break;
			case R.id.setting_title_right:
				// The phone number is taken as typed, while the code is trimmed.
				phoneStr = passwordET.getText().toString();
				verification = verificationET.getText().toString().trim();
				// && short-circuits, so with a bad number only the phone toast shows and the code
				// is not checked.
				if (verifyPhone()&&verifyVerification()) {
					showLoading(getWindow().getDecorView(), true, getResources().getString(R.string.check_verification_code));
					ProtocolManager.getUserPhoneChangeStep2Post(handler,CHECK_VERIFICATION,	countryPrefix, phoneStr, verification);
				}
				break;
			case R.id.me_setting_change_phone_stp2_verification_btn:
				phoneStr = passwordET.getText().toString();
				if(verifyPhone()){
					showLoading(getWindow().getDecorView(), true, getResources().getString(R.string.obtain_verification_code));
					ProtocolManager.getUserPhoneChangeStep2Get(handler,GET_VERIFICATION, countryPrefix, phoneStr);
				}
				break;
			case R.id.main_find_pass_phone_notify_step2_phone_tv:
				Intent intent = new Intent(
						"com.garretix.main.choose_countries_regions");
				// The chosen region comes back in onActivityResult under request code RESULT.
				startActivityForResult(intent, RESULT);
				break;
			}
		}
	}

	/**
	 * Shows a toast and returns false when CommonTool.isMobile rejects phoneStr; callers must read
	 * phoneStr from the field first.
	 */
	private boolean verifyPhone(){
		boolean result = true;
		if (!CommonTool.isMobile(phoneStr)) {// 手机号码合法性判断
			CommonTool.showToast(context, getResources().getString(
					R.string.input_right_phone));
			result = false;
		}
		return result;
	}
	
	private boolean verifyVerification(){
		boolean result = true;
		// Requires exactly six characters after trimming, e.g. "12345" fails and "123456" passes;
		// an empty field fails before trim is reached.
		if (TextUtils.isEmpty(verification)
				|| verification.trim().length() != 6) {// 验证码合法性判断
            result=false;
        	CommonTool.showToast(context, getResources().getString(R.string.input_right_verificatione));
		}
		return result;
	}
	
	private CountDownTimerTool timer;

	private void startTimer(int time) {
		// The total is converted from seconds to milliseconds and ticks come every 1000 ms.
		timer = new CountDownTimerTool(handler, time * 1000, 1000);
		timer.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and other request codes leave the region unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case RESULT:
				if (data != null) {
					CountryRegion countries_region = (CountryRegion) data
							.getSerializableExtra("countries_region");
					if (countries_region != null) {
						// Saving the region makes it the default the next time init runs, and
						// countryPrefix is updated for the following requests.
						SysConfigTool.saveCountryRegion(countries_region);
						country.setText(countries_region.getName() + "(+"
								+ countries_region.getPrefix() + ")");
						countryPrefix = countries_region.getPrefix();
					}
				}
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
 
	@Override
	public void finish() {
		super.finish();
	}
}
