/*
 * First step of changing the phone number: shows a reminder built from the phone extra and asks
 * for the account password. The title-bar next button checks the password length, shows a loading
 * view and sends the password to the server. When the handler receives the GET_VERIFICATION result
 * it opens step two and closes this screen; other result codes go to processError.
 */
package com.garretix.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.common.BendiApp;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.CommonTool;
import com.garretix.tools.ViewTool;

public class SettingChangePhoneStep1Activity extends BaseActivity {
	private ImageButton back;
	private TextView title, next, notify;
	private BendiApp app;
	private EditText passwordET;
	private String password;
	private String verification;

	private static final int GET_VERIFICATION = 0x11111;
	private static final int EDIT = 0x11112;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, including the delayed EDIT, so the loading view is hidden
			// whatever the result.
			dismissLoading();
			switch (msg.what) {
			case GET_VERIFICATION:
				// Finishing after starting step two removes this screen from the back stack.
				Intent intent = new Intent("com.garretix.me.setting_change_phone_step2");
				startActivity(intent);
				finish();
				break;
			case EDIT:
				ViewTool.edtFocusable(passwordET);
				break;
			default:
				processError(msg.what, (String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_setting_changephone_stp1_activity);
		title = (TextView) findViewById(R.id.setting_title_title);
		title.setText(context.getResources().getString(
				R.string.replace_phone_number));
		back = (ImageButton) findViewById(R.id.setting_title_back);
		next = (TextView) findViewById(R.id.setting_title_right);
		next.setVisibility(View.VISIBLE);
		next.setText(context.getResources().getString(R.string.next));
		notify = (TextView) findViewById(R.id.main_find_pass_phone_notify_tv);
		String phone = getIntent().getStringExtra("phone");
		String notifys = context.getResources().getString(
				R.string.rep_change_phone_num_remind);
		notify.setText(String.format(notifys, phone));

		passwordET = (EditText) findViewById(R.id.me_setting_change_phone_stp1_et);
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		// Focuses the password field 200 ms after creation through the handler rather than
		// immediately.
		handler.sendEmptyMessageDelayed(EDIT, 200);
	}

	@Override
	public void onClick(View v) {
		// Taps within 800 ms of the previous one are ignored, the back button included, which
		// prevents duplicate requests.
		if (CommonTool.isFastDoubleClick(800)) {
			return;
		}
		switch (v.getId()) {
		case R.id.setting_title_back:
			finish();
			break;
		case R.id.setting_title_right:// 获取验证码
			password = passwordET.getText().toString();
			if (verifyPassw()) {
				showLoading(getWindow().getDecorView(), true, getResources()
						.getString(R.string.verify_password));
				ProtocolManager.getUserPhoneChangeStep1Get(handler,
						GET_VERIFICATION, password);
			}
			break;
		}
	}

	private boolean verifyPassw() {
		boolean any = true;
		// Only the length rule is checked locally; a failing password shows a toast, and no
		// request is sent.
		if (!CommonTool.isPasswLength(password)) {
			CommonTool.showToast(context,
					getResources().getString(R.string.input_right_passw));
			any = false;
		}
		return any;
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
