/*
 * Two shared markers compared by identity; any other LayoutData, or none, puts the child in the
 * centre.
 */
package com.qualatec.j2me.ui.layout;

/**
 * Where BorderLayout puts a child: NORTH at the top, SOUTH at the bottom, the rest in the centre.
 */
public class BorderLayoutData extends LayoutData {

	public static final BorderLayoutData NORTH = new BorderLayoutData();
	public static final BorderLayoutData SOUTH = new BorderLayoutData();
}
