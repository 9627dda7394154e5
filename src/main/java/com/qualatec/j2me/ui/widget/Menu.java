/*
 * Extends MenuItem with a submenu. With children, an action closes other menu popups and adds a
 * new MenuPopup for this menu to the desktop. The children are never laid out or painted in place,
 * since doLayout only marks the menu valid and paintChildrenImpl draws nothing.
 */
package com.qualatec.j2me.ui.widget;

import com.qualatec.j2me.ui.core.Ui;
import com.qualatec.j2me.ui.lcdui.KGraphics;

/**
 * A menu: its label shows in the bottom bar; its MenuItem children open in a "menupopup" popup.
 * Without children it acts as a plain item.
 */
public class Menu extends MenuItem {

	public Menu(String tag) {
		super(tag);
	}

	public Menu() {
		this("menu");
	}

	public boolean processActionEvent() {
		if (getChild() == null) return super.processActionEvent();
		hideMenuTree();
		MenuPopup popup = new MenuPopup(this);
		Ui.getCanvas().getDesktop().addPopup(popup);
		return true;
	}

	public void validate() {
		doLayout();
	}

	protected void doLayout() {
		markAsValidate();
	}

	protected void paintChildrenImpl(KGraphics g) {
	}
}
