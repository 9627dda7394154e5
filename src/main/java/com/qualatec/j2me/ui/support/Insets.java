/*
 * Holds the four edge widths of a box, in the top, right, bottom, left order that the constructor
 * takes them.
 */
package com.qualatec.j2me.ui.support;

public class Insets {

	public int top;
	public int right;
	public int bottom;
	public int left;

	public Insets(int top, int right, int bottom, int left) {
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.left = left;
	}
}
