/*
 * Checks that crashes and errors logged through LogUtils reach the server's report address as a
 * form. Each test starts the server through TestSupport before it runs and stops it afterwards.
 * The default uncaught-exception handler is captured when the instance is built and put back in
 * tearDown, because the splash screen installs a CrashHandler over it. The report helper waits for
 * the first received form and checks its keys and fixed values before a test reads the report
 * text.
 */
package com.android.utils;

import static com.app.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.SplashActivity;
import com.app.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	/**
	 * Read at construction, before any test replaces the handler, so tearDown can restore it for
	 * the tests that follow.
	 */
	private final Thread.UncaughtExceptionHandler earlier = Thread.getDefaultUncaughtExceptionHandler();

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(earlier);
		TestSupport.stopServer();
	}

	private static Map<String, String> report() {
		List<Map<String, String>> reports = StandInServer.getReports();
		// Reports are sent in the background, so the test idles until the server holds at least
		// one before reading the first.
		assertTrue(idleUntil(() -> !reports.isEmpty()));
		Map<String, String> form = reports.get(0);
		// Compared as lists, so the keys must arrive in this exact order, the order RequestParams
		// declares them in, not just as the same set.
		assertEquals(Arrays.asList("app_name", "build_id", "device", "report", "version", "os_version", "sdk", "store", "extra"),
				Arrays.asList(form.keySet().toArray()));
		assertTrue(form.get("app_name").endsWith("(" + RuntimeEnvironment.getApplication().getPackageName() + ")"));
		assertEquals("Google Play Store", form.get("store"));
		return form;
	}

	@Test
	public void uncaughtExceptionIsReportedThenPassedOn() throws Exception {
		Throwable[] passedOn = new Throwable[1];
		// Installed before the splash screen starts, so the CrashHandler set up there sits in
		// front of it and the test can see what gets passed on.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn[0] = e);
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("crash in a test");
		});
		crashing.start();
		// join waits until the thread has died, so its exception has already gone through the
		// handler before the report is read.
		crashing.join();
		// The report carries the stack trace text: the exception's class and message, then its
		// first frame line starting with a tab and "at ".
		assertTrue(report().get("report").contains("java.lang.IllegalStateException: crash in a test\n\tat "));
		assertTrue(passedOn[0] instanceof IllegalStateException);
	}

	@Test
	public void reportErrorToServerSendsTheClassAndMessage() {
		LogUtils.reportErrorToServer(RuntimeEnvironment.getApplication(), "IdeasScreen", new Exception("no images"));
		assertTrue(report().get("report").contains("CLASS : IdeasScreen<br>MESSAGE : no images<br><br>java.lang.Exception: no images"));
	}
}
