/*
 * Displays the page named by the url extra in a WebView with JavaScript on, under the title extra,
 * and the back button closes the screen.
 */
package com.garretix.activity.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;

/**
 * @ClassName         : AuthProtocolActivity
 * @Description       : 服务协议 and 隐私政策
 */
public class AuthProtocolActivity extends BaseActivity {
	private static final String TAG = "AuthProtocol";
	private TextView titleTV;
	private String url;	
	private ImageButton back;
	public static final int TYPE_PRIVATE_PROTOCOL = 0;
	public static final int TYPE_USE_PROTOCOL = 1;
	private WebView wv;
	private int type;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_setting_auth_protocol);
		
		titleTV = (TextView)findViewById(R.id.setting_title_title);
		back = (ImageButton)findViewById(R.id.setting_title_back);
		
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		// A missing title becomes empty text rather than null.
		if(title == null || "".equalsIgnoreCase(title))
			title = "";
		titleTV.setText(title);
		
		
		// Without a url the WebView is never set up, and the screen shows only the title bar.
		if(url != null && !"".equalsIgnoreCase(url)){
			wv = (WebView)findViewById(R.id.auth_wv);
			WebSettings webSetting =wv.getSettings();
			webSetting.setJavaScriptEnabled(true);
			wv.setWebViewClient(new WebViewClient(){

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
				
			});
			// Consumes long presses, so the WebView's own long-press handling does not run.
			wv.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
			wv.loadUrl(url);
		}
	}
	@Override
	public void finish() {
		super.finish();
	}
	
}
