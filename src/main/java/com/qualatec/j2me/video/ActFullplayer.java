/*
 * Runs a full-screen video screen around the shared player in MyEnvironment.mPlayer, which draws
 * into the FunplayerView and reports status changes through MyHandler. A Timer ticks once per
 * second on its own thread, and each tick is sent as a MES_WHAT_TIMER message, so every widget
 * update runs on the handler's thread. Clicks, the Back key and a stop status all go through
 * exitFull, which saves the volume before leaving. The control bar hides itself after a few idle
 * ticks, and the buffering label is kept in step with the player's status.
 */
package com.qualatec.j2me.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.milavia.config.MyEnvironment;
import com.milavia.config.Prefers;
import com.milavia.player.FunplayerView;
import com.milavia.player.IPlayer;
import com.milavia.widget.ImageButtonView;
import com.qualatec.j2me.R;
import com.qualatec.j2me.ui.core.MainMIDlet;

import java.util.Timer;
import java.util.TimerTask;

public class ActFullplayer extends Activity implements View.OnClickListener {
	FunplayerView m_videoView;
	IPlayer m_player;
	SeekBar m_SeekBar;
	TextView m_tViewPlaytime;
	TextView m_tViewTotaltime;
	
	/**
	 * Counts timer ticks since the control bar was shown or last clicked; it is reset whenever
	 * displayControlbar changes the bar and on every click.
	 */
	int m_nContrlbarVisiCount = 0;
	boolean m_bContrlbarVisible;
	/**
	 * Set while the buffering label is shown; together with m_bContrlbarVisible it decides whether
	 * a timer tick is forwarded at all.
	 */
	boolean m_bCacheVisible;
	Handler m_handler;
	Timer   m_timer;

	ImageButtonView m_buttonPlay;
	TextView m_tViewCache;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window features and flags must be set before setContentView for the no-title request
		// to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.playerfull);
		
		m_timer = new Timer();
		// The first tick comes one second after creation, and a tick comes every second after that
		// until onDestroy cancels the timer.
		m_timer.scheduleAtFixedRate(new PlayerTimerTask(), 1000, 1000);
		
		m_player = MyEnvironment.mPlayer;
		
		// The handler is created inside onCreate, so it binds to this thread's looper and its
		// messages run on the UI thread.
		m_handler = new MyHandler();
		m_videoView = (FunplayerView)findViewById(R.id.surview);
		m_player.setVideoView(m_videoView);
		m_player.setMsgHandler(m_handler);
		// 全屏播放 
		m_player.fvi_setViewPro(true, true, false);
		
		initClickListener();
		
		m_SeekBar = (SeekBar)findViewById(R.id.seekbar_videoseek);
		m_SeekBar.setOnSeekBarChangeListener(new PlayProgressChangeListener());
		
		m_tViewCache = (TextView)findViewById(R.id.textview_buffer);
		m_tViewPlaytime = (TextView)findViewById(R.id.playtime);
		m_tViewPlaytime.setTextSize(MainMIDlet.mFontSizeList[MainMIDlet.getSkin()][0]);
		m_tViewTotaltime = (TextView)findViewById(R.id.totaltme);
		m_tViewTotaltime.setTextSize(MainMIDlet.mFontSizeList[MainMIDlet.getSkin()][0]);
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_videoView.onResume();
		restorePlayStatus();
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_videoView.onPause();
		// The activity finishes whenever it leaves the foreground, so full-screen play never
		// resumes from the background.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止刷新定时器
		m_timer.cancel();
	}
	
	@Override
	public void onClick(View v) {
		// Any click counts as activity, which restarts the auto-hide countdown for the control
		// bar.
		m_nContrlbarVisiCount = 0;
		switch (v.getId()) {
		case R.id.surview:{
			if (m_bContrlbarVisible) {
				displayControlbar(false, 0);
			} else {
				displayControlbar(true, 0);
			}
			break;
		}
			
		case R.id.btn_incresevol:
			// The volume moves in steps of 20, for example from 60 to 80; this class sets no limit
			// on the result.
			m_player.setVolum(m_player.getVolum() + 20);
			break;
			
		case R.id.btn_decreasevol:
			m_player.setVolum(m_player.getVolum() - 20);
			break;
			
		case R.id.btn_highradio:
			m_videoView.changeRatio(true);
			break;
	
		case R.id.btn_lowradio:
			m_videoView.changeRatio(false);
			break;
			
		case R.id.btn_exitfull:
			exitFull(false);
			break;

		case R.id.btn_exitall:
			exitFull(true);
			break;
			
		case R.id.btn_play:{		
			int nStatus = m_player.getStatus();
			// 1: 播放中, 3: 缓冲中, 2: 暂停, 0: 停止
			if (nStatus == IPlayer.FCCB_STATUS_PLAY ||
				nStatus == IPlayer.FCCB_STATUS_WAIT) {
				m_player.fvi_pause();
			} else if (nStatus == IPlayer.FCCB_STATUS_PAUSE) {
				m_player.fvi_playFromPause();
			} else if ((nStatus == IPlayer.FCCB_STATUS_STOP) && m_player.getItemInfo() != null) {
				// Restarting from stop is only possible while the player still holds an item to
				// replay.
				m_player.fvi_play(m_player.getItemInfo());
			}
			break;
		}
		default:
			break;
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean bRes;
    	// Back is consumed here, so the default finish never happens and the user always returns
    	// through exitFull to the normal player.
    	if ( keyCode == KeyEvent.KEYCODE_BACK)  {
    		exitFull(false);
    		bRes = true;
        } else {
        	bRes = super.onKeyDown(keyCode, event);
        }
        return bRes;
    }
	
	/*****************************************************
	 * 播放器消息处理内部类
	 *****************************************************/
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IPlayer.MES_WHAT_STATUS:
				/* 播放状态变化 */
				if (msg.arg2 == IPlayer.FCCB_STATUS_STOP) {
					// 播放停止后退出全屏
					exitFull(false);
				} else if (msg.arg2 == IPlayer.FCCB_STATUS_PLAY) {
					// 关闭缓冲提示界面
					displayControlbar(false, 1);
					// The play button shows the pause image while playing and the play image while
					// paused, so its picture always offers the other action.
					m_buttonPlay.setBitmap(R.drawable.btn_pause_selector);
				} else if (msg.arg2 == IPlayer.FCCB_STATUS_WAIT){
					// 显示缓冲提示界面
					displayControlbar(true, 1);
				} else if (msg.arg2 == IPlayer.FCCB_STATUS_PAUSE) {
					displayControlbar(false, 1);
					m_buttonPlay.setBitmap(R.drawable.btn_play_selector);
				}
				break;
				
			case IPlayer.MES_WHAT_TIMER:
				if (m_bContrlbarVisible) {
					m_nContrlbarVisiCount++;
					// The count passes 5 on the sixth tick after the last reset, so the bar hides
					// after about six seconds without clicks.
					if (m_nContrlbarVisiCount > 5) {
						displayControlbar(false, 0);
					}
										
					// Times are truncated to whole seconds; for example 95000 ms becomes 95, which
					// is shown as "01:35".
					int nPlayTime = m_player.getCurrentTime() / 1000;
					int nTotalTime = m_player.fvi_getDuration() / 1000;
					
					m_tViewPlaytime.setText(String.format("%1$02d:%2$02d", nPlayTime / 60, nPlayTime % 60));
					if (nTotalTime > 0) {
						m_tViewTotaltime.setText(String.format("%1$02d:%2$02d", nTotalTime / 60, nTotalTime % 60));
						
						// The seek bar shows a whole percent: 95 s of 200 s gives 47.5, stored as
						// 47. This setProgress reports fromUser as false, so it does not trigger a
						// seek.
						m_SeekBar.setProgress((int)(nPlayTime * 100.0f / nTotalTime));
					} else {
						// With no known duration the bar is held at 0, and setProgress is only
						// called when the value would change.
						if (m_SeekBar.getProgress() != 0)
							m_SeekBar.setProgress(0);
					}
				} 
				
				if (m_bCacheVisible){
					if (m_player.getStatus() == IPlayer.FCCB_STATUS_WAIT) {
						m_tViewCache.setText(String.format("缓冲...%1$d%%", m_player.fvi_getStreamPercent()));
					} else {
						// Once the player stops waiting, the buffering label is hidden here even
						// if no status message arrived.
						displayControlbar(false, 1);
					}
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	/***********************************************************
	 * 控制窗口的显示
	 * @param bVisible 为TRUE时显示控制窗口；为FALSE则为隐含控制窗口
	 * @param type 0为控制栏，1为缓冲提示
	 **********************************************************/
	private synchronized void displayControlbar(boolean bVisible, int type) {
		// The type selects which overlay to change: 0 is the control bar with its auto-hide state,
		// and 1 is the buffering label.
		if (type == 0) { 
			View viewControl = findViewById(R.id.bottom_control);
			viewControl.setVisibility(bVisible ? View.VISIBLE : View.GONE);
			m_nContrlbarVisiCount = 0;
			m_bContrlbarVisible = bVisible;
		} else if (type == 1 ){
			m_tViewCache.setVisibility(bVisible ? View.VISIBLE : View.GONE);
			m_bCacheVisible = bVisible;
		}
	}
		
	/*********************************************************
	 * 退出全屏播放
	 *********************************************************/
	private void exitFull(boolean bExitall) {
		// 保存音量设置
		Prefers.getThis().setVol(m_player.getVolum());

		// Exit all pauses playback and only closes this screen; otherwise the normal player is
		// brought back, and CLEAR_TOP removes the screens above it.
		if (bExitall) {
			m_player.fvi_pause();
		} else {
			Intent intent = new Intent(this, ActPlayer.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}
	
	private void initClickListener() {
		m_videoView.setOnClickListener(this);

		ImageButtonView button = null;
		
		button = (ImageButtonView)findViewById(R.id.btn_exitfull);
		button.setTextSize(MainMIDlet.mFontSizeList[MainMIDlet.getSkin()][0]);
		button.setOnClickListener(this);
		
		button = (ImageButtonView)findViewById(R.id.btn_incresevol);
		button.setTextSize(MainMIDlet.mFontSizeList[MainMIDlet.getSkin()][0]);
		button.setOnClickListener(this);

		button = (ImageButtonView)findViewById(R.id.btn_decreasevol);
		button.setTextSize(MainMIDlet.mFontSizeList[MainMIDlet.getSkin()][0]);
		button.setOnClickListener(this);
		
		button = (ImageButtonView)findViewById(R.id.btn_lowradio);
		button.setTextSize(MainMIDlet.mFontSizeList[MainMIDlet.getSkin()][0]);
		button.setOnClickListener(this);
		
		button = (ImageButtonView)findViewById(R.id.btn_highradio);
		button.setTextSize(MainMIDlet.mFontSizeList[MainMIDlet.getSkin()][0]);
		button.setOnClickListener(this);
		
		button = (ImageButtonView)findViewById(R.id.btn_exitall);
		button.setTextSize(MainMIDlet.mFontSizeList[MainMIDlet.getSkin()][0]);
		button.setOnClickListener(this);
		
		m_buttonPlay = (ImageButtonView)findViewById(R.id.btn_play);
		m_buttonPlay.setOnClickListener(this);
	}
	
	/**************************************************************
	 * 保持播放状态
	 **************************************************************/
	private void restorePlayStatus() {
		int status = m_player.getStatus();
		
		// Only the overlay and the button image are restored on resume; a screen resumed in the
		// playing state keeps the play button image from the layout.
		if (status == IPlayer.FCCB_STATUS_WAIT) {
			displayControlbar(true, 1);
		} else if (status == IPlayer.FCCB_STATUS_PAUSE || status == IPlayer.FCCB_STATUS_STOP) {
			m_buttonPlay.setBitmap(R.drawable.btn_play_selector);
		}
	}
	
	private class PlayProgressChangeListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged (SeekBar seekBar, int progress , boolean fromUser) {
			// Only a user drag seeks, and only when the stream allows seeking and is not stopped.
			if (fromUser && m_player.fvi_bSeekAble() && m_player.getStatus() != IPlayer.FCCB_STATUS_STOP) {
				// The percent becomes a position in the duration's units; for example a duration
				// of 200000 at progress 25 gives 50000. The multiplication happens first, so no
				// precision is lost to integer division.
				int seektime = m_player.fvi_getDuration() * progress / 100;
				m_player.fvi_playSeek(seektime);
			}
		}
		
		@Override
		public void onStartTrackingTouch (SeekBar seekBar){
		}
		
		@Override
		public void onStopTrackingTouch (SeekBar seekBar){
		}
	}
	public class PlayerTimerTask extends TimerTask {
		@Override
		public void run() {
			// Ticks are only sent while an overlay is visible, so a hidden bar with no buffering
			// produces no UI work.
			if (m_bCacheVisible || m_bContrlbarVisible) {
				m_handler.sendEmptyMessage(IPlayer.MES_WHAT_TIMER);
			}
		}
	}
}
