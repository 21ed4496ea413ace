/*
 * Base fragment that reports page start and end to MobclickAgent. On every resume it also
 * registers sharing handlers with the social SDK for two WeChat targets, SMS, QQ and QZone.
 * context is set only once onActivityCreated has run, so it is null before then.
 */
package com.garretix.activity.main;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public class BaseFragment extends Fragment implements View.OnClickListener {
	
	protected Context context;
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
	}
	
	@Override
	public void onClick(View v) {

	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
		// Runs on each resume, so the handlers are built anew every time the fragment comes back
		// to the foreground.
		addPlatform();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
	}

	private void addPlatform() {
		String appId = "YOUR_WX_APP_ID";
		String appSecret = "YOUR_WX_APP_SECRET";

		UMWXHandler wxHandler = new UMWXHandler(getActivity(), appId, appSecret);
		wxHandler.showCompressToast(false);
		wxHandler.addToSocialSDK();

		UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), appId, appSecret);
		wxCircleHandler.showCompressToast(false);
		// Uses the same credentials as the first WeChat handler; setToCircle(true) makes this one
		// a separate share target rather than a duplicate.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();

		String appQQId = "YOUR_QQ_APP_ID";
		String appQQKey = "YOUR_QQ_APP_KEY";
		
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(),appQQId, appQQKey);
		qqSsoHandler.addToSocialSDK();
		
		// QQ and QZone are registered with the same id and key pair.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(getActivity(),appQQId, appQQKey);
		qZoneSsoHandler.addToSocialSDK();

	}
}
