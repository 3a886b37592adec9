/*
 * Exercises popup ads through AppConnect against a local server on a data folder: showing and
 * closing, an empty list, the cached ad view, and clicks, swipes and tracking. listener counts the
 * callbacks. showPopup waits for a dialog different from the latest one, so a repeated call isn't
 * fooled by the previous dialog. child walks a view tree by child indices, and the index paths
 * used below pin down the dialog layout: the close image and a tracking WebView sit beside the
 * flipper.
 */
package com.syberex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdPopupManagerTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private HttpServer server;
	private Activity activity;
	private int closed;
	private int noData;
	private final AppListener listener = new AppListener() {
		public void onPopNoData() {
			noData++;
		}

		public void onPopClose() {
			closed++;
		}
	};

	private AdPopupManager start(File data) throws Exception {
		server = TestServer.start(data);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The manager comes from the AppConnect singleton, so later showPopAd calls use this same
		// manager.
		return AppConnect.getInstance(activity).getPopupManager(activity);
	}

	/** Asks for the popup as the app does and waits for a new dialog. */
	private Dialog showPopup() throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		AppConnect.getInstance(activity).showPopAd(activity, listener);
		TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != before);
		return ShadowDialog.getLatestDialog();
	}

	private static ViewGroup child(View view, int... path) {
		for (int index : path) {
			view = ((ViewGroup) view).getChildAt(index);
		}
		// Each step casts to ViewGroup, so a path can't end on a leaf view; callers reach a leaf
		// with getChildAt on the last group.
		return (ViewGroup) view;
	}

	/** The dialog's flipper, its layout of pages, each page an image, a cover and a download button. */
	private static ViewFlipper flipper(Dialog dialog) {
		return (ViewFlipper) child(dialog.findViewById(android.R.id.content), 0, 0, 0, 0);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void popupShowsAdThenCloseImageAndReportsClose() throws Exception {
		AdPopupManager manager = start(TestServer.SAMPLE_DATA);
		Dialog dialog = showPopup();
		assertTrue(dialog.isShowing() && manager.getDialog() == dialog);
		// p1 is the id of the first ad the manager took from the sample popup list.
		assertEquals("p1", manager.adIds.get(0));
		ImageView image = (ImageView) child(flipper(dialog), 0, 0, 0).getChildAt(0);
		assertNotNull(image.getDrawable());
		ImageView close = (ImageView) child(dialog.findViewById(android.R.id.content), 0, 0, 1).getChildAt(0);
		// The close image stays hidden until the close delay passes; two seconds of main-looper
		// time are enough for the sample data.
		assertEquals(View.INVISIBLE, close.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, close.getVisibility());

		((View) close.getParent()).performClick();
		// The click goes to the close image's parent, and the listener hears onPopClose once.
		TestServer.waitFor(() -> closed == 1);
		assertTrue(!dialog.isShowing());
		dialog = showPopup();
		// Releasing the back key closes the second popup as well, which counts as the second
		// close.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		TestServer.waitFor(() -> closed == 2);
		assertTrue(!dialog.isShowing());
		assertTrue(TestServer.log(TestServer.SAMPLE_DATA).contains("GET /popup.xml"));
	}

	@Test
	public void emptyListReachesOnPopNoData() throws Exception {
		Files.write(temp.newFile("popup.xml").toPath(), "<ads/>".getBytes());
		start(temp.getRoot());
		// showPopup isn't used here, because with an empty list no dialog appears and waiting for
		// one would time out.
		AppConnect.getInstance(activity).showPopAd(activity, listener);
		TestServer.waitFor(() -> noData == 1);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void adViewHoldsTheCachedAd() throws Exception {
		AdPopupManager manager = start(TestServer.SAMPLE_DATA);
		// getAdView gives null before the list has loaded. Creating the manager in start is enough
		// to begin the load, which the test then waits for.
		assertNull(manager.getAdView(activity, 300, 300));
		TestServer.waitFor(() -> AdPopupManager.adList != null);
		// loadCachedAd has to succeed before getAdView builds a 300 by 300 view holding the first
		// ad's image.
		assertTrue(manager.loadCachedAd(activity));
		ViewGroup view = manager.getAdView(activity, 300, 300);
		ViewFlipper flipper = (ViewFlipper) child(view, 0, 0);
		assertNotNull(((ImageView) child(flipper, 0, 0, 0).getChildAt(0)).getDrawable());
	}

	@Test
	public void clicksSwipesAndTracking() throws Exception {
		AdPopupManager manager = start(TestServer.SAMPLE_DATA);
		showPopup();
		// The second popup is taken only once the second ad's image is cached under its id, and
		// then both ads are in the manager.
		TestServer.waitFor(() -> new SDKUtils(activity).loadStreamFromLocal("p2", "") != null);
		Dialog dialog = showPopup();
		assertEquals("p1", manager.adIds.get(0));
		assertEquals("p2", manager.adIds.get(1));
		ViewFlipper flipper = flipper(dialog);
		ViewGroup cpaPage = child(flipper, 0, 0);
		ViewGroup otherPage = child(flipper, 1, 0);
		View cpaImage = child(cpaPage, 0).getChildAt(0);
		String prefix = ConfigStrings.getUploadPrefix();
		// Idling the looper lets the tracking WebView load the first ad's tracking path, the
		// server address plus /track/p1.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(prefix + "/track/p1", shadowOf((WebView) ((ViewGroup) flipper.getParent()).getChildAt(1)).getLastLoadedUrl());

		// a swipe shows the next ad and is no click
		long now = SystemClock.uptimeMillis();
		// A move of 150 pixels to the left (from 200 to 50) within 100 ms is a swipe: the flipper
		// moves to the second page, and the download button stays hidden.
		cpaImage.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 50, 0));
		cpaImage.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 55, 0));
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(View.INVISIBLE, cpaPage.getChildAt(2).getVisibility());

		// the cpa style shows the download button first; the app isn't installed: download and installer
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// For the cpa style, the first click on the image only reveals the download button, and
		// nothing is started yet.
		cpaImage.performClick();
		assertEquals(View.VISIBLE, cpaPage.getChildAt(2).getVisibility());
		assertNull(shadowOf(activity).peekNextStartedActivity());
		cpaPage.getChildAt(2).performClick();
		// The button downloads on a background thread, so the test polls. The installer intent
		// points at the written file, which holds the sample's placeholder bytes for app1, and the
		// dialog is dismissed.
		TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals("placeholder app file for app1\n", new String(Files.readAllBytes(new File(installer.getData().getPath()).toPath())));
		assertTrue(!dialog.isShowing());

		// installed: it is opened
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.app1");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.app1";
		info.activityInfo.name = "com.example.app1.Main";
		// Once the package manager can resolve a launcher for com.example.app1, the same button
		// opens that app instead of downloading.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, info);
		cpaPage.getChildAt(2).performClick();
		assertEquals("com.example.app1", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

		// other styles go straight on: the browser address, and the click counted on the server
		child(otherPage, 0).getChildAt(0).performClick();
		// The second ad opens its browser address directly. Its click path, with empty pubid and
		// aversion values, reaches the server from a background thread.
		assertEquals("https://example.com/p2", shadowOf(activity).getNextStartedActivity().getDataString());
		TestServer.waitFor(() -> TestServer.log(TestServer.SAMPLE_DATA).contains("GET /click/p2?ad=p2&pubid=&aversion=&"));

		// no browser address, a new window: the ad's page
		((Ad_Info) AdPopupManager.adList.get(1)).setBrowserUrl("");
		child(otherPage, 0).getChildAt(0).performClick();
		TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(prefix + "/click/p2?ad=p2&pubid=&aversion=&", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
