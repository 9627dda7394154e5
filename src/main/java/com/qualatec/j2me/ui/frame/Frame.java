/*
 * FrameHandler calls onAdded after a push and onRemoved after a removal. onMessage returns true to
 * stop a message from going further down the stack.
 */
package com.qualatec.j2me.ui.frame;

/**
 * A frame on the frame handler's stack: it receives messages and hears when it is added or removed.
 */
public interface Frame {

	public boolean onMessage(Object identifier, Object[] arguments);

	public void onAdded();

	public void onRemoved();
}
