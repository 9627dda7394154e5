package com.qualatec.j2me.ebook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.qualatec.j2me.ui.core.MainMIDlet;
import com.qualatec.j2me.ui.core.Ui;
import com.qualatec.j2me.ui.lcdui.KGraphics;
import com.qualatec.j2me.ui.support.Metrics;
import com.qualatec.j2me.ui.widget.Widget;
import com.qualatec.j2me.worker.Worker;
import com.qualatec.j2me.worker.WorkerTask;

/**
 * The e-book page widget (tag "book"). Attributes: src (the book's URL, or its asset path with
 * offline="true") and freepage (pages readable unpaid). CSDL's data 0 is the book header, whose
 * page count is a big-endian u2 at STORYHEAD_PAGEMAX; page n (from 1) is CSDL page n-1 in the
 * JPEG viewer mode. The current page is drawn scaled into the widget.
 */
public class book extends Widget implements CSDef {

	private String src = null;
	private boolean offline = false;
	private int freePage = 0;
	private int allPage = 0;
	private int currPage = 0;
	private int loadPage = 0;
	private volatile boolean waitStatus = false;
	private Bitmap page = null;
	private CSDL dl = null;
	private int downX, downY;

	/** Runs each frame while the book is open; takes a download's result when CSDL is done. */
	private final WorkerTask loader = new WorkerTask() {
		public boolean run() {
			return takeResult();
		}
	};

	public book() {
		super("book");
	}

	public boolean setAttribute(String name, String value) {
		if ("src".equals(name)) {
			src = value;
		} else if ("offline".equals(name)) {
			offline = "true".equals(value);
		} else if ("freepage".equals(name)) {
			freePage = Integer.parseInt(value.trim());
		} else {
			return super.setAttribute(name, value);
		}
		return true;
	}

	public Object getAttribute(String name) {
		if ("allpage".equals(name))
			return String.valueOf(allPage);
		if ("currpage".equals(name))
			return String.valueOf(currPage);
		return super.getAttribute(name);
	}

	public Object invoke(String fnName, Object[] params) {
		if ("pageJump".equals(fnName)) {
			// A page past the end shows the last one.
			int p = Integer.parseInt(params[0].toString());
			request(Math.max(1, Math.min(p, allPage)));
			return null;
		} else if ("getMaxPageFroNoPaid".equals(fnName)) {
			return String.valueOf(freePage);
		} else if ("checkIfWaitStatus".equals(fnName)) {
			return waitStatus ? "true" : "false";
		}
		return super.invoke(fnName, params);
	}

	/** Starts the download of the header (p 0) or of page p; false while one is still pending. */
	private boolean request(int p) {
		if (dl == null || (p > 0 && allPage == 0))
			return false;
		if (!dl.reqDL(src, false, MODE_JPEG, String.valueOf(p - 1)))
			return false;
		loadPage = p;
		waitStatus = true;
		return true;
	}

	private boolean takeResult() {
		CSDL d = dl;
		if (d == null)
			return true;
		if (!waitStatus || d.m_fDL)
			return false;
		byte[] data = d.m_nDLResult == 1 ? d.m_pbDLBuf : null;
		d.resetDL();
		waitStatus = false;
		if (data != null) {
			if (loadPage == 0) {
				if (data.length >= STORYHEAD_PAGEMAX + 2) {
					allPage = ((data[STORYHEAD_PAGEMAX] & 0xFF) << 8) | (data[STORYHEAD_PAGEMAX + 1] & 0xFF);
					request(1);
				}
			} else {
				Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (b != null) {
					page = b;
					currPage = loadPage;
					// the zoom works on what the canvas showed: a new page starts unzoomed
					Ui.getCanvas().resetMulitiTouch();
					invalidate();
				}
			}
		}
		return false;
	}

	protected void onAdded(Widget parent) {
		super.onAdded(parent);
		sendMessage(MainMIDlet.BOOK_START_NOTIFY);
		if (dl == null && src != null) {
			dl = new CSDL(offline);
			request(0);
			Worker.instance.pushTask(loader);
		}
	}

	protected void onRemoved(Widget parent) {
		super.onRemoved(parent);
		Worker.instance.removeTask(loader);
		if (dl != null) {
			dl.exit();
			dl = null;
		}
		waitStatus = false;
		sendMessage(MainMIDlet.BOOK_EXIT_NOTIFY);
	}

	/** A tap clears a shown seek bar; otherwise the right edge asks for brightness, the rest for the page bar. */
	public boolean processPointerEvent(byte type, int x, int y) {
		if (type == 21) {
			downX = x;
			downY = y;
		} else if (type == 22 && Math.abs(x - downX) < 10 && Math.abs(y - downY) < 10) {
			if (MainMIDlet.hasSeekbar())
				sendMessage(MainMIDlet.CLEAR_BOOK_SEEK_BAR);
			else if (x - getDisplayX() > getWidth() * 4 / 5)
				sendMessage(MainMIDlet.DISP_BRIGHTNESS_SEEKBAR);
			else
				sendMessage(MainMIDlet.DISP_PAGECONTROL_SEEKBAR);
		}
		return true;
	}

	public Metrics getPreferredSize(int preferredWidth) {
		return new Metrics(preferredWidth, Ui.getCanvas().getDesktop().getHeight());
	}

	public void paintImpl(KGraphics g) {
		int w = getWidth(), h = getHeight();
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		Bitmap b = page;
		if (b != null) {
			// scaled to fit, centred
			int dw = w, dh = b.getHeight() * w / b.getWidth();
			if (dh > h) {
				dh = h;
				dw = b.getWidth() * h / b.getHeight();
			}
			int x = g.getTranslateX() + (w - dw) / 2, y = g.getTranslateY() + (h - dh) / 2;
			g.getCanvas().drawBitmap(b, null, new Rect(x, y, x + dw, y + dh), null);
		}
	}
}
