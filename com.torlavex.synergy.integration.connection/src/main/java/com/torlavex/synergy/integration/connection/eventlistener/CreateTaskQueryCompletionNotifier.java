/*
 * Remote callback, exported by the UnicastRemoteObject constructor, that receives the result of
 * creating a task query for one connection. invoke routes "completed" calls to completed.
 * completed forwards the stored connection name and the result, cast to String, to the plugin's
 * task-query-creation listener.
 */
package com.torlavex.synergy.integration.connection.eventlistener;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.util.eventlistener.ISynergyCMEventListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class CreateTaskQueryCompletionNotifier extends UnicastRemoteObject
	implements InvocationHandler
{
	static final long serialVersionUID = -5913739029141222551L;
	private final String connectionName;

	public CreateTaskQueryCompletionNotifier(String connName)
		throws RemoteException
	{
		super();
		this.connectionName = connName;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
		throws java.rmi.RemoteException
	{
		 String methodName = method.getName();
 		if(methodName.equals("completed"))
 		{
 			this.completed(args[0]);
 		}
		return null;
	}
	
	/*
	 * Method completed
	 * @param  result name of the created query
	 */
	public void	completed(Object result)
		throws java.rmi.RemoteException
	{
		
		// Prints a line to standard output on every completion, even when no listener is
		// registered.
		System.out.println("Completed task query creation");
		
		ISynergyCMEventListener synergyCMEventListener = 
			ConnectionPlugin.getDefault().getTaskQueryCreationCompletionListener();
		// With no registered listener, the query name is dropped.
		if(synergyCMEventListener!=null)
		{
			String queryName = (String)result;
			synergyCMEventListener.taskQueryCreationCompleted(connectionName,queryName);
		}
	}
}
