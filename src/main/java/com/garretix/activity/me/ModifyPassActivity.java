/*
 * Lets the signed-in user change their password. The submit tap reads three trimmed fields and
 * checks each one for emptiness and length. It then checks that the two new entries match, shows a
 * loading overlay and sends the change request through ProtocolManager. Replies arrive at the
 * shared handler, which dismisses the overlay. On the success code it shows a toast and closes the
 * screen; any other code goes with its string payload to processError.
 */
package com.garretix.activity.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.CommonTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.tools.ViewTool;

public class ModifyPassActivity extends BaseActivity{
	
	/**
	 * Message code the change request is told to reply with on success; the handler matches
	 * msg.what against it.
	 */
	private static final int PASSWORD_CHANGE_SECCESS = 69905;
	/**
	 * Code of the message onCreate posts to itself. It shares the handler with server replies, so
	 * it must differ from PASSWORD_CHANGE_SECCESS.
	 */
	private static final int EDIT = 69906;
	private TextView title;
	private ImageButton back;
	private Button subbmit;
	private String currentStr;
	private String new1Str;
	private String new2Str;
	
	private EditText current; 
	private EditText new1; 
	private EditText new2; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_setting_modify_pass);
		
		title = (TextView) findViewById(R.id.setting_title_title);
		title.setText(context.getResources().getString(R.string.modify_pass));
		back = (ImageButton) findViewById(R.id.setting_title_back);
		back.setOnClickListener(this);
		
		subbmit = (Button) findViewById(R.id.me_setting_modify_pass_subbmit);
		
		current = (EditText) findViewById(R.id.me_setting_modify_pass_current);
		new1 = (EditText) findViewById(R.id.me_setting_modify_pass_new1);
		new2 = (EditText) findViewById(R.id.me_setting_modify_pass_new2);
	
		subbmit.setOnClickListener(this);
		
		// Posted rather than done inline, so the handler passes the current-password field to
		// ViewTool.edtFocusable 200 ms after onCreate.
		handler.sendEmptyMessageDelayed(EDIT, 200);
	}

	@Override
	public void onClick(View v) {
		// The whole click is skipped when CommonTool.isFastDoubleClick(800L) returns true, so a
		// quick second tap sends no second request.
		if(!CommonTool.isFastDoubleClick(800L)){
			switch (v.getId()) {
			case R.id.me_setting_modify_pass_subbmit:
				currentStr = current.getText().toString().trim();
				new1Str = new1.getText().toString().trim();
				new2Str = new2.getText().toString().trim();
				
				// && short-circuits, so checking stops at the first bad field and only one toast
				// appears. The current password must pass the same length rule as the new ones.
				if(verifyPassw(currentStr) && verifyPassw(new1Str) && verifyPassw(new2Str)){
					if(new1Str.equals(new2Str)){
						showLoading(getWindow().getDecorView(), true, getResources().getString(R.string.being_modified));
						
						// Dial prefix sent with the phone number; 86 is kept when no country
						// region is stored.
						int country = 86;
						if(SysConfigTool.getCountryRegion() != null){
							country = SysConfigTool.getCountryRegion().getPrefix();
						}
						
						// Only new2Str is sent, which equals new1Str at this point. The reply
						// reaches handler, where anything but PASSWORD_CHANGE_SECCESS is handed to
						// processError.
						ProtocolManager.getUserPasswordChange(handler,PASSWORD_CHANGE_SECCESS, country, 
								SysConfigTool.getUser().getPhone(), currentStr, new2Str);
						
					}
					else{
						CommonTool.showToast(context, getResources().getString(R.string.input_right_passw_same));
					}
				}
				break;
			case R.id.setting_title_back:
				finish();
				break;
			}
		}
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * Returns true only for a non-empty string that also passes CommonTool.isPasswLength; both
	 * failures show the same toast. Input must be non-null, and callers pass trimmed text, so
	 * whitespace-only input counts as empty.
	 */
	private boolean verifyPassw(String passStr){
		boolean result = false;
		if(passStr.isEmpty()){
			CommonTool.showToast(context,  getResources().getString(R.string.input_right_passw));
		}
		else if(!CommonTool.isPasswLength(passStr)){
			CommonTool.showToast(context, getResources().getString(R.string.input_right_passw));
		}
		else{
			result = true;
		}
		
		return result;
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Messages are dropped when the inherited context is null.
			if(null != context){
				dismissLoading();
				
				switch(msg.what){
				case EDIT:
					ViewTool.edtFocusable(current);
					break;
				case PASSWORD_CHANGE_SECCESS:
					CommonTool.showToast(context,
							getResources().getString(R.string.modifypass_success));
					finish();
					break;
				default:
					// Any unmatched code is treated as an error, with msg.obj cast to String for
					// processError.
					processError(msg.what, (String) msg.obj);
					break;
				}
			}
		}
	};

}
