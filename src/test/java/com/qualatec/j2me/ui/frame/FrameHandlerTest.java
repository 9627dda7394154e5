/*
 * Pushes two LoggingFrames and uses the shared log to check three things: push calls onAdded;
 * processMessage offers a message to the last-pushed frame first and stops at the first frame that
 * handles it; and a frame gets onRemoved once per removal even when it removes itself again.
 */
package com.qualatec.j2me.ui.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Push calls onAdded; messages go from the top frame down; removal tells a frame once. */
public class FrameHandlerTest {

	private final List<String> log = new ArrayList<String>();
	private final FrameHandler handler = new FrameHandler();

	/** Handles the messages it is given; like UiMainFrame it removes itself in onRemoved. */
	private class LoggingFrame implements Frame {
		final String name;
		final String handles;

		LoggingFrame(String name, String handles) {
			this.name = name;
			this.handles = handles;
		}

		public boolean onMessage(Object identifier, Object[] arguments) {
			log.add(name + ":" + identifier);
			return identifier.equals(handles);
		}

		public void onAdded() {
			log.add(name + " added");
		}

		public void onRemoved() {
			log.add(name + " removed");
			// This call re-enters the handler while the handler is removing this frame. The
			// expected log holds no extra entry from it.
			handler.removeFrame(this);
		}
	}

	@Test
	public void pushMessageAndRemoveOrder() {
		LoggingFrame bottom = new LoggingFrame("bottom", "a");
		LoggingFrame top = new LoggingFrame("top", "b");
		handler.pushFrame(bottom);
		handler.pushFrame(top);
		// Top declines "a" and bottom takes it, giving top:a then bottom:a. "b" stops at top, and
		// "c" reaches both frames and returns false.
		assertTrue(handler.processMessage("a", null));
		assertTrue(handler.processMessage("b", null));
		assertFalse(handler.processMessage("c", null));

		// Logs one "top removed" although onRemoved calls removeFrame again. The direct call below
		// adds the second entry, and the last removeFrame, on a frame already gone, logs nothing.
		handler.removeFrame(top);
		top.onRemoved();
		handler.removeFrame(top);
		assertTrue(handler.processMessage("a", null));

		assertEquals("[bottom added, top added, top:a, bottom:a, top:b, top:c, bottom:c, top removed, top removed, bottom:a]",
				log.toString());
	}
}
