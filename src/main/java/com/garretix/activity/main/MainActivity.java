package com.garretix.activity.main;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.INDModules.share.WeiboShare;
import com.garretix.R;
import com.garretix.activity.chat.ChatFragment;
import com.garretix.activity.local.LocalFragment;
import com.garretix.activity.me.MeFragment;
import com.garretix.activity.square.SquareFragment;
import com.garretix.common.BendiApp;
import com.garretix.controller.ChatController;
import com.garretix.controller.UpdateController;
import com.garretix.entity.SysUpgrade;
import com.garretix.entity.UserSettings;
import com.garretix.protocol.ProtocolManager;
import com.garretix.service.BendiMessageService;
import com.garretix.tools.AmapLocationTool;
import com.garretix.tools.CommonTool;
import com.garretix.tools.DeviceTool;
import com.garretix.tools.FaceConversionTool;
import com.garretix.tools.SysConfigTool;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.Serializable;

/**
 * Hosts the four bottom tabs. One handler drives the unread badge, the update check, the settings
 * fetch, service start and opening login.
 */
public class MainActivity extends BaseActivity {

	/** 升级检测 */
	protected static final int CHECK_VERSION = 0x110;
	protected static final int UPDATE = 0x111;
	protected static final int RESULT = 0x22222;
	/**
	 * Used both as the delay before the update check and as the window for a second back press to
	 * quit.
	 */
	protected static final long TIME_DISPLAY = 3000;
	private static final int START_SERVICE = 0x114;
	
	private LocalFragment localFragment;
	private SquareFragment squareFragment;
	private ChatFragment chatFragment;
	private MeFragment meFragment;

	private ImageView localTab;
	private ImageView squareTab;
	private ImageView chatTab;
	private ImageView meTab;

	private TextView localTv;
	private TextView exploreTv;
	private TextView chatTv;
	private TextView meTv;

	private LinearLayout localLL;
	private LinearLayout exploreLL;
	private LinearLayout chatLL;
	private LinearLayout meLL;

	private ImageButton addStatus;
	
	private FragmentManager fragmentManager;
	/**
	 * -1 means no tab has been shown yet; clearSelection and hideFragments branch on it.
	 */
	private int currentFragment = -1;
	
	private ChatController chatContorller;
	private TextView unReadTV;
	/**
	 * Static, so the count outlives this instance; initViews hides the badge only while it is 0.
	 */
	private static long unReadNum = 0;
	private long exitTime = 0;
	private int myVersion;
	
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	private WeiboShare weboShare;
	private UpdateController updateController;
	private BendiApp app;
	public static final int USER_SETTING = 69906;
    public static final int LOGOUT_MAIN = 69905;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		
		weboShare = new WeiboShare(context);
		
		initViews();
		
		chatContorller = ChatController.getInstance(context);
		chatContorller.setMainActHandler(handler);
		// The badge is refreshed 500 ms later by ChatController.MESSAGE; ChatController also gets
		// this handler to post to.
		handler.sendEmptyMessageDelayed(ChatController.MESSAGE, 500);

		fragmentManager = getFragmentManager();
		// Must follow initViews and the fragmentManager assignment, since tab selection uses both.
		setTabSelection(0);
		
		// Settings are fetched only when none are stored; a null reply falls back to defaults in
		// initUserSetting.
		if (SysConfigTool.getSettings()==null) {
			ProtocolManager.getUserSettings(handler, USER_SETTING);
        }
		
		// The launch intent goes to the Weibo callback only on recreation; later intents arrive
		// through onNewIntent.
		if (savedInstanceState != null){
			weboShare.getWeiboShareAPI().handleWeiboResponse(getIntent(), weboShare);	
		}
		
		handler.sendEmptyMessageDelayed(UPDATE, TIME_DISPLAY);
		
		setToInfo(getIntent());
		
		handler.sendEmptyMessageDelayed(START_SERVICE, 500);
	}

	private void update() {
		try {
			myVersion = CommonTool.getVersion(context);
			ProtocolManager.getSysUpgrade(handler, CHECK_VERSION, myVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Messages are dropped while context is null.
			if (context!=null) {
				switch (msg.what) {
				case ChatController.MESSAGE:
					// Numeric counts use a 14dp square placed right of the chat icon.
					int length = DeviceTool.Dp2Px(context, 14);
					RelativeLayout.LayoutParams unReadBgl = new RelativeLayout.LayoutParams(length,length);
					unReadBgl.addRule(RelativeLayout.RIGHT_OF, R.id.main_activity_iv_chat);
					unReadTV.setLayoutParams(unReadBgl);
					unReadNum = chatContorller.getUnRead();
					String unRead = "";
					// Counts above 99 show "99+", e.g. 150 shows "99+" and 7 shows "7".
					if (unReadNum > 99) {
						unRead = "99+";
						unReadTV.setVisibility(View.VISIBLE);
					} else if (unReadNum > 0) {
						unRead = "" + unReadNum;
						unReadTV.setVisibility(View.VISIBLE);
					} else if (SysConfigTool.getMyGroup() != null){
						if (SysConfigTool.getGroupUnread(SysConfigTool.getMyGroup().getId()) == 1) {
							unReadTV.setVisibility(View.VISIBLE);
							int unReadLength = DeviceTool.Dp2Px(context, 8);
							RelativeLayout.LayoutParams unReadBg14 = new RelativeLayout.LayoutParams(unReadLength,unReadLength);
							unReadBg14.addRule(RelativeLayout.ALIGN_RIGHT, R.id.main_activity_iv_chat);
							unReadTV.setLayoutParams(unReadBg14);
						} else {
							unReadTV.setVisibility(View.GONE);
						}
					} else {
						unReadTV.setVisibility(View.GONE);
					}
					// Text stays "" for the dot and for the hidden cases.
					unReadTV.setText(unRead);
					break;
				case START_SERVICE:
					if (DeviceTool.isServiceWork(DeviceTool.getContext(),BendiMessageService.class.getName())) {
				          Intent intentS = new Intent(getApplicationContext(), BendiMessageService.class);
				          startService(intentS);
					}
					break;
				case UPDATE:
					update();
					break;
				case CHECK_VERSION:
					// a null reply skips the check
					SysUpgrade version = (SysUpgrade) msg.obj;
					if (version != null) {
						String verUrl = version.getUrl();
						int ver = version.getVer();
						int type = version.getType();
						String notify = version.getNotify();
						String changelog = version.getChangeLog();
						if (!TextUtils.isEmpty(verUrl)) {
							// Prompts only when a URL is present and the server version is
							// strictly higher, e.g. 12 against 11, not 11 against 11.
							if (ver>myVersion) {
								updateController = new UpdateController(context);
								updateController.conformUpdate(verUrl,ver,type,notify,changelog);
							}
						}
					}
					break;
				case USER_SETTING:
					UserSettings setting = (UserSettings) msg.obj;
					// A null reply falls back to stored settings or, if none, defaults.
					if (setting==null) {
						initUserSetting();
					} else {
						SysConfigTool.saveSettings(setting);
					}
					break;
				case LOGOUT_MAIN:
                    Intent intent = new Intent("com.garretix.main.login");
                    context.startActivity(intent);
                    break;
			}
			}
		}		
	};

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示局部，1表示探索，2表示私信，3表示我。
	 */
	private void setTabSelection(int index) {
		// Tapping the current tab does not switch. Tab 0 scrolls to top and refreshes, tab 3
		// scrolls to top, tabs 1 and 2 do nothing.
		if (currentFragment==index) {
			toTopAndRefresh(index);
		} else {
			clearSelection();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// Must run before the switch, because it hides by the old currentFragment value.
			hideFragments(transaction);
			switch (index) {
			case 0:
				localTab.setImageResource(R.drawable.tab_local_h);
				localTv.setTextColor(getResources().getColor(R.color.bendi_green_bg));
				// Fragments are created on first selection, then only shown or hidden, so they
				// keep their state between switches.
				if (localFragment == null) {
					localFragment = new LocalFragment();
					localFragment.setWeiboShare(weboShare);
					transaction.add(R.id.main_activity_content, localFragment);
				} else {
					transaction.show(localFragment);
				}
				currentFragment = 0;
				break;
			case 1:
				squareTab.setImageResource(R.drawable.tab_square_h);
				exploreTv.setTextColor(getResources().getColor(R.color.bendi_green_bg));
				if (squareFragment == null) {
					squareFragment = new SquareFragment();
					transaction.add(R.id.main_activity_content, squareFragment);
				} else {
					transaction.show(squareFragment);
				}
				currentFragment = 1;
				break;
			case 2:
				chatTab.setImageResource(R.drawable.tab_chat_h);
				chatTv.setTextColor(getResources().getColor(R.color.bendi_green_bg));
				if (chatFragment == null) {
					chatFragment = new ChatFragment();
					transaction.add(R.id.main_activity_content, chatFragment);
				} else {
					transaction.show(chatFragment);
				}
				currentFragment = 2;
				break;
			case 3:
				meTab.setImageResource(R.drawable.tab_me_h);
				meTv.setTextColor(getResources().getColor(R.color.bendi_green_bg));
				if (meFragment == null) {
					meFragment = new MeFragment();
					meFragment.setWeiboShare(weboShare);
					transaction.add(R.id.main_activity_content, meFragment);
				} else {
					transaction.show(meFragment);
				}
				currentFragment = 3;
				break;
			default:
				break;
			}
			// Lets a tab switch go through even after state has been saved, though that change may
			// then not be restored.
			transaction.commitAllowingStateLoss();
		}
	}
	
	private void toTopAndRefresh(int index) {
		switch (index) {
		case 0:
			// Reached only when index equals currentFragment, which is set only after the fragment
			// was created.
			localFragment.scrollToTopAndRefresh();
			break;
		case 3:
			meFragment.scrollToTop();
			break;
		}
	}

	private void clearSelection() {
		switch (currentFragment) {
		// Before any tab was shown: the other three icons are reset and the local label is set
		// green, since onCreate selects tab 0 first.
		case -1:
			squareTab.setImageResource(R.drawable.tab_square);
			chatTab.setImageResource(R.drawable.tab_chat);
			meTab.setImageResource(R.drawable.tab_me);
			localTv.setTextColor(getResources().getColor(R.color.bendi_green_bg));
			break;
		case 0:
			localTab.setImageResource(R.drawable.tab_local);
			localTv.setTextColor(getResources().getColor(R.color.bendi_gray_text_tab));
			break;
		case 1:
			squareTab.setImageResource(R.drawable.tab_square);
			exploreTv.setTextColor(getResources().getColor(R.color.bendi_gray_text_tab));
			break;
		case 2:
			chatTab.setImageResource(R.drawable.tab_chat);
			chatTv.setTextColor(getResources().getColor(R.color.bendi_gray_text_tab));
			break;
		case 3:
			meTab.setImageResource(R.drawable.tab_me);
			meTv.setTextColor(getResources().getColor(R.color.bendi_gray_text_tab));
			break;
		default:
			break;
		}

	}

	/**
	 * 将当前显示的Fragment置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		switch (currentFragment) {
		case 0:
			// No null check is needed: currentFragment becomes 0 only after localFragment exists.
			transaction.hide(localFragment);
			break;
		case 1:
			if (squareFragment != null) {
				transaction.hide(squareFragment);
			}
			break;
		case 2:
			if (chatFragment != null) {
				transaction.hide(chatFragment);
			}
			break;
		case 3:
			if (meFragment != null) {
				transaction.hide(meFragment);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Taps within 300 ms of the previous one are ignored.
		if (CommonTool.isFastDoubleClick(300)) return;
		switch (v.getId()) {
		case R.id.main_activity_iv_local_ll:
			setTabSelection(0);
			break;
		case R.id.main_activity_iv_explore_ll:
			setTabSelection(1);
			break;
		case R.id.main_activity_iv_chat_ll:
			setTabSelection(2);
			break;
		case R.id.main_activity_iv_me_ll:
			setTabSelection(3);
			break;
		case R.id.main_activity_add_status:
			// Relies on localFragment, which onCreate creates by selecting tab 0. The callback
			// switches back to tab 0 if another tab is showing.
			localFragment.updateStatus();
			localFragment.setUpdateCallback(new UpdateStatusCallback() {
				@Override
				public void callback() {
					if (currentFragment != 0) {
						setTabSelection(0);
					}
				}
			});
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if(keyCode == KeyEvent.KEYCODE_BACK  
				&&  event.getAction() ==KeyEvent.ACTION_DOWN) {  
			// Two back presses within 3000 ms quit; the first only shows a toast and starts the
			// window.
			if ((System.currentTimeMillis()-exitTime) > TIME_DISPLAY){  
				CommonTool.showToast(context,context.getResources().getString(R.string.press_the_quit_local));  
				exitTime = System.currentTimeMillis();
			} else { 
				this.finish();  
			}  
			return true;
		}
		return super.onKeyDown(keyCode, event); 
	} 
	
	
	@Override
	protected void onResume() {
		super.onResume();
		app = (BendiApp) getApplication();
		app.exit();
		// A logged-out user is sent to StartActivity on every resume and this screen closes.
		if (!SysConfigTool.isLogin()) {
			Intent intent = new Intent(getApplicationContext(), StartActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			MainActivity.this.finish();
		}
	}
	
	private void initUserSetting() {
		UserSettings userSettings = SysConfigTool.getSettings();
		if (userSettings==null) {
			userSettings = new UserSettings();
			// Defaults are written only when nothing is stored yet.
			userSettings.setConceal(0);
			userSettings.setNotify(0);
			userSettings.setSavephoto(1);
			userSettings.setSound(1);
			userSettings.setStranger(1);
			userSettings.setPraise(2);	//给自己的赞
			userSettings.setComment(2);	//给自己的评论
			userSettings.setFollow(1);	//关注自己的
			userSettings.setAtme(3);	//提到自己的
			userSettings.setChat(3);		//朋友的聊天
			SysConfigTool.saveSettings(userSettings);
		}
	}
	
	public void notifyGone() {
		// Forwards START_SERVICE to the local fragment's handler; what it means there is decided
		// by that handler.
		localFragment.getHandler().sendEmptyMessage(START_SERVICE);
	}
	
	/**
	 * Set on the local fragment by the add button; its callback switches to tab 0.
	 */
	public interface UpdateStatusCallback extends Serializable {
		void callback();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	    // Only request codes with a registered SSO handler are passed on; others are ignored here.
	    UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
	    if(ssoHandler != null){
	       ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	    }
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (weboShare.getWeiboShareAPI() != null) {
			weboShare.getWeiboShareAPI().handleWeiboResponse(intent, weboShare);
		}
		setToInfo(intent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (updateController!=null) {
			// The controller exists only after an update prompt was shown.
			updateController.unRegister();
		}
	}
	
	@Override
	protected void onDestroy() {
		chatContorller.destory();
		FaceConversionTool.updateRecentFace();
		AmapLocationTool.getInstance(context).onPause();
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * 初始化控件。
	 */
	private void initViews() {
		localTab = (ImageView) findViewById(R.id.main_activity_iv_local);
		squareTab = (ImageView) findViewById(R.id.main_activity_iv_explore);
		chatTab = (ImageView) findViewById(R.id.main_activity_iv_chat);
		meTab = (ImageView) findViewById(R.id.main_activity_iv_me);
		
		localLL = (LinearLayout) findViewById(R.id.main_activity_iv_local_ll);
		exploreLL = (LinearLayout) findViewById(R.id.main_activity_iv_explore_ll);
		chatLL = (LinearLayout) findViewById(R.id.main_activity_iv_chat_ll);
		meLL = (LinearLayout) findViewById(R.id.main_activity_iv_me_ll);
		
		localTv = (TextView) findViewById(R.id.main_activity_tv_local);
		exploreTv = (TextView) findViewById(R.id.main_activity_tv_explore);
		chatTv = (TextView) findViewById(R.id.main_activity_tv_chat);
		meTv = (TextView) findViewById(R.id.main_activity_tv_me);
		
		unReadTV = (TextView) findViewById(R.id.main_chat_count);
		addStatus = (ImageButton) findViewById(R.id.main_activity_add_status);
		addStatus.setOnClickListener(this);
		
		localLL.setOnClickListener(this);
		exploreLL.setOnClickListener(this);
		chatLL.setOnClickListener(this);
		meLL.setOnClickListener(this);
		
		// The badge starts hidden only when the static count is 0; ChatController.MESSAGE settles it
		// afterwards.
		if (unReadNum==0) {
			unReadTV.setVisibility(View.GONE);
		}
	}

	private void setToInfo(Intent intent){
		if(!SysConfigTool.isLogin() || intent==null){
			return;
		}
		// A push or notification broadcast hands on the screen it opens.
		Intent notification = intent.getParcelableExtra("notification");
		if (notification != null) {
			context.startActivity(notification);
		}
		String scheme = intent.getScheme();
		if (scheme==null || !TextUtils.equals(scheme, "bendi")) {
			return;
		}
		String dataString = intent.getDataString();
		if (dataString==null) {
			return;
		}
		String dataKey = "bendi://";
		int start = dataString.indexOf(dataKey);
		int end = dataString.lastIndexOf("/");
		// 链接中缺少类型或id时不处理
		if (start < 0 || end < start + dataKey.length()) {
			return;
		}
		String gid = dataString.substring(end+"/".length(), dataString.length());
		String info = dataString.substring(start+dataKey.length(), end);
		if (gid==null || info==null) {
			return;
		}
		switch (info) {
		case "profile":
			Intent intentU = new Intent("com.garretix.local.main.user_info");
			intentU.putExtra("userid", gid);
			context.startActivity(intentU);
			break;
		case "status":
			Intent intentS = new Intent("com.garretix.me.status_detail");
			intentS.putExtra("statusid", gid);
			context.startActivity(intentS);
			break;
		case "group":
			
			break;
		case "area":
			
			break;

		default:
			break;
		}
		// Clearing the data makes a later call with this same Intent stop at the null data check.
		intent.setData(null);
	}
	
}
