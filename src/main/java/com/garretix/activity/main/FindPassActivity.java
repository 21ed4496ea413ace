/*
 * Resets a forgotten password by phone in two steps and then logs in with the new password. In the
 * first step the user picks a region prefix, requests an SMS code (which starts a 60-second
 * countdown on the button) and submits the code for checking. When the check succeeds, the phone
 * and code views are hidden and the two new-password fields appear. Every server call goes through
 * ProtocolManager with the handler and a request code, and replies come back to the handler as
 * messages under that code, alongside the countdown's ticks. phoneStr, verificatioonStr and
 * countryPrefix are captured in the first step and reused by the reset and login requests.
 */
package com.garretix.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.entity.CountryRegion;
import com.garretix.entity.User;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.CommonTool;
import com.garretix.tools.CountDownTimerTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.view.ClearAutoCompleteText;

/***
 * 找回用户密码
 * 
 * 
 */
public class FindPassActivity extends BaseActivity {
	/**
	 * These codes share the handler's msg.what space with CountDownTimerTool.TICK and FINISH,
	 * which it treats as timer tick and timer end, so they must stay distinct from those.
	 */
	private static final int GET_VERIFICATION = 0x11111; // 获取验证码成功
	private static final int CHECK_VERIFICATION = 0x1112; // 验证验证码
	/**
	 * Not a handler code: this is the request code for the region picker, matched in
	 * onActivityResult.
	 */
	private static final int RESULT = 0x1111; // 国家选择
	private static final int RESET_PASSWORD = 0x1113; // 重置密码
	private static final int DEVICE_TOKEN = 0x11115; // 获取device_token返回结果
	private static final int LOGIN_SECCESS = 0x11114; // 登录返回结果
	private ImageButton back;
	private TextView title;
	private TextView country; // 国家
	private Button getVerification; // 获取验证码
	private Button next; // 下一步
	private Button done; // 完成
	private LinearLayout verificationLL;
	private LinearLayout passLL;
	private LinearLayout passLLTwo;
	private ClearAutoCompleteText phone; // 手机
	private ClearAutoCompleteText verificatioon; // 验证码
	private ClearAutoCompleteText newPass; // 密码
	private ClearAutoCompleteText newPassTwo; // 确认密码
	/**
	 * Still read by the reset and login requests after their input views have been hidden.
	 */
	private String phoneStr; // 手机号码
	private String verificatioonStr; // 验证码
	private String passStr; // 密码
	private String passStrTwo; // 确认密码
	/**
	 * Used in every request: the saved region's, else 86, until a region is picked in
	 * onActivityResult.
	 */
	private int countryPrefix = 86; // 国家代码
	/**
	 * Replaced with a new instance on each startTimer call.
	 */
	private CountDownTimerTool timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_find_pass_activity);
		// When CountDownTimerTool.time holds a value other than -1, a countdown is restarted from
		// that many seconds as soon as the screen opens.
		if (CountDownTimerTool.time != -1) {
			startTimer(CountDownTimerTool.time);
		}
		verificationLL = (LinearLayout) findViewById(R.id.main_find_pass_verification_ll);
		passLL = (LinearLayout) findViewById(R.id.main_find_pass_pass_ll);
		passLLTwo = (LinearLayout) findViewById(R.id.main_find_pass_pass_ll2);
		title = (TextView) findViewById(R.id.setting_title_title);
		title.setText(context.getResources().getString(R.string.set_new_passw));
		back = (ImageButton) findViewById(R.id.setting_title_back);
		country = (TextView) findViewById(R.id.main_find_pass_phone_tv);
		phone = (ClearAutoCompleteText) findViewById(R.id.main_find_pass_phone_et);
		verificatioon = (ClearAutoCompleteText) findViewById(R.id.main_find_pass_verification_et);
		newPass = (ClearAutoCompleteText) findViewById(R.id.main_find_pass_pass_et);
		newPassTwo = (ClearAutoCompleteText) findViewById(R.id.main_find_pass_pass_et2);

		getVerification = (Button) findViewById(R.id.main_find_pass_verification_btn);
		next = (Button) findViewById(R.id.main_find_pass_next);
		done = (Button) findViewById(R.id.main_find_pass_done);

		next.setOnClickListener(this);
		done.setOnClickListener(this);
		back.setOnClickListener(this);
		getVerification.setOnClickListener(this);
		country.setOnClickListener(this);

		// With no saved region, the china_prefix text is shown and countryPrefix keeps its default
		// of 86.
		CountryRegion cr = SysConfigTool.getCountryRegion();
		if (cr != null) {
			country.setText(cr.getName() + "(+" + cr.getPrefix() + ")");
			countryPrefix = cr.getPrefix();
		} else {
			country.setText(getResources().getString(R.string.china_prefix));
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that CommonTool.isFastDoubleClick(800) flags are ignored entirely, including
		// back.
		if (!CommonTool.isFastDoubleClick(800)) {
			switch (v.getId()) {
			case R.id.setting_title_back:
				finish();
				break;
			case R.id.main_find_pass_phone_tv:
				Intent intent = new Intent("com.garretix.main.choose_countries_regions");
				// The picked region comes back to onActivityResult under the request code RESULT.
				startActivityForResult(intent, RESULT);
				break;
			case R.id.main_find_pass_verification_btn: // 获得验证码
				phoneStr = phone.getText().toString();
				if (verifyPhone()) {
					// The countdown starts before the server replies, so the button locks at once.
					startTimer(60);
					showLoading(getWindow().getDecorView(), true,
							getResources().getString(R.string.obtain_verification_code));
					ProtocolManager.getUserVerifyCode(handler, GET_VERIFICATION, 1, countryPrefix, phoneStr);
				}
				break;
			case R.id.main_find_pass_next: // 下一步
				phoneStr = phone.getText().toString();
				verificatioonStr = verificatioon.getText().toString().trim();
				if (verifyPhone()) {
					// The code is trimmed and must be exactly 6 characters.
					if (verifyVerification()) {
						showLoading(getWindow().getDecorView(), true,
								getResources().getString(R.string.check_verification_code));
						// The same call as the code request, with the typed code added; a reply
						// under CHECK_VERIFICATION moves the screen to the password step.
						ProtocolManager.getUserVerifyCode(handler, CHECK_VERIFICATION, 1, countryPrefix, phoneStr,
								verificatioonStr);
					}
				}
				break;
			case R.id.main_find_pass_done: // 完成
				passStr = newPass.getText().toString().trim();
				passStrTwo = newPassTwo.getText().toString().trim();
				// Checks run in order: first-password rule, second password non-empty,
				// second-password rule, then equality. Each failure shows its own toast and sends
				// no request.
				if (verifyPassw()) {
					if (passStrTwo != null && !passStrTwo.isEmpty()) {
						if (verifyPasswTwo()) {
							if (passStr.equals(passStrTwo)) {
								// Uses the phone number and code stored in the first step, since
								// those fields are now hidden.
								ProtocolManager.getUserPasswordReset(handler, RESET_PASSWORD, verificatioonStr,
										countryPrefix, phoneStr, passStr);
							} else {
								CommonTool.showToast(context,
										getResources().getString(R.string.input_right_passw_same));
							}

						}
					} else {
						CommonTool.showToast(context, getResources().getString(R.string.input_right_passw_two));
					}

				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 开启计时器
	 * 
	 * 
	 */
	private void startTimer(int time) {
		// Seconds are converted to milliseconds with a one-second interval. For example, 60 gives
		// a 60000 ms countdown.
		timer = new CountDownTimerTool(handler, time * 1000, 1000);
		timer.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (context != null) {
				// Runs for every message except timer ticks and timer end, so a pending request
				// keeps its loading view.
				if (msg.what != CountDownTimerTool.TICK && msg.what != CountDownTimerTool.FINISH) {
					dismissLoading();
				}
				switch (msg.what) {
				case GET_VERIFICATION: // 获取验证码成功
					startTimer(60);
					break;
				case CountDownTimerTool.TICK: // 计时中
					// 设置按钮不可用
					getVerification.setEnabled(false);
					// 设置按钮背景
					getVerification.setBackgroundResource(R.drawable.gray_no_stroke_bg);
					// 设置按钮上的文字
					getVerification.setText(getResources().getString(R.string.resend) + "(" + msg.arg1 + ")");
					break;
				case CountDownTimerTool.FINISH: // 计时 结束
					getVerification.setEnabled(true);
					getVerification.setBackgroundResource(R.drawable.green_no_stroke_bg);
					// 设置按钮上的文字
					getVerification.setText(getResources().getString(R.string.resend_verification_code));
					break;
				case CHECK_VERIFICATION: // 验证验证码成功
					// Switches from the phone and code step to the new-password step.
					country.setVisibility(View.GONE);
					phone.setVisibility(View.GONE);
					verificationLL.setVisibility(View.GONE);
					next.setVisibility(View.GONE);
					done.setVisibility(View.VISIBLE);
					passLL.setVisibility(View.VISIBLE);
					passLLTwo.setVisibility(View.VISIBLE);
					break;
				case RESET_PASSWORD: // 重置密码
					showLoading(getWindow().getDecorView(), true,
							getResources().getString(R.string.now_login));
					// 没有device_token时先获取
					if (TextUtils.isEmpty(SysConfigTool.getDeviceToken())) {
						ProtocolManager.getSysDeviceToken(handler, DEVICE_TOKEN);
					} else {
						// passStrTwo equals passStr here, because the reset request is sent only
						// when the two matched.
						ProtocolManager.getUserLogin(handler, LOGIN_SECCESS, countryPrefix, phoneStr, passStrTwo);
					}
					break;
				case DEVICE_TOKEN: // 获取DEVICE_TOKEN返回结果
					String deviceToken = (String) msg.obj;
					// An empty token ends the flow with a login-failed toast and leaves the user
					// on this screen.
					if (TextUtils.isEmpty(deviceToken)) {
						dismissLoading();
						CommonTool.showToast(context, getResources().getString(R.string.login_failed));
					} else {
						ProtocolManager.getUserLogin(handler, LOGIN_SECCESS, countryPrefix, phoneStr, passStr);
					}
					break;
				case LOGIN_SECCESS: // 登录成功
					dismissLoading();
					User userInfo = (User) msg.obj;
					// A null user leaves the screen open with the loading view dismissed.
					if (userInfo != null) {
						SysConfigTool.saveUser(userInfo);
						Intent intent = new Intent("com.garretix.main.main");
						startActivity(intent);
						finish();
					}
					break;
				default:
					// Any code not handled above, such as a failed request, is passed to
					// processError with msg.obj as the message text.
					processError(msg.what, (String) msg.obj);
					break;
				}
			}
		};
	};

	/**
	 * 验证手机号码
	 * 
	 * @return
	 */
	private boolean verifyPhone() {
		boolean result = true;
		// phoneStr is checked exactly as typed, untrimmed.
		if (!CommonTool.isMobile(phoneStr)) {
			CommonTool.showToast(context, getResources().getString(R.string.input_right_phone));
			result = false;
		}
		return result;
	}

	/**
	 * 验证验证码
	 * 
	 * @return
	 */
	private boolean verifyVerification() {
		boolean result = true;
		// The code must be exactly 6 characters after trimming. For example, "12345" and "1234567"
		// are both rejected.
		if (TextUtils.isEmpty(verificatioonStr) || verificatioonStr.trim().length() != 6) {
			CommonTool.showToast(context, getResources().getString(R.string.input_right_verificatione));
			result = false;
		}
		return result;
	}

	/**
	 * 验证密码
	 * 
	 * @return
	 */
	private boolean verifyPassw() {
		boolean result = true;
		if (!CommonTool.isPasswLength(passStr)) {
			CommonTool.showToast(context, getResources().getString(R.string.input_right_passw));
			result = false;
		}
		return result;
	}

	/**
	 * 验证确认密码
	 * 
	 * @return
	 */
	private boolean verifyPasswTwo() {
		boolean result = true;
		if (!CommonTool.isPasswLength(passStrTwo)) {
			CommonTool.showToast(context, getResources().getString(R.string.input_right_passw));
			result = false;
		}
		return result;
	}

	/***
	 * 结果处理回调函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the shown region and countryPrefix unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT:
				if (data != null) {
					CountryRegion countries_region = (CountryRegion) data.getSerializableExtra("countries_region");
					if (countries_region != null) {
						// Saved through SysConfigTool, shown on the button, and used by every
						// later request from this screen.
						SysConfigTool.saveCountryRegion(countries_region);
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
