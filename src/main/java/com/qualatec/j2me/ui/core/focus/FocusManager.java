/*
 * Tracks one focused widget inside a root's subtree and routes input to it. Key events climb from
 * the focused widget through its parents up to the root. An arrow key that nobody takes moves
 * focus to the next visible focusable widget in depth-first order or, failing that, scrolls the
 * nearest scroll pane. A pointer press first focuses the nearest focusable widget at or above the
 * one hit, then the event climbs the same chain. requestFocus is the one place that changes
 * focused flags and scrolls the new widget into view.
 */
package com.qualatec.j2me.ui.core.focus;

import com.qualatec.j2me.ui.widget.Menu;
import com.qualatec.j2me.ui.widget.MenuItem;
import com.qualatec.j2me.ui.widget.PopupBox;
import com.qualatec.j2me.ui.widget.Screen;
import com.qualatec.j2me.ui.widget.ScrollPane;
import com.qualatec.j2me.ui.widget.Widget;

/**
 * Holds the focused widget under a root and moves it with the arrow keys. Keys go first to the
 * focused widget and its parents up to the root.
 */
public class FocusManager {

	protected Widget rootWidget;
	/**
	 * When true, stepping past the last focusable widget wraps to the first, and the reverse. When
	 * false, focus stays put and an up or down key may scroll instead.
	 */
	protected boolean loop;
	private Widget focusedWidget;

	public FocusManager(Widget rootWidget, boolean loop) {
		this.rootWidget = rootWidget;
		this.loop = loop;
	}

	public Widget getFocusedWidget() {
		return focusedWidget;
	}

	public void requestFocus(Widget widget) {
		// Asking for the widget that already has focus makes no setFocused calls.
		if (focusedWidget == widget) return;
		if (focusedWidget != null) focusedWidget.setFocused(false);
		focusedWidget = widget;
		if (widget != null) {
			widget.setFocused(true);
			ScrollPane sp = findFirstScrollPaneParent(widget);
			if (sp != null) sp.bringToView(widget);
		}
	}

	public void reset() {
		if (focusedWidget != null) focusedWidget.setFocused(false);
		focusedWidget = null;
	}

	public ScrollPane findFirstScrollPaneParent(Widget widget) {
		// Starts at the parent, so a ScrollPane is never returned for itself.
		for (Widget w = widget != null ? widget.parent : null; w != null; w = w.parent) {
			if (w instanceof ScrollPane) return (ScrollPane) w;
		}
		return null;
	}

	/** The next (or previous) focusable widget under the root in tree order, or null. */
	public Widget findNext(Widget from, boolean forward) {
		// Rebuilt on every call, so it reflects current visibility, at the cost of a full tree
		// walk for each arrow key.
		java.util.Vector all = new java.util.Vector();
		collect(rootWidget, all);
		if (all.isEmpty()) return null;
		int i = all.indexOf(from);
		// When from is null or no longer listed (for example, it was hidden), forward gives the
		// first widget and backward the last.
		if (i < 0) return (Widget) all.elementAt(forward ? 0 : all.size() - 1);
		i += forward ? 1 : -1;
		if (i < 0 || i >= all.size()) {
			if (!loop) return null;
			// For example, with 5 widgets, index -1 wraps to 4 and index 5 wraps to 0.
			i = (i + all.size()) % all.size();
		}
		return (Widget) all.elementAt(i);
	}

	private static void collect(Widget w, java.util.Vector all) {
		if (!w.isVisible()) return;
		if (w.isFocusable()) all.addElement(w);
		// A focusable Menu is itself listed, but its children never are, so arrow keys do not step
		// into it.
		if (w instanceof Menu) return;
		for (Widget c = w.getChild(); c != null; c = c.next) collect(c, all);
	}

	public boolean processKeyEvent(byte type, int keyCode) {
		// rootWidget.parent is the first widget not visited, so nothing above the root sees the
		// key.
		for (Widget w = focusedWidget; w != null && w != rootWidget.parent; w = w.parent) {
			if (w.processKeyEvent(type, keyCode)) return true;
		}
		if (type == 10 || type == 12) {
			if (keyCode == 1 || keyCode == 2 || keyCode == 4 || keyCode == 8) {
				// Down and right move forward; up and left move back.
				Widget n = findNext(focusedWidget, keyCode == 2 || keyCode == 8);
				if (n != null && n != focusedWidget) {
					requestFocus(n);
					return true;
				}
				// With nothing focused, the first scroll pane found depth-first from the root,
				// root included, is scrolled. Only up and down scroll, by getOffSize per press.
				ScrollPane sp = focusedWidget != null ? findFirstScrollPaneParent(focusedWidget) : firstScrollPane(rootWidget);
				if (sp != null && (keyCode == 1 || keyCode == 2)) {
					sp.setYOffset(sp.getYOffset() + (keyCode == 2 ? sp.getOffSize() : -sp.getOffSize()));
					return true;
				}
			}
		}
		return false;
	}

	private static ScrollPane firstScrollPane(Widget w) {
		if (w instanceof ScrollPane) return (ScrollPane) w;
		for (Widget c = w.getChild(); c != null; c = c.next) {
			ScrollPane sp = firstScrollPane(c);
			if (sp != null) return sp;
		}
		return null;
	}

	/** Soft keys: 32 fires the root's first menu, 64 its second. */
	public boolean processSoftKeyEvent(byte type, int keyCode) {
		if (type != 10 || (keyCode != 32 && keyCode != 64)) return false;
		Widget item = null;
		if (rootWidget instanceof Screen) {
			item = keyCode == 32 ? ((Screen) rootWidget).getFirstMenu() : ((Screen) rootWidget).getSecondMenu();
		} else if (rootWidget instanceof PopupBox) {
			item = keyCode == 32 ? ((PopupBox) rootWidget).getFirstMenuItem() : ((PopupBox) rootWidget).getSecondMenuItem();
		}
		// Anything other than a visible MenuItem, including null, leaves the key unhandled.
		if (item instanceof MenuItem && item.isVisible()) {
			return ((MenuItem) item).processActionEvent();
		}
		return false;
	}

	/** A tap focuses the widget under it and is offered to it and its parents; a point inside the root counts as handled. */
	public boolean processPointerEvent(byte type, int x, int y) {
		Widget target = rootWidget.getWidgetAt(x, y);
		if (target == null) return false;
		// Only a press (21) moves focus; drags and releases go straight to the climb below.
		if (type == 21) {
			for (Widget w = target; w != null && w != rootWidget.parent; w = w.parent) {
				if (w.isFocusable()) {
					requestFocus(w);
					break;
				}
			}
		}
		for (Widget w = target; w != null && w != rootWidget.parent; w = w.parent) {
			if (w.processPointerEvent(type, x, y)) return true;
		}
		return true;
	}
}
