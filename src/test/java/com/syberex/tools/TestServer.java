package com.syberex.tools;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.AdServer;

/**
 * Starts the ad server's stand-in for a test and points the library at it.
 */
public final class TestServer {
	public static final File SAMPLE_DATA = new File("stubs/data");

	/** Serves folder on a free port, after clearing the library's state left by an earlier test. */
	public static HttpServer start(File folder) throws IOException {
		// Library statics outlive a test, so they are reset before each start; otherwise an
		// earlier test's instance and ad lists would be reused.
		AppConnect.instance = null;
		AppConnect.adInfoList = null;
		AppConnect.needInitAdInfo = true;
		AdBanner.adCount = 0;
		AdPopupManager.handler = null;
		AdPopupManager.adList = null;
		// Deleted so that log shows only this test's requests.
		new File(folder, AdServer.LOG_NAME).delete();
		HttpServer server = AdServer.start(folder, 0);
		System.setProperty(ConfigStrings.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
		return server;
	}

	/** Runs the main looper until condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
			// Callbacks posted to the main looper run only when it is idled.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The stand-in's log of requests. */
	public static String log(File folder) {
		try {
			File log = new File(folder, AdServer.LOG_NAME);
			// A missing log means no requests yet.
			return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
