/*
 * Receives a bitmap whose src rectangle is to be drawn, scaled, into dst.
 */
package com.qualatec.j2me.ui.core;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface TouchCallback {
	void drawTouchBitmap(Bitmap bitmap,Rect src,Rect dst);
}
