/*
 * Animates a full-width band opening downward from row y, or closing up into it, while the content
 * below slides to make room. init records both screens, widens the band to the desktop, clips it
 * at the bottom bar and finds a scroll bar width to leave undrawn on the right. Each process call
 * halves xOffset and yOffset, draws one frame, and returns true once both reach 0. barX and barY
 * are shared by every instance.
 */
package com.qualatec.j2me.ui.transition;

import android.graphics.Bitmap;

import com.qualatec.j2me.ui.core.Ui;
import com.qualatec.j2me.ui.lcdui.KGraphics;
import com.qualatec.j2me.ui.widget.ScrollPane;
import com.qualatec.j2me.ui.widget.Widget;

public class ExpandTransition implements Transition {

	protected Bitmap oldImage;
	protected Bitmap newImage;
	/**
	 * Static, and read only while barY is 0, so every later instance keeps the first bar position
	 * captured (the desktop's bottom if that screen had no bottom bar).
	 */
	private static int barY;
	private static int barX;
	private int x, y, width, height, xOffset, yOffset, scrollX,scrollY;
	private boolean state;

	public void init(Bitmap oldImage, Bitmap newImage, int x, int y, int width,
			int height, boolean state) {
		this.oldImage = oldImage;
		this.newImage = newImage;
		this.x = x;
		this.y = y;
		// The band always spans the desktop width. The width argument only seeds xOffset, which
		// sets the frame count: 240 halves to 0 in eight frames.
		this.width = Ui.getCanvas().getDesktop().getWidth();
		this.height = height;
		this.state = state;
		this.xOffset = width;
		this.yOffset = height;

		if (barY == 0) {
			barX = Ui.getCanvas().getDesktop().getCurrentScreen()
					.getBottomBar().getDisplayX();
			barY = Ui.getCanvas().getDesktop().getCurrentScreen()
					.getBottomBar().getDisplayY();
			// A screen with no menus lays out no bottom bar: the region reaches the desktop's bottom.
			if (barY == 0)
				barY = Ui.getCanvas().getDesktop().getHeight();
		}
		// Keeps the band above the bar: with y 200, height 150 and barY 300, height and yOffset
		// become 100.
		if(yOffset + y > barY){
			yOffset = barY - y;
			this.height = barY - y;
		}
		// Walks the child chain to the first ScrollPane and takes its scroll bar width; drawRegion
		// then covers width - scrollX, so that column keeps the full new screen.
		if (width < Ui.getCanvas().getDesktop().getWidth()
				&& height < Ui.getCanvas().getDesktop().getHeight() && (x != 0 || y != 0)) {
			if (Ui.getCanvas().getDesktop().getCurrentScreen() != null) {
				Widget widget = Ui.getCanvas().getDesktop().getCurrentScreen()
						.getChild();
				while(!(widget instanceof ScrollPane) && widget != null) {
					widget = widget.getChild();
				}
				if (widget != null) {
					scrollX = ((ScrollPane) widget).getScrollBar().getWidth();
				}
			} else {
				scrollX = 0;
			}
		}
	}

	public boolean process(KGraphics g) {
		// A band clipped to nothing needs no animation.
		if(height == 0)
			return true;
		// Opening: the new screen is drawn whole, then the content below the band is redrawn
		// yOffset rows higher, hiding the band's lower part until yOffset reaches 0.
		if (state) {
			xOffset /= 2;
			yOffset /= 2;
			g.drawImage(newImage, 0, 0, 0);
			if (y + height - yOffset < barY) {
				if (y + height < barY) {
					g.drawRegion(newImage, 0, y + height, width - scrollX, barY
							- height - y, 0, 0, y + height - yOffset, 0);
				} else {
					// When the band reaches the bar there is no content below it, so a strip of
					// the old screen from row y, yOffset rows tall, covers the band's bottom
					// instead.
					if (barY - y - height + yOffset > 0) {

						g.drawRegion(oldImage, 0, y, width - scrollX, barY - y
								- height + yOffset, 0, 0, y + height - yOffset,
								0);
					}

				}
				if (xOffset == 0 && yOffset == 0){ // 展开完毕
					g.drawImage(newImage, 0, 0, 0); 
				}
				return (xOffset == 0 && yOffset == 0);
			} else {
				g.drawImage(newImage, 0, 0, 0);
				return true;
			}
		} else {
			// Closing: the top yOffset rows of the old band stay at y, and the new screen from row
			// y is drawn yOffset rows lower beneath them. Drawing stops once either offset reaches
			// 0, but the transition completes only when both do.
			xOffset /= 2;
			yOffset /= 2;
			g.drawImage(newImage, 0, 0, 0);
			if (xOffset != 0 && yOffset != 0) {
				if (y + yOffset < barY) {
					g.drawRegion(oldImage, 0, y, width - scrollX, yOffset, 0, 0,
							y, 0);
				} else {
					g.drawRegion(oldImage, 0, y, width - scrollX,
							barY - y, 0, 0, y, 0);
				}
				if (y + yOffset < barY) {
					g.drawRegion(newImage, 0, y, width - scrollX, barY - yOffset
							- y, 0, 0, y + yOffset, 0);
				}
			} 
			return (xOffset == 0 && yOffset == 0);
		}
	}

	
}
