/*
 * Hosts the UI on an Android surface. sizeChanged allocates an ARGB back buffer and its KGraphics.
 * The worker's frame task calls paint when the repaint flag is set, and paint draws the loading
 * screen, a running transition or the desktop before copying the buffer to the surface.
 * initialize() builds the desktop at the current width and height and only then queues the frame
 * task, so it belongs after a size is known. Android keys and touches are mapped to framework
 * codes and handed, under the desktop's lock, to the focus manager of the topmost desktop child
 * that has one; every event that reaches a focus manager sets the repaint flag. While a book is
 * open, touches go first to the pinch-zoom handler, which works on a snapshot of the buffer.
 */
package com.qualatec.j2me.ui.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.qualatec.j2me.resource.ImageManager;
import com.qualatec.j2me.ui.core.focus.FocusManager;
import com.qualatec.j2me.ui.lcdui.KFont;
import com.qualatec.j2me.ui.lcdui.KGraphics;
import com.qualatec.j2me.ui.transition.Transition;
import com.qualatec.j2me.ui.widget.Desktop;
import com.qualatec.j2me.ui.widget.Widget;
import com.qualatec.j2me.worker.Worker;
import com.qualatec.j2me.worker.WorkerTask;

import java.io.IOException;

/**
 * The surface the UI draws on. Frames are drawn into a back buffer, then posted to the surface.
 * Keys and touches become the framework's events (key types 10 pressed, 11 released, 12 repeated;
 * pointer 21 pressed, 22 released, 23 dragged).
 */
public class UiCanvas extends SurfaceView implements TouchCallback {

	private final UiInitializer initializer;
	/** The open book widget, while one is shown. */
	public Widget book;
	public boolean initialized = false;

	private Desktop desktop;
	private Bitmap buffer;
	private KGraphics graphics;
	private int width, height;
	/**
	 * Volatile so that a set made by an event handler or setter is seen by the frame task, which
	 * clears it before painting.
	 */
	private volatile boolean repaint = true;
	private boolean debugInfos = false;
	private Transition transition;
	private final MulitiTouch mulitiTouch = new MulitiTouch();
	private long lastZoomTap;

	/**
	 * Paints at most once per run and only when a repaint was asked for. It skips frames while a
	 * zoom is active, so the zoomed image drawn by drawTouchBitmap stays on screen.
	 */
	private final WorkerTask frameTask = new WorkerTask() {
		public boolean run() {
			if (repaint && !mulitiTouch.isScale()) {
				// Cleared before painting, so a request made during paint survives for the next
				// run instead of being lost.
				repaint = false;
				try {
					paint(graphics);
				} catch (IOException e) {
				}
			}
			return false;
		}
	};

	public UiCanvas(UiInitializer init, boolean fullscreen, boolean hasTitle) {
		super(init.getMIDlet());
		this.initializer = init;
		MainMIDlet midlet = init.getMIDlet();
		setFocusable(true);
		setFocusableInTouchMode(true);
		// The MIDlet receives this surface's lifecycle callbacks.
		getHolder().addCallback(midlet);
		mulitiTouch.setCallback(this);
		if (!hasTitle) {
			try {
				// requestWindowFeature has to come before setContentView, which is why it runs
				// here, before the view is added.
				midlet.requestWindowFeature(Window.FEATURE_NO_TITLE);
			} catch (RuntimeException e) {
				// the theme may already have set the window up
			}
		}
		if (fullscreen) {
			midlet.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		midlet.viewGroup.addView(this);
		midlet.setContentView(midlet.viewGroup);
	}

	public UiInitializer getInitializer() {
		return initializer;
	}

	public Desktop getDesktop() {
		return desktop;
	}

	public void sizeChanged(int w, int h) {
		// Ignores empty sizes and repeated calls with the same size once a buffer exists, so the
		// buffer is not reallocated. For example, 480x800 followed by 480x800 does nothing, while
		// a later 800x480 allocates a new buffer.
		if (w <= 0 || h <= 0 || (w == width && h == height && buffer != null)) return;
		width = w;
		height = h;
		// Uses the same lock as paint and drawTouchBitmap, so the buffer and its graphics are
		// swapped together and never while a synchronized draw is running.
		synchronized (this) {
			buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			graphics = new KGraphics(buffer);
		}
		if (desktop != null) {
			desktop.setBounds(0, 0, w, h);
			desktop.invalidate();
		}
		repaintNextFrame();
	}

	/** Graphics over the back buffer. */
	public KGraphics getGraphics() {
		return graphics;
	}

	/** The back buffer (what the last frame showed). */
	public Bitmap getBuffer() {
		return buffer;
	}

	/** Paints the desktop (or, before initialize(), the loading screen) and posts it. */
	public synchronized void paint(KGraphics g) throws IOException {
		if (g == null) return;
		if (desktop == null) {
			paintLoading(g);
		} else if (transition != null) {
			// process returns true once the transition has ended. The flag stays set so frames
			// keep coming while it runs, and one more desktop frame follows its end.
			if (transition.process(g)) transition = null;
			repaint = true;
		} else {
			// The desktop lock is shared with key and pointer processing, so layout and painting
			// never see an event half handled.
			synchronized (desktop) {
				desktop.validate();
				g.setClip(0, 0, width, height);
				desktop.paint(g);
			}
		}
		if (debugInfos) {
			g.setColor(0xFF0000);
			// Free heap in kilobytes, drawn in red at the top left.
			g.drawString(Runtime.getRuntime().freeMemory() / 1024 + "K", 2, 2, 0);
		}
		// Runs after every branch, so the loading screen and transition frames also reach the
		// surface.
		post();
	}

	private void paintLoading(KGraphics g) throws IOException {
		g.setClip(0, 0, width, height);
		g.setColor(initializer.getInitializationBackgroundColor());
		g.fillRect(0, 0, width, height);
		// The image is anchored by its bottom edge at the vertical centre, and the message starts
		// 4 pixels below that centre.
		int y = height / 2;
		String file = initializer.getInitializationImageFile();
		if (file != null && file.length() > 0) {
			Bitmap img = ImageManager.instance.getImage(file);
			// A configured image that cannot be loaded ends the paint with an IOException; the
			// frame task catches it, and this frame is not posted.
			if (img == null) throw new IOException("no image " + file);
			g.drawImage(img, width / 2, y, KGraphics.HCENTER | KGraphics.BOTTOM);
		}
		String msg = initializer.getInitializationMessage();
		if (msg != null) {
			g.setFont(KFont.getDefaultFont());
			g.setColor(initializer.getInitializationMessageColor());
			g.drawString(msg, width / 2, y + 4, KGraphics.HCENTER | KGraphics.TOP);
		}
	}

	/** Copies the back buffer to the surface, when the surface gives a canvas. */
	private void post() {
		SurfaceHolder holder = getHolder();
		Canvas c = null;
		try {
			// lockCanvas can return null while no surface exists. The frame is then skipped, but
			// the back buffer still holds it for the next post.
			c = holder.lockCanvas();
			if (c != null) c.drawBitmap(buffer, 0, 0, null);
		} catch (RuntimeException e) {
			// no surface yet
		} finally {
			// Only a canvas that was actually locked is unlocked and posted.
			if (c != null) {
				try {
					holder.unlockCanvasAndPost(c);
				} catch (RuntimeException e) {
				}
			}
		}
	}

	public void initialize() {
		initialized = true;
		// Gets the current width and height, which are 0 before any sizeChanged; a later
		// sizeChanged sets the desktop's bounds again.
		desktop = new Desktop(width, height);
		initializer.initDesktopStyles();
		initializer.initDesktopContent(desktop);
		Worker.instance.pushTask(frameTask);
		repaintNextFrame();
	}

	public void repaintNextFrame() {
		repaint = true;
	}

	/** Runs a transition instead of painting the desktop until it ends. */
	public void setTransition(Transition transition) {
		this.transition = transition;
		repaint = true;
	}

	public boolean isTransitionRunning() {
		return transition != null;
	}

	public void setDebugInfosEnabled(boolean enabled) {
		debugInfos = enabled;
		repaint = true;
	}

	public boolean isDebugInfosEnabled() {
		return debugInfos;
	}

	// ---- book zoom

	public void resetMulitiTouch() {
		// Clears the zoom state and drops the snapshot, so the next touch on a book takes a fresh
		// one; the repaint flag then brings the desktop back over the zoomed image.
		mulitiTouch.touchReset();
		mulitiTouch.setTouchBitmap(null);
		repaint = true;
	}

	public boolean isBookScale() {
		return mulitiTouch.isScale();
	}

	public boolean hasPopBoxByID(String id) {
		return desktop != null && desktop.hasPopup(id);
	}

	public synchronized void drawTouchBitmap(Bitmap bitmap, Rect src, Rect dst) {
		// Draws straight into the back buffer, a black background and then the scaled region, and
		// posts it. The buffer keeps the zoomed image until the next paint.
		Canvas c = graphics.getCanvas();
		graphics.setClip(0, 0, width, height);
		c.drawColor(0xFF000000);
		c.drawBitmap(bitmap, src, dst, null);
		post();
	}

	// ---- events

	/** Offers an event to the top modal popup, else to the current screen. */
	private FocusManager getTargetFocusManager() {
		if (desktop == null) return null;
		// Walks the desktop's children from last to first, so the most recently added child with a
		// focus manager, such as a popup over a screen, gets the event. Children without a focus
		// manager are passed over.
		for (Widget w = desktop.getLastChild(); w != null; w = w.previous) {
			FocusManager fm = w.getFocusManager();
			if (fm != null) return fm;
		}
		return null;
	}

	/**
	 * Unlisted keys give 0, and callers pass 0 straight on to Android. D-pad centre and Enter both
	 * map to 16.
	 */
	private static int toKeyCode(int androidKey) {
		switch (androidKey) {
		case KeyEvent.KEYCODE_DPAD_UP: return 1;
		case KeyEvent.KEYCODE_DPAD_DOWN: return 2;
		case KeyEvent.KEYCODE_DPAD_LEFT: return 4;
		case KeyEvent.KEYCODE_DPAD_RIGHT: return 8;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER: return 16;
		case KeyEvent.KEYCODE_SOFT_LEFT: return 32;
		case KeyEvent.KEYCODE_SOFT_RIGHT: return 64;
		case KeyEvent.KEYCODE_BACK: return 256;
		default: return 0;
		}
	}

	/** Sends a framework key event; true when something took it. */
	public boolean processKeyEvent(byte type, int keyCode) {
		FocusManager fm = getTargetFocusManager();
		if (fm == null) return false;
		boolean done;
		synchronized (desktop) {
			// The soft-key handler is tried only when the focus chain and arrow navigation did not
			// take the key.
			done = fm.processKeyEvent(type, keyCode) || fm.processSoftKeyEvent(type, keyCode);
		}
		// Set whether or not the event was taken.
		repaint = true;
		return done;
	}

	public boolean processPointerEvent(byte type, int x, int y) {
		FocusManager fm = getTargetFocusManager();
		if (fm == null) return false;
		boolean done;
		synchronized (desktop) {
			done = fm.processPointerEvent(type, x, y);
		}
		repaint = true;
		return done;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int k = toKeyCode(keyCode);
		// A repeat count above 0 sends type 12 instead of 10. Keys nobody takes go to Android's
		// default handling, so Back still reaches the activity when no widget uses it.
		if (k != 0 && isEnabled() && processKeyEvent((byte) (event.getRepeatCount() > 0 ? 12 : 10), k)) return true;
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int k = toKeyCode(keyCode);
		if (k != 0 && isEnabled() && processKeyEvent((byte) 11, k)) return true;
		return super.onKeyUp(keyCode, event);
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) return false;
		if (book != null) {
			// Takes one snapshot of the current frame per zoom session; it stays until
			// resetMulitiTouch clears it.
			if (mulitiTouch.getTouchBitmap() == null && buffer != null) {
				mulitiTouch.setTouchBitmap(buffer.copy(Bitmap.Config.ARGB_8888, false));
			}
			mulitiTouch.processTouchEvent(this, event);
			if (mulitiTouch.isScale()) {
				// a double tap resets the zoom (the menu's prompt asks for it)
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					// Two ACTION_DOWNs within 300 ms while zoomed count as a double tap. For
					// example, downs at 1000 and 1250 reset the zoom, while downs at 1000 and 1400
					// do not.
					if (event.getEventTime() - lastZoomTap < 300) resetMulitiTouch();
					lastZoomTap = event.getEventTime();
				}
				return true;
			}
		}
		// Only the primary pointer's position is used. Other actions, such as a second pointer or
		// a cancel, send nothing but are still consumed.
		int x = (int) event.getX(), y = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			processPointerEvent((byte) 21, x, y);
			break;
		case MotionEvent.ACTION_UP:
			processPointerEvent((byte) 22, x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			processPointerEvent((byte) 23, x, y);
			break;
		}
		return true;
	}
}
