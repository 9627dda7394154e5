/*
 * Keeps frames in push order in a Vector. pushFrame and removeFrame tell the frame, and
 * processMessage offers each message from the newest frame to the oldest.
 */
package com.qualatec.j2me.ui.frame;

import java.util.Vector;

/**
 * The stack of frames. Messages go from the top frame down until one handles them.
 */
public class FrameHandler {

	private final Vector frames = new Vector();

	public void pushFrame(Frame frame) {
		frames.addElement(frame);
		frame.onAdded();
	}

	/** Only a frame on the stack is removed and told; a second call does nothing. */
	public void removeFrame(Frame frame) {
		if (frames.removeElement(frame)) {
			frame.onRemoved();
		}
	}

	public boolean processMessage(Object identifier, Object[] arguments) {
		Object[] stack;
		synchronized (frames) {
			// A copy taken under the Vector's own lock, so a frame that pushes or removes frames
			// while handling a message does not disturb the loop.
			stack = new Object[frames.size()];
			frames.copyInto(stack);
		}
		for (int i = stack.length - 1; i >= 0; i--) {
			if (((Frame) stack[i]).onMessage(identifier, arguments)) {
				return true;
			}
		}
		return false;
	}

	public void removeAllFrames() {
		// Frames removed here are not told through onRemoved.
		frames.removeAllElements();
	}
}
