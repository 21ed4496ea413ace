/*
 * Shows the chat_my_group layout with the my-chat-group title and closes when the back view is
 * tapped.
 */
package com.garretix.activity.chat.group;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;

public class MyGroupActivity extends BaseActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_my_group);
		initViews();
	}
	
	private void initViews() {
		((TextView)findViewById(R.id.setting_title_title)).setText(this.context.getResources().getString(R.string.my_chat_group));
		((View)findViewById(R.id.setting_title_back)).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The base handler runs first for every click. Views not matched below get only that
		// handling.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.setting_title_back:
			finish();
			break;
		default:
			break;
		}
	}
}
