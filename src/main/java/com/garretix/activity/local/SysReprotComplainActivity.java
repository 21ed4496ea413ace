/*
 * Lets the user write a report about a user or a status, chosen by the "type" extra, and submits
 * it along with the "id" and "name" extras. A text watcher keeps a remaining-character counter and
 * the send button's colour and clickability in step with the text as it changes. The send click
 * posts the trimmed text through ProtocolManager while a loading dialog is shown. The handler
 * closes the screen on the success code and passes any other code to processError.
 */
package com.garretix.activity.local;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.CommonTool;
import com.garretix.tools.StringTool;

public class SysReprotComplainActivity extends BaseActivity {
	
	private TextView title;
	private TextView titleRight;
	private ImageButton back;
	private EditText contentEdt;
	private TextView countTv;
	private int type;
	private String id;
	private String name;
	private String etContent;
	private int MAX_LENGTH = 140;
	private int editStart;
	private int editEnd;
	/**
	 * Passed to ProtocolManager as the success code; the handler finishes the activity only when a
	 * reply carries this value.
	 */
	private static final int FEEDBACK_SECCESS = 0x00011111;
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// BaseActivity.onDestroy clears context, so a reply that arrives after the screen is
			// gone is dropped before it touches any view.
			if(context == null) return;
			dismissLoading();
			switch (msg.what) {
			case FEEDBACK_SECCESS:
				finish();
				break;
			default:
				processError(msg.what,(String)msg.obj);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_report_complain_activity);
		context = this;
		// The value is -1 when the extra is absent; any value other than 0 or 1 leaves the title
		// as the layout sets it.
		type = getIntent().getIntExtra("type", -1);
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		
		title = (TextView)findViewById(R.id.setting_title_title);
		if (type == 0) {
			title.setText(context.getResources().getString(R.string.report_user));
		} else if (type == 1) {
			title.setText(context.getResources().getString(R.string.report_status));
		}

		titleRight = (TextView)findViewById(R.id.setting_title_right);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setOnClickListener(this);
		
		back = (ImageButton)findViewById(R.id.setting_title_back);
		back.setOnClickListener(this);
		
		initView();
	}

	private void initView() {
		contentEdt = (EditText)findViewById(R.id.feedback_edt_content);
		countTv = (TextView)findViewById(R.id.feedback_tv_count);
		mindSetEdit();
	}

	private void mindSetEdit() {
	
		contentEdt.addTextChangedListener(textWatcher);
	}

	TextWatcher textWatcher = new TextWatcher() {
		private int editEnd;
		private int editStart;
		private boolean isTos;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// beforeTextChanged reads the text as it was before the edit, so the counter is
			// refreshed again in onTextChanged. Example: a calculated length of 150 shows -10 in
			// red, and a length of 100 shows 40 in black.
			etContent = contentEdt.getText().toString().trim();
			int contentLength = StringTool.calculateLength(etContent);
			if (contentLength > MAX_LENGTH) {
				countTv.setTextColor(0xffff0000);
			} else {
				countTv.setTextColor(0xff000000);
			}
			countTv.setText(""+(MAX_LENGTH - contentLength));
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			etContent = contentEdt.getText().toString().trim();
			int contentLength = StringTool.calculateLength(etContent);
			if (contentLength > MAX_LENGTH) {
				countTv.setTextColor(0xffff0000);
			} else {
				countTv.setTextColor(0xff000000);
			}
			countTv.setText(""+(MAX_LENGTH - contentLength));
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = contentEdt.getSelectionStart();  
            editEnd = contentEdt.getSelectionEnd(); 
			isTos = true;
			// Over MAX_LENGTH the send button is greyed and unclickable. This check uses the
			// trimmed text, as the counter does. Clearing the field keeps whatever state the
			// button last had.
			if(!TextUtils.isEmpty(contentEdt.getText())){
				// s holds the same text as contentEdt here, so num matches the length used for the
				// counter.
				int num = StringTool.calculateLength(s.toString().trim());
				if(num>MAX_LENGTH){
					titleRight.setTextColor(context.getResources().getColor(R.color.bendi_gray_text));
					titleRight.setClickable(false);
				}else{
					titleRight.setTextColor(context.getResources().getColor(R.color.bendi_green_text));
					titleRight.setClickable(true);
				}
			}		
		}
	};
	
	@Override
	public void onClick(View v) {
		// When CommonTool.isFastDoubleClick(800) reports a fast repeat, the whole click is
		// ignored, so one double tap does not send the report twice.
		if (!CommonTool.isFastDoubleClick(800)) {
			switch (v.getId()) {
			case R.id.setting_title_back:
				finish();
				break;
			case R.id.setting_title_right:
				etContent = contentEdt.getText().toString().trim();
				// Whitespace-only input trims to empty, so it gets the toast and no request is
				// sent.
				if(etContent.isEmpty()){
					CommonTool.showToast(context, getResources().getString(R.string.input_edt_feedback));
					return;
				}
				// The dialog stays up until the handler receives a reply, where dismissLoading
				// runs before the code is checked.
				showLoading(getWindow().getDecorView(), true, getResources().getString(R.string.are_presented));
				ProtocolManager.getSysComplain(handler, FEEDBACK_SECCESS, type, id, name, etContent);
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
