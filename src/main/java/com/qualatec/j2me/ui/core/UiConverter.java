/*
 * Maps layout-file tag names to new widget instances, falling back to the user widget table from
 * the configuration. It also parses style strings into colours, insets, alignments, layouts and
 * transitions. Layout and transition values are lower-cased and stripped of spaces, then read by
 * position, with arguments taken between the first "(" and the last character. Non-numeric numbers
 * throw NumberFormatException from Integer.parseInt.
 */
package com.qualatec.j2me.ui.core;

import com.qualatec.j2me.config.MtdpConfig;
import com.qualatec.j2me.log.KLogger;
import com.qualatec.j2me.ui.layout.BorderLayout;
import com.qualatec.j2me.ui.layout.InlineLayout;
import com.qualatec.j2me.ui.support.Alignment;
import com.qualatec.j2me.ui.support.Color;
import com.qualatec.j2me.ui.support.Insets;
import com.qualatec.j2me.ui.transition.BubbleTransition;
import com.qualatec.j2me.ui.transition.ExpandTransition;
import com.qualatec.j2me.ui.transition.SlideTransition;
import com.qualatec.j2me.ui.transition.Transition;
import com.qualatec.j2me.ui.widget.ActionWidget;
import com.qualatec.j2me.ui.widget.Choice;
import com.qualatec.j2me.ui.widget.ChoiceComboBox;
import com.qualatec.j2me.ui.widget.ChoiceItem;
import com.qualatec.j2me.ui.widget.ListItem;
import com.qualatec.j2me.ui.widget.Menu;
import com.qualatec.j2me.ui.widget.MenuItem;
import com.qualatec.j2me.ui.widget.PopupBox;
import com.qualatec.j2me.ui.widget.Screen;
import com.qualatec.j2me.ui.widget.ScrollPane;
import com.qualatec.j2me.ui.widget.Text;
import com.qualatec.j2me.ui.widget.TextArea;
import com.qualatec.j2me.ui.widget.TextField;
import com.qualatec.j2me.ui.widget.Widget;

/**
 * Turns XML tags into widgets (the class name in lower case, then config.xml &lt;widgets&gt;) and
 * CSS values into the objects widgets read.
 */
public class UiConverter {

	/**
	 * Parallel arrays: the name at index i selects the alignment at the same index, so both arrays
	 * have to keep the same order and length.
	 */
	private static final String[] ALIGN_NAMES = { "top-left", "top", "top-right", "left", "center", "right",
			"bottom-left", "bottom", "bottom-right", "fill" };
	private static final Alignment[] ALIGNS = { Alignment.TOP_LEFT, Alignment.TOP, Alignment.TOP_RIGHT, Alignment.LEFT,
			Alignment.CENTER, Alignment.RIGHT, Alignment.BOTTOM_LEFT, Alignment.BOTTOM, Alignment.BOTTOM_RIGHT,
			Alignment.FILL };

	/** A new widget for the tag, or null for an unknown tag. */
	public Widget convertWidgetTag(String tag) {
		if ("widget".equals(tag)) return new Widget();
		if ("actionwidget".equals(tag)) return new ActionWidget();
		if ("screen".equals(tag)) return new Screen();
		if ("text".equals(tag)) return new Text();
		if ("textfield".equals(tag)) return new TextField();
		if ("textarea".equals(tag)) return new TextArea();
		if ("scrollpane".equals(tag)) return new ScrollPane();
		if ("popupbox".equals(tag)) return new PopupBox();
		if ("menu".equals(tag)) return new Menu();
		if ("menuitem".equals(tag)) return new MenuItem();
		if ("listitem".equals(tag)) return new ListItem();
		if ("choice".equals(tag)) return new Choice();
		if ("choiceitem".equals(tag)) return new ChoiceItem();
		if ("combobox".equals(tag)) return new ChoiceComboBox();
		// Tags that are not built in are looked up in the user widget table. Its value is a class
		// name, instantiated through its no-argument constructor. A load, instantiation or cast
		// failure is logged and returns null, like an unknown tag.
		String cls = (String) MtdpConfig.getUserWidget().get(tag);
		if (cls != null) {
			try {
				return (Widget) Class.forName(cls).newInstance();
			} catch (Exception e) {
				KLogger.getLogger().printStackTrace(e);
			}
		}
		return null;
	}

	/** The object for a style value: colours, insets, alignments, layouts, transitions; other values stay text. */
	public Object convertStyleProperty(String name, String value) {
		// Any name ending in "color", such as "color" or "background-color", becomes a Color.
		if (name.endsWith("color")) return new Color(value);
		if ("margin".equals(name) || "padding".equals(name) || "border".equals(name)) return convertInsets(value);
		if ("align".equals(name)) return convertAlignment(value);
		if ("transition".equals(name)) return convertTransition(value);
		if ("layout".equals(name)) {
			// For example, "InlineLayout(true, center)" becomes "inlinelayout(true,center)".
			String v = value.toLowerCase().replace(" ", "");
			if (v.startsWith("borderlayout")) return BorderLayout.instance;
			if (v.startsWith("inlinelayout")) {
				int open = v.indexOf('(');
				// Horizontal only when the text right after "(" is "true". The alignment is the
				// text between the comma and the last character, so "inlinelayout(true,center)"
				// gives a horizontal layout with "center".
				boolean horizontal = open > 0 && v.startsWith("true", open + 1);
				int comma = v.indexOf(',');
				Alignment a = comma > 0 ? convertAlignment(v.substring(comma + 1, v.length() - 1)) : null;
				// A missing or unknown alignment falls back to FILL.
				return new InlineLayout(horizontal, a != null ? a : Alignment.FILL);
			}
			// An unrecognised layout name gives null rather than the raw text.
			return null;
		}
		return value;
	}

	/** "slide(direction[, dif[, offset]])", "bubble(time)" or "expand"; null for anything else. */
	public Transition convertTransition(String value) {
		String v = value.toLowerCase().replace(" ", "");
		int open = v.indexOf('(');
		// With no "(" the array is empty. For example, "slide(left,true,10)" gives
		// {"left","true","10"}.
		String[] a = open < 0 ? new String[0] : v.substring(open + 1, v.length() - 1).split(",");
		if (v.startsWith("slide")) {
			// The direction goes through convertAlignment and is null if unknown. The second
			// argument counts only when it is exactly "true", and the offset defaults to 0.
			return new SlideTransition(convertAlignment(a[0]), a.length > 1 && "true".equals(a[1]),
					a.length > 2 ? Integer.parseInt(a[2]) : 0);
		}
		if (v.startsWith("bubble")) return new BubbleTransition(Integer.parseInt(a[0]));
		if (v.startsWith("expand")) return new ExpandTransition();
		return null;
	}

	public Alignment convertAlignment(String value) {
		for (int i = 0; i < ALIGN_NAMES.length; i++) {
			// Trimmed and case-insensitive, so " Top-Left " matches TOP_LEFT; no match gives null.
			if (ALIGN_NAMES[i].equalsIgnoreCase(value.trim())) return ALIGNS[i];
		}
		return null;
	}

	/** "all", "vertical horizontal" or "top right bottom left". */
	public Insets convertInsets(String value) {
		// Splits on runs of whitespace. "4" gives 4 on every side, and "4 8" gives 4 at top and
		// bottom and 8 at right and left.
		String[] p = value.trim().split("\\s+");
		int[] v = new int[p.length];
		for (int i = 0; i < p.length; i++) v[i] = Integer.parseInt(p[i]);
		if (v.length == 1) return new Insets(v[0], v[0], v[0], v[0]);
		if (v.length == 2) return new Insets(v[0], v[1], v[0], v[1]);
		return new Insets(v[0], v[1], v[2], v[3]);
	}
}
