/*
 * Mutable alignment, size and position for one widget. Neither constructor sets x or y, so both
 * start at 0.
 */
package com.qualatec.j2me.ui.layout;

import com.qualatec.j2me.ui.support.Alignment;

/**
 * An absolute position (used for popups). A width or height of -1 means the preferred size.
 */
public class StaticLayoutData extends LayoutData {

	public Alignment alignment;
	public int width;
	public int height;
	public int x;
	public int y;

	public StaticLayoutData(Alignment alignment, int width, int height) {
		this.alignment = alignment;
		this.width = width;
		this.height = height;
	}

	public StaticLayoutData(Alignment alignment) {
		this(alignment, -1, -1);
	}
}
