/*
 * Common base for the app's activities. It registers each instance with BendiApp for its lifetime,
 * reports page start and end to MobclickAgent, and keeps a receiver for the logout action
 * registered only while the activity is resumed. Subclasses share its context field, a lazily
 * created loading dialog and processError for reply codes.
 */
package com.garretix.activity.main;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garretix.common.BendiApp;
import com.garretix.common.ErrorMessage;
import com.garretix.tools.CommonTool;
import com.garretix.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity implements View.OnClickListener{
	protected Activity context;
	protected LoadingDialog loading;
	protected LogoutBroadcastReceiver mLogoutBroadcastReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		this.context = this;
		BendiApp.getInstance().addActivity(this);
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		context = this;
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(getClass().getName());
		try {
			registerBoradcastReceiver();
		}catch(Exception e){
			// A failed registration is only reported by a toast; the activity keeps running
			// without the receiver.
			CommonTool.showToast(this.context, "fail");
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(getClass().getName());
		// The receiver field is null only if registration never ran; an unregister error is logged
		// and then ignored.
		if(mLogoutBroadcastReceiver != null){
			try {
				unregisterReceiver(mLogoutBroadcastReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy so subclass handlers that test context for null drop late
		// replies.
		this.context = null;
		BendiApp.getInstance().removeActivity(this);
		super.onDestroy();
		System.gc();
	}
	
	protected void processError(int what, String obj) {
		// An empty or null message falls back to ErrorMessage's handling of the numeric code;
		// otherwise the message text itself is toasted.
		if (TextUtils.isEmpty(obj)) {
			ErrorMessage.doError(context, what);
		} else {
			CommonTool.showToast(context, obj);
		}
	}
	
	protected void showLoading(View parentView, boolean cancelable, String labelName) {
		// One dialog per activity is created on first use and reused by every later call.
		if (loading == null)
			loading = new LoadingDialog(context);
		loading.loading(parentView, cancelable, labelName);
	}
	
	protected void dismissLoading() {
		if (loading != null) {
			loading.dismiss();
		}
	}
	
	public void registerBoradcastReceiver(){
		mLogoutBroadcastReceiver = new LogoutBroadcastReceiver();
	    IntentFilter myIntentFilter = new IntentFilter();
	    myIntentFilter.addAction("com.garretix.logout.receiver");
	    registerReceiver(mLogoutBroadcastReceiver, myIntentFilter);
	}
}
