/*
 * Checks crash reporting against a local server whose file crash/love3 answers uploads made under
 * the tag love3, the upload path plus the tag. start resets the CrashHandler singleton by
 * reflection, so each test gets a handler of its own. crash calls the private handleException
 * directly, so no thread has to die. Reports are read back from the app's private files under the
 * handler's report file name.
 */
package com.syberex.tools;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private CrashHandler handler;
	private File report;

	/** A handler of this test's own, reporting to a stand-in that answers the upload with answer. */
	private void start(String answer) throws Exception {
		temp.newFolder("crash");
		Files.write(temp.newFile("crash/love3").toPath(), answer.getBytes());
		server = TestServer.start(temp.getRoot());
		Field instance = CrashHandler.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Without this reset, a handler created earlier in the process could be handed back with
		// another tag.
		instance.set(null, null);
		handler = CrashHandler.getInstance(app, new HttpClient(), "love3");
		report = app.getFileStreamPath(handler.reportFileName);
	}

	/** What an uncaught exception does before the process is ended. */
	private void crash(Throwable ex) throws Exception {
		Method handle = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
		handle.setAccessible(true);
		handle.invoke(handler, ex);
	}

	@After
	public void stop() {
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		server.stop(0);
	}

	@Test
	public void reportsAreUploadedAndDeletedOnAcknowledgement() throws Exception {
		// The answer joins two token-table entries. With it, init sends the stored earlier report
		// and deletes it, and a new crash is sent and deleted the same way.
		start(AdConfigKeys.letters[15] + AdConfigKeys.letters[11]);
		new SDKUtils(app).saveDataToLocal("an earlier crash", handler.reportFileName, "", true);
		handler.init();
		TestServer.waitFor(() -> !report.exists());
		assertTrue(TestServer.log(temp.getRoot()).contains("POST /crash/love3\nan earlier crash\n"));

		crash(new IllegalStateException("boom"));
		TestServer.waitFor(() -> !report.exists());
		assertTrue(TestServer.log(temp.getRoot()).contains("java.lang.IllegalStateException: boom"));
	}

	@Test
	public void reportIsKeptWithoutAcknowledgement() throws Exception {
		// When the answer is "busy", the report is posted but kept; its saved text begins with the
		// exception and ends with ].
		start("busy");
		crash(new IllegalStateException("kept"));
		new CrashUploadTask(handler).uploadAndClean();
		String saved = new SDKUtils(app).loadStringFromLocal(handler.reportFileName, "");
		assertTrue(saved.startsWith("java.lang.IllegalStateException: kept") && saved.endsWith("]"));
		assertTrue(TestServer.log(temp.getRoot()).contains("POST /crash/love3\njava.lang.IllegalStateException: kept"));

		// Once the server has stopped, the upload fails and the report stays for a later attempt.
		server.stop(0);
		new CrashUploadTask(handler).uploadAndClean();
		assertTrue(report.exists());
	}
}
