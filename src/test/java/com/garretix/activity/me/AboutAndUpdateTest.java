/*
 * Tests the About screen and its update check against releases published on the local server. The
 * installed version name becomes a number: the major part times 10^7, the minor part times 10^4,
 * plus the patch, so 1.0 is 10000000 and 2.3.4 is 20030004. An update is offered only when the
 * published ver is larger. An accepted update is handed to the system DownloadManager. The app
 * stores the download's id and path, and a completion broadcast then opens the installer. A forced
 * release (type 1) keeps its dialog up during the download, and declining it closes the screen.
 */
package com.garretix.activity.me;

import static com.garretix.activity.me.MeSteps.string;
import static com.garretix.activity.me.MeSteps.tap;
import static com.garretix.activity.me.MeSteps.tapInDialog;
import static com.garretix.activity.me.MeSteps.text;
import static com.garretix.activity.me.MeSteps.toastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.controller.UpdateController;
import com.garretix.server.State;
import com.garretix.tools.SysConfigTool;
import com.garretix.tools.UrlTools;
import com.garretix.view.UpdateDialog;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** About and the update check: up to date, a newer build (dialog, download, install), the version rule. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndUpdateTest {
	/**
	 * MIME type of the published file, which the installer intent must also carry.
	 */
	private static final String APK_TYPE = "application/vnd.android.package-archive";

	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	@After
	public void unpublish() {
		// other screens ask sys/upgrade too
		publish(0, 0);
	}

	@Test
	public void upToDateThenNewerBuildIsDownloadedAndInstalled() throws Exception {
		AppHost.loginAs("17718000801", "查更新的人");
		AboutActivity about = (AboutActivity) MeSteps.openFromSettings(2, 2);
		// The screen shows the installed version 1.0, which the update check compares as 10000000.
		assertEquals(string(R.string.version) + ": 1.0", text(about, R.id.tvVersion));
		tap(about.findViewById(R.id.btnPolicy));
		Intent terms = MeSteps.started();
		assertEquals("com.garretix.me.setting.auth_protocol", terms.getAction());
		assertEquals(UrlTools.getUrlTerms(), terms.getStringExtra("url"));

		// a long press on the QR code offers to save it to the gallery
		about.findViewById(R.id.QR_code).performLongClick();
		// Lets the long press be handled before the confirm dialog is tapped.
		AppHost.idle(900);
		tapInDialog(R.id.confirm_dialog_cope);
		// Saving is checked by an insert into MediaStore's external images table.
		assertTrue(shadowOf(about.getContentResolver()).getInsertStatements().stream()
				.anyMatch(st -> st.getUri().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())));

		tap(about.findViewById(R.id.btnUpdate));
		// Nothing is published yet, so the check ends with the latest_version toast.
		assertTrue(toastShown(string(R.string.latest_version), 5000));

		// 1.0 is 10000000; the stand-in now holds 10000001
		String url = publish(10000001, 0);
		tap(about.findViewById(R.id.btnUpdate));
		// The dialog's title and message come from the release's notify and changelog fields set
		// in publish.
		assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog, 5000));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.title_tick)).getText().toString());
		assertEquals("修复了一些问题", ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
		tapInDialog(R.id.ok_down);
		// A type 0 release is not forced, so accepting it closes the dialog at once.
		assertFalse(dialog.isShowing());

		// the download went to the system's DownloadManager
		Application app = RuntimeEnvironment.getApplication();
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// The app keeps the id DownloadManager gave it, and that id finds the queued request.
		long id = SysConfigTool.getDownloadId();
		DownloadManager.Request request = shadowOf(dm).getRequest(id);
		assertNotNull(request);
		// The request must point at the URL the release published.
		assertEquals(url, shadowOf(request).getUri().toString());

		// the system fetches the file and reports it complete: the installer opens
		File apk = new File(SysConfigTool.getDownloadPath());
		apk.getParentFile().mkdirs();
		try (InputStream in = new URL(url).openStream()) {
			Files.write(apk.toPath(), in.readAllBytes());
		}
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		AppHost.idle(100);
		Intent install = MeSteps.started();
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(APK_TYPE, install.getType());
		// The installer is an ACTION_VIEW carrying the package-archive type and a URI for the
		// file.
		assertNotNull(install.getData());
	}

	@Test
	public void versionRuleOfflineAndForcedUpdate() {
		AppHost.loginAs("17718000802", "比版本的人");
		Application app = RuntimeEnvironment.getApplication();
		// versionName 2.3.4 is sent as 2*10^7 + 3*10^4 + 4
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.3.4";
		AboutActivity about = AppHost.launch(new Intent("com.garretix.me.setting.about"));
		View update = about.findViewById(R.id.btnUpdate);

		// The published ver equals the app's 20030004, so an equal version counts as current even
		// for type 1: the toast appears and no dialog.
		publish(20030004, 1);
		tap(update);
		assertTrue(toastShown(string(R.string.latest_version), 5000));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		tap(update);
		// With no active network the check gives the no_network_text toast.
		assertTrue(toastShown(string(R.string.no_network_text), 1000));
		// Restored before the forced case, which needs the server to answer.
		shadowOf(cm).setActiveNetworkInfo(online);

		// a forced update (type 1): declining it closes the screen
		publish(20030005, 1);
		tap(update);
		// Waits until the dialog is showing, not just created, before declining it.
		assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 5000));
		tapInDialog(R.id.cancel_down);
		// Declining a forced update finishes the About screen.
		assertTrue(about.isFinishing());
	}

	@Test
	public void acceptedForcedUpdateStaysUntilTheDownloadIsDone() {
		AppHost.loginAs("17718000803", "强制更新的人");
		AboutActivity about = AppHost.launch(new Intent("com.garretix.me.setting.about"));
		publish(10000001, 1);
		tap(about.findViewById(R.id.btnUpdate));
		assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog, 5000));
		Dialog dialog = ShadowDialog.getLatestDialog();
		tapInDialog(R.id.ok_down);
		// Unlike type 0, a forced release keeps the dialog up and shows the progress bar after
		// acceptance.
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.progress_bar).getVisibility());

		// the system reports the download running, then done
		DownloadManager dm = (DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = shadowOf(dm).getRequest(SysConfigTool.getDownloadId());
		shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
		// A change notice on UpdateController.CONTENT_URI makes the screen look at the request
		// again: RUNNING keeps the dialog and bar, and SUCCESSFUL closes it.
		about.getContentResolver().notifyChange(UpdateController.CONTENT_URI, null);
		AppHost.idle(100);
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.progress_bar).getVisibility());
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		about.getContentResolver().notifyChange(UpdateController.CONTENT_URI, null);
		AppHost.idle(100);
		assertFalse(dialog.isShowing());
	}

	/** Publishes a build on the stand-in (ver 0: none); returns its download URL. */
	private static String publish(int ver, int type) {
		State s = AppHost.server.state();
		// Locks the server state so the release is replaced as a whole while the server may be
		// answering on another thread.
		synchronized (s) {
			// ver 0 removes the release and returns null, which the @After hook relies on.
			if (ver == 0) {
				s.release = null;
				return null;
			}
			// The build is stored as an image entry holding a few bytes; its id plus ".apk" under
			// the server's base URL is what the app downloads.
			String url = AppHost.server.baseUrl() + s.putImage("PK-apk".getBytes(), APK_TYPE).id + ".apk";
			// fastjson's JSONObject(true) keeps the keys in the order they are put.
			JSONObject rel = new JSONObject(true);
			rel.put("ver", ver);
			rel.put("type", type);
			rel.put("osver", 14);
			rel.put("url", url);
			rel.put("notify", "发现新版本");
			rel.put("changelog", "修复了一些问题");
			s.release = rel;
			return url;
		}
	}
}
