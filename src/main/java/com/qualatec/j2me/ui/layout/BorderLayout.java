/*
 * One shared, stateless instance that measures children as a plain column and places them by their
 * BorderLayoutData.
 */
package com.qualatec.j2me.ui.layout;

import com.qualatec.j2me.ui.support.Insets;
import com.qualatec.j2me.ui.support.Metrics;
import com.qualatec.j2me.ui.widget.Widget;

/**
 * NORTH children stack at the top, SOUTH children at the bottom; the centre children share the
 * rest, the last one taking what is left.
 */
public class BorderLayout implements Layout {

	public static final BorderLayout instance = new BorderLayout();

	public Metrics measurePreferredSize(Widget target, int width) {
		Metrics m = new Metrics();
		for (Widget c = target.getChild(); c != null; c = c.next) {
			if (c.isVisible()) {
				Metrics p = c.getPreferredSize(width);
				m.width = Math.max(m.width, p.width);
				// Preferred height is the sum over all visible children whatever their region, and
				// preferred width is the widest child.
				m.height += p.height;
			}
		}
		return m;
	}

	public void doLayout(Widget target) {
		Insets in = target.getInsets();
		int w = target.getInnerWidth();
		int top = in.top;
		int bottom = target.getHeight() - in.bottom;
		Widget lastCenter = null;
		// The first pass places NORTH children top-down in order and SOUTH children bottom-up, so
		// the first SOUTH child ends up lowest. It also finds the last centre child.
		for (Widget c = target.getChild(); c != null; c = c.next) {
			if (!c.isVisible()) continue;
			if (c.getLayoutData() == BorderLayoutData.NORTH) {
				int h = c.getPreferredSize(w).height;
				c.setBounds(in.left, top, w, h);
				top += h;
			} else if (c.getLayoutData() == BorderLayoutData.SOUTH) {
				int h = c.getPreferredSize(w).height;
				bottom -= h;
				c.setBounds(in.left, bottom, w, h);
			} else {
				lastCenter = c;
			}
		}
		for (Widget c = target.getChild(); c != null; c = c.next) {
			if (!c.isVisible() || c.getLayoutData() == BorderLayoutData.NORTH || c.getLayoutData() == BorderLayoutData.SOUTH) continue;
			// For example, height 300 with no insets, NORTH 40, SOUTH 60 and two centre children
			// preferring 50: the first goes at 40 with height 50, and the last goes at 90 with
			// max(0, 240 - 90) = 150.
			int h = c == lastCenter ? Math.max(0, bottom - top) : c.getPreferredSize(w).height;
			c.setBounds(in.left, top, w, h);
			top += h;
		}
	}
}
