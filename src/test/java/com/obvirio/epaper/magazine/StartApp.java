/*
 * Drives the app from launch to the main screen the way a first-time user goes, printing the class
 * of each screen reached, then the texts shown on the main screen and the path of a PNG saved from
 * it. It asserts nothing and fails only if a step throws.
 */
package com.obvirio.epaper.magazine;

import android.app.Activity;

import com.obvirio.epaper.magazine.activities.GuidePageActivity;
import com.obvirio.epaper.magazine.activities.NewMainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn -q test -Dtest=StartApp; not part of the normal suite): runs the
 * app against the stand-in server as a new user meets it, from the launcher through the splash timer
 * and the guide to the main screen, prints each screen and the texts shown on the last one, and saves
 * a PNG of it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { HostShadows.SdkSandbox.class, HostShadows.ChildActivity.class, HostShadows.NestedGroup.class })
public class StartApp extends ServerTestBase {

	@Test
	public void start() throws Exception {
		Activity screen = AppRunner.launch();
		System.out.println("屏幕: " + screen.getClass().getName());
		// The loop follows whatever screen comes next instead of a fixed order, so it reaches the
		// main screen whether or not the guide appears. The guide is swiped through before next is
		// asked for the screen after it.
		while (!(screen instanceof NewMainActivity)) {
			if (screen instanceof GuidePageActivity) {
				AppRunner.swipeThroughGuide(screen);
			}
			screen = AppRunner.next(screen);
			System.out.println("屏幕: " + screen.getClass().getName());
		}
		final Activity main = screen;
		AppRunner.run(() -> AppRunner.showsRows(main));
		// Extra settling after the rows appear lets late views fill in before the texts are read
		// and the PNG is taken.
		AppRunner.settle(1500);
		for (String text : AppRunner.visibleTexts(main)) {
			System.out.println("    " + text);
		}
		File png = AppRunner.savePng(main, new File("target/start-screen.png"));
		System.out.println("PNG: " + png.getAbsolutePath());
	}
}
