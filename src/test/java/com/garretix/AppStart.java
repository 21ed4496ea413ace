package com.garretix;

import android.app.Activity;

import com.garretix.activity.main.StartActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs the backend stand-in, launches the LAUNCHER activity and follows the screens
 * the app opens, then saves a PNG of the screen reached and prints its texts.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
		for (Activity next; (next = AppHost.follow(3000)) != null;)
			screen = next;
		AppHost.idle(500);
		File png = AppHost.screenshot(screen, new File("target/start.png"));
		System.out.println("Screen: " + screen.getClass().getName());
		System.out.println("Texts: " + AppHost.visibleTexts(screen.getWindow().getDecorView()));
		System.out.println("PNG: " + png.getAbsolutePath());
	}
}
