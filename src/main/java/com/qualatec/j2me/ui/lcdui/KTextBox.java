/*
 * An EditText whose constructor turns an integer constraint code into an Android input type, shows
 * the given text and aligns it to the top; the title and maximum size are not used. getEditType
 * reads the low 16 bits as the kind of input and the higher bits as flags, adding class, variation
 * and flag bits one test at a time.
 */
package com.qualatec.j2me.ui.lcdui;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;

/**
 * 与KTextField相同，用于编辑长度不限的字符串，添加了构造函数;初始时对话框为空；
 * 
 */
public class KTextBox extends EditText {

	public static final int ANY = 0 ;
	public static final int EMAILADDR = 1 ;
	public static final int NUMERIC = 2 ;
	public static final int PHONENUMBER = 3 ;
	public static final int URL = 4 ;
	public static final int DECIMAL = 5 ;
	
	/**
	 * Kinds occupy the bits under this mask; PASSWORD and the values after it are single flag bits
	 * above it.
	 */
	public static final int CONSTRAINT_MASK = 65535;
	
	public static final int PASSWORD = 65536;
	/**
	 * getEditType never tests UNEDITABLE, SENSITIVE or NON_PREDICTIVE, so they add no input-type
	 * bits.
	 */
	public static final int UNEDITABLE = 131072;
	public static final int SENSITIVE = 262144;
	public static final int NON_PREDICTIVE = 524288;
	public static final int INITIAL_CAPS_WORD = 1048576;
	public static final int INITIAL_CAPS_SENTENCE = 2097152;
	
	public KTextBox(Context context) {
		super(context);
	}

	/**
	 * 构造函数，设置输入框限制,maxSize无效 constraints参见{@link KTextField}
	 * 
	 */
	public KTextBox(Context context, String sTitle, String sText, int nMaxSize,
			int constraints) {
		super(context);
		// Passing false gives the box no multi-line flag.
		this.setInputType(getEditType(constraints, false));
		this.setText(sText);
		this.setGravity(Gravity.TOP);
	}

	@SuppressWarnings("deprecation")
	public static int getEditType(int constraints, boolean isMutiLines) {
		int type = 0;
		// Only the exact value ANY takes this branch. ANY combined with a flag such as PASSWORD
		// (65536) goes through the kind and flag tests instead, where it is text too.
		if (constraints == ANY) {
			type |= InputType.TYPE_CLASS_TEXT;
			if (isMutiLines) {
				type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
			}
		} else {
			// A kind outside 0 to 5, such as 6, matches no test here and leaves the class bits at
			// 0.
			if ((constraints & CONSTRAINT_MASK) == ANY) {
				type |= InputType.TYPE_CLASS_TEXT;
			}
			if ((constraints & CONSTRAINT_MASK) == EMAILADDR) {
				type |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			}
			
			if ((constraints & CONSTRAINT_MASK) == NUMERIC) {
				type = InputType.TYPE_CLASS_NUMBER;
			}
			
			if ((constraints & CONSTRAINT_MASK) == URL) {
				type |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
			}
			
			if ((constraints & CONSTRAINT_MASK) == DECIMAL) {
				type |= InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
			}
			
			if ((constraints & PASSWORD) == PASSWORD) {
				// A number (a PIN) takes the number class's own password variation.
				type |= (type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER
						? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
			}
			
			// For example, EMAILADDR | INITIAL_CAPS_SENTENCE (2097153) gives the text class, the
			// email variation and the cap-sentences flag.
			if ((constraints & INITIAL_CAPS_SENTENCE) == INITIAL_CAPS_SENTENCE) {
				type |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			}
			
			if ((constraints & INITIAL_CAPS_WORD) == INITIAL_CAPS_WORD) {
				type |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
			}
			
			if ((constraints & CONSTRAINT_MASK) == PHONENUMBER) {
				type |= InputType.TYPE_CLASS_PHONE;
			}
		}
		return type;
	}
}
