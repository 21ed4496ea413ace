// Stand-in for Xiaomi MiPush PushMessageReceiver: a BroadcastReceiver that hands a delivered message to its callbacks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * No push service runs here. A broadcast that carries a MiPushMessage under KEY_MESSAGE (with
 * KEY_CLICKED true for a tapped notification) or a MiPushCommandMessage under KEY_COMMAND is
 * handed to the matching callback; other intents are ignored.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String KEY_MESSAGE = "mipush_message";
	public static final String KEY_CLICKED = "mipush_clicked";
	public static final String KEY_COMMAND = "mipush_command";

	@Override
	public void onReceive(Context context, Intent intent) {
		Object message = intent.getSerializableExtra(KEY_MESSAGE);
		if (message instanceof MiPushMessage) {
			if (intent.getBooleanExtra(KEY_CLICKED, false)) {
				onNotificationMessageClicked(context, (MiPushMessage) message);
			} else {
				onNotificationMessageArrived(context, (MiPushMessage) message);
			}
			return;
		}
		Object command = intent.getSerializableExtra(KEY_COMMAND);
		if (command instanceof MiPushCommandMessage) {
			MiPushCommandMessage cmd = (MiPushCommandMessage) command;
			if ("register".equals(cmd.getCommand())) {
				onReceiveRegisterResult(context, cmd);
			}
			onCommandResult(context, cmd);
		}
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}
}
