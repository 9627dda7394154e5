/*
 * An EditText that holds the framework text widget it edits. backNotify copies the edited text
 * into that widget's text field and invalidates it so the new text is shown.
 */
package com.qualatec.j2me.ui.customCtrl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.qualatec.j2me.ui.widget.TextArea;
import com.qualatec.j2me.ui.widget.TextField;

/**
 * The Android edit box MainMIDlet lays over the canvas (layouts editbox and editboxfull) to edit
 * a TextField or a TextArea, whichever of the two fields it sets.
 */
public class InnerEditBox extends EditText {

	public TextField textfield = null;
	public TextArea textarea = null;

	public InnerEditBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Hands the edited text back to the field or area being edited, which then shows it.
	 */
	public void backNotify() {
		String s = getText().toString();
		// textfield wins when both are set; when neither is set, the text is dropped.
		if (textfield != null) {
			textfield.text = s;
			textfield.invalidate();
		} else if (textarea != null) {
			textarea.text = s;
			textarea.invalidate();
		}
	}
}
