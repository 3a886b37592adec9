/*
 * Drives AdBanner on a plain activity against a local server started on a data folder, with
 * refresh interval 1. One test follows the sample list through display, press feedback, rotation
 * to the second ad and a click. The other serves an empty list and expects an empty strip while
 * the banner keeps running. text reads the second child of the first row, or "" before anything
 * shows.
 */
package com.syberex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private HttpServer server;
	private Activity activity;
	private AdBanner banner;

	private LinearLayout showBanner(File data) throws Exception {
		server = TestServer.start(data);
		activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
		LinearLayout layout = new LinearLayout(activity);
		activity.setContentView(layout);
		banner = new AdBanner(activity, layout);
		banner.setRefreshInterval(1);
		return layout;
	}

	private static String text(LinearLayout layout) {
		return layout.getChildCount() == 0 ? "" : ((TextView) ((LinearLayout) layout.getChildAt(0)).getChildAt(1)).getText().toString();
	}

	@After
	public void stop() {
		banner.running = false;
		server.stop(0);
	}

	@Test
	public void showsRotatesAndOpensAds() throws Exception {
		LinearLayout layout = showBanner(TestServer.SAMPLE_DATA);
		TestServer.waitFor(() -> text(layout).equals("Heart wallpapers, new every day"));
		long firstShown = System.currentTimeMillis();
		LinearLayout ad = (LinearLayout) layout.getChildAt(0);
		assertTrue(((ImageView) ad.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
		long now = SystemClock.uptimeMillis();
		// A press alone, with no release, at (1,1) has to grey the text to 180,180,180.
		ad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(Color.argb(0xFF, 180, 180, 180), ((TextView) ad.getChildAt(1)).getCurrentTextColor());

		TestServer.waitFor(() -> text(layout).equals("Rose clock widget"));
		// Even with a refresh interval of 1, the first ad has to stay up for more than four
		// seconds before the second one replaces it.
		assertTrue(System.currentTimeMillis() - firstShown > 4000);
		// The banner's stored index is 1, the second ad counted from zero.
		assertEquals(1, activity.getSharedPreferences(AdConfigKeys.PREFS_NAME, 0).getInt(ConfigStrings.getLiteralKeyH(), -1));
		layout.getChildAt(0).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The click opens the server address followed by the ad's click path, the same way
		// AppConnect.clickAd builds it.
		assertEquals(ConfigStrings.getUploadPrefix() + "/click/b2?ad=b2", intent.getDataString());
	}

	@Test
	public void emptyListShowsNothing() throws Exception {
		Files.write(temp.newFile("banner.xml").toPath(), "<ads/>".getBytes());
		LinearLayout layout = showBanner(temp.getRoot());
		// An empty list still clears the flag because the parsed list isn't null. The sleep then
		// lets more than one refresh interval pass before the looper runs.
		TestServer.waitFor(() -> !AppConnect.needInitAdInfo);
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, layout.getChildCount());
		assertTrue(banner.running);
	}
}
