/*
 * Static entry points, each of which builds one protocol object, fills its RequestParams and calls
 * sendRequest with the caller's Handler and what. Results arrive later as that protocol's
 * messages. A new protocol object per call keeps handler and what from being shared between
 * requests. The third argument of sendRequest is a method code, 0, 1 or 2, which BaseProtocol
 * matches against the TypeConstants values.
 */
package com.garretix.service;

import android.os.Handler;

import com.garretix.RichTextImage;
import com.garretix.protocol.status.StatusLogProtocol;
import com.garretix.protocol.status.StatusMyTagsProtocol;
import com.garretix.protocol.status.StatusRecommTagsProtocol;
import com.garretix.protocol.upload.UploadRichTextImageProtocol;
import com.garretix.protocol.user.UserInvitesProtocol;
import com.garretix.protocol.user.UserNotifysDeleteProtocol;
import com.garretix.protocol.user.UserNotifysProtocol;
import com.garretix.protocol.user.UserStrangeMessagesDeleteProtocol;
import com.garretix.protocol.user.UserStrangeMessagesProtocol;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 新版接口中 ProtocolManager 没有的请求; 其余(关注, 评论, 赞, 详情, 标签搜索, 联系人…)
 * 直接用 ProtocolManager。
 */
public class FollowApi {

	/**
	 * 记录对动态的一次操作, 如 "view"
	 */
	public static void addLog(Handler handler, int what, String statusid, String type) {
		StatusLogProtocol sip = new StatusLogProtocol();

		RequestParams params = new RequestParams();
		params.put("statusid", statusid);
		params.put("type", type);

		sip.addParams(params);
		sip.setId(statusid);
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 推荐标签与活跃标签
	 */
	public static void loadRecommendTags(Handler handler, int what) {
		StatusRecommTagsProtocol sip = new StatusRecommTagsProtocol();
		// An empty RequestParams is still passed, so the request goes out with no parameters
		// rather than a null params object.
		sip.addParams(new RequestParams());
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 当前用户常用的标签
	 */
	public static void loadTagResults(Handler handler, int what) {
		StatusMyTagsProtocol sip = new StatusMyTagsProtocol();
		sip.addParams(new RequestParams());
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 我邀请的用户
	 * 
	 * @param startid 为空时表示第一页
	 */
	public static void fetchInvites(Handler handler, int what, String startid, int count) {
		UserInvitesProtocol sip = new UserInvitesProtocol();

		RequestParams params = new RequestParams();
		params.put("startid", startid);
		params.put("count", count);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 一类通知: user/notifys 加 type(1 赞, 91 评论/回复/@/关注, 99 系统)
	 */
	public static void loadNotifys(Handler handler, int what, double latitude, double longitude,
			String startid, int count, int type) {
		UserNotifysProtocol sip = new UserNotifysProtocol();

		RequestParams params = new RequestParams();
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("startid", startid);
		params.put("count", count);
		params.put("type", type);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 清空一类通知
	 */
	public static void clearNotifys(Handler handler, int what, int type) {
		UserNotifysDeleteProtocol sip = new UserNotifysDeleteProtocol();

		RequestParams params = new RequestParams();
		params.put("type", type);

		sip.addParams(params);
		// Method code 2, where the list loaders here use 1.
		sip.sendRequest(handler, what, 2);
	}

	/**
	 * 陌生人消息
	 */
	public static void loadStrangeMessages(Handler handler, int what, String startid, int count) {
		UserStrangeMessagesProtocol sip = new UserStrangeMessagesProtocol();

		RequestParams params = new RequestParams();
		params.put("startid", startid);
		params.put("count", count);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * Clears all stranger messages; success arrives as a bare what.
	 */
	public static void clearStrangeMessages(Handler handler, int what) {
		UserStrangeMessagesDeleteProtocol sip = new UserStrangeMessagesDeleteProtocol();
		sip.addParams(new RequestParams());
		// Same path as loadStrangeMessages, which uses code 1; the method code is what differs
		// between the two requests.
		sip.sendRequest(handler, what, 2);
	}

	/**
	 * 上传长文插图, 结果写回 image(见 UploadRichTextImageProtocol)
	 */
	public static void uploadImage(Handler handler, int what, RichTextImage image, File file) {
		UploadRichTextImageProtocol sip = new UploadRichTextImageProtocol(image);
		// Must come before sendRequest, because it selects the upload host and enables progress
		// messages.
		sip.isFileUpload(true);

		RequestParams params = new RequestParams();
		try {
			// put with a File throws FileNotFoundException if the file is missing; the catch then
			// reports failure without any network call.
			params.put("image", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Reports the same shape as a failed upload, type 0 with the image as obj, and queues
			// it before uploadImage returns.
			image.setType(0);
			handler.sendMessage(handler.obtainMessage(what, image));
			return;
		}
		sip.addParams(params);
		// 120000 ms is two minutes; the helper's timeout is static, so later requests keep it too.
		sip.setTimeout(120000);
		// Method code 0, the same as addLog uses.
		sip.sendRequest(handler, what, 0);
	}
}
