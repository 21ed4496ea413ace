package com.garretix.activity.main;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.garretix.common.BendiApp;
import com.garretix.entity.AdInfo;
import com.garretix.tools.AppConfig;
import com.garretix.tools.SysConfigTool;
import com.garretix.view.ConfirmDialog;
import com.garretix.view.LogoutDialog;

import java.util.List;

public class BendiBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Set on each onReceive so the dialog listeners act on the context of the latest broadcast.
	 */
	private Context context;
	private View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ConfirmDialog.dismiss(context);
            Intent intent = new Intent(context, StartActivity.class);
            // The context here is not guaranteed to be an activity, so a new task is required to
            // start one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // 重启时释放所有相关资源
            BendiApp.getInstance().exit();
        }
    };
    private View.OnClickListener dismissListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	ConfirmDialog.dismiss(context);
        }
    };

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		switch (intent.getAction()) {
		case "com.garretix.pop_ad.receiver":
			handleAdClick((AdInfo) intent.getSerializableExtra("ad"));
			break;
		case "com.garretix.logout.receiver":
			SysConfigTool.logout();
            // Any exception while showing the logout dialog is swallowed, so the session stays
            // logged out even if no dialog appears.
            try {
                LogoutDialog.show(context, retryListener);

            } catch (Exception e) {
            }
			break;
		case "com.garretix.notification.receiver":
			 {
				 		//判断应用是否有任务在运行，如果有就把其顶部界面带到前台
				 		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);  
		                // Scans up to 100 tasks. The first one whose top activity is in this
		                // package is relaunched by class name with SINGLE_TOP, and the receiver
		                // returns without passing on the notification extra.
		                List<RunningTaskInfo> rtis = manager.getRunningTasks(100);  
		                for (RunningTaskInfo runningTaskInfo : rtis) {  
		                    if(runningTaskInfo.topActivity.getPackageName().equals(context.getPackageName())){  
		                    	try {
									Intent onTop = new Intent(context, Class.forName(runningTaskInfo.topActivity.getClassName()));
									onTop.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									context.startActivity(onTop);
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}
		                        return ;  
		                    }  
		                }  
				 		// Reached only when none of the scanned tasks belongs to this app. The
				 		// main screen then receives the notification intent to act on.
				 		Intent intent2 = new Intent("com.garretix.main.main");
						intent2.putExtra("notification", (Parcelable) intent.getParcelableExtra("notification"));
						intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						context.startActivity(intent2);
						 
			 }
			break;
		default:
			break; 
		}
		
	}
	
	
	private void handleAdClick(AdInfo adInfo) {
		if (adInfo != null) {
			// A non-empty ad id is saved before navigating, whichever branch is taken.
			if (!TextUtils.isEmpty(adInfo.get_id())) {
				AppConfig.saveAdId(adInfo.get_id());
			}
			String url = adInfo.getUrl();
			if (url.indexOf("bendi://") != -1) {
				String id = null;
				String type = null;
				int iActionType = url.indexOf("bendi://");
				int iType = url.lastIndexOf("/");
				int iId = iType + "/".length();
				id = url.substring(iId, url.length());
				type = url.substring(iActionType + "bendi://".length(), iType);
				if (id != null && type != null) {
					switch (type) {
					case "status":
						Intent intent = new Intent(
								"com.garretix.me.status_detail");
						intent.putExtra("statusid", id);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						break;
					case "profile":
						Intent i = new Intent(
								"com.garretix.local.main.user_info");
						i.putExtra("userid", id);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
						break;
					default:
						break;
					}
				}
			} else {
				// Ads without a bendi link go to the ad screen with only the "ad" extra. Unlike
				// the push path, no "type" is set.
				Intent intent = new Intent("com.garretix.main.ad");
				intent.putExtra("ad", adInfo);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

}
