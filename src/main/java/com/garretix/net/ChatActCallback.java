/*
 * Callback contract taking a message with an ack flag and int type, a profile request, and an
 * image progress listener per position.
 */
package com.garretix.net;

import com.garretix.controller.ChatController;
import com.garretix.entity.IMessageData;

public interface ChatActCallback {
	int LONG_CLICK = 1;
	int RECENT_MSG = 0;

	void callback(IMessageData current, boolean isSendAck, int type);
	void toGetProfile(String position);

	void setImgProgressListener(int position, ChatController.ImageProgressListener listener);
}
