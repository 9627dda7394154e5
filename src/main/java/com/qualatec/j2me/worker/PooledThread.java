/*
 * Runs a queue of tasks on one worker thread. run() holds its own monitor and waits while idle,
 * after telling the pool it is free; startTasks() sets running and wakes it. A task's run()
 * returns a delay: above zero, the worker sleeps that many milliseconds and appends the task to
 * the queue's end, so repeating tasks take turns; otherwise the task is done. The stop, pause and
 * kill flags are read only between tasks or batches, and the Sync methods poll every 5 ms until
 * the worker reacts.
 */
package com.qualatec.j2me.worker;

import java.util.Enumeration;
import java.util.Vector;

public class PooledThread extends Thread
{

	protected Vector tasks = new Vector();

	private Vector pauseTasks = new Vector();
	
	protected boolean running = false;

	protected boolean stopped = false;

	protected boolean paused = false;

	protected boolean killed = false;

	private ThreadPool pool;

	/**
	 * Task being run, or null between tasks; cancelTask and pauseTask read it from other threads.
	 */
	private ThreadTask currTask;

	public PooledThread(ThreadPool pool)
	{
		this.pool = pool;
	}

	public void putTask(ThreadTask task)
	{
		tasks.addElement(task);
	}

	public void putTasks(ThreadTask tasks[])
	{
		int length = tasks.length;
		for (int i = 0; i < length; i++)
		{
			this.tasks.addElement(tasks[i]);
		}
	}

	/**
	 * With queue [A paused, B], A is set aside and the null ends run()'s batch; B waits for the
	 * next startTasks().
	 */
	protected ThreadTask popTask()
	{
		ThreadTask task = null;
		if (tasks.size() > 0)
		{
			task = (ThreadTask) tasks.elementAt(0);
			tasks.removeElement(task);
			if (task.isPause())
			{
				pauseTasks.addElement(task);
				task = null;
			}
		}
		return task;
	}

	/**
	 * Matches by equal id, or by prefix when isWhere is set, and counts the current task too. The
	 * interrupt cuts short the current task's sleep between repeats; the clone lets matches be
	 * removed mid-walk.
	 */
	public int cancelTask(String id, boolean isWhere)
	{
		int cn = 0;
		if (currTask != null && ((currTask.getId() != null && currTask.getId().equals(id)) || isWhere
				&& currTask.getId().startsWith(id)))
		{
			currTask.cancel();
			interrupt();
			currTask = null;
			cn++;
		}
		synchronized (tasks)
		{
			for (Enumeration enu = ((Vector) tasks.clone()).elements(); enu.hasMoreElements();)
			{
				ThreadTask task = (ThreadTask) enu.nextElement();
				if (task.getId().equals(id) || isWhere && task.getId().startsWith(id))
				{
					task.cancel();
					tasks.removeElement(task);
					cn++;
				}
			}
			return cn;
		}
	}
	
	public int pauseTask(String id, boolean pause, boolean isWhere)
	{
		int cn = 0;
		if (currTask != null && (currTask.getId().equals(id) || isWhere && currTask.getId().startsWith(id)))
		{
			if(pause)
			{
				currTask.pause();
			}
			else
			{
				currTask.resume();
			}
			cn++;
		}
		// Pausing moves matching queued tasks aside; resuming moves them back and wakes the
		// worker.
		if(pause)
		{
			synchronized (tasks)
			{
				for (Enumeration enu = ((Vector) tasks.clone()).elements(); enu.hasMoreElements();)
				{
					ThreadTask task = (ThreadTask) enu.nextElement();
					if (task.getId().equals(id) || isWhere && task.getId().startsWith(id))
					{
						task.pause();
						pauseTasks.addElement(task);
						tasks.removeElement(task);
						cn++;
					}
				}
				return cn;
			}
		}
		else
		{
			synchronized (pauseTasks)
			{
				for (Enumeration enu = ((Vector) pauseTasks.clone()).elements(); enu.hasMoreElements();)
				{
					ThreadTask task = (ThreadTask) enu.nextElement();
					if (task.getId().equals(id) || isWhere && task.getId().startsWith(id))
					{
						task.resume();
						tasks.addElement(task);
						pauseTasks.removeElement(task);
						cn++;
					}
				}
			}
			if(cn > 0)
			{
				// This blocks until run() reaches wait(), because run() holds this monitor at
				// all other times; so it waits outside the paused-list lock, which popTask() takes.
				startTasks();
			}
			return cn;
		}
	}

	public boolean isRunning()
	{
		return running;
	}

	public void stopTasks()
	{
		stopped = true;
	}
	
	public void stopTasksSync()
	{
		stopTasks();
		while(isRunning())
		{
			try
			{
				sleep(5);
			}
			catch (InterruptedException e)
			{

			}
		}
	}

	public void pauseTasks()
	{
		paused = true;
	}
	
	public void pauseTasksSync()
	{
		pauseTasks();
		while(isRunning())
		{
			try
			{
				sleep(5);
			}
			catch (InterruptedException e)
			{

			}
		}
	}

	/**
	 * An idle worker is in wait(), so the interrupt ends the thread there; a busy one ends after
	 * its batch.
	 */
	public void kill()
	{
		if (!running)
		{
			interrupt();
		}
		else
		{
			killed = true;
		}
	}

	public void killSync()
	{
		kill();
		while(isAlive())
		{
			try
			{
				sleep(5);
			}
			catch (InterruptedException e)
			{

			}
		}
	}

	public synchronized void startTasks()
	{
		running = true;
		notify();
	}

	/**
	 * After each batch running is cleared so the pool can pick this worker again. A Throwable from
	 * a task ends the batch, not the thread; an interrupt out of wait() sets killed and ends it.
	 */
	@Override
	public synchronized void run()
	{
		try
		{
			do
			{
				int sleep = 0;
				if (running && tasks.size() != 0)
				{
					try
					{
						while ((currTask = popTask()) != null)
						{
							if (!currTask.isCancel())
							{
								sleep = currTask.run();
								if (sleep > 0)
								{
									Thread.sleep(sleep);
									this.putTask(currTask);
								}
								else
								{
									currTask = null;
									// A cancel's interrupt that came while the task ran would cut
									// short the next task's sleep and drop that task.
									Thread.interrupted();
								}
							}
							else
							{
								currTask = null;
							}
							// Drops the remaining queue after the current task; the flag is
							// cleared either way.
							if (stopped)
							{
								stopped = false;
								if (tasks.size() > 0)
								{
									tasks.removeAllElements();
									break;
								}
							}
							if (paused)
							{
								paused = false;
								if (tasks.size() > 0)
								{
									break;
								}
							}
						}
					}
					catch (Throwable e2)
					{
						currTask = null;
					}
					// A cancel's interrupt that hit no sleep (the task was busy in I/O) would
					// otherwise throw at the next wait() and end this worker.
					Thread.interrupted();
					running = false;
				}
				else
				{
					pool.notifyForIdleThread();
					wait();
				}
			}
			while (!killed);
			killed = false;
		}
		catch (Throwable e1)
		{
			killed = true;
		}
	}
}
