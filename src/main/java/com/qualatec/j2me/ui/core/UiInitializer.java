/*
 * The canvas calls getMIDlet while it is being built, initDesktopStyles and then
 * initDesktopContent in initialize(), and the loading-screen getters on every frame painted before
 * the desktop exists.
 */
package com.qualatec.j2me.ui.core;

import com.qualatec.j2me.ui.widget.Desktop;

/**
 * What the canvas asks of the application: its MIDlet, the desktop's styles and content, and the
 * loading paint.
 */
public interface UiInitializer {

	public MainMIDlet getMIDlet();

	public void initDesktopStyles();

	public void initDesktopContent(Desktop desktop);

	public int getInitializationBackgroundColor();

	public int getInitializationMessageColor();

	public String getInitializationImageFile();

	public String getInitializationMessage();
}
