/*
 * Drives the running app's UI through the UiApi calls a script makes and checks the result on the
 * desktop: the current screen, popups, focus, attributes, styles and painted pixels. Before each
 * test the app is started, the demo XML and CSS are packed into the app's zip resource, and a
 * frame is pushed that records every message as text in messages. After each test the worker, the
 * zip resource, the UI and the global styles are all reset, so no test sees another's state. Key,
 * layout and widget are shared helpers. Tests that wait on the frame loop, a splash timer or a
 * transition poll in 20 ms steps up to a fixed limit.
 */
package com.qualatec.j2me.ui.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.qualatec.j2me.Constants;
import com.qualatec.j2me.TestApp;
import com.qualatec.j2me.core.Api;
import com.qualatec.j2me.core.SysApi;
import com.qualatec.j2me.ui.frame.Frame;
import com.qualatec.j2me.ui.lcdui.KFont;
import com.qualatec.j2me.ui.lcdui.KGraphics;
import com.qualatec.j2me.ui.support.Color;
import com.qualatec.j2me.ui.transition.ExpandTransition;
import com.qualatec.j2me.ui.widget.ChoiceComboBox;
import com.qualatec.j2me.ui.widget.Desktop;
import com.qualatec.j2me.ui.widget.PopupBox;
import com.qualatec.j2me.ui.widget.Text;
import com.qualatec.j2me.ui.widget.Widget;
import com.qualatec.j2me.worker.Worker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The UiApi calls a script makes, on the started app (the app package's main has shown
 * home.xml). Actions are caught by a frame pushed over UiMainFrame. The demo screens
 * come from the test resources, handed to the app as its zip resource.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiApiTest {

	private UiCanvas canvas;
	private Desktop desktop;
	/**
	 * Each entry is the message identifier followed by its arguments, joined by single spaces, for
	 * example "said no" or "fruitChanged 2". Entries keep arrival order, so assertions can compare
	 * the whole list or index into it.
	 */
	private final List<String> messages = new ArrayList<String>();

	@Before
	public void start() throws Exception {
		TestApp.start();
		canvas = Ui.getCanvas();
		desktop = canvas.getDesktop();
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		// The resources are read from the test classpath under the same relative names. The
		// LinkedHashMap keeps the zip entries in this order. Tests later refer to them by bare
		// file name, as in forward("demo.xml") and loadCss("demo.css").
		for (String name : new String[] { "xml/demo.xml", "xml/demomenu.xml", "css/demo.css" })
			files.put(name, getClass().getResourceAsStream("/" + name).readAllBytes());
		Api.makeZipResource(Constants.ZIP_APP_LIB, TestApp.zip(files));
		// The frame returns true for every message, so each action an app widget sends is caught
		// and recorded here.
		Ui.getFrameHandler().pushFrame(new Frame() {
			public boolean onMessage(Object identifier, Object[] arguments) {
				StringBuilder b = new StringBuilder(identifier.toString());
				// With null arguments only the identifier is kept, which is how "closed" and
				// "menuExit" appear in the assertions.
				if (arguments != null) for (Object a : arguments) b.append(' ').append(a);
				messages.add(b.toString());
				return true;
			}
			public void onAdded() {
			}
			public void onRemoved() {
			}
		});
	}

	@After
	public void stop() {
		// Stopping the worker and dropping its tasks comes before the UI cleanup. Styles are
		// removed separately because stylesFromCss shows they outlive the screens that use them.
		Worker.instance.stop();
		Worker.instance.removeAllTasks();
		Api.clearZipResource();
		Ui.cleanUp();
		UiApi.removeAllStyles();
	}

	private void key(int code) {
		// Each helper call sends event 10 and then event 11 with the same code, so a test never
		// leaves a key half-delivered.
		canvas.processKeyEvent((byte) 10, code);
		canvas.processKeyEvent((byte) 11, code);
	}

	private void layout() {
		// Validation runs while holding the desktop's monitor, the same lock the assertions take
		// when they read positions and pixels. This lays widgets out before keys that depend on
		// focus or popup placement are sent.
		synchronized (desktop) {
			desktop.validate();
		}
	}

	private Object widget(String id) {
		// findWidget returns an Integer handle; getHandleObject resolves that handle to the widget
		// object itself.
		return SysApi.getHandleObject(UiApi.findWidget(id));
	}

	@Test
	public void forwardShowsScreensAndTheErrorScreen() {
		assertEquals("home", desktop.getCurrentScreen().getId());
		Integer error = UiApi.instanceWidget("<screen id='err' title='Error'/>", null);
		Object err = SysApi.getHandleObject(error);
		// Once this screen is registered as ERROR_SCREEN, forwarding to a missing file shows it
		// instead of failing.
		UiApi.setSystemScreen(error, UiApi.ERROR_SCREEN);
		UiApi.forward("nosuch.xml");
		assertEquals("err", desktop.getCurrentScreen().getId());
		UiApi.forward("demo.xml");
		assertEquals("demo", desktop.getCurrentScreen().getId());
		// Forward takes either a file name or a handle. A fresh handle to the already-built error
		// screen brings that same screen back.
		UiApi.forward(SysApi.mallocHandle(err));
		assertEquals("err", desktop.getCurrentScreen().getId());
	}

	@Test
	public void cacheAndDataProviders() {
		UiApi.cacheScreen("demo.xml");
		assertTrue(UiApi.inWidgetCache("demo.xml"));
		Object cached = SysApi.getHandleObject(UiApi.getCacheWidget("demo.xml"));
		UiApi.forward("demo.xml");
		// A cached screen is reused by forward rather than loaded again, so the shown screen is
		// the very object the cache returned.
		assertSame(cached, desktop.getCurrentScreen());
		UiApi.removeWidget("demo.xml");
		assertFalse(UiApi.inWidgetCache("demo.xml"));

		Integer dp = UiApi.createDataProvider();
		// Values set on the provider fill @{...} placeholders when a widget is instanced with it.
		// Here name is "Ann", so "Hi @{name}" becomes "Hi Ann".
		UiApi.invoke(dp, "setValue", new Object[] { "name", "Ann" });
		Widget w = (Widget) SysApi.getHandleObject(UiApi.instanceWidget("<text>Hi @{name}</text>", dp));
		assertEquals("Hi Ann", ((Text) w).getText());
	}

	@Test
	public void findWidgetInvokeAndClearScreen() {
		Integer hello = UiApi.findWidget("hello");
		UiApi.invoke(hello, "setText", new Object[] { "Changed" });
		assertEquals("Changed", ((Text) SysApi.getHandleObject(hello)).getText());
		// The same value comes back through invoke as the "text" attribute, so setText and
		// getAttribute share one store.
		assertEquals("Changed", UiApi.invoke(hello, "getAttribute", new Object[] { "text" }));
		UiApi.clearScreen(true);
		assertNull(desktop.getCurrentScreen());
	}

	@Test
	public void choiceListSetAndReadByScript() {
		UiApi.forward("demo.xml");
		Integer fruit = UiApi.findWidget("fruit");
		// Each entry is a "value,label" string. getAllValue returns the entries in the same form
		// and order.
		UiApi.invoke(fruit, "setAllValue", new Object[] { new Object[] { "1,Plum", "2,Fig" } });
		assertEquals("[1,Plum, 2,Fig]", UiApi.invoke(fruit, "getAllValue", new Object[] { "" }).toString());
	}

	@Test
	public void stylesFromCss() {
		// This is home's second child, styled by the CSS the started app loaded. Finding null
		// after removeAllStyles shows the colour is looked up on each call, not kept on the
		// widget.
		Widget title = desktop.getCurrentScreen().getChild().next;
		assertEquals(0x3060A0, ((Color) title.getStylePropertyValue("bg-color", false)).getRGB());
		UiApi.removeAllStyles();
		assertNull(title.getStylePropertyValue("bg-color", false));
		UiApi.loadCss("demo.css");
		UiApi.forward("demo.xml");
		Widget row = (Widget) widget("row1");
		// Reloading demo.css by name restores the rules, so a newly built screen gets them again,
		// here a left inset of 6 on row1.
		assertEquals(6, row.getInsets().left);
	}

	@Test
	public void alertPopupAndSplash() throws Exception {
		UiApi.alert("Saved");
		Widget box = desktop.getTopPopup();
		assertTrue(box instanceof PopupBox);
		key(32);
		assertNull(desktop.getTopPopup());

		// Each button's action string is sent as a message through the catching frame. For example
		// "said(no)" arrives as identifier said with argument no, and the closing action "closed"
		// follows it.
		UiApi.showPopupBox("note", 0, null, "Yes", "said(yes)", "No", "said(no)", "closed");
		key(64);
		assertNull(desktop.getTopPopup());
		// The key sent above ran the No button, then the box's close action; the box itself is no
		// longer shown.
		assertEquals("[said no, closed]", messages.toString());

		Widget splash = (Widget) SysApi.getHandleObject(UiApi.instanceWidget("<text>Welcome</text>", null));
		UiApi.splashDialog(SysApi.mallocHandle(splash), 50, "splashDone");
		assertNotNull(desktop.getTopPopup());
		// The splash lasts 50 ms. The loop waits up to 50 × 20 ms = 1 s for it to close.
		for (int i = 0; i < 50 && desktop.getTopPopup() != null; i++) Thread.sleep(20);
		assertNull(desktop.getTopPopup());
		// Index 2 follows the two entries recorded by the popup box above.
		assertEquals("splashDone", messages.get(2));
		// by url: the loaded content keeps no handle
		int handles = SysApi.handleSize();
		UiApi.splashDialog("demomenu.xml", 50, null);
		assertEquals(handles, SysApi.handleSize());
	}

	@Test
	public void remarkShowsUnderItsWidgetWithItsScreen() throws Exception {
		UiApi.loadCss("demo.css");
		UiApi.forward("demo.xml");
		Widget label = (Widget) widget("label");
		Widget tip = (Widget) widget("tip");
		// no input: the frame loop alone places the tooltip and paints it (its padding is #FFFFE0)
		for (int i = 0; i < 50 && canvas.getBuffer().getPixel(tip.getX() + 2, tip.getY() + 2) != 0xFFFFFFE0; i++) Thread.sleep(20);
		synchronized (desktop) {
			assertSame(tip, desktop.getTopPopup());
			// The tooltip is placed at the label's left edge, directly below it: y = label display
			// y + label height.
			assertEquals(label.getDisplayX(), tip.getX());
			assertEquals(label.getDisplayY() + label.getHeight(), tip.getY());
			assertEquals(0xFFFFFFE0, canvas.getBuffer().getPixel(tip.getX() + 2, tip.getY() + 2));
		}
		// bottom-right of a widget as wide as the screen: moved left to fit, then painted
		UiApi.forward(UiApi.instanceWidget("<screen id='r'><text>Wide<remark id='tip2' style='align: bottom-right'>Tip</remark></text></screen>", null));
		Widget tip2 = (Widget) widget("tip2");
		// 480 is taken here as the screen width. The loop waits until the tooltip both ends within
		// it and is painted.
		for (int i = 0; i < 50 && !(tip2.getX() + tip2.getWidth() <= 480
				&& canvas.getBuffer().getPixel(tip2.getX() + 2, tip2.getY() + 2) == 0xFFFFFFE0); i++) Thread.sleep(20);
		synchronized (desktop) {
			assertTrue(tip2.getX() + tip2.getWidth() <= 480);
			assertEquals(0xFFFFFFE0, canvas.getBuffer().getPixel(tip2.getX() + 2, tip2.getY() + 2));
		}
	}

	@Test
	public void latticeFontDrawsText() throws Exception {
		byte[] font = new byte[64];
		// Only the second half of the 64 bytes is filled; the first 32 stay zero.
		Arrays.fill(font, 32, 64, (byte) 0xFF);
		Api.makeZipResource(Constants.ZIP_APP_LIB, TestApp.zip(Map.of("font/lattice.bin", font)));
		UiApi.setUseFontLattice("font/lattice.bin", 16, 16, true);
		Bitmap bmp = Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888);
		KGraphics g = new KGraphics(bmp);
		g.setColor(0xFF0000);
		g.drawString("\u3001", 0, 0, 0);
		// The lattice is cleared straight after drawing, so later tests use normal fonts. The
		// bitmap already holds the drawn pixels that the next line checks.
		KFont.setFontLattice(null, 0, 0);
		// The pixel at (8,8), in the middle of the 16×16 cell, carries the colour set before
		// drawing.
		assertEquals(0xFFFF0000, bmp.getPixel(8, 8));
	}

	/** A font by size is measured; a combined style keeps its bits and leaves the shared default font as it was. */
	@Test
	public void fontsBySizeAndCombinedStyle() {
		KFont small = KFont.getFont(KFont.SIZE_SMALL);
		assertTrue(small.getHeight() > 0 && small.getMetricsTop() < 0);
		KFont shared = KFont.getDefaultFont();
		int height = shared.getHeight();
		// Asking for a bold, underlined large font must not change the height of the default font
		// fetched before.
		KFont f = KFont.getFont(KFont.FACE_SYSTEM, KFont.STYLE_BOLD | KFont.STYLE_UNDERLINED, KFont.SIZE_LARGE);
		assertTrue(f.isBOLD() && f.isUNDERLINED());
		assertEquals(height, shared.getHeight());
	}

	@Test
	public void menuFromXmlOpensOnSoftKey() {
		UiApi.forward("demo.xml");
		// The menu loaded from demomenu.xml is attached to the widget with id mainmenu, and the
		// layout after it places that widget before keys arrive.
		UiApi.loadMenu(UiApi.findWidget("mainmenu"), "demomenu.xml", null);
		layout();
		// This key opens the menu as a popup whose tag is "menupopup".
		key(64);
		Widget popup = desktop.getTopPopup();
		assertEquals("menupopup", popup.getTag());
		layout();
		key(2);
		key(16);
		// After the next two keys neither the menu nor a combo box is on top, and the only
		// recorded message is menuExit.
		assertFalse(desktop.getTopPopup() instanceof ChoiceComboBox || "menupopup".equals(desktop.getTopPopup().getTag()));
		assertEquals("[menuExit]", messages.toString());
	}

	@Test
	public void listAndComboBoxByKeys() {
		UiApi.forward("demo.xml");
		layout();
		Widget fruit = (Widget) widget("fruit");
		// On demo.xml the fruit choice holds focus once layout is done, so keys go to it first.
		assertTrue(fruit.isFocused());
		key(16);
		assertTrue(desktop.getTopPopup() instanceof ChoiceComboBox);
		layout();
		// These two keys pick an entry in the open combo box. The box closes and the choice's
		// value becomes "2".
		key(2);
		key(16);
		assertFalse(desktop.getTopPopup() instanceof ChoiceComboBox);
		assertEquals("2", fruit.getAttribute("value"));
		key(2);
		key(2);
		assertTrue(((Widget) widget("row2")).isFocused());
		key(16);
		// Choosing the fruit sends fruitChanged with the new value. The row then sends rowChosen,
		// both in that order.
		assertEquals("[fruitChanged 2, rowChosen 2]", messages.toString());
	}

	@Test
	public void choiceOpenedByFireAndCancelledKeepsItsValue() {
		UiApi.forward("demo.xml");
		Widget fruit = (Widget) widget("fruit");
		fruit.setAttribute("value", "2");
		layout();
		key(16);
		layout();
		// Closing the combo box with this key leaves the value as set before it opened and sends
		// no message.
		key(256);
		assertFalse(desktop.getTopPopup() instanceof ChoiceComboBox);
		assertEquals("2", fruit.getAttribute("value"));
		assertTrue(messages.isEmpty());
	}

	@Test
	public void screenSwitchRunsItsCssTransition() throws Exception {
		Integer next = UiApi.instanceWidget("<screen id='next' style='transition: slide(left); bg-color: #FF0000'/>", null);
		UiApi.forward(next);
		// A screen whose style names a transition starts it as soon as it is forwarded.
		assertTrue(canvas.isTransitionRunning());
		// The loop waits up to 250 × 20 ms = 5 s. Once the transition ends, the new screen's red
		// background fills the centre pixel (240,400).
		for (int i = 0; i < 250 && canvas.isTransitionRunning(); i++) Thread.sleep(20);
		assertFalse(canvas.isTransitionRunning());
		assertEquals("next", desktop.getCurrentScreen().getId());
		assertEquals(0xFFFF0000, canvas.getBuffer().getPixel(240, 400));
		// an expand over the whole desktop draws frames instead of ending at once
		Bitmap image = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		ExpandTransition expand = new ExpandTransition();
		expand.init(image, image.copy(image.getConfig(), false), 0, 0, 480, 800, true);
		// process returning false means the transition has not finished after its first frame.
		assertFalse(expand.process(new KGraphics(image.copy(image.getConfig(), true))));
	}
}
