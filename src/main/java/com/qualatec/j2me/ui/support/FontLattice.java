/*
 * Draws text that mixes ASCII and two-byte GB2312 characters, using a 16-pixel-wide dot-matrix
 * font held whole in memory. The constructor reads the named resource into a byte array.
 * drawString draws each ASCII character with the graphics object's own font. For every other
 * character it encodes the character with getByteCode, fetches its 32-byte bitmap with read, and
 * expands the bits into one ARGB buffer, which becomes an image drawn once at x, y.
 */
package com.qualatec.j2me.ui.support;

import android.graphics.Bitmap;

import com.qualatec.j2me.resource.AnyResource;
import com.qualatec.j2me.ui.lcdui.KGraphics;
import com.qualatec.j2me.ui.lcdui.KImage;

import java.io.IOException;
import java.io.InputStream;

public class FontLattice {

	/**
	 * Opaque alpha byte OR-ed onto the current colour for each set bit of a glyph.
	 */
	public static final int ALPHA = 0xff000000;
	public static final String ENCODE = "GB2312";
	private Bitmap fontImage = null;
	/**
	 * Bit tests for one byte, leftmost pixel first: mask[0] picks bit 7.
	 */
	public static final int[] mask = { 128, 64, 32, 16, 8, 4, 2, 1 };
	private int fontWidth ;
	private int fontHeight;
	private byte[] data;

	private boolean inUse;

	public FontLattice(String fn, int fWidth, int fHeight) throws Throwable {
		InputStream is = AnyResource.instance.getResource(fn, null);
		int alldata = 0;
		// The cell width is fixed at 16 whatever fWidth holds, matching the two bytes per glyph
		// row that drawString reads.
		fontWidth = 16;
		fontHeight = fHeight;
		try {
			// available() is taken as the resource size; the loop keeps reading until that many
			// bytes have arrived or read returns 0 or less, so a shorter stream leaves trailing
			// zero bytes.
			int len = is.available();
			data = new byte[len];
			
			while (true) {
				int d = is.read(data, alldata, len - alldata);
				if (d <= 0)
					break;
				alldata += d;
				if (alldata == len)
					break;
			}
			
		} catch (IOException ioe) {
			throw new IOException("Init FontLattice read IOException:"
					+ ioe.getMessage());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					throw new IOException("Init FontLattice close IOException:"
							+ e.getMessage());
				}
			}
		}
	}

	public void drawString(KGraphics g, String str, int x, int y) {
		int strLen = str.length() * fontWidth;
		byte[] ydata = null;
		// One row-major ARGB buffer for the whole string, strLen pixels wide and fontHeight rows
		// tall; cells of ASCII characters are left at 0.
		int[] image = new int[fontHeight * strLen];
		for (int j, yNo, k, i = 0, m, l; i < str.length(); i++) {
			if (str.charAt(i) < (char) 128) {
				g.drawString(str.substring(i, i + 1), fontWidth * i + x, y, 0);
			} else {
				int[] code = getByteCode(str.substring(i, i + 1));
				ydata = read(code[0], code[1]);
				yNo = 0;
				m = i * fontWidth;

				// Each glyph is 16 rows of two bytes: yNo walks the 32 bytes in order and j the 16
				// columns of a row. For the third character (i = 2), m = 32, and row k = 3 reads
				// bytes 6 and 7 into pixels 32..47 of that row.
				for (k = 0; k < 16; k++) {
					j = 0;
					for (l = 0; l < 2; l++) {
						for (int n = 0; n < 8; n++) {
							if ((ydata[yNo] & mask[n]) == mask[n]) {
								image[k * strLen + j + m] = ALPHA
										| g.getColor();
							} else {
								image[k * strLen + j + m] = 0;

							}
							j++;
						}
						yNo++;
					}
				}
				ydata = null;
			}
		}
		

		fontImage = KImage.createRGBImage(image, strLen, fontHeight, true);

		// Drawn after the loop, so this image lies over the ASCII characters drawn above.
		g.drawImage(fontImage, x, y, 0);
		fontImage = null;
	}

	/**
	 * Read the dot array whose position is defined by areaCode,posCode.
	 * 
	 * @param areaCode
	 *            int
	 * @param posCode
	 *            int
	 * @return byte[]
	 * */
	protected byte[] read(int areaCode, int posCode) {
		byte[] rdata = null;
		// GB2312 area and position codes start at 0xA1; each area holds
		// 94 positions and every glyph occupies 32 bytes in the font data.
		int area = areaCode - 0xa0;
		int pos = posCode - 0xa0;
		// For area code 0xB0 and position code 0xA1: area 16, pos 1, offset (15 * 94 + 0) * 32 =
		// 45120.
		int offset = ((area - 1) * 94 + (pos - 1)) * 32;
		try {
			rdata = new byte[32];
			// If the offset falls outside the data, the exception is printed and null is returned.
			System.arraycopy(data, offset, rdata, 0, 32);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rdata;
	}

	protected int[] getByteCode(String str) {
		int byteCode[] = new int[2];
		try {
			byte[] data = str.getBytes(ENCODE);
			// Java bytes are signed, so 256 is added to negatives to get unsigned codes: byte -80
			// becomes 176 (0xB0). On failure both entries stay 0.
			byteCode[0] = (data[0] < 0 ? data[0] + 256 : data[0]);
			byteCode[1] = (data[1] < 0 ? data[1] + 256 : data[1]);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return byteCode;
	}

	public boolean isInUse() {
		return inUse;
	}

	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}

	public int getFontWidth() {
		return fontWidth;
	}

	public int getFontHeight() {
		return fontHeight;
	}

}
