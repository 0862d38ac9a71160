/*
 * Relays current-task notifications, received through a dynamic proxy, to the plugin's task event
 * listener if one is registered. invoke sends calls named currentTaskChanged and
 * currentTaskCleared to the matching methods and every other call reflectively to this object. The
 * task field links the two: currentTaskChanged replaces it, and currentTaskCleared reads it to
 * collect the task's associated objects as name, version, type and instance strings before
 * notifying the listener. Failures are logged as warnings rather than thrown.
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

public class CMDevClientTaskListener implements InvocationHandler, Remote, Serializable {
	static final long serialVersionUID = 6059460641750703090L;
	private String connectionName = "";
	CCMDCObject dcObject = null;
	/**
	 * Task whose associated objects are reported on clear; it starts as the constructor's value
	 * and is replaced by each currentTaskChanged call that finds a listener.
	 */
	Object task = null;
	Object sessionContext = null;
	private String COM_TORLAVEX_CM_OBJECTAPI_CLIENTSESSIONCONTEXT = "com.torlavex.cm.objectapi.ClientSessionContext";

	public CMDevClientTaskListener(String inConnectionName, Object current,
			CCMDCObject inDCObject, Object inSessionContext)
			throws RemoteException {
		connectionName = inConnectionName;
		dcObject = inDCObject;
		task = current;
		sessionContext = inSessionContext;
	}

	/**
	 * The two handled notifications return null; other methods return the reflective call's
	 * result, or null when one of the three caught exceptions is logged instead of rethrown.
	 */
	public Object invoke(Object proxy, Method method, Object[] args)
			throws RemoteException {

		String methodName = method.getName();
		if (methodName.equals("currentTaskChanged")) {
			currentTaskChanged(args[0]);
		} else if (methodName.equals("currentTaskCleared")) {
			currentTaskCleared();
		} else {

			try {
				return method.invoke(this, args);
			} catch (IllegalArgumentException e) {
				ConnectionPlugin.logMessage(e.toString(), this.getClass()
						.getName(), Message.WARNING);
			} catch (IllegalAccessException e) {
				ConnectionPlugin.logMessage(e.toString(), this.getClass()
						.getName(), Message.WARNING);
			} catch (InvocationTargetException e) {
				ConnectionPlugin.logMessage(e.toString(), this.getClass()
						.getName(), Message.WARNING);
			}

		}
		return null;
	}

	public void currentTaskChanged(Object newTask) throws RemoteException {
		ISynergyCMEventListener listener = ConnectionPlugin.getDefault()
				.getSynergyCMTaskEventListener();
		if (listener == null) {
			return;
		}
		// The task is stored only after a listener is found, so without a listener the previous
		// task stays in place.
		task = newTask;

		listener.currentTaskChanged(connectionName, "current task");
	}

	@SuppressWarnings("unchecked")
	public void currentTaskCleared() throws RemoteException {
		ISynergyCMEventListener listener = ConnectionPlugin.getDefault()
				.getSynergyCMTaskEventListener();
		if (listener == null) {
			return;
		}

		// Returns without notifying when no task is known or the connection name is null or empty,
		// since the class loader lookup below is keyed by that name.
		if (task == null) {
			return;
		}
		if (connectionName == null) {
			return;
		}
		if (connectionName.length() < 1) {
			return;
		}

		List objAttrs = null;
		List<String> objList = new ArrayList<String>();
		try {
			ConnectionUtils cu = ConnectionUtils.getInstance();
			ClassLoader loader = cu.getClassLoader(connectionName);
			Object[] noParams = new Object[] {};
			String delim = dcObject.getVersionDelim();
			String[] attrList = new String[] { "name", "version", "type",
					"instance" };

			// Loaded through the task's own class loader so the parameter type matches the one
			// the task object's method was declared with.
			Class clientSessionContextClass = Class.forName(
					COM_TORLAVEX_CM_OBJECTAPI_CLIENTSESSIONCONTEXT, true,
					this.task.getClass().getClassLoader());

			// The stored session context goes in as the first argument, and the four names in
			// attrList go in as the attributes to fetch.
			objAttrs = (List) (cu.callMethodByReflection(
					this.task, cu.getClassLoader(connectionName),
					"getAssociatedObjects", new Class[] {
							clientSessionContextClass, Collection.class },
					new Object[] { this.sessionContext, Arrays.asList(attrList) }));

			// A null result ends the method with no notification, while an empty list still
			// notifies the listener with an empty objList.
			if (objAttrs == null) {
				return;
			}

			for (int i = 0; i < objAttrs.size(); i++) {
				Object cobj = objAttrs.get(i);
				if (cobj != null) {
					Map attr = null;
					// 6.5 servers have no attribute cache on the object
					if (dcObject.getCmVersion().startsWith("6.5")) {
						attr = (Map) (cu.callMethodByReflection(cobj, loader,
								"getAttributes", noParams));
					} else {
						attr = (Map) (cu.callMethodByReflection(cobj, loader,
								"getCachedAttributes", noParams));
					}

					if (attr != null) {
						String name = attr.get("name").toString();
						String version = attr.get("version").toString();
						String type = attr.get("type").toString();
						String instance = attr.get("instance").toString();

						// For example, name foo.c, delimiter -, version 3, type csrc and instance
						// 1 give foo.c-3:csrc:1.
						String fpname = name + delim + version + ":" + type
								+ ":" + instance;

						objList.add(fpname);
					}

				}
			}

		} catch (CmsException e) {
			// Each caught failure is logged and ends the method before the listener is called.
			ConnectionPlugin.logMessage(e.toString(), this.getClass().getName(),
					Message.WARNING);
			return;
		} catch (BlankPasswordException e) {
			ConnectionPlugin.logMessage(e.toString(), this.getClass().getName(),
					Message.WARNING);
			return;
		} catch (ClassNotFoundException e) {
			ConnectionPlugin.logMessage(e.toString(), this.getClass().getName(),
					Message.WARNING);
			return;
		}

		listener.currentTaskCleared(connectionName, "unknown task", objList);

	}

}
