/*
 * Reports a touched position from 0 to 100; only PlaySliderView treats a false return as a veto.
 */
package com.milavia.player;

public interface OnProgressChangeListener
{
	public boolean onChange(int curPosition);
}
