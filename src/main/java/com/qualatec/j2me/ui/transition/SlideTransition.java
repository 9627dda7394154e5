/*
 * Animates a slide between two screen bitmaps, one frame per process call. init sets the sliding
 * region, inset by offset on every side, and crops it from the new image when state is true or
 * from the old image otherwise. It also sets a start offset one image width or height away on the
 * side given by direction, and may crop the bottom bar area from the new image. process must run
 * after init; each call draws a frame and returns true once the slide has finished.
 */
package com.qualatec.j2me.ui.transition;

import android.graphics.Bitmap;

import com.qualatec.j2me.ui.core.Ui;
import com.qualatec.j2me.ui.lcdui.KGraphics;
import com.qualatec.j2me.ui.lcdui.KImage;
import com.qualatec.j2me.ui.support.Alignment;

public class SlideTransition implements Transition
{

    private int x;

    private int y;

    private int width;

    private int height;

    /**
     * Start offset of the incoming image; halved each frame when state is true.
     */
    private int xOffset;

    private int yOffset;

    /**
     * Outgoing step, set to plus or minus 1 by init and doubled each frame when state is false.
     */
    private int xOffset1;

    private int yOffset1;

    private int offset;

    protected Bitmap regionImage, oldImage, newImage;

    protected Bitmap barImage;

    private int barX, barY, barWidth, barHeight;    

    private boolean state;

    private boolean dif;

    private Alignment direction;

    public SlideTransition(Alignment direction, boolean dif, int offset)
    {
        this.direction = direction;
        this.dif = dif;
        this.offset = offset;
    }

    public void init(Bitmap oldImage, Bitmap newImage, int x, int y, int width, int height, boolean state)
    {
        this.oldImage = oldImage;
        this.newImage = newImage;
        this.x = offset + x;
        this.y = offset + y;
        // Trims offset from both sides, e.g. width 240 and offset 10 give a region of width 220
        // starting at x + 10.
        this.width = width - offset * 2;
        this.height = height - offset * 2;
        this.state = state;
        regionImage = KImage.createImage(state ? newImage : oldImage, this.x, this.y, this.width, this.height, 0);
        this.xOffset = 0;
        this.yOffset = 0;
        if (direction.isLeft())
        {
            // Integer halving truncates toward zero, so -240 runs -120, -60, -30, -15, -7, -3, -1,
            // 0 and always reaches the end.
            this.xOffset = -newImage.getWidth();
            this.xOffset1 = 1;
        }
        else if (direction.isRight())
        {
            this.xOffset = newImage.getWidth();
            this.xOffset1 = -1;
        }
        else if (direction.isTop())
        {
            this.yOffset = -newImage.getHeight();
            this.yOffset1 = 1;
        }
        else if (direction.isBottom())
        {
            this.yOffset = newImage.getHeight();
            this.yOffset1 = -1;
        }
        
        // The bar strip is cropped only for a region smaller than the desktop that is not placed
        // at the origin; process redraws it above the old image.
        if (width < Ui.getCanvas().getDesktop().getWidth() && 
                height < Ui.getCanvas().getDesktop().getHeight() &&
                !(x == 0 && y == 0))
        {
            barX = Ui.getCanvas().getDesktop().getCurrentScreen().getBottomBar().getDisplayX();
            barY = Ui.getCanvas().getDesktop().getCurrentScreen().getBottomBar().getDisplayY();
            barWidth = Ui.getCanvas().getDesktop().getCurrentScreen().getBottomBar().getWidth();
            barHeight = Ui.getCanvas().getDesktop().getCurrentScreen().getBottomBar().getHeight();
            barImage = KImage.createImage(newImage, barX, barY, barWidth, barHeight, 0);
        }
    }

    public boolean process(KGraphics g)
    {
        boolean result = false;
        if (state)
        {
            // Halving before drawing means the first frame already shows the image halfway in.
            this.xOffset = this.xOffset / 2;
            this.yOffset = this.yOffset / 2;
            //draw oldImage
            g.drawImage(oldImage, 0, 0, 0);
            if (barImage != null)
            {
                g.drawImage(barImage, barX, barY, 0);
            }
            //draw moving image
            if (width == 0 || height == 0)
            {
                // An inset that leaves no area slides the whole new image instead of the region.
                g.drawImage(newImage, xOffset, yOffset, 0);
            }
            else
            {
                g.drawImage(regionImage, xOffset + x, yOffset + y, 0);
            }
            
            if (xOffset == 0 && yOffset == 0)
            {
                // Drawing the full new image at zero offset leaves the final frame exact.
                g.drawImage(newImage, 0, 0, 0);
            }

            if (xOffset == 0 && yOffset == 0)
            {
                result = true;
            }
        }
        else if (dif)
        {
            // The step runs 2, 4, 8 and so on, and the region moves opposite to its start side
            // because the step is subtracted.
            this.xOffset1 = this.xOffset1 * 2;
            this.yOffset1 = this.yOffset1 * 2;
            //draw new image
            g.drawImage(newImage, 0, 0, 0);
            //draw moving image
            if (width == 0 || height == 0)
            {
                g.drawImage(oldImage, -xOffset1, -yOffset1, 0);
            }
            else
            {
                g.drawImage(regionImage, x - xOffset1, y - yOffset1, 0);
            }
            if (x + width - xOffset1 < 0 || y + height - yOffset1 < 0)
            {
                g.drawImage(newImage, xOffset, yOffset, 0);
            }
            if (direction.isLeft() || direction.isTop())
            {
                if (x + width - xOffset1 < 0 || y + height - yOffset1 < 0)
                {
                    result = true;
                }
            }
            else
            {
                // For right or bottom the step is negative, so the slide ends once the region's
                // left or top edge has passed the canvas edge.
                if (Ui.getCanvas().getWidth() - x + xOffset1 < 0 || Ui.getCanvas().getHeight() - y + yOffset1 < 0)
                {
                    result = true;
                }
            }
        }
        else
        {
            // Here the region moves toward its start side, with the step added.
            this.xOffset1 = xOffset1 * 2;
            this.yOffset1 = yOffset1 * 2;
            //draw new image
            g.drawImage(newImage, 0, 0, 0);
            //draw moving image
            if (width == 0 || height == 0)
            {
                g.drawImage(oldImage, xOffset1, yOffset1, 0);
            }
            else
            {
                g.drawImage(regionImage, xOffset1 + x, yOffset1 + y, 0);
            }
            // Ends once the step reaches the image size, e.g. width 240 finishes at 256 after
            // eight calls.
            if (Math.abs(xOffset1) >= Math.abs(xOffset) && Math.abs(yOffset1) >= Math.abs(yOffset))
            {
                g.drawImage(newImage, xOffset, yOffset, 0);
            }
            if (Math.abs(xOffset1) >= Math.abs(xOffset) && Math.abs(yOffset1) >= Math.abs(yOffset))
            {
                result = true;
            }
        }
        return result;
    }
}
