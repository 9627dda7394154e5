/*
 * Drives the launch under native graphics. The activity must be registered as the canvas surface
 * callback, and a loading paint in the LOADING_* colours comes before any surface exists. The test
 * then plays the host's surfaceCreated and surfaceChanged calls, after which the first screen is
 * current and the frame loop draws it. waitForFrame idles the main looper until the desktop is
 * valid, then copies the back buffer under the canvas lock. The second test holds a ThreadPool
 * task across a pause to show that a resume releases it.
 */
package com.qualatec.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import com.qualatec.j2me.M_meishimeikediyiqi.M_meishimeikediyiqi;
import com.qualatec.j2me.config.MtdpConfig;
import com.qualatec.j2me.ui.core.Ui;
import com.qualatec.j2me.ui.core.UiCanvas;
import com.qualatec.j2me.ui.widget.Screen;
import com.qualatec.j2me.worker.ThreadPool;
import com.qualatec.j2me.worker.ThreadTask;
import com.qualatec.j2me.worker.Worker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The start: the launcher activity, the host's surface callbacks at 480x800, the loading paint,
 * then the app package's first screen drawn by the frame loop (saved to target/screen.png);
 * and a resume after a pause alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@After
	public void tearDown() {
		// Worker.instance and Ui keep static state that outlives the activity, so both are reset
		// before the next test builds its own.
		Worker.instance.stop();
		Ui.cleanUp();
	}

	@Test
	public void launcherShowsFirstScreen() throws Exception {
		M_meishimeikediyiqi activity = Robolectric.buildActivity(M_meishimeikediyiqi.class).setup().get();
		UiCanvas canvas = Ui.getCanvas();
		assertNotNull(canvas);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(canvas)).getFakeSurfaceHolder();
		// The activity itself must be a registered callback, since every registered callback is
		// called by hand further down.
		assertTrue(holder.getCallbacks().contains(activity));

		// the loading paint, in the LOADING_* colours, comes before the app package runs
		MtdpConfig.setAttribute("LOADING_BACKGROUND_COLOR", "#FF0000");
		// Gives the canvas its 480x800 buffer before the paint, because getBuffer is read straight
		// after. The check expects opaque red 0xFFFF0000 at (2, 2).
		canvas.sizeChanged(480, 800);
		canvas.paint(canvas.getGraphics());
		assertEquals(0xFFFF0000, canvas.getBuffer().getPixel(2, 2));

		// The test calls each callback itself, created before changed, with format 1 and the
		// 480x800 size, as the host would.
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceChanged(holder, 1, 480, 800);

		// Once surfaceChanged has returned, the desktop already holds the first screen, with id
		// "home" and title "Home".
		Screen screen = canvas.getDesktop().getCurrentScreen();
		assertNotNull(screen);
		assertEquals("home", screen.getId());
		assertEquals("Home", screen.getAttribute("title"));

		Bitmap shown = waitForFrame(canvas);
		// Samples every fourth pixel in both directions, 120 x 200 = 24000 samples, and counts
		// those that are not opaque white. More than 100 such samples counts as the screen being
		// drawn.
		int ink = 0;
		for (int y = 0; y < 800; y += 4) {
			for (int x = 0; x < 480; x += 4) {
				if (shown.getPixel(x, y) != 0xFFFFFFFF) ink++;
			}
		}
		assertTrue("the first screen is drawn", ink > 100);
		// The path is relative to the working directory; mkdirs creates target when it is missing.
		File out = new File("target/screen.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			shown.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
	}

	/** A pause with no stop (a dialog over the app): on resume, the task the pool held back runs. */
	@Test
	public void resumeAfterPauseAloneRunsTheHeldTask() throws Exception {
		ActivityController<M_meishimeikediyiqi> ctl = Robolectric.buildActivity(M_meishimeikediyiqi.class).setup();
		Semaphore started = new Semaphore(0), go = new Semaphore(0), ran = new Semaphore(0);
		ThreadPool.instance.processTasksInSingleThread(new ThreadTask[] { new ThreadTask() {
			public int run() {
				started.release();
				go.acquireUninterruptibly();
				return 0;
			}
		}, new ThreadTask() {
			public int run() {
				ran.release();
				return 0;
			}
		} });
		// Waits until the first task runs in the single worker thread, so the pause lands while it
		// blocks on go and the second task is still queued.
		assertTrue(started.tryAcquire(10, TimeUnit.SECONDS));
		ctl.pause();
		go.release();
		// Gives the pool time to reach the second task while paused, so that the resume, and not
		// the release of go, is what lets it run.
		Thread.sleep(100);
		ctl.resume();
		assertTrue(ran.tryAcquire(5, TimeUnit.SECONDS));
	}

	/** Lets the frame loop paint the desktop, then copies the back buffer. */
	static Bitmap waitForFrame(UiCanvas canvas) throws InterruptedException {
		// Asks for a frame, then runs main-looper work in up to 100 rounds of 20 ms, about 2 s,
		// until the desktop reports valid. If it never does, the loop ends without failing.
		Ui.repaint();
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
			if (canvas.getDesktop().isValid()) break;
		}
		// An extra 100 ms after validity for the frame thread to finish drawing into the buffer.
		Thread.sleep(100);
		// The copy is made while holding the canvas monitor and is immutable ARGB_8888, so later
		// frames cannot change the pixels being checked.
		synchronized (canvas) {
			return canvas.getBuffer().copy(Bitmap.Config.ARGB_8888, false);
		}
	}
}
