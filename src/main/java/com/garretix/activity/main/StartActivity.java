/*
 * Splash screen: when it is brought to the front of an existing task it finishes at once.
 * Otherwise it shows a badge for one channel, starts face initialization on a background thread,
 * and after one second opens the main screen when logged in or the guide screen when not.
 */
package com.garretix.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.garretix.R;
import com.garretix.tools.DeviceTool;
import com.garretix.tools.FaceConversionTool;
import com.garretix.tools.SysConfigTool;

/**
 * 启动界面
 * 
 */
public class StartActivity extends BaseActivity {
	/** 开屏广告图的缓存目录(AdActivity 读其中的 ad.jpg) */
	public static String cachePath = new java.io.File(com.garretix.common.BendiApp.getInstance().getCacheDir(), "ad").getPath();
	private ImageView yingyongbao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			// 如果Activity不是初次创建则直接销毁
			finish();
		} else {
			setContentView(R.layout.main_start_activity);

			yingyongbao = (ImageView) findViewById(R.id.start_ac_yingyongbao);
			// The badge shows only when the UMENG_CHANNEL metadata equals "yingyongbao".
			if (TextUtils.equals(DeviceTool.getChannelCode(context, "UMENG_CHANNEL"), "yingyongbao")) {
				yingyongbao.setVisibility(View.VISIBLE);
			} else {
				yingyongbao.setVisibility(View.GONE);
			}

			if (SysConfigTool.isLogin()) {
				// Message 0 routes to the main screen and 1 routes to the guide, each after a 1000
				// ms delay.
				handler.sendEmptyMessageDelayed(0, 1000);
			} else {
				handler.sendEmptyMessageDelayed(1, 1000);
			}
			new Thread() {

				@Override
				public void run() {
					// Runs off the main thread so the splash delay is not held up.
					FaceConversionTool.getInstace().initFace();
				};
			}.start();

		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Intent intent = new Intent("com.garretix.main.main");
				startActivity(intent);
				finish();
				break;
			case 1:
				Intent intentGuide = new Intent("com.garretix.main.guide");
				startActivity(intentGuide);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void finish() {
		super.finish();
	}
}
