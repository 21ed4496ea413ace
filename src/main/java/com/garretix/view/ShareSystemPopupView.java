/*
 * Builds and shows a centered popup grid of the installed activities that accept a plain-text
 * ACTION_SEND, and on a tap either copies a link or sends an explicit send intent to the chosen
 * activity. getShareAppList asks getShareApps for the matching activities, wraps each one in an
 * AppInfo, drops a few package and activity names, and for type 200983 puts a copy-link entry
 * first. ShareCustomAdapter binds that list to the grid through a view holder. The click listener
 * reads the status and type given to the constructor, so the text that is shared depends on which
 * constructor built the object.
 */
package com.garretix.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.entity.Status;
import com.garretix.entity.User;
import com.garretix.tools.SysConfigTool;
import com.garretix.tools.ViewTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShareSystemPopupView {

    private Context context;

    private Status status;

    private User user;

    private float scale;

    /**
     * Picks both the list contents and the shared text: 200983 adds the copy-link entry and sends
     * the author name plus a moment link, 200984 sends a fixed string, and any other value sends
     * no text extra.
     */
    private int type;

    /**
     * Leaves status, user and type unset, so type is 0 and neither text branch runs when an app is
     * chosen.
     */
    public ShareSystemPopupView(Context context) {
        this.context = context;
    }

    public ShareSystemPopupView(Context context, Status status, int type) {
        this.context = context;
        this.status = status;
        this.type = type;
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        scale = dm.density;

    }

    public ShareSystemPopupView(Context context, User user, int type) {
        this.context = context;
        this.user = user;
        this.type = type;
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        scale = dm.density;

    }

    /**
     * Each call builds a new popup, fills the grid from a fresh package query and shows it
     * centered in the parent's window; the width wraps its content and the height is taken from
     * SysConfigTool.screenWith.
     */
    public void initSharePopupWindow(View parent) {
        PopupWindow sharePopupWindow = null;
        if (null == sharePopupWindow) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.share_system_popup_view, null);
            sharePopupWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    SysConfigTool.screenWith);

            GridView shareList = (GridView) view.findViewById(R.id.share_list);
            // A fully transparent color as the selector means a tapped cell shows no highlight.
            shareList.setSelector(new ColorDrawable(0));
            // This can be null when the query returns null; the adapter turns null into an empty
            // list so the grid just shows nothing.
            final List<AppInfo> shareAppInfos = getShareAppList();
            final ShareCustomAdapter adapter = new ShareCustomAdapter(context,
                    shareAppInfos);
            shareList.setAdapter(adapter);
            // A final copy lets the anonymous listener reach the popup and close it after a
            // choice.
            final PopupWindow pw = sharePopupWindow;
            shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    AppInfo appInfo = (AppInfo) adapter.getItem(position);
                    String appName = context.getResources().getString(
                            R.string.copy_link);
                    // The copy-link entry is recognized only by its label matching the copy_link
                    // string, since it has no package or class name; an app whose label equals
                    // that string takes this path too.
                    if (TextUtils.equals(appName, appInfo.getAppName())) {
                            ViewTool.copeText(context, "http://share.example/moment/"+status.getId());
                    } else {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // The explicit component sends the intent straight to the chosen activity
                        // instead of opening the system chooser.
                        shareIntent.setComponent(new ComponentName(appInfo
                                .getAppPkgName(), appInfo
                                .getAppLauncherClassName()));

                        shareIntent.setType("text/plain");
                        // Needs a non-null status with a user: the share_reply_local format
                        // receives the author's name and the moment id is appended after it.
                        if (type == 200983) {

                            String str  = context.getResources()
                                    .getString(R.string.share_reply_local);
                            
                            shareIntent.putExtra(Intent.EXTRA_TEXT,
                                    String.format(str, status.getUser().getName())
                                    + "http://share.example/moment/"+status.getId());
                            
                            
                        } else if (type == 200984) {
                            // This branch shares only the fixed string, with no link or status
                            // data.
                            String text = context
                                    .getResources()
                                    .getString(
                                            R.string.Share_Bendi_to_Friends_reply);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, text);

                        }
                       
                        // Starting an activity from a Context that is not an Activity requires
                        // FLAG_ACTIVITY_NEW_TASK, and the context here can be of any kind.
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(shareIntent);
                    }
                    // Closing runs after both branches, so the popup goes away whether a link was
                    // copied or an app was launched.
                    if (null != pw && pw.isShowing()) {
                        pw.dismiss();
                    }
                }
            });
        }
        // Focusable and outside-touchable together with a background drawable make a touch outside
        // the popup, or the back key, dismiss it.
        sharePopupWindow.setFocusable(true);
        sharePopupWindow.setOutsideTouchable(true);
        sharePopupWindow.setBackgroundDrawable(context.getResources()
                .getDrawable(R.drawable.transparent_background));
        sharePopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Feeds AppInfo rows to the grid; item ids are just positions, and each row shows the icon and
     * label loaded from the package manager.
     */
    class ShareCustomAdapter extends BaseAdapter {
        Context context;

        List<AppInfo> shareAppInfos;

        public ShareCustomAdapter(Context context, List<AppInfo> shareAppInfos) {
            // Replacing null with an empty list keeps getCount and getItem from failing when the
            // package query returned nothing.
            if (null == shareAppInfos) {
                shareAppInfos = new ArrayList<AppInfo>();
            }
            this.context = context;
            this.shareAppInfos = shareAppInfos;
        }

        public int getCount() {
            return shareAppInfos.size();
        }

        public Object getItem(int position) {
            return shareAppInfos.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled cells keep their MyHolder in the view tag, so findViewById runs only when a
         * cell is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            MyHolder myHolder = null;
            if (null == convertView) {
                myHolder = new MyHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.share_system_popup_item, null);
                myHolder.icon = (ImageView) convertView
                        .findViewById(R.id.share_item_icon);
                myHolder.tvname = (TextView) convertView
                        .findViewById(R.id.share_item_name);
                convertView.setTag(myHolder);
            } else {
                myHolder = (MyHolder) convertView.getTag();
            }
            AppInfo appinfo = shareAppInfos.get(position);
            myHolder.icon.setImageDrawable(appinfo.getAppIcon());
            myHolder.tvname.setText(appinfo.getAppName());
            return convertView;

        }

        class MyHolder {
            ImageView icon;

            TextView tvname;
        }
    }

    /**
     * One row of the share grid; the copy-link row has only a name and an icon, with the package
     * and class names left null.
     */
    class AppInfo {
        private String appName;

        private String appPkgName;

        private String appLauncherClassName;
        
        private Drawable appIcon;

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getAppPkgName() {
            return appPkgName;
        }

        public void setAppPkgName(String appPkgName) {
            this.appPkgName = appPkgName;
        }

        public Drawable getAppIcon() {
            return appIcon;
        }

        public void setAppIcon(Drawable appIcon) {
            this.appIcon = appIcon;
        }

        public String getAppLauncherClassName() {
            return appLauncherClassName;
        }

        public void setAppLauncherClassName(String appLauncherClassName) {
            this.appLauncherClassName = appLauncherClassName;
        }
    }

    /**
     * Turns each ResolveInfo into an AppInfo in query order, skipping the excluded names; returns
     * null only when getShareApps returned null, and then no copy-link entry is added.
     */
    private List<AppInfo> getShareAppList() {
        List<AppInfo> shareAppInfos = new ArrayList<AppInfo>();
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = getShareApps(context);
        if (null != resolveInfos) {
            Iterator<ResolveInfo> iter = resolveInfos.iterator();
            while (iter.hasNext()) {
                ResolveInfo resolveInfo = (ResolveInfo) iter.next();
                AppInfo appInfo = new AppInfo();
                // Label and icon are loaded before the exclusion check, so excluded apps still
                // cost one label and icon load each.
                String packegNmae = resolveInfo.activityInfo.packageName;
                appInfo.setAppPkgName(packegNmae);
                appInfo.setAppLauncherClassName(resolveInfo.activityInfo.name);
                appInfo.setAppName(resolveInfo.loadLabel(packageManager)
                        .toString());
                appInfo.setAppIcon(resolveInfo.loadIcon(packageManager));
                // QQ, Weibo and WeChat are left out of the system share list
                if (resolveInfo.activityInfo.name
                        .equalsIgnoreCase("com.tencent.mobileqq.activity.JumpActivity")
                        || packegNmae.equalsIgnoreCase("com.sina.weibo")
                        || packegNmae.equalsIgnoreCase("com.tencent.mm")) {
                    continue;
                } else {
                    shareAppInfos.add(appInfo);
                }
            }
            
            //add copy link
            if(type == 200983){
                AppInfo appInfo = new AppInfo();
                String packegNmae = context.getResources().getString(R.string.copy_link);
                Resources res = context.getResources();
                Drawable de = new BitmapDrawable(res,BitmapFactory.decodeResource(res, android.R.drawable.ic_menu_crop));
                appInfo.setAppName(packegNmae);
                appInfo.setAppIcon(de);
                shareAppInfos.add(0, appInfo);
                
            }
        } else {
            shareAppInfos = null;
        }
        return shareAppInfos;
    }

    /**
     * Asks the package manager for every activity that can handle a plain-text ACTION_SEND in the
     * default category; with flags 0 the result is the unfiltered match list, which then replaces
     * the empty list made first.
     */
    public List<ResolveInfo> getShareApps(Context context) {
        List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");
        PackageManager pManager = context.getPackageManager();
        mApps = pManager.queryIntentActivities(intent, 0);
        return mApps;
    }
}
