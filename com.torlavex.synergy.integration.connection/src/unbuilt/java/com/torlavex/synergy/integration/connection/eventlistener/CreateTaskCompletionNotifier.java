/*
 * Remote callback, exported by the UnicastRemoteObject constructor, that tells the plugin's task
 * creation listener which connection a task was created on. Only "completed" calls arriving
 * through the proxy are acted on. Their argument is ignored, and only the stored connection name
 * is passed on.
 */
package com.torlavex.synergy.integration.connection.eventlistener;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.util.eventlistener.ISynergyCMEventListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * A notifier class that is used when asynchronously creating a task. Delivery of the created
 * task will cause completed() to get invoked.
 */
public class CreateTaskCompletionNotifier extends UnicastRemoteObject
	implements InvocationHandler
{
	private final String connectionName;
	private static final long serialVersionUID = -1765847416815290929L;
	
	public CreateTaskCompletionNotifier(String p_connectionName)
		throws RemoteException
	{
		super();
		this.connectionName = p_connectionName;
	}
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws RemoteException
	{
		if(method.getName().equals("completed"))
		{
			this.completed(args[0]);
		}
		return null;
	}
	
	public void completed(Object result)
		throws java.rmi.RemoteException
	{
		// The listener is looked up at each completion; if none is registered, the notification is
		// dropped.
		ISynergyCMEventListener synergyCMEventListener = 
			ConnectionPlugin.getDefault().getTaskCreationListener();
		if (synergyCMEventListener!= null)
		{
			synergyCMEventListener.taskCreated(this.connectionName);	
		}
	}
}
