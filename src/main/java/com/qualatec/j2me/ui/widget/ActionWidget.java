/*
 * Stores an "onaction" attribute. When the widget is enabled and gets key event type 10 with code
 * 16, or pointer event type 21, the attribute is parsed against this widget and run through Ui;
 * every other event goes on to Widget.
 */
package com.qualatec.j2me.ui.widget;

import com.qualatec.j2me.ui.core.Ui;

/**
 * A focusable widget that runs its "onaction" on the fire key or a tap.
 */
public class ActionWidget extends Widget {

	private String onAction;

	public ActionWidget(String tag) {
		super(tag);
		setFocusable(true);
	}

	public ActionWidget() {
		this("actionwidget");
	}

	public boolean setAttribute(String name, String value) {
		if ("onaction".equals(name)) {
			onAction = value;
			return true;
		}
		return super.setAttribute(name, value);
	}

	public Object getAttribute(String name) {
		if ("onaction".equals(name)) return onAction;
		return super.getAttribute(name);
	}

	/**
	 * Always reports the event as handled, even with no onaction set, so subclasses can override
	 * this to change what an action does while keeping the key and tap routing.
	 */
	public boolean processActionEvent() {
		if (onAction != null) {
			Ui.callActionMethod(Ui.parseMethod(onAction, this));
		}
		return true;
	}

	public boolean processKeyEvent(byte type, int keyCode) {
		if (type == 10 && keyCode == 16 && isEnabled()) {
			return processActionEvent();
		}
		return super.processKeyEvent(type, keyCode);
	}

	public boolean processPointerEvent(byte type, int x, int y) {
		if (type == 21 && isEnabled()) {
			return processActionEvent();
		}
		return super.processPointerEvent(type, x, y);
	}
}
