/*
 * A unit of work whose run() reports a boolean result.
 */
package com.qualatec.j2me.worker;

public interface WorkerTask
{
	public boolean run();
}
