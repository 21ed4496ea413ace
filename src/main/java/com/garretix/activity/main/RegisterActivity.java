/*
 * Collects a phone number with a country prefix and a six-character SMS code, asks the server to
 * send that code, then asks it to check the code before passing phone, prefix and code on to the
 * completion screen. Every request goes through ProtocolManager with this activity's handler and
 * its own request code, and the replies, the resend countdown's TICK and FINISH, the delayed focus
 * message and BendiApp.FINISH_ACTIVITY all arrive on that one handler. The prefix starts at 86 and
 * is replaced by the stored CountryRegion in init and by the picker's result in onActivityResult.
 */
package com.garretix.activity.main;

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
import com.garretix.common.BendiApp;
import com.garretix.entity.CountryRegion;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.CommonTool;
import com.garretix.tools.CountDownTimerTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.tools.ViewTool;
import com.garretix.view.ClearAutoCompleteText;

/**
 * 注册页面
 * 
 */
public class RegisterActivity extends BaseActivity {
	/**
	 * These codes, the timer's TICK and FINISH, and 275 share one handler with the server replies,
	 * so every value must stay distinct; anything unmatched falls through to processError.
	 */
	private static final int GET_VERIFICATION = 0X11111;
	/**
	 * Request code for the country picker, matched again in onActivityResult.
	 */
	private static final int RESULT = 0X1111;
	private static final int CHECK_VERIFICATION = 0X1112;
	/**
	 * Posted 200 ms after init so the phone field takes focus once the layout is in place.
	 */
	private static final int EDIT = 0X1113;
	private TextView tvVersion;
	private TextView title, country;
	private ImageButton back;
	private Button next;
	private Button getVerification;
	private TextView main_register_phone_tv;
	private ClearAutoCompleteText phoneET;

	private ClearAutoCompleteText verificationET;
	private String phone;
	private String verification;
	/**
	 * Used when no CountryRegion is stored, matching the china_prefix label shown in that case.
	 */
	private int countryPrefix = 86;
	private CountDownTimerTool timer;
	private BendiApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 判断是否有在执行的倒计时
		if (CountDownTimerTool.time != -1) {
			// Resumes a countdown from an earlier visit using the seconds left in the static
			// CountDownTimerTool.time, so the resend button stays locked; -1 means no countdown is
			// running.
			startTimer(CountDownTimerTool.time);
		}
		setContentView(R.layout.main_register_activity);
		init();
	}

	private void init() {

		title = (TextView) findViewById(R.id.setting_title_title);
		country = (TextView) findViewById(R.id.main_register_phone_tv);
		title.setText(context.getResources().getString(R.string.register_local));
		back = (ImageButton) findViewById(R.id.setting_title_back);
		next = (Button) findViewById(R.id.main_register_next);
		getVerification = (Button) findViewById(R.id.main_register_verification_btn);
		phoneET = (ClearAutoCompleteText) findViewById(R.id.main_register_phone_et);
		verificationET = (ClearAutoCompleteText) findViewById(R.id.main_register_verification_et);
		main_register_phone_tv = (TextView) findViewById(R.id.main_register_phone_tv);

		back.setOnClickListener(this);
		next.setOnClickListener(this);
		getVerification.setOnClickListener(this);
		main_register_phone_tv.setOnClickListener(this);
		// country and main_register_phone_tv are bound to the same view id, so this sets the same
		// listener on the same view a second time.
		country.setOnClickListener(this);

		CountryRegion cr = SysConfigTool.getCountryRegion();
		if (null != cr) {
			country.setText(cr.getName() + "(+" + cr.getPrefix() + ")");
			countryPrefix = cr.getPrefix();
		} else {
			country.setText(getResources().getString(R.string.china_prefix));
		}
		handler.sendEmptyMessageDelayed(EDIT, 200);
	}

	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		// A click within 800 ms of the previous one is dropped, so a double tap cannot fire two
		// verification requests.
		if (CommonTool.isFastDoubleClick(800)) {
			return;
		} else {
			switch (v.getId()) {
			case R.id.setting_title_back:
				finish();
				break;
			case R.id.main_register_phone_tv:
				Intent intent = new Intent("com.garretix.main.choose_countries_regions");
				startActivityForResult(intent, RESULT);
				break;
			case R.id.main_register_verification_btn:
				// The phone text is used untrimmed, unlike the code, so surrounding spaces are
				// left for CommonTool.isMobile to judge.
				phone = phoneET.getText().toString();
				if (verifyPhone()) {
					// The loading dialog is closed by the handler on the first message that is not
					// a timer tick or finish, whether success or error.
					showLoading(getWindow().getDecorView(), true, getResources().getString(R.string.obtain_verification_code));
					// 获取验证码,发短信
					ProtocolManager.getUserVerifyCode(handler, GET_VERIFICATION, 0, countryPrefix, phone);
				}
				break;
			case R.id.main_register_next:
				phone = phoneET.getText().toString();
				verification = verificationET.getText().toString().trim();
				// The short-circuit skips the code check when the phone is rejected, so only one
				// toast is shown.
				if (verifyPhone() && verifyVerification()) {
					showLoading(getWindow().getDecorView(), true, getResources().getString(R.string.check_verification_code));
					// 检测有效性
					ProtocolManager.getUserVerifyCode(handler, CHECK_VERIFICATION, 0, countryPrefix, phone, verification);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reads the phone field the caller has just filled in; it returns false and shows a toast when
	 * CommonTool.isMobile rejects it.
	 */
	private boolean verifyPhone() {
		boolean result = true;
		if (!CommonTool.isMobile(phone)) {

			CommonTool.showToast(context, getResources().getString(R.string.input_right_phone));
			result = false;
		}
		return result;
	}

	private boolean verifyVerification() {
		boolean result = true;
		// The trimmed code must be exactly 6 characters, so " 123456 " passes, and the trimmed
		// text is what gets sent and forwarded.
		if (!TextUtils.isEmpty(verification) && verification.trim().length() == 6) {
			result = true;
		} else {
			CommonTool.showToast(context, getResources().getString(R.string.input_right_verificatione));
			result = false;
		}
		return result;
	}

	// 启动定时器
	private void startTimer(int time) {
		// The time is in seconds and the timer takes milliseconds with one-second steps, so
		// startTimer(60) gives 60000 ms and ticks every 1000 ms.
		timer = new CountDownTimerTool(handler, time * 1000, 1000);
		timer.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (context != null) {
				// This runs for every message but the timer's, so an open loading dialog closes on
				// the first reply.
				if (msg.what != CountDownTimerTool.TICK && msg.what != CountDownTimerTool.FINISH) {
					dismissLoading();
				}
				switch (msg.what) {
				case BendiApp.FINISH_ACTIVITY:
					finish();
					break;
				case GET_VERIFICATION:
					// A successful send locks the resend button for 60 seconds through the timer's
					// TICK messages.
					startTimer(60);
					CommonTool.showToast(context, getResources().getString(R.string.verification_notify));
					break;
				case CHECK_VERIFICATION:
					// The completion screen reads these three extras; it parses the verification
					// string as an int.
					Intent intent = new Intent("com.garretix.main.complete_register");
					intent.putExtra("phone", phone);
					intent.putExtra("countryPrefix", countryPrefix);
					intent.putExtra("verification", verification);
					startActivity(intent);
					break;
				// 倒计时进行中
				case CountDownTimerTool.TICK:
					getVerification.setEnabled(false);
					getVerification.setBackgroundResource(R.drawable.gray_no_stroke_bg);
					// The label shows the count carried in msg.arg1, for example "resend(42)" if
					// the timer sends 42.
					getVerification.setText(getResources().getString(R.string.resend) + "(" + msg.arg1 + ")");
					break;
				// 倒计时结束
				case CountDownTimerTool.FINISH:
					getVerification.setEnabled(true);
					getVerification.setBackgroundResource(R.drawable.green_no_stroke_bg);
					getVerification.setText(getResources().getString(R.string.resend_verification_code));
					break;
				case EDIT:
					ViewTool.edtFocusable(phoneET);
					break;
				default:
					// Server error codes and any other message land here, with msg.obj cast to
					// String, so an unknown message must carry a String or null.
					processError(msg.what, (String) msg.obj);
					break;
				}
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume so the application can post to this handler, for example
		// FINISH_ACTIVITY to close the screen.
		app=(BendiApp) getApplication();
				app.addHandler(handler);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the label and prefix as they were.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 选择国家
			case RESULT:
				if (data != null) {
					CountryRegion countries_region = (CountryRegion) data.getSerializableExtra("countries_region");
					if (countries_region != null) {
						// Saving the region lets the next init show it and use its prefix.
						SysConfigTool.saveCountryRegion(countries_region);// 记录选中国家
						country.setText(countries_region.getName() + "(+" + countries_region.getPrefix() + ")");
						countryPrefix = countries_region.getPrefix();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
	}
}
