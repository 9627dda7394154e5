/*
 * Describes a font by pixel size, with a measured height, a metrics top and bold, italic and
 * underline flags, and measures text widths in pixels. The static getFont factories turn size
 * codes into pixel sizes, then pass the new font to measure, which fills in height and top from
 * Android font metrics. Width methods size text with a Paint at the font's size and typeface.
 * While a static FontLattice is set and in use, it overrides both: every character is one fixed
 * lattice cell wide, and the height is the lattice's.
 */
package com.qualatec.j2me.ui.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.qualatec.j2me.log.KLogger;
import com.qualatec.j2me.ui.core.Ui;
import com.qualatec.j2me.ui.support.FontLattice;

/**
 * 以像素为单位表示的字体
 * 
 */
public final class KFont {

	// font constants
	public static final int STYLE_PLAIN = 0;

	public static final int STYLE_BOLD = 1;

	public static final int STYLE_ITALIC = 2;

	public static final int STYLE_UNDERLINED = 4;

	public static final int FACE_SYSTEM = 0;

	public static final int FACE_MONOSPACE = 32;

	public static final int FACE_PROPORTIONAL = 64;

	public static final int SIZE_SMALL = 8;

	public static final int SIZE_MEDIUM = 0;

	public static final int SIZE_LARGE = 16;

	public static final int FONT_INPUT_TEXT = 1;

	public static final int FONT_STATIC_TEXT = 0;

	/**
	 * Shared instance with no typeface and size 22. Unknown specifiers return this same object,
	 * measured at its own size.
	 */
	private static final KFont DEFAULT_FONT = new KFont(null, 22);

	/**
	 * Typeface for fonts that carry none of their own, used by the one-argument getFont, by
	 * getDefaultFont, and by stringWidth when mTypeface is null.
	 */
	private static Typeface mDefaultTypeface = Typeface.create("", Typeface.NORMAL);

	/**
	 * Shared by every KFont, replaced only through setFontLattice, and read by getHeight and the
	 * four text-width methods.
	 */
	private static FontLattice fontLattice = null;

	/**
	 * font size
	 */
	private int mSize = 0;

	/**
	 * font width
	 */
	private int mWidth = 0;

	/**
	 * font height
	 */
	private int mHeight = 0;
	
	/**
	 * Font metrics top at the measured size, usually negative since it lies above the baseline;
	 * getMetricsTop truncates it toward zero, so -20.7 reads as -20.
	 */
	private float mTop = 0;

	/**
	 * Typeface
	 */
	private Typeface mTypeface = null;
	
	/**
	 * Set only by the three-argument getFont; underline has no typeface form, so it exists only in
	 * isUNDERLINED.
	 */
	private boolean isITALIC = false;
	private boolean isBOLD = false;
	private boolean isUNDERLINED = false;

	public KFont(Typeface typeFace, int size) {
		// A null typeface leaves mTypeface null, and stringWidth then falls back to
		// mDefaultTypeface.
		if (typeFace != null) {
			mTypeface = typeFace;
		}
		mSize = size;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	/**
	 * @return width
	 */
	public int getWidth() {
		// Only setWidth writes this value; neither the factories nor measure do, so it stays 0
		// until set.
		return mWidth;
	}

	/**
	 * @return height
	 */
	public int getHeight() {
		// An active lattice wins over the measured height, so every font then reports the same
		// height.
		if (getFontLattice() != null && getFontLattice().isInUse()) {
			return getFontLattice().getFontHeight();
		} else {
			return mHeight;
		}

	}

	/**
	 * @return font
	 */
	public Typeface getTypeface() {
		return mTypeface;
	}

	public void setSize(int fontSize) {
		mSize = fontSize;
	}

	/**
	 * @return font size
	 */
	public int getSize() {
		return mSize;
	}

	/**
	 * @param fontSpecifier
	 * @return font
	 */
	public static KFont getFont(int fontSpecifier) {
		int sml;
		int mid;
		int big;

		// Before the UI is initialized, fixed pixel sizes stand in for the MIDlet's.
		if (Ui.isInitialized()) {
			sml = Ui.getCanvas().getInitializer().getMIDlet().kfontSizeSML;
			mid = Ui.getCanvas().getInitializer().getMIDlet().kfontSizeMID;
			big = Ui.getCanvas().getInitializer().getMIDlet().kfontSizeBIG;
		} else {
			sml = 18;
			mid = 22;
			big = 25;
		}
		
		KFont retFont = null;
		// SIZE_MEDIUM is 0, so a specifier of 0 means medium.
		switch (fontSpecifier) {
		case KFont.SIZE_SMALL:
			retFont = new KFont(null, sml);
			break;
		case KFont.SIZE_MEDIUM:
			retFont = new KFont(null, mid);
			break;
		case KFont.SIZE_LARGE:
			retFont = new KFont(null, big);
			break;
		default:
			retFont = DEFAULT_FONT;
			break;
		}
		// Always measured with mDefaultTypeface; the font keeps a null typeface, so its widths use
		// the default too.
		return measure(retFont, mDefaultTypeface);
	}

	/** Sets the font's height and metrics top from the typeface at the font's size. */
	private static KFont measure(KFont font, Typeface typeface) {
		Paint paint = new Paint();
		paint.setTypeface(typeface);
		paint.setTextSize(font.getSize());
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		font.mTop = fontMetrics.top;
		font.setHeight((int) (fontMetrics.bottom - fontMetrics.top));
		return font;
	}

	/**
	 * default font for paint.
	 */
	public static KFont getDefaultFont() {
		Paint paint = new Paint();
		paint.setTypeface(mDefaultTypeface);
		paint.setTextSize(DEFAULT_FONT.getSize());
		Paint.FontMetrics ms = paint.getFontMetrics();
		// Each metric is truncated before subtracting, unlike measure, which truncates the
		// difference: bottom 5.6 and top -20.4 give 5 - (-20) = 25 here but 26 in measure. The
		// metrics top is not updated.
		DEFAULT_FONT.setHeight((int)ms.bottom - (int)ms.top);
		return DEFAULT_FONT;
	}
	
	/**
	 * The face argument is never read; only size and style shape the result.
	 */
	public static KFont getFont(int face, int style, int size) {
		int sml;
		int mid;
		int big;
		
		if (Ui.isInitialized()) {
			sml = Ui.getCanvas().getInitializer().getMIDlet().kfontSizeSML;
			mid = Ui.getCanvas().getInitializer().getMIDlet().kfontSizeMID;
			big = Ui.getCanvas().getInitializer().getMIDlet().kfontSizeBIG;
		} else {
			sml = 18;
			mid = 22;
			big = 25;
		}
		
		int fontSize = 0;
		KFont retFont = null;
		// An unknown size code leaves fontSize at 0, so size 4 yields a 0-pixel font.
		switch (size) {
		case KFont.SIZE_SMALL:
			fontSize = sml;
			break;
		case KFont.SIZE_MEDIUM:
			fontSize = mid;
			break;
		case KFont.SIZE_LARGE:
			fontSize = big;
			break;
		}
		// Style is a single value, 3 (BOLD|ITALIC, created as Typeface.BOLD_ITALIC), or another
		// combination such as BOLD|UNDERLINED (5), built from its bits in the default branch.
		switch (style) {
		case KFont.STYLE_PLAIN:
			retFont = new KFont(Typeface
					.create("", Typeface.NORMAL), fontSize);
			break;
		case KFont.STYLE_BOLD:
			retFont = new KFont(Typeface
					.create("", Typeface.BOLD), fontSize);
			retFont.isBOLD = true;
			break;
		case KFont.STYLE_ITALIC:
			retFont = new KFont(Typeface
					.create("", Typeface.ITALIC), fontSize);
			retFont.isITALIC = true;
			break;
		case KFont.STYLE_BOLD | KFont.STYLE_ITALIC:
			retFont = new KFont(Typeface
					.create("", Typeface.BOLD_ITALIC), fontSize);
			retFont.isITALIC = true;
			retFont.isBOLD = true;
			break;
		case KFont.STYLE_UNDERLINED:
			retFont = new KFont(Typeface
					.create("", Typeface.NORMAL), fontSize);
			retFont.isUNDERLINED = true;
			break;
		default:
			// style & 3 lines up with Typeface.NORMAL, BOLD, ITALIC and BOLD_ITALIC (0 to 3): 6
			// (ITALIC|UNDERLINED) gives 2, an italic underlined font, while 8 keeps no bits and
			// gives a plain font with no flags.
			retFont = new KFont(Typeface
					.create("", style & (KFont.STYLE_BOLD | KFont.STYLE_ITALIC)), fontSize);
			retFont.isBOLD = (style & KFont.STYLE_BOLD) != 0;
			retFont.isITALIC = (style & KFont.STYLE_ITALIC) != 0;
			retFont.isUNDERLINED = (style & KFont.STYLE_UNDERLINED) != 0;
			break;
		}
		// Measuring with the font's own typeface gives bold and italic fonts metrics for their
		// style.
		return measure(retFont, retFont.getTypeface());
	}

	public boolean isITALIC() {
		return isITALIC;
	}

	public boolean isBOLD() {
		return isBOLD;
	}

	public boolean isUNDERLINED() {
		return isUNDERLINED;
	}
	
	public int getMetricsTop() {
		return (int)mTop;
	}
	
	public void setMetricsTop(float top) {
		mTop = top;
	}

	public int charWidth(char ch) {
		int fontWidth = 0;
		if (getFontLattice() != null && getFontLattice().isInUse()) {
			// A lattice gives every character the same width, whatever ch is.
			fontWidth = getFontLattice().getFontWidth();
		} else {
			String strCh = ch + "";
			fontWidth = stringWidth(strCh);
		}

		return fontWidth;
	}

	public int charsWidth(char[] ch, int offset, int length) {
		int i = 0;
		if (getFontLattice() != null && getFontLattice().isInUse()) {
			// The lattice path uses only length and never reads ch or offset.
			i = getFontLattice().getFontWidth() * length;
		} else {
			// Builds a String from the whole array and then cuts offset to offset+length, so a
			// range past the end throws StringIndexOutOfBoundsException.
			String strChs = String.valueOf(ch);
			i = stringWidth(strChs.substring(offset, offset + length));
		}
		return i;
	}

	public int stringWidth(String text) {
		int width = 0;
		if (getFontLattice() != null && getFontLattice().isInUse()) {
			width = getFontLattice().getFontWidth() * text.length();
		} else {
			Paint paint = new Paint();
			if (mTypeface != null) {
				paint.setTypeface(mTypeface);
			} else if (mDefaultTypeface != null) {
				paint.setTypeface(mDefaultTypeface);
			}
			paint.setTextSize(mSize);
			// measureText returns a float that is truncated here, so 41.7 pixels becomes 41.
			width = (int) paint.measureText(text);
		}
		return width;
	}

	public int substringWidth(String text, int offset, int len) {
		int i = 0;
		if (getFontLattice() != null && getFontLattice().isInUse()) {
			i = getFontLattice().getFontWidth() * len;
		} else {
			i = stringWidth(text.substring(offset, offset + len));
		}

		return i;
	}

	/**
	 * FontLattice
	 * 
	 * @param src
	 *            resource
	 * @param fontWidth
	 *            font width
	 * @param fontHeight
	 *            font height
	 */
	public static void setFontLattice(String src, int fontWidth, int fontHeight) {
		// The old lattice is dropped first, so a blank src or a failed load leaves none in use.
		if (fontLattice != null) {
			fontLattice = null;
		}
		if (src != null && src.trim().length() > 0) {
			try {
				fontLattice = new FontLattice(src, fontWidth, fontHeight);
			} catch (Throwable e) {
				// Any Throwable from loading is logged by message only, and the lattice stays
				// unset.
				KLogger.getLogger().error(e.getMessage());
				fontLattice = null;
			}
		}
	}

	/** @return fontLattice */
	public static FontLattice getFontLattice() {
		return fontLattice;
	}
}
