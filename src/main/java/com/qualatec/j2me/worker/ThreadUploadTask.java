/*
 * Uploads a file in chunks, one per run: each run reopens the file, skips to rangeStart, reads up
 * to rangeLen bytes, stores them in data under dataKey, and sends serverName with data encoded.
 * The callback gets the total length, the new offset and the response, the last marked END. It
 * returns sleepTime so the worker reruns it, and 0 after the last chunk or when the file is
 * missing.
 */
package com.qualatec.j2me.worker;

import com.qualatec.j2me.core.Api;
import com.qualatec.j2me.core.CallBack;
import com.qualatec.j2me.network.Network;
import com.qualatec.j2me.network.NetworkResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class ThreadUploadTask extends ThreadTask
{
	private Network network;

	private String filePath;
	
	private String url;
	
	private String serverName;
	
	private Hashtable data;

	private String dataKey;

	private int rangeStart;

	private int rangeLen;

	private int sleepTime;

	private boolean isFinish;
	
	private int fileAllLen;
	
	private CallBack callBack;

	public ThreadUploadTask(String id, Network network, String filePath, String url, String serverName, Hashtable data, String dataKey, int rangeStart, int rangeLen, int sleepTime,
			CallBack callBack)
	{
		setId(id);
		this.network = network;
		this.filePath = filePath;
		this.url = url;
		this.serverName = serverName;
		this.data = data;
		this.dataKey = dataKey;
		this.rangeStart = rangeStart;
		this.rangeLen = rangeLen;
		this.sleepTime = sleepTime;
		this.callBack = callBack;
	}

	@Override
	public int run()
	{
		int sleep = 0;
		InputStream is = null;
		File file = null;
		try
		{
			file = new File(filePath);
			if(file != null && file.exists())
			{
				// Measured on the first run only; later runs keep that length.
				if(fileAllLen <= 0)
				{
					fileAllLen = (int)file.length();
				}
				is = new FileInputStream(file);
				sleep = sleepTime;
				if(rangeStart > 0)
				{
					is.skip(rangeStart);
				}
				int readLen = rangeLen;
				// E.g. length 10000, rangeStart 8192, rangeLen 4096: 12288 is at least 10000, so
				// only 1808 bytes are read and this is the last run.
				isFinish = (rangeStart + readLen) >= fileAllLen;
				if(isFinish)
				{
					readLen = fileAllLen - rangeStart;
					sleep = 0;
				}
				byte[] readData = new byte[readLen];
				is.read(readData, 0, readLen);
				rangeStart += readLen;
				// Without data and dataKey the offset still advances but nothing is sent.
				if(data != null && dataKey != null && dataKey.length() > 0)
				{
					data.put(dataKey, readData);
					NetworkResponse r;
					try
					{
						r = network.send(url, Api.encodeNetworkRequest(new Object[]{serverName,data}), -1, -1, callBack);
					}
					catch (Throwable e)
					{
						// The chunk was not sent: the next run sends it again, the last one too.
						rangeStart -= readLen;
						sleep = sleepTime;
						throw e;
					}
					if (!isCancel())
					{
						if (isFinish)
						{
							r.setParamType(NetworkResponse.NETWORK_PARAM_TYPE_END);
						}
						callBack.call(new Object[] { new Integer(fileAllLen),new Integer(rangeStart),r });
					}
				}
			}
		}
		catch (Throwable e)
		{
			// Failures are reported, not thrown; the returned delay decides whether the worker
			// retries.
			e.printStackTrace();
			Api.error(e.getMessage());
		}
		finally
		{
			if(is != null)
			{
				try
				{
					is.close();
				}
				catch(IOException ioe)
				{
					Api.error(ioe.getMessage());
				}
			}
			System.gc();
		}
		return sleep;
	}
}
