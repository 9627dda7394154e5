/*
 * Animates a rectangular region growing out of its centre, or shrinking into it. init copies the
 * region from the new image when state is true and from the old image when false, and may also
 * copy the bottom bar from the new image. Each process call draws one frame and returns true on
 * the last one. The step comes from k, which halves every frame, so the size changes fast at first
 * and slowly near the end. transImage does the scaling with clipped drawImage calls.
 */
package com.qualatec.j2me.ui.transition;

import android.graphics.Bitmap;

import com.qualatec.j2me.ui.core.Ui;
import com.qualatec.j2me.ui.lcdui.KGraphics;
import com.qualatec.j2me.ui.lcdui.KImage;

public class BubbleTransition implements Transition{

	/**
	 * Frame scale: n moves between 0 and time, and the region is drawn at n/time of its size.
	 */
	private int time;
	protected Bitmap regionImage;
	protected Bitmap oldImage;
	protected Bitmap newImage;
	protected Bitmap barImage;
	private int x, y, width, height;
	private int barX, barY, barWidth, barHeight;
	private boolean state;
	/**
	 * k is the distance left to go and n is the current size, both in units of time.
	 */
	private int k, n;

	public BubbleTransition(int time) {
		this.time = time;
	}

	public void init(Bitmap oldImage, Bitmap newImage, int x, int y, int width,
			int height, boolean state) {
		this.oldImage = oldImage;
		this.newImage = newImage;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.state = state;

		
		this.regionImage = KImage.createImage(this.state ? newImage : oldImage, this.x,
				this.y, this.width, this.height,0);
		
		
		this.n = 0;
		this.k = this.time;
		// The bottom bar is captured only for a region smaller than the desktop and not at its
		// origin; otherwise barImage is not set here.
		if (width < Ui.getCanvas().getDesktop().getWidth()
				&& height < Ui.getCanvas().getDesktop().getHeight()
				&& (x != 0 || y != 0)) {
			this.barX = Ui.getCanvas().getDesktop().getCurrentScreen()
					.getBottomBar().getDisplayX();
			this.barY = Ui.getCanvas().getDesktop().getCurrentScreen()
					.getBottomBar().getDisplayY();
			this.barWidth = Ui.getCanvas().getDesktop().getCurrentScreen()
					.getBottomBar().getWidth();
			this.barHeight = Ui.getCanvas().getDesktop().getCurrentScreen()
					.getBottomBar().getHeight();
			this.barImage = KImage.createImage(newImage, this.barX, this.barY,
					this.barWidth, this.barHeight,0);
		}
	}

	public boolean process(KGraphics g) {

		// Growing: with time 8, k goes 4, 2, 1, 0 and n goes 4, 6, 7, 8, so the fourth frame ends
		// the transition when n equals time.
		if (this.state) {
			this.k = this.k / 2;
			this.n = this.time - this.k;

			// The old screen is repainted in full each frame so the smaller previous frame is
			// covered; the bar from the new screen is then laid over it.
			g.drawImage(this.oldImage, 0, 0, 0);
			if (this.barImage != null) {
				g.drawImage(this.barImage, this.barX, this.barY, 0);
			}

			if (this.n <= this.time) {
				// Frames whose scaled size rounds to zero are skipped, since transImage divides by
				// the target width and height.
				if (this.width * this.n / this.time > 0
						&& this.height * this.n / this.time > 0) {
					// The left edge x + width/2 - scaled/2 keeps the region centred: width 100 at
					// n 4 of 8 scales to 50 and starts at x + 25.
					g.drawImage(this.scaleImage(this.regionImage, this.n, this.time),
							this.x + this.width / 2
							- this.width * this.n / this.time / 2, this.y
							+ this.height / 2 - this.height * this.n / this.time
							/ 2, 0);
	
					
				}
			}
			return this.n == this.time;
		} else {
			// Shrinking: n ends up equal to k, so with time 8 it goes 4, 2, 1, 0, and the frame
			// with n 0 shows only the new image.
			this.k = this.k / 2;
			this.n = this.time - this.k;
			this.n = this.time - this.n;

			if (this.n >= 0) {
				g.drawImage(this.newImage, 0, 0, 0);
				
				if (this.width * this.n / this.time > 0
						&& this.height * this.n / this.time > 0) {
					g.drawImage(this.scaleImage(this.regionImage, this.n, this.time),
							this.x + this.width / 2
							- this.width * this.n / this.time / 2, this.y
							+ this.height / 2 - this.height * this.n / this.time
							/ 2, 0);
				}

			}
			return this.n == 0;
		}
	}

	
	/**
	 * Scales both sides by scales1/scales2 with integer division: 100 px at 6/8 gives 75.
	 */
	public Bitmap scaleImage(Bitmap src, int scales1, int scales2) {
		
		return transImage(src,src.getWidth()*scales1/scales2,src.getHeight()*scales1/scales2);
		
	}
	
	/**
	 * Nearest-neighbour resize in two passes, columns then rows, using 16.16 fixed point. delta is
	 * source pixels per target pixel, and pos, started half a step in, is the source position
	 * sampled.
	 */
	public Bitmap transImage(Bitmap src, int width, int height) {

		int srcW = src.getWidth();
		int srcH = src.getHeight();

		int dstW = width;
		int dstH = height;

		// 先缩放源图的宽
		Bitmap tmp = KImage.createImage(dstW, srcH);
		KGraphics g = new KGraphics(tmp);
		
		int t = 16;
		int delta = (srcW << t) / dstW;
		int pos = delta/2;
		for (int x = 0; x < dstW; x++) {
			// Clipping to one column and shifting src left by pos>>16 puts source column pos>>16
			// at x. Going from 100 to 50 wide gives delta 2<<16 and samples columns 1, 3, 5 and so
			// on.
			g.setClip(x, 0, 1, srcH);
			// anchor TOP | LEFT
			g.drawImage(src, x - (pos >> t), 0, KGraphics.TOP | KGraphics.LEFT);
			pos += delta;
		}

		// 再缩放源图的高

		Bitmap dst = KImage.createImage(dstW, dstH);
		g = new KGraphics(dst);
		// The same pass runs vertically over the column-scaled tmp.
		delta = (srcH << t) / dstH;
		pos = delta/2;
		for (int y = 0; y < dstH; y++) {
			g.setClip(0, y, dstW, 1);
			g.drawImage(tmp, 0, y - (pos >> t), KGraphics.TOP | KGraphics.LEFT);
			pos += delta;
		}

		return dst;
	}
	
}
