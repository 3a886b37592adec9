/*
 * Starts the real MainActivity against a local HTTP server on the sample data, and waits until the
 * banner strip has a child and a dialog has appeared. It then checks the banner text, that the
 * popup is showing, and that the server log holds requests for both lists. At the end it stops the
 * server and puts back the default uncaught-exception handler saved before the activity set up its
 * crash handler.
 */
package com.fentalix.livewallpaper.love3;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.syberex.tools.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: MainActivity against the ad server's stand-in serving stubs/data.
 * Run alone with: mvn -B test -Dtest=MainActivityTest
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void showsBannerAndPopup() throws Exception {
		Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		HttpServer server = TestServer.start(TestServer.SAMPLE_DATA);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
		LinearLayout banner = controller.get().adLayout;
		// Banner and popup load on background threads, so the test polls instead of asserting at
		// once.
		TestServer.waitFor(() -> banner.getChildCount() > 0 && ShadowDialog.getLatestDialog() != null);
		String text = ((TextView) ((LinearLayout) banner.getChildAt(0)).getChildAt(1)).getText().toString();
		Dialog popup = ShadowDialog.getLatestDialog();
		System.out.println("Banner shows: " + text);
		System.out.println("Popup dialog is " + (popup.isShowing() ? "up" : "down"));
		assertTrue(text.equals("Heart wallpapers, new every day") && popup.isShowing());
		String log = TestServer.log(TestServer.SAMPLE_DATA);
		assertTrue(log, log.contains("GET /banner.xml") && log.contains("GET /popup.xml"));
		controller.get().finish();
		server.stop(0);
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
	}
}
