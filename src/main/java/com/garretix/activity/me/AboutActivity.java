/*
 * Shows the about screen: the app version, rows that open the terms and privacy pages and a
 * support page, a manual update check, and a QR code image that can be saved with a long press.
 * init wires every row to onClick, which ignores taps that come within 800 ms of the last one. The
 * update row asks ProtocolManager for upgrade info, and the reply arrives on handler under
 * CHECK_VERSION. handler compares the server version with myVersion, which update() stores before
 * sending the request. A newer build is handed to an UpdateController, kept in updateC so that
 * onDestroy can unregister it. Both policy rows launch the same protocol-viewer action, with
 * different url and title extras.
 */
package com.garretix.activity.me;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.controller.UpdateController;
import com.garretix.entity.SysConfig;
import com.garretix.entity.SysUpgrade;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.CommonTool;
import com.garretix.tools.DeviceTool;
import com.garretix.tools.PhotoTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.tools.UrlTools;
import com.garretix.view.LongConfirmDialog;

/**
 * @ClassName         : AboutActivity
 * @Description       : 关于界面
 */
public class AboutActivity extends BaseActivity {
	private ImageButton back;
	private RelativeLayout btnPolicy;
	private RelativeLayout btnPrivatePolicy;
	private RelativeLayout btnUpdate;
	private RelativeLayout btnSupport;
	private TextView tvVersion;//设置关于中的版本号码
	private SysConfig config;
	private String termsUrl ="http://www.company.example/about/terms.html";
    private String privacyUrl ="http://www.company.example/about/privacy.html";
	private TextView title;
	/**
	 * Installed version code, set by update() just before the request and read by handler to
	 * decide whether the server build is newer.
	 */
	private int myVersion;
	/**
	 * Request code passed to ProtocolManager and matched in handler; any other what value is
	 * treated as an error code.
	 */
	private static final int CHECK_VERSION =0;
	private ImageView qrCodeIm;
	/**
	 * Created only when an update is offered, and kept so onDestroy can unregister it.
	 */
	private UpdateController updateC;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_setting_about);
		init();
	}
	private void init(){
		title = (TextView) findViewById(R.id.setting_title_title);
		title.setText(context.getResources().getString(R.string.about));
		back=(ImageButton) findViewById(R.id.setting_title_back);
		btnPolicy = (RelativeLayout) findViewById(R.id.btnPolicy);
		btnPrivatePolicy = (RelativeLayout) findViewById(R.id.btnPrivatePolicy);
		btnUpdate = (RelativeLayout) findViewById(R.id.btnUpdate);
		btnSupport = (RelativeLayout)findViewById(R.id.btnSupport);

		qrCodeIm = (ImageView)findViewById(R.id.QR_code);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)qrCodeIm.getLayoutParams();
		// Makes the QR image a square one third of the window width, e.g. a 1080 px wide window
		// gives 360 x 360.
		int wh = DeviceTool.getWindowWidth()/3;
		params.height = wh;
		params.width = wh;
		qrCodeIm.setLayoutParams(params);
		qrCodeIm.setOnLongClickListener(longClick);
		
		btnPolicy.setOnClickListener(this);
		btnPrivatePolicy.setOnClickListener(this);
		btnUpdate.setOnClickListener(this);
		back.setOnClickListener(this);
		btnSupport.setOnClickListener(this);
		
		tvVersion = (TextView)findViewById(R.id.tvVersion);
		
		// Looking up the version name may throw; if it does, the label keeps its layout text.
		try {
			tvVersion.setText(context.getResources().getString(R.string.version) + ": " + CommonTool.getVersionName(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		config = (SysConfig) SysConfigTool.getSysConfig();
	}
	
	@Override
	public void onClick(View v) {
		// Drops a tap that comes within 800 ms of the previous one, so a double tap cannot open a
		// screen twice.
		if(CommonTool.isFastDoubleClick(800L))
			return;
		switch (v.getId()) {
		case R.id.setting_title_back:
			finish();
			break;
		case R.id.btnPolicy://use protocol
			Intent intent1 = new Intent("com.garretix.me.setting.auth_protocol");
			intent1.putExtra("url", UrlTools.getUrlTerms());
			intent1.putExtra("title", context.getResources().getString(R.string.software_license_and_services_agreement));
			context.startActivity(intent1);
			break;
		case R.id.btnPrivatePolicy://private protocol
			Intent intent2 = new Intent("com.garretix.me.setting.auth_protocol");
			intent2.putExtra("url", UrlTools.getUrlPrivacy());
			intent2.putExtra("title", context.getResources().getString(R.string.privacy_policy));
			context.startActivity(intent2);
			break;
		case R.id.btnUpdate:
			// Checks the network first, so an offline tap shows a toast instead of sending a
			// request.
			if(CommonTool.isNetworkAvailable()){
				update();
			}else{
				CommonTool.showToast(context, getResources().getString(R.string.no_network_text));
			}
			break;
		case R.id.btnSupport:
			Intent intent = new Intent("com.garretix.me.setting.about_support");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * @Title: update 
	 * @Description: 检测版本更新
	 */
	private void update() {
		try {
			myVersion = CommonTool.getVersion(context);
			ProtocolManager.getSysUpgrade(handler, CHECK_VERSION, myVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// A reply can arrive after the screen is gone; with a null context it is skipped.
			if (context != null) {
				switch (msg.what) {
				case CHECK_VERSION:
					SysUpgrade version = (SysUpgrade) msg.obj;
					// A null reply is shown to the user as already being the latest version.
					if(version == null){
						CommonTool.showToast(context, getResources().getString(R.string.latest_version));//版本检测异常
					}else{
						String verUrl = version.getUrl();
						int ver = version.getVer();
						int type = version.getType();
						String notify = version.getNotify();
						String changelog = version.getChangeLog();
						// Offers the update only when there is a download URL and a higher version
						// code, e.g. server 12 against installed 11; an equal or lower code does
						// nothing.
						if(!TextUtils.isEmpty(verUrl) && ver > myVersion){
							updateC = new UpdateController(context);
							updateC.conformUpdate(verUrl,ver,type,notify,changelog);
						}
					}
					break;
				default:
					// Any other what value is passed to processError, with msg.obj as the message
					// text.
					processError(msg.what, (String) msg.obj);
					break;
				}
			}
		}
	};
	
	
	View.OnLongClickListener longClick =new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			case R.id.QR_code:
				// The confirm dialog's action saves the QR image's current bitmap to the gallery.
				LongConfirmDialog.show(context, 0x111111, getResources().getString(R.string.preservation),null,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(CommonTool.isFastDoubleClick(800L))
							return;
						LongConfirmDialog.dismiss(context);
						BitmapDrawable bd = (BitmapDrawable) qrCodeIm.getDrawable();
						PhotoTool.saveImageToGallery(context, bd.getBitmap());
					}
				},null);
				
				break;
			default:
				break;
			}
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	};
	@Override
	protected void onDestroy() {
		// updateC exists only if an update was offered while this screen was open.
		if(updateC != null){
			updateC.unRegister();
		}
		super.onDestroy();
	}
	@Override
	public void finish() {
		super.finish();
	}
	
}
