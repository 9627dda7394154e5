/*
 * Implementations measure children for a given inner width and place them inside the target's
 * insets; BorderLayout and InlineLayout are the two kinds.
 */
package com.qualatec.j2me.ui.layout;

import com.qualatec.j2me.ui.support.Metrics;
import com.qualatec.j2me.ui.widget.Widget;

/**
 * Places a widget's children. Instances are shared, so they hold no per-widget state.
 */
public interface Layout {

	/** The size the children need inside the given inner width (insets not included). */
	public Metrics measurePreferredSize(Widget target, int width);

	public void doLayout(Widget target);
}
