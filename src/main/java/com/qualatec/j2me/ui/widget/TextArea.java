/*
 * Shows text as up to a fixed number of wrapped rows inside a framed box and leaves the real
 * editing to the MIDlet. A key or pointer activation posts START_EDIT_VIEW with this widget as the
 * message object. onKey, as a View.OnKeyListener, turns the release of enter into INNEREDIT_COMMIT
 * followed by CLOSE_EDIT_VIEW, and the release of back into CLOSE_EDIT_VIEW alone. setAttribute
 * and getAttribute map "text"/"value", "constraints" and "lines" onto the public fields and pass
 * every other name on to Widget.
 */
package com.qualatec.j2me.ui.widget;

import android.view.KeyEvent;
import android.view.View;

import com.qualatec.j2me.ui.core.MainMIDlet;
import com.qualatec.j2me.ui.lcdui.KFont;
import com.qualatec.j2me.ui.lcdui.KGraphics;
import com.qualatec.j2me.ui.support.Insets;
import com.qualatec.j2me.ui.support.Metrics;

/**
 * A multi-line text area. Activating it opens the full-screen Android editor (START_EDIT_VIEW);
 * its enter key commits the text (INNEREDIT_COMMIT), and enter or back closes it (CLOSE_EDIT_VIEW).
 */
public class TextArea extends Widget implements View.OnKeyListener {

	public String text = "";
	public int constraints = 0;
	/**
	 * Number of text rows. It sets the preferred height and caps how many wrapped lines are drawn,
	 * and setAttribute keeps it at 1 or more.
	 */
	private int lines = 3;

	public TextArea() {
		super("textarea");
		setFocusable(true);
	}

	public boolean setAttribute(String name, String value) {
		if ("text".equals(name) || "value".equals(name)) {
			text = value == null ? "" : value;
			invalidate();
		} else if ("constraints".equals(name)) {
			// The value is trimmed and passed to Integer.parseInt, so a null or non-numeric value
			// throws instead of returning false.
			constraints = Integer.parseInt(value.trim());
		} else if ("lines".equals(name)) {
			lines = Math.max(1, Integer.parseInt(value.trim()));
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

	public boolean processKeyEvent(byte type, int keyCode) {
		// Only this exact type and key code, and only while enabled, opens the editor. Every other
		// event falls through to Widget, which returns false.
		if (type == 10 && keyCode == 16 && isEnabled()) {
			sendMessage(MainMIDlet.START_EDIT_VIEW);
			return true;
		}
		return super.processKeyEvent(type, keyCode);
	}

	public boolean processPointerEvent(byte type, int x, int y) {
		// Any pointer event of type 21 becomes the activation key event, so a tap and a key press
		// take the same path. x and y are not used.
		return type == 21 && processKeyEvent((byte) 10, 16);
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// The editor is single-line: enter commits (INNEREDIT_COMMIT runs backNotify); back leaves the text
		boolean enter = keyCode == KeyEvent.KEYCODE_ENTER;
		if ((enter || keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
			if (enter) sendMessage(MainMIDlet.INNEREDIT_COMMIT);
			sendMessage(MainMIDlet.CLOSE_EDIT_VIEW);
			return true;
		}
		// Enter is also consumed on key down, so only its release acts. Other keys, including back
		// on key down, return false.
		return enter;
	}

	public Metrics getPreferredSize(int preferredWidth) {
		Insets in = getInsets();
		// The height is the row count times the font height, plus the vertical insets, plus 4
		// pixels for the 2-pixel text offset at top and bottom. For example, 3 rows of a 14-pixel
		// font with no insets gives 46. The width takes the offered width, clamped at 0.
		return new Metrics(Math.max(0, preferredWidth), lines * getFont().getHeight() + in.top + in.bottom + 4);
	}

	public void paintImpl(KGraphics g) {
		paintBackground(g);
		Insets in = getInsets();
		g.setColor(isFocused() ? 0x3060A0 : 0x808080);
		g.drawRect(in.left, in.top, getInnerWidth() - 1, getInnerHeight() - 1);
		KFont font = getFont();
		int h = font.getHeight();
		// Text wraps at the inner width minus 4, so it stays 2 pixels inside the frame on each
		// side.
		java.util.Vector v = Text.wrap(text, font, getInnerWidth() - 4);
		g.setFont(font);
		g.setColor(getColor());
		// Wrapped lines beyond the row count are dropped, not scrolled.
		for (int i = 0; i < v.size() && i < lines; i++) {
			g.drawString((String) v.elementAt(i), in.left + 2, in.top + 2 + i * h, KGraphics.TOP | KGraphics.LEFT);
		}
	}
}
