/*
 * Serves as the process-wide Application. onCreate stores this instance for getInstance, then init
 * sends a system-interface request through ProtocolManager with this object's handler. When no
 * device token is saved, init also sends a device-token request, then sets up config storage,
 * image loading and logging. The handler saves system-interface replies. Two lazily created lists
 * let screens register handlers, which exit sends FINISH_ACTIVITY to, and activities, which
 * removeActivitys finishes.
 */
package com.garretix.common;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garretix.entity.SysConfig;
import com.garretix.entity.UserInfoDetail;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.SysConfigTool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BendiApp extends Application {
	private static String tag = "BendiApp";
	/**
	 * Null until onCreate runs, so getInstance called earlier returns null.
	 */
	private static BendiApp mInstance = null;
	/**
	 * Shared user-detail slot. Nothing in this class sets it, so it stays null until other code
	 * assigns it.
	 */
	public static UserInfoDetail myInfo = null;
	/**
	 * Message codes for the handler below. FINISH_ACTIVITY is public because handlers registered
	 * through addHandler receive it.
	 */
	private static final int SYS_INTERFACE = 273;
	private static final int DEVICE_TOKEN = 274;
	public static final int FINISH_ACTIVITY = 275;
	
	private List<Handler> handlerList;
    private List<Activity> activityList;
	
	public static BendiApp getInstance() {
		return mInstance;
	}
	@Override
	public void onCreate() {
		super.onCreate();
        mInstance = this;
        init();
	}
	@Override
	public void onLowMemory() {
		System.gc();
		super.onLowMemory();
	}
	
    private void init() {
    	//友盟统计设置成手动调用方式，关闭自动统计模式
    	MobclickAgent.openActivityDurationTrack(false);
		
		//interface
		ProtocolManager.getSysInterface(handler,
				SYS_INTERFACE);
		
		//device token
		if (TextUtils.isEmpty(SysConfigTool.getDeviceToken())) {
			ProtocolManager.getSysDeviceToken(handler,
					DEVICE_TOKEN);
		}
		
		SysConfigTool.init(mInstance);
		ImageLoaderTool.initImageLoader(mInstance);
		L.isDebug = false;
    }
    
    /**
     * Built while the Application is constructed on the main thread, so the no-argument Handler
     * binds to the main looper and handleMessage runs there.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SYS_INTERFACE:
				// msg.obj has to be a SysConfig here; any other object type throws
				// ClassCastException.
				SysConfig si = (SysConfig) msg.obj;
				SysConfigTool.saveSysConfig(si);
				break;
			// Any other what value, DEVICE_TOKEN included, is ignored.
			default:
				break;
			}
		};
	};
    
    /** The application's own handler (sys/config replies; what 276 push registration is ignored). */
    public Handler getHandler() {
    	return handler;
    }
    
    /**
     * Duplicates are kept, so a handler added twice receives FINISH_ACTIVITY twice on exit.
     */
    public void addHandler(Handler handler) {
    	if (handlerList == null)
    		handlerList = new ArrayList<Handler>();
    	handlerList.add(handler);
    }
    
    /**
     * Messages are queued, not handled inline. The list is then dropped, so a later addHandler
     * starts a new list and a second exit sends nothing.
     */
    public void exit() {
    	if (handlerList != null) {
        	for (Handler handler : handlerList) {
        		handler.sendEmptyMessage(FINISH_ACTIVITY);
        	}
        	handlerList = null;
        }
    }
    
    
    public void addActivity(Activity activity) {
    	if (activityList == null)
    		activityList = new ArrayList<Activity>();
    	activityList.add(activity);
    }

    /**
     * ArrayList.remove(Object) drops only the first matching entry, so an activity added twice
     * stays listed once after one call.
     */
    public void removeActivity(Activity activity) {
    	if (activityList != null)
    		activityList.remove(activity);
    }
    
    /**
     * The list is dropped afterwards, so a second call finishes nothing.
     */
    public void removeActivitys() {
    	if (activityList != null) {
        	for (Activity activity : activityList) {
        		activity.finish();
        	}
        	activityList = null;
        }
    }
}
