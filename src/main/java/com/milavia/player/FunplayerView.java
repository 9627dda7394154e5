/*
 * Shows picture frames through an OpenGL renderer that draws only when asked. A caller gives the
 * picture sizes and a frame buffer to setPicSize, then calls draw, which passes the buffer to the
 * renderer and requests a render. Drawing and renderer setup both depend on m_bCreated, which is
 * set in surfaceCreated and cleared in surfaceDestroyed. Zoom, the scale ratio, the picture sizes
 * and the view size all go into the renderer's initPalette, which is called again when any of them
 * changes.
 */
package com.milavia.player;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

public class FunplayerView extends GLSurfaceView
{
	boolean m_bZoom;
	boolean m_bCreated;
	/**
	 * Frame buffer stored by setPicSize; draw passes whatever array was stored last.
	 */
	byte[] m_nColors;
    /**
     * Scale ratio, which changeRatio keeps between 0.2 and 1.
     */
    float m_fRatio = 1.0f;
    FunplayerRender mRender;
    OnViewChangeListener mListener;
	
    int m_nImgW;
    int m_nImgH;
    int m_nImgFitW;
    int m_nImgFitH;
    
	public FunplayerView(Context context)
	{
		super(context);
	}

	public FunplayerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mRender = new FunplayerRender();
	    setRenderer(mRender);
	    // Frames appear only after requestRender, which draw calls.
	    setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	public void setViewChangeListener(OnViewChangeListener listener)
	{
		mListener = listener;
	}
	
	public void draw()
	{
		if(m_bCreated)
		{
			mRender.putImgData(m_nColors);
			requestRender();
		}
	}

	public synchronized boolean changeRatio(boolean bAdd)
	{
		final float fStep = 0.2f;
		float fNewRatio;
		if(bAdd)
			fNewRatio = m_fRatio + fStep;
		else
			fNewRatio = m_fRatio - fStep;
		
		// Steps that would leave the 0.2 to 1 range are refused and the old ratio is kept; for
		// example, adding at 1.0 gives 1.2 and returns false.
		if(fNewRatio > 1 || fNewRatio < fStep)
			return false;

		m_fRatio = fNewRatio;
		
		if(m_bCreated)
		{
			mRender.initPalette(m_nImgW, m_nImgH, m_nImgFitW, m_nImgFitH,
					getWidth(), getHeight(), m_bZoom, m_fRatio);
			draw();
		}
		
		return true;
	}

	public synchronized void setVideoProperty(boolean bZoom)
	{
		m_bZoom = bZoom;
		
		if(m_bCreated)
		{
			mRender.initPalette(m_nImgW, m_nImgH, m_nImgFitW, m_nImgFitH,
					getWidth(), getHeight(), m_bZoom, m_fRatio);
			draw();
		}
	}

	public synchronized void setPicSize(int nPicWidth, int nPicHeight, int nPicFitW, int nPicFitH, byte[] data)
	{
		m_nImgW = nPicWidth;
		m_nImgH = nPicHeight;
		m_nImgFitW = nPicFitW;
		m_nImgFitH = nPicFitH;
		m_nColors = data;
		
		// Only sets up the renderer here; no frame is requested until draw is called.
		if(m_bCreated)
		{
			mRender.initPalette(m_nImgW, m_nImgH, m_nImgFitW, m_nImgFitH,
					getWidth(), getHeight(), m_bZoom, m_fRatio);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		super.surfaceCreated(holder);
		
		// Set before the listener runs, so any draw or setPicSize call made from it already
		// reaches the renderer.
		m_bCreated = true;
		
		if(mListener!=null)
			mListener.onCreated();
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		super.surfaceDestroyed(holder);
		
		m_bCreated = false;
	}

	@Override
	public synchronized void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
		super.surfaceChanged(holder, format, w, h);
		
		// Sets up the renderer again for the new view size and redraws the current frame.
		mRender.initPalette(m_nImgW, m_nImgH, m_nImgFitW, m_nImgFitH,
				getWidth(), getHeight(), m_bZoom, m_fRatio);
		
		draw();
	}
}
