/*
 * Runs a screen holding a <video> element against a loopback HttpServer that serves .fsx bodies
 * from the files map. Each response is held on the gate latch, so show can assert the wait dialog
 * before anything arrives. The test then opens the gate, waits for the download threads to end and
 * drains the main looper to run what they posted. start sets up the device state the widget looks
 * at (free space, this activity on top of its task), and stop clears the shared Worker, Ui and
 * style state.
 */
package com.qualatec.j2me.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.common.HttpClientManager;
import com.milavia.config.MyEnvironment;
import com.milavia.player.PlayItemInfo;
import com.qualatec.j2me.M_meishimeikediyiqi.M_meishimeikediyiqi;
import com.qualatec.j2me.R;
import com.qualatec.j2me.TestApp;
import com.qualatec.j2me.ui.core.Ui;
import com.qualatec.j2me.ui.core.UiApi;
import com.qualatec.j2me.worker.Worker;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** A screen's <video> element: wait dialog, .fsx download from a local server, parse, ActPlayer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-hdpi") // a 480x800 px device, as the surface
@GraphicsMode(GraphicsMode.Mode.NATIVE) // words measured as drawn; every test loading fun_funcore shares this mode
public class VideoWidgetTest {
	private static final String PLAY = "<FSX><Entry Action=\"Play\"><Title>Clip</Title><Url>rtsp://127.0.0.1/v.3gp</Url></Entry></FSX>";
	/**
	 * Maps a request path to the body served. The test thread writes it and the server's threads
	 * read it.
	 */
	private final Map<String, String> files = new ConcurrentHashMap<String, String>();
	/**
	 * Volatile because show replaces it while server threads read it. The initial count of 0 lets
	 * a request through at once, as in the resume test, which never calls show.
	 */
	private volatile CountDownLatch gate = new CountDownLatch(0);
	private HttpServer server;
	private M_meishimeikediyiqi activity;

	@Before
	public void start() throws Exception {
		// Port 0 takes any free port, which is read back through getAddress().getPort() when URLs
		// are built.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			try {
				gate.await(10, TimeUnit.SECONDS); // the response waits until the test has seen the dialog
			} catch (InterruptedException e) {
			}
			// getPath drops the query, so a request for /a.fsx?from=/list is answered with the
			// body stored under /a.fsx.
			byte[] b = files.get(ex.getRequestURI().getPath()).getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		activity = TestApp.start().get();
		// the device's part: free space, and this app's activity on top of its task
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = activity.getComponentName();
		// Makes this activity the top of the task that the shadowed ActivityManager reports.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		MyEnvironment.mPlayer = null;
	}

	@After
	public void stop() {
		// Frees any server thread still held on the gate so it can finish before the server stops.
		gate.countDown();
		server.stop(0);
		Worker.instance.stop();
		Worker.instance.removeAllTasks();
		Ui.cleanUp();
		UiApi.removeAllStyles();
	}

	/** Shows a screen with the element; its .fsx is served once the test calls gate.countDown(). */
	private Dialog show(String path) {
		// A count of 1 holds the response until the test counts it down.
		gate = new CountDownLatch(1);
		String src = "http://127.0.0.1:" + server.getAddress().getPort() + path;
		UiApi.forward(UiApi.instanceWidget("<screen id='v'><video src='" + src + "'/></screen>", null));
		ShadowLooper.idleMainLooper();
		// With the response held, the latest dialog must be the wait dialog, and it must still be
		// showing.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		return wait;
	}

	/** Until no download thread is left, then runs what it posted. */
	private void waitForDownloads() throws InterruptedException {
		// Polls at most 500 times at 20 ms, about ten seconds, then drains the looper whether or
		// not threads remain.
		for (int i = 0; i < 500; i++) {
			boolean running = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// The thread class is matched by name, since it is a class nested in VideoApi
				// (hence the $) and is not referenced here.
				running |= t.isAlive() && t.getClass().getName().endsWith("VideoApi$DownloadThread");
			}
			if (!running) break;
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void videoElementStartsThePlayerWhoseFullScreenBarFits() throws Exception {
		files.put("/a.fsx", PLAY);
		Dialog wait = show("/a.fsx");
		gate.countDown();
		waitForDownloads();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActPlayer.class.getName(), intent.getComponent().getClassName());
		PlayItemInfo info = (PlayItemInfo) intent.getSerializableExtra("PlayItemInfo");
		assertEquals("Clip", info.getTitle());
		assertEquals("rtsp://127.0.0.1/v.3gp", info.getUrl());
		assertFalse(wait.isShowing());

		ActPlayer player = Robolectric.buildActivity(ActPlayer.class, intent).setup().get();
		player.findViewById(R.id.btnFull).performClick();
		// visible() attaches and lays out the window, so the buttons have real widths to compare.
		ActFullplayer full = Robolectric.buildActivity(ActFullplayer.class, shadowOf(player).getNextStartedActivity()).setup().visible().get();
		full.findViewById(R.id.surview).performClick(); // shows the bar
		ShadowLooper.idleMainLooper();
		ViewGroup bar = (ViewGroup) full.findViewById(R.id.btn_exitall).getParent();
		for (int i = 0; i < bar.getChildCount(); i++) {
			View b = bar.getChildAt(i);
			int w = b.getWidth();
			b.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			// Each button must get at least the width it asks for when measured unconstrained, and
			// must end within 480 px, the surface width (320 dp at the 1.5 scale of hdpi).
			assertTrue("button " + i + " is " + w + " of " + b.getMeasuredWidth() + " px", w >= b.getMeasuredWidth() && b.getRight() <= 480);
		}
		MyEnvironment.mPlayer.fvi_stop(); // ends the feed thread
	}

	@Test
	public void cancelOrANonPlayEntryStartsNothing() throws Exception {
		// An entry whose Action is Down rather than Play must start no activity.
		files.put("/b.fsx", "<FSX><Entry Action=\"Down\"><Title>t</Title><Url>http://127.0.0.1/b.3gp</Url></Entry></FSX>");
		Dialog first = show("/b.fsx");
		gate.countDown();
		waitForDownloads();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(first.isShowing()); // no cancel left to press, which would stop every later <video>

		files.put("/a.fsx", PLAY);
		AlertDialog wait = (AlertDialog) show("/a.fsx");
		wait.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 取消
		ShadowLooper.idleMainLooper();
		assertFalse(wait.isShowing());
		// Once the cancel is done, the held response is let through. The download still runs to
		// its end but must start nothing.
		gate.countDown();
		waitForDownloads();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.bCancel); // the next <video> downloads again
	}

	@Test
	public void aQueryWithASlashStillPlays() throws Exception {
		files.put("/a.fsx", PLAY);
		show("/a.fsx?from=/list");
		gate.countDown();
		waitForDownloads();
		assertEquals(ActPlayer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aResumeAnsweredWholeReplacesThePart() throws Exception {
		files.put("/a.fsx", PLAY);
		// A 5-byte part file holding <FSX> exists before the download.
		File part = new File(activity.getFilesDir(), "part.fsx");
		FileOutputStream out = new FileOutputStream(part);
		out.write("<FSX>".getBytes("UTF-8"));
		out.close();
		HttpClientManager http = new HttpClientManager();
		// this server ignores Range and answers 200 with the whole file
		assertTrue(http.download("http://127.0.0.1:" + server.getAddress().getPort() + "/a.fsx", part.getPath(), true, PLAY.length()));
		// A whole-body 200 answer must replace those 5 bytes rather than follow them, so the file
		// equals PLAY exactly.
		assertEquals(PLAY, new String(Files.readAllBytes(part.toPath()), "UTF-8"));
		assertEquals(PLAY.length(), http.getContentLength());
	}

	@Test
	public void aSrcWithNoSuffixShowsTheScreenAndStartsNothing() {
		// This src has no .fsx suffix, so no wait dialog appears and screen v becomes current.
		UiApi.forward(UiApi.instanceWidget("<screen id='v'><video src='http://127.0.0.1/play?id=1'/></screen>", null));
		ShadowLooper.idleMainLooper();
		assertEquals("v", Ui.getCanvas().getDesktop().getCurrentScreen().getId());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
