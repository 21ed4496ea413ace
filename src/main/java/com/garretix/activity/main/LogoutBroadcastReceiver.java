/*
 * Handles the logout broadcast by clearing the session through SysConfigTool.logout and then
 * showing a logout dialog. The dialog's confirm button relaunches StartActivity in a new task and
 * asks BendiApp to remove its tracked activities. The context from the latest onReceive is kept in
 * a field so the click listener, which runs later, can use it.
 */
package com.garretix.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garretix.common.BendiApp;
import com.garretix.tools.SysConfigTool;
import com.garretix.view.ConfirmDialog;
import com.garretix.view.LogoutDialog;

public class LogoutBroadcastReceiver extends BroadcastReceiver {

    public static final String LOGOUT_BROADCAST_RECEIVER = "com.garretix.logout.receiver";
    /**
     * Set on each onReceive and read by the listeners after onReceive has returned, so it holds
     * whichever context received the most recent broadcast.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String action = intent.getAction();
        switch (action) {
            case LOGOUT_BROADCAST_RECEIVER:
                SysConfigTool.logout();
                try {
                    LogoutDialog.show(context, ok);
                } catch (Exception e) {
                }
                break;
        }
    }

    private View.OnClickListener ok = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ConfirmDialog.dismiss(context);
            Intent intentS = new Intent(context, StartActivity.class);
            intentS.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentS);
            BendiApp.getInstance().removeActivitys();
        }
    };

    private View.OnClickListener cancel = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ConfirmDialog.dismiss(context);
        }
    };

}
