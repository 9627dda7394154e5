/*
 * Receives a WorkerTask's failures, with Error and Exception reported separately.
 */
package com.qualatec.j2me.worker;

public interface WorkerErrorListener
{
	public void onWorkerError(WorkerTask task, Error error);
	
	public void onWorkerException(WorkerTask task, Exception exception);
}
