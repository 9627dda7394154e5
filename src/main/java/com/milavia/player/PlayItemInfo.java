/*
 * Holds the title and URL of one item to play, plus a flag for playlist items. getBundle stores
 * the object in a Bundle under the key "PlayItemInfo" through Java serialization.
 */
package com.milavia.player;

import android.os.Bundle;

import java.io.Serializable;

public class PlayItemInfo implements Serializable
{
	private static final long serialVersionUID = -9161753227334835786L;
	String mTitle;
	String mUrl;
	boolean m_bPlayListItem = false;
	
	public PlayItemInfo(String title, String playUrl)
	{
		this.mTitle = title;
		this.mUrl = playUrl;
	}

	public String getTitle()
	{
		return this.mTitle;
	}
	
	public String getUrl()
	{
		return this.mUrl;
	}
	
	public void setUrl(String url)
	{
		this.mUrl = url;
	}
	
	public boolean isValid()
	{
		// Needs a non-null URL with at least 6 characters, so a 5-character string fails.
		return this.mUrl!=null && this.mUrl.length()>5;
	}

	public void setPlayListItem(boolean bTrue)
	{
		m_bPlayListItem = bTrue;
	}
	
	public boolean bPlaylistItem()
	{
		return m_bPlayListItem;
	}

	public Bundle getBundle()
	{
		Bundle bundle = new Bundle();
		bundle.putSerializable("PlayItemInfo", this);
		
		return bundle;
	}
}
