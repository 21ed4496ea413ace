/*
 * Robolectric tests of sharing: the status detail and status row "more" menus, Settings'
 * share-the-app row, toasts for Weibo replies, and the WeChat callback screen. Each test creates
 * accounts and statuses over AppHost's HTTP calls to the local server, opens a screen, taps a menu
 * cell, then reads what reached the share SDK classes through UMSocialService.lastShare and
 * WeiboShareSDK.lastRequest, which clear() resets before each test. The system property
 * bendi.weibo.installed decides whether a Weibo client counts as installed; noWeibo removes it
 * after each test. The helpers wait out the app's tap guards with idle(900) between taps, since a
 * tap that comes too soon would be dropped.
 */
package com.garretix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garretix.AppHost;
import com.garretix.INDModules.share.UmengShare;
import com.garretix.INDModules.share.WeiboShare;
import com.garretix.R;
import com.garretix.activity.local.StatusDetailActivity;
import com.garretix.activity.main.MainActivity;
import com.garretix.activity.me.SettingActivity;
import com.garretix.entity.User;
import com.garretix.service.BendiMessageService;
import com.garretix.tools.SysConfigTool;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** Share a status, share the app from Settings, the WeChat callback screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Makes each generated phone number unique within the run: the first is "136610" plus "00000",
	 * the next ends in "00001".
	 */
	private static int phones;

	@BeforeClass
	public static void server() {
		// Started once for the whole class; every test's accounts and statuses live on this
		// server.
		AppHost.startServer();
	}

	@Before
	public void clear() {
		// Both holders are static, so a request left over from an earlier test could pass a later
		// assertion.
		UMSocialService.lastShare = null;
		WeiboShareSDK.lastRequest = null;
	}

	@After
	public void noWeibo() {
		// Without this, a test that sets the property would make later tests behave as if a Weibo
		// client were installed.
		System.clearProperty("bendi.weibo.installed");
	}

	@Test
	public void detailMoreMenuSharesOthersStatusToEachPlatform() {
		AppHost.loginAs(phone(), "阿乙");
		JSONObject other = AppHost.register(phone(), "阿丙");
		String picture = picture();
		String id = post(other, "今天的晚霞很好看", picture);
		StatusDetailActivity detail = openDetail(id);

		// On another user's status, report and hide are offered and delete is not.
		View menu = openMore(detail, "阿丙");
		assertEquals(View.VISIBLE, menu.findViewById(R.id.reprot).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.no_see).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.delete).getVisibility());
		// The share title names the author.
		String title = detail.getString(R.string.share_reply_local, "阿丙");
		int[] cells = { R.id.weixin_friend, R.id.weixin_friendcircle, R.id.qq_friend, R.id.qq_space };
		SHARE_MEDIA[] platforms = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE };
		for (int i = 0; i < cells.length; i++) {
			if (i > 0) {
				// Each platform tap closes the menu (checked at the end of each pass), so it is
				// opened again.
				menu = openMore(detail, "阿丙");
			}
			menu.findViewById(cells[i]).performClick();
			UMSocialService.ShareRequest share = UMSocialService.lastShare;
			assertEquals(platforms[i], share.platform);
			assertEquals(title, share.title);
			assertEquals("今天的晚霞很好看", share.text);
			// The link is the share path, then /moment/, then the status id.
			assertEquals(UmengShare.tarUrlPath + "/moment/" + id, share.targetUrl);
			// The image is sent as a URL: the server's base URL plus the picture id.
			assertEquals(AppHost.server.baseUrl() + picture, share.image.getUrl());
			assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		}

		// no Weibo client: a toast, nothing sent
		openMore(detail, "阿丙").findViewById(R.id.xinlang).performClick();
		// The property is unset here, so the Weibo cell only shows the failure toast.
		assertEquals(detail.getString(R.string.weibo_share_failed), ShadowToast.getTextOfLatestToast());
		assertNull(WeiboShareSDK.lastRequest);
	}

	@Test
	public void statusRowMoreMenuSharesOwnStatus() {
		User me = AppHost.loginAs(phone(), "阿丁");
		JSONObject self = new JSONObject();
		self.put("access_token", SysConfigTool.getAccessToken());
		String picture = picture();
		// Posted with the logged-in user's own token, so the status belongs to that user.
		String id = post(self, "楼下新开了一家面馆", picture);

		Intent intent = new Intent("com.garretix.local.main.user_info");
		intent.putExtra("user", me);
		Activity info = AppHost.launch(intent);
		View[] more = new View[1];
		// A one-slot array lets the lambda hand back the view it found; polling goes on until the
		// row's ll_more is shown.
		assertTrue(AppHost.idleUntil(() -> (more[0] = rowMore(info.getWindow().getDecorView())) != null, 5000));
		more[0].performClick();
		AppHost.idle(900);
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// On one's own status, delete is offered and report is not.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.delete).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.reprot).getVisibility());
		menu.findViewById(R.id.weixin_friendcircle).performClick();

		UMSocialService.ShareRequest share = UMSocialService.lastShare;
		assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, share.platform);
		// The title uses the "me" string in place of a name.
		assertEquals(info.getString(R.string.share_reply_local, info.getString(R.string.me)), share.title);
		assertEquals("楼下新开了一家面馆", share.text);
		assertEquals(UmengShare.tarUrlPath + "/moment/" + id, share.targetUrl);
		assertEquals(AppHost.server.baseUrl() + picture, share.image.getUrl());
	}

	@Test
	public void settingsSharesTheAppToFriends() {
		AppHost.loginAs(phone(), "阿戊");
		SettingActivity setting = AppHost.launch(new Intent("com.garretix.me.setting"));
		View menu = openShareRow(setting);
		// The menu header reads "share to friends", and none of the status actions are offered.
		assertEquals(setting.getString(R.string.Share_Bendi_to_Friends), ((TextView) menu.findViewById(R.id.share_tv)).getText().toString());
		assertEquals(View.GONE, menu.findViewById(R.id.delete).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.reprot).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.no_see).getVisibility());
		menu.findViewById(R.id.qq_friend).performClick();

		UMSocialService.ShareRequest share = UMSocialService.lastShare;
		assertEquals(SHARE_MEDIA.QQ, share.platform);
		assertEquals(setting.getString(R.string.Share_Bendi_to_Friends_title), share.title);
		assertEquals(setting.getString(R.string.Share_Bendi_to_Friends_reply), share.text);
		assertEquals("http://app-share.example", share.targetUrl);
		// For the app share the image is a bitmap rather than a URL.
		assertNotNull(share.image.getBitmap());

		// with a Weibo client: the invite text and the bundled picture
		System.setProperty("bendi.weibo.installed", "true");
		// Waits out the tap guard before the menu is opened again.
		AppHost.idle(900);
		openShareRow(setting).findViewById(R.id.xinlang).performClick();
		SendMultiMessageToWeiboRequest request = WeiboShareSDK.lastRequest;
		assertEquals(setting.getString(R.string.Share_Bendi_to_Friends_reply), request.multiMessage.textObject.text);
		// With a client present, the request carries the invite text and a picture.
		assertNotNull(request.multiMessage.imageObject.bitmap);
	}

	@Test
	public void wechatCallbackScreenIsExportedAndCloses() throws Exception {
		ComponentName name = new ComponentName("com.garretix", "com.garretix.wxapi.WXEntryActivity");
		ActivityInfo ai = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0);
		// Exported, so another app can start it with its callback.
		assertTrue(ai.exported);
		Activity entry = AppHost.launch(new Intent().setComponent(name));
		// It closes as soon as it starts.
		assertTrue(entry.isFinishing());
	}

	// ---- the rules the jobs rest on ----

	@Test
	public void umengTextFallsBackToCountsAndCutsLongSummaries() {
		AppHost.loginAs(phone(), "阿己");
		JSONObject other = AppHost.register(phone(), "阿庚");
		// A status with an empty text.
		String empty = post(other, "", picture());
		StatusDetailActivity detail = openDetail(empty);
		openMore(detail, "阿庚").findViewById(R.id.qq_friend).performClick();
		// With no text, the share text is the like and comment counts, both 0 for a new status.
		assertEquals("0" + detail.getString(R.string.praise) + ",0" + detail.getString(R.string.comments), UMSocialService.lastShare.text);

		// 20 Chinese characters weigh 40: cut to 17 (34) plus "..."
		String longText = "一二三四五六七八九十一二三四五六七八九十";
		String id = post(other, longText, picture());
		detail = openDetail(id);
		openMore(detail, "阿庚").findViewById(R.id.qq_friend).performClick();
		// Only the first 17 of the 20 characters are kept before the "...".
		assertEquals(longText.substring(0, 17) + "...", UMSocialService.lastShare.text);
	}

	@Test
	public void weiboWithClientSendsStatusTextLinkAndPhoto() {
		// Set before the tap, so the Weibo path sends a request instead of showing the toast.
		System.setProperty("bendi.weibo.installed", "true");
		AppHost.loginAs(phone(), "阿辛");
		JSONObject other = AppHost.register(phone(), "阿壬");
		String id = post(other, "湖边的柳树发芽了", picture());
		StatusDetailActivity detail = openDetail(id);
		AppHost.idle(1500); // the photo loads
		openMore(detail, "阿壬").findViewById(R.id.xinlang).performClick();
		SendMultiMessageToWeiboRequest request = WeiboShareSDK.lastRequest;
		// The text is the reply string naming the author, then a full-width colon, the content and
		// the moment link, with no space between content and link.
		assertEquals(detail.getString(R.string.weibo_share_reply, "阿壬") + "：湖边的柳树发芽了http://share.example/moment/" + id,
				request.multiMessage.textObject.text);
		assertNotNull(request.multiMessage.imageObject.bitmap);

		// own status with no text: the "me" label stands for it
		JSONObject self = new JSONObject();
		self.put("access_token", SysConfigTool.getAccessToken());
		String own = post(self, "", picture());
		StatusDetailActivity ownDetail = openDetail(own);
		AppHost.idle(1500);
		openMore(ownDetail, "阿辛").findViewById(R.id.xinlang).performClick();
		// With empty content, the link follows the colon directly.
		assertEquals(detail.getString(R.string.weibo_share_reply, detail.getString(R.string.me)) + "：http://share.example/moment/" + own,
				WeiboShareSDK.lastRequest.multiMessage.textObject.text);
	}

	@Test
	public void weiboReplyReachesTheScreenAsAToast() {
		AppHost.loginAs(phone(), "阿癸");
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class,
				new Intent("com.garretix.me.setting")).setup();
		// Error codes 0, 1 and 2 map to the success, cancelled and failed toasts in that order.
		int[] codes = { 0, 1, 2 };
		int[] texts = { R.string.share_success, R.string.share_canle, R.string.share_failed };
		for (int i = 0; i < codes.length; i++) {
			// Each WEIBO_SHARE intent is delivered to the running activity, and its toast is
			// checked before the next one.
			c.newIntent(new Intent(WeiboShare.WEIBO_SHARE).putExtra("_weibo_resp_errcode", codes[i]));
			assertEquals(c.get().getString(texts[i]), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void everyTabResumesWithTheShareHandlers() {
		AppHost.loginAs(phone(), "阿子");
		// The chat service runs as it would while the main screen is in use.
		ServiceController<BendiMessageService> im = AppHost.startChatService();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent("com.garretix.main.main")).setup();
		int[] tabs = { R.id.main_activity_iv_local_ll, R.id.main_activity_iv_explore_ll, R.id.main_activity_iv_chat_ll, R.id.main_activity_iv_me_ll };
		for (int tab : tabs) {
			AppHost.idle(900);
			c.get().findViewById(tab).performClick();
			AppHost.idle(100);
			// A pause and resume after each tab switch; every fragment the manager holds must then
			// be resumed.
			c.pause().resume();
			for (Fragment f : c.get().getFragmentManager().getFragments()) {
				assertTrue(f.isResumed());
			}
		}
		// The activity is torn down in lifecycle order before the service is destroyed.
		c.pause().stop().destroy();
		im.destroy();
	}

	// ---- helpers ----

	private static String phone() {
		return "136610" + String.format("%05d", phones++);
	}

	/** A small PNG, stored on the stand-in's image host as an upload would store it; its id. */
	private static String picture() {
		try {
			// A blank 16x16 RGB image is enough for a valid PNG.
			BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			// Holds the server state's lock while the image is stored.
			synchronized (AppHost.server.state()) {
				return AppHost.server.state().putImage(out.toByteArray(), "image/png").id;
			}
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Posts a status near the default location as the given account; its id. */
	private static String post(JSONObject account, String content, String picture) {
		JSONObject data = AppHost.call("POST", "status/compose", "access_token=" + AppHost.encode(account.getString("access_token"))
				+ "&content=" + AppHost.encode(content) + "&picture=" + picture + "&latitude=39.9042&longitude=116.4074&conceal=0");
		// The new status's id is read from status._id in the reply.
		return data.getJSONObject("status").getString("_id");
	}

	private static StatusDetailActivity openDetail(String id) {
		Intent intent = new Intent("com.garretix.me.status_detail");
		intent.putExtra("statusid", id);
		return AppHost.launch(intent);
	}

	/** Waits for the author's name, taps ll_more after the tap guard; the menu's content. */
	private static View openMore(Activity detail, String author) {
		// The author's name shows that the detail has loaded, so the menu is built for this
		// status.
		assertTrue(AppHost.idleUntil(() -> author.equals(((TextView) detail.findViewById(R.id.tvName)).getText().toString()), 5000));
		AppHost.idle(900);
		// The earlier wait of 900 ms keeps this tap clear of the guard.
		detail.findViewById(R.id.ll_more).performClick();
		AppHost.idle(900); // the menu drops a tap within 800 ms of the last one
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		AppHost.idle(900); // the row's tap guard would drop the platform tap
		return pw.getContentView();
	}

	/** Taps Settings' "share to friends" row (group 2, child 0); the menu's content. */
	private static View openShareRow(SettingActivity setting) {
		ExpandableListView list = (ExpandableListView) setting.findViewById(R.id.setting_listview);
		// Group 2, child 0 is converted to a flat index in the list.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
		// Scrolls the row into view, so getChildAt can find its view.
		list.setSelection(flat);
		AppHost.idle(100);
		// Child views are indexed from the first visible row, not from the top of the list.
		View row = list.getChildAt(flat - list.getFirstVisiblePosition());
		list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		AppHost.idle(900); // the row's tap guard would drop the platform tap
		return pw.getContentView();
	}

	/** The first status row's ll_more under root, or null. */
	private static View rowMore(View root) {
		View v = root.findViewById(R.id.ll_more);
		// Returns null while the row is missing or hidden, so idleUntil keeps waiting.
		return v != null && v.isShown() ? v : null;
	}
}
