/*
 * Wraps an Android Canvas with J2ME-style Graphics behaviour. A translation is added to every
 * coordinate, and the clip is kept in absolute coordinates, applied through a save over the canvas
 * state recorded at construction. Colours are drawn fully opaque from 24 bits. Text goes to the
 * lattice font when one is in use, otherwise to Paint with the current KFont. Two helpers turn
 * anchor flags into a top-left point before every image, region and text draw.
 */
package com.qualatec.j2me.ui.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * J2ME-style graphics over an Android Canvas: a translation, a clip that setClip replaces, a colour
 * and a font. Anchors follow MIDP (0 is TOP|LEFT).
 */
public class KGraphics {

	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	private final Canvas canvas;
	private final Paint paint = new Paint();
	/**
	 * The save count from construction; setClip restores to it, so each clip replaces the previous
	 * one instead of nesting inside it.
	 */
	private final int base;
	private int tx, ty;
	private int clipX, clipY, clipW, clipH;
	private int color;
	private KFont font = KFont.getDefaultFont();

	public KGraphics(Bitmap target) {
		this(new Canvas(target), target.getWidth(), target.getHeight());
	}

	public KGraphics(Canvas canvas, int width, int height) {
		this.canvas = canvas;
		this.base = canvas.save();
		paint.setAntiAlias(true);
		setClip(0, 0, width, height);
		setColor(0);
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public void translate(int x, int y) {
		tx += x;
		ty += y;
	}

	public int getTranslateX() {
		return tx;
	}

	public int getTranslateY() {
		return ty;
	}

	/** Replaces the clip (in translated coordinates). */
	public void setClip(int x, int y, int w, int h) {
		// Stored in absolute coordinates, so the getters subtract the current translation. For
		// example, with tx 10, setClip(5, ...) stores 15, and after translate(5, 0) getClipX
		// returns 0.
		clipX = x + tx;
		clipY = y + ty;
		clipW = Math.max(0, w);
		clipH = Math.max(0, h);
		// Restoring to base drops the old clip, and the new save gives the next restore a point to
		// return to.
		canvas.restoreToCount(base);
		canvas.save();
		canvas.clipRect(clipX, clipY, clipX + clipW, clipY + clipH);
	}

	/** Intersects the clip with the rectangle. */
	public void clipRect(int x, int y, int w, int h) {
		int x1 = Math.max(clipX, x + tx), y1 = Math.max(clipY, y + ty);
		// For example, clip (0,0,100,100) with clipRect(80,80,50,50) gives (80,80,20,20). A
		// rectangle that does not overlap gives a negative size, which setClip turns into 0.
		int x2 = Math.min(clipX + clipW, x + tx + w), y2 = Math.min(clipY + clipH, y + ty + h);
		setClip(x1 - tx, y1 - ty, x2 - x1, y2 - y1);
	}

	public int getClipX() {
		return clipX - tx;
	}

	public int getClipY() {
		return clipY - ty;
	}

	public int getClipWidth() {
		return clipW;
	}

	public int getClipHeight() {
		return clipH;
	}

	public void setColor(int rgb) {
		// Alpha bits are dropped, so drawing is always opaque and getColor returns 0xRRGGBB.
		color = rgb & 0xFFFFFF;
		paint.setColor(0xFF000000 | color);
	}

	public int getColor() {
		return color;
	}

	public void setFont(KFont font) {
		this.font = font != null ? font : KFont.getDefaultFont();
	}

	public KFont getFont() {
		return font;
	}

	public void fillRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x + tx, y + ty, x + tx + w, y + ty + h, paint);
	}

	public void drawRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0);
		// The half-pixel offset centres the hairline on pixels, so the outline covers pixels x
		// through x + w.
		canvas.drawRect(x + tx + 0.5f, y + ty + 0.5f, x + tx + w + 0.5f, y + ty + h + 0.5f, paint);
		// Puts the style back to FILL, which drawLine then uses since it sets no style of its own.
		paint.setStyle(Paint.Style.FILL);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		canvas.drawLine(x1 + tx, y1 + ty, x2 + tx, y2 + ty, paint);
	}

	public void drawString(String s, int x, int y, int anchor) {
		if (s == null || s.length() == 0) return;
		// The lattice font draws all but single ASCII characters, which it hands back here.
		if (KFont.getFontLattice() != null && KFont.getFontLattice().isInUse()
				&& !(s.length() == 1 && s.charAt(0) < 128)) {
			// Anchoring uses the KFont's width and height, not Paint's metrics.
			KFont.getFontLattice().drawString(this, s, anchorX(x, font.stringWidth(s), anchor), anchorY(y, font.getHeight(), anchor));
			return;
		}
		paint.setTypeface(font.getTypeface());
		paint.setTextSize(font.getSize());
		paint.setFakeBoldText(font.isBOLD());
		paint.setUnderlineText(font.isUNDERLINED());
		Paint.FontMetrics fm = paint.getFontMetrics();
		// fm.top is negative, so a top edge at y gives baseline y - fm.top. For example, TOP at y
		// 10 with fm.top -15 puts the baseline at 25.
		int h = (int) (fm.bottom - fm.top);
		int left = anchorX(x, (int) paint.measureText(s), anchor);
		float baseline;
		if ((anchor & BASELINE) != 0) {
			baseline = y;
		} else {
			baseline = anchorY(y, h, anchor) - fm.top;
		}
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(s, left + tx, baseline + ty, paint);
		// The Paint is shared, so bold and underline are reset to keep later text plain.
		paint.setFakeBoldText(false);
		paint.setUnderlineText(false);
	}

	public void drawImage(Bitmap img, int x, int y, int anchor) {
		if (img == null) return;
		canvas.drawBitmap(img, anchorX(x, img.getWidth(), anchor) + tx, anchorY(y, img.getHeight(), anchor) + ty, null);
	}

	/** Draws a region of src (transform 0 only: the transitions use no other). */
	public void drawRegion(Bitmap src, int xSrc, int ySrc, int w, int h, int transform, int xDst, int yDst, int anchor) {
		if (src == null || w <= 0 || h <= 0) return;
		int x = anchorX(xDst, w, anchor) + tx, y = anchorY(yDst, h, anchor) + ty;
		// The transform argument is not read; the region is copied 1:1.
		canvas.drawBitmap(src, new Rect(xSrc, ySrc, xSrc + w, ySrc + h), new Rect(x, y, x + w, y + h), null);
	}

	private static int anchorX(int x, int w, int anchor) {
		// HCENTER wins over RIGHT, and with neither the x is the left edge. For example, x 100, w
		// 40 and HCENTER give 80.
		if ((anchor & HCENTER) != 0) return x - w / 2;
		if ((anchor & RIGHT) != 0) return x - w;
		return x;
	}

	private static int anchorY(int y, int h, int anchor) {
		// VCENTER wins over BOTTOM, and otherwise y is the top edge, BASELINE included.
		if ((anchor & VCENTER) != 0) return y - h / 2;
		if ((anchor & BOTTOM) != 0) return y - h;
		return y;
	}
}
