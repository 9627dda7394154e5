/*
 * Holds every top-level widget as a child: at most one current screen, laid out at full size, and
 * popups over it, painted in child order so that the last one added is on top. Switching screens
 * closes open menu popups and "remark" popups, then moves focus to the first focusable widget of
 * the new screen. When the new screen's style names a transition, the desktop is painted before
 * and after the switch and both images go to the canvas. Screens report their removal through
 * childRemoved, so currentScreen does not keep a detached screen.
 */
package com.qualatec.j2me.ui.widget;

import android.graphics.Bitmap;

import com.qualatec.j2me.ui.core.Ui;
import com.qualatec.j2me.ui.core.focus.FocusManager;
import com.qualatec.j2me.ui.layout.LayoutData;
import com.qualatec.j2me.ui.layout.StaticLayoutData;
import com.qualatec.j2me.ui.lcdui.KGraphics;
import com.qualatec.j2me.ui.lcdui.KImage;
import com.qualatec.j2me.ui.support.Metrics;
import com.qualatec.j2me.ui.transition.Transition;

/**
 * The root widget: the current screen, with the popups above it (placed by their
 * StaticLayoutData, else centred).
 */
public class Desktop extends Widget {

	private Screen currentScreen;

	public Desktop(int width, int height) {
		super("desktop");
		setBounds(0, 0, width, height);
	}

	public Screen getCurrentScreen() {
		return currentScreen;
	}

	/** A switch to a screen styled with a "transition" hands that transition to the canvas. */
	public synchronized void setCurrentScreen(Screen screen) {
		if (screen == currentScreen) return;
		// A transition is used only when both an old and a new screen exist; the first screen, or
		// a switch to null, simply appears.
		Transition t = currentScreen != null && screen != null
				? (Transition) screen.getStylePropertyValue("transition", false) : null;
		// The old picture must be taken before the old screen is removed. The second snapshot,
		// taken after add, shows the new screen.
		Bitmap oldImage = t != null ? snapshot() : null;
		if (currentScreen != null) {
			currentScreen.getSecondMenu().hideMenuTree();
			removeAllPopupFromTag("remark");
			currentScreen.remove();
		}
		currentScreen = screen;
		if (screen != null) {
			add(screen);
			FocusManager fm = screen.getFocusManager();
			if (fm.getFocusedWidget() == null) fm.requestFocus(fm.findNext(null, true));
		}
		if (t != null) {
			t.init(oldImage, snapshot(), 0, 0, getWidth(), getHeight(), true);
			Ui.getCanvas().setTransition(t);
		}
	}

	/** The desktop as it paints now, in a full-size image. */
	private Bitmap snapshot() {
		Bitmap image = KImage.createImage(getWidth(), getHeight());
		KGraphics g = new KGraphics(image);
		// Validating first makes the image reflect the layout of a screen that was just added.
		validate();
		g.setClip(0, 0, getWidth(), getHeight());
		paint(g);
		return image;
	}

	public synchronized void addPopup(Widget popup) {
		add(popup);
		FocusManager fm = popup.getFocusManager();
		if (fm != null && fm.getFocusedWidget() == null) fm.requestFocus(fm.findNext(null, true));
	}

	public synchronized void removeAllPopupFromTag(String tag) {
		Widget c = getChild();
		while (c != null) {
			Widget n = c.next;
			if (c != currentScreen && tag.equals(c.getTag())) c.remove();
			c = n;
		}
	}

	/** The topmost popup, or null. */
	public Widget getTopPopup() {
		// The last child is the newest widget; if that is the current screen, null is returned.
		Widget c = getLastChild();
		return c != currentScreen ? c : null;
	}

	public boolean hasPopup(String id) {
		for (Widget c = getChild(); c != null; c = c.next) {
			if (c != currentScreen && id.equals(c.getId())) return true;
		}
		return false;
	}

	protected void onRemoved(Widget parent) {
	}

	public void childRemoved(Widget child) {
		if (child == currentScreen) currentScreen = null;
	}

	public Widget getWidget(String id) {
		for (Widget c = getLastChild(); c != null; c = c.previous) {
			Widget w = c.getWidget(id);
			if (w != null) return w;
		}
		return null;
	}

	protected void doLayout() {
		markAsValidate();
		int w = getWidth(), h = getHeight();
		for (Widget c = getChild(); c != null; c = c.next) {
			if (c == currentScreen) {
				c.setBounds(0, 0, w, h);
				continue;
			}
			// A popup gets its preferred size for the desktop width, capped to the desktop.
			// StaticLayoutData places it at s.x, s.y and replaces each dimension with its own
			// where that is positive. Example: on a 240x320 desktop, a popup with preferred size
			// 100x50 and no layout data gets bounds (70, 135, 100, 50).
			Metrics p = c.getPreferredSize(w);
			int pw = Math.min(p.width, w), ph = Math.min(p.height, h);
			LayoutData ld = c.getLayoutData();
			if (ld instanceof StaticLayoutData) {
				StaticLayoutData s = (StaticLayoutData) ld;
				c.setBounds(s.x, s.y, s.width > 0 ? s.width : pw, s.height > 0 ? s.height : ph);
			} else {
				c.setBounds((w - pw) / 2, (h - ph) / 2, pw, ph);
			}
		}
	}

	public synchronized void paintImpl(KGraphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		// The screen is painted first even when it is not the first child, so popups added before
		// it still appear above it.
		if (currentScreen != null) currentScreen.paint(g);
		for (Widget c = getChild(); c != null; c = c.next) {
			if (c != currentScreen) c.paint(g);
		}
	}
}
