/*
 * Shows a splash advertisement with a three-second skip countdown, then opens the main screen by
 * the action "com.garretix.main.main". The "type" extra picks the cover source: 0 reads a cached
 * local image and crops it to the window shape, 1 loads the ad's cover URL through
 * ImageLoaderTool. Timer ticks and the finish signal come back through the handler, which either
 * updates the skip label or leaves for the main screen. Tapping the cover stops the countdown and
 * shows the ad's URL in the in-page WebView, or leaves at once if the ad has no URL.
 */
package com.garretix.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.entity.AdInfo;
import com.garretix.tools.BitmapTool;
import com.garretix.tools.CountDownTimerTool;
import com.garretix.tools.DeviceTool;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.SysConfigTool;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

public class AdActivity extends BaseActivity implements View.OnClickListener{
	private ImageView coverView;
	private WebView webView;
	private TextView timerText;
	private TextView titleText;
	private TextView rightText;
	private RelativeLayout imgLayout;
	private RelativeLayout httpLayout;
	private CountDownTimerTool timer;
	private AdInfo adInfo;
	private String coverUrl;
	private int type;
	private String url;
	/**
	 * Receives CountDownTimerTool messages. It ignores them when the inherited context field is
	 * null. On TICK, msg.arg1 is appended to the skip label with an "s" suffix. On FINISH, it
	 * leaves for the main screen.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(context == null) {
				return;
			}
			switch (msg.what) {
			case CountDownTimerTool.TICK:// 倒计时秒数更新
				timerText.setText(context.getResources().getString(R.string.notice_timer_skip) + msg.arg1 + "s");
				break;
			case CountDownTimerTool.FINISH:// 倒计时结束
				skipToMain();
				break;
			default:
				break;
			}
		}
	};
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_activity);
		
		initViews();
	}
	
	private void initViews() {
		webView = (WebView) findViewById(R.id.ad_web);
		timerText = (TextView) findViewById(R.id.ad_timer);
		timerText.setOnClickListener(this);
		
		//set default
		timerText.setText("3s");
		
		imgLayout = (RelativeLayout) findViewById(R.id.img_layout);
		httpLayout = (RelativeLayout) findViewById(R.id.http_layout);
		titleText = (TextView) findViewById(R.id.ad_title);
		rightText = (TextView) findViewById(R.id.ad_right);
		rightText.setOnClickListener(this);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);// 设置可以编译javascript
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);  
        settings.setUseWideViewPort(true);  
        
		coverView = (ImageView) findViewById(R.id.cover);
		// A missing "type" extra reads as 0, so callers that pass only "ad" get the cached-image
		// branch.
		type = getIntent().getIntExtra("type", 0);
		switch (type) {
		case 0:// 本地缓存的广告图
			adInfo = (AdInfo) getIntent().getSerializableExtra("ad");
			// The cached cover always has this fixed name. Only the title and link come from the
			// ad extra.
			coverUrl = StartActivity.cachePath + "/ad.jpg";
			File imgFile = new File(coverUrl);
			if(adInfo != null) {
				url = adInfo.getUrl();
				titleText.setText(adInfo.getTitle());
			}
			// The thumbnail is scaled to the known screen width, or to 1080 when SysConfigTool has
			// not recorded one yet.
			Bitmap cover = BitmapTool.createImageThumbnail(imgFile, (SysConfigTool.screenWith == 0) ? 1080 : SysConfigTool.screenWith);
			int mWidth = cover.getWidth();
			int mHeight = cover.getHeight();
			// The crop keeps the window's aspect ratio. For example, with a 1080x2400 bitmap and a
			// 1080x1920 window, percentW is 0.5625 and waste is 1920. Since 1920 < 2400, the rows
			// from y=480 down are kept.
			float percentW = DeviceTool.getWindowWidth()
					/ (float) DeviceTool.getWindowHeigh();
			int waste = (int)(mWidth / percentW);
			if (waste < mHeight) {// 判断是否大于设计格式Ｈ
				//只截取底部一部分的图片数据
				cover = Bitmap.createBitmap(cover, 0, mHeight - waste,
						mWidth, waste);
			}
			coverView.setImageBitmap(cover);
			coverView.setOnClickListener(this);
			// The cover's click listener is attached only alongside startCountDown, so timer is
			// already set whenever the cover click handler runs.
			startCountDown(3);
			break;
		case 1:// 网络加载的广告图
			adInfo = (AdInfo) getIntent().getSerializableExtra("ad");
			if(adInfo != null) {
				coverUrl = adInfo.getCover();
				url = adInfo.getUrl();
				titleText.setText(adInfo.getTitle());
			}
			// The listener and countdown are armed only once the image has finished loading. If
			// loading never completes, the screen waits until the timer label or right label is
			// tapped.
			ImageLoaderTool.display(coverView, coverUrl,R.drawable.morentu, "_middle", new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					coverView.setOnClickListener(AdActivity.this);
					startCountDown(3);//倒计时
				}
			});
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cover:
			// Stopping the timer first keeps FINISH from sending the user to the main screen while
			// the ad page is open.
			timer.cancel();
			if(url != null && !"".equals(url)) {
				httpLayout.setVisibility(View.VISIBLE);
				imgLayout.setVisibility(View.GONE);
				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				// Returning true after loadUrl keeps every followed link inside this WebView
				// instead of handing it to another app.
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
				});
				// 不显示复制菜单
				webView.setOnLongClickListener(new View.OnLongClickListener() {
		            public boolean onLongClick(View v) {
		                return true;  
		            }
		        });  
				webView.loadUrl(url);
				
			} else {
				skipToMain();
			}
			break;
		case R.id.ad_timer://倒计时
			skipToMain();
			break;
		case R.id.ad_right:
			skipToMain();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Seconds become milliseconds, with a one-second tick interval, so 3 produces ticks for the
	 * label and then FINISH.
	 */
	private void startCountDown(int seconds){
		timer = new CountDownTimerTool(handler, seconds*1000, 1000);
		timer.start();
	}
	
	private void skipToMain() {
		Intent intent = new Intent("com.garretix.main.main");
		startActivity(intent);
		// The ad screen finishes so Back from the main screen does not return to it.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView's native resources together with the activity.
		webView.destroy();
	}

}
