/*
 * A focusable button whose list lives in a private ChoiceComboBox: ChoiceItem children and the
 * value, onchange and scroll attributes are forwarded to it, and the button itself paints only the
 * selected item's label. An action shows the box on the desktop at this button's display bounds
 * when the box has no parent, and hides it otherwise. The box's parent is therefore the open or
 * closed state.
 */
package com.qualatec.j2me.ui.widget;

import com.qualatec.j2me.ui.core.Ui;
import com.qualatec.j2me.ui.lcdui.KGraphics;
import com.qualatec.j2me.ui.support.Insets;
import com.qualatec.j2me.ui.support.Metrics;

/**
 * A button that shows the selected item of its combo box ("combobox" child) and opens the box as
 * a popup under or over itself.
 */
public class Choice extends ActionWidget {

	private final ChoiceComboBox comboBox = new ChoiceComboBox();

	public Choice() {
		super("choice");
		comboBox.setChoice(this);
	}

	public ChoiceComboBox getComboBox() {
		return comboBox;
	}

	public Widget getInternalChildInstance(String tag) {
		if ("combobox".equals(tag)) return comboBox;
		return null;
	}

	public Widget add(Widget widget) {
		if (widget instanceof ChoiceItem) {
			comboBox.add(widget);
			return this;
		}
		return super.add(widget);
	}

	public boolean setAttribute(String name, String value) {
		// scroll is forwarded on set, but getAttribute answers only value and onchange.
		if ("value".equals(name) || "onchange".equals(name) || "scroll".equals(name)) {
			return comboBox.setAttribute(name, value);
		}
		return super.setAttribute(name, value);
	}

	public Object getAttribute(String name) {
		if ("value".equals(name) || "onchange".equals(name)) return comboBox.getAttribute(name);
		return super.getAttribute(name);
	}

	public Object invoke(String fnName, Object[] params) {
		if ("setAllValue".equals(fnName) && params != null && params.length == 1) {
			// a script's array is an Object[] of "value,label" strings
			Object[] values = (Object[]) params[0];
			comboBox.setAllValue(values == null ? null : java.util.Arrays.copyOf(values, values.length, String[].class));
			return null;
		} else if ("getAllValue".equals(fnName)) {
			// The optional first parameter is cast to String and passed through; without it the
			// box gets null.
			return comboBox.getAllValue(params != null && params.length > 0 ? (String) params[0] : null);
		}
		return super.invoke(fnName, params);
	}

	public boolean processActionEvent() {
		if (comboBox.parent == null) {
			comboBox.show(Ui.getCanvas().getDesktop(), getDisplayX(), getDisplayY(), getWidth(), getHeight());
		} else {
			hideComboBox();
		}
		return true;
	}

	public void hideComboBox() {
		comboBox.hide();
		invalidate();
	}

	private String getSelectedLabel() {
		ChoiceItem item = comboBox.getSelectedChoiceItem();
		if (item != null) {
			// The label is the first Text child of the selected item. With no Text child the
			// item's value is shown, and with no selection an empty string is shown.
			for (Widget c = item.getChild(); c != null; c = c.next) {
				if (c instanceof Text) return ((Text) c).getText();
			}
			return item.getValue();
		}
		return "";
	}

	public Metrics getPreferredSize(int preferredWidth) {
		Insets in = getInsets();
		// Height is one font line plus insets plus 4 pixels, room for the 2-pixel text offset
		// above and below. Width takes whatever the caller offers, but never less than 0.
		return new Metrics(Math.max(0, preferredWidth), getFont().getHeight() + in.top + in.bottom + 4);
	}

	public void paintImpl(KGraphics g) {
		paintBackground(g);
		Insets in = getInsets();
		int w = getInnerWidth(), h = getInnerHeight();
		g.setColor(isFocused() ? 0x3060A0 : 0x808080);
		g.drawRect(in.left, in.top, w - 1, h - 1);
		g.setFont(getFont());
		g.setColor(getColor());
		g.drawString(getSelectedLabel(), in.left + 2, in.top + 2, KGraphics.TOP | KGraphics.LEFT);
		g.drawString("v", in.left + w - 4, in.top + 2, KGraphics.TOP | KGraphics.RIGHT);
	}
}
