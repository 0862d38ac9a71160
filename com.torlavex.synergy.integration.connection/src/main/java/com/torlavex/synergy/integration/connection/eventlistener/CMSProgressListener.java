/*
 * Turns progress callbacks arriving through a dynamic proxy into updates on an Eclipse progress
 * monitor. Each "progressUpdate" call reads the percentage and message from the progress object by
 * reflection. It then shows them as a subtask and reports the change since the previous call as
 * work done.
 */
package com.torlavex.synergy.integration.connection.eventlistener;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.IProgressMonitor;

public class CMSProgressListener
	implements InvocationHandler
{
	IProgressMonitor monitor;
	int prevValue = 0;
	int step = 0;
	
	public CMSProgressListener(IProgressMonitor inmonitor)
	{
		super();
		this.monitor = inmonitor;
	}
	public void progressUpdate(Object progress)
	{
		// With no monitor, progress updates are ignored.
		if(monitor != null)
		{
			ConnectionUtils cu = ConnectionUtils.getInstance();
			Object[] noParams = new Object[]{};
			try
			{
				int percentComplete = (Integer)cu.callMethodByReflection(
						progress,null, "getPercentComplete", noParams);
				String message = (String)cu.callMethodByReflection(progress, 
						null, "getMessage", noParams);
				monitor.subTask("Completed "+percentComplete+"%: "+message);
				// The monitor's worked method takes increments, so only the difference is
				// reported: 30% followed by 45% gives worked(15).
				step = percentComplete - prevValue; 
				prevValue = percentComplete;
				monitor.worked(step);
			}
			catch (CmsException e)
			{
				// A failed reflective call is only logged, and the monitor is left unchanged for
				// that update.
				ConnectionPlugin.logMessage(e.toString(), getClass().getName(), 
						Message.WARNING);
			}
		}
	}
	public void close()
	{
	}
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
	{
		if(method.getName().equals("close"))
		{
			this.close();
		}
		if(method.getName().equals("progressUpdate"))
		{
			this.progressUpdate(args[0]);
		}
		return null;
	}
}
