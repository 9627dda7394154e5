/*
 * Declares what a player must offer: setup and teardown, play, pause, resume, seek and stop,
 * status and timing queries, volume, and audio and video format queries. It also holds the integer
 * codes that callers and implementations share. The constant groups are separate value sets that
 * reuse small numbers; for example, FCCB_STATUS_STOP and DAIL_NET are both 0, so a value only has
 * meaning together with its group. The item to play arrives as a PlayItemInfo, either through
 * setPlayItemInfo or directly through fvi_play.
 */
package com.milavia.player;

import android.content.Context;
import android.os.Handler;
import android.view.View;

public interface IPlayer
{
	public static final int DAIL_NET = 0;
	public static final int DAIL_WAP = 1;
	public static final int DAIL_DIRECT = 2;
	public static final int DAIL_WAP_DIRECT = 3;
	
	//cmd id
	public static final int MES_WHAT_STATUS = 100;
	public static final int MES_WHAT_TIMER = 101;
	public static final int FCCB_TYPE_PLAYER = 0x0D;
	public static final int FCCB_TYPE_OUTPUT_DEFINE = 0x3E;
	public static final int FCCB_OUTPUT_DEFINE_CHANGE = 0x42;

	public static final int FCCB_STATUS_STOP = 0;
	public static final int FCCB_STATUS_PLAY = 1;
	public static final int FCCB_STATUS_PAUSE = 2;
	public static final int FCCB_STATUS_WAIT = 3;

	//播放器接口
	public static final int PLAY_OP_STOP = 1;
	public static final int PLAY_OP_PAUSE = 2;
	public static final int PLAY_OP_PLAY = 3;
	public static final int PLAY_OP_SEEK = 4;
	
	/**
	 * The SCALE_ and CIR_ groups start at 1, while the DAIL_ and FCCB_STATUS_ groups start at 0.
	 */
	public static final int SCALE_ORI = 1;
	public static final int	SCALE_FIT = 2;
	public static final int	SCALE_FULL = 3;

	//particular mode
	public static final int CIR_SINGLE = 1;
	public static final int CIR_LIST = 2;
	public static final int CIR_ORDER = 3;
	public static final int CIR_RANDOM = 4;

	public abstract void setMsgHandler(Handler handler);
	public abstract boolean isOSPlayer();
	/**
	 * Called back by the native player with a callback type: FCCB_TYPE_PLAYER carries the new
	 * FCCB_STATUS_* status, FCCB_TYPE_OUTPUT_DEFINE announces the audio and video format and
	 * FCCB_OUTPUT_DEFINE_CHANGE a new picture size.
	 */
	public abstract void statsChanged(int nType, int nStatus);
	public abstract boolean isPlaying();
	
	public abstract int getVolum();
	public abstract void setVolum(int nVol);
	
	public abstract void setPlayItemInfo(PlayItemInfo info);
	public abstract PlayItemInfo getItemInfo();
	public abstract void setVideoView(View videoView);

    public abstract void fvi_init(Context context);

    public abstract void fvi_uninit();

    public abstract int getStatus();

    public abstract boolean fvi_bSeekAble();

    public abstract int getCurrentTime();

    public abstract int fvi_getStreamPercent();

    public abstract int fvi_getDuration();

    public abstract void fvi_play(PlayItemInfo info);

    public abstract void fvi_stop();

    public abstract void fvi_pause();

    public abstract void fvi_playFromPause();
    
    public abstract void fvi_playSeek(int nPos);
    
    /**
     * Zoom, full screen and wake lock are passed as three separate flags in one call.
     */
    public abstract void fvi_setViewPro(boolean bZoom, boolean bFull, boolean bWakeLock);

    public abstract int fvi_getVideoW();

    public abstract int fvi_getVideoH();

    public abstract int fvi_getAudioChannels();

    public abstract int fvi_getAudioSamplesPerSec();

    public abstract boolean fvi_bVideo();
}
