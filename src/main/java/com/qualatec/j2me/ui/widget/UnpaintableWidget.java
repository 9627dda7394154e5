/*
 * Keeps a node in the widget tree while reporting an empty preferred size. It overrides paint, so
 * neither the widget nor its children are ever drawn.
 */
package com.qualatec.j2me.ui.widget;

import com.qualatec.j2me.ui.lcdui.KGraphics;
import com.qualatec.j2me.ui.support.Metrics;

/**
 * A widget that takes no room and draws nothing.
 */
public class UnpaintableWidget extends Widget {

	public UnpaintableWidget(String tag) {
		super(tag);
	}

	public Metrics getPreferredSize(int preferredWidth) {
		return new Metrics();
	}

	public void paint(KGraphics g) {
	}
}
