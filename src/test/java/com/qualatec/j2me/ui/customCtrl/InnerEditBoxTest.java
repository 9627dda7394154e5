/*
 * Tests text entry on the started activity. Activating a text field or text area on the canvas
 * opens an Android edit box over it, and on enter or on pause the text is written back into the
 * widget. Open sends an activation to the focused widget, runs the main looper so the editor view
 * is added, looks it up by id and gives it window focus. Key sends a down and up event to the
 * editor and runs the looper again so posted work is done before assertions. Each test ends by
 * stopping the worker and cleaning up the UI.
 */
package com.qualatec.j2me.ui.customCtrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.KeyEvent;

import com.qualatec.j2me.M_meishimeikediyiqi.M_meishimeikediyiqi;
import com.qualatec.j2me.R;
import com.qualatec.j2me.TestApp;
import com.qualatec.j2me.core.SysApi;
import com.qualatec.j2me.ui.core.Ui;
import com.qualatec.j2me.ui.core.UiApi;
import com.qualatec.j2me.ui.core.UiCanvas;
import com.qualatec.j2me.ui.widget.TextArea;
import com.qualatec.j2me.ui.widget.TextField;
import com.qualatec.j2me.worker.Worker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Text entry: a field or area activated on the canvas is edited in Android's edit box and gets the text back. */
@RunWith(RobolectricTestRunner.class)
public class InnerEditBoxTest {

	@After
	public void stop() {
		Worker.instance.stop();
		Worker.instance.removeAllTasks();
		Ui.cleanUp();
	}

	/** Fires on the focused widget; the editor it opens gets the window's focus, as on a device. */
	private InnerEditBox open(M_meishimeikediyiqi activity, int id) {
		Ui.getCanvas().processKeyEvent((byte) 10, 16);
		// The editor view is added through posted work, so the looper must run before findViewById
		// can see it.
		ShadowLooper.idleMainLooper();
		InnerEditBox edit = (InnerEditBox) activity.viewGroup.findViewById(id);
		((ShadowActivity) Shadow.extract(activity)).setCurrentFocus(edit);
		return edit;
	}

	private static void key(InnerEditBox edit, int code) {
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		// Running the looper lets the commit or close that the key posts finish before the caller
		// checks the widget.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void editRoundTripThroughTheHandler() {
		ActivityController<M_meishimeikediyiqi> ctl = TestApp.start();
		M_meishimeikediyiqi activity = ctl.get();
		UiCanvas canvas = Ui.getCanvas();
		UiApi.forward(UiApi.instanceWidget("<screen id='s'><textfield id='tf' text='old' constraints='1'/>"
				+ "<textarea id='ta' text='a'/></screen>", null));
		TextField tf = (TextField) SysApi.getHandleObject(UiApi.findWidget("tf"));
		TextArea ta = (TextArea) SysApi.getHandleObject(UiApi.findWidget("ta"));

		// fire on the focused field: the inline editor over it, with its text and input type
		InnerEditBox edit = open(activity, R.id.edit);
		assertEquals("old", edit.getText().toString());
		// constraints='1' gives the editor a text input type with the email-address variation.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, edit.getInputType());
		edit.setText("new@host");
		key(edit, KeyEvent.KEYCODE_ENTER);
		assertEquals("new@host", tf.text);
		// After enter the editor is removed, leaving a single child in the view group, and the
		// field stays enabled and focused.
		assertEquals(1, activity.viewGroup.getChildCount());
		assertTrue(tf.isEnabled() && tf.isFocused());

		// back closes and leaves the text; pausing commits an open editor
		edit = open(activity, R.id.edit);
		edit.setText("dropped");
		key(edit, KeyEvent.KEYCODE_BACK);
		assertEquals("new@host", tf.text);
		edit = open(activity, R.id.edit);
		edit.setText("paused");
		// Pausing the activity writes the open editor's text into the field, without enter.
		ctl.pause();
		assertEquals("paused", tf.text);
		ctl.resume();

		// the full-screen editor for the text area; the canvas takes no input while it is open
		ShadowLooper.idleMainLooper();
		// Back closes the editor that was left open over the pause. Code 2 then moves focus to the
		// text area.
		key(edit, KeyEvent.KEYCODE_BACK);
		canvas.processKeyEvent((byte) 10, 2);
		edit = open(activity, R.id.editfull);
		assertEquals("a", edit.getText().toString());
		// While the full-screen editor is open the canvas is disabled; it is enabled again after
		// the commit below.
		assertFalse(canvas.isEnabled());
		edit.setText("area text");
		key(edit, KeyEvent.KEYCODE_ENTER);
		assertEquals("area text", ta.text);
		assertTrue(canvas.isEnabled());
		assertEquals(1, activity.viewGroup.getChildCount());
	}

	@Test
	public void fieldTappedWhileAnotherEditsStaysUsableAndTwoLinesCommitOnEnter() {
		M_meishimeikediyiqi activity = TestApp.start().get();
		UiCanvas canvas = Ui.getCanvas();
		UiApi.forward(UiApi.instanceWidget("<screen id='s'><textfield id='one'/><textfield id='two' lines='2'/></screen>", null));
		TextField two = (TextField) SysApi.getHandleObject(UiApi.findWidget("two"));
		synchronized (canvas.getDesktop()) {
			canvas.getDesktop().validate();
		}

		// a tap on the second field while the first one's editor is open is dropped
		InnerEditBox edit = open(activity, R.id.edit);
		// Event 21 at a point inside the second field arrives while the first field's editor is
		// open. It is dropped, and after back the second field is still enabled.
		canvas.processPointerEvent((byte) 21, two.getDisplayX() + 1, two.getDisplayY() + 1);
		ShadowLooper.idleMainLooper();
		key(edit, KeyEvent.KEYCODE_BACK);
		assertTrue(two.isEnabled());

		// the two-line field's editor commits on enter, as the one-line field's and the text area's do
		canvas.processKeyEvent((byte) 10, 2);
		// A field with lines='2' still opens the inline editor (R.id.edit), not the full-screen
		// one, and enter commits its text.
		edit = open(activity, R.id.edit);
		edit.setText("two lines");
		key(edit, KeyEvent.KEYCODE_ENTER);
		assertEquals("two lines", two.text);
		assertEquals(1, activity.viewGroup.getChildCount());
	}
}
