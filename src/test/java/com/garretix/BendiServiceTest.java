package com.garretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import com.garretix.tools.SysConfigTool;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The music and rich-text image service (com.garretix.BendiService), bound as Android binds
 * it: the player with its floating window, and the long text's image uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class BendiServiceTest {
	private ServiceController<BendiService> service;

	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	@After
	public void stop() {
		if (service != null)
			service.destroy();
	}

	@Test
	public void musicPlaysInTheFloatingWindowWhoseButtonPausesAndResumes() throws Exception {
		String song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3").getPath();
		// ShadowMediaPlayer plays only sources it has media info for; this one lasts 60000 ms with
		// no preparation delay, which getDuration reports later.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(60000, 0));
		PlayerCallback player = bind();
		List<String> heard = new CopyOnWriteArrayList<>();
		// Records the callbacks in arrival order for the final assertion.
		player.registerClient(new ClientCallback.Stub() {
			public void onStarted() { heard.add("started"); }
			public void onPaused() { heard.add("paused"); }
			public void onStopped() { heard.add("stopped"); }
			public void onCompleted() { heard.add("completed"); }
		});

		player.prepare(song);
		View button = musicButton();
		assertNotNull("no music window", button);
		// Preparation completes through the main looper, so the looper is run until playback has
		// started.
		assertTrue(AppHost.idleUntil(() -> isPlaying(player), 5000));
		assertEquals(60000, player.getDuration());

		// Each click flips the state: the first one pauses and the second one resumes.
		button.performClick();
		assertFalse(player.isPlaying());
		button.performClick();
		assertTrue(player.isPlaying());
		player.stop();
		// Exactly these three events are expected. The start that prepare brings about is not
		// among them, and there is no completion, since stop comes long before 60000 ms.
		assertEquals(List.of("paused", "started", "stopped"), heard);
	}

	@Test
	public void richTextImagesUploadAndThePageGetsTheirAddresses() throws Exception {
		// Logs in first, then waits until the app has fetched its sys/config before the service is
		// bound.
		AppHost.loginAs("13940000001", "长文甲");
		assertTrue(AppHost.idleUntil(() -> SysConfigTool.getSysConfig() != null, 5000));
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// Writes a real 8x8 JPEG so the file decodes as an image.
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
		}
		PlayerCallback player = bind();
		// The page text points at the local path; after the upload, the same img tag must carry
		// the server URL instead.
		player.setPlayUrl("<p>春天</p><img src=\"" + photo.getPath() + "\">");
		RichTextImage image = new RichTextImage();
		image.setPath(photo.getPath());
		player.addImage(image);
		boolean[] refreshed = new boolean[1];
		// Set after the image is queued; the test then waits up to 10 s for the refresh that
		// follows the upload.
		player.setRefreshCallback(new RefreshCallback.Stub() {
			public void onRefresh() { refreshed[0] = true; }
		});

		assertTrue(AppHost.idleUntil(() -> refreshed[0], 10000));
		assertTrue(player.isImagesReady());
		String url = player.getImages().get(0).getUrl();
		assertTrue(url, url.startsWith(AppHost.server.baseUrl()));
		assertEquals("<p>春天</p><img src=\"" + url + "\">", player.getPlayUrl());
		synchronized (AppHost.server.state()) {
			assertNotNull(AppHost.server.state().images.get(url.substring(url.lastIndexOf('/') + 1)));
		}
	}

	/** The service bound as Android binds it: created, its binder registered, bindService. */
	private PlayerCallback bind() {
		Application app = RuntimeEnvironment.getApplication();
		// The service is created directly because Robolectric's bindService creates nothing;
		// registering the binder from onBind lets the bindService call below connect to it.
		service = Robolectric.buildService(BendiService.class).create();
		Intent intent = new Intent(app, BendiService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BendiService.class), service.get().onBind(intent));
		IBinder[] bound = new IBinder[1];
		app.bindService(intent, new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) { bound[0] = binder; }
			public void onServiceDisconnected(ComponentName name) { }
		}, Context.BIND_AUTO_CREATE);
		// The connection is delivered on the main looper, so the looper is run until the binder
		// arrives.
		assertTrue(AppHost.idleUntil(() -> bound[0] != null, 2000));
		return PlayerCallback.Stub.asInterface(bound[0]);
	}

	/** The music window's button among the windows on screen. */
	private static View musicButton() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// ShadowWindowManagerImpl lists the views added through the window manager, and the
		// floating window is among them; returning null makes the caller's assertNotNull fail.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			View b = v.findViewById(R.id.music_window_menu_btn);
			if (b != null)
				return b;
		}
		return null;
	}

	/**
	 * Wraps RemoteException because a BooleanSupplier given to idleUntil cannot throw checked
	 * exceptions.
	 */
	private static boolean isPlaying(PlayerCallback player) {
		try {
			return player.isPlaying();
		} catch (android.os.RemoteException e) {
			throw new RuntimeException(e);
		}
	}
}
