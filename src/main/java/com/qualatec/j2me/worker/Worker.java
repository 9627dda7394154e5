/*
 * A single shared instance. start creates the thread only once, run loops while that thread is
 * still the stored one, and stop just clears the field so the loop exits at its next check. Each
 * frame copies the task list under its lock, runs the copy, and then sleeps for whatever is left
 * of frameDuration.
 */
package com.qualatec.j2me.worker;

import java.util.Vector;

/**
 * The frame-loop worker: one background thread that runs every queued WorkerTask once per
 * frame. A task returning true is done and removed.
 */
public final class Worker implements Runnable {

	public static final Worker instance = new Worker();

	private final Vector tasks = new Vector();
	private int frameDuration = 40;
	private WorkerErrorListener listener;
	private volatile Thread thread;

	private Worker() {
	}

	public boolean isRunning() {
		return thread != null;
	}

	public synchronized void start() {
		if (thread == null) {
			thread = new Thread(this, "Worker");
			thread.start();
		}
	}

	/** Does not wait for the thread: it may be called from a task. */
	public synchronized void stop() {
		thread = null;
	}

	public void pushTask(WorkerTask task) {
		// A task already queued is not added a second time.
		if (task != null && !tasks.contains(task)) {
			tasks.addElement(task);
		}
	}

	public void removeTask(WorkerTask task) {
		tasks.removeElement(task);
	}

	public void removeAllTasks() {
		tasks.removeAllElements();
	}

	public void setFrameDuration(int frameDuration) {
		this.frameDuration = frameDuration;
	}

	public void setWorkerErrorListener(WorkerErrorListener listener) {
		this.listener = listener;
	}

	public void run() {
		Thread me = Thread.currentThread();
		while (thread == me) {
			long start = System.currentTimeMillis();
			Object[] frame;
			// Working on a snapshot lets tasks push or remove tasks during the frame. A task added
			// now first runs in the next frame.
			synchronized (tasks) {
				frame = new Object[tasks.size()];
				tasks.copyInto(frame);
			}
			// Checking thread again stops the frame partway through once stop() has been called.
			for (int i = 0; i < frame.length && thread == me; i++) {
				WorkerTask task = (WorkerTask) frame[i];
				try {
					if (task.run()) {
						tasks.removeElement(task);
					}
				} catch (Error e) {
					tasks.removeElement(task);
					if (listener != null) listener.onWorkerError(task, e);
				} catch (Exception e) {
					tasks.removeElement(task);
					if (listener != null) listener.onWorkerException(task, e);
				}
			}
			// Sleeps out the rest of the frame, at least 1 ms. For example, with 40 ms frames and
			// 15 ms of work it sleeps 25; with 60 ms of work it sleeps 1.
			long wait = frameDuration - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 1 ? wait : 1);
			} catch (InterruptedException e) {
				break;
			}
		}
	}
}
