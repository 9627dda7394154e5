/*
 * Checks UI rules that need no running app: building widget trees from XML strings, CSS lookup
 * order and inheritance, parsing an action string into a name and arguments, a list item's focus
 * moves inside a popup, and choosing an item from a combo box. Widgets are loaded straight from
 * UTF-8 bytes through Ui.loadWidget with no data provider. Styles parsed by one test are global,
 * so they are removed after each test.
 */
package com.qualatec.j2me.ui.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qualatec.j2me.ui.support.Color;
import com.qualatec.j2me.ui.widget.ActionWidget;
import com.qualatec.j2me.ui.widget.Choice;
import com.qualatec.j2me.ui.widget.ChoiceComboBox;
import com.qualatec.j2me.ui.widget.ChoiceItem;
import com.qualatec.j2me.ui.widget.Desktop;
import com.qualatec.j2me.ui.widget.ListItem;
import com.qualatec.j2me.ui.widget.PopupBox;
import com.qualatec.j2me.ui.widget.Screen;
import com.qualatec.j2me.ui.widget.Text;
import com.qualatec.j2me.ui.widget.Widget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

/** XML to widget tree, style lookup, action parsing, a list item's left key and choosing a combo box item. */
@RunWith(RobolectricTestRunner.class)
public class UiRulesTest {

	@After
	public void tearDown() {
		Ui.removeAllStyles();
	}

	private static Widget load(String xml) throws Exception {
		return Ui.loadWidget(new ByteArrayInputStream(xml.getBytes("UTF-8")), null);
	}

	@Test
	public void xmlBuildsTreeWithInternalChildrenAndSkipsUnknownTags() throws Exception {
		// The unknown nosuch tag is skipped together with its children, so b is never created.
		// listitem wraps its text in an inner Text child, and firstmenu becomes the screen's first
		// menu.
		Screen s = (Screen) load("<screen title='T'><text id='a'>A</text><nosuch><text id='b'>B</text></nosuch>"
				+ "<listitem id='l'>Row</listitem><firstmenu text='Back' onaction='back'/></screen>");
		assertEquals("A", ((Text) s.getWidget("a")).getText());
		assertNull(s.getWidget("b"));
		assertEquals("Row", ((Text) s.getWidget("l").getChild()).getText());
		assertEquals("Back", s.getFirstMenu().getLabel());
		assertEquals("back", s.getFirstMenu().getAttribute("onaction"));
	}

	@Test
	public void styleLookupPrefersIdThenClassThenTagAndInlineFirst() throws Exception {
		Widget w = load("<listitem id='x' class='c'/>");
		// The rules are matched by kind, not by their order in the text: the id rule wins with 3
		// over listitem.c, .c and listitem.
		Ui.parseCss("listitem.c { color: #000004; } #x { color: #000003; } .c { color: #000002; } listitem { color: #000001; }");
		assertEquals(3, ((Color) w.getStylePropertyValue("color", false)).getRGB());
		w.setAttribute("style", "color: #000005");
		// An inline style overrides every sheet rule, and a child added afterwards inherits the
		// colour (5).
		assertEquals(5, ((Color) w.getStylePropertyValue("color", false)).getRGB());
		Widget child = new Text();
		w.add(child);
		assertEquals(5, child.getColor());
	}

	@Test
	public void actionArguments() throws Exception {
		Widget owner = load("<choice><choiceitem value='7'>A</choiceitem></choice>");
		owner.setAttribute("value", "7");
		// Spaces around the name and arguments are trimmed, a quoted argument keeps its inner
		// space, a bare word stays as written, and this becomes the owner's value, giving "a
		// b|x|7".
		ActionMethod m = Ui.parseMethod(" go ( 'a b', x , this ) ", owner);
		assertEquals("go", m.name);
		assertEquals("a b|x|7", m.arguments[0] + "|" + m.arguments[1] + "|" + m.arguments[2]);
		// A name with no parentheses gives null arguments, not an empty array.
		assertNull(Ui.parseMethod("go", owner).arguments);
	}

	@Test
	public void leftKeyNeverMovesToTheNextItemWithoutScrollPane() {
		PopupBox box = new PopupBox();
		ListItem item = new ListItem();
		ActionWidget a = new ActionWidget(), b = new ActionWidget();
		item.add(a);
		item.add(b);
		box.add(item);
		// Code 4 is sent three times to an item in a popup with no scroll pane; focus stays on the
		// first widget.
		for (int i = 0; i < 3; i++) item.processKeyEvent((byte) 10, 4);
		assertTrue(a.isFocused());
		assertFalse(b.isFocused());
	}

	@Test
	public void choosingAnItemHidesTheComboBoxOfItsChoice() throws Exception {
		Choice choice = (Choice) load("<choice><choiceitem value='1'>A</choiceitem><choiceitem value='2'>B</choiceitem></choice>");
		Desktop desktop = new Desktop(480, 800);
		desktop.add(choice);
		ChoiceComboBox box = choice.getComboBox();
		box.show(desktop, 0, 0, 100, 20);
		desktop.validate();
		((ChoiceItem) box.getContainer().getLastChild()).processActionEvent();
		assertNull(box.parent);
		assertEquals("2", choice.getAttribute("value"));
	}
}
