/*
 * Places visible children one after another along the main axis at their preferred length,
 * starting at the inner top-left, and sizes them across the line by the alignment. Neither method
 * shrinks children to fit, so a row or column longer than the inner size runs past it.
 */
package com.qualatec.j2me.ui.layout;

import com.qualatec.j2me.ui.support.Alignment;
import com.qualatec.j2me.ui.support.Insets;
import com.qualatec.j2me.ui.support.Metrics;
import com.qualatec.j2me.ui.widget.Widget;

/**
 * Children one after another: in a row when horizontal, else in a column. The alignment places
 * each child across the line; FILL stretches it.
 */
public class InlineLayout implements Layout {

	private final boolean horizontal;
	private final Alignment alignment;

	public InlineLayout(boolean horizontal, Alignment alignment) {
		this.horizontal = horizontal;
		this.alignment = alignment;
	}

	public Metrics measurePreferredSize(Widget target, int width) {
		Metrics m = new Metrics();
		int left = width;
		for (Widget c = target.getChild(); c != null; c = c.next) {
			if (!c.isVisible()) continue;
			// In a row, each child is measured against the width left by the children before it,
			// never below 0.
			Metrics p = c.getPreferredSize(horizontal ? Math.max(0, left) : width);
			if (horizontal) {
				m.width += p.width;
				left -= p.width;
				m.height = Math.max(m.height, p.height);
			} else {
				m.width = Math.max(m.width, p.width);
				m.height += p.height;
			}
		}
		return m;
	}

	public void doLayout(Widget target) {
		Insets in = target.getInsets();
		int w = target.getInnerWidth();
		int h = target.getInnerHeight();
		int pos = 0;
		for (Widget c = target.getChild(); c != null; c = c.next) {
			if (!c.isVisible()) continue;
			Metrics p = c.getPreferredSize(horizontal ? Math.max(0, w - pos) : w);
			if (horizontal) {
				// FILL gives the child the full inner height; any other alignment gives its
				// preferred height capped at the inner height, placed by alignY. For example, with
				// inner height 30, a child preferring 20 gets 30 under FILL and 20 otherwise.
				int ch = alignment == Alignment.FILL ? h : Math.min(p.height, h);
				c.setBounds(in.left + pos, in.top + alignment.alignY(h, ch), p.width, ch);
				pos += p.width;
			} else {
				// The same rule across a column: FILL takes the whole inner width, and otherwise
				// the preferred width is capped and placed by alignX.
				int cw = alignment == Alignment.FILL ? w : Math.min(p.width, w);
				c.setBounds(in.left + alignment.alignX(w, cw), in.top + pos, cw, p.height);
				pos += p.height;
			}
		}
	}
}
