/*
 * Turns each app action into one server request. Every static method builds a new protocol object
 * for its endpoint, fills a RequestParams with the caller's values, attaches it with addParams,
 * and calls sendRequest with the caller's Handler, a message code what, and a mode number of 0, 1
 * or 2. The class holds no fields, so calls share no state, can come in any order, and each builds
 * its own objects. Every password and most phone numbers pass through RC4.Encrypt before they are
 * added. Several status calls also hand the status id to setId, and the upload methods mark their
 * protocol as a file upload.
 */
package com.garretix.protocol;

import android.os.Handler;
import android.util.Base64;

import com.garretix.common.L;
import com.garretix.protocol.area.AreaAoiProtocol;
import com.garretix.protocol.area.AreaFavoriteDeleteProtocol;
import com.garretix.protocol.area.AreaFavoritePostProtocol;
import com.garretix.protocol.area.AreaHotsProtocol;
import com.garretix.protocol.area.AreaLatestProtocol;
import com.garretix.protocol.area.AreaNearbyProtocol;
import com.garretix.protocol.area.AreaNearestProtocol;
import com.garretix.protocol.area.AreaRangeProtocol;
import com.garretix.protocol.area.AreaRecommProtocol;
import com.garretix.protocol.area.AreaSearchProtocol;
import com.garretix.protocol.area.AreaTimelineProtocol;
import com.garretix.protocol.group.GroupAOIProtocol;
import com.garretix.protocol.group.GroupCoverDefinesProtocol;
import com.garretix.protocol.group.GroupCreateProtocol;
import com.garretix.protocol.group.GroupCurrentProtocol;
import com.garretix.protocol.group.GroupLastMessagesProtocol;
import com.garretix.protocol.group.GroupMembersProtocol;
import com.garretix.protocol.im.IMFriendsProtocol;
import com.garretix.protocol.square.SquareHotsProtocol;
import com.garretix.protocol.square.SquareLocalHotsProtocol;
import com.garretix.protocol.status.StatusAverseProtocol;
import com.garretix.protocol.status.StatusCommentDeleteProtocol;
import com.garretix.protocol.status.StatusCommentProtocol;
import com.garretix.protocol.status.StatusCommentsProtocol;
import com.garretix.protocol.status.StatusComposeProtocol;
import com.garretix.protocol.status.StatusContentProtocol;
import com.garretix.protocol.status.StatusCountProtocol;
import com.garretix.protocol.status.StatusDeleteProtocol;
import com.garretix.protocol.status.StatusDetailProtocol;
import com.garretix.protocol.status.StatusFindTagsProtocol;
import com.garretix.protocol.status.StatusLocalProtocol;
import com.garretix.protocol.status.StatusPraiseDeleteProtocol;
import com.garretix.protocol.status.StatusPraisePostProtocol;
import com.garretix.protocol.status.StatusPraisesProtocol;
import com.garretix.protocol.status.StatusSearchProtocol;
import com.garretix.protocol.status.StatusTagLineProtocol;
import com.garretix.protocol.status.StatusTimeLineProtocol;
import com.garretix.protocol.sys.SysCrashLogProtocol;
import com.garretix.protocol.sys.SysDeviceTokenProtocol;
import com.garretix.protocol.sys.SysEventLogProtocol;
import com.garretix.protocol.sys.SysInterfaceProtocol;
import com.garretix.protocol.sys.SysLogProtocol;
import com.garretix.protocol.sys.SysPushTokenProtocol;
import com.garretix.protocol.sys.SysUpgradeProtocol;
import com.garretix.protocol.upload.UploadImageProtocol;
import com.garretix.protocol.upload.UploadMessageProtocol;
import com.garretix.protocol.user.UserAreasProtocol;
import com.garretix.protocol.user.UserBlockDeleteProtocol;
import com.garretix.protocol.user.UserBlockPostProtocol;
import com.garretix.protocol.user.UserBlocksProtocol;
import com.garretix.protocol.user.UserCircleProtocol;
import com.garretix.protocol.user.UserComplainProtocol;
import com.garretix.protocol.user.UserExcludeDeleteProtocol;
import com.garretix.protocol.user.UserExcludePostProtocol;
import com.garretix.protocol.user.UserExcludesProtocol;
import com.garretix.protocol.user.UserFansProtocol;
import com.garretix.protocol.user.UserFeedbackProtocol;
import com.garretix.protocol.user.UserFindProtocol;
import com.garretix.protocol.user.UserFollowDeleteProtocol;
import com.garretix.protocol.user.UserFollowPostProtocol;
import com.garretix.protocol.user.UserFollowsProtocol;
import com.garretix.protocol.user.UserLoginProtocol;
import com.garretix.protocol.user.UserLogoutProtocol;
import com.garretix.protocol.user.UserNewNotifysProtocol;
import com.garretix.protocol.user.UserNotifysProtocol;
import com.garretix.protocol.user.UserPasswordChangeProtocol;
import com.garretix.protocol.user.UserPasswordResetProtocol;
import com.garretix.protocol.user.UserPhoneChangeStep1GetProtocol;
import com.garretix.protocol.user.UserPhoneChangeStep2GetProtocol;
import com.garretix.protocol.user.UserPhoneChangeStep2PostProtocol;
import com.garretix.protocol.user.UserPraisesProtocol;
import com.garretix.protocol.user.UserProfileGetProtocol;
import com.garretix.protocol.user.UserProfilePostProtocol;
import com.garretix.protocol.user.UserRefreshAccessTokenProtocol;
import com.garretix.protocol.user.UserRegisterProtocol;
import com.garretix.protocol.user.UserSettingsGetProtocol;
import com.garretix.protocol.user.UserSettingsPostProtocol;
import com.garretix.protocol.user.UserVerifyCodeGetProtocol;
import com.garretix.protocol.user.UserVerifyCodePostProtocol;
import com.garretix.tools.DeviceTool;
import com.garretix.tools.RC4;
import com.garretix.tools.SysConfigTool;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;

/** 接口协议管理业务类 */
public class ProtocolManager {

	/**
	 * 获取接口配置
	 * 
	 * @param handler
	 * @param what
	 * 
	 */
	public static void getSysInterface(Handler handler, int what) {
		SysInterfaceProtocol sip = new SysInterfaceProtocol();

		// Only two values go out: the fixed app key and the version string that SysConfigTool
		// reports at the moment of the call.
		RequestParams params = new RequestParams();
		params.put("appkey", "YOUR_APP_KEY");
		params.put("ver", SysConfigTool.getVersion());

		sip.addParams(params);
		// Mode 1 is passed here, as in most of the read-style lookups below, while the
		// device-token request that follows uses 0.
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 获取token
	 * 
	 * @param handler
	 * @param what
	 * 
	 */
	public static void getSysDeviceToken(Handler handler, int what) {
		SysDeviceTokenProtocol sip = new SysDeviceTokenProtocol();

		// The token request sends the app credentials plus a device profile. Each value is read
		// from DeviceTool or SysConfigTool when the call is made, so nothing is cached between
		// calls.
		RequestParams params = new RequestParams();
		params.put("appkey", "YOUR_APP_KEY");
		params.put("secret", "YOUR_APP_SECRET");
		params.put("ver", SysConfigTool.getVersion());
		// Takes the second element of the array returned by getKeyPair and turns it into bytes
		// with toByteArray. The array must hold at least two entries, or this line throws
		// ArrayIndexOutOfBoundsException before any request exists.
		byte[] pkeya = SysConfigTool.getKeyPair()[1].toByteArray();
		// Base64.DEFAULT inserts line breaks into long output and ends with a newline, so the
		// string stored under pkeya carries those characters.
		params.put("pkeya", new String(Base64.encode(pkeya, Base64.DEFAULT)));
		// The device id, language, MAC and model are each a single DeviceTool call, so their
		// formats are whatever those helpers return.
		params.put("udid", DeviceTool.getDeviceId());
		params.put("bundle", "com.garretix");
		params.put("os", "Android");
		params.put("language", DeviceTool.getLanguage());
		params.put("mac", DeviceTool.getMac());
		// Width comes first and is joined to the height with a literal plus sign: a 1080 by 1920
		// window is sent as "1080+1920".
		params.put("screen",
				DeviceTool.getWindowWidth() + "+" + DeviceTool.getWindowHeigh());
		params.put("model", DeviceTool.getModel());
		params.put("jailbreak", DeviceTool.getJailbreak());

		sip.addParams(params);
		// Unlike getSysInterface, this request goes out with mode 0.
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 刷新accesstoken
	 * 
	 * @param handler
	 * @param what
	 * 
	 */
	public static void getSysRefreshAccessToken(Handler handler, int what,
			String token) {
		// No RequestParams is built and addParams is never called, so the protocol is dispatched
		// with only the handler, what and mode 0.
		UserRefreshAccessTokenProtocol sip = new UserRefreshAccessTokenProtocol();
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 软件升级
	 * 
	 * @param handler
	 * @param what
	 * 
	 */
	public static void getSysUpgrade(Handler handler, int what, int ver) {
		SysUpgradeProtocol sip = new SysUpgradeProtocol();

		RequestParams params = new RequestParams();
		// ver here is the caller's integer and not SysConfigTool.getVersion(), so the caller
		// chooses which version number is reported.
		params.put("ver", ver);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 设置推送token
	 * 
	 * @param handler
	 * @param what
	 * 
	 */
	public static void getSysPushToken(Handler handler, int what,
			String pushtoken) {
		SysPushTokenProtocol sip = new SysPushTokenProtocol();

		RequestParams params = new RequestParams();
		// The push token string is forwarded unchanged as the only parameter.
		params.put("pushtoken", pushtoken);

		sip.addParams(params);
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 日志设置
	 * 
	 * @param handler
	 * @param what
	 * 
	 */
	public static void getSysLog(Handler handler, int what, String log) {
		SysLogProtocol sip = new SysLogProtocol();

		RequestParams params = new RequestParams();
		// The log text is sent as one string under the key log, with no splitting or size limit
		// applied here.
		params.put("log", log);

		sip.addParams(params);
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 事件上报
	 * 
	 * @param handler
	 * @param what
	 * 
	 */
	public static void getSysEventLog(Handler handler, int what, String events) {
		SysEventLogProtocol sip = new SysEventLogProtocol();

		RequestParams params = new RequestParams();
		// events arrives already packed into one string, so any batching or formatting is the
		// caller's job.
		params.put("events", events);

		sip.addParams(params);
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 崩溃上报
	 * 
	 * @param handler
	 * @param what
	 * 
	 */
	public static void getSysCrashLog(Handler handler, int what, String crashs) {
		SysCrashLogProtocol sip = new SysCrashLogProtocol();

		RequestParams params = new RequestParams();
		// The crash text is forwarded as given under the key crashs, using the same pattern as the
		// event and log uploads.
		params.put("crashs", crashs);

		sip.addParams(params);
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 反馈建议
	 * 
	 * @param handler
	 * @param what
	 * 
	 */
	public static void getSysFeedback(Handler handler, int what, String title,
			String content) {
		// Although the method name groups it with the sys calls, it builds a UserFeedbackProtocol
		// and sends the title and content under two keys.
		UserFeedbackProtocol sip = new UserFeedbackProtocol();

		RequestParams params = new RequestParams();
		params.put("title", title);
		params.put("content", content);

		sip.addParams(params);
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 举报
	 * 
	 * @param handler
	 * @param what
	 * 
	 */
	public static void getSysComplain(Handler handler, int what, int type,
			String id, String name, String content) {
		UserComplainProtocol sip = new UserComplainProtocol();

		RequestParams params = new RequestParams();
		// type is an int while id, name and content are Strings. RequestParams turns the int into
		// its decimal text, so a type of 3 is sent as "3".
		params.put("type", type);
		params.put("id", id);
		params.put("name", name);
		params.put("content", content);

		sip.addParams(params);
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 获取验证码
	 * 
	 * @param handler
	 * @param what
	 * 
	 */
	public static void getUserVerifyCode(Handler handler, int what, int type,
			int country, String phone) {
		// This overload asks for a code and sends with mode 1. The six-argument overload below
		// submits the received code with mode 0.
		UserVerifyCodeGetProtocol sip = new UserVerifyCodeGetProtocol();

		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("country", country);
		// phone.getBytes() uses the platform default charset. A null phone throws
		// NullPointerException here, before any request is built.
		String ePhone = RC4.Encrypt(phone.getBytes());
		params.put("phone", ePhone);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 比较获取验证码
	 * 
	 * @param handler
	 * @param what
	 * 
	 */
	public static void getUserVerifyCode(Handler handler, int what, int type,
			int country, String phone, String verify_code) {
		UserVerifyCodePostProtocol sip = new UserVerifyCodePostProtocol();

		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("country", country);
		// The phone is encrypted exactly as in the request overload, and the caller's verify_code
		// string is added beside it as given.
		String ePhone = RC4.Encrypt(phone.getBytes());
		params.put("phone", ePhone);
		params.put("verify_code", verify_code);

		sip.addParams(params);
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 注册
	 * 
	 * @param handler
	 * @param what
	 * @param name
	 * @param password
	 * @param phone
	 *            国家码＋手机号
	 */
	public static void getUserRegister(Handler handler, int what,
			int verify_code, int country, String phone, String name,
			String password, int sex) {
		UserRegisterProtocol sip = new UserRegisterProtocol();
		// Both values are encrypted before RequestParams is created, so a null phone or password
		// aborts with NullPointerException and nothing is sent.
		String ePhone = RC4.Encrypt(phone.getBytes());
		String ePassword = RC4.Encrypt(password.getBytes());

		RequestParams params = new RequestParams();
		// verify_code is an int in this method, so leading zeros are already gone by the time it
		// arrives. A code typed as "0123" and parsed by the caller is sent as "123".
		params.put("verify_code", verify_code);
		params.put("country", country);
		params.put("phone", ePhone);
		params.put("name", name);
		params.put("password", ePassword);
		params.put("sex", sex);

		sip.addParams(params);
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 登录
	 * 
	 * @param handler
	 * @param what
	 * @param phone
	 *            国家码＋手机号
	 * @param password
	 */
	public static void getUserLogin(Handler handler, int what, int country,
			String phone, String password) {
		UserLoginProtocol sip = new UserLoginProtocol();
		// Login encrypts the phone and password the same way as registration. country goes out as
		// a plain integer beside the encrypted number.
		String ePhone = RC4.Encrypt(phone.getBytes());
		String ePassword = RC4.Encrypt(password.getBytes());

		RequestParams params = new RequestParams();
		params.put("country", country);
		params.put("phone", ePhone);
		params.put("password", ePassword);

		sip.addParams(params);
		// Mode 0 is used here, as in the other account-changing calls in this group.
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 密码重置
	 * 
	 * @param handler
	 * @param what
	 * @param phone
	 * @param password
	 */
	public static void getUserPasswordReset(Handler handler, int what,
			String verify_code, int country, String phone, String password) {
		// verify_code is a String here, unlike the int taken by getUserRegister, so a code with
		// leading zeros keeps them.
		UserPasswordResetProtocol sip = new UserPasswordResetProtocol();
		String ePhone = RC4.Encrypt(phone.getBytes());
		String ePassword = RC4.Encrypt(password.getBytes());

		RequestParams params = new RequestParams();
		params.put("verify_code", verify_code);
		params.put("country", country);
		params.put("phone", ePhone);
		params.put("password", ePassword);

		sip.addParams(params);
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 登出
	 * 
	 * @param handler
	 * @param what
	 * 
	 */
	public static void getUserLogout(Handler handler, int what) {
		// Logout attaches no parameters, so only the handler, what and mode reach the protocol.
		UserLogoutProtocol sip = new UserLogoutProtocol();
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 密码修改
	 * 
	 * @param handler
	 * @param what
	 * @param country
	 * @param phone
	 * @param password
	 * @param newpassword
	 */
	public static void getUserPasswordChange(Handler handler, int what,
			int country, String phone, String password, String newpassword) {
		UserPasswordChangeProtocol sip = new UserPasswordChangeProtocol();
		// The phone, the current password and the new password are each encrypted separately. The
		// old password is sent together with the new one in the same request.
		String ephone = RC4.Encrypt(phone.getBytes());
		String epassword = RC4.Encrypt(password.getBytes());
		String enewpassword = RC4.Encrypt(newpassword.getBytes());

		RequestParams params = new RequestParams();
		params.put("country", country);
		params.put("phone", ephone);
		params.put("password", epassword);
		params.put("newpassword", enewpassword);

		sip.addParams(params);
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 用户查找
	 * 
	 * @param handler
	 * @param what
	 * @param word
	 * 
	 */
	public static void getUserFind(Handler handler, int what, String word) {
		// The search word is sent unencrypted under the key word, with mode 1.
		UserFindProtocol sip = new UserFindProtocol();

		RequestParams params = new RequestParams();
		params.put("word", word);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 获取他人信息
	 * 
	 * @param handler
	 * @param what
	 * @param userid
	 */
	public static void getUserProfile(Handler handler, int what, String userid) {
		UserProfileGetProtocol sip = new UserProfileGetProtocol();

		RequestParams params = new RequestParams();
		// getUserProfileName uses the same UserProfileGetProtocol. The two methods differ only in
		// which of uid and name holds the caller's value, while the other key is sent as an empty
		// string.
		params.put("uid", userid);
		params.put("name", "");

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 根据name获取用户信息
	 * 
	 * @param handler
	 * @param what
	 * @param nameValue
	 */
	public static void getUserProfileName(Handler handler, int what,
			String nameValue) {
		UserProfileGetProtocol sip = new UserProfileGetProtocol();

		RequestParams params = new RequestParams();
		params.put("uid", "");
		params.put("name", nameValue);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 提交用户昵称、图像、签名、性别、隐身、生日(yyyyMMdd)、铃声、震动、动画效果
	 * 
	 * @param handler
	 * @param what
	 * @param key
	 * @param value
	 */
	public static void getUserProfile(Handler handler, int what, String key,
			String value) {
		// This overload posts a single key/value pair, so changing several profile fields takes
		// one call per field.
		UserProfilePostProtocol sip = new UserProfilePostProtocol();

		RequestParams params = new RequestParams();
		params.put("key", key);
		params.put("value", value);

		sip.addParams(params);
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 获取用户设置
	 * 
	 * @param handler
	 * @param what
	 * 
	 */
	public static void getUserSettings(Handler handler, int what) {
		// The no-argument settings overload only reads. It attaches no parameters and sends with
		// mode 1.
		UserSettingsGetProtocol sip = new UserSettingsGetProtocol();
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 提交用户的设置信息
	 * 
	 * @param handler
	 * @param what
	 * @param notify
	 *            推送时间设置(0:全天，1:白天(8:00-20:00)，2:夜间(0:00-8:00，20:00-24:00)，3:从不)
	 * @param sound
	 *            接收消息声音(0:关闭，1:打开)
	 * @param conceal
	 *            隐身开关(0:关闭，1:打开)
	 * @param savephoto
	 *            保存图片(0:关闭，1:打开)
	 * @param stranger
	 *            接收陌生人消息(0:关闭，1:打开)
	 * @param praise
	 *            首页和个人资料的21条赞 (0:关闭，1:打开)
	 * @param comment
	 *            首页和个人资料的新评论 (0:关闭，1:打开)
	 * @param follow
	 *            有人关注我 (0:关闭，1:打开)
	 * @param atme
	 *            有条消息中@了我 (0:关闭，1:打开)
	 * @param chat
	 *            申请和你聊天 (0:关闭，1:打开)
	 */
	public static void getUserSettings(Handler handler, int what, int notify,
			int sound, int conceal, int savephoto, int stranger, int praise,
			int comment, int follow, int atme, int chat) {
		UserSettingsPostProtocol sip = new UserSettingsPostProtocol();

		// All ten flags are sent on every call. The caller must therefore pass the current value
		// of any setting it does not mean to change, or that setting is overwritten.
		RequestParams params = new RequestParams();
		params.put("notify", notify);
		params.put("sound", sound);
		params.put("conceal", conceal);
		params.put("savephoto", savephoto);
		params.put("stranger", stranger);
		params.put("praise", praise);
		params.put("comment", comment);
		params.put("follow", follow);
		params.put("atme", atme);
		params.put("chat", chat);
		sip.addParams(params);
		// Mode 0 here pairs with mode 1 in the read overload above, so the two settings calls
		// differ by protocol class, parameters and mode.
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 关注
	 * 
	 * @param handler
	 * @param what
	 * @param uid
	 */
	public static void getUserFollowPost(Handler handler, int what, String uid) {
		UserFollowPostProtocol sip = new UserFollowPostProtocol();

		RequestParams params = new RequestParams();
		// The target user's id is the only parameter, and following sends with mode 0.
		params.put("uid", uid);

		sip.addParams(params);
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 取消关注
	 * 
	 * @param handler
	 * @param what
	 * @param uid
	 */
	public static void getUserFollowDelete(Handler handler, int what, String uid) {
		// Unfollowing uses the same single uid parameter as getUserFollowPost but sends with mode
		// 2, the mode shared by most removal calls in this class.
		UserFollowDeleteProtocol sip = new UserFollowDeleteProtocol();

		RequestParams params = new RequestParams();
		params.put("uid", uid);

		sip.addParams(params);
		sip.sendRequest(handler, what, 2);
	}

	/**
	 * 屏蔽
	 * 
	 * @param handler
	 * @param what
	 * @param uid
	 */
	public static void getUserExcludePost(Handler handler, int what, String uid) {
		// Exclude and un-exclude follow the same post/delete pairing as follow: mode 0 to add
		// here, and mode 2 in getUserExcludeDelete.
		UserExcludePostProtocol sip = new UserExcludePostProtocol();

		RequestParams params = new RequestParams();
		params.put("uid", uid);

		sip.addParams(params);
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 取消屏蔽
	 * 
	 * @param handler
	 * @param what
	 * @param uid
	 */
	public static void getUserExcludeDelete(Handler handler, int what,
			String uid) {
		UserExcludeDeleteProtocol sip = new UserExcludeDeleteProtocol();

		RequestParams params = new RequestParams();
		params.put("uid", uid);

		sip.addParams(params);
		// Mode 2 marks this as the removal half of the exclude pair.
		sip.sendRequest(handler, what, 2);
	}

	/**
	 * 拉黑
	 * 
	 * @param handler
	 * @param what
	 * @param uid
	 */
	public static void getUserBlockPost(Handler handler, int what, String uid) {
		// Blocking mirrors the follow and exclude pairs, posting uid with mode 0.
		UserBlockPostProtocol sip = new UserBlockPostProtocol();

		RequestParams params = new RequestParams();
		params.put("uid", uid);

		sip.addParams(params);
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 取消拉黑
	 * 
	 * @param handler
	 * @param what
	 * @param uid
	 */
	public static void getUserBlockDelete(Handler handler, int what, String uid) {
		UserBlockDeleteProtocol sip = new UserBlockDeleteProtocol();

		RequestParams params = new RequestParams();
		params.put("uid", uid);

		sip.addParams(params);
		// Mode 2, matching the other removal calls that take only a uid.
		sip.sendRequest(handler, what, 2);
	}

	/**
	 * 我的圈子
	 * 
	 * @param handler
	 * @param what
	 * @param longitude
	 * @param latitude
	 * @param startid
	 *            为空时表示第一页，否则选取startid大于此值的记录
	 * @param count
	 */
	public static void getUserCircle(Handler handler, int what,
			double latitude, double longitude, String startid, int count) {
		// The signature takes latitude before longitude, the reverse of the @param list above.
		// Callers must pass them in signature order, or the two coordinates end up under swapped
		// keys.
		UserCircleProtocol sip = new UserCircleProtocol();

		RequestParams params = new RequestParams();
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("startid", startid);
		// count is the page size that goes with startid. This location-plus-paging set of four
		// keys recurs in several list calls below.
		params.put("count", count);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 通知列表
	 * 
	 * @param handler
	 * @param what
	 * @param longitude
	 * @param latitude
	 * @param startid
	 *            为空时表示第一页，否则选取startid大于此值的记录
	 * @param count
	 */
	public static void getUserNotifys(Handler handler, int what,
			double latitude, double longitude, String startid, int count) {
		// The notification list sends the same four keys as getUserCircle and differs only in the
		// protocol class.
		UserNotifysProtocol sip = new UserNotifysProtocol();

		RequestParams params = new RequestParams();
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("startid", startid);
		params.put("count", count);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 获取用户关注列表
	 * 
	 * @param handler
	 * @param what
	 * @param uid
	 *            为空时表示取自己，否则取他人
	 * @param startid
	 *            为空时表示第一页，否则选取startid大于此值的记录
	 * @param count
	 */
	public static void getUserFollows(Handler handler, int what, String uid,
			String startid, int count) {
		UserFollowsProtocol sip = new UserFollowsProtocol();

		RequestParams params = new RequestParams();
		// uid and startid are forwarded exactly as given, so whether the list is the caller's own
		// or another user's depends only on the uid passed in.
		params.put("uid", uid);
		params.put("startid", startid);
		params.put("count", count);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 获取粉丝列表
	 * 
	 * @param handler
	 * @param what
	 * @param uid
	 *            为空时表示取自己，否则取他人
	 * @param startid
	 *            为空时表示第一页，否则选取startid大于此值的记录
	 * @param count
	 */
	public static void getUserFans(Handler handler, int what, String uid,
			String startid, int count) {
		UserFansProtocol sip = new UserFansProtocol();

		RequestParams params = new RequestParams();
		// Fans use the same three keys as getUserFollows; only the protocol class changes.
		params.put("uid", uid);
		params.put("startid", startid);
		params.put("count", count);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 获取我的屏蔽列表
	 * 
	 * @param handler
	 * @param what
	 * @param startid
	 *            为空时表示第一页，否则选取startid大于此值的记录
	 * @param count
	 */
	public static void getUserExcludes(Handler handler, int what,
			String startid, int count) {
		UserExcludesProtocol sip = new UserExcludesProtocol();

		RequestParams params = new RequestParams();
		// The exclusion list takes no uid, so it can only list the caller's own entries.
		params.put("startid", startid);
		params.put("count", count);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 获取我的拉黑列表
	 * 
	 * @param handler
	 * @param what
	 * @param startid
	 *            为空时表示第一页，否则选取startid大于此值的记录
	 * @param count
	 */
	public static void getUserBlocks(Handler handler, int what, String startid,
			int count) {
		UserBlocksProtocol sip = new UserBlocksProtocol();

		RequestParams params = new RequestParams();
		// Like getUserExcludes, this sends only the paging pair.
		params.put("startid", startid);
		params.put("count", count);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 获取最新通知
	 * 
	 * @param handler
	 * @param what
	 * @param startid
	 */
	public static void getUserNewNotifys(Handler handler, int what,
			String startid) {
		UserNewNotifysProtocol sip = new UserNewNotifysProtocol();

		RequestParams params = new RequestParams();
		// Only startid is sent, with no count, so this call does not choose a page size.
		params.put("startid", startid);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 更换手机_安全认证
	 * 
	 * @param handler
	 * @param what
	 * @param password
	 */
	public static void getUserPhoneChangeStep1Get(Handler handler, int what,
			String password) {
		UserPhoneChangeStep1GetProtocol sip = new UserPhoneChangeStep1GetProtocol();
		// Step one of changing the phone sends only the encrypted current password, with mode 1.
		String epassword = RC4.Encrypt(password.getBytes());

		RequestParams params = new RequestParams();
		params.put("password", epassword);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 更换手机_新手机获取验证码
	 * 
	 * @param handler
	 * @param what
	 * @param new_phone
	 */
	public static void getUserPhoneChangeStep2Get(Handler handler, int what,
			int country, String new_phone) {
		UserPhoneChangeStep2GetProtocol sip = new UserPhoneChangeStep2GetProtocol();
		// The new number is encrypted before it is added, and it goes under the key phone rather
		// than new_phone.
		String enew_phone = RC4.Encrypt(new_phone.getBytes());

		RequestParams params = new RequestParams();
		params.put("phone", enew_phone);
		params.put("country", country);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 更换手机_新手机验证码提交
	 * 
	 * @param handler
	 * @param what
	 * @param country
	 * @param phone
	 * @param verify_code
	 */
	public static void getUserPhoneChangeStep2Post(Handler handler, int what,
			int country, String phone, String verify_code) {
		UserPhoneChangeStep2PostProtocol sip = new UserPhoneChangeStep2PostProtocol();

		RequestParams params = new RequestParams();
		// The code received for the new number is submitted with country and phone under the same
		// keys as the step-two request, using mode 0.
		params.put("phone", phone);
		params.put("country", country);
		params.put("verify_code", verify_code);

		sip.addParams(params);
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 赞列表
	 * 
	 * @param handler
	 * @param what
	 * @param latitude
	 * @param longitude
	 * @param startid
	 * @param count
	 */
	public static void getUserPraises(Handler handler, int what,
			double latitude, double longitude, String startid, int count) {
		UserPraisesProtocol sip = new UserPraisesProtocol();

		RequestParams params = new RequestParams();
		// The praise list uses the shared location-plus-paging keys and sends with mode 1.
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("startid", startid);
		params.put("count", count);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 我的城市列表
	 * 
	 * @param handler
	 * @param what
	 * @param startid
	 * @param count
	 */
	public static void getUserAreas(Handler handler, int what, String startid,
			int count) {
		UserAreasProtocol sip = new UserAreasProtocol();

		RequestParams params = new RequestParams();
		// The city list takes only the paging pair and no coordinates.
		params.put("startid", startid);
		params.put("count", count);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 获取本地发现
	 * 
	 * @param handler
	 * @param what
	 * @param longitude
	 * @param latitude
	 * @param startid
	 *            为空时表示第一页，否则选取startid大于此值的记录
	 * @param count
	 */
	public static void getStatusLocal(Handler handler, int what,
			double latitude, double longitude, String startid, int count) {
		StatusLocalProtocol sip = new StatusLocalProtocol();

		RequestParams params = new RequestParams();
		// Local discovery sends the same four keys as the other location feeds; only the protocol
		// class differs.
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("startid", startid);
		params.put("count", count);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 微博发现获取首尾页
	 * 
	 * @param handler
	 * @param what
	 * @param uid
	 *            为空时表示取自己，否则取他人
	 * @param longitude
	 * @param latitude
	 * @param conceal
	 * @param startid
	 *            为空时表示第一页，否则选取startid大于此值的记录
	 * @param simple
	 *            是否返回简单数据(0:复杂数据，1:简单数据)
	 * @param count
	 */
	public static void getStatusTimeLine(Handler handler, int what,
			String uid, double latitude, double longitude, int conceal,
			String startid, int simple, int count) {
		StatusTimeLineProtocol sip = new StatusTimeLineProtocol();

		// The signature takes uid before the coordinates, and conceal and simple are ints. All
		// seven values are added under their own keys, and the order of the put calls does not
		// change which value lands under which key.
		RequestParams params = new RequestParams();

		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("conceal", conceal);
		params.put("uid", uid);
		params.put("startid", startid);
		params.put("count", count);
		params.put("simple", simple);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * Searches statuses by one free-text word. Unlike getStatusTimeLine, it sends no location or
	 * paging values, so the page size is not set by the client.
	 */
	public static void getStatusSearch(Handler handler, int what, String word) {
		StatusSearchProtocol sip = new StatusSearchProtocol();

		RequestParams params = new RequestParams();
		params.put("word", word);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 微博发布
	 * 
	 * @param handler
	 * @param what
	 * @param picture
	 * @param content
	 * @param longitude
	 * @param latitude
	 * @param conceal
	 * @param exif
	 * @param areaid
	 */

	public static void getStatusCompose(Handler handler, int what,
			String picture, String content, double latitude, double longitude,
			int conceal, String exif, String areaid) {
		StatusComposeProtocol sip = new StatusComposeProtocol();

		RequestParams params = new RequestParams();
		// picture is a String rather than a File, so this call performs no file upload and only
		// forwards the string the caller provides.
		params.put("picture", picture);
		params.put("content", content);
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("conceal", conceal);
		params.put("exif", exif);
		// areaid links the new status to an area and is sent after the location and exif values.
		params.put("areaid", areaid);

		sip.addParams(params);
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 删除微博
	 * 
	 * @param handler
	 * @param what
	 * @param statusid
	 *            微博id
	 */
	public static void getStatusDelete(Handler handler, int what,
			String statusid) {
		StatusDeleteProtocol sip = new StatusDeleteProtocol();

		RequestParams params = new RequestParams();
		// statusid goes into the params and is also passed to setId below, so the protocol gets
		// the id through both routes.
		params.put("statusid", statusid);

		sip.addParams(params);
		// setId is called after addParams and before sendRequest, the same order every status call
		// here uses when it sets an id.
		sip.setId(statusid);
		// Deleting a status sends with mode 0, unlike the mode-2 removals elsewhere in this class.
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 微博详情
	 * 
	 * @param handler
	 * @param what
	 * @param statusid
	 * @param longitude
	 * @param latitude
	 */
	public static void getStatusDetail(Handler handler, int what,
			String statusid, double latitude, double longitude) {
		StatusDetailProtocol sip = new StatusDetailProtocol();

		RequestParams params = new RequestParams();
		// The detail request combines the status id with the caller's coordinates and sends with
		// mode 1.
		params.put("statusid", statusid);
		params.put("latitude", latitude);
		params.put("longitude", longitude);

		sip.addParams(params);
		sip.setId(statusid);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 微博全文
	 * 
	 * @param handler
	 * @param what
	 * @param statusid
	 */
	public static void getStatusContent(Handler handler, int what,
			String statusid) {
		StatusContentProtocol sip = new StatusContentProtocol();

		RequestParams params = new RequestParams();
		params.put("statusid", statusid);

		sip.addParams(params);
		// The full-text request sends only the status id, both as a parameter and through setId.
		sip.setId(statusid);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 赞
	 * 
	 * @param handler
	 * @param what
	 * @param statusid
	 */
	public static void getStatusPraisePost(Handler handler, int what,
			String statusid) {
		StatusPraisePostProtocol sip = new StatusPraisePostProtocol();

		RequestParams params = new RequestParams();
		params.put("statusid", statusid);

		sip.addParams(params);
		sip.setId(statusid);
		// Liking uses mode 0, and getStatusPraiseDelete sends the same single key with mode 2.
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 取消赞
	 * 
	 * @param handler
	 * @param what
	 * @param statusid
	 */
	public static void getStatusPraiseDelete(Handler handler, int what,
			String statusid) {
		StatusPraiseDeleteProtocol sip = new StatusPraiseDeleteProtocol();

		RequestParams params = new RequestParams();
		params.put("statusid", statusid);

		sip.addParams(params);
		sip.setId(statusid);
		// Mode 2 makes this the removal half of the praise pair, with the same setId step.
		sip.sendRequest(handler, what, 2);
	}

	/**
	 * 评论
	 * 
	 * @param handler
	 * @param what
	 * @param statusid
	 * @param referid
	 * @param content
	 */
	public static void getStatusComment(Handler handler, int what,
			String statusid, String referid, String content) {
		StatusCommentProtocol sip = new StatusCommentProtocol();

		RequestParams params = new RequestParams();
		params.put("statusid", statusid);
		// referid is forwarded as given beside the status id and the comment text.
		params.put("referid", referid);
		params.put("content", content);

		sip.addParams(params);
		sip.setId(statusid);
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 删除评论
	 * 
	 * @param handler
	 * @param what
	 * @param statusid
	 * @param commentid
	 */
	public static void getStatusCommentDelete(Handler handler, int what,
			String statusid, String commentid) {
		StatusCommentDeleteProtocol sip = new StatusCommentDeleteProtocol();

		RequestParams params = new RequestParams();
		params.put("statusid", statusid);
		// Both ids are sent as parameters, but setId receives the status id, not the comment id.
		params.put("commentid", commentid);

		sip.addParams(params);
		sip.setId(statusid);
		// Comment deletion uses mode 2, like most other removal calls.
		sip.sendRequest(handler, what, 2);
	}

	/**
	 * 获取微博的赞列表
	 * 
	 * @param handler
	 * @param what
	 * @param statusid
	 *            微博id
	 * @param startid
	 *            为空时表示第一页，否则选取startid大于此值的记录
	 * @param count
	 */
	public static void getStatusPraises(Handler handler, int what,
			String statusid, String startid, int count) {
		StatusPraisesProtocol sip = new StatusPraisesProtocol();

		RequestParams params = new RequestParams();
		params.put("statusid", statusid);
		params.put("startid", startid);
		params.put("count", count);

		sip.addParams(params);
		// Praise lists are paged per status, and the id is passed to setId as well as added to the
		// params.
		sip.setId(statusid);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 获取微博的评论列表
	 * 
	 * @param handler
	 * @param what
	 * @param statusid
	 *            微博id
	 * @param startid
	 *            为空时表示第一页，否则选取startid大于此值的记录
	 * @param count
	 */
	public static void getStatusComments(Handler handler, int what,
			String statusid, String startid, int count) {
		StatusCommentsProtocol sip = new StatusCommentsProtocol();

		RequestParams params = new RequestParams();
		params.put("statusid", statusid);
		params.put("startid", startid);
		params.put("count", count);

		sip.addParams(params);
		// The comment list mirrors getStatusPraises key for key; only the protocol class differs.
		sip.setId(statusid);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 获取标签微博时间线列表
	 * 
	 * @param handler
	 * @param what
	 * @param tag
	 * @param longitude
	 * @param latitude
	 * @param startid
	 * @param count
	 */
	public static void getStatusTagLine(Handler handler, int what, String tag,
			double latitude, double longitude, String startid, int count) {
		// The tag timeline is keyed by tag and never calls setId, unlike the per-status list calls
		// above.
		StatusTagLineProtocol sip = new StatusTagLineProtocol();

		RequestParams params = new RequestParams();
		params.put("tag", tag);
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("startid", startid);
		params.put("count", count);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 查找相似标签
	 * 
	 * @param handler
	 * @param what
	 * @param tag
	 */
	public static void getStatusFindTags(Handler handler, int what, String tag) {
		StatusFindTagsProtocol sip = new StatusFindTagsProtocol();

		RequestParams params = new RequestParams();
		// Sends only the partial tag, with no paging, using mode 1.
		params.put("tag", tag);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 获取热门广场
	 * 
	 * @param handler
	 * @param what
	 * @param longitude
	 * @param latitude
	 * @param startid
	 *            为空时表示第一页，否则选取startid大于此值的记录
	 * @param count
	 */
	public static void getSquareHots(Handler handler, int what,
			double latitude, double longitude, String startid, int count) {
		SquareHotsProtocol sip = new SquareHotsProtocol();

		RequestParams params = new RequestParams();
		// The hot square feed uses the shared location-plus-paging keys.
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("startid", startid);
		params.put("count", count);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 获取本地广场
	 * 
	 * @param handler
	 * @param what
	 * @param longitude
	 * @param latitude
	 * @param startid
	 *            为空时表示第一页，否则选取startid大于此值的记录
	 * @param count
	 */
	public static void getSquareLocalHots(Handler handler, int what,
			double latitude, double longitude, String startid, int count) {
		SquareLocalHotsProtocol sip = new SquareLocalHotsProtocol();

		RequestParams params = new RequestParams();
		// The local square feed is identical in shape to getSquareHots except for the protocol
		// class.
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("startid", startid);
		params.put("count", count);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 获取密友列表
	 * 
	 * @param handler
	 * @param what
	 * @param startid
	 *            为空时表示第一页，否则选取startid大于此值的记录
	 */
	public static void getIMFriends(Handler handler, int what, String startid) {
		IMFriendsProtocol sip = new IMFriendsProtocol();

		RequestParams params = new RequestParams();
		// The friends list sends only startid, so the page size is left to the endpoint.
		params.put("startid", startid);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 上传图片
	 * 
	 * @param handler
	 * @param what
	 * @param file
	 */
	public static void getUploadImage(Handler handler, int what, File file) {
		UploadImageProtocol sip = new UploadImageProtocol();
		// isFileUpload(true) is set before any params are attached, marking this protocol's
		// request as a file upload.
		sip.isFileUpload(true);

		RequestParams params = new RequestParams();
		try {
			// RequestParams.put with a File throws FileNotFoundException when the file cannot be
			// opened, and the catch below handles that case.
			params.put("image", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// On failure the handler still receives a message with the same what but no payload,
			// then return skips the request. A handler must therefore treat an empty message under
			// this code as a failed upload.
			handler.sendEmptyMessage(what);
			return;
		}
		sip.addParams(params);
		// Only this upload sets a timeout, 120000, and it does so after addParams and before
		// sendRequest.
		sip.setTimeout(120000);
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 上传图像信息
	 * 
	 * @param handler
	 * @param what
	 * @param file
	 */
	public static void getUploadMessage(Handler handler, int what,
			String content_type, File file) {
		UploadMessageProtocol sip = new UploadMessageProtocol();
		sip.isFileUpload(true);

		RequestParams params = new RequestParams();
		// content_type is added before the file part. If opening the file fails, the whole
		// RequestParams is dropped along with it.
		params.put("content_type", content_type);
		try {
			params.put("resource", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// The failure path is the same as in getUploadImage: an empty message under what, then
			// no request.
			handler.sendEmptyMessage(what);
			return;
		}
		sip.addParams(params);
		// This upload sets no timeout of its own, unlike getUploadImage.
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 上传图像信息
	 * 
	 * @param handler
	 * @param what
	 * @param file
	 */
	public static void getUploadMessage(Handler handler, int what,
			String content_type, byte[] file) {
		UploadMessageProtocol sip = new UploadMessageProtocol();
		sip.isFileUpload(true);

		RequestParams params = new RequestParams();
		params.put("content_type", content_type);
		// The byte array is wrapped in a ByteArrayInputStream, so no FileNotFoundException can
		// occur. A null array throws NullPointerException here instead of reaching the handler.
		params.put("resource", new ByteArrayInputStream(file));
		sip.addParams(params);
		L.i("getUploadMessage", "file.length");
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 收藏
	 */
	public static void getAreaFavoritePost(Handler handler, int what,
			String areaid) {
		AreaFavoritePostProtocol sip = new AreaFavoritePostProtocol();

		RequestParams params = new RequestParams();
		// Saving an area as a favourite sends only its id, with mode 0.
		params.put("areaid", areaid);

		sip.addParams(params);
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 取消收藏
	 */
	public static void getAreaFavoriteDelete(Handler handler, int what,
			String areaid) {
		AreaFavoriteDeleteProtocol sip = new AreaFavoriteDeleteProtocol();

		RequestParams params = new RequestParams();
		params.put("areaid", areaid);

		sip.addParams(params);
		// Removing the favourite sends the same key with mode 2.
		sip.sendRequest(handler, what, 2);
	}

	/**
	 * 获取附近的城市
	 */
	public static void getAreaNearby(Handler handler, int what,
			double latitude, double longitude, int count) {
		AreaNearbyProtocol sip = new AreaNearbyProtocol();

		RequestParams params = new RequestParams();
		// Nearby cities take coordinates and a count but no startid, so only one page can be
		// requested.
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("count", count);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 查询当前用户用户所在的圈图范围
	 * 
	 * @param handler
	 * @param what
	 * @param latitude
	 * @param longitude
	 */
	public static void getAreaAoi(Handler handler, int what, double latitude,
			double longitude) {
		AreaAoiProtocol sip = new AreaAoiProtocol();

		RequestParams params = new RequestParams();
		// The AOI lookup sends the coordinates alone, with no count or paging.
		params.put("latitude", latitude);
		params.put("longitude", longitude);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 获取推荐的城市
	 */
	public static void getAreaRecomm(Handler handler, int what,
			double latitude, double longitude, int count) {
		AreaRecommProtocol sip = new AreaRecommProtocol();

		RequestParams params = new RequestParams();
		// Recommended cities use the same three keys as getAreaNearby.
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("count", count);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 搜索城市
	 */
	public static void getAreaSearch(Handler handler, int what,
			double latitude, double longitude, String wd, int count) {
		AreaSearchProtocol sip = new AreaSearchProtocol();

		RequestParams params = new RequestParams();
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		// The search word is sent under the short key wd, alongside the location and count.
		params.put("wd", wd);
		params.put("count", count);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 获取最新心得
	 * 
	 * @param handler
	 * @param what
	 * @param latitude
	 * @param longitude
	 * @param areaid
	 * @param startid
	 * @param count
	 */
	public static void getAreaLatest(Handler handler, int what,
			double latitude, double longitude, String areaid, String startid,
			int count) {
		AreaLatestProtocol sip = new AreaLatestProtocol();

		RequestParams params = new RequestParams();
		// The latest, nearest and hot area feeds send the same five keys and differ only in the
		// protocol class.
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("areaid", areaid);
		params.put("startid", startid);
		params.put("count", count);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 获取附近心得
	 * 
	 * @param handler
	 * @param what
	 * @param latitude
	 * @param longitude
	 * @param areaid
	 * @param startid
	 * @param count
	 */
	public static void getAreaNearest(Handler handler, int what,
			double latitude, double longitude, String areaid, String startid,
			int count) {
		AreaNearestProtocol sip = new AreaNearestProtocol();

		RequestParams params = new RequestParams();
		// Uses the same keys as getAreaLatest, including the paging pair.
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("areaid", areaid);
		params.put("startid", startid);
		params.put("count", count);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 获取热门心得
	 * 
	 * @param handler
	 * @param what
	 * @param latitude
	 * @param longitude
	 * @param areaid
	 * @param startid
	 * @param count
	 */
	public static void getAreaHots(Handler handler, int what, double latitude,
			double longitude, String areaid, String startid, int count) {
		AreaHotsProtocol sip = new AreaHotsProtocol();

		RequestParams params = new RequestParams();
		// Uses the same keys as getAreaLatest and getAreaNearest.
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("areaid", areaid);
		params.put("startid", startid);
		params.put("count", count);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 获取社区时间线
	 * 
	 * @param handler
	 * @param what
	 * @param latitude
	 * @param longitude
	 * @param areaid
	 * @param startid
	 * @param distance
	 * @param count
	 */
	public static void getAreaTimeline(Handler handler, int what,
			double latitude, double longitude, String areaid, String startid,
			double distance, int count) {
		AreaTimelineProtocol sip = new AreaTimelineProtocol();

		RequestParams params = new RequestParams();
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("areaid", areaid);
		// distance is a double and is added before the paging values, with no bounds check applied
		// here.
		params.put("distance", distance);
		params.put("startid", startid);
		params.put("count", count);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 查询心得
	 * 
	 * @param handler
	 * @param what
	 * @param latitude
	 * @param longitude
	 * @param areaid
	 * @param time
	 *            查询范围的天数(1:一天，7:一周，30:一个月，365:一年，0:所有)
	 * @param startid
	 * @param count
	 */
	public static void getAreaRange(Handler handler, int what, double latitude,
			double longitude, String areaid, String startid, int time, int count) {
		AreaRangeProtocol sip = new AreaRangeProtocol();

		RequestParams params = new RequestParams();
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("areaid", areaid);
		// time is an int counting days. For example, 7 asks for one week and 0 for all records, as
		// in the @param note.
		params.put("time", time);
		params.put("startid", startid);
		params.put("count", count);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 获取当前用户所在的圈子
	 * 
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 */
	public static void getGroupeCurrent(Handler handler, int what,
			double latitude, double longitude) {
		GroupCurrentProtocol sip = new GroupCurrentProtocol();

		RequestParams params = new RequestParams();
		// Only the coordinates are sent to find the caller's current group.
		params.put("latitude", latitude);
		params.put("longitude", longitude);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 创建圈子
	 * 
	 * @param aid
	 *            圈子名称
	 * @param cover
	 *            圈子头像
	 */
	public static void getGroupeCreate(Handler handler, int what, String aid,
			String cover) {
		GroupCreateProtocol sip = new GroupCreateProtocol();

		RequestParams params = new RequestParams();
		// The value documented as the group's name is sent under the key aid, and the cover string
		// goes with it.
		params.put("aid", aid);
		params.put("cover", cover);

		sip.addParams(params);
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 获取所有圈子样式拼接
	 * 
	 */
	public static void getGroupeCoverDefines(Handler handler, int what) {
		GroupCoverDefinesProtocol sip = new GroupCoverDefinesProtocol();

		// No params are built and addParams is skipped, as in every other parameterless call in
		// this class.
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 获取周边圈子
	 * 
	 * @param handler
	 * @param what
	 * @param longitude
	 * @param latitude
	 */
	public static void getGroupeAOI(Handler handler, int what, double latitude,
			double longitude) {
		GroupAOIProtocol sip = new GroupAOIProtocol();

		RequestParams params = new RequestParams();
		// Nearby groups are looked up by coordinates alone.
		params.put("latitude", latitude);
		params.put("longitude", longitude);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 获取圈子成员
	 * 
	 * @param groupid
	 *            圈子id
	 * @param longitude
	 * @param latitude
	 * @param startid
	 *            为空时表示第一页，否则选取startid大于此值的记录
	 * @param order
	 *            排序(0:相识排序，1:时间排序)
	 * @param count
	 */
	public static void getGroupeMembers(Handler handler, int what,
			String groupid, String startid, int order, double latitude,
			double longitude, int count) {
		GroupMembersProtocol sip = new GroupMembersProtocol();

		RequestParams params = new RequestParams();
		// groupid is sent under the key grpid, the same key that getGroupeLastMessages uses.
		params.put("grpid", groupid);
		params.put("startid", startid);
		params.put("count", count);
		// order is an int chosen by the caller, with 0 and 1 described in the @param note above.
		params.put("order", order);
		params.put("latitude", latitude);
		params.put("longitude", longitude);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 获取圈子会话列表
	 * 
	 * @param groupid
	 *            圈子id
	 * @param startid
	 *            为空时表示第一页，否则选取startid大于此值的记录
	 * @param count
	 */
	public static void getGroupeLastMessages(Handler handler, int what,
			String groupid, String startid, int count) {
		GroupLastMessagesProtocol sip = new GroupLastMessagesProtocol();

		RequestParams params = new RequestParams();
		// The group's conversation list is paged with the same startid and count pair as the
		// member list.
		params.put("grpid", groupid);
		params.put("startid", startid);
		params.put("count", count);

		sip.addParams(params);
		sip.sendRequest(handler, what, 1);
	}

	/**
	 * 屏蔽微博
	 * 
	 * @param statusid
	 */
	public static void getStatusAversePost(Handler handler, int what,
			String statusid) {
		StatusAverseProtocol sip = new StatusAverseProtocol();

		RequestParams params = new RequestParams();
		params.put("statusid", statusid);

		sip.addParams(params);
		// Hiding a status sends its id with mode 0 and does not call setId.
		sip.sendRequest(handler, what, 0);
	}

	/**
	 * 取消屏蔽微博
	 * 
	 * @param mid
	 */
	public static void getStatusAverseDelete(Handler handler, int what,
			String mid) {
		StatusAverseProtocol sip = new StatusAverseProtocol();

		RequestParams params = new RequestParams();
		params.put("mid", mid);

		sip.addParams(params);
		// Uses the same StatusAverseProtocol as getStatusAversePost, but this call differs in its
		// key, mid, and in its mode, 2.
		sip.sendRequest(handler, what, 2);
	}

	/**
	 * 微博转发、评论、附加
	 * 
	 * @param handler
	 * @param what
	 * @param statusid
	 * @param type
	 *            评论类型(0:微博详情，1:微博评论)
	 */
	public static void getStatusCount(Handler handler, int what,
			String statusid, String type) {
		StatusCountProtocol sip = new StatusCountProtocol();

		RequestParams params = new RequestParams();
		// type is a String here even though its documented values are 0 and 1, so callers pass "0"
		// or "1".
		params.put("type", type);
		params.put("statusid", statusid);

		sip.addParams(params);
		sip.sendRequest(handler, what, 0);
	}
}
