/*
 * Calls a named method on each run, through the frame handler for "sys!" names (text from index 5
 * on) or KVM otherwise, then decides on repeating: loopCn -1 repeats forever, above 1 counts down,
 * else this is the last run.
 */
package com.qualatec.j2me.worker;

import com.qualatec.j2me.kvm.KVM;
import com.qualatec.j2me.ui.core.Ui;

public class UserTask extends ThreadTask
{
	private String method;
	
	private Object[] args;
	
	private int loopCn;
	
	private int sleepTime;
	
	public UserTask(String id, String method, Object[] args, int loopCn, int sleepTime)
	{
		setId(id);
		this.method = method;
		this.args = args;
		this.loopCn = loopCn;
		this.sleepTime = sleepTime;
	}
	
	@Override
	public int run()
	{
		int sleep = 0;
		if(method != null && method.trim().length() > 0)
		{
			if(method.startsWith("sys!"))
			{
				Ui.getFrameHandler().processMessage(method.substring(5), args);
			}
			else
			{
				KVM.executeVoidMethod(method, args);
			}
		}
		if(loopCn == -1)
		{
			sleep = sleepTime;
		}
		else
		{
			// E.g. loopCn 3 runs three times; the last run sleeps sleepTime itself and returns 0.
			if(loopCn > 1)
			{
				loopCn--;
				sleep = sleepTime;
			}
			else
			{
				sleep = 0;
				if(sleepTime > 0)
				{
					try
					{
						loopCn = 0;
						Thread.sleep(sleepTime);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return sleep;
	}

}
