/*
 * A dialog laid out with BorderLayout: a content widget receives every added child, and a bottom
 * bar holds two BoxItems placed by Screen.layoutSoftKeys. show adds the box to the desktop as a
 * popup. The box goes away through remove, called by an item's action, by key 256 or by the
 * timeout task, and each removal runs onclose from onRemoved.
 */
package com.qualatec.j2me.ui.widget;

import com.qualatec.j2me.ui.core.Ui;
import com.qualatec.j2me.ui.core.focus.FocusManager;
import com.qualatec.j2me.ui.layout.BorderLayout;
import com.qualatec.j2me.ui.layout.BorderLayoutData;
import com.qualatec.j2me.ui.layout.Layout;
import com.qualatec.j2me.worker.Worker;
import com.qualatec.j2me.worker.WorkerTask;

/**
 * A modal dialog on the desktop: content, then a bar with two soft-key items. An item runs its
 * command, then closes the box; 256 (back) closes it; "onclose" runs when it goes.
 */
public class PopupBox extends Widget {

	private final Widget content;
	private final Widget bottomBar;
	private final MenuItem firstMenuItem;
	private final MenuItem secondMenuItem;
	private final FocusManager focusManager;
	private String onClose;

	public PopupBox() {
		super("popupbox");
		content = new Widget("popupboxcontent");
		firstMenuItem = new BoxItem("firstmenuitem");
		secondMenuItem = new BoxItem("secondmenuitem");
		bottomBar = new Widget("popupboxbar") {
			protected void doLayout() {
				Screen.layoutSoftKeys(this);
			}
		};
		bottomBar.setLayoutData(BorderLayoutData.SOUTH);
		bottomBar.add(firstMenuItem);
		bottomBar.add(secondMenuItem);
		// super.add is needed because this class's add sends widgets into content.
		super.add(content);
		super.add(bottomBar);
		// Every key event is consumed, so keys never reach widgets under the box. Focus handling
		// goes first, then processSoftKeyEvent, then key 256 closes the box.
		focusManager = new FocusManager(this, true) {
			public boolean processKeyEvent(byte type, int keyCode) {
				if (super.processKeyEvent(type, keyCode)) return true;
				if (processSoftKeyEvent(type, keyCode)) return true;
				if (type == 10 && keyCode == 256) {
					PopupBox.this.remove();
				}
				return true;
			}
		};
	}

	public Widget add(Widget widget) {
		content.add(widget);
		return this;
	}

	public Widget getInternalChildInstance(String tag) {
		if ("firstmenuitem".equals(tag)) return getFirstMenuItem();
		if ("secondmenuitem".equals(tag)) return getSecondMenuItem();
		return null;
	}

	public boolean setAttribute(String name, String value) {
		if ("onclose".equals(name)) {
			onClose = value;
			return true;
		}
		return super.setAttribute(name, value);
	}

	public MenuItem getFirstMenuItem() {
		return firstMenuItem;
	}

	public MenuItem getSecondMenuItem() {
		return secondMenuItem;
	}

	public Layout getLayout() {
		return BorderLayout.instance;
	}

	public FocusManager getFocusManager() {
		return focusManager;
	}

	public boolean isBarsOnTop() {
		return false;
	}

	public Widget getBottomBar() {
		return bottomBar;
	}

	public void show() {
		Ui.getCanvas().getDesktop().addPopup(this);
	}

	/** Closes the box after the given time (ms); 0 keeps it. */
	public void setTimeout(final int timeout) {
		// Zero or negative leaves the box open until something else closes it.
		if (timeout <= 0) return;
		final long start = System.currentTimeMillis();
		// The task returns false until timeout ms have passed since this call, then removes the
		// box and returns true. If the box already has no parent, it returns true at once without
		// removing anything.
		Worker.instance.pushTask(new WorkerTask() {
			public boolean run() {
				if (parent == null) return true;
				if (System.currentTimeMillis() - start < timeout) return false;
				remove();
				return true;
			}
		});
	}

	protected void onRemoved(Widget parent) {
		if (onClose != null) {
			Ui.callActionMethod(Ui.parseMethod(onClose, this));
		}
	}

	/** A soft-key item: runs its command, then closes its box. */
	private class BoxItem extends MenuItem {
		BoxItem(String tag) {
			super(tag);
		}

		public boolean processActionEvent() {
			// The item's command runs before the box is removed, so onclose runs after that
			// command.
			boolean done = super.processActionEvent();
			PopupBox.this.remove();
			return done;
		}
	}
}
