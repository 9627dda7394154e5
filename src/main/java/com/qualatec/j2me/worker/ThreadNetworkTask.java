/*
 * Downloads a resource in ranges, one request per run: each run fetches from rangeStart, advances
 * it by the bytes received and hands the response to the callback, marking the last one END. It
 * returns sleepTime so PooledThread reruns it until the content length is reached, then 0. A
 * watchdog thread per run fails a still-open connection after the timeout and cancels the task.
 */
package com.qualatec.j2me.worker;

import com.qualatec.j2me.core.Api;
import com.qualatec.j2me.core.CallBack;
import com.qualatec.j2me.log.KLogger;
import com.qualatec.j2me.network.Network;
import com.qualatec.j2me.network.NetworkResponse;

public class ThreadNetworkTask extends ThreadTask
{
	private Network network;

	private CallBack callBack;

	private String url;

	private byte[] data;

	private int rangeStart;

	private int rangeLen;

	private int sleepTime;

	private boolean isFinish;
	
	public boolean downFail = false;
	
	public ThreadNetworkTask(String id, Network network, String url, byte[] data, int rangeStart, int rangeLen, int sleepTime,
			CallBack callBack)
	{
		setId(id);
		this.network = network;
		this.callBack = callBack;
		this.url = url;
		this.data = data;
		this.rangeStart = rangeStart;
		this.rangeLen = rangeLen;
		this.sleepTime = sleepTime;
	}

	/**
	 * Lets the watchdog, itself a Thread, reach this task's cancel().
	 */
	private void cancelTrue()
	{
		cancel();
	}
	
	@Override
	public int run()
	{
		int sleep = 0;
		if (network != null && callBack != null && url != null)
		{
			Thread watchdog = null;
			try
			{
				// watchdog: fails the connection if it is still open after the timeout; it is
				// stopped once this run's request has ended, so it does not act on a later request
				watchdog = new Thread()
				{
					@Override
					public void run()
					{
						// Seconds; absent or non-positive gives 30, so "10" sleeps 10000 ms. A
						// non-numeric value is logged and the watchdog does nothing.
						long timeOut = 30;
						try
						{
							String networkTimeOut = Api.getRuntimeParameter("NETWORK_TIMEOUT");
							if(networkTimeOut != null)
							{
								timeOut = Long.parseLong(networkTimeOut);
								if(timeOut <= 0)
								{
									timeOut = 30;
								}
							}
							Thread.sleep(1000 * timeOut);
							if(network.isConnected())
							{
								network.callConnectFail();
								cancelTrue();
								downFail = true;
							}
						}
						catch (InterruptedException e)
						{
							// The request ended in time.
						}
						catch (Exception e)
						{
							KLogger.getLogger().printStackTrace(e);
						}
					}
				};
				watchdog.start();
				NetworkResponse r;
				boolean hasError;
				long contentLen;
				// The network is shared: its state is read under send's lock, before another request
				// replaces it.
				synchronized (network)
				{
					r = network.send(url, data, rangeStart, rangeLen, callBack);
					hasError = network.hasError();
					contentLen = network.getContentLen();
				}
				// On a network error sleepTime is kept, so when it is positive the same range is
				// requested on the next run.
				if (!hasError)
				{
					if(!downFail)
					{
						if(r.getContent() != null)
						{
							// E.g. rangeStart 0, 4096 bytes received, length 10000: rangeStart
							// becomes 4096 and the task repeats.
							rangeStart += r.getContent().length;
						}
						isFinish = contentLen <= rangeStart;
						if (!isCancel())
						{
							if (isFinish)
							{
								r.setParamType(NetworkResponse.NETWORK_PARAM_TYPE_END);
							}
							callBack.call(new Object[] { r });
						}
						if (isFinish)
						{
							sleepTime = 0;
						}
					}
					else
					{
						// After a timeout the task is not rerun.
						sleepTime = 0;
					}
				}
			}
			catch (Throwable e)
			{
				KLogger.getLogger().printStackTrace(e);
			}
			finally
			{
				if (watchdog != null)
				{
					watchdog.interrupt();
				}
			}
			System.gc();
			sleep = sleepTime;
		}
		return sleep;
	}
}
