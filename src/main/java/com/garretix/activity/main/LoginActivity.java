/*
 * Signs a user in with a country prefix, phone number and password, then opens the main screen.
 * The prefix starts at 86 and is replaced either by the saved CountryRegion or by one picked on
 * the regions screen, which comes back through onActivityResult and is saved again. A login tap
 * validates the input and stores the phone as the last login phone. It then calls
 * ProtocolManager.getUserLogin directly when a device token is stored, and otherwise first asks
 * for one with getSysDeviceToken. The handler carries the chain: DEVICE_TOKEN starts the login,
 * LOGIN_SECCESS saves the user and moves on, and any other code goes to processError.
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
import android.widget.TextView;

import com.garretix.R;
import com.garretix.entity.CountryRegion;
import com.garretix.entity.User;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.CommonTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.tools.ViewTool;
import com.garretix.view.ClearAutoCompleteText;

/**
 * @action 登录界面
 * 
 */

public class LoginActivity extends BaseActivity {

	private TextView title, country, findPass;
	private ImageButton back;
	private Button login;

	private static final int LOGIN_SECCESS = 69905; // 登录成功
	private static final int EDT_SUCCUSS = 69906; // 焦点

	// 获取地区返回
	private static final int RESULT = 0x1111;
	// 获取设备号
	private static final int DEVICE_TOKEN = 69909;
	private ClearAutoCompleteText phone, pass;
	private String phoneStr, passStr;
	/**
	 * The dialing prefix sent with every login call; with no saved region the label shows the
	 * china_prefix string while this stays 86.
	 */
	private int countryPrefix = 86;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (context != null) {
				switch (msg.what) {
				// A null user closes the loading dialog but leaves the screen open with no
				// message.
				case LOGIN_SECCESS:
					dismissLoading();
					User userInfo = (User) msg.obj;
					if (userInfo != null) {
						SysConfigTool.saveUser(userInfo);
						Intent intent1 = new Intent("com.garretix.main.main");
						startActivity(intent1);
						finish();
					}
					break;
				case DEVICE_TOKEN:
					String deviceToken = (String) msg.obj;
					// An empty token ends the attempt with a login-failed toast; otherwise the
					// login uses the phoneStr and passStr captured when the button was tapped.
					if (TextUtils.isEmpty(deviceToken)) {
						dismissLoading();
						CommonTool.showToast(
								context,
								getResources().getString(R.string.login_failed));
					} else {
						// 调用登陆接口
						ProtocolManager.getUserLogin(handler, LOGIN_SECCESS,
								countryPrefix, phoneStr, passStr);
					}
					break;
				case EDT_SUCCUSS: // 获取焦点
					ViewTool.edtFocusable(phone);
					break;
				// Any other code is treated as an error, with msg.obj read as its String text.
				default:
					dismissLoading();
					processError(msg.what, (String) msg.obj);
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_login_activity);
		init();
	}

	private void init() {

		// 标题
		title = (TextView) findViewById(R.id.setting_title_title);
		// 国家和地区
		country = (TextView) findViewById(R.id.main_login_phone_tv);
		title.setText(context.getResources().getString(R.string.login_local));

		back = (ImageButton) findViewById(R.id.setting_title_back);
		phone = (ClearAutoCompleteText) findViewById(R.id.main_login_phone_et);
		pass = (ClearAutoCompleteText) findViewById(R.id.main_login_pass_et);
		findPass = (TextView) findViewById(R.id.main_login_find_pass);
		login = (Button) findViewById(R.id.main_login_login);

		// Prefills the number saved by the last login attempt.
		phone.setText(SysConfigTool.getLastLoginPhone());
		login.setOnClickListener(this);
		findPass.setOnClickListener(this);
		back.setOnClickListener(this);
		country.setOnClickListener(this);

		CountryRegion cr = SysConfigTool.getCountryRegion();
		if (cr != null) {
			country.setText(cr.getName()+"(+"+cr.getPrefix()+")");
			countryPrefix = cr.getPrefix();
		} else{
			country.setText(getResources().getString(R.string.china_prefix));
		}

		// Focus moves to the phone field through EDT_SUCCUSS after a 200 ms delay.
		handler.sendEmptyMessageDelayed(EDT_SUCCUSS, 200 * 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK reply to the RESULT request that carries a non-null region changes
		// anything; the region is saved and also updates countryPrefix.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT:
				if (data != null) {
					CountryRegion countries_region = (CountryRegion) data
							.getSerializableExtra("countries_region");
					if (countries_region != null) {
						SysConfigTool.saveCountryRegion(countries_region);
						country.setText(countries_region.getName()+"(+"+countries_region.getPrefix()+")");

						countryPrefix = countries_region.getPrefix();
					}
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (!CommonTool.isFastDoubleClick(800)) {
			switch (v.getId()) {
			case R.id.setting_title_back:
				finish();
				break;
			case R.id.main_login_phone_tv:
				Intent intent = new Intent("com.garretix.main.choose_countries_regions");
				startActivityForResult(intent, RESULT);
				break;

			// 登录
			case R.id.main_login_login:
				phoneStr = phone.getText().toString().trim();
				passStr = pass.getText().toString().trim();
				// Checks stop at the first failure, each with its own toast: empty phone,
				// CommonTool.isMobile, empty password, CommonTool.isPasswLength.
				if (phoneStr.isEmpty()) {
					CommonTool.showToast(context, getResources().getString(
							R.string.input_right_phone_null));
				} else if (verifyPhone()) {
					if (passStr.isEmpty()) {
						CommonTool.showToast(context, getResources()
								.getString(R.string.input_right_passw_null));
					} else if (verifyPassw()) {
						showLoading(getWindow().getDecorView(), true,
								getResources().getString(R.string.now_login));
						// Saved before the server answers, so the number is remembered even if the
						// login fails.
						SysConfigTool.saveLastLoginPhone(phoneStr);
						// With no stored device token, the login call is deferred until the
						// DEVICE_TOKEN reply reaches the handler.
						if (TextUtils.isEmpty(SysConfigTool.getDeviceToken())) {
							ProtocolManager.getSysDeviceToken(handler,
									DEVICE_TOKEN);
						} else {
							ProtocolManager.getUserLogin(handler, LOGIN_SECCESS,
									countryPrefix, phoneStr, passStr);
						}
					}
				}
				break;

			case R.id.main_login_find_pass:
				Intent intent2 = new Intent("com.garretix.main.find_pass");
				startActivity(intent2);
				break;
			}
		}
	}

	/**
	 * Shows the toast itself, so callers only need to branch on the returned flag.
	 */
	private boolean verifyPhone() {
		boolean flag = true;
		if (!CommonTool.isMobile(phoneStr)) {
			CommonTool.showToast(context,
					getResources().getString(R.string.input_right_phone));
			flag = false;
		}
		return flag;
	}

	private boolean verifyPassw() {
		boolean flag = true;
		if (!CommonTool.isPasswLength(passStr)) {
			CommonTool.showToast(context,
					getResources().getString(R.string.input_right_passw));
			flag = false;
		}
		return flag;
	}

	@Override
	public void finish() {
		super.finish();
	}

}
