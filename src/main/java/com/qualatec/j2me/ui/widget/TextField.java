/*
 * A text input that edits in place. Activation by key or pointer disables the field and posts
 * INNEREDIT_START with this widget as the message object. onKey, as the editor's key listener,
 * posts INNEREDIT_COMMIT on enter and INNEREDIT_CLOSE on the release of enter or back. Scripts
 * reach the text through the "text"/"value" attributes or through the getText/setText calls of
 * invoke. Painting draws a frame and a single line of text, shown as asterisks when the PASSWORD
 * bit of constraints is set.
 */
package com.qualatec.j2me.ui.widget;

import android.view.KeyEvent;
import android.view.View;

import com.qualatec.j2me.ui.core.MainMIDlet;
import com.qualatec.j2me.ui.lcdui.KGraphics;
import com.qualatec.j2me.ui.lcdui.KTextBox;
import com.qualatec.j2me.ui.support.Insets;
import com.qualatec.j2me.ui.support.Metrics;

/**
 * A text field. Activating it opens the inline Android editor over it (INNEREDIT_START); the
 * editor's enter key commits its text (INNEREDIT_COMMIT), and enter or back closes it (INNEREDIT_CLOSE).
 */
public class TextField extends Widget implements View.OnKeyListener {

	public String text = "";
	public int constraints = 0;
	/**
	 * Row count from the "lines" attribute, kept at 1 or more. It only sizes the preferred height,
	 * because paintImpl always draws one line.
	 */
	private int mutiLines = 1;

	public TextField(String tag) {
		super(tag);
		setFocusable(true);
	}

	public TextField() {
		this("textfield");
	}

	public int getMutiLines() {
		return mutiLines;
	}

	public boolean setAttribute(String name, String value) {
		if ("text".equals(name) || "value".equals(name)) {
			text = value == null ? "" : value;
			invalidate();
		} else if ("constraints".equals(name)) {
			constraints = Integer.parseInt(value.trim());
		} else if ("lines".equals(name)) {
			mutiLines = Math.max(1, Integer.parseInt(value.trim()));
			invalidate();
		} else {
			return super.setAttribute(name, value);
		}
		return true;
	}

	public Object getAttribute(String name) {
		if ("text".equals(name) || "value".equals(name)) return text;
		return super.getAttribute(name);
	}

	public Object invoke(String fnName, Object[] params) {
		if ("getText".equals(fnName)) return text;
		if ("setText".equals(fnName) && params != null && params.length == 1) {
			// Goes through setAttribute, so null becomes "" and the widget is invalidated. A
			// non-String argument is stored as its toString().
			setAttribute("text", params[0] == null ? null : params[0].toString());
			return null;
		}
		// Any other call name, and setText with a missing or wrong-sized argument array, falls
		// through to Widget.invoke.
		return super.invoke(fnName, params);
	}

	public boolean processKeyEvent(byte type, int keyCode) {
		// while another editor is open, MainMIDlet drops the request: the field is left enabled
		if (type == 10 && keyCode == 16 && isEnabled() && !MainMIDlet.getDefault().hasEdit()) {
			// Disabling happens before the message is posted, so a second activation fails the
			// isEnabled() check and cannot post INNEREDIT_START again.
			setEnabled(false);
			sendMessage(MainMIDlet.INNEREDIT_START);
			return true;
		}
		return super.processKeyEvent(type, keyCode);
	}

	public boolean processPointerEvent(byte type, int x, int y) {
		return type == 21 && processKeyEvent((byte) 10, 16);
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean enter = keyCode == KeyEvent.KEYCODE_ENTER;
		if ((enter || keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
			// enter commits (INNEREDIT_COMMIT runs the editor's backNotify); back leaves the text
			if (enter) sendMessage(MainMIDlet.INNEREDIT_COMMIT);
			sendMessage(MainMIDlet.INNEREDIT_CLOSE);
			return true;
		}
		// Enter is consumed on key down as well, so only its release acts. Other keys return
		// false.
		return enter;
	}

	public Metrics getPreferredSize(int preferredWidth) {
		Insets in = getInsets();
		// Same sizing as the text area. For example, 2 rows of a 12-pixel font with 1-pixel insets
		// top and bottom gives 2*12+1+1+4 = 30.
		return new Metrics(Math.max(0, preferredWidth), mutiLines * getFont().getHeight() + in.top + in.bottom + 4);
	}

	public void paintImpl(KGraphics g) {
		paintBackground(g);
		Insets in = getInsets();
		g.setColor(isFocused() ? 0x3060A0 : 0x808080);
		g.drawRect(in.left, in.top, getInnerWidth() - 1, getInnerHeight() - 1);
		String s = text;
		// Masking keeps only the length: each character becomes one '*', so "abc" draws as "***".
		if ((constraints & KTextBox.PASSWORD) != 0) {
			StringBuffer b = new StringBuffer();
			for (int i = 0; i < s.length(); i++) b.append('*');
			s = b.toString();
		}
		g.setFont(getFont());
		g.setColor(getColor());
		// Drawn as one string at a 2-pixel offset with no wrapping. Anything past the widget's
		// bounds is cut by the clip that Widget.paint sets.
		g.drawString(s, in.left + 2, in.top + 2, KGraphics.TOP | KGraphics.LEFT);
	}
}
