package com.milavia.player;

/**
 * Told by FunplayerView when its surface has been created.
 */
public interface OnViewChangeListener
{
	public void onCreated();
}
