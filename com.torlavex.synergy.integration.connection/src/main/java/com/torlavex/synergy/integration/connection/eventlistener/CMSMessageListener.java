/*
 * Handles calls arriving through a dynamic proxy and routes them by method name: "messageReceived"
 * passes its first argument, cast to String, to ConnectionPlugin.storeMessage, and "close" does
 * nothing.
 */
package com.torlavex.synergy.integration.connection.eventlistener;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class CMSMessageListener
	implements InvocationHandler
{
	public CMSMessageListener()
	{
		super();
	}

	public void	messageReceived(String message)
	{
		ConnectionPlugin.storeMessage(message);
	}

	public void	close()
	{
		
	}
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
	{
		String methodName = method.getName();
		if(methodName.equals("close")) 
		{ this.close(); }
		else if (methodName.equals("messageReceived"))
		{
			String message = (String)args[0];
			this.messageReceived(message); 
		}
		// Any other method name is ignored, and every call returns null.
		return null;
	}
	
}
