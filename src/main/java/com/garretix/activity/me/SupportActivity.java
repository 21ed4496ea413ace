/*
 * Feedback form: a text watcher keeps a remaining-character count and enables the submit button
 * only while the trimmed text length, as measured by StringTool, lies between 1 and MAX_LENGTH.
 * Submitting sends the trimmed text through ProtocolManager.getSysFeedback, and the reply arrives
 * on handler, which clears the loading view and shows a toast. A separate row opens a web page
 * through an intent action with url and title extras.
 */
package com.garretix.activity.me;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.CommonTool;
import com.garretix.tools.StringTool;

public class SupportActivity extends BaseActivity {

	private ImageButton ivBack;// 返回
	private Button btnSubmit;// 提交
	private EditText contentEdt;// 意见和建议内容
	private TextView countTv;// 显示剩余字数
	private TextView tvTitle;
	private RelativeLayout btnWeibo;

	/**
	 * The remaining count is MAX_LENGTH minus StringTool.calculateLength, e.g. a length of 310
	 * shows "-10" in red and 120 shows "180" in black.
	 */
	private int MAX_LENGTH = 300;// 意见建议的最多字符数

	private String etContent;// 意见和建议内容

	private static final int FEEDBACK_SECCESS = 69905;// 反馈意见成功

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_setting_about_support);
		init();
	}

	private void init() {
		tvTitle = (TextView) findViewById(R.id.setting_title_title);
		tvTitle.setText(context.getResources().getString(R.string.support));

		btnWeibo = (RelativeLayout) findViewById(R.id.btnWeibo);
		btnWeibo.setOnClickListener(this);

		btnSubmit = (Button) findViewById(R.id.feedback_btn);
		btnSubmit.setOnClickListener(this);
		// Starts disabled so an empty form cannot be submitted until the watcher enables it.
		btnSubmit.setEnabled(false);

		contentEdt = (EditText) findViewById(R.id.feedback_edt_content);

		countTv = (TextView) findViewById(R.id.feedback_tv_count);
		ivBack = (ImageButton) findViewById(R.id.setting_title_back);
		ivBack.setOnClickListener(this);
		contentEdt.addTextChangedListener(new TextWatcher() {
			private int editStart;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// This runs before the edit is applied, so it reads the old text; onTextChanged
				// recomputes the same values from the new text right after.
				etContent = contentEdt.getText().toString().trim();
				int contentLength = StringTool.calculateLength(etContent);
				if (contentLength > MAX_LENGTH) {
					countTv.setTextColor(Color.RED);
				} else {
					countTv.setTextColor(Color.BLACK);
				}
				countTv.setText(MAX_LENGTH - contentLength + "");
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				etContent = contentEdt.getText().toString().trim();
				int contentLength = StringTool.calculateLength(etContent);
				if (contentLength > MAX_LENGTH) {
					countTv.setTextColor(Color.RED);
				} else {
					countTv.setTextColor(Color.BLACK);
				}
				countTv.setText(MAX_LENGTH - contentLength + "");
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Re-applies the current cursor position to the field.
				editStart = contentEdt.getSelectionStart();
				contentEdt.setSelection(editStart);
				// Relies on etContent as set by onTextChanged for the text just edited.
				if (StringTool.confirmMindLength(etContent, 1, MAX_LENGTH)) {
					btnSubmit.setBackgroundResource(R.drawable.bendi_button_green_selecter);
					btnSubmit.setEnabled(true);
				} else {
					btnSubmit.setBackgroundResource(R.drawable.selector_roundbutton_gray);
					btnSubmit.setEnabled(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (!CommonTool.isFastDoubleClick(800)) {
			switch (v.getId()) {
			case R.id.setting_title_back:
				finish();
				break;
			case R.id.feedback_btn:
				etContent = contentEdt.getText().toString().trim();
				// Whitespace-only input trims to empty and is stopped here with a toast.
				if (etContent.isEmpty()) {
					CommonTool.showToast(context, getResources().getString(
							R.string.input_edt_feedback));
					return;
				}
				showLoading(getWindow().getDecorView(), true, getResources().getString(R.string.are_presented));
				// Only the trimmed text is sent; the third argument is an empty string.
				ProtocolManager.getSysFeedback(handler, FEEDBACK_SECCESS, "",
						etContent);
				break;
			case R.id.btnWeibo:
				Intent intent4 = new Intent(
						"com.garretix.me.setting.auth_protocol");
				intent4.putExtra("url", "http://m.weibo.cn/u/0000000000");
				// The page title comes from the contact_us string.
				intent4.putExtra("title",
						context.getResources().getString(R.string.contact_us));
				startActivity(intent4);
				break;
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (context != null) {
				// Every reply, success or error, dismisses the loading view.
				dismissLoading();
				switch (msg.what) {
				// 提交成功
				case FEEDBACK_SECCESS:
					// After success the text stays in the field and the screen stays open.
					CommonTool.showToast(context,getResources().getString(R.string.input_edt_feedback_success));
					break;
				default:
					// Other codes go to processError; msg.obj must be a String or null or the cast
					// throws.
					processError(msg.what, (String) msg.obj);
					break;
				}
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

}
