/*
 * Builds a popup of Entry lines, one for each MenuItem child of the menu that is visible at
 * construction, so later changes to the menu do not reach an open popup. Its own FocusManager
 * handles keys and taps. An entry forwards type 10 with code 16, or a tap, to its item, whose
 * action removes all menu popups, this one included.
 */
package com.qualatec.j2me.ui.widget;

import com.qualatec.j2me.ui.core.focus.FocusManager;

/**
 * The "menupopup" a Menu opens: one entry per item, just above the menu's label. Keys 32, 64 and
 * 256 close it; a tap outside closes it too.
 */
class MenuPopup extends Widget {

	private final Menu menu;
	private final FocusManager focusManager;

	MenuPopup(Menu menu) {
		super("menupopup");
		this.menu = menu;
		for (Widget c = menu.getChild(); c != null; c = c.next) {
			if (c instanceof MenuItem && c.isVisible()) add(new Entry((MenuItem) c));
		}
		focusManager = new FocusManager(this, true) {
			public boolean processKeyEvent(byte type, int keyCode) {
				if (type == 10 && (keyCode == 32 || keyCode == 64 || keyCode == 256)) {
					MenuPopup.this.remove();
					return true;
				}
				return super.processKeyEvent(type, keyCode);
			}
			public boolean processPointerEvent(byte type, int x, int y) {
				// A tap that no child handles closes the popup; every pointer event is consumed,
				// so nothing beneath the popup sees it.
				if (!super.processPointerEvent(type, x, y) && type == 21) MenuPopup.this.remove();
				return true;
			}
		};
	}

	public FocusManager getFocusManager() {
		return focusManager;
	}

	public void setBounds(int x, int y, int width, int height) {
		// The popup sits on the left edge when the menu's centre lies in the left half of the
		// parent, else on the right edge, with its bottom at the menu's top, clamped to 0.
		// Example: parent 240 wide, menu at x 150 and 60 wide, popup 100 wide gives x 140.
		int left = menu.getDisplayX() + menu.getWidth() / 2 < (parent != null ? parent.getWidth() : 0) / 2 ? 0
				: (parent != null ? parent.getWidth() : width) - width;
		super.setBounds(left, Math.max(0, menu.getDisplayY() - height), width, height);
	}

	/** One line of the popup, standing for a menu item. */
	static class Entry extends Text {
		private final MenuItem item;

		Entry(MenuItem item) {
			super("menupopupitem");
			this.item = item;
			setText(item.getLabel());
			setFocusable(true);
		}

		public boolean processKeyEvent(byte type, int keyCode) {
			if (type == 10 && keyCode == 16) return item.processActionEvent();
			return false;
		}

		public boolean processPointerEvent(byte type, int x, int y) {
			if (type == 21) return item.processActionEvent();
			return false;
		}
	}
}
