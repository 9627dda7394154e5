/*
 * A mutable width and height pair, returned as a widget's preferred size.
 */
package com.qualatec.j2me.ui.support;

public class Metrics {

	public int width;
	public int height;

	public Metrics() {
	}

	public Metrics(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
