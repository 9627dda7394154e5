/*
 * Draws the left part of a foreground bitmap, stretched to the view, in proportion to a progress
 * value, and sets that value from touches. The stretched copy is cached and built again only when
 * the view size changes. The value starts at 50, and setProgress stores it without redrawing.
 */
package com.milavia.player;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ProgressView extends ImageView implements View.OnTouchListener
{
	private Bitmap m_bmpFore;
	private Bitmap m_bmpResized;
	private OnProgressChangeListener m_listener;
	private int m_nMax=100;
	private int m_nProgress;
	
	private int m_nViewW;
	private int m_nViewH;

	public ProgressView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		this.setOnTouchListener(this);
		m_nProgress = 50;
	}
	
	public void setForegroundBmp(int resID)
	{
		// An ID of -1 leaves the bitmap as it was.
		if(resID != -1)
		{
			Resources res = getContext().getResources();
			m_bmpFore = BitmapFactory.decodeResource(res, resID);
		}
	}
	
	public void setChangeListener(OnProgressChangeListener listener)
	{
		m_listener = listener;
	}
	
	public int getProgress()
	{
		return m_nProgress;
	}
	
	public void setProgress(int value)
	{
		m_nProgress = value;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		if(m_bmpFore==null)
			return;

		// The cached size starts at 0, so the first draw of a view that has a size builds the
		// copy.
		if(m_nViewW!=this.getWidth() || m_nViewH!=this.getHeight())
		{
			int bmpW = m_bmpFore.getWidth();
			int bmpH = m_bmpFore.getHeight();
			m_nViewW = this.getWidth();
			m_nViewH = this.getHeight();
			
			Matrix matrix = new Matrix();
			// Scales each axis separately, so the aspect ratio is not kept; a 100x10 bitmap in a
			// 300x20 view is scaled by 3 and 2.
			matrix.postScale((float)(m_nViewW)/(float)bmpW, (float)(m_nViewH)/(float)bmpH);
			m_bmpResized = Bitmap.createBitmap(m_bmpFore, 0, 0, bmpW, bmpH, matrix, true);
		}

		if(m_bmpResized == null)
			return;
		
		float fScale = (float)m_nProgress/(float)m_nMax;
		Rect rectDest = new Rect(0, 0, (int)(fScale*m_nViewW), m_nViewH);
		
		// Uses the same rect as source and destination because the resized bitmap matches the view
		// size, so this crops its left part without stretching; a progress of 25 on a 400 px view
		// shows 0 to 100.
		canvas.drawBitmap(m_bmpResized, rectDest, rectDest, null);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		float x = event.getX();
		// Follows the touch whatever the listener returns, held to 0..100 past either edge.
		m_nProgress = Math.max(0, Math.min(100, (int)(x*100/this.getWidth())));
		if(m_listener!=null)
			m_listener.onChange(m_nProgress);
		this.invalidate();

		return true;
	}
}
