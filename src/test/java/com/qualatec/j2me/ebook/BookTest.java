/*
 * Serves a generated book file from a local HttpServer that answers Range requests, then runs a
 * PackageBuilder script that shows a screen holding a book widget. The reader is then driven
 * through taps, a pinch, menu calls and the seek bars, with pixels read from the canvas buffer.
 * The pages semaphore lets a test stall every request past offset 0, which keeps the book in its
 * wait state, and cut shortens one answer at offset 0. until idles the main looper between checks,
 * because bars and toasts are posted to it. stop frees blocked server threads before stopping the
 * server, then resets the static Worker and Ui.
 */
package com.qualatec.j2me.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.SeekBar;

import com.qualatec.j2me.M_meishimeikediyiqi.M_meishimeikediyiqi;
import com.qualatec.j2me.R;
import com.qualatec.j2me.TestApp;
import com.qualatec.j2me.core.Api;
import com.qualatec.j2me.kvm.KVM;
import com.qualatec.j2me.kvm.PackageBuilder;
import com.qualatec.j2me.ui.core.MainMIDlet;
import com.qualatec.j2me.ui.core.Ui;
import com.qualatec.j2me.ui.core.UiApi;
import com.qualatec.j2me.ui.core.UiCanvas;
import com.qualatec.j2me.ui.customCtrl.VSeekBar;
import com.qualatec.j2me.ui.widget.Widget;
import com.qualatec.j2me.worker.Worker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSeekBar;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

/**
 * The e-book: a script shows a screen holding the book widget, whose 3 pages (red, green, blue;
 * 2 free) come from a 127.0.0.1 server answering CSDL's ranged GETs; the reader taps the page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookTest {

	/**
	 * Page fill colours in page order; shownColor compares the centre pixel of the drawn page with
	 * these.
	 */
	private static final int[] COLORS = { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF };
	private HttpServer server;
	/** Page requests wait for a permit. */
	private final Semaphore pages = new Semaphore(1000);
	/** The next answer to the first request is cut after 2 bytes. */
	private volatile boolean cut = false;
	private M_meishimeikediyiqi activity;
	private UiCanvas canvas;
	private Widget book;
	/** The book file on the server. */
	private String url;

	@Before
	public void start() throws Exception {
		final byte[] file = bookFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/b.bin", ex -> {
			// Parses a header such as "bytes=24-99": substring(6) drops "bytes=", and the end is
			// clamped to the file's last byte, so an end past the file sends only what exists.
			String[] r = ex.getRequestHeaders().getFirst("RANGE").substring(6).split("-");
			int from = Integer.parseInt(r[0]), to = Math.min(Integer.parseInt(r[1]), file.length - 1);
			// Requests from offset 0 never wait for a permit, so the length table is read even
			// while page requests are held.
			if (from > 0) pages.acquireUninterruptibly();
			// Answers once with bytes 0 and 1 only, then clears cut, so the client's next request
			// gets the full range.
			if (from == 0 && cut) {
				cut = false;
				to = 1;
			}
			// Status 206 with the exact length of the range written below.
			ex.sendResponseHeaders(206, to - from + 1);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(file, from, to - from + 1);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/b.bin";

		activity = TestApp.start().get();
		canvas = Ui.getCanvas();

		// With freepage='2', pages 1 and 2 open without payment, and page 3 needs the paid
		// variable.
		String xml = "<screen id='bs'><book id='book' freepage='2' src='" + url + "'/></screen>";
		PackageBuilder p = new PackageBuilder();
		int setVar = p.api("com_qualatec_j2me_core_Api_setVar_StringObject_V");
		// main sets paid to "false", builds the XML into a widget with a null second argument and
		// forwards to it, so the book screen becomes current.
		p.function("main", "()V", 0, 2, p.code().ldc(p.str("paid")).ldc(p.str("false")).invokestatic(setVar)
				.ldc(p.str(xml)).op(PackageBuilder.ACONST_NULL)
				.invokestatic(p.api("com_qualatec_j2me_ui_core_UiApi_instanceWidget_StringInteger_Integer"))
				.invokestatic(p.api("com_qualatec_j2me_ui_core_UiApi_forward_Integer_V")).op(PackageBuilder.RETURN));
		// Each pair makes a script function that sets its variable to "true", so a test can tell
		// which one the book or menu called; pay sets paid.
		String[][] marks = { { "showNoPaidMsgBox", "nopaid" }, { "bookhelp", "help" }, { "bookabout", "about" }, { "pay", "paid" } };
		for (String[] m : marks) {
			p.function(m[0], "()V", 0, 2, p.code().ldc(p.str(m[1])).ldc(p.str("true")).invokestatic(setVar).op(PackageBuilder.RETURN));
		}
		p.load();
		KVM.executeVoidMethod("main", null);
		// Waits until the canvas holds the book and page 1 is current, so every test starts from a
		// loaded first page.
		until(() -> canvas.book != null && "1".equals(canvas.book.getAttribute("currpage")));
		book = canvas.book;
	}

	@After
	public void stop() {
		pages.release(1000);
		server.stop(0);
		Worker.instance.stop();
		Worker.instance.removeAllTasks();
		Ui.cleanUp();
	}

	/** Header (page count 3 at STORYHEAD_PAGEMAX), an empty prog.bin, then one PNG per page, after the length table. */
	private static byte[] bookFile() throws Exception {
		// Five parts: header, prog.bin, then three pages. The file begins with the part count and
		// each part's length as big-endian ints, which puts 4 + 5 * 4 = 24 bytes of table before
		// the header.
		byte[][] data = new byte[5][];
		data[0] = new byte[16];
		// Only this byte of the 16-byte header is set, to 3; the test reads "3" back as allpage.
		data[0][CSDef.STORYHEAD_PAGEMAX + 1] = 3;
		data[1] = new byte[0];
		for (int i = 0; i < 3; i++) {
			// Each page is a 40x60 bitmap in one colour, so any pixel sampled from the drawn page
			// shows which page is up.
			Bitmap b = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
			b.eraseColor(COLORS[i]);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.PNG, 100, png);
			data[i + 2] = png.toByteArray();
		}
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		o.writeInt(data.length);
		for (byte[] d : data) o.writeInt(d.length);
		for (byte[] d : data) o.write(d);
		return bo.toByteArray();
	}

	private static void until(BooleanSupplier c) throws InterruptedException {
		// Runs up to 250 rounds of 20 ms, about 5 s, idling the main looper each round; the final
		// assert fails the test if the condition is still false.
		for (int i = 0; i < 250 && !c.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// One more idle so main-thread work posted by the last change is done before the caller
		// goes on.
		ShadowLooper.idleMainLooper();
		assertTrue(c.getAsBoolean());
	}

	private void touch(int action, float... xy) {
		// xy holds one x,y pair per pointer, and pointer ids run 0 to n-1.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		// metaState and buttonState are 0 and the precisions are 1. The event goes straight to the
		// canvas, and the looper is then idled to apply posted view changes.
		canvas.onTouchEvent(MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		ShadowLooper.idleMainLooper();
	}

	private void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * Requests a repaint, allows 150 ms for the frame, then reads the buffer centre (240, 400)
	 * while holding the canvas lock.
	 */
	private int shownColor() throws InterruptedException {
		Ui.repaint();
		Thread.sleep(150);
		synchronized (canvas) {
			return canvas.getBuffer().getPixel(240, 400);
		}
	}

	/** Opens the page bar, moves it to progress p and lets go. */
	private SeekBar drag(int p) {
		// A tap at (100, 400), left of centre, opens the page bar.
		tap(100, 400);
		SeekBar bar = (SeekBar) activity.viewGroup.findViewById(R.id.controlbar_seek);
		// The listener is called by hand in start, progress, stop order, as a user drag would;
		// setProgress on its own would not call the tracking callbacks.
		SeekBar.OnSeekBarChangeListener l = ((ShadowSeekBar) Shadow.extract(bar)).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(p);
		l.onStopTrackingTouch(bar);
		return bar;
	}

	/** Shows another screen with a book of the same file. */
	private void openSecondBook() {
		// The second screen uses the same server file and sets no freepage.
		UiApi.forward(UiApi.instanceWidget("<screen id='bs2'><book id='book2' src='" + url + "'/></screen>", null));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void firstPageIsShown() throws Exception {
		assertEquals("3", book.getAttribute("allpage"));
		assertEquals(COLORS[0], shownColor());
	}

	@Test
	public void pageBarShowsThePageAndJumps() throws Exception {
		tap(100, 400);
		Button info = (Button) activity.viewGroup.findViewById(R.id.info_btn);
		assertEquals("第1页 / 共3页", info.getText().toString());
		tap(100, 400);
		// A second tap at the same spot closes the bar.
		assertNull("a tap clears the bar", activity.viewGroup.findViewById(R.id.info_btn));
		drag(2);
		// Letting go of the bar removes it, and the jump to page 2 arrives once that page's range
		// request is answered.
		assertNull(activity.viewGroup.findViewById(R.id.controlbar_seek));
		until(() -> "2".equals(book.getAttribute("currpage")));
		assertEquals(COLORS[1], shownColor());
	}

	@Test
	public void pageBarRangeAndPayWall() throws Exception {
		SeekBar bar = drag(0);
		assertEquals("the bar ends at the last page", 3, bar.getMax());
		// Progress 0 still leaves page 1 current once the book stops waiting.
		until(() -> "false".equals(book.invoke("checkIfWaitStatus", null)));
		assertEquals("1", book.getAttribute("currpage"));
		// unpaid past the free pages: the script's message box, no jump
		drag(3);
		// Page 3 is past freepage 2 while paid is "false", so the book calls showNoPaidMsgBox,
		// which sets nopaid.
		assertEquals("true", Api.getVar("nopaid"));
		// Waits 200 ms to show that no late jump follows.
		Thread.sleep(200);
		assertEquals("1", book.getAttribute("currpage"));
		// letting go without moving keeps the current page, not the page the last bar chose
		Api.setVar("nopaid", "false");
		drag(1);
		// Page 1 is free, so nopaid stays "false".
		assertEquals("false", Api.getVar("nopaid"));
		until(() -> "false".equals(book.invoke("checkIfWaitStatus", null)));
		// paid: the bar's end shows the last page
		KVM.executeVoidMethod("pay", null);
		// After the script's pay function has set paid, progress 3 reaches page 3.
		drag(3);
		until(() -> "3".equals(book.getAttribute("currpage")));
	}

	@Test
	public void waitStatusSuppressesTheMenu() throws Exception {
		// Takes every permit, so the request for page 2 blocks in the server and the book stays in
		// its wait state.
		pages.drainPermits();
		book.invoke("pageJump", new Object[] { "2" });
		assertEquals("true", book.invoke("checkIfWaitStatus", null));
		// While the book waits, onPrepareOptionsMenu returns false and posts a toast instead of
		// showing the menu.
		assertFalse(activity.onPrepareOptionsMenu(new RoboMenu()));
		ShadowLooper.idleMainLooper();
		assertEquals("数据读取中，请稍候。", ShadowToast.getTextOfLatestToast());
		// One permit lets the held page request finish, and the menu is allowed again once page 2
		// is current.
		pages.release();
		until(() -> "2".equals(book.getAttribute("currpage")));
		assertTrue(activity.onPrepareOptionsMenu(new RoboMenu()));
	}

	@Test
	public void brightnessBarSetsTheWindowBrightness() throws Exception {
		// A tap at (440, 400), right of centre, opens the brightness bar.
		tap(440, 400);
		VSeekBar seek = (VSeekBar) activity.viewGroup.findViewById(R.id.brightness_seek);
		// The bar gets a 40x240 frame here so touch y values have a height to map onto.
		seek.layout(0, 0, 40, 240);
		// the bottom is clamped to BRIGHTNESS_MIN, the top is full brightness
		seek.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 239, 0));
		// y 239 at the bottom clamps to 25 of 255; y 10 near the top gives full brightness, 1.0.
		assertEquals(25 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
		seek.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20, 10, 0));
		assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
		// Lifting the finger removes the bar.
		seek.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 10, 0));
		assertNull(activity.viewGroup.findViewById(R.id.brightness_seek));
	}

	@Test
	public void zoomSuppressesTheMenuUntilDoubleTap() throws Exception {
		// Paints once so a page is drawn before the pinch.
		shownColor();
		touch(MotionEvent.ACTION_DOWN, 200, 400);
		// The second finger goes down at (280, 400) with pointer index 1 in the action's index
		// bits. The move then spreads the fingers from 80 to 160 px apart, which turns on book
		// scaling.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 400, 280, 400);
		touch(MotionEvent.ACTION_MOVE, 160, 400, 320, 400);
		assertTrue(canvas.isBookScale());
		assertFalse(activity.onPrepareOptionsMenu(new RoboMenu()));
		ShadowLooper.idleMainLooper();
		// The menu is refused and a toast is posted in its place.
		assertEquals("图片缩放中，请双击复位图片。", ShadowToast.getTextOfLatestToast());
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 400, 320, 400);
		touch(MotionEvent.ACTION_UP, 160, 400);
		// Two taps in a row count as a double tap, which resets the scale.
		tap(200, 400);
		tap(200, 400);
		assertFalse(canvas.isBookScale());
		assertTrue(activity.onPrepareOptionsMenu(new RoboMenu()));
	}

	@Test
	public void helpAndAboutRunTheirScriptFunctions() {
		// Menu item ids 3 and 4 run the script's bookhelp and bookabout functions.
		activity.onOptionsItemSelected(new RoboMenuItem(3));
		assertEquals("true", Api.getVar("help"));
		activity.onOptionsItemSelected(new RoboMenuItem(4));
		assertEquals("true", Api.getVar("about"));
	}

	@Test
	public void leavingTheBookRemovesEveryBar() throws Exception {
		tap(100, 400);
		activity.mHandler.sendEmptyMessage(MainMIDlet.DISP_BRIGHTNESS_SEEKBAR);
		activity.mHandler.sendEmptyMessage(MainMIDlet.START_WAIT_BAR);
		ShadowLooper.idleMainLooper();
		// With the page bar, the brightness bar and the wait bar shown, the view group has 4
		// children; clearing the screen leaves 1, and canvas.book becomes null.
		assertEquals(4, activity.viewGroup.getChildCount());
		UiApi.clearScreen(true);
		ShadowLooper.idleMainLooper();
		assertNull(canvas.book);
		assertEquals(1, activity.viewGroup.getChildCount());
	}

	@Test
	public void goingToAnotherScreenEndsTheBook() throws Exception {
		tap(100, 400);
		openSecondBook();
		// Showing another book screen takes the open page bar away and points canvas.book at
		// book2.
		assertEquals("the page bar left with its book", 1, activity.viewGroup.getChildCount());
		assertSame(canvas.getDesktop().getWidget("book2"), canvas.book);
		// A screen with no book clears canvas.book.
		UiApi.forward(UiApi.instanceWidget("<screen id='other'/>", null));
		ShadowLooper.idleMainLooper();
		assertNull(canvas.book);
	}

	@Test
	public void aCutLengthTableIsReadAgain() throws Exception {
		// The first request for the table gets only 2 bytes, so the book must ask again and still
		// reach page 1; cut being false shows the short answer was sent.
		cut = true;
		openSecondBook();
		until(() -> "1".equals(canvas.book.getAttribute("currpage")));
		assertFalse(cut);
	}
}
