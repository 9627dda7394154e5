/*
 * Draws a horizontal slider from three bitmaps (track, filled part and thumb) and turns touches
 * into a position from 0 to 100. A touch first asks the listener and moves the slider only if the
 * listener returns true or none is set; setProgress moves it from code without asking. Nothing is
 * drawn until setBmpResource has loaded all three bitmaps.
 */
package com.milavia.player;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PlaySliderView extends ImageView implements View.OnTouchListener
{
	Bitmap m_bmpSlider;
	Bitmap m_bmpSliderUsed;
	Bitmap m_bmpSliderThumb;
	
	int m_nProgress=0;
	int m_nMax=100;

	OnProgressChangeListener mListener;
	public PlaySliderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		this.setOnTouchListener(this);
	}
	
	public void setChangeListener(OnProgressChangeListener listener)
	{
		mListener = listener;
	}
	
	public void setBmpResource(int slider, int sliderUsedID, int sliderThumb)
	{
		Resources res = getContext().getResources();
		// An ID of -1 skips that bitmap and keeps any earlier one, so a call can update only some
		// of them.
		if(slider != -1)
			m_bmpSlider = BitmapFactory.decodeResource(res, slider);
		if(sliderUsedID != -1)
			m_bmpSliderUsed = BitmapFactory.decodeResource(res, sliderUsedID);
		if(sliderThumb != -1)
			m_bmpSliderThumb = BitmapFactory.decodeResource(res, sliderThumb);
	}
	public void setProgress(int nProgress)
	{
		// Redraws only when the value changes.
		if(m_nProgress!=nProgress)
		{
			m_nProgress = nProgress;
			this.invalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		if(m_bmpSlider==null || m_bmpSliderUsed==null || m_bmpSliderThumb==null)
			return;
		
		final int nViewWidth = this.getWidth();
		final int nViewHeight = this.getHeight();

		// Fraction filled; m_nMax stays 100, so a progress of 30 gives 0.3.
		final float fScale = (float)m_nProgress/(float)m_nMax;
		
		//draw slider bg
		final int nHeight = m_bmpSlider.getHeight();
		// Centres the track vertically and stretches it across the full view width.
		int nTop = (nViewHeight - nHeight) / 2;
		Rect rectDest = new Rect(0, nTop, nViewWidth, nTop+nHeight);
		Rect rectSrc = new Rect(0, 0, m_bmpSlider.getWidth(), nHeight);
		canvas.drawBitmap(m_bmpSlider, rectSrc, rectDest, null);
		
		//draw slider used
		rectDest.right = (int)(nViewWidth*fScale);
		rectSrc.right = (int)(m_bmpSliderUsed.getWidth()*fScale);
		canvas.drawBitmap(m_bmpSliderUsed, rectSrc, rectDest, null);
		
		//draw slider thumb
		final int nWidth = m_bmpSliderThumb.getWidth();
		// The thumb's right edge sits at the end of the fill, and near the left end the thumb is
		// pinned to the start of the view; with a 20 px thumb, a fill end of 60 gives 40 to 60,
		// and a fill end of 10 gives 0 to 20.
		if(rectDest.right>nWidth)
		{
			rectDest.left = rectDest.right - nWidth;
		}
		else
		{
			rectDest.left = 0;
			rectDest.right = nWidth;
		}
		// The top and bottom still come from the track's source rect, so the thumb's full width is
		// drawn at the track's height.
		rectSrc.right = m_bmpSliderThumb.getWidth();
		canvas.drawBitmap(m_bmpSliderThumb, rectSrc, rectDest, null);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		float x = event.getX();
		// Maps touch x to 0..100. For example, x = 50 on a 200 px view gives 25, and values past
		// the left or right edge are cut to 0 or 100.
		int progress = (int)(x*100/this.getWidth());
		// The check runs before clamping, so a touch past an edge when the slider is already at 0
		// or 100 still reaches the listener.
		if(progress!=m_nProgress)
		{
			if (progress > 100)
				progress = 100;
			if (progress < 0)
				progress = 0;
			
			boolean bRet = true;
			if(mListener!=null)
				bRet=mListener.onChange(progress);
			
			if(bRet)
			{
				m_nProgress = progress;
				this.invalidate();
			}
		}
		
		// Always consumes the event, so moves after the first touch keep arriving here.
		return true;
	}
}
