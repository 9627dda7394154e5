/*
 * Draws the current video frame with OpenGL ES 1.x as one textured quad. initPalette works out the
 * quad's corners from image, fit and view sizes and allocates a direct buffer of fitW*fitH*2
 * bytes; putImgData copies frame bytes into it; onDrawFrame uploads it as an RGB 565 texture and
 * draws it as a triangle strip. These methods are synchronized because the GL thread draws while
 * other threads update sizes and pixels. On surface creation it also stores, once, whether
 * GL_VERSION contains "2.0".
 */
package com.milavia.player;

import android.opengl.GLSurfaceView;

import com.milavia.config.Prefers;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FunplayerRender  implements  GLSurfaceView.Renderer
{

	float[] mSquareCoords;
	
	float[] mTexCoords;
	
	/**
	 * Half-size of the starting quad: corners at plus or minus 0.5 until initPalette sets real
	 * ones.
	 */
	float x = 0.5f;
	/**
	 * Extra scale applied to every corner.
	 */
	float mRatio = 1.0f;

	
	
	int mViewW;
	int mViewH;
	int mTexWidth;
	int mTexHeight;
	int mTexFitW;
	int mTexFitH;
	boolean mZoom;
	int[] mTextures;

	FloatBuffer mSquareBuff;

	ByteBuffer mByteBuffer;
	/**
	 * Tells the GL thread to rebuild the vertex buffer from mSquareCoords.
	 */
	boolean mSquareCoordsChanged;
	

	public FunplayerRender() {
		mSquareCoords  = new float[]
		{
			-1.0f*  x,  -1.0f*  x,   0.0f,
			x,   -1.0f*  x, 0.0f,
			-1.0f*  x,    x,  0.0f,
			x,    x,  0.0f, 
		};
		
		// Texture row 0 goes to the top vertices, so the first row of the frame is drawn at the
		// top.
		mTexCoords = new float[]
		{
			0.0f,1.0f,
			1.0f,1.0f,
			0.0f, 0.0f,
			1.0f,0.0f
		};

	}


	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);  
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
        
        // The vertex buffer is rebuilt here because initPalette runs off the GL thread.
        if( mSquareCoordsChanged)
        {
			mSquareBuff = makeFloatBuffer(mSquareCoords);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mSquareBuff);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			mSquareCoordsChanged = false;
        }
		

		if( mByteBuffer != null)
		{
			// The texture is re-specified each frame at fit size, two bytes per pixel; nothing is
			// drawn until a buffer exists.
			gl.glTexImage2D(GL10.GL_TEXTURE_2D,0,GL10.GL_RGB,mTexFitW,mTexFitH,0,GL10.GL_RGB,GL10.GL_UNSIGNED_SHORT_5_6_5,mByteBuffer);		
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		}
	}


	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) 
	{
		gl.glClearColor(0.0f,0.0f,0.0f,1.0f);  
        gl.glViewport(0, 0, w, h);
	}


	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		initTexFit(gl);
		
		mSquareBuff = makeFloatBuffer(mSquareCoords);
		FloatBuffer  texBuff = makeFloatBuffer(mTexCoords);

		gl.glDisable(GL10.GL_LIGHTING);  
		gl.glDisable(GL10.GL_CULL_FACE);  
		gl.glDisable(GL10.GL_DEPTH_BUFFER_BIT);  
		gl.glDisable(GL10.GL_DEPTH_TEST);  
		gl.glDisable(GL10.GL_DITHER);  
		gl.glEnable(GL10.GL_TEXTURE_2D);  
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mSquareBuff);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,texBuff); 
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
 
	
        createTexture(gl);
	}


	/**
	 * Ignored until initPalette has allocated the buffer; arrColors must not be longer than its
	 * capacity. A null array drops the buffer and sizes, so drawing stops and the next initPalette
	 * rebuilds everything.
	 */
	public synchronized void putImgData(byte[] arrColors)
	{
		if( mByteBuffer == null)
		{
			return;
		}
		
		if( arrColors != null)
		{
			((Buffer) mByteBuffer).clear();
			mByteBuffer.put(arrColors);
			((Buffer) mByteBuffer).position(0);
		}
		else
		{
			mByteBuffer = null;
			mTexHeight = 0;
			mTexWidth = 0;
		}
		
	}
	
		/**
		 * Rejects non-positive sizes and returns early when nothing changed (ratio within 0.01).
		 * Without zoom, an image that fits is shown at its own size: 320x240 in an 800x480 view
		 * gives scales 0.4 and 0.5. Otherwise it is letterboxed: 640x480 in 800x480 gives x =
		 * 480*1.333/800 = 0.8, y = 1.
		 */
		public synchronized void initPalette(int nWidth, int nHeight,int nWidthFit, int nHeightFit, int nViewW, int nViewH, boolean bZoomTemp, float fRatio)
	{
			if( (nHeight <= 0) || (nWidth <= 0) || (nViewH <= 0) || (nViewW <= 0)) { return; }
			if( mTexHeight == nHeight && mTexWidth == nWidth&&
					nViewH == mViewH && nViewW == mViewW &&
					mZoom == bZoomTemp &&
					Math.abs(mRatio - fRatio) < 0.01)
					{ return; }
			
			mTexHeight = nHeight;
			mTexWidth = nWidth;
			mTexFitW = nWidthFit;
			mTexFitH = nHeightFit;
			mViewW = nViewW;
			mViewH = nViewH;
			mZoom = bZoomTemp;
			mRatio = fRatio;
			if( mByteBuffer == null || mByteBuffer.capacity() != mTexFitW*mTexFitH*2)
			{
				mByteBuffer = ByteBuffer.allocateDirect(mTexFitW*mTexFitH*2);
			}

			float fXScale = 1;
			float fYScale = 1;
			float fImgRatio = (float)nWidth/(float)nHeight; 
			if( (!mZoom) && (mViewH >= mTexHeight) && (mViewW >= mTexWidth))
			{
					fXScale = (float)nWidth/(float)mViewW; 
					fYScale = (float)nHeight/(float)mViewH;
					mSquareCoordsChanged = true;

			}
			else
			{
				float fViewRatio = (float) mViewW/(float)mViewH;
				if( fViewRatio >= fImgRatio )
				{
					fXScale = ((float)mViewH*fImgRatio)/(float)mViewW;
					mSquareCoordsChanged = true;
				}
				else
				{
					fYScale = (float)mViewW/((float)mViewH*fImgRatio);
					mSquareCoordsChanged = true;
				}
			}
			
			if( mSquareCoordsChanged)
			{
				// Stretches the quad by fit/actual size so the image part of the larger texture
				// covers the computed area, e.g. width 320 with fit 512 multiplies x by 1.6.
				fXScale *= ((float)this.mTexFitW)/mTexWidth;
				fYScale *= ((float)this.mTexFitH)/mTexHeight;
				mSquareCoords[0] = -1*fXScale*mRatio;
				mSquareCoords[1] = -1*fYScale*mRatio;
				mSquareCoords[3] = fXScale*mRatio;
				mSquareCoords[4] = -1*fYScale*mRatio;
				mSquareCoords[6] = -1*fXScale*mRatio;
				mSquareCoords[7] = fYScale*mRatio;
				mSquareCoords[9] = fXScale*mRatio;
				mSquareCoords[10] = fYScale*mRatio;
			}
			
		}
		
		/**
		 * Decides only while the stored value is -1: 0 when the version string contains "2.0", 1
		 * otherwise.
		 */
		private void initTexFit(GL10 gl)
		{
			int nOpenglFit = Prefers.getThis().getOpenglFit();
			if( nOpenglFit != -1) { return; }
			
			 String version = gl.glGetString(GL10.GL_VERSION);
			 if( version == null || version.indexOf("2.0") == -1)
			 {
				 Prefers.getThis().setOpenglFit(1);
			 }
			 else
			 {
				 Prefers.getThis().setOpenglFit(0);
			 }
		}
	
	/**
	 * Called for each new surface; any old texture id is deleted first. Nearest minification,
	 * linear magnification, edges clamped, texels replace the fragment colour.
	 */
	private void createTexture(GL10 gl)
	{
		if(mTextures != null)
		{
			gl.glDeleteTextures(1, mTextures, 0);
		}
		
		mTextures = new  int[1];
		gl.glGenTextures(1, this.mTextures, 0);	
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);  
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);  
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,GL10.GL_REPLACE); 
	}
	
	/**
	 * GL pointer calls need a direct buffer in native byte order, four bytes per float, positioned
	 * at 0.
	 */
	private FloatBuffer makeFloatBuffer(float[] arr)
	{
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(arr);
		((Buffer) fb).position(0);
		return fb;     	
	}
}
