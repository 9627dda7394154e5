/*
 * A page laid out by BorderLayout: a ScrollPane in the centre receives every added child, and a
 * title Text stays hidden until a nonempty title is set. A bottom bar holds the first and second
 * soft-key Menus and shows only while one of them is visible. setCurrent hands the screen to the
 * desktop and then shows the remarks queued by addRemark, each once. The FocusManager is created
 * here and reset by cleanUp.
 */
package com.qualatec.j2me.ui.widget;

import com.qualatec.j2me.ui.core.Ui;
import com.qualatec.j2me.ui.core.focus.FocusManager;
import com.qualatec.j2me.ui.layout.BorderLayout;
import com.qualatec.j2me.ui.layout.BorderLayoutData;
import com.qualatec.j2me.ui.layout.Layout;
import com.qualatec.j2me.ui.support.Insets;

/**
 * A page: a scrolling content pane, a title bar ("title" attribute) and a bottom bar with the two
 * soft-key menus ("firstmenu", "secondmenu").
 */
public class Screen extends Widget {

	private final ScrollPane content;
	private final Text titleBar;
	private final Widget bottomBar;
	private final Menu firstMenu;
	private final Menu secondMenu;
	private final FocusManager focusManager;
	private final java.util.Vector remarks = new java.util.Vector();

	public Screen() {
		super("screen");
		content = new ScrollPane("screencontent");
		titleBar = new Text("screentitle");
		titleBar.setLayoutData(BorderLayoutData.NORTH);
		titleBar.setVisible(false);
		firstMenu = new Menu("firstmenu");
		secondMenu = new Menu("secondmenu");
		bottomBar = new Widget("bottombar") {
			public boolean isVisible() {
				return super.isVisible() && (firstMenu.isVisible() || secondMenu.isVisible());
			}
			protected void doLayout() {
				layoutSoftKeys(this);
			}
		};
		bottomBar.setLayoutData(BorderLayoutData.SOUTH);
		bottomBar.add(firstMenu);
		bottomBar.add(secondMenu);
		// super.add bypasses this class's add, which would place the bars inside the content pane.
		super.add(content);
		super.add(titleBar);
		super.add(bottomBar);
		focusManager = new FocusManager(this, true);
	}

	public Widget add(Widget widget) {
		content.add(widget);
		return this;
	}

	public Widget getInternalChildInstance(String tag) {
		if ("firstmenu".equals(tag)) return firstMenu;
		if ("secondmenu".equals(tag)) return secondMenu;
		return null;
	}

	public boolean setAttribute(String name, String value) {
		if ("title".equals(name)) {
			titleBar.setText(value);
			titleBar.setVisible(value != null && value.length() > 0);
			return true;
		}
		return super.setAttribute(name, value);
	}

	public Object getAttribute(String name) {
		if ("title".equals(name)) return titleBar.getText();
		return super.getAttribute(name);
	}

	public Layout getLayout() {
		return BorderLayout.instance;
	}

	/** A tooltip shown when this screen next becomes current (a removed Remark drops its widget). */
	public void addRemark(Remark remark) {
		remarks.addElement(remark);
	}

	public void setCurrent() {
		Desktop desktop = Ui.getCanvas().getDesktop();
		// Returning early keeps the queued remarks for a real switch and skips the desktop's
		// screen change.
		if (desktop.getCurrentScreen() == this) return;
		desktop.setCurrentScreen(this);
		// Remarks are shown only after the screen becomes current, because setCurrentScreen
		// removes every "remark" popup; the queue is then cleared.
		for (int i = 0; i < remarks.size(); i++) ((Remark) remarks.elementAt(i)).show();
		remarks.removeAllElements();
	}

	/** Empties the content pane. */
	public void cleanUp() {
		super.cleanUp();
		focusManager.reset();
		content.getContainer().removeAll();
	}

	protected void onRemoved(Widget parent) {
		super.onRemoved(parent);
		// Tells the desktop, so that its currentScreen stops pointing at this screen.
		if (parent instanceof Desktop) ((Desktop) parent).childRemoved(this);
	}

	public FocusManager getFocusManager() {
		return focusManager;
	}

	public Widget getBottomBar() {
		return bottomBar;
	}

	public Menu getFirstMenu() {
		return firstMenu;
	}

	public Menu getSecondMenu() {
		return secondMenu;
	}

	/** Lays a soft-key bar's two items (first, then second) side by side; the first sits left when Ui.firstIsLeft. */
	static void layoutSoftKeys(Widget bar) {
		bar.markAsValidate();
		// Expects exactly two children, and each gets half the inner width, integer-divided.
		// Example: a bar 240 wide with left and right insets of 2 gives w 118, so the left key
		// spans 2 to 120 and the right key 120 to 238.
		Widget first = bar.getChild(), second = first.next;
		Insets in = bar.getInsets();
		int w = (bar.getWidth() - in.left - in.right) / 2, h = bar.getHeight() - in.top - in.bottom;
		int l = in.left, t = in.top;
		(Ui.firstIsLeft ? first : second).setBounds(l, t, w, h);
		(Ui.firstIsLeft ? second : first).setBounds(l + w, t, w, h);
	}
}
