/*
 * Builds the bottom share sheets for a status post, or for the app itself, and loads the Umeng
 * social service with content for each platform before the user picks one. All three show methods
 * inflate the same share_view layout and store the popup in pw. Each hides the rows that do not
 * apply, wires a click listener and calls a static content setter. That setter registers WeChat,
 * WeChat Moments, QZone and QQ media on the shared controller. A platform tap dismisses the popup
 * and calls directShare, which sends that prepared media, while Weibo goes through WeiboShare
 * instead. setInit must run before the status sheets, because their listeners and setters read the
 * fields it stores.
 */
package com.garretix.INDModules.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.entity.Status;
import com.garretix.entity.User;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.CommonTool;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.StringTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.view.CircleImageView;
import com.garretix.view.ConfirmDialog;
import com.garretix.view.ShareSystemPopupView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class UmengShare {

	/**
	 * Request codes handed to ProtocolManager with the handler, so replies to the delete and
	 * exclude calls can be told apart. SHARE_STATUS_TYPE and SHARE_FRIENDS_TYPE tell WeiboShare
	 * and ShareSystemPopupView whether a status or the app is being shared.
	 */
	public static final int DELETE_STATUS = 200981;
	public static final int EXCLIDE = 200982;
	public static final int SHARE_STATUS_TYPE = 200983;
	public static final  int SHARE_FRIENDS_TYPE=200984;
	
	private Status mStatus;
	private WeiboShare weiboShare;
	/**
	 * Holds only the most recently shown popup, since each show method replaces it. isShow,
	 * pwDismis and every click listener act on this instance.
	 */
	private PopupWindow pw;
	public static final String tarUrlPath = "http://app-share.example";
	private WindowManager wm;
	private DisplayMetrics dm;
	private Context context;
	/**
	 * Every content setter and directShare go through this one controller, so a tap sends whatever
	 * media the latest setter registered for that platform.
	 */
	private UMSocialService mController;
	private Handler handler;
	private ImageView image;
	private CircleImageView avatar;

	/**
	 * Stores only the context and controller. The status, Weibo helper, handler and views arrive
	 * later through setInit.
	 */
	public UmengShare(Context context) {
		this.context = context;
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	}

	/**
	 * Must be called before showMorePopupWindow or showLongMorePopupWindow. Their listeners and
	 * content setters dereference mStatus, weiboShare, handler, image and avatar without null
	 * checks.
	 */
	public void setInit(Status mStatus, WeiboShare weiboShare, Handler handler,ImageView image,CircleImageView avatar) {
		this.mStatus = mStatus;
		this.weiboShare = weiboShare;
		this.handler = handler;
		this.image=image;
		this.avatar = avatar;
	}

	/**
	 * Shows the full share sheet for mStatus. It has platform rows, a message row, and
	 * owner-dependent delete or report and hide rows.
	 */
	public void showMorePopupWindow(View v) {

		View inView = LayoutInflater.from(context).inflate(
				R.layout.share_view, null);
		TextView xinlang = (TextView) inView.findViewById(R.id.xinlang);
		TextView weixin_friend = (TextView) inView
				.findViewById(R.id.weixin_friend);
		TextView weixin_friendcircle = (TextView) inView
				.findViewById(R.id.weixin_friendcircle);
		TextView qq_friend = (TextView) inView.findViewById(R.id.qq_friend);
		TextView qq_space = (TextView) inView.findViewById(R.id.qq_space);
		TextView message = (TextView) inView
				.findViewById(R.id.message);
		TextView reprot = (TextView) inView.findViewById(R.id.reprot);
		TextView no_see = (TextView) inView.findViewById(R.id.no_see);
		TextView delete = (TextView) inView.findViewById(R.id.delete);
		Button share_canle = (Button) inView.findViewById(R.id.share_canle);

		// The popup spans the full width and wraps its height. A background drawable is set so
		// that PopupWindow can detect touches outside it and dismiss itself.
		pw = new PopupWindow(inView, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		pw.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.transparent_background));
		// The popup is not focusable but is outside-touchable, so tapping elsewhere closes it
		// without stealing input focus.
		pw.setFocusable(false);
		pw.setOutsideTouchable(true);
		pw.setAnimationStyle(R.style.note_item_more_style);
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// v only supplies the window to attach to, and the sheet is pinned to the bottom edge with
		// no offset.
		pw.showAtLocation(v, Gravity.BOTTOM, 0, 0);

		// Assumes a logged-in user. The uids are compared ignoring case: the author sees only
		// delete, while anyone else sees report and hide instead.
		if (SysConfigTool.getUser().getUid()
				.equalsIgnoreCase(mStatus.getUser().getUid())) {
			delete.setVisibility(View.VISIBLE);
			reprot.setVisibility(View.GONE);
			no_see.setVisibility(View.GONE);
		} else {
			delete.setVisibility(View.GONE);
			reprot.setVisibility(View.VISIBLE);
			no_see.setVisibility(View.VISIBLE);
		}

		xinlang.setOnClickListener(pwOnclicker);
		weixin_friend.setOnClickListener(pwOnclicker);
		weixin_friendcircle.setOnClickListener(pwOnclicker);
		qq_friend.setOnClickListener(pwOnclicker);
		qq_space.setOnClickListener(pwOnclicker);
		reprot.setOnClickListener(pwOnclicker);
		no_see.setOnClickListener(pwOnclicker);
		delete.setOnClickListener(pwOnclicker);
		share_canle.setOnClickListener(pwOnclicker);
		// The message row opens a separate ShareSystemPopupView anchored to the same view and
		// tagged as a status share.
		message.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				pw.dismiss();
				ShareSystemPopupView mShareSystemPopupView = new ShareSystemPopupView(context,mStatus,SHARE_STATUS_TYPE);
				mShareSystemPopupView.initSharePopupWindow(v);
			}
		});
		
		// Content is registered as soon as the sheet opens, so the media is already in place when
		// a platform row is tapped.
		setShareContent(context, mStatus,mController);
		
	}

	/*******
	 * 
	 * 分享到各个平台
	 */
	OnClickListener pwOnclicker = new OnClickListener() {

		@Override
		public void onClick(View vi) {
			// Taps that CommonTool.isFastDoubleClick(800) flags as repeats are ignored, so a
			// double tap cannot start two shares, reports or deletions.
			if(!CommonTool.isFastDoubleClick(800)){
				switch (vi.getId()) {
				// Weibo does not use the Umeng media. WeiboShare gets the displayed image and the
				// status and decides what to do if the client is missing.
				case R.id.xinlang:
					pw.dismiss();
					weiboShare.setImage(image);
					weiboShare.setStatus(mStatus);
					weiboShare.isNotInstall(SHARE_STATUS_TYPE);
					break;
				case R.id.weixin_friend:
					pw.dismiss();
					directShare(SHARE_MEDIA.WEIXIN);
					break;
				case R.id.weixin_friendcircle:
					pw.dismiss();
					directShare(SHARE_MEDIA.WEIXIN_CIRCLE);
					break;
				case R.id.qq_friend:
					pw.dismiss();
					directShare(SHARE_MEDIA.QQ);
					break;
				case R.id.qq_space:
					pw.dismiss();
					directShare(SHARE_MEDIA.QZONE);
					break;

				// Opens the report screen through an implicit action, passing type 1 with the
				// status id and author name as extras.
				case R.id.reprot: {
					pw.dismiss();
					Intent intentReprot = new Intent(
							"com.garretix.local.sys_reprot_complain");
					intentReprot.putExtra("type", 1);
					intentReprot.putExtra("id", mStatus.getId());
					intentReprot.putExtra("name", mStatus.getUser().getName());
					context.startActivity(intentReprot);
					break;
				}
				case R.id.no_see:
					pw.dismiss();
					// Asks the server to exclude this author's posts. The reply reaches handler
					// tagged EXCLIDE.
					ProtocolManager.getUserExcludePost(handler, EXCLIDE,mStatus.getUser().getUid());
					break;
				case R.id.delete:
					pw.dismiss();
					// Deletion is not sent here. It waits for the ok listener of the confirmation
					// dialog, and canle just closes the dialog.
					ConfirmDialog
							.show(context,
									context.getResources().getString(
											R.string.remind),
									context.getResources().getString(
											R.string.whether_delete_status),
									ok, canle);
					break;
				case R.id.share_canle:
					pw.dismiss();
					break;

				default:

					break;

				}
			}
		}
	};

	/**
	 * Sends the media registered for mPlatform straight to that platform without the SDK's own
	 * picker. Both callbacks are empty, so nothing here reports success or failure.
	 */
	private void directShare(SHARE_MEDIA mPlatform) {
		mController.directShare(context, mPlatform, new SnsPostListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {

			}
		});
	}

	/**
	 * Static so other screens can prepare the same status content. Text falls back to counts when
	 * the summary is empty: 12 praises and 3 comments give "12" plus the praise string, a comma,
	 * then "3" plus the comments string. A summary longer than 35 by StringTool.calculateLength is
	 * cut with subStr to 35 and gets "..." appended.
	 */
	public static void setShareContent(Context context, Status mStatus,UMSocialService mController) {

		// 设置分享是否分享地理位置
		mController.getConfig().setDefaultShareLocation(false);
		// Turns off location sharing and the SDK's own toasts for every share made through this
		// controller.
		mController.getConfig().closeToast();

		// The share image is fetched remotely from ImageLoaderTool.IMAGE_URL joined with the
		// status picture path.
		UMImage urlImage = new UMImage(context, ImageLoaderTool.IMAGE_URL+ mStatus.getPicture());

		String shareContent = mStatus.getSummary();

		if (TextUtils.isEmpty(shareContent)) {
			shareContent = mStatus.getPraises()
					+ context.getResources().getString(R.string.praise) + ","
					+ mStatus.getComments()
					+ context.getResources().getString(R.string.comments);
		} else if (StringTool.calculateLength(shareContent) > 35) {
			shareContent = StringTool.subStr(shareContent, 35) + "...";
		}

		String title = context.getResources().getString(
				R.string.share_reply_local);
		User user = mStatus.getUser();
		User userMe = SysConfigTool.getUser();

		String name = user.getName();
		// Unlike the owner check in showMorePopupWindow, this tolerates no logged-in user. The
		// author's name becomes the "me" string only when the viewer wrote the post.
		if (userMe != null && TextUtils.equals(userMe.getUid(), user.getUid())) {
			name = context.getResources().getString(R.string.me);
		}
		// The share_reply_local string must contain a format specifier that takes the name.
		title = String.format(title, name);

		// For a status with id 42 the link is tarUrlPath followed by /moment/42.
		final String targetUrl = tarUrlPath + "/moment/" + mStatus.getId();
		// 微信好友分享设置

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(shareContent);
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(targetUrl);
		weixinContent.setShareImage(urlImage);
		// Each platform gets its own media object carrying the same text, title, link and image.
		mController.setShareMedia(weixinContent);

		// 微信朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTitle(title);
		circleMedia.setShareContent(shareContent);
		circleMedia.setTargetUrl(targetUrl);
		circleMedia.setShareImage(urlImage);
		mController.setShareMedia(circleMedia);

		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setTargetUrl(targetUrl);
		qzone.setTitle(title);
		qzone.setShareContent(shareContent);
		qzone.setShareImage(urlImage);
		mController.setShareMedia(qzone);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle(title);
		qqShareContent.setShareContent(shareContent);
		qqShareContent.setTargetUrl(targetUrl);
		qqShareContent.setShareImage(urlImage);
		mController.setShareMedia(qqShareContent);

	}

	/**
	 * Closes the dialog before sending the delete request for mStatus. The result arrives on
	 * handler tagged DELETE_STATUS.
	 */
	OnClickListener ok = new OnClickListener() {

		@Override
		public void onClick(View v) {

			ConfirmDialog.dismiss(context);

			ProtocolManager.getStatusDelete(handler, DELETE_STATUS,
					mStatus.getId());

		}
	};

	OnClickListener canle = new OnClickListener() {

		@Override
		public void onClick(View v) {

			ConfirmDialog.dismiss(context);
		}
	};

	/**
	 * 
	 * 弹出窗口是否显示
	 * @return 
	 */
	public boolean isShow() {

		// Returns false before any sheet has been shown, since pw is still null.
		return pw == null ? false : pw.isShowing();
	}

	/**
	 * 
	 * 让弹出窗口消失
	 */
	public void pwDismis() {

		// Safe to call at any time, including before any popup exists or after it has already
		// closed.
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
		}
	}

	/**
	 * Long-image variant: delete, report, hide, message and QZone rows are hidden. Weibo, WeChat,
	 * Moments, QQ and cancel get listeners.
	 */
	public void showLongMorePopupWindow(View v) {

		View inView = LayoutInflater.from(context).inflate(
				R.layout.share_view, null);
		TextView xinlang = (TextView) inView.findViewById(R.id.xinlang);
		TextView weixin_friend = (TextView) inView
				.findViewById(R.id.weixin_friend);
		TextView weixin_friendcircle = (TextView) inView
				.findViewById(R.id.weixin_friendcircle);
		TextView qq_friend = (TextView) inView.findViewById(R.id.qq_friend);
		TextView qq_space = (TextView) inView.findViewById(R.id.qq_space);
		TextView message = (TextView) inView
				.findViewById(R.id.message);
		TextView reprot = (TextView) inView.findViewById(R.id.reprot);
		TextView no_see = (TextView) inView.findViewById(R.id.no_see);
		TextView delete = (TextView) inView.findViewById(R.id.delete);
		Button share_canle = (Button) inView.findViewById(R.id.share_canle);

		pw = new PopupWindow(inView, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		pw.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.transparent_background));
		pw.setFocusable(false);
		pw.setOutsideTouchable(true);
		pw.setAnimationStyle(R.style.note_item_more_style);
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		pw.showAtLocation(v, Gravity.BOTTOM, 0, 0);

		delete.setVisibility(View.GONE);
		reprot.setVisibility(View.GONE);
		no_see.setVisibility(View.GONE);
		message.setVisibility(View.GONE);
		qq_space.setVisibility(View.GONE);

		xinlang.setOnClickListener(pwLongOnclicker);
		weixin_friend.setOnClickListener(pwLongOnclicker);
		weixin_friendcircle.setOnClickListener(pwLongOnclicker);
		qq_friend.setOnClickListener(pwLongOnclicker);
		share_canle.setOnClickListener(pwLongOnclicker);

		// Builds the image from what image and avatar are currently displaying, so both must
		// already hold loaded bitmaps.
		setShareLongContent(context,mStatus, mController,image,avatar);

	}

	/*******
	 * 
	 * 以长图分享到各个平台
	 */
	OnClickListener pwLongOnclicker = new OnClickListener() {

		@Override
		public void onClick(View vi) {
			if(!CommonTool.isFastDoubleClick(800)){
				switch (vi.getId()) {
				case R.id.xinlang:
					pw.dismiss();
					weiboShare.setImage(image);
					weiboShare.setStatus(mStatus);
					// Unlike the normal sheet, Weibo also receives the avatar so it can compose
					// the same long image.
					weiboShare.setAvatar(avatar);
					weiboShare.isNotInstall(SHARE_STATUS_TYPE);

					break;
				case R.id.weixin_friend:
					pw.dismiss();
					directShare(SHARE_MEDIA.WEIXIN);

					break;
				case R.id.weixin_friendcircle:
					pw.dismiss();
					directShare(SHARE_MEDIA.WEIXIN_CIRCLE);
					break;
				case R.id.qq_friend:
					pw.dismiss();
					directShare(SHARE_MEDIA.QQ);
					break;
				case R.id.qq_space:
					pw.dismiss();
					directShare(SHARE_MEDIA.QZONE);
					break;

				case R.id.share_canle:
					pw.dismiss();
					break;

				default:

					break;

				}
			}
		}
	};

	/**
	 * Casts both views' drawables to BitmapDrawable and merges them with the status through
	 * BitmapPaint.getBitmap into one bitmap. The drawables must be non-null BitmapDrawables or
	 * this throws. The registered media carry only that image, with no title, text or link.
	 */
	public static void setShareLongContent(Context context, Status mStatus,UMSocialService mController,ImageView image,CircleImageView avatar) {

		// 设置分享是否分享地理位置
		mController.getConfig().setDefaultShareLocation(false);
		mController.getConfig().closeToast();
		BitmapDrawable bitmapDrawable = (BitmapDrawable)image.getDrawable();
		BitmapDrawable avatarBitmapDrawable = (BitmapDrawable)avatar.getDrawable();
		UMImage urlImage = new UMImage(context, BitmapPaint.getBitmap(context, mStatus,bitmapDrawable.getBitmap(),avatarBitmapDrawable.getBitmap())
				);

		// 微信好友分享设置
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareImage(urlImage);
		mController.setShareMedia(weixinContent);

		// 微信朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareImage(urlImage);
		mController.setShareMedia(circleMedia);

		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareImage(urlImage);
		mController.setShareMedia(qzone);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareImage(urlImage);
		mController.setShareMedia(qqShareContent);

	}

	/**
	 * Shares the app rather than a status: the sheet is retitled, delete, report and hide are
	 * hidden, and the message and QZone rows stay.
	 */
	public void showShareToFriendsPopupWindow(View v) {
		View inView = LayoutInflater.from(context).inflate(
				R.layout.share_view, null);
		TextView xinlang = (TextView) inView.findViewById(R.id.xinlang);
		TextView shareTitle=(TextView) inView.findViewById(R.id.share_tv);
		TextView weixin_friend = (TextView) inView
				.findViewById(R.id.weixin_friend);
		TextView weixin_friendcircle = (TextView) inView
				.findViewById(R.id.weixin_friendcircle);
		TextView qq_friend = (TextView) inView.findViewById(R.id.qq_friend);
		TextView qq_space = (TextView) inView.findViewById(R.id.qq_space);
		TextView message = (TextView) inView
				.findViewById(R.id.message);
		TextView reprot = (TextView) inView.findViewById(R.id.reprot);
		TextView no_see = (TextView) inView.findViewById(R.id.no_see);
		TextView delete = (TextView) inView.findViewById(R.id.delete);
		Button share_canle = (Button) inView.findViewById(R.id.share_canle);
		shareTitle.setText(context.getResources().getString(R.string.Share_Bendi_to_Friends));

		pw = new PopupWindow(inView, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		pw.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.transparent_background));
		pw.setFocusable(false);
		pw.setOutsideTouchable(true);
		pw.setAnimationStyle(R.style.note_item_more_style);
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		pw.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		delete.setVisibility(View.GONE);
		reprot.setVisibility(View.GONE);
		no_see.setVisibility(View.GONE);
		// Content comes from resources only and ignores mStatus. The Weibo row still needs
		// weiboShare from setInit.
		setShareToFriendsContent(context,mController);
		xinlang.setOnClickListener(pwTiFriendOnclicker);
		weixin_friend.setOnClickListener(pwTiFriendOnclicker);
		weixin_friendcircle.setOnClickListener(pwTiFriendOnclicker);
		qq_friend.setOnClickListener(pwTiFriendOnclicker);
		qq_space.setOnClickListener(pwTiFriendOnclicker);
		share_canle.setOnClickListener(pwTiFriendOnclicker);
		message.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				pw.dismiss();
				// Passes the current user instead of a status, tagged SHARE_FRIENDS_TYPE so the
				// system sheet builds the app-invite message.
				ShareSystemPopupView mShareSystemPopupView = new ShareSystemPopupView(context,SysConfigTool.getUser(),SHARE_FRIENDS_TYPE);
				mShareSystemPopupView.initSharePopupWindow(v);
			}
		});

	}
	/*******
	 * 
	 * 把应用分享给好友
	 */
	OnClickListener pwTiFriendOnclicker = new OnClickListener() {

		@Override
		public void onClick(View vi) {
			if(!CommonTool.isFastDoubleClick(800)){
				switch (vi.getId()) {
				case R.id.xinlang:
					pw.dismiss();
					// Weibo receives the logged-in user rather than a status and is told this is a
					// friends share.
					weiboShare.setUser(SysConfigTool.getUser());
					weiboShare.isNotInstall(SHARE_FRIENDS_TYPE);

					break;
				case R.id.weixin_friend:
					pw.dismiss();
					directShare(SHARE_MEDIA.WEIXIN);
					break;
				case R.id.weixin_friendcircle:
					pw.dismiss();
					directShare(SHARE_MEDIA.WEIXIN_CIRCLE);
					break;
				case R.id.qq_friend:
					pw.dismiss();
					directShare(SHARE_MEDIA.QQ);
					break;
				case R.id.qq_space:
					pw.dismiss();
					directShare(SHARE_MEDIA.QZONE);
					break;

				case R.id.share_canle:
					pw.dismiss();
					break;

				default:

					break;

				}
			}
		}
	};

	/**
	 * Static setter for app-invite content. It decodes the bundled share_friend drawable on every
	 * call and fills all four platforms with the same fixed title, text and link from string
	 * resources.
	 */
	public static void setShareToFriendsContent(Context context,UMSocialService mController) {
		
		// 设置分享是否分享地理位置
		mController.getConfig().setDefaultShareLocation(false);
		mController.getConfig().closeToast();
		
		UMImage urlImage =new UMImage(context,BitmapFactory.decodeResource(context.getResources(),R.drawable.share_friend));
				
		final String shareContent = context.getResources().getString(R.string.Share_Bendi_to_Friends_reply);
		final String title = context.getResources().getString(R.string.Share_Bendi_to_Friends_title);
		
		// 微信好友分享设置
		
				WeiXinShareContent weixinContent = new WeiXinShareContent();
				weixinContent.setTitle(title);
				weixinContent.setShareContent(shareContent);
				// Uses the bare share host with no path, unlike status shares, which append
				// /moment/ and the status id.
				weixinContent.setTargetUrl("http://app-share.example");
				weixinContent.setShareImage(urlImage);
				mController.setShareMedia(weixinContent);

				// 微信朋友圈
				CircleShareContent circleMedia = new CircleShareContent();
				circleMedia.setTitle(title);
				circleMedia.setShareContent(shareContent);
				circleMedia.setTargetUrl("http://app-share.example");
				circleMedia.setShareImage(urlImage);
				mController.setShareMedia(circleMedia);

				QZoneShareContent qzone = new QZoneShareContent();
				qzone.setTitle(title);
				qzone.setShareContent(shareContent);
				qzone.setTargetUrl("http://app-share.example");
				qzone.setShareImage(urlImage);
				mController.setShareMedia(qzone);

				QQShareContent qqShareContent = new QQShareContent();
				qqShareContent.setTitle(title);
				qqShareContent.setShareContent(shareContent);
				qqShareContent.setTargetUrl("http://app-share.example");
				qqShareContent.setShareImage(urlImage);
				mController.setShareMedia(qqShareContent);
				
	}
	
}
