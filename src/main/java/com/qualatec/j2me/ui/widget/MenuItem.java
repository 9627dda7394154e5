/*
 * A menu entry that is not focusable by default and paints its label at its top-left inset. It
 * counts as visible only with a nonempty label or with children, which hides empty soft keys. Its
 * action first removes every "menupopup" from the desktop, then runs onaction through
 * ActionWidget.
 */
package com.qualatec.j2me.ui.widget;

import com.qualatec.j2me.ui.core.Ui;
import com.qualatec.j2me.ui.lcdui.KFont;
import com.qualatec.j2me.ui.lcdui.KGraphics;
import com.qualatec.j2me.ui.support.Insets;
import com.qualatec.j2me.ui.support.Metrics;

/**
 * A menu entry with a label ("text"); choosing it closes open menu popups and runs its "onaction".
 */
public class MenuItem extends ActionWidget {

	private String label = "";

	public MenuItem(String tag) {
		super(tag);
		setFocusable(false);
	}

	public MenuItem() {
		this("menuitem");
	}

	public String getLabel() {
		return label;
	}

	public boolean setAttribute(String name, String value) {
		if ("text".equals(name)) {
			label = value == null ? "" : value;
			invalidate();
			return true;
		}
		return super.setAttribute(name, value);
	}

	public boolean isVisible() {
		return super.isVisible() && (label.length() > 0 || getChild() != null);
	}

	public Metrics getPreferredSize(int preferredWidth) {
		Insets in = getInsets();
		KFont font = getFont();
		// The offered width is ignored: the size is one unwrapped line of the label plus insets.
		return new Metrics(font.stringWidth(label) + in.left + in.right, font.getHeight() + in.top + in.bottom);
	}

	public boolean processActionEvent() {
		hideMenuTree();
		return super.processActionEvent();
	}

	/** Closes every open menu popup. */
	public void hideMenuTree() {
		// Does nothing until the canvas and its desktop exist.
		if (Ui.getCanvas() != null && Ui.getCanvas().getDesktop() != null) {
			Ui.getCanvas().getDesktop().removeAllPopupFromTag("menupopup");
		}
	}

	public void paintImpl(KGraphics g) {
		paintBackground(g);
		Insets in = getInsets();
		g.setFont(getFont());
		g.setColor(getColor());
		g.drawString(label, in.left, in.top, KGraphics.TOP | KGraphics.LEFT);
	}
}
