// Stand-in for Umeng social UMSocialService: holds the share content per platform and answers a share as the SDK does when no client app is installed.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.EnumMap;
import java.util.Map;

public class UMSocialService {
	/** Success code of SnsPostListener.onComplete; never given here. */
	public static final int CODE_SUCCESS = 200;
	/** Failure code given for every share: the platform's client app is not installed. */
	public static final int CODE_NO_CLIENT = 40000;

	/** The last share request of any service, for tests to read. */
	public static volatile ShareRequest lastShare;

	private final String descriptor;
	private final SocializeConfig config = new SocializeConfig();
	private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
	private final Handler handler = new Handler(Looper.getMainLooper());

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/** The content replaces the one held for its platform. */
	public void setShareMedia(BaseShareContent content) {
		if (content != null) {
			synchronized (contents) {
				contents.put(content.getTargetPlatform(), content);
			}
		}
	}

	/**
	 * Records the request, calls onStart, then posts onComplete with CODE_NO_CLIENT on the main
	 * looper: nothing is sent.
	 */
	public void directShare(Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
		BaseShareContent content;
		synchronized (contents) {
			content = contents.get(platform);
		}
		lastShare = new ShareRequest(descriptor, platform, content);
		if (listener == null) {
			return;
		}
		listener.onStart();
		final SocializeEntity entity = new SocializeEntity(descriptor);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, CODE_NO_CLIENT, entity);
			}
		});
	}

	/** One share request as it was asked for. */
	public static class ShareRequest {
		public final String descriptor;
		public final SHARE_MEDIA platform;
		public final String title;
		public final String text;
		public final String targetUrl;
		public final UMImage image;

		ShareRequest(String descriptor, SHARE_MEDIA platform, BaseShareContent content) {
			this.descriptor = descriptor;
			this.platform = platform;
			this.title = content == null ? null : content.getTitle();
			this.text = content == null ? null : content.getShareContent();
			this.targetUrl = content == null ? null : content.getTargetUrl();
			this.image = content == null ? null : content.getShareImage();
		}
	}
}
