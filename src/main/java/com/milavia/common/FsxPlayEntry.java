package com.milavia.common;

import com.milavia.player.PlayItemInfo;

/**
 * Entry with Action="Play": a title and the media url.
 */
public class FsxPlayEntry extends FsxEntry
{
	private String mTitle;
	private String mUrl;

	public FsxPlayEntry()
	{
	}

	public void setTitle(String title)
	{
		mTitle = title;
	}

	public void setUrl(String url)
	{
		mUrl = url;
	}

	public PlayItemInfo getPlayItemInfo()
	{
		return new PlayItemInfo(mTitle, mUrl);
	}
}
