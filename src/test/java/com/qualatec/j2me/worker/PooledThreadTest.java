/*
 * Tests PooledThread with tasks queued directly. It covers pausing, resuming and cancelling every
 * task with one id, a worker that carries on after a cancel meets an uninterruptible task, and a
 * resume that waits on a busy worker without deadlock. Tasks signal the test thread through
 * semaphores, and polling is used only to wait for the worker to go idle.
 */
package com.qualatec.j2me.worker;

import static org.junit.Assert.*;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PooledThreadTest {
	static ThreadTask task(String id) {
		ThreadTask t = new ThreadTask() {
			public int run() {
				return 0;
			}
		};
		t.setId(id);
		return t;
	}

	@Test
	public void neighbouringTasksWithOneIdAreAllCancelledPausedAndResumed() {
		// The thread is never started here, so the tasks only sit in its queue while their flags
		// change.
		PooledThread th = new PooledThread(ThreadPool.instance);
		ThreadTask a = task("x"), b = task("x"), c = task("y");
		th.putTasks(new ThreadTask[] { a, b, c });
		assertEquals(2, th.pauseTask("x", true, false));
		assertTrue(a.isPause() && b.isPause());
		assertEquals(2, th.pauseTask("x", false, false));
		assertFalse(a.isPause() || b.isPause());
		// An empty id with true cancels all three tasks, c included.
		assertEquals(3, th.cancelTask("", true));
		assertTrue(a.isCancel() && b.isCancel() && c.isCancel());
	}

	/**
	 * A cancel that finds its task busy in I/O (deaf to the interrupt) leaves the worker able to
	 * repeat the task queued next and to run a later task.
	 */
	@Test
	public void workerRunsNextTaskAfterCancelOfBusyTask() throws Exception {
		Semaphore started = new Semaphore(0), io = new Semaphore(0), ran = new Semaphore(0);
		ThreadTask busy = new ThreadTask() {
			public int run() {
				started.release();
				// Uninterruptible, so the cancel's interrupt cannot end the wait. Only io.release
				// lets run return.
				io.acquireUninterruptibly();
				return 0;
			}
		};
		busy.setId("busy");
		ThreadTask twice = new ThreadTask() {
			int runs;
			public int run() {
				ran.release();
				// The first run returns 10 and the second returns 0. The test waits for two runs,
				// so the worker must run this task again after the nonzero result.
				return runs++ == 0 ? 10 : 0;
			}
		};
		PooledThread th = new PooledThread(ThreadPool.instance);
		th.start();
		th.putTasks(new ThreadTask[] { busy, twice });
		th.startTasks();
		assertTrue(started.tryAcquire(10, TimeUnit.SECONDS));
		assertEquals(1, th.cancelTask("busy", false));
		io.release();
		assertTrue(ran.tryAcquire(2, 10, TimeUnit.SECONDS));
		// Waits up to 2000 × 5 ms, about ten seconds, for the worker to go idle before more is
		// queued.
		for (int i = 0; i < 2000 && th.isRunning(); i++) Thread.sleep(5);
		th.putTask(new ThreadTask() {
			public int run() {
				ran.release();
				return 0;
			}
		});
		th.startTasks();
		assertTrue(ran.tryAcquire(10, TimeUnit.SECONDS));
		th.kill();
	}

	/** Resuming a paused task while the worker's batch moves another paused task aside ends without deadlock. */
	@Test
	public void resumeDuringBatchThatParksAPausedTask() throws Exception {
		Semaphore started = new Semaphore(0), hold = new Semaphore(0);
		ThreadTask first = new ThreadTask() {
			public int run() {
				started.release();
				hold.acquireUninterruptibly();
				return 0;
			}
		};
		ThreadTask parked = task("p"), resumed = task("r");
		parked.pause();
		PooledThread th = new PooledThread(ThreadPool.instance);
		// first runs alone, while resumed and parked both stay paused on either side of it.
		th.putTasks(new ThreadTask[] { resumed, first, parked });
		th.pauseTask("r", true, false);
		th.start();
		th.startTasks();
		assertTrue(started.tryAcquire(10, TimeUnit.SECONDS));
		Thread resumer = new Thread(() -> th.pauseTask("r", false, false));
		resumer.start();
		// the resumer waits for the busy worker's monitor
		while (resumer.getState() != Thread.State.BLOCKED && resumer.isAlive()) Thread.sleep(1);
		hold.release();
		resumer.join(10000);
		// A resumer still alive after ten seconds would mean the two threads block each other.
		assertFalse(resumer.isAlive());
		th.kill();
	}
}
