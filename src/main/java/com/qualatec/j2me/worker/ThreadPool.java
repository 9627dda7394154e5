/*
 * Keeps one shared pool of PooledThread workers, sized from POOL_SIZE_INIT (default 3) and capped
 * by POOL_SIZE_MAX (default 8). processTask hands a task to a worker that is not running, creates
 * one while under the cap, or else polls every 5 ms until some worker reports idle through
 * notifyForIdleThread. Cancel and pause calls fan out to the workers; close interrupts them all.
 */
package com.qualatec.j2me.worker;

import com.qualatec.j2me.config.MtdpConfig;

import java.util.Vector;

public class ThreadPool
{
	public static ThreadPool instance = new ThreadPool();

	protected Vector threads = new Vector();

	protected int maxPoolSize;

	protected int initPoolSize;

	protected boolean initialized = false;

	protected boolean hasIdleThread = false;

	private ThreadPool()
	{
		String maxPoolSizeStr = MtdpConfig.getAttribute("POOL_SIZE_MAX");
		String initPoolSizeStr = MtdpConfig.getAttribute("POOL_SIZE_INIT");
		maxPoolSize = 8;
		initPoolSize = 3;
		if (maxPoolSizeStr != null && maxPoolSizeStr.length() > 0)
		{
			// Config values must be decimal integers; parseInt throws otherwise.
			maxPoolSize = Integer.parseInt(maxPoolSizeStr);
		}
		if (initPoolSizeStr != null && initPoolSizeStr.length() > 0)
		{
			initPoolSize = Integer.parseInt(initPoolSizeStr);
		}
	}

	/**
	 * Starts the threads only once, until close() clears initialized. Each call also resumes what
	 * pause() stopped: workers run again the tasks it left queued.
	 */
	public void init()
	{
		if (!initialized)
		{
			initialized = true;
			for (int i = 0; i < initPoolSize; i++)
			{
				PooledThread thread = new PooledThread(this);
				thread.start();
				threads.addElement(thread);
			}
		}
		for (int i = 0; i < threads.size(); i++)
		{
			PooledThread thread = (PooledThread) threads.elementAt(i);
			thread.paused = false;
			if (!thread.isRunning() && thread.tasks.size() > 0)
				thread.startTasks();
		}
	}

	public void setMaxPoolSize(int maxPoolSize)
	{
		this.maxPoolSize = maxPoolSize;
		// Shrinking below the current count kills the oldest workers: 5 workers and a cap of 3
		// kills two.
		if (maxPoolSize < getPoolSize())
		{
			setPoolSize(maxPoolSize);
		}
	}

	public void setPoolSize(int size)
	{
		if (!initialized)
		{
			this.initPoolSize = size;
		}
		else if (size > getPoolSize())
		{
			// Growth stops at the cap: 3 workers, size 10, cap 8 gives 8.
			for (int i = getPoolSize(); i < size && i < maxPoolSize; i++)
			{
				PooledThread thread = new PooledThread(this);
				thread.start();
				threads.addElement(thread);
			}
		}
		else if (size < getPoolSize())
		{
			while (getPoolSize() > size)
			{
				// A killed worker leaves the list at once, even while it finishes its batch.
				PooledThread th = (PooledThread) threads.elementAt(0);
				th.kill();
				threads.removeElement(th);
			}
		}
	}

	public int getPoolSize()
	{
		return threads.size();
	}

	protected void notifyForIdleThread()
	{
		hasIdleThread = true;
	}

	/**
	 * Clears the flag, then polls until a worker calls notifyForIdleThread or the pool drops under
	 * the cap; an interrupt returns false, so getIdleThread returns null and processTask drops the
	 * task.
	 */
	protected boolean waitForIdleThread()
	{
		hasIdleThread = false;
		while (!hasIdleThread && getPoolSize() >= maxPoolSize)
		{
			try
			{
				Thread.sleep(5);
			}
			catch (InterruptedException e)
			{
				return false;
			}
		}
		return true;
	}

	public synchronized PooledThread getIdleThread()
	{
		while (true)
		{
			for (int i = 0; i < threads.size(); i++)
			{
				PooledThread th = (PooledThread) threads.elementAt(i);
				if (!th.isRunning())
					return th;
			}
			if (getPoolSize() < maxPoolSize)
			{
				PooledThread thread = new PooledThread(this);
				thread.start();
				threads.addElement(thread);
				return thread;
			}
			if (!waitForIdleThread())
				break;
		}
		return null;
	}

	public void processTask(ThreadTask task)
	{
		PooledThread th = getIdleThread();
		if (th != null)
		{
			th.putTask(task);
			th.startTasks();
		}
	}

	public void processTasksInSingleThread(ThreadTask tasks[])
	{
		PooledThread th = getIdleThread();
		if (th != null)
		{
			th.putTasks(tasks);
			th.startTasks();
		}
	}

	public int cancelTask(String id, boolean isWhere)
	{
		int size = threads.size();
		int cn = 0;
		for (int i = 0; i < size; i++)
		{
			PooledThread thread = (PooledThread) threads.elementAt(i);
			// Only running workers are asked, while pauseTask asks every worker, since paused
			// tasks can sit on idle ones.
			if(thread.isRunning())
			{
				cn += thread.cancelTask(id, isWhere);
			}
		}
		return cn;
	}

	public int pauseTask(String id, boolean pause, boolean isWhere)
	{
		int size = threads.size();
		int cn = 0;
		for (int i = 0; i < size; i++)
		{
			PooledThread thread = (PooledThread) threads.elementAt(i);
			cn += thread.pauseTask(id, pause, isWhere);
		}
		return cn;
	}
	
	public void pause()
	{
		int size = threads.size();
		for (int i = 0; i < size; i++)
		{
			PooledThread thread = (PooledThread) threads.elementAt(i);
			// A running worker stops after its current task and keeps the rest queued for init().
			thread.pauseTasks();
		}
	}

	public void close()
	{
		int size = threads.size();
		for (int i = 0; i < size; i++)
		{
			PooledThread thread = (PooledThread) threads.elementAt(i);
			// A worker blocked in wait() ends on this interrupt.
			thread.interrupt();
		}
		threads.removeAllElements();
		initialized = false;
	}
}
