/*
 * Drives one shared video player from a phone screen. On creation it reuses the player kept in
 * MyEnvironment, or creates and initializes one, and gives that player this screen's handler and
 * view. It then starts a one-second timer. Timer ticks and the player's own status messages both
 * reach MyHandler on the UI thread. The handler updates the time text, the seek bar, the buffering
 * percent and the control bar's auto-hide countdown, and sends every status change through
 * statsChanged. Clicks map to play or pause, stop, volume steps, scale toggling and a switch to
 * ActFullplayer. A new item arrives as a serialized intent extra, is started from onResume, and is
 * then cleared.
 */
package com.qualatec.j2me.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.milavia.common.Helper;
import com.milavia.config.MyEnvironment;
import com.milavia.config.Prefers;
import com.milavia.player.FunVvInterface;
import com.milavia.player.FunplayerView;
import com.milavia.player.IPlayer;
import com.milavia.player.PlayItemInfo;
import com.milavia.widget.ImageButtonView;
import com.qualatec.j2me.R;
import com.qualatec.j2me.ui.core.MainMIDlet;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLContext;

public class ActPlayer extends Activity implements View.OnClickListener
{
	ImageButtonView	m_imgPlay		= null;
	ImageButtonView	m_imgStop		= null;
	ImageButtonView	m_imgAddVol		= null;
	ImageButtonView	m_imgReduceVol	= null;
	ImageButtonView	m_imgScale		= null;
	ImageButtonView	m_imgFull		= null;
	ImageView       m_imgVideoBack  = null;
	
	FunplayerView m_videoView		= null;
	TextView		m_tvVol			= null;
	TextView		m_tvTitle		= null;
	TextView		tv_status		= null;
	TextView		tv_playProgress	= null;
	SeekBar			m_SeekBar		= null;

	Handler			m_handle		= null;
	IPlayer			m_player		= null;
	Timer			m_timer			= null;

	/**
	 * Paired with m_nContrlbarVisiCount; both are written only through displayControlbar, apart
	 * from the count resets on stop and volume clicks.
	 */
	boolean			m_bContrlbarVisible;
	/**
	 * Counts timer ticks since the control bar was shown or last reset. Stop and volume clicks
	 * reset it as well, and the bar hides once the count passes 5.
	 */
	int				m_nContrlbarVisiCount = 0;
	/**
	 * Last status shown on screen. Each tick compares the player's live status against it to catch
	 * changes that no status message reported.
	 */
	int				m_nstatus		= IPlayer.FCCB_STATUS_STOP;
	int				mCirPlayStyle = IPlayer.CIR_SINGLE;
	/**
	 * SCALE_FULL is set only when switching to the full-screen activity. It stops the timer from
	 * posting ticks and makes onPause skip its pause.
	 */
	int				mScaleStyle = IPlayer.SCALE_ORI;
	/**
	 * Set after a user seek so the next tick does not overwrite the bar position the user just
	 * chose; that same tick clears it.
	 */
	boolean         m_bSeekOped = false;

	/**
	 * Non-null means a new item is waiting to play. onClickPlay clears it once it has handed the
	 * item to the player.
	 */
	PlayItemInfo	mNewPlayItemInfo;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these window flags are set
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.player);
		
		m_imgPlay 		= (ImageButtonView) findViewById(R.id.btnPlay);
		m_imgStop 		= (ImageButtonView) findViewById(R.id.btnStop);
		m_imgScale 		= (ImageButtonView) findViewById(R.id.btnScale);
		m_imgFull 		= (ImageButtonView) findViewById(R.id.btnFull);
		
		m_imgAddVol 	= (ImageButtonView) findViewById(R.id.btnAddVol);
		m_imgReduceVol 	= (ImageButtonView) findViewById(R.id.btnReduceVol);
		m_videoView 	= (FunplayerView) findViewById(R.id.player_view);
		m_imgVideoBack  = (ImageView)findViewById(R.id.ivVideoBack);

		m_imgPlay.setOnClickListener(this);
		m_imgFull.setOnClickListener(this);
		m_imgStop.setOnClickListener(this);
		m_imgScale.setOnClickListener(this);
		m_imgAddVol.setOnClickListener(this);
		m_imgReduceVol.setOnClickListener(this);
		m_videoView.setOnClickListener(this);
		m_imgVideoBack.setOnClickListener(this);

		m_tvTitle 		= (TextView) findViewById(R.id.tvTitle);
		// Sizes come from a per-skin table: column 0 serves as the text size here, and column 2 as
		// the bottom bar height below.
		m_tvTitle.setTextSize(MainMIDlet.mFontSizeList[MainMIDlet.getSkin()][0]);
		m_tvVol 		= (TextView) findViewById(R.id.tvVol);

		tv_status 		= (TextView) findViewById(R.id.deviceName);
		tv_status.setTextSize(MainMIDlet.mFontSizeList[MainMIDlet.getSkin()][0]);
		tv_playProgress = (TextView) findViewById(R.id.playProgress);
		tv_playProgress.setTextSize(MainMIDlet.mFontSizeList[MainMIDlet.getSkin()][0]);
		m_SeekBar 		= (SeekBar) findViewById(R.id.seekBarId01);
		m_SeekBar.setOnSeekBarChangeListener(new PlayProgressChangeListener());

		TableLayout.LayoutParams params =  new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, MainMIDlet.mFontSizeList[MainMIDlet.getSkin()][2]);
		TableLayout bottom_bar = (TableLayout)findViewById(R.id.bottom_bar);
		bottom_bar.setLayoutParams(params);

		View videoLayout = findViewById(R.id.rlVideoLayout);
		videoLayout.setOnClickListener(this);	
		Button buttonTmp = (Button)findViewById(R.id.btnBack);
		buttonTmp.setTextSize(MainMIDlet.mFontSizeList[MainMIDlet.getSkin()][0]);
		buttonTmp.setOnClickListener(this);	
		
		initView();

		// The player outlives this activity through MyEnvironment. Only the first screen builds
		// and initializes it; each later screen just attaches its own handler and view.
		if (MyEnvironment.mPlayer != null)
		{
			m_player = MyEnvironment.mPlayer;
		}
		else
		{
			m_player = new FunVvInterface();
			MyEnvironment.mPlayer = m_player;
			m_player.fvi_init(this);
		}
		m_handle = new MyHandler();
		m_player.setMsgHandler(m_handle);
		m_player.setVideoView(m_videoView);

		// The timer runs on its own thread and only posts a message, once per second after a
		// one-second delay, so all view updates happen in MyHandler.
		if (m_timer == null)
		{
			m_timer = new Timer();
			m_timer.scheduleAtFixedRate(new PlayerTimerTask(), 1000, 1000);
		}

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// With no extras nothing new is queued, and play falls back to the player's current item.
		if(bundle != null)
		{
			mNewPlayItemInfo = (PlayItemInfo) bundle.getSerializable("PlayItemInfo");
		}
	}

	protected void onResume()
	{
		m_videoView.onResume();
		super.onResume();
		
		// A lost EGL context closes the screen. Otherwise the controls are redrawn from the
		// player's state, and any pending item starts.
		EGL10 egl = (EGL10) EGLContext.getEGL();
		int error = egl.eglGetError();
		if (error == EGL11.EGL_CONTEXT_LOST)
		{
			finish();
		}
		else
		{
			restorePlayerStatus();
		}
	}

	protected void onPause()
	{
		// 3: full screen scale style
		if (mScaleStyle != IPlayer.SCALE_FULL)
		{
			// When leaving for full screen the player keeps running. Otherwise it is paused
			// whenever fvi_bVideo returns true.
			if (m_player != null && m_player.fvi_bVideo())
			{
				onClickPause();
			}
		}
		m_videoView.onPause();
		super.onPause();
	}

	protected void onDestroy()
	{
		// The volume is saved so that restorePlayerStatus can reapply it on the next screen.
		// Cancelling the timer stops ticks from posting to this handler.
		Prefers.getThis().setVol(m_player.getVolum());
		if (m_timer != null)
		{
			m_timer.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Created in onCreate, so it runs on the main thread, which lets timer ticks touch views
	 * safely.
	 */
	private class MyHandler extends Handler 
	{
		@Override
		public void handleMessage(Message msg)
		{
			// 101: timer tick, 100: status message
			if (msg.what == IPlayer.MES_WHAT_TIMER)
			{
				if (m_bContrlbarVisible)
				{
					m_nContrlbarVisiCount++;

					// At one tick per second the count runs 1 to 6, so the bar hides on the sixth
					// tick after it was shown or reset.
					if (m_nContrlbarVisiCount > 5)
					{
						displayControlbar(false);
					}
				}
				int nStatus = m_player.getStatus();
				if (nStatus != IPlayer.FCCB_STATUS_STOP  && !m_bSeekOped)
				{
					// Player times are in milliseconds. For example, 125000 and 600000 give 125
					// and 600 seconds, the text "02:05/10:00" and seek bar progress 20.
					int nCurrent = m_player.getCurrentTime() / 1000;
					int nDuration = m_player.fvi_getDuration() / 1000;
					if (nDuration > 0)
					{
						tv_playProgress.setText(String.format("%1$02d:%2$02d/%3$02d:%4$02d", nCurrent / 60, nCurrent % 60, nDuration / 60, nDuration % 60));
						m_SeekBar.setProgress((int)((100.0f * nCurrent) / nDuration));
					}
					else
					{
						// With a zero duration, only the elapsed time is shown and the bar is held
						// at 0.
						tv_playProgress.setText(String.format("%1$02d:%2$02d", nCurrent / 60, nCurrent % 60));
						if (m_SeekBar.getProgress() != 0)
							m_SeekBar.setProgress(0);
					}
					
					// While the player is waiting, each tick replaces the status text with the
					// buffering percent.
					if (nStatus == IPlayer.FCCB_STATUS_WAIT)
						tv_status.setText(String.format("缓冲...%1$d%%", m_player.fvi_getStreamPercent()));
				}
				if (m_bSeekOped)
					m_bSeekOped = false;
				// This reuses the tick message as a player-type status message. Because
				// statsChanged then updates m_nstatus, each change fires only once.
				if (m_nstatus != nStatus)
				{
					msg.arg2 = nStatus;
					msg.arg1 = IPlayer.FCCB_TYPE_PLAYER;
					statsChanged(msg);
				}
			}
			else if (msg.what == IPlayer.MES_WHAT_STATUS)
			{
				statsChanged(msg);
			}
		}
	}

	/**
	 * The new status is cached from arg2 before the switch. Views change only for FCCB_TYPE_PLAYER
	 * messages; any other type just updates the cache.
	 */
	public void statsChanged(Message msg)
	{
		int nType = msg.arg1;
		m_nstatus = msg.arg2;
		// player status: 0 stopped, 1 playing, 2 paused, 3 buffering
		switch (nType)
		{
			case IPlayer.FCCB_TYPE_PLAYER:
				if (m_nstatus == IPlayer.FCCB_STATUS_WAIT)
				{
					tv_status.setText("缓冲...");
					m_imgPlay.setBitmap(R.drawable.pause);
					break;
				}
				if (m_nstatus == IPlayer.FCCB_STATUS_PAUSE)
				{
					tv_status.setText("暂停");
					m_imgPlay.setBitmap(R.drawable.play);
					break;
				}
				if (m_nstatus == IPlayer.FCCB_STATUS_PLAY)
				{
					// Playing hides the back image that covers the video. Stopping shows it again
					// and clears the progress text and the bar.
					m_imgVideoBack.setVisibility(View.GONE);
					tv_status.setText("播放");
					m_imgPlay.setBitmap(R.drawable.pause);
					break;
				}

				if (m_nstatus == IPlayer.FCCB_STATUS_STOP)
				{
					m_imgVideoBack.setVisibility(View.VISIBLE);
					tv_status.setText("停止");
					m_imgPlay.setBitmap(R.drawable.play);
					tv_playProgress.setText("");
					m_SeekBar.setProgress(0);
					break;
				}
				break;
		}
	}
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{

			// This toggles between the original and fit styles. Any other style matches neither
			// branch and is left unchanged.
			case R.id.btnScale:
				// scale styles: 1 original, 2 fit
				if (mScaleStyle == IPlayer.SCALE_ORI)
				{
					mScaleStyle = IPlayer.SCALE_FIT;
					m_imgScale.setBitmap(R.drawable.fitcut);
					onClickFit();
				}
				else if (mScaleStyle == IPlayer.SCALE_FIT)
				{
					mScaleStyle = IPlayer.SCALE_ORI;
					m_imgScale.setBitmap(R.drawable.ori);
					onClickOri();
				}
				break;
				
			case R.id.btnPlay:
				if (m_player != null)
				{
					int nStatus = m_player.getStatus();
					// Buffering counts as playing, so in either state the button pauses.
					if ( nStatus == IPlayer.FCCB_STATUS_PLAY || nStatus == IPlayer.FCCB_STATUS_WAIT)
					{
						onClickPause();
					}
					else
					{
						onClickPlay();
					}
				}
				break;
				
			case R.id.btnFull:
				onClickFull();
				break;
				
			case R.id.btnStop:
				onClickStop();
				// Resetting the hide countdown keeps the bar visible while it is in use.
				m_nContrlbarVisiCount = 0;
				break;
				
			case R.id.btnReduceVol:
				// Volume steps by 15. The label reads the value back from the player, so it shows
				// whatever value the player kept.
				m_player.setVolum(m_player.getVolum() - 15);
				m_tvVol.setText(m_player.getVolum() + "%");
				m_nContrlbarVisiCount = 0;
				break;
				
			case R.id.btnAddVol:
				m_player.setVolum(m_player.getVolum() + 15);
				m_tvVol.setText(m_player.getVolum() + "%");
				m_nContrlbarVisiCount = 0;
				break;
			// A tap on the video or on the back image toggles the control bar.
			case R.id.player_view:
			case R.id.ivVideoBack:
				if(m_bContrlbarVisible == true){
					displayControlbar(false);
				}else{
					displayControlbar(true);
				}
				break;
			case R.id.btnBack:
				if (m_player != null)
				{
					// The player lives on in MyEnvironment, so leaving stops it explicitly.
					m_player.fvi_stop();
				}
				finish();
				break;
		}
	}

	private void onClickPlay()
	{
		// The pending intent item takes priority over the player's current item. With no network
		// and a network URL, only an error is shown and the pending item stays set.
		PlayItemInfo itemInfo = m_player.getItemInfo();
		if (mNewPlayItemInfo != null || itemInfo != null)
		{
			String url = null;
			if(mNewPlayItemInfo == null)
			{
				url = itemInfo.getUrl();
			}
			else
			{
				url = mNewPlayItemInfo.getUrl();
			}
			if (!MyEnvironment.checkNetWork() && Helper.isNetFile(url))
			{
				tv_status.setText("网络错误!");
			}
			else
			{
				if (mNewPlayItemInfo != null)
				{
					m_tvTitle.setText(mNewPlayItemInfo.getTitle());
					// The first flag is true only when starting a new item; the second flag
					// follows fit mode.
					m_player.fvi_setViewPro(true, mScaleStyle == IPlayer.SCALE_FIT, false);
					m_player.fvi_play(mNewPlayItemInfo);
					// Once cleared, later plays go through the resume or replay branch below.
					mNewPlayItemInfo = null;
				}
				else
				{
					// Status 1 or 3 falls through with no action. Asks the player: the cached
					// status stays 0 until the first tick on a new screen.
					int nStatus = m_player.getStatus();
					if (nStatus == IPlayer.FCCB_STATUS_PAUSE)
					{
						m_player.fvi_playFromPause();
					}
					else if (nStatus == IPlayer.FCCB_STATUS_STOP && itemInfo != null)
					{
						m_player.fvi_play(itemInfo);
					}
				}
			}
		}
	}

	private void onClickStop()
	{
		if (m_player != null)
		{
			m_player.fvi_stop();
		}
	}

	private void onClickPause()
	{
		if (m_player != null)
		{
			m_player.fvi_pause();
		}
	}
	
	private void onClickOri()
	{
		m_player.fvi_setViewPro(false, false, false);
	}
	
	private void onClickFull()
	{
		// Setting SCALE_FULL before finishing keeps onPause from pausing and stops timer ticks, so
		// playback carries on into ActFullplayer.
		mScaleStyle = IPlayer.SCALE_FULL;
		Intent myIntent = new Intent(ActPlayer.this, ActFullplayer.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
		finish();
	}
	
	private void onClickFit()
	{
		m_player.fvi_setViewPro(false, true, false);
	}

	private void initView()
	{
		// Sizes the back image from the drawable's pixel size times DefaultScale. For example,
		// 200x150 at scale 1.5 gives 300x225. The layout params are edited in place.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.front);
		ViewGroup.LayoutParams layoutParams = m_imgVideoBack.getLayoutParams();
		layoutParams.width = (int)(bitmap.getWidth() * MyEnvironment.DefaultScale);
		layoutParams.height = (int)(bitmap.getHeight() * MyEnvironment.DefaultScale);
	}
	private class PlayProgressChangeListener implements SeekBar.OnSeekBarChangeListener
	{
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			if (fromUser)
			{
				if (m_player.fvi_bSeekAble() && m_player.getStatus() != IPlayer.FCCB_STATUS_STOP )
				{
					// Progress is a percent of the duration in milliseconds. For example, 25 of
					// 600000 seeks to 150000. Only user drags on a seekable, non-stopped player
					// reach this point.
					int cur = m_player.fvi_getDuration() * progress / 100;
					m_player.fvi_playSeek(cur);
					m_bSeekOped = true;
				}
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}

	}
	public class PlayerTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			// This runs on the timer thread and only posts messages; in full-scale mode it posts
			// nothing.
			if (mScaleStyle != IPlayer.SCALE_FULL)
			{
				m_handle.sendEmptyMessage(IPlayer.MES_WHAT_TIMER);
			}
		}
	}
	private void restorePlayerStatus()
	{
		// The controls are redrawn from the player's live status, because the player may still be
		// running from an earlier screen.
		int nStatus = m_player.getStatus();
		if (nStatus == IPlayer.FCCB_STATUS_PAUSE)
		{
			tv_status.setText("暂停");
			m_imgPlay.setBitmap(R.drawable.play);
		}
		else if (nStatus == IPlayer.FCCB_STATUS_PLAY || nStatus == IPlayer.FCCB_STATUS_WAIT)
		{
			tv_status.setText("播放");
			m_imgPlay.setBitmap(R.drawable.pause);
		}
		else
		{
			tv_status.setText("停止");
			m_imgVideoBack.setVisibility(View.VISIBLE);
			m_imgPlay.setBitmap(R.drawable.play);
		}

		// The saved volume is reapplied each time the screen resumes.
		m_player.setVolum(Prefers.getThis().getVol());
		m_tvVol.setText(m_player.getVolum() + "%");

		// Play stays enabled only if there is a pending item or a current item to play; the
		// pending item's title wins.
		if (mNewPlayItemInfo != null || m_player.getItemInfo() != null)
		{
			m_tvTitle.setText(mNewPlayItemInfo == null ? m_player.getItemInfo().getTitle():mNewPlayItemInfo.getTitle());
		
			m_imgPlay.setEnabled(true);
		}
		else
		{
			m_imgPlay.setEnabled(false);
		}
		
		// A pending item starts as soon as the screen resumes.
		if(mNewPlayItemInfo != null)
		{
			onClickPlay();
		}
	}
	
	private synchronized void displayControlbar(boolean bVisible)
	{
		// Shows or hides the view found by this raw id; the hide countdown restarts either way.
		View view = findViewById(2131099662);
		view.setVisibility( bVisible == true ? View.VISIBLE :View.GONE);
		m_nContrlbarVisiCount = 0;
		m_bContrlbarVisible = bVisible;
	}
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back stops the shared player and closes the screen; the method returns false for every
		// key.
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:  
				if (m_player != null)
				{
					m_player.fvi_stop();
					finish();
				}
				break;
		}
		return false;
	}
}
