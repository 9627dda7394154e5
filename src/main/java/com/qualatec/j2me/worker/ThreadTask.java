/*
 * Holds an id plus cancel and pause flags for pooled work. The flags are volatile, so a write from
 * one thread is seen by the thread running run(). Nothing in this class reads them: each run()
 * implementation decides when to check isCancel and isPause.
 */
package com.qualatec.j2me.worker;

/**
 * A task run by a PooledThread. run() returns a delay in ms: a value > 0 re-queues the task after
 * that delay, a value <= 0 ends it. The flags are set from other threads.
 */
public abstract class ThreadTask
{
	private String id = "";

	private volatile boolean cancel = false;

	private volatile boolean pause = false;

	public abstract int run();

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void cancel()
	{
		cancel = true;
	}

	public boolean isCancel()
	{
		return cancel;
	}

	public void pause()
	{
		pause = true;
	}

	public void resume()
	{
		pause = false;
	}

	public boolean isPause()
	{
		return pause;
	}
}
