/*
 * Base node of the widget tree. Each widget holds its parent and sits in a doubly linked sibling
 * list, and add and remove keep those links and the parent's first and last child pointers
 * consistent. A style value is looked up in the inline style, then in the Ui rules, then in the
 * ancestors when inherited, then in the class defaults; insets, colors, fonts and the layout all
 * come from these lookups. Changes call invalidate, which clears the valid flag and asks Ui to
 * repaint, and validate later runs the layouts top-down and sets the flag again. Painting
 * translates and clips to each widget's bounds, which are relative to its parent.
 */
package com.qualatec.j2me.ui.widget;

import android.os.Message;

import com.qualatec.j2me.ui.core.Ui;
import com.qualatec.j2me.ui.core.focus.FocusManager;
import com.qualatec.j2me.ui.layout.InlineLayout;
import com.qualatec.j2me.ui.layout.Layout;
import com.qualatec.j2me.ui.layout.LayoutData;
import com.qualatec.j2me.ui.lcdui.KFont;
import com.qualatec.j2me.ui.lcdui.KGraphics;
import com.qualatec.j2me.ui.support.Alignment;
import com.qualatec.j2me.ui.support.Color;
import com.qualatec.j2me.ui.support.Insets;
import com.qualatec.j2me.ui.support.Metrics;

import java.util.Hashtable;

/**
 * The root of all widgets: a tag-named tree node with attributes, styles, a layout, a position
 * relative to its parent, visibility and focus.
 */
public class Widget {

	/**
	 * One shared instance is returned for the "layout" property of every widget that has no layout
	 * style.
	 */
	private static final Layout DEFAULT_LAYOUT = new InlineLayout(false, Alignment.FILL);
	/**
	 * Used whenever a margin, border or padding property is missing or is not an Insets.
	 */
	private static final Insets NO_INSETS = new Insets(0, 0, 0, 0);

	/**
	 * Sibling links. The parent's child and lastChild fields are the two ends of this list.
	 */
	public Widget parent;
	public Widget next;
	public Widget previous;
	private Widget child;
	private Widget lastChild;

	private String tag;
	private String id;
	private String styleClass;
	private Hashtable inlineStyle;
	private LayoutData layoutData;

	/**
	 * Bounds relative to the parent's origin. getDisplayX and getDisplayY sum them up the parent
	 * chain to get screen coordinates.
	 */
	private int x, y, width, height;
	private boolean visible = true;
	private boolean enabled = true;
	private boolean focused = false;
	private boolean focusable = false;
	/**
	 * Stays false until doLayout runs, and invalidate clears it again.
	 */
	private boolean valid = false;

	public Widget(String tag) {
		this.tag = tag;
	}

	public Widget() {
		this("widget");
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getId() {
		return id;
	}

	public String getStyleClass() {
		return styleClass;
	}

	// ---- tree

	public Widget getChild() {
		return child;
	}

	public Widget getLastChild() {
		return lastChild;
	}

	public Widget add(Widget widget) {
		if (widget == null) return this;
		// A widget already in a child list, this one included, is unlinked first. A node is
		// therefore never in two lists, and re-adding an existing child moves it to the end.
		if (widget.parent != null) widget.remove();
		widget.parent = this;
		widget.previous = lastChild;
		widget.next = null;
		// Appends at the tail. In an empty list the widget also becomes the first child.
		if (lastChild != null) lastChild.next = widget; else child = widget;
		lastChild = widget;
		// Both hooks run after linking, so they see the widget already in the list.
		onChildAdded(widget);
		widget.onAdded(this);
		invalidate();
		return this;
	}

	public void remove() {
		Widget p = parent;
		if (p == null) return;
		// Unlinks from the siblings, moving the parent's child or lastChild pointer when this
		// widget was at either end.
		if (previous != null) previous.next = next; else p.child = next;
		if (next != null) next.previous = previous; else p.lastChild = previous;
		parent = null;
		next = null;
		previous = null;
		p.invalidate();
		// onRemoved runs after all links are cleared and receives the old parent.
		onRemoved(p);
	}

	/**
	 * Each remove moves the parent's child pointer to the next sibling, so the loop ends when the
	 * list is empty.
	 */
	public void removeAll() {
		while (child != null) child.remove();
	}

	/** Releases what the widget holds; children clean up too. */
	public void cleanUp() {
		for (Widget c = child; c != null; c = c.next) c.cleanUp();
	}

	/** Posts a message about this widget to the MIDlet's handler. */
	protected void sendMessage(int what) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = this;
		// The handler queues the message, so the MIDlet acts on it later on the handler's thread,
		// not inside this call. msg.obj lets it find the widget.
		Ui.getCanvas().getInitializer().getMIDlet().mHandler.sendMessage(msg);
	}

	protected void onAdded(Widget parent) {
	}

	/** The children leave with this widget: each gets its removal notice too. */
	protected void onRemoved(Widget parent) {
		for (Widget c = child; c != null; c = c.next) c.onRemoved(this);
	}

	protected void onChildAdded(Widget child) {
	}

	/** Child instance a parent already holds for a tag (Screen menus...), or null. */
	public Widget getInternalChildInstance(String tag) {
		return null;
	}

	/** The widget with that id in this subtree. */
	public Widget getWidget(String id) {
		if (id == null) return null;
		// Checks this widget before its children, depth first in child order, so when ids repeat
		// the first match in tree order wins.
		if (id.equals(this.id)) return this;
		for (Widget c = child; c != null; c = c.next) {
			Widget w = c.getWidget(id);
			if (w != null) return w;
		}
		return null;
	}

	// ---- attributes and script calls

	public boolean setAttribute(String name, String value) {
		if ("id".equals(name)) {
			id = value;
		} else if ("class".equals(name)) {
			styleClass = value;
			invalidate();
		} else if ("style".equals(name)) {
			// The whole inline style is replaced, not merged with the previous one.
			inlineStyle = Ui.parseStyleDeclarations(value);
			invalidate();
		} else if ("visible".equals(name)) {
			// Anything other than the exact string "false", null included, counts as true here.
			// focusable, by contrast, needs exactly "true".
			setVisible(!"false".equals(value));
		} else if ("enabled".equals(name)) {
			setEnabled(!"false".equals(value));
		} else if ("focusable".equals(name)) {
			setFocusable("true".equals(value));
		} else {
			// Unknown names return false. Subclasses call this after checking their own names, so
			// false means no class in the chain handled the name.
			return false;
		}
		return true;
	}

	public Object getAttribute(String name) {
		if ("id".equals(name)) return id;
		if ("class".equals(name)) return styleClass;
		if ("visible".equals(name)) return String.valueOf(visible);
		return null;
	}

	public Object invoke(String fnName, Object[] params) {
		if ("setAttribute".equals(fnName) && params != null && params.length == 2) {
			// The value is passed on as its toString(), and the boolean result is boxed for the
			// caller.
			return Boolean.valueOf(setAttribute((String) params[0], params[1] == null ? null : params[1].toString()));
		} else if ("getAttribute".equals(fnName) && params != null && params.length == 1) {
			return getAttribute((String) params[0]);
		} else if ("requestFocus".equals(fnName)) {
			requestFocus();
		} else if ("remove".equals(fnName)) {
			remove();
		}
		// requestFocus, remove and any unknown call name all return null.
		return null;
	}

	// ---- styles

	public Object getStylePropertyValue(String name, boolean inherited) {
		// The parent is consulted only when inherited is true, and it runs its own full lookup.
		// For example, a "color" set on no widget falls through to getDefaultStylePropertyValue,
		// which returns null here.
		Object value = inlineStyle != null ? inlineStyle.get(name) : null;
		if (value == null) value = Ui.getStylePropertyValue(this, name);
		if (value == null && inherited && parent != null) value = parent.getStylePropertyValue(name, true);
		if (value == null) value = getDefaultStylePropertyValue(name);
		return value;
	}

	protected Object getDefaultStylePropertyValue(String name) {
		if ("layout".equals(name)) return DEFAULT_LAYOUT;
		return null;
	}

	private Insets getInsetsProperty(String name) {
		Object o = getStylePropertyValue(name, false);
		// A value that is not an Insets counts as zero on every side.
		return o instanceof Insets ? (Insets) o : NO_INSETS;
	}

	public Insets getInsets() {
		Insets m = getInsetsProperty("margin"), b = getInsetsProperty("border"), p = getInsetsProperty("padding");
		// Adds margin, border and padding per side. For example, a top margin of 2, border of 1
		// and padding of 3 gives a top inset of 6.
		return new Insets(m.top + b.top + p.top, m.right + b.right + p.right, m.bottom + b.bottom + p.bottom, m.left + b.left + p.left);
	}

	public int getColor() {
		Object c = getStylePropertyValue("color", true);
		// A missing color, or one that is not a Color, gives 0.
		return c instanceof Color ? ((Color) c).getRGB() : 0;
	}

	public KFont getFont() {
		String size = (String) getStylePropertyValue("font-size", true);
		String style = (String) getStylePropertyValue("font-style", true);
		// Missing or unrecognized size and style strings fall back to medium and plain. The casts
		// above expect these properties to hold Strings.
		int s = "small".equals(size) ? KFont.SIZE_SMALL : "large".equals(size) ? KFont.SIZE_LARGE : KFont.SIZE_MEDIUM;
		int st = "bold".equals(style) ? KFont.STYLE_BOLD : "italic".equals(style) ? KFont.STYLE_ITALIC
				: "underlined".equals(style) ? KFont.STYLE_UNDERLINED : KFont.STYLE_PLAIN;
		return KFont.getFont(KFont.FACE_SYSTEM, st, s);
	}

	// ---- layout and geometry

	public Layout getLayout() {
		return (Layout) getStylePropertyValue("layout", false);
	}

	public LayoutData getLayoutData() {
		return layoutData;
	}

	public void setLayoutData(LayoutData layoutData) {
		this.layoutData = layoutData;
	}

	public Metrics getMinSize() {
		return new Metrics();
	}

	public Metrics getPreferredSize(int preferredWidth) {
		Insets in = getInsets();
		Layout layout = getLayout();
		// The layout measures the content box, then the insets are added back and the result is
		// raised to getMinSize. For example, a preferredWidth of 100 with 5-pixel left and right
		// insets asks the layout for 90.
		Metrics m = layout != null ? layout.measurePreferredSize(this, preferredWidth - in.left - in.right) : new Metrics();
		Metrics min = getMinSize();
		return new Metrics(Math.max(min.width, m.width + in.left + in.right), Math.max(min.height, m.height + in.top + in.bottom));
	}

	protected void doLayout() {
		// The widget is marked valid before its layout runs.
		markAsValidate();
		Layout layout = getLayout();
		if (layout != null) layout.doLayout(this);
	}

	/** Lays out this widget, then its children. */
	public void validate() {
		doLayout();
		// Parent first, then each child in list order.
		for (Widget c = child; c != null; c = c.next) c.validate();
	}

	public void markAsValidate() {
		valid = true;
	}

	public boolean isValid() {
		return valid;
	}

	public void invalidate() {
		valid = false;
		// Every invalidation requests a repaint. invalidateAppearance repaints without clearing
		// valid, for changes such as focus or enabled state.
		Ui.repaint();
	}

	public void invalidateAppearance() {
		Ui.repaint();
	}

	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getDisplayX() {
		return parent != null ? parent.getDisplayX() + x : x;
	}

	public int getDisplayY() {
		return parent != null ? parent.getDisplayY() + y : y;
	}

	public int getInnerWidth() {
		Insets in = getInsets();
		// Negative when the insets are larger than the bounds.
		return width - in.left - in.right;
	}

	public int getInnerHeight() {
		Insets in = getInsets();
		return height - in.top - in.bottom;
	}

	/** The deepest visible widget under the display point, or null. */
	public Widget getWidgetAt(int displayX, int displayY) {
		if (!visible) return null;
		int dx = getDisplayX(), dy = getDisplayY();
		// Hit test in display coordinates, with the right and bottom edges excluded.
		if (displayX < dx || displayY < dy || displayX >= dx + getWidth() || displayY >= dy + getHeight()) return null;
		// Children are tried from last to first, the reverse of paint order, so the child drawn on
		// top wins.
		for (Widget c = lastChild; c != null; c = c.previous) {
			Widget w = c.getWidgetAt(displayX, displayY);
			if (w != null) return w;
		}
		return this;
	}

	// ---- painting

	public void paint(KGraphics g) {
		// A hidden widget, or one with no area, paints nothing, children included.
		if (!visible || width <= 0 || height <= 0) return;
		// The caller's clip is saved so it can be restored after this widget translates and
		// narrows it.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.translate(x, y);
		g.clipRect(0, 0, width, height);
		// paintImpl runs only when the narrowed clip is not empty, and it draws with the origin at
		// the widget's top-left corner.
		if (g.getClipWidth() > 0 && g.getClipHeight() > 0) paintImpl(g);
		g.translate(-x, -y);
		g.setClip(cx, cy, cw, ch);
	}

	public void paintImpl(KGraphics g) {
		paintBackground(g);
		paintChildrenImpl(g);
	}

	protected void paintBackground(KGraphics g) {
		Insets m = getInsetsProperty("margin");
		// The background and border fill the box inside the margin.
		int w = width - m.left - m.right, h = height - m.top - m.bottom;
		Object bg = getStylePropertyValue(focused ? "focus-bg-color" : "bg-color", false);
		// A focused widget without a focus-bg-color falls back to its normal bg-color.
		if (bg == null && focused) bg = getStylePropertyValue("bg-color", false);
		if (bg instanceof Color) {
			g.setColor(((Color) bg).getRGB());
			g.fillRect(m.left, m.top, w, h);
		}
		Object bc = getStylePropertyValue("border-color", false);
		Insets b = getInsetsProperty("border");
		// The border is drawn only with a Color and at least one non-zero side. The four strips
		// overlap at the corners.
		if (bc instanceof Color && (b.top | b.left | b.bottom | b.right) != 0) {
			g.setColor(((Color) bc).getRGB());
			g.fillRect(m.left, m.top, w, b.top);
			g.fillRect(m.left, m.top + h - b.bottom, w, b.bottom);
			g.fillRect(m.left, m.top, b.left, h);
			g.fillRect(m.left + w - b.right, m.top, b.right, h);
		}
	}

	protected void paintChildrenImpl(KGraphics g) {
		for (Widget c = child; c != null; c = c.next) c.paint(g);
	}

	// ---- visibility, focus, events

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		invalidate();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		invalidateAppearance();
	}

	public boolean isFocusable() {
		// A disabled or hidden widget reports false even when focusable is set.
		return focusable && enabled && visible;
	}

	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	public boolean isFocused() {
		return focused;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
		invalidateAppearance();
	}

	public FocusManager getFocusManager() {
		// Delegates upward. When no ancestor supplies a manager, the result is null and
		// requestFocus and giveFocusToNearestWidget do nothing.
		return parent != null ? parent.getFocusManager() : null;
	}

	public void requestFocus() {
		FocusManager fm = getFocusManager();
		if (fm != null) fm.requestFocus(this);
	}

	/** Focus stays here when this widget can hold it, else goes to the next one that can. */
	public void giveFocusToNearestWidget() {
		FocusManager fm = getFocusManager();
		if (fm != null) fm.requestFocus(isFocusable() ? this : fm.findNext(this, true));
	}

	public boolean processKeyEvent(byte type, int keyCode) {
		// The base widget handles no events, so it returns false and the event counts as
		// unhandled.
		return false;
	}

	public boolean processPointerEvent(byte type, int x, int y) {
		return false;
	}
}
