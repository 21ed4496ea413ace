/*
 * Wraps the Weibo share SDK for two kinds of share. The constructor builds the auth info and
 * registers the app with a share API instance. Callers set the status, image views and user
 * through the setters, then call isNotInstall, which checks app support before sendMultiMessage
 * builds and sends one multi-message request. The status share reads image, avatar and mStatus
 * directly, so those setters must run first. onResponse turns the SDK's result code into a toast.
 */
package com.garretix.INDModules.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.garretix.R;
import com.garretix.entity.Status;
import com.garretix.entity.User;
import com.garretix.tools.CommonTool;
import com.garretix.tools.DeviceTool;
import com.garretix.tools.StringTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.view.CircleImageView;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class WeiboShare implements IWeiboHandler.Response {
	private Context context;

	public static final String WEIBO_SHARE = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";

	/** 微博微博分享接口实例 */
	IWeiboShareAPI mWeiboShareAPI;

	AuthInfo mWeiboAuth;
	Oauth2AccessToken mAccessToken;

	private User user;

	private Status mStatus;
	private ImageView image;
	private CircleImageView avatar;

	public WeiboShare(Context context) {
		this.context = context;

		mWeiboAuth = new AuthInfo(context, "YOUR_WEIBO_APP_KEY",
				"http://sns.whalecloud.com/sina2/callback",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context,
				"YOUR_WEIBO_APP_KEY");
		// registerApp is called once here, so every later send through this instance goes out
		// under the same app key.
		mWeiboShareAPI.registerApp();
	}

	/**
	 * Fills one WeiboMultiMessage according to the share kind and sends it; an unrecognised kind
	 * sends the message with nothing set. The context given to the constructor must be an
	 * Activity, since it is cast for sendRequest.
	 */
	private void sendMultiMessage(int weiboShare) {

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息

		switch (weiboShare) {
		case 200983: // share a status image

			// Without an avatar view the share is the status text plus the bitmap shown in image;
			// with one, only a single bitmap built from status, picture and avatar is sent, with
			// no text.
			if (avatar == null) {
				weiboMessage.textObject = getTextObj(mStatus);
				weiboMessage.imageObject = getImageObj();
			} else {
				weiboMessage.imageObject = getLongImageObj();
			}
			break;
		case 200984: // invite friends

			// The invite uses a fixed text resource and the share_friend drawable, not the status
			// or the image views.
			weiboMessage.textObject = getTextObj(user);
			weiboMessage.imageObject = getImageObj(R.drawable.share_friend);
			break;

		default:
			break;
		}

		SendMultiMessageToWeiboRequest multRequest = new SendMultiMessageToWeiboRequest();
		multRequest.transaction = String.valueOf(System.currentTimeMillis());// 用transaction唯一标识一个请求
		multRequest.multiMessage = weiboMessage;

		// 调用api接口发送微博
		if (mWeiboShareAPI.sendRequest((Activity) context, multRequest)) {
			System.out.println();
		} else {
			CommonTool
					.showToast(
							DeviceTool.getContext(),
							DeviceTool.getContext().getResources()
									.getString(R.string.share_failed));
		}
	}

	/**
	 * Entry point for a share: the message is built and sent only when the installed Weibo app
	 * supports the share API; otherwise weibo_share_failed is shown and nothing is sent.
	 */
	public void isNotInstall(int weiboShare) {
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			sendMultiMessage(weiboShare);
		} else {
			CommonTool
					.showToast(
							DeviceTool.getContext(),
							DeviceTool.getContext().getResources()
									.getString(R.string.weibo_share_failed));
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// 0: success, 1: cancelled, 2: failed
		switch (baseResp.errCode) {
		// Codes other than 0, 1 and 2 match no case and show no toast.
		case 0:

			CommonTool.showToast(context,
					context.getResources().getString(R.string.share_success));
			break;
		case 1:
			CommonTool.showToast(context,
					context.getResources().getString(R.string.share_canle));
			break;
		case 2:
			CommonTool.showToast(context,
					context.getResources().getString(R.string.share_failed));
			break;
		}
	}

	/**
	 * Both views must hold BitmapDrawables or the casts throw; their bitmaps and mStatus go to
	 * BitmapPaint.getBitmap, and the bitmap it returns is the one image sent.
	 */
	private ImageObject getLongImageObj() {
		ImageObject imageObject = new ImageObject();

		BitmapDrawable bitmapDrawable = (BitmapDrawable) image.getDrawable();
		BitmapDrawable avatarBitmapDrawable = (BitmapDrawable) avatar
				.getDrawable();
		imageObject.setImageObject(BitmapPaint.getBitmap(context, mStatus,
				bitmapDrawable.getBitmap(), avatarBitmapDrawable.getBitmap()));

		return imageObject;
	}

	/**
	 * Sends the bitmap currently displayed in image, so image must be set and hold a
	 * BitmapDrawable.
	 */
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();

		BitmapDrawable bitmapDrawable = (BitmapDrawable) image.getDrawable();
		imageObject.setImageObject(bitmapDrawable.getBitmap());

		return imageObject;
	}

	/**
	 * Loads a drawable resource by id and sends its bitmap; the resource must be a BitmapDrawable
	 * for the cast.
	 */
	private ImageObject getImageObj(int drawableId) {
		ImageObject imageObject = new ImageObject();

		BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources()
				.getDrawable(drawableId);
		Bitmap bitmap = bitmapDrawable.getBitmap();
		imageObject.setImageObject(bitmap);

		return imageObject;
	}

	/**
	 * Builds the share text as a lead-in, the summary and a moment link ending in the status id.
	 * For one's own status the summary is used as is, or, when empty, the reply format filled with
	 * the me label plus a full-width colon. For another author, or with no logged-in user, the
	 * text opens with the reply format filled with the author's name. A summary longer than 100 by
	 * calculateLength is cut with subStr and gets "...". Example: a 150-long summary by another
	 * user becomes lead-in, colon, first 100, "...", link.
	 */
	private TextObject getTextObj(Status status) {
		TextObject textObject = new TextObject();

		String replyFormat = context.getResources().getString(
				R.string.weibo_share_reply);

		String meLabel = context.getResources().getString(R.string.me);

		User user = status.getUser();
		// A null logged-in user sends the text down the author-name branch below.
		User meUser = SysConfigTool.getUser();
		if (meUser != null) {
			String summary = status.getSummary();
			if (TextUtils.equals(user.getUid(), meUser.getUid())) {
				if (TextUtils.isEmpty(summary)) {
					summary = String.format(replyFormat, meLabel) + "：";
				}

				if (StringTool.calculateLength(summary) > 100) {
					summary = StringTool.subStr(summary, 100) + "...";
				}

				textObject.text = summary + "http://share.example/moment/"
						+ status.getId();
			} else {
				String sharecount = String.format(replyFormat, user.getName());

				if (!TextUtils.isEmpty(summary)) {
					sharecount += "：" + summary;

					// Only the summary is measured, so the lead-in does not count toward the 100
					// limit.
					if (StringTool.calculateLength(summary) > 100) {
						sharecount = String.format(replyFormat, user.getName())
								+ "："
								+ StringTool.subStr(summary, 100)
								+ "...";
					}
				}

				textObject.text = sharecount + "http://share.example/moment/"
						+ status.getId();
			}
		} else {
			String summary = status.getSummary();
			String sharecount = String.format(replyFormat, user.getName());

			if (!TextUtils.isEmpty(summary)) {
				sharecount += "：" + summary;

				if (StringTool.calculateLength(summary) > 100) {
					sharecount = String.format(replyFormat, user.getName())
							+ "："
							+ StringTool.subStr(summary, 100)
							+ "...";
				}
			}

			textObject.text = sharecount + "http://share.example/moment/"
					+ status.getId();
		}

		return textObject;
	}

	private TextObject getTextObj(User user) {
		TextObject textObject = new TextObject();

		String f = context.getResources().getString(
				R.string.Share_Bendi_to_Friends_reply);

		textObject.text = f;
		return textObject;
	}

	public IWeiboShareAPI getWeiboShareAPI() {
		return mWeiboShareAPI;
	}

	public void setImage(ImageView image) {
		this.image = image;
	}

	public void setAvatar(CircleImageView avatar) {
		this.avatar = avatar;
	}

	public void setStatus(Status status) {
		this.mStatus = status;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
