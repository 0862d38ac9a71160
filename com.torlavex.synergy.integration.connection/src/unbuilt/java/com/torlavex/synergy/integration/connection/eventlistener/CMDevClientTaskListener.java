/*
 * Tracks the current task of one connection and reports task changes to the plugin's task event
 * listener. invoke handles "currentTaskChanged" and "currentTaskCleared" itself and reflectively
 * forwards any other proxied call to this object. The connection name, task, session context and
 * dcObject set in the constructor are shared state. currentTaskChanged replaces the task, and
 * currentTaskCleared later uses that task with the session context to list the task's associated
 * objects.
 */
package com.torlavex.synergy.integration.connection.eventlistener;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.cmsessions.CCMDCObject;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;
import com.torlavex.synergy.integration.util.eventlistener.ISynergyCMEventListener;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CMDevClientTaskListener
	implements InvocationHandler, Remote, Serializable
{
	static final long serialVersionUID = 6059460641750703090L;
	private String connectionName ="";
	CCMDCObject dcObject = null;
	Object task= null;
	Object sessionContext = null;
	/**
	 * Fully qualified name of the session-context class, loaded at run time through the
	 * connection's class loader so the right getAssociatedObjects signature can be looked up.
	 */
	private String COM_TORLAVEX_CM_OBJECTAPI_CLIENTSESSIONCONTEXT = "com.torlavex.cm.objectapi.ClientSessionContext";
	
	public CMDevClientTaskListener(String inConnectionName, Object current, CCMDCObject inDCObject, 
			Object inSessionContext)
		throws RemoteException
	{
		super();
		connectionName = inConnectionName;
		dcObject = inDCObject;
		task = current;
		sessionContext = inSessionContext;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
		throws RemoteException
	{
		String methodName = method.getName();

		if(methodName.equals("currentTaskChanged"))
		{
			this.currentTaskChanged(args[0]);
		}
		else if(methodName.equals("currentTaskCleared"))
		{
			this.currentTaskCleared();
		}
		else
		{
			try
			{
				// Other calls are passed on to this object; any reflection failure is logged and
				// the call returns null.
				return method.invoke(this, args);
			}
			catch (IllegalArgumentException e)
			{
				ConnectionPlugin.logMessage(e.toString(), this.getClass().getName(), 
						Message.WARNING);
			}
			catch (IllegalAccessException e)
			{
				ConnectionPlugin.logMessage(e.toString(), this.getClass().getName(), 
						Message.WARNING);
			}
			catch (InvocationTargetException e)
			{
				ConnectionPlugin.logMessage(e.toString(), this.getClass().getName(), 
						Message.WARNING);
			}
		}
		return null;
	}

	public void currentTaskChanged(Object newTask)
		throws RemoteException
	{
		ISynergyCMEventListener synergyCMEventListener = ConnectionPlugin.getDefault()
				.getSynergyCMTaskEventListener();
		
		if(synergyCMEventListener == null)
		{ return; }
		
		// The new task is stored before notifying so that a later currentTaskCleared reports this
		// task's objects; when no listener exists, the stored task stays unchanged.
		task = newTask;
		
		synergyCMEventListener.currentTaskChanged(connectionName,"current task");

	}

	/*
	 * Collects the objects associated with the task and reports them to the listener.
	 **/
	public void currentTaskCleared()
			throws RemoteException
	{
		ISynergyCMEventListener listener = ConnectionPlugin.getDefault().getSynergyCMTaskEventListener();
		
		if(listener == null) 
		{ return; }
		
		if(task == null)
		{ return; }
		
		// These checks end silently: no listener, no task or an empty connection name means
		// nothing is reported.
		if(connectionName == null || connectionName.length() < 1)
		{ return; }
		
		List<String> objList = new ArrayList<String>();
		try
		{
			ConnectionUtils cu = ConnectionUtils.getInstance();
			ClassLoader cl = cu.getClassLoader(connectionName);
			Object[] noParams = new Object[]{};
			
			String delim = dcObject.getVersionDelim();
			// These attribute names are requested along with the associated objects and read back
			// below to build each entry.
			String[] attrList = new String[]{"name","version","type","instance"};
			
			Class<?> cs_clientSessionContext = 
				Class.forName(COM_TORLAVEX_CM_OBJECTAPI_CLIENTSESSIONCONTEXT, true, cl);
			
			// Calls getAssociatedObjects(ClientSessionContext, Collection) on the stored task,
			// passing the stored session context and the attribute names.
			List<?> cObjAttrs = (List<?>)cu.callMethodByReflection(task, 
							cu.getClassLoader(connectionName),
								"getAssociatedObjects", 
									new Class<?>[]{cs_clientSessionContext,Collection.class}, 
					 							new Object[]{sessionContext, Arrays.asList(attrList)});
			if(cObjAttrs == null)
			{
				return;
			}
		
			// Null objects and objects without an attribute map are skipped, so the result can be
			// shorter than cObjAttrs.
			for(int i=0; i < cObjAttrs.size(); i++)
			{
				Object cobj = cObjAttrs.get(i);
				if(cobj != null)
				{
					Map<?,?> attr = null;
					// 6.5 uses getAttributes, later versions getCachedAttributes
					if(dcObject.getCmVersion().startsWith("6.5"))
					{
						attr = (Map)cu.callMethodByReflection(cobj, cl, "getAttributes", noParams);
					}
					else
					{
						attr = (Map)cu.callMethodByReflection(cobj, cl, "getCachedAttributes", noParams);
					}
					if(attr != null)
					{
						String name = attr.get("name").toString();
						String version = attr.get("version").toString();
						String type = attr.get("type").toString();
						String instance = attr.get("instance").toString();
						// The entry is name, delimiter and version, then type and instance after
						// colons; with delimiter "-", name foo.c, version 2, type csrc and
						// instance 1, this gives foo.c-2:csrc:1.
						String fpname = name+delim+version+":"+type+":"+instance;
						objList.add(fpname);			
					}
				}
			}
		}
		catch(CmsException ce)
		{
			// Each of these failures logs a warning and returns without notifying the listener, so
			// a partial list is never reported.
			ConnectionPlugin.logMessage(ce.toString(), this.getClass().getName(), 
					Message.WARNING);
			return;
		}
		catch(BlankPasswordException bpe)
		{
			ConnectionPlugin.logMessage(bpe.toString(), this.getClass().getName(), 
					Message.WARNING);
			return;
		}
		catch (ClassNotFoundException e)
		{
			ConnectionPlugin.logMessage(e.toString(), this.getClass().getName(), 
					Message.WARNING);
			return;
		}
		// Reached only when every lookup succeeded; the list is empty if the task has no
		// associated objects.
		listener.currentTaskCleared(connectionName,"unknown task",objList);	
	}
}
