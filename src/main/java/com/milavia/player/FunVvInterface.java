/*
 * Drives a native media engine from Java: native calls open, start, pause, seek and stop a stream,
 * and status events arriving at statsChanged build the AudioTrack and the video frame buffer. A
 * PlayThread reads PCM blocks from the engine, writes them to the AudioTrack and records each
 * block's sample time in the AudioPlay ring. Periodic AudioTrack notifications consume those times
 * to advance m_currentPlayTime, and that clock paces video frames in videoOut. The caller's
 * thread, the play thread and the callbacks share m_playStatus, mStop, mPlayThreading and the ring
 * counters, which is why those fields are volatile.
 */
package com.milavia.player;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.milavia.config.Define;
import com.milavia.config.MyEnvironment;
import com.milavia.config.Prefers;

import java.io.File;

public class FunVvInterface implements IPlayer, AudioTrack.OnPlaybackPositionUpdateListener
{
	private static final String TAG = "FunVvInterface";
	AudioPlay audio = new AudioPlay();
	VideoPlay video = new VideoPlay();
	PlayItemInfo mPlayItemInfo;
	/**
	 * Play clock: the sample time of the last block the AudioTrack reported played, or the target
	 * of the last accepted seek; video frames are drawn once their time is at or below it.
	 */
	int m_currentPlayTime = 0;
	AudioTrack m_audioTrack;
	FunplayerView m_vView;
	Handler m_msgHandler;
	Context mContext;
	/**
	 * Makes fvi_init call playInit only once; later calls are ignored even with another context.
	 */
	boolean m_bInited = false;
	
    /**
     * Timestamp ring for written audio blocks. m_nAudioBlockCur counts blocks written and
     * m_nAudioBlockUsed counts blocks played. Both only grow, and slot = counter %
     * nSampleBlockCount.
     */
    private class AudioPlay
    {
    	/**
    	 * Ring capacity: the play thread stops writing while 50 blocks are written but not yet
    	 * reported played.
    	 */
    	final int nSampleBlockCount = 50;
    	
    	/**
    	 * Bytes per sample frame: 2 for mono 16-bit, set to 4 for stereo in statsChanged; used to
    	 * turn a block's byte count into a frame count.
    	 */
    	int m_nSampleBytes = 2;
    	volatile int m_nAudioBlockUsed = 0;
    	volatile int m_nAudioBlockCur = 0;
    	int mDataBufSize = 0;
    	int m_nAudioSampleAttr[] = new int[nSampleBlockCount];
    	boolean m_bFirstAudiotrackWrite = true;	
    	/**
    	 * Set once the AudioTrack exists; the play thread sleeps until then.
    	 */
    	volatile boolean mInitedAttr = false;
    	int nVolume = 100;
    	
		/**
		 * nVolume is kept across a reset; stale ring slots are harmless because both counters
		 * restart at 0 and each slot is written before it is read.
		 */
		public void reset()
    	{
    		m_nSampleBytes = 2;
    		m_nAudioBlockUsed = 0;
    		m_nAudioBlockCur = 0;
    		mDataBufSize = 0;
			m_bFirstAudiotrackWrite = true;	
			mInitedAttr = false;
    	}
		
		/**
		 * True when every written block has been reported played, including before anything is
		 * written.
		 */
		public boolean isEmpty()
		{
			return m_nAudioBlockUsed >= m_nAudioBlockCur;
		}
    }
    
    /**
     * State of the current video frame: bExistData means arrColors holds a decoded frame, timed at
     * lSampleTime, that has not been drawn yet.
     */
    private class VideoPlay
    {
    	public boolean bVideo = false;
    	public int nVideoWidth = 0;
    	public int nVideoHeight = 0;
    	public int nVideoFitW = 0;
    	public int nVideoFitH = 0;
    	public boolean bExistData = false;
    	/**
    	 * Holds nVideoFitW*nVideoFitH*2 bytes, two per pixel; the same array is handed to the view
    	 * through setPicSize, so reading a frame into it changes what the view draws.
    	 */
    	public byte[] arrColors = null;
    	public int lSampleTime;
    	
    	public void reset()
    	{
    		nVideoHeight = 0;
        	nVideoWidth = 0;
        	nVideoFitW = 0;
        	nVideoFitH = 0;
        	bExistData = false;
        	arrColors = null;
        	lSampleTime = 0;
    	}
    }
	
	Thread m_playThread;
	@Override
	public boolean isOSPlayer()
	{
		return false;
	}

	private native void playInit(String filesDir);
	private native void playOpen(String url, boolean bUseOpengl);
	private native void playQuit();
	private native void playStop();
	private native void playPause();
	private native void playStart();
	private native void playSeek(int nPos);
	private native void setIAP(int nType);
	private native void setProxy(String sProxyHost, int nPort);
	private native int getAudioChannels();
	private native int getAudioSamplesPerSec();
	private native int getVideoWidth();
	private native int getVideoHeight();
	private native int readAudioSample(byte[] pData, int nSize);
	private native int readVideoSample(byte[] pData, int nSize);
	private native boolean bSeekAble();	
	private native int getDuration();
	private native int getAudioSampleTime();
	private native int getVideoSampleTime();
	private native int getMinAudioBuf();
	private native int getStreamPersent();
	private native boolean bVideo();
	private native int getVideoFitWidth();
	private native int getVideoFitHeight();	
	
	@Override
	public void fvi_init(Context context)
	{
		if( !m_bInited )
		{
			mContext = context;
			File dirFiles = mContext.getFilesDir();
			if (!dirFiles.exists()){ dirFiles.mkdir();}
			playInit(dirFiles.getAbsolutePath());
			m_bInited = true;
		}	
	}
	
	/**
	 * Resends the current frame size and buffer so a view attached during playback can draw
	 * without waiting for a new format event; the argument must be a FunplayerView or the cast
	 * throws.
	 */
	@Override
	public void setVideoView(View vView)
	{	
		m_vView = (FunplayerView) vView;
		
		if( video.arrColors != null && m_playStatus != FCCB_STATUS_STOP)
		{
			m_vView.setPicSize(video.nVideoWidth, video.nVideoHeight, video.nVideoFitW, video.nVideoFitH, video.arrColors);
		}
	}
	
	
	/**
	 * Only bStretch is used; m_vView must already be set.
	 */
	@Override
	public void fvi_setViewPro(boolean bUserOpengl, boolean bStretch, boolean bFull)
	{
		m_vView.setVideoProperty(bStretch);
	}
	
	
	@Override
	public void setMsgHandler(Handler handler)
	{
		m_msgHandler = handler; 
	}
	
	/**
	 * Clamps to 0..100 and maps linearly onto the track's gain range, e.g. with min 0.0 and max
	 * 1.0, volume 40 gives 0.4. The value is stored even without a track so statsChanged applies
	 * it once the track is built.
	 */
	@Override
	public void setVolum(int nVolume)
	{
		if(nVolume > 100) {nVolume = 100;}
		if(nVolume < 0) {nVolume = 0;}
		audio.nVolume  = nVolume;
		if( m_audioTrack != null)
		{
			float fMax = AudioTrack.getMaxVolume();
			float fMin = AudioTrack.getMinVolume();
			float fDest = fMin + (fMax - fMin)*nVolume/100;
			m_audioTrack.setStereoVolume(fDest, fDest);
		}
	}
	@Override
	public int getVolum() {return audio.nVolume;}
	

	@Override
	public int getCurrentTime() { return  m_currentPlayTime;}
	/**
	 * WAIT counts as playing, so buffering does not look like a pause to callers.
	 */
	@Override
	public boolean isPlaying()
	{
		boolean bPlaying = false;
		
		bPlaying = (m_playStatus == FCCB_STATUS_PLAY) ||
			(m_playStatus == FCCB_STATUS_WAIT);
		
		return bPlaying;
	}

	/**
	 * A running session is stopped first, then the engine's STOP report is polled up to 20 times
	 * 200 ms (about 4 s); playback starts whether or not STOP arrived.
	 */
	@Override
	public void fvi_play(PlayItemInfo playItemInfo)
	{	
		if(m_playStatus != FCCB_STATUS_STOP) 
		{
			fvi_stop();
			int nCount = 0;
			try {
				while( m_playStatus != FCCB_STATUS_STOP && nCount < 20)
				{
					Thread.sleep(200);
					nCount++;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if( prePlay())
		{
			mPlayItemInfo = playItemInfo;
			Log.d(TAG, "my output m_playUrl url = " + playItemInfo.getUrl());
			mPlayOpState = PLAY_OP_PLAY;
			// The network mode is set before playOpen so the engine opens the URL with it.
			setNetWork();
			
			// A stored value of 0 opens without OpenGL; any other value, including -1 for not yet
			// decided, opens with it.
			int nOpenglFit = Prefers.getThis().getOpenglFit();
			if(nOpenglFit == 0)
			{
				playOpen( playItemInfo.getUrl(), false);
			}
			else
			{
				playOpen( playItemInfo.getUrl(), true);
			}
		}
		
		
	}
	
	/**
	 * Only acts from PAUSE; prePlay starts a fresh play thread because fvi_pause ended the
	 * previous one.
	 */
	@Override
	public	void fvi_playFromPause()
	{
		if( m_playStatus != FCCB_STATUS_PAUSE) { return; }
		
		if( !prePlay())
		{
			return;
		}
		
		mPlayOpState = PLAY_OP_PLAY;
		Log.d(TAG, "my output playfrom pause.");
		playStart();
		wavePlay();	
		
	}

	@Override
	public boolean fvi_bSeekAble()
	{
		return bSeekAble();
	}

	/**
	 * Ignored unless the stream is seekable and the target differs from the clock by at least
	 * 10*1000, e.g. clock 30000: 38000 is ignored, 45000 is accepted.
	 */
	@Override
	public void fvi_playSeek(int nPos)
	{
		if( !bSeekAble()){ return; }
		if( Math.abs(nPos - m_currentPlayTime) < 10*1000 ){ return; }
		
		mPlayOpState = PLAY_OP_SEEK;
		playSeek(nPos);
		m_currentPlayTime = nPos;
		// Discards the pending frame so a pre-seek frame is not drawn against the new clock.
		video.bExistData = false;
		int nAudioPlayTime = nPos;
		
		// Blocks still queued in the AudioTrack carry pre-seek times; overwriting them with nPos
		// stops the clock jumping back as they play out.
		for(int i=audio.m_nAudioBlockUsed; i<audio.m_nAudioBlockCur; i++)
		{
			int nPlayPos = i%audio.nSampleBlockCount;
			audio.m_nAudioSampleAttr[nPlayPos] = nAudioPlayTime;
		}
		
	}
	
	/**
	 * mPlayOpState is set first so that an engine STOP report for this call skips
	 * enterStatusStop's own cleanup; mStop ends the play thread before the track it writes to is
	 * released.
	 */
	@Override
	public void fvi_stop()
	{
		if(m_playStatus != FCCB_STATUS_STOP)
		{
			mPlayOpState = PLAY_OP_STOP;
			mStop = true;
			playStop();
			waitPlayThread();
			waveStop();
		}
	}

	/**
	 * The play thread is ended, not just paused; fvi_playFromPause starts a new one.
	 */
	@Override
	public void fvi_pause()
	{
		if(m_playStatus == FCCB_STATUS_PLAY || m_playStatus == FCCB_STATUS_WAIT)
		{
			mPlayOpState = PLAY_OP_PAUSE;
			mStop = true;
			playPause();
			waitPlayThread();
			wavePause();
		}
	}

	@Override
	public boolean fvi_bVideo()
	{
		return video.bVideo;
	}
	

    
    /**
     * Direct mode on an internet connection; otherwise WAP mode plus the configured proxy host and
     * port.
     */
    private void setNetWork()
    {
    	if(MyEnvironment.mNetType == Define.NET_INTERNET)
    	{
    		this.setIAP(DAIL_DIRECT);
    	}
    	else
    	{
	    	this.setIAP(DAIL_WAP_DIRECT);
	    	this.setProxy(MyEnvironment.mProxyHost, MyEnvironment.mProxyPort);
    	}

    }

	

	
	@Override
	public void onMarkerReached(AudioTrack track) {
		
	}

	/**
	 * The notification period is one block's frame count, so each call marks one block played: its
	 * recorded time becomes the clock, m_nAudioBlockUsed advances, and video is paced against the
	 * new clock.
	 */
	@Override
	public void onPeriodicNotification(AudioTrack track) 
	{
		if( audio.isEmpty() ) 
		{
			return;
		}
		int nAudioPlayPos = audio.m_nAudioBlockUsed%audio.nSampleBlockCount;
		
		m_currentPlayTime = audio.m_nAudioSampleAttr[nAudioPlayPos];
		audio.m_nAudioBlockUsed++;
		if( video.bVideo )
		{
			videoOut();
		}
		
	}

	@Override
	public void statsChanged(int nType, int nStatus)
	{
		Log.d(TAG, " receive status ntype=" + nType+",nStatus="+nStatus);
		switch(nType)
		{
		case FCCB_TYPE_PLAYER:
			// The status is applied before the message is sent, so a handler calling getStatus
			// sees it; for STOP this may first block about 2 s in enterStatusStop.
			Message msg = m_msgHandler.obtainMessage(MES_WHAT_STATUS, nType, nStatus);
			enterPlayerStatus(nStatus);
			m_msgHandler.sendMessage(msg);
			break;
			
		// Frame size changed mid-stream: a new buffer is allocated at the new fit size and handed
		// to the view.
		case FCCB_OUTPUT_DEFINE_CHANGE:
			if( video.bVideo )
			{
				video.nVideoWidth = this.getVideoWidth();
				video.nVideoHeight = this.getVideoHeight();
				video.nVideoFitW = this.getVideoFitWidth();
				video.nVideoFitH = this.getVideoFitHeight();
				video.arrColors = new byte[video.nVideoFitW*video.nVideoFitH*2];
				m_vView.setPicSize(video.nVideoWidth, video.nVideoHeight, video.nVideoFitW, video.nVideoFitH, video.arrColors);
			}
			break;
			
		// Stream format is known: builds a 16-bit PCM streaming track, mono unless the engine
		// reports two channels.
		case FCCB_TYPE_OUTPUT_DEFINE:
			int nSampleRate = this.getAudioSamplesPerSec();
			int nEncodeMode = AudioFormat.ENCODING_PCM_16BIT;
			int nChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
			if( getAudioChannels() == 2 )
			{
				audio.m_nSampleBytes = 4;
				nChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
			}
			int nBufferSizeTemp = AudioTrack.getMinBufferSize(nSampleRate, nChannelConfig, AudioFormat.ENCODING_PCM_16BIT);	
			// Five times the platform minimum gives room for several blocks between the play
			// thread's writes.
			int nBufferSize = nBufferSizeTemp*5;	
			m_audioTrack =  new AudioTrack(AudioManager.STREAM_MUSIC, nSampleRate, nChannelConfig, nEncodeMode, nBufferSize, AudioTrack.MODE_STREAM);
			m_audioTrack .setPlaybackPositionUpdateListener(this);
			audio.mDataBufSize = this.getMinAudioBuf();
			// Releases the play thread, which sizes its read buffer from mDataBufSize set just
			// above.
			audio.mInitedAttr = true;
			setVolum(audio.nVolume);
			// The track starts empty; audio begins once the play thread writes.
			wavePlay();
			video.bVideo = bVideo();
			if( video.bVideo )
			{
				video.nVideoWidth = this.getVideoWidth();
				video.nVideoHeight = this.getVideoHeight();
				video.nVideoFitW = this.getVideoFitWidth();
				video.nVideoFitH = this.getVideoFitHeight();
				video.arrColors = new byte[video.nVideoFitW*video.nVideoFitH*2];
				m_vView.setPicSize(video.nVideoWidth, video.nVideoHeight, video.nVideoFitW, video.nVideoFitH, video.arrColors);
			}	
			break;
			
		default:
			break;
			
		}
	}
	
	private void waveStop()
    {
		if( m_audioTrack != null)
		{
			if( m_audioTrack.getState()==AudioTrack.STATE_INITIALIZED)
			{
				m_audioTrack.stop();					
			}
			m_audioTrack.release();
		}	
			
		// Clears the view with zero sizes and a null buffer, then redraws it; m_vView must be set.
		m_vView.setPicSize(0, 0, 0, 0, null);
		m_vView.draw();
		m_currentPlayTime = 0;
    }

    private void wavePause()
    {
    	if( m_audioTrack != null && (m_audioTrack.getState()==AudioTrack.STATE_INITIALIZED))
		{
    		m_audioTrack.pause();
		}  	
    }

    private void wavePlay()
    {		
    	if( m_audioTrack != null && (m_audioTrack.getState()==AudioTrack.STATE_INITIALIZED))
		{
    		m_audioTrack.play();
		}
    }
    
    
    /**
     * Polls up to 20 times 50 ms (about 1 s) and returns even if the thread is still running.
     */
    private void waitPlayThread()
    {
    	int nWaitCount = 0;
    	try 
    	{
			while(mPlayThreading && nWaitCount < 20)
			{
				Thread.sleep(50);
				nWaitCount++;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Lets up to about 1 s of queued blocks be reported played before stopping, so the tail of the
     * audio can finish.
     */
    private void waitAudioOver()
    {
    	int nWaitCount =0;
    	try 
    	{
			while(!audio.isEmpty() && nWaitCount < 20)
			{
				nWaitCount++;
				Thread.sleep(50);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
    
    @Override
    public int getStatus()
    {
    	return m_playStatus;
    }
    
    volatile int m_playStatus = FCCB_STATUS_STOP;
    /**
     * For STOP, cleanup runs before m_playStatus changes, so fvi_play's polling only sees STOP
     * after the track is released.
     */
    private void enterPlayerStatus(int nStatus)
    {
		switch( nStatus )
		{
		case FCCB_STATUS_STOP:
			enterStatusStop();
			m_playStatus = nStatus;
			break;
			
		case FCCB_STATUS_PLAY:
			m_playStatus = nStatus;		
			break;
			
		case FCCB_STATUS_PAUSE:
			m_playStatus = nStatus;
			break;
			
		default:
			m_playStatus = nStatus;
			break;			
		}
    }
    
    /**
     * Runs cleanup only when the stop came from the engine and not from fvi_stop, which does its
     * own.
     */
    private void enterStatusStop()
    {
    	if( mPlayOpState != PLAY_OP_STOP)
    	{
	    	waitAudioOver();
	    	mStop = true;
	    	waitPlayThread();
	    	waveStop();
    	}
    }
    
    /**
     * Last operation the caller requested; enterStatusStop reads it to tell requested stops from
     * engine ones.
     */
    int mPlayOpState = PLAY_OP_PLAY;
    
    /**
     * Draws every decoded frame whose time is at or below the clock, reading the next each time,
     * and keeps the first frame that is ahead. Example: clock 5000, frames at 4960, 5000 and 5040:
     * the first two are drawn and 5040 stays pending. It returns early when the engine has no
     * frame.
     */
    private void videoOut()
    {
    	
    	while( true)
    	{
    		if(video.bExistData == false)
    		{
    			final int nLen = video.arrColors.length;
    			int nRead = readVideoSample(video.arrColors, nLen);
        		if( nRead <= 0)
        		{
        			return;
        		}
        		else
        		{
        			video.bExistData = true;
        			video.lSampleTime = getVideoSampleTime();
        		}
    		}
    		
    		if( m_currentPlayTime >= video.lSampleTime )
    		{
    			m_vView.draw();
    			video.bExistData = false;
    		}
    		else
    		{
    			break;
    		}
    	}

    	// drop a frame that lies too far ahead of the audio clock
    	if( video.lSampleTime - m_currentPlayTime > 20000)
    	{
    		video.bExistData = false;
    	}
    }
    
    
    
    /**
     * Set true to end the play thread; prePlay clears it before starting a new one.
     */
    volatile boolean mStop = false;
    
    /**
     * Ends any previous play thread, then resets ring and frame state only from STOP, so resuming
     * from pause keeps queued block times and the pending frame. It returns true in every path.
     */
    private boolean prePlay()
    {
    	mStop = true;
	    this.waitPlayThread();
	    mStop = false;
	    
    	if(m_playStatus == FCCB_STATUS_STOP)
    	{   		
    		audio.reset();
    		video.reset();
    	}
    	
    	m_playThread = new PlayThread(); 
    	// Set before start, so that a stop or pause right after waits for the new thread.
    	mPlayThreading = true;
    	m_playThread.start();
    	return true;
    }
    
    
    @Override
    public int fvi_getDuration()
    {
    	return getDuration();
    }
    
    /**
     * mPlayThreading is cleared on exit, including after an interrupt.
     */
    private class PlayThread extends Thread{
	    	@Override
	    	public void run() 
		    {
	    		try 
	    		{
					playAudioThread();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

	    		mPlayThreading = false;
		    }
	    	
	    	
	    	/**
	    	 * The outer loop repeats only while waiting for the track; once the inner loop ends,
	    	 * the break ends the thread.
	    	 */
	    	private void playAudioThread() throws InterruptedException
	    	{
	    		byte[] arrColors = null;
	    		do
	    		{
	    			// continue re-checks the loop condition, so a stop during this wait ends the
	    			// thread.
	    			if( audio.mInitedAttr == false)
	    			{
	    				Thread.sleep(50);
	    				continue;
	    			}
	    			arrColors = new byte[audio.mDataBufSize];
		    		while( mStop == false)
		    		{
		    			// Idles without reading while the status is anything but PLAY, e.g. WAIT
		    			// while buffering.
		    			if( m_playStatus != FCCB_STATUS_PLAY)
		    			{
		    				Thread.sleep(50);
		    				continue;
		    			}
		    			final int nReadLen = arrColors.length;
		    			int nRead = readAudioSample(arrColors, nReadLen);
		            	if( nRead <= 0 )
		            	{
		            		Thread.sleep(30);
		            		continue;
		            	}
		            	else
		            	{
		            		if( audio.m_bFirstAudiotrackWrite)
		            		{
		            			// The period comes from the first block: 4096 stereo bytes / 4
		            			// gives 1024 frames. Later blocks of other sizes still count as
		            			// one block per notification.
		            			m_audioTrack.setPositionNotificationPeriod(nRead/audio.m_nSampleBytes);
		            			audio.m_bFirstAudiotrackWrite = false;
		            		}
		            		
		                	int nWriteLen = m_audioTrack.write(arrColors, 0, nRead);
		                	// A partial write is only logged and the block is still recorded; a
		                	// negative result ends the thread.
		                	if( nWriteLen < nRead)
		                	{
		                		if( nWriteLen >= 0) {Log.e(TAG, "audiotrack write only partial.");}
		                		else if( nWriteLen < 0)
		                		{
		                			Log.e(TAG, "audiotrack write error.");
		                			break;
		                		}
		                	}
		                	
		                	while( mStop == false)
		                	{
		                		// When 50 blocks are unplayed, waits for notifications to free a
		                		// slot before recording this one.
		                		if( (audio.m_nAudioBlockCur - audio.m_nAudioBlockUsed) < audio.nSampleBlockCount)
		                		{
		                			//add audio sample time even if the data have not been played.
		                			int nAddPos = audio.m_nAudioBlockCur%audio.nSampleBlockCount;
		                			audio.m_nAudioSampleAttr[nAddPos] = getAudioSampleTime();
		                			audio.m_nAudioBlockCur++;
		                			break;
		                		}
		                		else
		                		{
		                			Thread.sleep(30);
		                		}

		                	}
		            	}
		    		}
		    		
		    		Log.d(TAG, "playthread over.");
		    		
		    		break;
	    		} while( mStop == false);
	    	}
    	}
    
    @Override
    public int fvi_getVideoW()
    {
    	return this.getVideoWidth();
    }
    
    @Override
    public int fvi_getVideoH()
    {
    	return this.getVideoHeight();
    }
    
    @Override
    public int fvi_getAudioChannels()
    {
    	return this.getAudioChannels();
    }
    
    @Override
    public int fvi_getAudioSamplesPerSec()
    {
    	return getAudioSamplesPerSec();
    }
    
    @Override
    public int fvi_getStreamPercent()
    {
    	return this.getStreamPersent();
    }
    
	@Override
	public PlayItemInfo getItemInfo() {
		return this.mPlayItemInfo;
	}

	@Override
	public void setPlayItemInfo(PlayItemInfo playItemInfo){
		this.mPlayItemInfo = playItemInfo;
	}

	/**
	 * m_bInited stays true, so a later fvi_init does not call playInit again.
	 */
	@Override
	public void fvi_uninit() {
		
		fvi_stop();
		this.playQuit();
	}

	/**
	 * True from just before the play thread starts until run returns; waitPlayThread polls it.
	 */
	volatile boolean mPlayThreading = false;
}
