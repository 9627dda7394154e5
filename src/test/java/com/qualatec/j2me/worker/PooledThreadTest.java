package com.qualatec.j2me.worker;

import static org.junit.Assert.*;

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
		PooledThread th = new PooledThread(ThreadPool.instance);
		ThreadTask a = task("x"), b = task("x"), c = task("y");
		th.putTasks(new ThreadTask[] { a, b, c });
		assertEquals(2, th.pauseTask("x", true, false));
		assertTrue(a.isPause() && b.isPause());
		assertEquals(2, th.pauseTask("x", false, false));
		assertFalse(a.isPause() || b.isPause());
		assertEquals(3, th.cancelTask("", true));
		assertTrue(a.isCancel() && b.isCancel() && c.isCancel());
	}
}
