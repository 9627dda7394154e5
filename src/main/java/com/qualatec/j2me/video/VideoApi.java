/*
 * Downloads a session file on a background thread and turns it into a request to start ActPlayer.
 * setURL keeps a URL only if its suffix equals Define.FUN_SESSION_SUFFIX, and start must be called
 * after it. start posts a wait message to the MIDlet handler and launches DownloadThread. The
 * thread tries the download up to three times into a rotating temp file, then parses it. A valid
 * play entry produces an intent posted as START_VIDEO_VIEW; every other outcome posts
 * START_VIDEO_VIEW with no intent.
 */
package com.qualatec.j2me.video;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;

import com.milavia.common.FsxEntry;
import com.milavia.common.FsxParser;
import com.milavia.common.FsxPlayEntry;
import com.milavia.common.Helper;
import com.milavia.common.HttpClientManager;
import com.milavia.config.Define;
import com.milavia.config.MyEnvironment;
import com.milavia.player.PlayItemInfo;
import com.qualatec.j2me.ui.core.MainMIDlet;
import com.qualatec.j2me.ui.core.Ui;

import java.io.File;
import java.util.Timer;

public class VideoApi
{
	private static final String TAG 			= "ActWebview";
	
	MainMIDlet		m_Context = null;
	Timer			m_timer = new Timer();
	ImageButton 	m_backImageButton;
	ImageButton 	m_goiImageButton;
	TextView		m_tvTitle;
	TextView		m_tvProgress;
	private String	m_url;

	DownloadThread	m_downloadThread;
	long			m_lastLoadUrlTime;

	public VideoApi(MainMIDlet context)
	{
		m_Context = context;
	}
	public Boolean setURL(String url)
	{
		boolean bRet = false;
		if (Define.FUN_SESSION_SUFFIX.equals(Helper.getUrlSuffix(url)))
		{
			m_url = url;
			bRet = true;
		}
		return bRet;
	}

	public Boolean start()
	{
		boolean bRet = false;
		// MyEnvironment is initialized on every call that has a URL and a context. The method
		// returns false if a previous download thread is still active.
		if (m_url != null && m_Context != null)
		{
			MyEnvironment.context = m_Context;
			MyEnvironment.initEnvironment();
			if (Helper.isActive(m_downloadThread))
			{
			}
			else
			{
				m_downloadThread = new DownloadThread(m_url);
				
				// 4: show the progress dialog
				Message msg = new Message();
				msg.what = MainMIDlet.START_VIDEO_VIEW_WAIT;
				
				// Posted before the thread starts, so on the same handler the wait message is
				// queued ahead of any result the thread sends.
				Ui.getCanvas().getInitializer().getMIDlet().mHandler.sendMessage(msg);	
				
				m_downloadThread.start();
				bRet = true;
			}
		}
		return bRet;
	}
	
	private class DownloadThread extends Thread
	{
		boolean	m_bStop;
		String	m_strUrl;
		public DownloadThread(String strUrl)
		{
			m_strUrl = strUrl;
		}
		public void run()
		{
			HttpClientManager httpClientManager = new HttpClientManager();
			int nTry = 0;
			boolean bPlay = false;
			String suffix = Helper.getUrlSuffix(m_strUrl);
			if (Define.FUN_SESSION_SUFFIX.equalsIgnoreCase(suffix))
			{
				// Temp files go in the app's private files directory, which is created if it is
				// missing.
				String destPath = m_Context.getFilesDir().getAbsolutePath();
				File dir = new File(destPath);
				if(!dir.exists()){
					dir.mkdir();
				}
				String tmpFile = destPath + "/temp_" + getIndex() + ".fsx";
				// Up to three attempts. A successful download always ends the loop; a cancel flag
				// set on the MIDlet meanwhile is consumed here and skips playing.
				while (nTry < 3 && false == m_bStop)
				{
					if (httpClientManager.download(m_strUrl, tmpFile, false, 0) && !m_bStop)
					{
						if(Ui.getCanvas().getInitializer().getMIDlet().bCancel == true){
							Ui.getCanvas().getInitializer().getMIDlet().bCancel = false;
							break;
						}
						bPlay = runFsx(tmpFile);
						break;
					}
					nTry++;
				}
			}
			// nTry reaches 3 only when all three downloads failed.
			if (nTry == 3)
			{
				Log.e(TAG, "Download error for url:" + m_strUrl);
			}
			// No player started: 3 without an intent closes the wait dialog and clears a cancel.
			if (!bPlay)
				Ui.getCanvas().getInitializer().getMIDlet().mHandler.sendEmptyMessage(MainMIDlet.START_VIDEO_VIEW);

			m_downloadThread = null;
		}
	}

	private boolean runFsx(String fsxFile)
	{
		if (fsxFile != null)
		{
			if (fsxFile.startsWith("file://"))
			{
				fsxFile = fsxFile.replace("file://", "");
			}			
			FsxParser fsxParser = new FsxParser();
			FsxEntry fsxEntry = fsxParser.parseFsxEntry(fsxFile);
			if (null != fsxEntry)
			{
				if (fsxEntry.getActionType() == FsxEntry.ActionType.ACT_PLAY )
				{
					PlayItemInfo itemInfo = ((FsxPlayEntry)fsxEntry).getPlayItemInfo();
					if (itemInfo.isValid())
					{
						Intent myIntent = new Intent(Ui.getCanvas().getInitializer().getMIDlet(),ActPlayer.class);
						// The item's bundle becomes the extras that ActPlayer reads in onCreate.
						myIntent.putExtras(itemInfo.getBundle());
						
						// 3: start the activity carried in msg.obj
						Message msg = new Message();
						msg.what = MainMIDlet.START_VIDEO_VIEW;
						msg.obj = myIntent;
						
						Ui.getCanvas().getInitializer().getMIDlet().mHandler.sendMessage(msg);	
						return true;
					}
				}
			}			
		}
		return false;
	}
	private int m_nindex = 0;
	/**
	 * Cycles 1, 2, 3, 4, 5, 0 and back to 1, so downloads rotate among six temp file names.
	 */
	private int getIndex()
	{
		m_nindex++;
		if (m_nindex > 5)
			m_nindex = 0;
		return m_nindex;
	}

}
