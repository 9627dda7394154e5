/*
 * A label holding a string that is never null, set through setText, the "text" attribute or the
 * script calls setText and getText. Measuring and painting run the same greedy wrap at the
 * available inner width. Painting places the block and each line by the "align" style, defaulting
 * to top-left.
 */
package com.qualatec.j2me.ui.widget;

import com.qualatec.j2me.ui.lcdui.KFont;
import com.qualatec.j2me.ui.lcdui.KGraphics;
import com.qualatec.j2me.ui.support.Alignment;
import com.qualatec.j2me.ui.support.Insets;
import com.qualatec.j2me.ui.support.Metrics;

import java.util.Vector;

/**
 * A text label, wrapped to its width.
 */
public class Text extends Widget {

	private String text = "";

	public Text(String tag) {
		super(tag);
	}

	public Text() {
		this("text");
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		invalidate();
	}

	public String getText() {
		return text;
	}

	public boolean setAttribute(String name, String value) {
		if ("text".equals(name)) {
			setText(value);
			return true;
		}
		return super.setAttribute(name, value);
	}

	public Object getAttribute(String name) {
		if ("text".equals(name)) return text;
		return super.getAttribute(name);
	}

	public Object invoke(String fnName, Object[] params) {
		if ("setText".equals(fnName) && params != null && params.length == 1) {
			setText(params[0] == null ? null : params[0].toString());
			return null;
		} else if ("getText".equals(fnName)) {
			return text;
		}
		return super.invoke(fnName, params);
	}

	/** Splits the text into lines no wider than width (at least one character a line). */
	protected static Vector wrap(String text, KFont font, int width) {
		Vector lines = new Vector();
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// An explicit newline ends a line and is itself dropped.
			if (c == '\n') {
				lines.addElement(text.substring(start, i));
				start = i + 1;
			} else if (i > start && font.substringWidth(text, start, i + 1 - start) > width) {
				lines.addElement(text.substring(start, i));
				start = i;
			}
		}
		// The tail is added if anything is left, and empty text still gives one empty line, so the
		// label is never zero lines tall. A trailing newline adds no blank line.
		if (start < text.length() || lines.size() == 0) lines.addElement(text.substring(start));
		return lines;
	}

	public Metrics getPreferredSize(int preferredWidth) {
		Insets in = getInsets();
		KFont font = getFont();
		Vector lines = wrap(text, font, preferredWidth - in.left - in.right);
		int w = 0;
		for (int i = 0; i < lines.size(); i++) w = Math.max(w, font.stringWidth((String) lines.elementAt(i)));
		return new Metrics(w + in.left + in.right, lines.size() * font.getHeight() + in.top + in.bottom);
	}

	public void paintImpl(KGraphics g) {
		paintBackground(g);
		paintText(g, text);
	}

	protected void paintText(KGraphics g, String s) {
		Insets in = getInsets();
		KFont font = getFont();
		int w = getInnerWidth();
		Vector lines = wrap(s, font, w);
		Object a = getStylePropertyValue("align", false);
		Alignment align = a instanceof Alignment ? (Alignment) a : Alignment.TOP_LEFT;
		// The whole block is aligned vertically as one unit, then each line is aligned
		// horizontally on its own.
		int y = in.top + align.alignY(getInnerHeight(), lines.size() * font.getHeight());
		g.setFont(font);
		g.setColor(getColor());
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			g.drawString(line, in.left + align.alignX(w, font.stringWidth(line)), y, KGraphics.TOP | KGraphics.LEFT);
			y += font.getHeight();
		}
	}
}
