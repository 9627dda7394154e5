package com.milavia.common;

/**
 * Entry with Action="Down": group, title, url and report are recorded only.
 */
public class FsxDownloadEntry extends FsxEntry
{
	String mGroup;
	String mTitle;
	String mUrl;
	String mReport;

	public FsxDownloadEntry()
	{
	}

	public void setGroup(String group)
	{
		mGroup = group;
	}

	public void setTitle(String title)
	{
		mTitle = title;
	}

	public void setUrl(String url)
	{
		mUrl = url;
	}

	public void setReport(String report)
	{
		mReport = report;
	}
}
