/*
 * Transitions are set up once by init, then process draws frames until it returns true.
 */
package com.qualatec.j2me.ui.transition;

import android.graphics.Bitmap;

import com.qualatec.j2me.ui.lcdui.KGraphics;

public interface Transition
{
    void init(Bitmap oldImage, Bitmap newImage, int x, int y, int width, int height, boolean state);

    boolean process(KGraphics g);
}
