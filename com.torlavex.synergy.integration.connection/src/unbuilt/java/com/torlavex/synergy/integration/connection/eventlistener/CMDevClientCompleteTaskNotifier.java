/*
 * Remote callback, exported by the UnicastRemoteObject constructor, that tells the plugin's task
 * event listener a task has completed when a "completed" call arrives through the proxy. The
 * result argument is not inspected.
 */
package com.torlavex.synergy.integration.connection.eventlistener;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.util.eventlistener.ISynergyCMEventListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class CMDevClientCompleteTaskNotifier extends UnicastRemoteObject
	implements InvocationHandler
{
	static final long serialVersionUID = -5913739029141222592L;
	
	public CMDevClientCompleteTaskNotifier ()
		throws RemoteException
	{
		super();
	}
	
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
		throws RemoteException
	{
		String cmd = method.getName();
		if (cmd.equals("completed"))
		{
			this.completed(args[0]);
		}
		return null;
	}

	public void completed(Object result)
		throws RemoteException
	{
		// The listener is looked up on each call, so one registered after this object was created
		// is still notified; without one, the call does nothing.
		ISynergyCMEventListener synergyCMEventListener = ConnectionPlugin.getDefault().getSynergyCMTaskEventListener();
		
		if(synergyCMEventListener != null)
		{
			// Connection and task names are not known here, so empty names are passed
			synergyCMEventListener.taskCompleted("","");
		}

	}
}
