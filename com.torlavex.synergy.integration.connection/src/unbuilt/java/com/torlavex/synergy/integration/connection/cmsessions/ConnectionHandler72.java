/*
 * Handles calls on a dynamic proxy that stands in for a Synergy 7.2 event listener. An occured
 * call whose event type is the SERVER_CONNECTION_CLOSED constant triggers reconnect on the event
 * object. equals and hashCode are answered locally, and every other proxied call returns null.
 */
package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class ConnectionHandler72 implements InvocationHandler {

	private ClassLoader loader;
	private final Object[] noParams = new Object[0];
	private Class<?> objectApiEventsEnumClass;
	
	private String OBJECT_API_EVENTS_ENUM_CLASS = "com.torlavex.cm.objectapi.ObjectApiEntryPoint$ObjectApiEvents";	
	
	public ConnectionHandler72(ClassLoader inLoader)
	{
		this.loader = inLoader;
	}

	//EventListener
	private void occured(Object[] args) {
		
		// args[0] carries the event type constant and args[1] the event object on which reconnect
		// is called.
		Object event = args[1];
		
		try {
		    ConnectionUtils cu = ConnectionUtils.getInstance();   
		    
			// The enum class is looked up from the loader on every event, and a match needs both
			// the constant's name and equality with args[0].
			objectApiEventsEnumClass = Class.forName(OBJECT_API_EVENTS_ENUM_CLASS, true, loader);
			Object[] consts = objectApiEventsEnumClass.getEnumConstants();
			for (Object o : consts) {
				if (o.toString().equals("SERVER_CONNECTION_CLOSED") && o.equals(args[0])) {
				    cu.callMethodByReflection(event, loader, "reconnect", noParams);
				}
			}
		} catch (Exception e) {
			// Failures are traced and swallowed, so the proxy's caller never sees an exception
			// from this handler.
			ConnectionPlugin.traceMessage("ConnectionHandler event " + e.toString(),this.getClass().getName());
		}
	}
	
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		  String methodName = method.getName();
	        if(methodName.equals("occured"))
	        {
	            occured(args);
	        } else if(methodName.equals("equals"))
	        {
	            // A proxy is equal only to itself, which stays consistent with the hash taken from
	            // its single handler.
	            return proxy == args[0];
	        } else if(methodName.equals("hashCode"))
	        {
	            return hashCode();
	        }
	        return null;
	}
}
