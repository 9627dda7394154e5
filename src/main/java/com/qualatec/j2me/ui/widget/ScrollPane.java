/*
 * Shows a window onto a container child. It moves the container to negative offsets inside the
 * pane's insets and clips its painting to the inner area, with a 4-pixel bar on the right when the
 * content is taller. doLayout measures the container, decides whether the bar is needed, clamps
 * both offsets and sets both children's bounds. setXOffset and setYOffset clamp their value and
 * move the container directly, and the "direction" attribute sets the scroll mode.
 */
package com.qualatec.j2me.ui.widget;

import com.qualatec.j2me.ui.lcdui.KGraphics;
import com.qualatec.j2me.ui.support.Insets;
import com.qualatec.j2me.ui.support.Metrics;

/**
 * A viewport over an inner container ("scrollpanecontainer"); children go into the container.
 * getScroll(): 0 vertical only, 1 horizontal only, 2 both.
 */
public class ScrollPane extends Widget {

	private static final int BAR_WIDTH = 4;

	public Widget container;
	private final Widget scrollBar;
	private int xOffset, yOffset;
	/**
	 * forcedContentHeight, set by setContentHeight, is a floor on the laid-out content height.
	 */
	private int contentWidth, contentHeight, forcedContentHeight;
	private int scroll = 0;
	private boolean showScrollBar = true;
	private boolean forceScroll, scrollHDirect;

	public ScrollPane(String tag) {
		super(tag);
		container = new Widget("scrollpanecontainer");
		scrollBar = new Widget("scrollbar");
		super.add(container);
		super.add(scrollBar);
	}

	public ScrollPane() {
		this("scrollpane");
	}

	public Widget add(Widget widget) {
		container.add(widget);
		return this;
	}

	public Widget getContainer() {
		return container;
	}

	public Widget getScrollBar() {
		return scrollBar;
	}

	public boolean setAttribute(String name, String value) {
		if ("direction".equals(name)) {
			scroll = "horizontal".equals(value) ? 1 : "both".equals(value) ? 2 : 0;
			return true;
		}
		return super.setAttribute(name, value);
	}

	public Metrics getPreferredSize(int preferredWidth) {
		Insets in = getInsets();
		Metrics m = container.getPreferredSize(preferredWidth - in.left - in.right);
		return new Metrics(Math.max(getMinSize().width, m.width + in.left + in.right), m.height + in.top + in.bottom);
	}

	protected void doLayout() {
		markAsValidate();
		Insets in = getInsets();
		int w = getInnerWidth(), h = getInnerHeight();
		Metrics m = container.getPreferredSize(w);
		// When the content is taller than the inner height, the bar takes BAR_WIDTH off the view
		// and the container is measured again at the narrower width, since wrapped children may
		// then grow taller.
		boolean bar = showScrollBar && m.height > h;
		int viewW = bar ? w - BAR_WIDTH : w;
		if (bar) m = container.getPreferredSize(viewW);
		// In vertical-only mode the content is exactly the view width; otherwise it may be wider.
		// Example: inner area 100x200 and content preferred at 100x350 give a bar, a view 96 wide,
		// and yOffset capped at 150.
		contentWidth = scroll == 0 ? viewW : Math.max(viewW, m.width);
		contentHeight = Math.max(m.height, forcedContentHeight);
		xOffset = Math.max(0, Math.min(xOffset, contentWidth - viewW));
		yOffset = Math.max(0, Math.min(yOffset, contentHeight - h));
		container.setBounds(in.left - xOffset, in.top - yOffset, contentWidth, contentHeight);
		scrollBar.setBounds(in.left + viewW, in.top, bar ? BAR_WIDTH : 0, h);
	}

	protected void paintChildrenImpl(KGraphics g) {
		Insets in = getInsets();
		// The clip is saved and restored so the scroll bar and later painting can reach outside
		// the inner area.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(in.left, in.top, getInnerWidth(), getInnerHeight());
		container.paint(g);
		g.setClip(cx, cy, cw, ch);
		if (scrollBar.getWidth() > 0 && contentHeight > 0) {
			int h = scrollBar.getHeight();
			g.setColor(0x808080);
			// The thumb's top is yOffset scaled to the bar height, and its length is
			// h*h/contentHeight, at least 4. Example: h 200, content 400 and offset 100 give a top
			// of +50 and a length of 100.
			g.fillRect(scrollBar.getX(), scrollBar.getY() + h * yOffset / contentHeight, BAR_WIDTH, Math.max(4, h * h / contentHeight));
		}
	}

	/** Scrolls so that the widget (inside the container) is in view. */
	public void bringToView(Widget w) {
		// top is the widget's y within the content. The pane scrolls up to the widget's top edge,
		// or down just far enough to show its bottom edge, so a widget taller than the view ends
		// up bottom-aligned.
		int top = w.getDisplayY() - container.getDisplayY();
		int h = getInnerHeight();
		if (top < yOffset) {
			setYOffset(top);
		} else if (top + w.getHeight() > yOffset + h) {
			setYOffset(top + w.getHeight() - h);
		}
	}

	public int getContentHeight() {
		return contentHeight;
	}

	public void setContentHeight(int contentHeight) {
		this.forcedContentHeight = contentHeight;
		this.contentHeight = contentHeight;
		invalidate();
	}

	public int getContentWidth() {
		return contentWidth;
	}

	public void setYOffset(int yOffset) {
		// Clamped to 0 through contentHeight minus the inner height; when the content is shorter
		// than the view, the clamp gives 0.
		this.yOffset = Math.max(0, Math.min(yOffset, contentHeight - getInnerHeight()));
		container.setBounds(container.getX(), getInsets().top - this.yOffset, container.getWidth(), container.getHeight());
		invalidate();
	}

	public int getYOffset() {
		return yOffset;
	}

	/** Accepted only when the pane scrolls horizontally; the value is clamped. */
	public boolean setXOffset(int xOffset) {
		if (scroll == 0) return false;
		this.xOffset = Math.max(0, Math.min(xOffset, contentWidth - (getInnerWidth() - scrollBar.getWidth())));
		container.setBounds(getInsets().left - this.xOffset, container.getY(), container.getWidth(), container.getHeight());
		invalidate();
		return true;
	}

	public int getXOffset() {
		return xOffset;
	}

	public boolean isEndLine() {
		return xOffset >= contentWidth - (getInnerWidth() - scrollBar.getWidth());
	}

	public void updateScrollBarValues() {
		invalidateAppearance();
	}

	public int getOffSize() {
		return 10;
	}

	public int getScroll() {
		return scroll;
	}

	public void setForceScroll(boolean forceScroll) {
		this.forceScroll = forceScroll;
	}

	public void setScrollHDirect(boolean scrollHDirect) {
		this.scrollHDirect = scrollHDirect;
	}

	public boolean isShowScrollBar() {
		return showScrollBar;
	}

	public void setShowScrollBar(boolean showScrollBar) {
		this.showScrollBar = showScrollBar;
		invalidate();
	}
}
