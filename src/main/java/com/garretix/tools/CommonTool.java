/*
 * Static helpers shared across the app: network checks, reading and packing the app version,
 * toasts, a global click throttle, dp/px conversion, phone and password length checks, distance
 * text, soft-keyboard control and a dialog shown when location fails. Methods without a Context
 * parameter use the application context held in a static field, while the others use the caller's.
 * The click throttle keeps one timestamp for the whole process, so every caller shares the same
 * window.
 */
package com.garretix.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.garretix.R;
import com.garretix.common.BendiApp;
import com.garretix.common.L;
import com.garretix.view.ConfirmDialog;
import com.garretix.view.ConfirmDialog2;

import java.text.DecimalFormat;

/**
 * 常用工具类
 *
 */
public class CommonTool
{

    /**
     * Read once when the class is initialized, so BendiApp.getInstance() must already return the
     * running application before any member of this class is first used.
     */
    private static Context context = BendiApp.getInstance().getApplicationContext();
    
    /**
     * 网络是否可用
     * 
     * @return
     */
    public static boolean isNetworkAvailable()
    {
        // Uses the shared application context, not a caller's, and returns false when the service
        // or an active network is missing.
        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null)
        {
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            if (info != null)
            {
                return info.isAvailable();
            }
        }
        return false;
    }
    
    /**
     * 获得当前网络类型名称
     * 
     * @return
     */
    public static String getNetworkTypeName(Context _context)
    {
        String typeName = "";
        ConnectivityManager connMgr = (ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the result stays the empty string.
        if (connMgr.getActiveNetworkInfo() != null)
        {
            typeName = connMgr.getActiveNetworkInfo().getTypeName();
        }
        return typeName;
    }
    
    /**
     * 获得程序版本号
     * 
     * @param _context
     * @return
     * @throws Exception
     */
    public static int getVersion(Context _context) throws Exception
    {
        
        String version = getVersionName(_context);
        String split = "\\.";
        String[] versionStr = version.trim().split(split);
        // Each dot-separated part of the version name fills one of three slots, and slots with no
        // part stay 0. For example '2.3.15' gives 2*10000000 + 3*10000 + 15 = 20030015, so
        // versions compare as plain ints as long as the middle part stays below 1000 and the last
        // below 10000.
        int[] intVersion = new int[3];
        
        for (int i = 0; i < versionStr.length; i++)
        {
            intVersion[i] = StringTool.String2Int(versionStr[i]);
        }
        
        int ret = 0;
        ret = intVersion[0] * 10000000;
        ret += intVersion[1] * 10000;
        ret += intVersion[2];
        
        return ret;
    }
    
    /**
     * 获得程序版本名称
     * 
     * @param _context
     * @return
     * @throws Exception
     */
    public static String getVersionName(Context _context) throws Exception
    {
        // 获取packagemanager的实例
        PackageManager packageManager = _context.getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = packageManager.getPackageInfo(_context.getPackageName(), 0);
        String version = packInfo.versionName;
        return version;
    }
    
    public static void showToast(Context context,String mString)
    {
    	// A null context shows nothing instead of throwing.
    	if(context!=null)
    	{
    	Toast.makeText(context, mString, Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * Time of the last click that was let through, shared by every caller in the process.
     */
    private static long lastClickTime;  
    public final static long FAST_DOUBLE_CLICK_1 = 800; //两次点击间隔不能少于800ms  
    public final static long FAST_DOUBLE_CLICK_2 = 500; //两次点击间隔不能少于500ms 
    public final static long FAST_DOUBLE_CLICK_3 = 300; //两次点击间隔不能少于300ms 
    /** 
     * 判断2次点击时间是否小于预定时间 
     * 如果是，则判定为连续点击事件 
     * @return 
     */  
    public static boolean isFastDoubleClick(long click_time)   
    {  
        long time = System.currentTimeMillis();      
        if ( time - lastClickTime < click_time)   
        {        
            return true;          
        }          
        // Only accepted clicks move the timestamp, so a burst is measured from its first click:
        // with an 800 ms window, clicks at t, t+500 and t+900 return false, true, false.
        lastClickTime = time;         
        return false;      
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip( Context context, float pxValue )
    {
    	float scale = context.getResources().getDisplayMetrics().density;
    	// Adding 0.5 before the int cast rounds positive values to the nearest whole number: at
    	// density 2.0, 45 px gives 22.5 + 0.5 = 23 dp.
    	return (int) (pxValue / scale + 0.5f);
    }
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px( Context context, float dipValue )
    {
    	float scale = context.getResources().getDisplayMetrics().density;
    	// Same rounding: 10 dp at density 1.5 gives 15.5, which the cast turns into 15 px.
    	return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 判断手机号码是否正确
     */
    public static boolean isMobile(String mobille)
    {
    	// 长度须大于6位
    	return !TextUtils.isEmpty(mobille)?mobille.length()>6:false; 
    }

    /**
     * 判断用户密码长度是否正确
     */
    public static boolean isPasswLength(String passw)
    {
    	 //密码6-18位
    	 return !TextUtils.isEmpty(passw)?(passw.length()>=6&&passw.length()<=18):false; 
    }

     public static void log(String string)
     {
    	 L.i("debug log", string);
     }
    
     /**
      * Distance is in kilometres. Below 0.1 the localized nearby text is used. Below 1 the '0.00'
      * pattern keeps the leading zero (0.5 gives '0.50km'), and from 1 up '#.00' is used (3.456
      * gives '3.46km'). '#.00' would print '.50' for values under 1, which is why the ranges are
      * split.
      */
     public static String toDistance(double distance) {
			String str ="";
			if (distance<0.1) {
				str = context.getResources().getString(R.string.nearby);
			}else if (distance<1) {
				str = doubleT(distance)+"km";
			}else {
				str = doubleTwo(distance)+"km";
			}
			return str;
		}
		
		/**
		 * Below 1 km the value is shown in whole metres, so 0.35 becomes 350 and prints '350m'.
		 * From 1 km up one decimal is kept, so 2.34 prints '2.3km'.
		 */
		public static String toDistanceOne(double distance) {
			String str ="";
			if (distance<0.1) {
				str = context.getResources().getString(R.string.nearby);
			}else if (distance<1) {
				str = doubleO(distance*1000)+"m";
			}else {
				str = doubleOne(distance)+"km";
			}
			return str;
		}
		
		public static String doubleTwo(double distance) {
			DecimalFormat df = new DecimalFormat("#.00");
			return df.format(distance);
		}
	     
		public static String doubleT(double distance) {
			DecimalFormat df = new DecimalFormat("0.00");
			return df.format(distance);
		}
		public static String doubleO(double distance) {
			DecimalFormat df = new DecimalFormat("0");
			return df.format(distance);
		}
		
		public static String doubleOne(double distance) {
			DecimalFormat df = new DecimalFormat("#.0");
			return df.format(distance);
		}
		
		
		/**
		 * Focus is requested before the keyboard is asked for, so typed input goes to this field.
		 */
		public static void edtFocusable(EditText et) {
			et.setFocusable(true);
			et.setFocusableInTouchMode(true);
			et.requestFocus();
			InputMethodManager imm = (InputMethodManager) et.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(et, 0);
		}
		
		public static void hideSoftInput(View view){
			InputMethodManager imm = (InputMethodManager) view.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hiding goes through the view's window token, so the view has to be attached to a
			// window for this to take effect.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);//  隐藏键盘
		}
		
		public static void showSoftInput(View view){
			InputMethodManager imm = (InputMethodManager) view.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, 0);//显示键盘
		}
	
	/**
	 * When DeviceTool.isGPSOPen reports false, shows a two-button dialog: confirm closes it and
	 * opens the system location settings, and the other button only closes it. Otherwise a
	 * one-button dialog says the location could not be obtained. The passed context both hosts the
	 * dialog and starts the settings screen.
	 */
	public static void getLocationFail(final Context context){
		if(!DeviceTool.isGPSOPen(context)){
			String title = context.getResources().getString(R.string.remind);
			String message = context.getResources().getString(R.string.location_setting);
			ConfirmDialog.show(context, title, message, new OnClickListener() {
				@Override
				public void onClick(View v) {
						ConfirmDialog.dismiss(context);
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); 			          
			            context.startActivity(intent);
					}
			}, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ConfirmDialog.dismiss(context);
				}
			});

		}else{
			String title = context.getResources().getString(R.string.remind);
			String message = context.getResources().getString(R.string.get_location_fail);
			ConfirmDialog2.show(context, title, message, new OnClickListener() {
				@Override
				public void onClick(View v) {
						ConfirmDialog2.dismiss(context);
				}
			});
		}
	}
}
