package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.connection.eventlistener.CMDevClientTaskListener;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import com.torlavex.synergy.integration.util.common.CMSResource;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import com.torlavex.synergy.integration.connection.eventlistener.CMSMessageListener;
import com.torlavex.synergy.integration.connection.eventlistener.CMSProgressListener;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import org.eclipse.core.runtime.IProgressMonitor;
import java.text.ParseException;
import com.torlavex.synergy.integration.connection.eventlistener.CMSProgressMessageListener;
import com.torlavex.synergy.integration.util.common.CMUtil;
import java.util.Iterator;
import com.torlavex.synergy.integration.util.common.SynergyAttachment;
import java.util.HashSet;
import java.util.Set;
import com.torlavex.synergy.integration.util.common.CMSHistoryResource;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;
import org.eclipse.core.resources.IResource;
import com.torlavex.synergy.integration.connection.eventlistener.CreateTaskQueryCompletionNotifier;
import com.torlavex.synergy.integration.util.common.NoSuchAttachmentException;
import java.io.File;
import java.rmi.RemoteException;

public class CCMDCObjectImpl65  implements CCMDCObject
{

	// Classname constants
	private static final String COM_TORLAVEX_CM_CCM_CLIENT_REMOTE_CCM_CLIENT_TASK_EVENT_LISTENER            = "com.torlavex.cm.ccm_client.remote.CcmClientTaskEventListener";
	private static final String COM_TELLEOGIC_CM_CCM_CLIENT_REMOTE_COMPLETION_NOTIFIER                        = "com.torlavex.cm.ccm_client.remote.CompletionNotifier";
	private static final String COM_TORLAVEX_CM_OBJECTAPI_QUERY_QUERY                                        = "com.torlavex.cm.objectapi.query.Query";
	private static final String COM_TORLAVEX_CM_OBJECTAPI_VERSIONED_OBJECT                                   = "com.torlavex.cm.objectapi.VersionedObject";
	private static final String COM_TORLAVEX_CM_OBJECTAPI_PROJECT                                            = "com.torlavex.cm.objectapi.Project";
	private static final String COM_TORLAVEX_CM_CRAPI_CRAPI_CONTEXT                                          = "com.torlavex.cm.crapi.CrapiContext";
	private static final String COM_TORLAVEX_CM_CRAPI_CHANGE_REQUEST                                         = "com.torlavex.cm.crapi.ChangeRequest";
	private static final String COM_TORLAVEX_CM_OBJECTAPI_HELPER_ATTRIBUTE                                   = "com.torlavex.cm.objectapi.helper.Attribute";
	private static final String COM_TORLAVEX_CM_OBJECTAPI_HELPER_RELATIONSHIP_TYPE                           = "com.torlavex.cm.objectapi.helper.RelationshipType";
	private static final String COM_TORLAVEX_CM_OBJECTAPI_PROJECT_CHECK_OUT_SCOPE                            = "com.torlavex.cm.objectapi.Project$CheckOutScope";
	private static final String COM_TORLAVEX_CM_UTIL_EVENT_PROGRESS_LISTENER                                 = "com.torlavex.cm.util.event.ProgressListener";
	private static final String COM_TORLAVEX_CM_UTIL_EVENT_MESSAGE_LISTENER                                  = "com.torlavex.cm.util.event.MessageListener";
	private static final String COM_TORLAVEX_CM_OBJECTAPI_TASK                                               = "com.torlavex.cm.objectapi.Task";
	private static final String COM_TORLAVEX_CM_CCM_CLIENT_REMOTE_CCM_CLIENT_CONTROLLER_IMPL                 = "com.torlavex.cm.ccm_client.remote.CcmClientControllerImpl";
	private static final String COM_TORLAVEX_CM_CCM_CLIENT_REMOTE_CCM_CLIENT_STARTUP_STRATEGY                = "com.torlavex.cm.ccm_client.remote.CcmClientStartupStrategy";
	private static final String COM_TORLAVEX_CM_CRAPI_CR_ROOT_IMPL                                           = "com.torlavex.cm.crapi.CrRootImpl";
	private static final String COM_TORLAVEX_CM_OBJECTAPI_CM_ROOT_IMPL                                       = "com.torlavex.cm.objectapi.CmRootImpl";
	private static final String COM_TORLAVEX_CM_OBJECTAPI_DIRECTORY                                          = "com.torlavex.cm.objectapi.Directory";
	private static final String COM_TORLAVEX_CM_OBJECTAPI_CMOBJECT                                           = "com.torlavex.cm.objectapi.CmObject";
	
	/**
	 * A null controller means no session is open. isStarted, shutdown and getCurrentTask all test
	 * this.
	 */
	Object controller		= null;
    Object sessionContext	= null;
    Object id				= null;
    Remote taskListenerProxy	= null;
    String connectionName	= "";
    boolean bresult			= false;
    String delimiter		= "";
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	private final Object[] noParams = new Object[0];
	
	private Class<?> cmRootImplClass;
	private Class<?> crRootImplClass;
	private Class<?> projectClass;
	private Class<?> taskClass;
	private Class<?> messageListenerClass;
	private Class<?> progressListenerClass;
	private Class<?> projectCheckoutScopeClass;
	private Class<?> queryClass;
	private Class<?> relationshipTypeClass;
	private Class<?> directoryClass;
	private Class<?> versionedObjectClass;
	private Class<?> taskEventListenerClass;
	private Class<?> completionNotifierClass;
	private Class<?> cmObjectClass;
	private Class<?> changeRequestClass;
	
    public static final String COMPATIBLE_SYNERGY_VERSION = "6.5";
	public static final String COMPATIBLE_SYNERGY_VERSION_66a = "6.6a";

	public CCMDCObjectImpl65(final String connectionname, final ClassLoader loader) throws CmsException {
		this.connectionName = connectionname;
		this.controller = null;
		this.loader = loader;
        this.cu = ConnectionUtils.getInstance();
        loadClasses();
	}
	
	/**
	 * Every class is loaded with initialization, so static initializers run now. Any one missing
	 * class aborts construction with the same ccmjava.jar message.
	 */
	private void loadClasses() throws CmsException {
		try {
			cmRootImplClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_CM_ROOT_IMPL, true, loader);
			crRootImplClass = Class.forName(COM_TORLAVEX_CM_CRAPI_CR_ROOT_IMPL, true, loader);
			projectClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_PROJECT, true, loader);
			taskClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_TASK, true, loader);
			messageListenerClass = Class.forName(COM_TORLAVEX_CM_UTIL_EVENT_MESSAGE_LISTENER, true, loader);
			progressListenerClass = Class.forName(COM_TORLAVEX_CM_UTIL_EVENT_PROGRESS_LISTENER, true, loader);
			projectCheckoutScopeClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_PROJECT_CHECK_OUT_SCOPE, true, loader);
			queryClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_QUERY_QUERY, true, loader);
			relationshipTypeClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_HELPER_RELATIONSHIP_TYPE, true, loader);
			directoryClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_DIRECTORY, true, loader);
			versionedObjectClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_VERSIONED_OBJECT, true, loader);
			taskEventListenerClass = Class.forName(COM_TORLAVEX_CM_CCM_CLIENT_REMOTE_CCM_CLIENT_TASK_EVENT_LISTENER, true, loader);
			cmObjectClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_CMOBJECT, true, loader);
			completionNotifierClass = Class.forName(COM_TELLEOGIC_CM_CCM_CLIENT_REMOTE_COMPLETION_NOTIFIER, true, loader);
			changeRequestClass = Class.forName(COM_TORLAVEX_CM_CRAPI_CHANGE_REQUEST, true, loader);
		} catch (ClassNotFoundException e) {
			throw new CmsException("Unable to load ccmjava.jar, check your connection to ensure the path to Synergy is correct.");
			
		}
	}

	/**
	 * Errors from removing the listener or from prepareForExit are ignored, so the controller is
	 * always cleared and isStarted reports false afterwards.
	 */
	public void shutdown() {
	    if (controller != null) {
	        if (id != null) {		    
		        try {
		            removeTaskListener(id);
		        } catch (CmsException e) {
		           
		        } catch (BlankPasswordException f) {
		        }
	        }
            ConnectionPlugin.traceMessage("Login off: Connection- " + connectionName, this.getClass().getName());
            try {
                cu.callMethodByReflection(controller, loader, "prepareForExit", noParams);
            } catch (CmsException e) {
			}
	    }
		controller = null;
	}

	/**
	 * Returns null until login succeeds and again after shutdown.
	 */
	public Object getClientController() {
		return controller;
	}
	
	/**
	 * getInstance is static, so the receiver passed to invoke is ignored. Every reflective failure
	 * becomes a CmsException carrying the cause's message.
	 */
	private Object getCmRootImpl() throws CmsException
    {
        try {

			final Class<?>[] emptyClassArray = new Class[0];
			final Method getInstance = cmRootImplClass.getDeclaredMethod("getInstance", emptyClassArray);
			return getInstance.invoke(cmRootImplClass, noParams);
		} catch (IllegalAccessException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage());
		} catch (SecurityException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage());
		} catch (NoSuchMethodException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage());
		} catch (InvocationTargetException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage());
		}
    }
	
	/**
	 * Same lookup as getCmRootImpl, applied to the change-request root class.
	 */
	private Object getCrRootImpl() throws CmsException
    {
        try {

			final Class<?>[] emptyClassArray = new Class[0];
			final Method getInstance = crRootImplClass.getDeclaredMethod("getInstance", emptyClassArray);
			return getInstance.invoke(crRootImplClass, noParams);
		} catch (IllegalAccessException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage());
		} catch (SecurityException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage());
		} catch (NoSuchMethodException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage());
		} catch (InvocationTargetException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage());
		}
    }
    
	/**
	 * Callers that reach Synergy through the controller must log in first. A null controller is
	 * rejected with a CmsException.
	 */
	private Object getCurrentTask() throws CmsException
	{
		// ensure that we are connected to synergy
		if (controller == null) {
			throw new CmsException("Must login first");
		}
		
		return cu.callMethodByReflection(controller, loader, "getCurrentTask", noParams);
		
	}

	public boolean isStarted() {
		if(controller == null)
			return false;
		else 
			return true;
	}

	/**
	 * Returns false rather than throwing when the root object cannot be obtained or the call
	 * fails. The error is logged and printed.
	 */
	public boolean isClientTrusted() {
		boolean trusted = false;
		try {
			Object cmRoot = getCmRootImpl();
			trusted = (Boolean) cu.callMethodByReflection(cmRoot, loader, "isClientTrusted", noParams);
		} catch (CmsException e) {
			ConnectionPlugin.logMessage(e.getMessage(),this.getClass().getName(),  Message.ERROR);
			e.printStackTrace();
		}
		return trusted;
	}
	

	/**
	 * Throws CmsException for an unknown connection, an unresolvable plugin path or a failed
	 * compatibility check. Throws BlankPasswordException for a missing password or a failed
	 * controller start. Returns false when environment variables cannot be read.
	 */
	public boolean login() throws CmsException, BlankPasswordException {
        	     
		String connectString = ConnectionPlugin.getConnectString(connectionName);
        
		String connectionKey = connectionName;
		// Connection map keys are upper-case connection names, so every lookup and put in this
		// method uses the upper-cased name.
		connectionKey = connectionKey.toUpperCase();
        CMSRegisteredConnectionNew connection = ConnectionPlugin.getDefault().getConnectionMap().get(connectionKey);
        String _password = connection != null ? connection.password : "";
        
        // If the password is not to be saved, the stored copy is blanked before connecting.
        // _password above already holds the value, and it is written back into the map entry once
        // login finishes.
        if (connection != null && !connection.savePassword) {
            CMSRegisteredConnectionNew myconnection = null;
            myconnection = ConnectionPlugin.getDefault().getConnectionMap().get(connectionKey);
            if (myconnection != null) {
                myconnection.password = "";
                HashMap<String, CMSRegisteredConnectionNew> map = ConnectionPlugin.getDefault().getConnectionMap();
                map.put(connectionKey, myconnection);
                ConnectionPlugin.getDefault().setConnectionMap(map);
            }
        }
 		// The delimiter is reset at the start of every login, so a failed attempt leaves it empty.
 		delimiter = "";
		if (connection == null)
        {
            String message = ""; 
            message = ConnectionPlugin.getResourceString("Connection.InvalidConnection");
            ConnectionPlugin.traceMessage("Login(): "+message,this.getClass().getName());
            this.bresult = false;
            throw new CmsException(message);
        }
		
		
		String synergyinstallpath = connection.synergyInstallPath;
		// The plugin bundle's root entry must resolve to a local URL. Failure or a null result
		// stops login before any Synergy call.
		URL url = ConnectionPlugin.getDefault().getBundle().getEntry("/");	
		URL url2 = null;
		try {
			url2 = FileLocator.resolve(url);
		} catch (IOException e) {
			ConnectionPlugin.logMessage("Unable to locate Synergy installation path. Cannot read plugin's install path. " + e.toString(), this.getClass().getName(), Message.ERROR);
			ConnectionPlugin.traceMessage("Unable to locate Synergy installation path. Cannot read plugin's install path. " + e.toString(), this.getClass().getName());
			throw new CmsException("Unable to locate Synergy installation path. Cannot read plugin's install path. " + e.toString());
		}
		if(url2 == null) {
			ConnectionPlugin.logMessage("Unable to locate Synergy installation path. Cannot read plugin's install path. ", this.getClass().getName(), Message.ERROR);
			ConnectionPlugin.traceMessage("Unable to locate Synergy installation path. Cannot read plugin's install path. ", this.getClass().getName());
			throw new CmsException("Unable to locate Synergy installation path. Cannot read plugin's install path. ");
		}
		

		String pluginPath = url2.getPath();
		Path pluginccmjavapath = new Path(pluginPath);
		pluginccmjavapath = (Path)pluginccmjavapath.append("ccmjava.jar");
		Path synergyccmjavapath = new Path(synergyinstallpath);
		
		// A result of 2 is reported as a missing file and -1 as an incompatible version. Any other
		// value lets login continue.
		int ret = cu.checkCompatibility(synergyccmjavapath);
		
		if(ret == 2) {
			String msg = "The file " + synergyccmjavapath + ", does not exist.\nThe Integration will not run without this file. Please check Synergy installation.";
			ConnectionPlugin.logMessage(msg, this.getClass().getName(), Message.ERROR);
			ConnectionPlugin.traceMessage(msg, this.getClass().getName());
			throw new CmsException(msg);
		}
		
		if (ret == -1) {
			String msg = "Incompatible Synergy version detected. Unable to start Synergy session.";
			ConnectionPlugin.logMessage(msg, this.getClass().getName(), Message.ERROR);
			ConnectionPlugin.traceMessage(msg, this.getClass().getName());
			throw new CmsException(msg);	
		}


		// A blank password is accepted only when the client is trusted. isClientTrusted reports
		// false on any error, so a failed trust check means a password is demanded.
		if (_password.length()<=0 && !isClientTrusted())
        {
            String message = ""; 
            message = ConnectionPlugin.getResourceString("Connection.Login.PasswordRequired");
            ConnectionPlugin.traceMessage("Login(): "+message,this.getClass().getName());
            this.bresult = false;
            throw new BlankPasswordException(message);
        }
	       
        String _userName		= connection.userName;
        String _engineHost		= connection.engineHost;
        String _databasePath	= connection.databasePath;

        // A non-empty dynamicEngineHost holds an environment variable name wrapped in one
        // delimiter character on each side, e.g. "%HOST%" gives the name "HOST". A variable that
        // is not set leaves the engine host unchanged.
        if (connection.dynamicEngineHost.length() > 0) {
            // strip the enclosing delimiters around the environment variable name
            String variableName = connection.dynamicEngineHost.substring(1, connection.dynamicEngineHost.length()-1);
            Properties envVariableProperties;
			try {
				envVariableProperties = getEnvVars();
			} catch (Throwable e) {
				ConnectionPlugin.traceMessage("Unable to retrieve environment variables", getClass().getName());
				ConnectionPlugin.logMessage("Unable to retrieve environment variables", getClass().getName(), Message.ERROR);
				// This path returns false without throwing, and the controller stays null.
				return false;
			}
            String newEngineHost = envVariableProperties.getProperty(variableName);
            if (newEngineHost != null) connection.engineHost = _engineHost = newEngineHost;
        }
        
        ConnectionPlugin.traceMessage("Login to CM: Connection String- " + connectString, this.getClass().getName());
        ConnectionPlugin.traceMessage("Login to CM: User- " + _userName + ", Password- " + "********" + ", Database- " + _databasePath + ", Engine- " + _engineHost, this.getClass().getName());
        bresult = true;
        
 		try
        {
            // The startup strategy takes user, password, database path and engine host in that
            // order. newInstance is looked up by the runtime class of that object plus a boolean,
            // and it is passed true.
            final Object startUp = cu.constructObjectByReflection(
            		COM_TORLAVEX_CM_CCM_CLIENT_REMOTE_CCM_CLIENT_STARTUP_STRATEGY, loader,
            		_userName, _password, _databasePath, _engineHost);
            controller = cu.callStaticMethodByReflection(
            		COM_TORLAVEX_CM_CCM_CLIENT_REMOTE_CCM_CLIENT_CONTROLLER_IMPL, loader,
            		"newInstance", new Class[] { startUp.getClass(), boolean.class }, new Object[] { startUp, true });
        }
        catch (Exception e)
        {
        	ConnectionPlugin.traceMessage("Login(): "+e.toString(), this.getClass().getName());
        	ConnectionPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
            bresult = false;
			throw new BlankPasswordException(e.getMessage());
        }
        
        // A failure here is only logged. Login still returns true, but without a task listener, so
        // shutdown has no listener to remove.
        try
        {
            Object currentTask = null;
	        currentTask = getCurrentTask();
	        // Get the client session context and register a task listener for Synergy events.
	        sessionContext = cu.callMethodByReflection(controller, loader, "getClientSessionContext", noParams);
	        // The thread's context class loader is switched to this class's loader before the
	        // listener is built, and it stays that way for the rest of this thread's work.
	        Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
	        CMDevClientTaskListener listener = new CMDevClientTaskListener(connectionName, currentTask, this, sessionContext);
	        addTaskListener(listener);
        }
        catch (Exception ex)
        {
			ConnectionPlugin.traceMessage("Login(): Failed to add Client Task Listener."+ex.toString(),this.getClass().getName());
			ConnectionPlugin.logMessage("Failed to add Client Task Listener. " + ex.toString(), this.getClass().getName(),Message.ERROR);
        }
        
        ConnectionPlugin.traceMessage("Login(): Returns-" + bresult,this.getClass().getName());
        // The delimiter stays empty from the reset above until this point, then is copied into the
        // map entry as ccmDelim.
        delimiter = getVersionDelim();
        CMSRegisteredConnectionNew _connection = ConnectionPlugin.getDefault().getConnectionMap().get(connectionKey);
        if (_connection != null) {
            _connection.ccmDelim = this.delimiter;
            _connection.password = _password;
            HashMap<String, CMSRegisteredConnectionNew> map = ConnectionPlugin.getDefault().getConnectionMap();
            map.put(connectionKey, _connection);
            ConnectionPlugin.getDefault().setConnectionMap(map);
        }
        return bresult;
    }
	
	/**
	 * Logs in on demand when there is no controller. Each step of the lookup chain is checked for
	 * null so a missing link fails with its own message.
	 */
	public void expandKeywords(final String waPath) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("expandKeywords(): Path-"+waPath,this.getClass().getName());
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
	    // Only the "name" attribute is requested for the objects found under the work area path.
	    ArrayList<String> attrList = new ArrayList<String>();
	    attrList.add("name");
		Object vfu = null, vLoc = null, obj = null, proj = null;

		try {
			final Object cmRootImpl = this.getCmRootImpl();
			vfu = cu.callMethodByReflection(cmRootImpl, loader, "versionedFileUtils", noParams);
			if(vfu == null) {
				ConnectionPlugin.traceMessage("expandKeywords(): Cannot perform the operation. Null VersionedFileUtils object.", getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null VersionedFileUtils object.");
			}
			// sessionContext is set by login, so this call depends on a completed login.
			vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath", new Class<?>[] {sessionContext.getClass(), String.class, Collection.class}, new Object[] {sessionContext,waPath, attrList});
			if(vLoc == null) {
				ConnectionPlugin.traceMessage("expandKeywords(): Cannot perform the operation. Null VersionedObjectLocation object.", getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null VersionedObjectLocation object.");
			}
			obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
			if(obj == null) {
				ConnectionPlugin.traceMessage("expandKeywords(): Cannot perform the operation. Null VersionedObject object.", getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null VersionedObject object.");
			}
			proj = cu.callMethodByReflection(vLoc, loader, "getProject", noParams);
			if(proj == null) {
				ConnectionPlugin.traceMessage("expandKeywords(): Cannot perform the operation. Null Project object.", getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null Project object.");
			}
			cu.callMethodByReflection(obj, loader, "expandKeywords", proj);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("expandKeywords(): " + e.toString(), getClass().getName());
			throw e;
		}
		
	}


	/**
	 * Checks in the specified object.
	 * 
	 * @param waPath
	 *            the path of the object to be checked In
	 * @param comment
	 *            the comment concerning this check In operation
	 * @exception CmsException
	 *                on any error
	 * @exception BlankPasswordException
	 *                on blank password error
	 * @return message stating that the object was checked in
	 * 
	 */
	public String checkinObject(String waPath, String comment)
			throws CmsException, BlankPasswordException {

		ConnectionPlugin
				.traceMessage("checkinObject(): " + new StringBuilder().append("Path-").append(waPath).append(", Comment-").append(comment).toString(),
						this.getClass().getName());

		// check to see if we are already logged into the database, if not, then
		// attempt to log In
		if (controller == null) {
			// Login errors propagate unchanged, and the operation does not start.
			try {
				login();
			} catch (CmsException cmssex) {
				throw cmssex;
			} catch (BlankPasswordException bpex) {
				throw bpex;
			}
		}

		// keep only the text between the first and last double quote
		if (comment != null && comment.indexOf('\"') != -1 && comment.indexOf('\"') < comment.lastIndexOf('\"'))
			comment = comment.substring(comment.indexOf('\"') + 1, comment
					.lastIndexOf('\"'));

		ArrayList<String> attrList = new ArrayList<String>();
		attrList.add("name");

		Object project;
		Object vLoc = null;
		Object vfu = null;
		Object target = null;
		Object cmRootImpl = null;
		Object directory = null;

		try {
			cmRootImpl = getCmRootImpl();

			vfu = cu.callMethodByReflection(cmRootImpl, loader,
					"versionedFileUtils", noParams);
			// Each lookup in this chain needs the one before it. A null at any step ends the
			// operation with a CmsException before checkIn runs.
			if (vfu == null) {

				ConnectionPlugin
						.traceMessage(
								"checkinObject(): Cannot perform the operation. Null VersionedFileUtils object.",
								this.getClass().getName());

				throw new CmsException(
						" Cannot perform the operation. Null VersionedFileUtils object.");
			}

			// The lookup asks only for the name attribute. The path resolves to the controlled
			// object, its directory and its project.
			vLoc = cu.callMethodByReflection(vfu, loader,
					"getObjectsFromWorkAreaPath", new Class[] {
							sessionContext.getClass(), String.class,
							Collection.class }, new Object[] { sessionContext,
							waPath, attrList });
			if (vLoc == null) {

				ConnectionPlugin
						.traceMessage(
								"checkinObject(): Cannot perform the operation. Null VersionedObjectLocation object.",
								this.getClass().getName());

				throw new CmsException(
						" Cannot perform the operation. Null VersionedObjectLocation object.");
			}

			// This is the object that checkIn is called on.
			target = cu.callMethodByReflection(vLoc, loader,
					"getControlledObject", noParams);
			if (target == null) {

				ConnectionPlugin
						.traceMessage(
								"checkinObject(): Cannot perform the operation. Null VersionedObject object.",
								this.getClass().getName());

				throw new CmsException(
						" Cannot perform the operation. Null VersionedObject object.");
			}

			directory = cu.callMethodByReflection(vLoc, loader, "getDirectory",
					noParams);
			// A missing directory is only traced and does not stop the check-in. The three other
			// lookups throw.
			if (directory == null) {

				ConnectionPlugin
						.traceMessage(
								"checkinObject(): Cannot perform the operation. Null Directory object.",
								this.getClass().getName());
			}

			// The project is fetched and null-checked, but checkIn is not passed it.
			project = cu.callMethodByReflection(vLoc, loader, "getProject",
					noParams);
			if (project == null) {

				ConnectionPlugin
						.traceMessage(
								"checkinObject(): Cannot perform the operation. Null Project object.",
								this.getClass().getName());

				throw new CmsException(
						" Cannot perform the operation. Null Project object.");
			}

			// The task argument is null, so its parameter type is given as taskClass. A null value
			// has no runtime class to match a method against.
			cu.callMethodByReflection(target, loader, "checkIn",
					new Class[] { sessionContext.getClass(), String.class,
							taskClass }, new Object[] { sessionContext,
							comment, null });

		} catch (CmsException cmsex) {

			// The comment text is appended directly after the exception text, with no separator.
			ConnectionPlugin.traceMessage("checkinObject(): " + cmsex.toString()
					+ comment, this.getClass().getName());

			throw cmsex;
		}

		ConnectionPlugin.traceMessage(
				"checkinObject(): Returns-Object " + waPath + " checked in",
				this.getClass().getName());

		// The returned text echoes the path as given, not the resolved object name.
		return "Object " + waPath + " checked in";
	}

	/**
	 * Performs getParallelsForCheckOut operation.
	 * 
	 * @param waPath
	 *            the work area path of the object
	 * @exception CmsException
	 *                on any error
	 * @exception BlankPasswordException
	 *                on blank password error
	 * @return String containing results of the operation
	 * 
	 */

	public String getparallelOnCheckOut(String waPath)
			throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("getparallelOnCheckOut(): " + new StringBuilder().append("Path-").append(waPath).toString(),
				this.getClass().getName());

		// check to see if we are already logged into the database, if not, then
		// attempt to log In
		if (controller == null) {
			try {
				login();
			} catch (CmsException cmssex) {
				throw cmssex;
			} catch (BlankPasswordException bpex) {
				throw bpex;
			}
		}

		// These names must match the keys read back with attrValue.get below. A name not listed
		// here leaves that part of the message empty.
		String[] attrList = new String[3];
		attrList[0] = "name";
		attrList[1] = "version";
		attrList[2] = "release";

		Object currentTask, project;
		Object vfu = null;
		Object vLoc = null;
		Object target = null;
		Object cmRootImpl = null;

		Object directory = null;
		List cobjattr = null;

		try {
			cmRootImpl = getCmRootImpl();

			vfu = cu.callMethodByReflection(cmRootImpl, loader,
					"versionedFileUtils", noParams);
			if (vfu == null) {

				ConnectionPlugin
						.traceMessage(
								"getparallelOnCheckOut(): Cannot perform the operation. Null VersionedFileUtils object.",
								this.getClass().getName());

				throw new CmsException(
						" Cannot perform the operation. Null VersionedFileUtils object.");
			}

			// This query uses getObjectsFromWorkAreaPathNoSync, while check-in and check-out use
			// getObjectsFromWorkAreaPath. The same attribute list is passed again to
			// getParallelsForCheckOut.
			vLoc = cu.callMethodByReflection(vfu, loader,"getObjectsFromWorkAreaPathNoSync",
							new Class[] { sessionContext.getClass(),
									String.class, Collection.class },
							new Object[] { sessionContext, waPath, Arrays.asList(attrList) });
			if (vLoc == null) {

				ConnectionPlugin
						.traceMessage(
								"getparallelOnCheckOut(): Cannot perform the operation. Null VersionedObjectLocation object.",
								this.getClass().getName());

				throw new CmsException(
						" Cannot perform the operation. Null VersionedObjectLocation object.");
			}

			target = cu.callMethodByReflection(vLoc, loader,
					"getControlledObject", noParams);
			if (target == null) {

				ConnectionPlugin
						.traceMessage(
								"getparallelOnCheckOut(): Cannot perform the operation. Null VersionedObject object.",
								this.getClass().getName());

				throw new CmsException(
						" Cannot perform the operation. Null VersionedObject object.");
			}

			directory = cu.callMethodByReflection(vLoc, loader, "getDirectory",
					noParams);
			// As in check-in, a null directory is traced and the query goes on.
			if (directory == null) {

				ConnectionPlugin
						.traceMessage(
								"getparallelOnCheckOut(): Cannot perform the operation. Null Directory object.",
								this.getClass().getName());
			}

			project = cu.callMethodByReflection(vLoc, loader, "getProject",
					noParams);
			if (project == null) {

				ConnectionPlugin
						.traceMessage(
								"getparallelOnCheckOut(): Cannot perform the operation. Null Project object.",
								this.getClass().getName());

				throw new CmsException(
						" Cannot perform the operation. Null Project object.");
			}

			// The current task is passed so the query is made in the context of that task and the
			// project.
			currentTask = getCurrentTask();

			// Each element of the returned list is read through getAttributes for name, version
			// and release.
			cobjattr = (List) cu.callMethodByReflection(target, loader,
					"getParallelsForCheckOut", new Class[] {
							sessionContext.getClass(), projectClass,
							taskClass, Collection.class }, new Object[] {
							sessionContext, project, currentTask, Arrays.asList(attrList) });
		}

		catch (CmsException cmsex) {

			ConnectionPlugin.traceMessage(
					"getparallelOnCheckOut(): " + cmsex.toString(), this
							.getClass().getName());

			throw cmsex;
		}

		String thisReleaseValue = "";
		String thisVersionValue = "";
		String thisNameValue = "";
		String Msg = "";

		// An empty result returns the literal string "TRUE". Otherwise the result has one line per
		// parallel, each ending in "\n", so it never equals "TRUE". Two parallels give two lines.
		if (cobjattr.size() > 0) {
			for (int j = 0; j < cobjattr.size(); j++) {
				// get object from the list
				Object thisObj = cobjattr.get(j);

				Map attrValue = null;
				attrValue = (Map) cu.callMethodByReflection(thisObj, loader,
						"getAttributes", noParams);
				// Objects with no attribute map add no line. The three values are reset for each
				// object, so one object's value never carries into the next line.
				if (attrValue != null) {
					// get name
					thisNameValue = "";
					Object nameAttr = attrValue.get("name");
					if (nameAttr != null)
						thisNameValue = cu.callMethodByReflection(nameAttr,
								loader, "getValue", noParams).toString();

					//get version
					thisVersionValue = "";
					Object versionAttr = attrValue.get("version");
					if (versionAttr != null)
						thisVersionValue = cu.callMethodByReflection(
								versionAttr, loader, "getValue", noParams)
								.toString();

					//get release
					thisReleaseValue = "";
					Object releaseAttr = attrValue.get("release");
					if (releaseAttr != null)
						thisReleaseValue = cu.callMethodByReflection(
								releaseAttr, loader, "getValue", noParams)
								.toString();

					//Create the msg for each obj
					Msg = Msg + "New version of '" + thisNameValue
							+ "' will be in parallel with version "
							+ thisVersionValue + ", release "
							+ thisReleaseValue + "\n";
				}

			}
		} else
			Msg = "TRUE";

		ConnectionPlugin.traceMessage("getparallelOnCheckOut(): "
				+ new StringBuilder().append("Returns-").append(Msg).toString(),
				this.getClass().getName());

		// Either "TRUE" or the newline-separated parallel messages are returned.
		return Msg;
	}

	/**
	 * Checks out an object and adds the release attribute to the object.
	 * 
	 * @param waPath
	 *            the work area path of the object to be checked Out
	 * @param comment
	 *            the comment associated with this check Out operation
	 * @exception CmsException
	 *                on any error
	 * @exception BlankPasswordException
	 *                on blank password error
	 * @return CMSResource containing information about the object checked Out
	 * 
	 */
	public CMSResource checkoutObject(String waPath, String comment)
			throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(
				"checkoutObject(): " + new StringBuilder().append("Path-").append(waPath).append(", Comment-").append(comment).toString(),
				this.getClass().getName());

		CMSResource resource = new CMSResource();

		// check to see if we are already logged into the database, if not, then
		// attempt to log In
		if (controller == null) {
			try {
				login();
			} catch (CmsException cmssex) {
				throw cmssex;
			} catch (BlankPasswordException bpex) {
				throw bpex;
			}
		}

		// keep only the text between the first and last double quote
		if (comment != null && comment.indexOf('\"') != -1 && comment.indexOf('\"') < comment.lastIndexOf('\"'))
			comment = comment.substring(comment.indexOf('\"') + 1, comment
					.lastIndexOf('\"'));

		// These ten names are the attributes copied into the CMSResource after execute.
		ArrayList<String> attrList = new ArrayList<String>();
		attrList.add("name");
		attrList.add("version");
		attrList.add("instance");
		attrList.add("status");
		attrList.add("release");
		attrList.add("type");
		attrList.add("owner");
		attrList.add("task");
		attrList.add("create_time");
		attrList.add("modify_time");

		Object currentTask, project;
		Object vfu = null;
		Object vLoc = null;
		Object target = null;
		Object cmRootImpl = null;

		Object directory = null;
		Object cobjattr = null;

		try {
			cmRootImpl = getCmRootImpl();
			vfu = cu.callMethodByReflection(cmRootImpl, loader,
					"versionedFileUtils", noParams);
			if (vfu == null) {

				ConnectionPlugin
						.traceMessage(
								"checkoutObject(): Cannot perform the operation. Null VersionedFileUtils object.",
								this.getClass().getName());

				throw new CmsException(
						" Cannot perform the operation. Null VersionedFileUtils object.");
			}
			vLoc = cu.callMethodByReflection(vfu, loader,
					"getObjectsFromWorkAreaPath", new Class[] {
							sessionContext.getClass(), String.class,
							Collection.class }, new Object[] { sessionContext,
							waPath, attrList });
			if (vLoc == null) {

				ConnectionPlugin
						.traceMessage(
								"checkoutObject(): Cannot perform the operation. Null VersionedObjectLocation object.",
								this.getClass().getName());

				throw new CmsException(
						" Cannot perform the operation. Null VersionedObjectLocation object.");
			}
			target = cu.callMethodByReflection(vLoc, loader,
					"getControlledObject", noParams);
			if (target == null) {

				ConnectionPlugin
						.traceMessage(
								"checkoutObject(): Cannot perform the operation. Null VersionedObject object.",
								this.getClass().getName());

				throw new CmsException(
						" Cannot perform the operation. Null VersionedObject object.");
			}
			directory = cu.callMethodByReflection(vLoc, loader, "getDirectory",
					noParams);
			// As in check-in, a null directory is traced and the check-out goes on.
			if (directory == null) {

				ConnectionPlugin
						.traceMessage(
								"checkoutObject(): Cannot perform the operation. Null Directory object.",
								this.getClass().getName());
			}

			project = cu.callMethodByReflection(vLoc, loader, "getProject",
					noParams);
			if (project == null) {

				ConnectionPlugin
						.traceMessage(
								"checkoutObject(): Cannot perform the operation. Null Project object.",
								this.getClass().getName());

				throw new CmsException(
						" Cannot perform the operation. Null Project object.");
			}
			// The check-out command is made as a member of the project found for the work-area
			// path.
			Object coCmd = cu.callMethodByReflection(target, loader,
					"getVersionedObjectCheckOutAsMemberCmd",
					new Class[] { sessionContext.getClass(), projectClass },
					new Object[] { sessionContext, project });

			// The comment has already had any surrounding double quotes stripped above.
			cu.callMethodByReflection(coCmd, loader, "setComment", comment);
			currentTask = getCurrentTask();
			// The parameter type comes from taskClass, so the method lookup does not depend on the
			// runtime class of currentTask.
			cu.callMethodByReflection(coCmd, loader, "setTask",
					new Class[] { taskClass }, new Object[] { currentTask });

			// This list must cover every key read from attrValue after execute. A key missing here
			// leaves that resource field unset.
			cu.callMethodByReflection(coCmd, loader, "setReturnAttributes",
					new Class[] { Collection.class }, new Object[] { attrList });

			// The object returned by execute supplies every field copied into the resource below.
			cobjattr = cu.callMethodByReflection(coCmd, loader, "execute", noParams);
		} catch (CmsException cmsex) {

			ConnectionPlugin.traceMessage(
					"checkoutObject(): " + cmsex.toString(), this.getClass()
							.getName());

			throw cmsex;
		}

		Map attrValue = null;
		attrValue = (Map) cu.callMethodByReflection(cobjattr, loader,
				"getAttributes", noParams);
		// Without an attribute map, the resource goes back with no fields filled in, and no return
		// trace is written.
		if (attrValue == null)
			return resource;

		Object nameAttr = null;
		Object versionAttr = null;
		Object instanceAttr = null;
		Object statusAttr = null;
		Object releaseAttr = null;
		Object typeAttr = null;
		Object ownerAttr = null;
		Object taskAttr = null;
		Object create_timeAttr = null;
		Object modify_timeAttr = null;

		nameAttr = attrValue.get("name");
		versionAttr = attrValue.get("version");
		instanceAttr = attrValue.get("instance");
		statusAttr = attrValue.get("status");
		releaseAttr = attrValue.get("release");
		typeAttr = attrValue.get("type");
		ownerAttr = attrValue.get("owner");
		taskAttr = attrValue.get("task");
		create_timeAttr = attrValue.get("create_time");
		modify_timeAttr = attrValue.get("modify_time");

		//get resource name
		if (nameAttr != null)
			resource.name = cu.callMethodByReflection(nameAttr, loader,
					"getValue", noParams).toString();

		//get resource version
		if (versionAttr != null)
			resource.version = cu.callMethodByReflection(versionAttr, loader,
					"getValue", noParams).toString();

		// get resource instance
		if (instanceAttr != null)
			resource.instance = cu.callMethodByReflection(instanceAttr, loader,
					"getValue", noParams).toString();

		//get version status
		if (statusAttr != null)
			resource.status = cu.callMethodByReflection(statusAttr, loader,
					"getValue", noParams).toString();

		//get release
		if (releaseAttr != null)
			resource.release = cu.callMethodByReflection(releaseAttr, loader,
					"getValue", noParams).toString();

		//get type
		if (typeAttr != null)
			resource.type = cu.callMethodByReflection(typeAttr, loader,
					"getValue", noParams).toString();

		//get owner
		if (ownerAttr != null)
			resource.owner = cu.callMethodByReflection(ownerAttr, loader,
					"getValue", noParams).toString();

		//get task
		if (taskAttr != null)
			resource.task = cu.callMethodByReflection(taskAttr, loader,
					"getValue", noParams).toString();

		//get create time
		if (create_timeAttr != null) {
			// The create_time value is cast to Date, so it must come back as a Date or null. A
			// null value leaves dateCreated unset.
			Date createtime = (Date) cu.callMethodByReflection(create_timeAttr,
					loader, "getValue", noParams);
			// A new formatter is made for each use with the default pattern of the default locale,
			// so the date text depends on the JVM locale.
			SimpleDateFormat fmt2 = new SimpleDateFormat();
			if (createtime != null)
				resource.dateCreated = fmt2.format(createtime);
		}

		//get time modified
		if (modify_timeAttr != null) {
			Date modifytime = (Date) cu.callMethodByReflection(modify_timeAttr,
					loader, "getValue", noParams);
			// This follows the same rule as dateCreated: default-locale pattern and a fresh
			// formatter, with null leaving dateModified unset.
			SimpleDateFormat fmt2 = new SimpleDateFormat();
			if (modifytime != null)
				resource.dateModified = fmt2.format(modifytime);
		}

		// This text is only traced; the caller gets the resource object.
		String checkoutMsg = "Object " + resource.name
				+ " checked out to version " + resource.version
				+ ". Added release attribute " + resource.release;

		ConnectionPlugin.traceMessage("checkoutObject(): "
				+ new StringBuilder().append("Returns-").append(checkoutMsg).toString(),
				this.getClass().getName());
		return resource;
	}

    public CMSResource checkoutProject(String inConnectionName, String projFourPartName,
			String 	purpose, String release, String comment, String newVersion, boolean coSubprojects, 
			String newWorkArea,
			IProgressMonitor monitor)
			throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("checkoutProject(): Project FP Name-"+projFourPartName+", Purpose-"+purpose+", Release-"+release+", Comment-"+comment+", New Version-"+newVersion+", Subprojects-"+coSubprojects, this.getClass().getName());

		// A null four-part name fails before any login is attempted.
		if(projFourPartName == null) {
			ConnectionPlugin.traceMessage("checkoutProject(): Null project four part name. Cannot perform operation.",this.getClass().getName());  
			throw new CmsException("Null project four part name. Cannot perform operation");
		}

		if(controller == null) {
			try {
				login();
			} catch (CmsException e){
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		String name ="";
		String version ="";
		String type ="";
		String instance ="";

		name=getName(projFourPartName);
		version=getVersion(projFourPartName);
		type=getCVType(projFourPartName);
		instance=getInstance(projFourPartName);

		// These names are requested from the checkout command and read back by the same keys
		// below. A name added here but not read below is fetched and ignored. A key read below but
		// not requested here comes back null and leaves its field unset.
		ArrayList<String> resultAttrs = new ArrayList<String>();
		resultAttrs.add("name");
		resultAttrs.add("version");
		resultAttrs.add("status");
		resultAttrs.add("instance");
		resultAttrs.add("type");
		resultAttrs.add("owner");
		resultAttrs.add("create_time");
		resultAttrs.add("modify_time");
		resultAttrs.add("task");
		resultAttrs.add("release");
		resultAttrs.add("purpose");

		Object result = null;

    	CMSMessageListener listener = new CMSMessageListener();
		// Both proxies are created in the same class loader as the listener interface classes, so
		// the command accepts them as its own listener types.
		Object listenerProxy = Proxy.newProxyInstance(this.loader,
				new Class[] {this.messageListenerClass}, listener);    	
		
    	CMSProgressListener plistener = new CMSProgressListener(monitor);
		Object plistenerProxy = Proxy.newProxyInstance(this.loader,
				new Class[] {this.progressListenerClass}, plistener);

		try {
			Object cmRootImpl = getCmRootImpl();

			Object fac = this.cu.callMethodByReflection(cmRootImpl, this.loader, "controlledObjectUtils",
					this.noParams);
			
			if (fac == null) {
				ConnectionPlugin.traceMessage("checkoutProject()"+":Internal error. Cannot get ControlledObjectUtils object from CmRoot.",this.getClass().getName());
				throw new CmsException("checkoutProject()"+":Internal error. Cannot get ControlledObjectUtils object from CmRoot.");
			}
			Object objWithAttrs = this.cu.callMethodByReflection(fac, this.loader, "identify", 
					new Class[] {this.sessionContext.getClass().getSuperclass(), String.class, String.class, String.class, String.class, Collection.class}, 
					new Object[] {this.sessionContext, name, type, version, instance, null});
			if (objWithAttrs == null) {
				ConnectionPlugin.traceMessage("checkoutProject()"+":Internal error. Cannot get ControlledObjectWithAttributes object from ControlledObjectUtils object.",this.getClass().getName());
				throw new CmsException("checkoutProject()"+":Internal error. Cannot get ControlledObjectWithAttributes object from ControlledObjectUtils object.");
			}
			Object srcProj = this.cu.callMethodByReflection(objWithAttrs, this.loader, "getControlledObject",
					this.noParams);
			
			if (srcProj == null) {
				ConnectionPlugin.traceMessage("checkoutProject()"+":Internal error. Cannot get Project object from ControlledObjectWithAttributes object.",this.getClass().getName());
				throw new CmsException("checkoutProject()"+":Internal error. Cannot get Project object from ControlledObjectWithAttributes object.");
			}

			Object theCmd = this.cu.callMethodByReflection(srcProj, this.loader, "getProjectCopyCmd",
					this.sessionContext);
			
			if (theCmd == null) {
				ConnectionPlugin.traceMessage("checkoutProject()"+":Internal error. Cannot get Project.CheckOutCmd object from Project object.",this.getClass().getName());
				throw new CmsException("checkoutProject()"+":Internal error. Cannot get Project.CheckOutCmd object from Project object.");
			}

			this.cu.callMethodByReflection(theCmd, this.loader, "setComment",
					new Class[] { String.class }, new Object[] { comment });

			this.cu.callMethodByReflection(theCmd, this.loader, "setPurpose",
						new Class[] { String.class }, new Object[] { purpose });

			this.cu.callMethodByReflection(theCmd, this.loader, "setRelease",
						new Class[] { String.class }, new Object[] { release });

			this.cu.callMethodByReflection(theCmd, this.loader, "setVersion",
						new Class[] { String.class }, new Object[] { newVersion });
			// Null, empty and single-character paths are never passed to the command. For example,
			// "/" is skipped and the setter is not called.
			if ( newWorkArea != null && newWorkArea.length() > 1 ){
				this.cu.callMethodByReflection(theCmd, this.loader, "setWorkAreaPath",
							new Class[] { String.class }, new Object[] { newWorkArea });
			}

			this.cu.callMethodByReflection(theCmd, this.loader,
					"setReturnAttributes", new Class[] { Collection.class },
					new Object[] { resultAttrs });

			if(coSubprojects){
				// The scope constant is read by name from the loaded scope class. A missing
				// constant raises NoSuchFieldException, which is rethrown below as a CmsException.
				Field f=this.projectCheckoutScopeClass.getDeclaredField("PROJECT_AND_ALL_SUBPROJECTS");
				this.cu.callMethodByReflection(theCmd, this.loader,
						"setScope", new Class[] { this.projectCheckoutScopeClass }, new Object[] { f.get(this.projectCheckoutScopeClass) });
			}else{
				Field f=this.projectCheckoutScopeClass.getDeclaredField("PROJECT_ONLY");
				this.cu.callMethodByReflection(theCmd, this.loader,
						"setScope", new Class[] { this.projectCheckoutScopeClass }, new Object[] { f.get(this.projectCheckoutScopeClass) });
			}

			this.cu.callMethodByReflection(theCmd, this.loader,
					"addMessageListener", new Class[] { this.messageListenerClass },
					new Object[] { listenerProxy });

			this.cu.callMethodByReflection(theCmd, this.loader, "addProgressListener",
					new Class[] { this.progressListenerClass }, new Object[] { plistenerProxy });

			// Execute runs last, after every setter and both listeners are attached, so messages
			// and progress from the checkout reach the listeners.
			result = this.cu.callMethodByReflection(theCmd, this.loader, "execute",
					this.noParams);

		} catch (CmsException e){
			ConnectionPlugin.traceMessage("checkoutProject(): "+e.toString(), this.getClass().getName());
			throw e;
		} catch (IllegalAccessException e) {
			ConnectionPlugin.traceMessage("checkoutProject(): "+e.toString(), this.getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch(SecurityException e){ 
			ConnectionPlugin.traceMessage("checkoutProject(): "+e.toString(), this.getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (NoSuchFieldException e) {
			ConnectionPlugin.traceMessage("checkoutProject(): "+e.toString(), this.getClass().getName());
			throw new CmsException(e.getMessage(), e);
		}

		if (result == null) {
			ConnectionPlugin.traceMessage("checkoutProject()"+":Internal error. Cannot get ControlledObjectWithAttributes object from Project.CheckOutCmd object.",this.getClass().getName());
			throw new CmsException("checkoutProject()"+":Internal error. Cannot get ControlledObjectWithAttributes object from Project.CheckOutCmd object.");
		}

		// Only the attributes requested above are read here. An attribute absent from the map
		// leaves the matching field of the returned resource at its default.
		Map results = (Map) this.cu.callMethodByReflection(result, this.loader, "getAttributes",
				this.noParams);

		CMSResource parentProject = new CMSResource();

		if (results == null) {
			ConnectionPlugin.traceMessage("checkoutProject()"+":Internal error. Cannot get Attribute objects from ControlledObjectWithAttributes object.",this.getClass().getName());
			throw new CmsException("checkoutProject()"+":Internal error. Cannot get Attribute objects from ControlledObjectWithAttributes object.");
		}
		Object nameAttr = results.get("name");
		Object versionAttr = results.get("version");
		Object instanceAttr = results.get("instance");
		Object statusAttr = results.get("status");
		Object releaseAttr = results.get("release");
		Object typeAttr = results.get("type");
		Object ownerAttr = results.get("owner");
		Object create_timeAttr = results.get("create_time");
		Object modify_timeAttr = results.get("modify_time");
		Object purposeAttr = results.get("purpose");
		Object taskAttr = results.get("task");

		if (nameAttr != null)
			parentProject.name = this.cu.callMethodByReflection(nameAttr, this.loader, "getValue",
					this.noParams).toString();

		if (versionAttr != null)
			parentProject.version = this.cu.callMethodByReflection(versionAttr, this.loader, "getValue",
					this.noParams).toString();

		if (statusAttr != null)
			parentProject.status = this.cu.callMethodByReflection(statusAttr, this.loader, "getValue",
					this.noParams).toString();

		if (instanceAttr != null)
			parentProject.instance = this.cu.callMethodByReflection(instanceAttr, this.loader, "getValue",
					this.noParams).toString();

		if (typeAttr != null)
			parentProject.type = this.cu.callMethodByReflection(typeAttr, this.loader, "getValue",
					this.noParams).toString();

		if (ownerAttr != null)
			parentProject.owner = this.cu.callMethodByReflection(ownerAttr, this.loader, "getValue",
					this.noParams).toString();

		if (create_timeAttr != null) {
			Date createtime = (Date) this.cu.callMethodByReflection(create_timeAttr, this.loader,
					"getValue", this.noParams);

			// A SimpleDateFormat built with no pattern uses the default locale's pattern, so the
			// date text depends on the platform locale.
			SimpleDateFormat fmt1 = new SimpleDateFormat();

			if (createtime != null)
				parentProject.dateCreated = fmt1.format(createtime);
		}

		if (modify_timeAttr != null) {
			Date  modifytime = (Date) this.cu.callMethodByReflection(modify_timeAttr, this.loader,
					"getValue", this.noParams);

			SimpleDateFormat fmt2 = new SimpleDateFormat();

			if (modifytime != null)
				parentProject.dateModified = fmt2.format(modifytime);
		}
		if (taskAttr != null) {
			parentProject.task = this.cu.callMethodByReflection(taskAttr, this.loader, "getValue",
					this.noParams).toString();
		}

		if (releaseAttr != null) {
			parentProject.release = this.cu.callMethodByReflection(releaseAttr, this.loader, "getValue",
					this.noParams).toString();
		}

		if (purposeAttr != null) {
			parentProject.projectPurpose = this.cu.callMethodByReflection(purposeAttr, this.loader, "getValue",
					this.noParams).toString();
		}

		// The connection name comes from the caller, not from the server reply.
		parentProject.connectionName = inConnectionName;
		return parentProject;
	}

	public void compareDirectories(String fpName1, String fpName2)
	throws CmsException,BlankPasswordException{

		ConnectionPlugin.traceMessage("compareDirectories(): Four Part Name1-"+ fpName1 +
				", Four Part Name2-"+ fpName2, this.getClass().getName());

		if(this.controller == null) {
			try {
				login();
			} catch  (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		Object vObj1=null;
		Object vObj2=null;
		try {
			vObj1 = getControlledObjectFromFourPartName(fpName1);
			vObj2 = getControlledObjectFromFourPartName(fpName2);
			// A null from either lookup aborts the comparison before anything is sent to the
			// controller.
			if(vObj1 == null || vObj2 == null) {
				ConnectionPlugin.traceMessage("compareDirectories():Internal error. Null VersionedObject.",this.getClass().getName());  			
				throw new CmsException("Internal error. Null VersionedObject.");
			}
			// Each looked-up object is unwrapped to its controlled object, because compare is
			// declared on the versioned object type.
			Object cvObj1 = this.cu.callMethodByReflection(vObj1, this.loader,
					"getControlledObject", this.noParams);
			Object cvObj2 = this.cu.callMethodByReflection(vObj2, this.loader,
					"getControlledObject", this.noParams);
			if(cvObj1 == null || cvObj2 == null) {
				ConnectionPlugin.traceMessage("compareDirectories():Internal error. Null VersionedObject.",this.getClass().getName());  			
				throw new CmsException("Internal error. Null VersionedObject.");
			}

			// The two objects are passed in argument order, first name first.
			this.cu.callMethodByReflection(this.controller, this.loader, "compare", 
				new Class[] {this.versionedObjectClass, this.versionedObjectClass}, new Object[] {cvObj1, cvObj2});

		} catch (CmsException e){ 
			ConnectionPlugin.traceMessage("compareDirectories(): "+e.toString(), this.getClass().getName());
			throw e;
		} 

		ConnectionPlugin.traceMessage("compareDirectories(): Returns-", this.getClass().getName());
	}

	public void mergeDirectories(String fpName1, String fpName2)
	throws CmsException,BlankPasswordException{

		ConnectionPlugin.traceMessage("mergeDirectories(): Four Part Name1-"+ fpName1 +
				", Four Part Name2-"+ fpName2, this.getClass().getName());

		if(this.controller == null) {
			try {
				login();
			} catch  (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		Object vObj1=null;
		Object vObj2=null;
		try {
			vObj1 = getControlledObjectFromFourPartName(fpName1);
			vObj2 = getControlledObjectFromFourPartName(fpName2);
			if(vObj1 == null || vObj2 == null) {
				ConnectionPlugin.traceMessage("mergeDirectories():Internal error. Null VersionedObject.",this.getClass().getName());  			
				throw new CmsException("Internal error. Null VersionedObject.");
			}
			Object cvObj1 = this.cu.callMethodByReflection(vObj1, this.loader,
					"getControlledObject", this.noParams);
			Object cvObj2 = this.cu.callMethodByReflection(vObj2, this.loader,
					"getControlledObject", this.noParams);
			if(cvObj1 == null || cvObj2 == null) {
				ConnectionPlugin.traceMessage("compareDirectories():Internal error. Null VersionedObject.",this.getClass().getName());  			
				throw new CmsException("Internal error. Null VersionedObject.");
			}
			// The merge is recorded against the current task, fetched only after both objects
			// resolve.
			Object currentTask = getCurrentTask();

			this.cu.callMethodByReflection(this.controller, this.loader, "merge", 
				new Class[] {this.versionedObjectClass, this.versionedObjectClass, this.taskClass}, new Object[] {cvObj1, cvObj2, currentTask});

		} catch (CmsException e){ 
			ConnectionPlugin.traceMessage("mergeDirectories(): "+e.toString(), this.getClass().getName());
			throw e;
		} 

		ConnectionPlugin.traceMessage("mergeDirectories(): Returns-", this.getClass().getName());
	}

	public void compareWithPred(String waPath)
	throws CmsException,BlankPasswordException{

		ConnectionPlugin.traceMessage("compareWithPred(): WA Path-"+waPath, this.getClass().getName());

		if(this.controller == null) {
			try {
				login();
			} catch  (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		try {
			// The work area path is passed on unchanged, with no check made here.
			this.cu.callMethodByReflection(this.controller, this.loader, "compareWithPredecessor", waPath);
		} catch (CmsException e){ 
			ConnectionPlugin.traceMessage("compareWithPred(): "+e.toString(), this.getClass().getName());
			throw e;
		} 

		ConnectionPlugin.traceMessage("compareWithPred(): Returns-", this.getClass().getName());

	}

	public String createProject(String projectName, String projectVersion,
			String purpose, String release, String platform, String comments)
	throws CmsException,BlankPasswordException{
		ConnectionPlugin.traceMessage("createProject(): Project Name-"+ projectName +
				", Version-"+ projectVersion + ", Purpose-"+ purpose + ", Release-"+ release + 
				", Platform-"+ platform+ ", Comments-"+ comments, this.getClass().getName());

		if(this.controller == null) {
			try {
				login();
			} catch  (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		// Only the name is requested, because this method returns just that value.
		ArrayList<String> attr = new ArrayList<String>();
		attr.add("name");

		Object obj = null;
		try{			
			Object cmRootImpl=getCmRootImpl();

			Object factory = this.cu.callMethodByReflection(cmRootImpl, this.loader, "projectUtils", this.noParams);
			if (factory == null){
				ConnectionPlugin.traceMessage("createProject(): Cannot perform the operation. Null ProjectUtils object.",this.getClass().getName());  			
				throw new CmsException("Cannot perform the operation. Null ProjectUtils object");
			}

			Object theCmd = this.cu.callMethodByReflection(factory, this.loader, "getCreateProjectCmd", this.sessionContext);
			if (theCmd == null){
				ConnectionPlugin.traceMessage("createProject(): Cannot perform the operation. Null Project.CreateCmd object.",this.getClass().getName());  			
				throw new CmsException("Cannot perform the operation. Null Project.CreateCmd object");
			}

			// The current task is fetched before any setter runs, so a failure here aborts
			// creation before the command is configured.
			Object currentTask = getCurrentTask();

			this.cu.callMethodByReflection(theCmd, this.loader, "setName", new Class[] {String.class},
					new Object[] {projectName});

			this.cu.callMethodByReflection(theCmd, this.loader, "setVersion", new Class[] {String.class},
					new Object[] {projectVersion});

			this.cu.callMethodByReflection(theCmd, this.loader, "setRelease", new Class[] {String.class},
					new Object[] {release});

			this.cu.callMethodByReflection(theCmd, this.loader, "setComment", new Class[] {String.class},
					new Object[] {comments});

			this.cu.callMethodByReflection(theCmd, this.loader, "setTask", new Class[] {this.taskClass},
					new Object[] {currentTask});

			this.cu.callMethodByReflection(theCmd, this.loader, "setPurpose", new Class[] {String.class},
					new Object[] {purpose});

			this.cu.callMethodByReflection(theCmd, this.loader, "setReturnAttributes", new Class[] {Collection.class}, 
					new Object[] {attr});

			// The comparison is case sensitive, so only the exact text "Any" skips setPlatform.
			// Any other value is passed to the command.
			if (platform.compareTo("Any") != 0)
				this.cu.callMethodByReflection(theCmd, this.loader, "setPlatform", platform);

			obj = this.cu.callMethodByReflection(theCmd, this.loader, "execute", this.noParams);

			if (obj == null) {
				ConnectionPlugin.traceMessage("createProject(): Cannot perform the operation. Null ControlledObjectWithAttributesobject.",this.getClass().getName());  			
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object");
			}
		}catch(CmsException e){
			ConnectionPlugin.traceMessage("createProject(): Error-"+e.toString(), this.getClass().getName()); 

			throw e;
		}

		Map attrs = (Map) cu.callMethodByReflection(obj, loader, "getAttributes",
				noParams);

		// A null or empty attribute map is treated as a failed creation and throws. A non-empty
		// map without a name attribute returns an empty string instead.
		Integer attrSize=Integer.valueOf(attrs == null ? 0 : attrs.size());
		if (attrs != null && attrSize.intValue()>0) {
			Object nameAttr = attrs.get("name");
			if (nameAttr != null) {
				String nameValue = (String) cu.callMethodByReflection(nameAttr, loader,
						"getValue", noParams);
				ConnectionPlugin.traceMessage("createProject(): Returns-"+ nameValue, this.getClass().getName());
				return nameValue;
			}
			return "";
		}
		ConnectionPlugin.traceMessage("createProject(): Failed to create project "+ projectName, this.getClass().getName());
		throw new CmsException("Failed to create project "+ projectName);
	}

    /*
     * Connection control variables
     */
    
    public void createObject(String fileName, String fileType)
    throws CmsException,  BlankPasswordException {
        
        ConnectionPlugin.traceMessage("createObject(): " + "Name-" + fileName + ", Type-" + fileType , getClass().getName());
        String strres = "No oject created";

        Object myVFileutil = null;

        //create controller object if not exists
        if (controller == null) {
            try {
                login();
            } catch (CmsException excp) {
                throw excp;
            } catch (BlankPasswordException bExcp) {
                throw bExcp;
            }
        }

        //create methods attrinames list
        String[] attrlist = new String[1];
        // Only the name attribute is requested when resolving the parent directory path.
        attrlist[0] = "name";
        ArrayList<String> newAttrList = new ArrayList<String>();
        newAttrList.add("name");

        // For a project, fileName is used only in the trace; createProject receives two null
        // arguments.
        if (fileType != null && fileType.equals("project")) {
            try {
                cu.callMethodByReflection(controller, loader, "createProject", new Class[] { String.class, String.class }, new Object[] { null, null });

                strres = "Project created" + " - " + fileName;
            } catch (CmsException cExp) {
                ConnectionPlugin.traceMessage("createObject(): " + "Failed to create project " + fileName + "\n" + cExp.toString(), getClass().getName());
                throw cExp;
            }
        } else {
            // fileName must contain the platform file separator. Otherwise lastIndexOf returns -1
            // and the substring on the next line throws StringIndexOutOfBoundsException. For
            // example, with "/" as the separator, "/ws/proj/src/A.java" gives "A.java" and
            // "/ws/proj/src".
            String filename = fileName.substring(fileName.lastIndexOf(System.getProperty("file.separator")) + 1);
            String tmpstr = fileName.substring(0, fileName.lastIndexOf(System.getProperty("file.separator")));
            Object voVar = null;
            //      Get VersionedObjectLocation object
            try {
                //get VersionedFileUtil object
                Object cmRoot = getCmRootImpl();
                myVFileutil = cu.callMethodByReflection(cmRoot, loader, "versionedFileUtils", noParams);

                // Each reflective result is checked for null and turned into a CmsException with a
                // matching trace line.
                if (myVFileutil == null) {
                    ConnectionPlugin.traceMessage("createObject(): " + "Cannot perform the operation." + " Null VersionedFileUtils object.", getClass().getName());
                    throw new CmsException("Cannot perform the operation." + " Null VersionedFileUtils object");
                }

                //create VOL object voVar
                voVar = cu.callMethodByReflection(myVFileutil, loader, "getObjectsFromWorkAreaPath", new Class[] { sessionContext.getClass(), String.class, Collection.class },
                        new Object[] { sessionContext, tmpstr, Arrays.asList(attrlist) });

                if (voVar == null) {
                    ConnectionPlugin.traceMessage("createObject(): " + "Cannot perform the operation." + " Null VersionedObjectLocation object.", getClass().getName());
                    throw new CmsException("Cannot perform the operation." + " Null VersionedObjectLocation object");
                }
            } catch (CmsException excp) {
                ConnectionPlugin.traceMessage("createObject(): " + "Failed to create object " + fileName + "\n" + excp.toString(), getClass().getName());
                throw excp;
            }

            //get Directory object from VOL
            Object dobj = cu.callMethodByReflection(voVar, loader, "getControlledObject", noParams);
            if (dobj == null) {
                ConnectionPlugin.traceMessage(
                        "createObject(): " + "Failed to create object " + fileName + ", Cannot get directory object.",
                        getClass().getName());
                throw new CmsException("Failed to create object " + fileName + ", Cannot get directory object.");
            }

            //create Project object & object create command using project object.
            Object projObj = cu.callMethodByReflection(voVar, loader, "getProject", noParams);
            if (projObj == null) {
                ConnectionPlugin.traceMessage("createObject(): " + "Cannot perform the operation." + " Null Project object.", getClass().getName());
                throw new CmsException("Cannot perform the operation." + " Null Project object");
            }

            Object objCmd = null;
            try {
                // The parameter type is directoryClass rather than dobj's runtime class, so the
                // lookup matches the declared signature.
                objCmd = cu.callMethodByReflection(projObj, loader, "getCreateMemberCmd", new Class[] { sessionContext.getClass(), directoryClass },
                        new Object[] { sessionContext, dobj });
            } catch (CmsException excp) {
                ConnectionPlugin.traceMessage("createObject(): " + "Failed to create object " + fileName + "\n" + excp.toString(), getClass().getName());
                throw excp;
            }
            if (objCmd == null) {
                ConnectionPlugin.traceMessage("createObject(): "
                        + "Cannot perform the operation." + " Null \tVersionedObject.CreateCmd object.", getClass().getName());
                throw new CmsException("Cannot perform the operation." + " Null \tVersionedObject.CreateCmd object");
            }

            //set Name and Type attributes
            cu.callMethodByReflection(objCmd, loader, "setName", new Class[] { String.class }, new Object[] { filename });
            cu.callMethodByReflection(objCmd, loader, "setType", new Class[] { String.class }, new Object[] { fileType });

            Object taskObj = null;
            try {
                // The new member is tied to the current task. A failure to get the task is traced
                // and rethrown.
                taskObj = getCurrentTask();
                cu.callMethodByReflection(objCmd, loader, "setTask", new Class[] { taskClass }, new Object[] { taskObj });
            } catch (CmsException excp) {
                ConnectionPlugin.traceMessage("createObject(): " + "Failed to create object " + fileName + "\n" + excp.toString(), getClass().getName());
                throw excp;
            }

            //execute create obj. command
            cu.callMethodByReflection(objCmd, loader, "setReturnAttributes", new Class[] { Collection.class }, new Object[] { newAttrList });
            Object cotAttribs = null;
            try {
                cotAttribs = cu.callMethodByReflection(objCmd, loader, "execute", noParams);
            } catch (CmsException excp) {
                ConnectionPlugin.traceMessage("createObject(): " + "Failed to create object " + fileName + "\n" + excp.toString(), getClass().getName());
                throw excp;
            }
            if (cotAttribs != null) {
                strres = cotAttribs.toString();
            }
        } //end else

        ConnectionPlugin.traceMessage("createObject(): " + "Created object " + fileName + ". Returns-" + strres , getClass().getName());
    }
    
    /*
     *  Delete tasks from Synergy
     */
    public void deleteTask(String taskID)
    throws CmsException,  BlankPasswordException {
        Object myTFileutil = null;
        Object nullcriteria = null;
        
        //create controller object if not exists
        if (controller == null) {
            // Same lazy login as in createObject.
            try {
                login();
            } catch (CmsException excp) {
                throw excp;
            } catch (BlankPasswordException bExcp) {
                throw bExcp;
            }
        }
        
        // Login runs before this check, so an empty task ID still opens a session before returning
        // without any change.
        if (taskID == null || taskID.length() <= 0) {
            return;
        }
        
        try {
            
            Object cmRoot = getCmRootImpl();
            // get myTFileutil object
            myTFileutil = cu.callMethodByReflection(cmRoot, loader, "taskUtils", noParams);
            if (myTFileutil == null) {
                ConnectionPlugin.traceMessage("deleteTask(): " + "Cannot get objects associated with task." + " Null TaskUtils object", getClass().getName());
                throw new CmsException("Cannot get objects associated with task." + " Null TaskUtils object");
            }
            
            // TaskUtils.getTask(Session, String, Collection)
            Object taskWithAttrs = cu.callMethodByReflection(myTFileutil, loader, "getTask", new Class[] { sessionContext.getClass(), String.class, Collection.class }, new Object[] { sessionContext, taskID, nullcriteria });
            
            // VersionedObject.getControlledObject() java.lang.Object
            Object taskobj = cu.callMethodByReflection(taskWithAttrs, loader, "getControlledObject", noParams);
            if (taskobj == null) {
                ConnectionPlugin.traceMessage("deleteTask(): " + "Cannot get objects associated with task." + " Null Task object", getClass().getName());
                throw new CmsException("Cannot get objects associated with task." + " Null Task object");
            }
            
            // Task.delete(Session) void
            cu.callMethodByReflection(taskobj, loader, "delete", sessionContext);
        }
        catch (CmsException excp) {
            ConnectionPlugin.traceMessage("deleteTask(): " + excp.toString(), getClass().getName());
            throw excp;
        }
    }
    
    /*
     *  Create a task in Synergy
     */
    public String createTask(String sSyn, String sRes, String sRel, String sPrio, String sSubsys, String sPlat, String sEffort, String sDate, String sDescription, List sCrcolist)
    throws CmsException,  BlankPasswordException {
        if (sCrcolist != null) {
            ConnectionPlugin.traceMessage("createTask(): " + "Synopsis-" + sSyn + ", Resolver-" + sRes + ", Release-" + sRel  + ", Priority-" + sPrio  + ", Subsystem-" + sSubsys  + ", Platform-" + sPlat  + ", Estimated Effort-" + sEffort  + ", Estimated Date-" + sDate  + ", Comments-" + sDescription  + ", Change Requests-" + sCrcolist.toString(), getClass().getName());
        } else {
            ConnectionPlugin.traceMessage("createTask(): " + "Synopsis-" + sSyn + ", Resolver-" + sRes + ", Release-" + sRel  + ", Priority-" + sPrio  + ", Subsystem-" + sSubsys  + ", Platform-" + sPlat  + ", Estimated Effort-" + sEffort  + ", Estimated Date-" + sDate  + ", Comments-" + sDescription  + ", Change Requests-" + " , Problem Synopsis-" , getClass().getName());
        }
        
        //create controller object if not exists
        if (controller == null) {
            // Same lazy login as in createObject.
            try {
                login();
            } catch (CmsException excp) {
                throw excp;
            } catch (BlankPasswordException bExcp) {
                throw bExcp;
            }
        }
        
        String retval = "";
        
        // sPlat, sPrio and sSubsys must be non-null, or compareTo throws NullPointerException. For
        // platform, "Any" becomes a null platform that is still passed to setPlatform. For
        // priority and subsystem, "Any" skips the setter.
        if (sPlat.compareTo("Any") == 0)
            sPlat = null;
        
        Object taskUtil, cmdObj;
        Object taskObj = null;
        Object cmRoot = getCmRootImpl();
        
        try {
            taskUtil = cu.callMethodByReflection(cmRoot, loader, "taskUtils", noParams);
            if (taskUtil == null) {
                ConnectionPlugin.traceMessage("createTask(): " + "Failed to create Task. Cannot create Task factory.", getClass().getName());
                throw new CmsException("Failed to create Task. Cannot create Task factory.");
            }
            //session.taskUtils().getTaskCreateCmd(session, String)
            cmdObj = cu.callMethodByReflection(taskUtil, loader, "getTaskCreateCmd", sessionContext, sSyn);
            
            if (cmdObj == null) {
                ConnectionPlugin.traceMessage("createTask(): " + "Failed to create Task. Cannot create Task command.", getClass().getName());
                throw new CmsException("Failed to create Task. Cannot create Task command.");
            }
            
            // TaskCreateCmd.setResolver(String)
            cu.callMethodByReflection(cmdObj, loader, "setResolver", new Class[] { String.class }, new Object[] { sRes });
            
            // TaskCreateCmd.setRelease(String)
            cu.callMethodByReflection(cmdObj, loader, "setRelease", new Class[] { String.class }, new Object[] { sRel });
            
            if (sPrio.compareTo("Any") != 0) {
                // TaskCreateCmd.setPriority(String)
                cu.callMethodByReflection(cmdObj, loader, "setPriority", new Class[] { String.class }, new Object[] { sPrio });
            }
            
            // TaskCreateCmd.setPlatform(String)
            cu.callMethodByReflection(cmdObj, loader, "setPlatform", new Class[] { String.class }, new Object[] { sPlat });
            
            // TaskCreateCmd.setDescription(String)
            cu.callMethodByReflection(cmdObj, loader, "setDescription", new Class[] { String.class }, new Object[] { sDescription });
            
            if (sSubsys.compareTo("Any") != 0)
                // TaskCreateCmd.setSubsystem(String)
                cu.callMethodByReflection(cmdObj, loader, "setSubsystem", new Class[] { String.class }, new Object[] { sSubsys });
            
            // TaskCreateCmd.execute()
            taskObj = cu.callMethodByReflection(cmdObj, loader, "execute", noParams);
            
            if (taskObj == null) {
                ConnectionPlugin.traceMessage("createTask(): " + "Failed to create Task. Cannot create Task factory." + sSyn , getClass().getName());
                throw new CmsException("Failed to create Task. Cannot create Task factory.");
            }
            
            Object realtaskobj = cu.callMethodByReflection(taskObj, loader, "getControlledObject", noParams);
            //get estimated date
            SimpleDateFormat dfmt = new SimpleDateFormat();
            if (dfmt != null) {
                try {
                    Date edate = dfmt.parse(sDate);
                    if (edate != null)
                        cu.callMethodByReflection(realtaskobj, loader, "setEstimatedDate", sessionContext, edate);
                }
                catch (ParseException pex) {
                    ConnectionPlugin.traceMessage("createTask(): " + "Cannot set estimated date-" + pex.toString() , getClass().getName());
                }
            }
            
            // The effort string is passed through unchanged as the estimated time.
            cu.callMethodByReflection(realtaskobj, loader, "setEstimatedTime", new Class[] { sessionContext.getClass(), String.class }, new Object[] { sessionContext, sEffort });
            
            // The display name of the new task is the return value.
            retval = (String) cu.callMethodByReflection(realtaskobj, loader, "getDisplayName", sessionContext);
            
            // Without change requests, the display name is returned here and the final trace is
            // not written.
            if (sCrcolist == null || sCrcolist.size() <=0)
                return retval;
            
        }
        
        catch (CmsException excp) {
            ConnectionPlugin.traceMessage("createTask(): " + "Cannot create Task. " + excp.toString() , getClass().getName());
            throw excp;
        }
        
        //Now if  Problem Synopsis is present, we need to associate the PR with the task.
        //get the problem tracking system association delimiter
        //sCrcolist.size() > 0
        String dcmdelim = "";
        
        try {
            dcmdelim = getDcmDelimiter();
            // A null delimiter is treated as empty.
            if (dcmdelim == null) dcmdelim = "";
        }
        catch (CmsException excp) {
            throw excp;
        }
        
        String queryString = "";
        ArrayList<String> attrlist;
        Object query = null;
        
        // The same task object is fetched again for relating change requests.
        Object newtask = cu.callMethodByReflection(taskObj, loader, "getControlledObject", noParams);
        if (newtask == null) {
            ConnectionPlugin.traceMessage("createTask(): " + "Task created but Cannot associated Change request to task. Unable to get task object." , getClass().getName());
            throw new CmsException("Task created but Cannot associated Change request to task. Unable to get task object.");
        }
        
        // Each entry is either a bare change-request number or a created_in prefix, the delimiter
        // and the number. For example, with delimiter "#", "dbA#123" gives createdin "dbA" and
        // number "123". With no delimiter in the entry, createdin becomes "probtrac", which
        // matches a change request from any database.
        for (int j=0; j<sCrcolist.size(); j++) {
            String incrtext = (String)sCrcolist.get(j);
            String createdin = "";
            int ind = incrtext.indexOf(dcmdelim);
            if (ind < 0) {
                createdin = "probtrac";
            }
            else {
                createdin = incrtext.substring(0, ind);
                if (dcmdelim.length() > 0) {
                    // Only one character past the prefix is skipped, so the split is right only
                    // for a one-character delimiter. With an empty delimiter, indexOf returns 0,
                    // so createdin is empty and the entry is kept whole.
                    incrtext = incrtext.substring(ind+1);
                }
            }
            
            try {
                // PR created in Probtrac use: problem_number='incrtext'
                queryString = "problem_number=" + quoteQueryValue(incrtext);
                
                attrlist = new ArrayList<String>();
                attrlist.add("displayname");
                attrlist.add("created_in");
                attrlist.add("problem_number");
                attrlist.add("problem_synopsis");
                
                // QueryUtils.getChangeRequestQuery()
                Object qu = cu.callMethodByReflection(cmRoot, loader, "queryUtils", noParams);
                query = cu.callMethodByReflection(qu, loader, "getChangeRequestQuery", noParams);
                
                // ISLQuery.setQueryString(string)
                cu.callMethodByReflection(query, loader, "setQueryString", queryString);
                
                // ControlledObjectUtils.query( Session session, ISLQuery query, Collection ofAttributes )
                Object coUtils = cu.callMethodByReflection(cmRoot, loader, "controlledObjectUtils", noParams);
                // The lookup is declared on the session's superclass, not its runtime class, so
                // the parameter types must match the declared signature exactly.
                List colist = (List) cu.callMethodByReflection(coUtils, loader, "query", new Class[] {sessionContext.getClass().getSuperclass(), queryClass, Collection.class}, new Object[] {sessionContext, query, attrlist});
                
                // A number with no match is only traced, and processing continues with the next
                // entry.
                if ((colist == null) || (colist.size() <= 0)) {
                    ConnectionPlugin.traceMessage("createTask(): Unable to get controlled objects for " + incrtext + ". Continuing." , getClass().getName());
                }
                else {
                    for (int l=0; l<colist.size(); l++) {
                        Object crattrs=colist.get(l);
                        if (crattrs == null) {
                            ConnectionPlugin.traceMessage("createTask(): " + "Unable to get change requests for " + incrtext + ". Continuing.", getClass().getName());
                            continue;
                        }
                        
                        //VersionedObject.getAttributes() java.util.Map
                        Map ht = (Map) cu.callMethodByReflection(crattrs, loader, "getAttributes", noParams);
                        if (ht == null || ht.size() <= 0) {
                            ConnectionPlugin.traceMessage("createTask(): " + "Unable to get change request attributes for " + incrtext + ". Continuing." , getClass().getName());
                            continue;
                        }
                        // A missing created_in attribute leaves this empty, so such a request
                        // matches only a wildcard or an empty prefix.
                        String crcreatedin = "";
                        if (ht.get("created_in") != null) {
                            Object created_inAttr = ht.get("created_in");
                            crcreatedin = (String) cu.callMethodByReflection(created_inAttr, loader, "getValue", noParams);
                        }
                        if (crcreatedin == null) {
                            ConnectionPlugin.traceMessage("createTask(): " + "Unable to get change request attribute value for " + incrtext + ". Continuing." , getClass().getName());
                            continue;
                        }
                        
                        // "probtrac" acts as a wildcard and relates every returned change request.
                        // Any other prefix must equal the request's created_in exactly.
                        if ((createdin.compareTo("probtrac") != 0) && (createdin.compareTo(crcreatedin) != 0)) {
                            continue;
                        }
                        
                        //we now have the matching change request, associat the task
                        //VersionedObject.getControlledObject() java.lang.Object
                        
                        Object cr = cu.callMethodByReflection(crattrs, loader, "getControlledObject", noParams);
                        // ASSOCIATED_TASK is read as a static field, so the object passed to f.get
                        // is ignored. Reflection failures below are wrapped in CmsException, which
                        // stops the loop. The task already created is not removed.
                        Field f = relationshipTypeClass.getDeclaredField("ASSOCIATED_TASK");
                        
                        // The session superclass, taskClass and relationshipTypeClass must match
                        // relateTask's declared parameter types.
                        cu.callMethodByReflection(cr, loader, "relateTask", new Class[] { sessionContext.getClass().getSuperclass(), taskClass,  relationshipTypeClass}, new Object[] { sessionContext,    newtask, f.get(relationshipTypeClass) });
                    } //for
                }
            }  //try
            catch (CmsException excp) {
                ConnectionPlugin.traceMessage("createTask(): " + "Unable to associate change request with task. " + incrtext , getClass().getName());
                throw excp;
            } catch (SecurityException e) {
                ConnectionPlugin.traceMessage("createTask(): " + "Unable to associate change request with task. " + incrtext , getClass().getName());
                throw new CmsException(e.getMessage(), e);
            } catch (NoSuchFieldException e) {
                ConnectionPlugin.traceMessage("createTask(): " + "Unable to associate change request with task. " + incrtext , getClass().getName());
                throw new CmsException(e.getMessage(), e);
            } catch (IllegalArgumentException e) {
                ConnectionPlugin.traceMessage("createTask(): " + "Unable to associate change request with task. " + incrtext , getClass().getName());
                throw new CmsException(e.getMessage(), e);
            } catch (IllegalAccessException e) {
                ConnectionPlugin.traceMessage("createTask(): " + "Unable to associate change request with task. " + incrtext , getClass().getName());
                throw new CmsException(e.getMessage(), e);
            }
        } //end for
        
        ConnectionPlugin.traceMessage("createTask(): " + "Task created. " + "Returns-" + retval , getClass().getName());
        return retval;
        
    }
    
    /**
     *  Returns the task number that the specified task fixes.
     *
     * @exception CmsException
     */
    public String getFixedTask(String connectionName, String fixTaskID, String taskInstance)
    throws CmsException,  BlankPasswordException {
        //create controller object if not exists
        if (controller == null) {
            // Same lazy login as in createObject.
            try {
                login();
            } catch (CmsException excp) {
                throw excp;
            } catch (BlankPasswordException bExcp) {
                throw bExcp;
            }
        }
        
        String tmpname;
        
        //Create attribute list for query
        ArrayList<String> attrlist = new ArrayList<String>();
        
        //create Query criteria to get the Task Object from the Task Number
        String queryString = "task_number=" + quoteQueryValue(fixTaskID);
        attrlist.clear();
        attrlist.add("displayname");
        attrlist.add("instance");
        attrlist.add("task_number");
        
        Object query=null, qu=null;
        Object task=null, t =null;
        
        //List extracting the controlledobjects meeting the criteria in the query...
        List tasklist = null;
        
        Object cobjUtils = null;
        Object cmRoot = getCmRootImpl();
        
        try {
            // QueryUtils.getControlledObjectQuery()
            qu = cu.callMethodByReflection(cmRoot, loader, "queryUtils", noParams);
            
            //Get Query object
            query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams);
            
            // ISLQuery.setQueryString(string)
            cu.callMethodByReflection(query, loader, "setQueryString", queryString);
            
            //run the query through ControlledObjectUtils
            cobjUtils = cu.callMethodByReflection(cmRoot, loader, "controlledObjectUtils", noParams);
            // Same declared-superclass lookup as for the change-request query.
            tasklist = (List) cu.callMethodByReflection(cobjUtils, loader, "query", new Class[] {sessionContext.getClass().getSuperclass(), queryClass, Collection.class}, new Object[] {sessionContext, query, attrlist});
            
            // An empty or null result is reported as a possibly invalid task ID.
            if ((tasklist != null) && (tasklist.size() > 0)) {
                for (int i=0; i<tasklist.size(); i++) {
                    t = tasklist.get(i);
                    if (t == null) {
                        ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot convert to Task object. Possibly invalid Task ID. Continuing." , getClass().getName());
                        continue;
                    }
                    
                    //VersionedObject.getAttributes() java.util.Map
                    Map ht = (Map) cu.callMethodByReflection(t, loader, "getAttributes",    noParams);
                    
                    if ((ht == null) || (ht.size() <= 0)) {
                        ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task attributes. Continuing.", getClass().getName());
                        continue;
                    }
                    
                    String taskinstance = "";
                    if (ht.get("instance")!= null) {
                        Object instanceAttr = ht.get("instance");
                        taskinstance = (String) cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams);
                    }
                    
                    // taskInstance must be non-null. "probtrac" accepts a task with any instance;
                    // any other value must equal the task's instance attribute.
                    if ((taskInstance.compareTo("probtrac") != 0) && (taskInstance.compareTo(taskinstance) != 0))
                        continue;
                    
                    task = cu.callMethodByReflection(t, loader, "getControlledObject",    noParams);
                    
                    if (task == null) {
                        ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task object.", getClass().getName());
                        throw new CmsException("Cannot retrieve Task object. Invalid Task ID.");
                    }
                    // Only the first matching task is used.
                    break;
                }
                
                if (task == null)
                    throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
                Object fixTask = task;
                Object obj;
                // The query attribute list is reused as the return attributes of the fixed task.
                obj = cu.callMethodByReflection(fixTask, loader, "getFixedTask", new Class[] {sessionContext.getClass(), Collection.class}, new Object[] {sessionContext, attrlist});
                
                // A task that fixes nothing yields an empty string rather than an exception.
                if (obj == null) {
                    return "";
                }
                Object taskToBeFixed;
                taskToBeFixed = cu.callMethodByReflection(obj, loader, "getControlledObject", noParams);
                // The returned value is the ID of the task that is fixed, not its display name.
                tmpname = (String) cu.callMethodByReflection(taskToBeFixed, loader, "getTaskId", sessionContext);
                return tmpname;
            }
            else {
                ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve Task object. Possibly invalid Task ID." , getClass().getName());
                throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
            }
            
        }
        catch (CmsException excp) {
            ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task to be fixed." + excp.toString(), getClass().getName());
            throw excp;
        }
    }
    
    /*
     *  Encloses a value in single quotes for use as a string literal in a query.
     */
    private String quoteQueryValue(String value) throws CmsException {
        // A null value is not rejected and becomes the literal 'null'.
        if (value != null && value.indexOf('\'') >= 0) {
            throw new CmsException("Invalid query value: " + value);
        }
        return "'" + value + "'";
    }

	/**
	 * Removes the fixed task relationship from a fix task.
	 *
	 *@param connectionName connection Name
	 *@param fixTaskID ID of the fix Task object, either the task number or
	 * "DBID" + DCM delimiter + task number.<br>
	 *@param taskInstance instance of the task, or "probtrac" to accept any instance
	 *@throws CmsException
	 *@throws BlankPasswordException 
	 */
	public void removeFixTask(String connectionName, String fixTaskID, String taskInstance) throws CmsException, BlankPasswordException {
		// The session is opened lazily on first use. Login failures reach the caller unchanged.
		if( controller == null ){
			try {
				login();
			} catch (CmsException e1) {
				throw e1;
			} catch (BlankPasswordException e1){
				throw e1;
			}
		}

		Object task = null;
		String queryString = "";
 		String dbIdTaskToBeFixed = ""; //db id of fix task
		String taskToBeFixedNumber = ""; //task number of fix task
		ArrayList<String> attrList = new ArrayList<String>();
		String dcmdelim = getDcmDelimiter();
		int index1 = fixTaskID.indexOf(dcmdelim);
		// A delimiter at position 0 is treated as no delimiter, so the whole ID becomes the task
		// number. Only one character after the delimiter's start is skipped. With "#" as
		// delimiter, "abc#12" gives task_number='12' and created_in='abc'.
		if( index1 > 0 ){
			dbIdTaskToBeFixed = fixTaskID.substring( 0, index1 );
			taskToBeFixedNumber = fixTaskID.substring( index1+1, fixTaskID.length() );
			queryString = "task_number='"+taskToBeFixedNumber+"'"+" and created_in='"+dbIdTaskToBeFixed+"'";
		} else {
			queryString = "task_number='"+fixTaskID+"'";
 		}
		
		// These are the attributes fetched with each result. "instance" is needed for the match
		// below.
		attrList.clear();
		attrList.add("displayname");
		attrList.add("instance");
		attrList.add("task_number");
 
 			Object cmRootImpl = getCmRootImpl();
			try {
				Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams );
				Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams );
				cu.callMethodByReflection(query, loader,"setQueryString", queryString );
				Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams );
				// The query parameter types are given explicitly, and the session's superclass is
				// used rather than its own class. The lookup must match the declared signature of
				// query, and the concrete session class would not match it.
				List tasklist = (List)cu.callMethodByReflection(cobjUtils, loader, "query", 
						new Class[] {sessionContext.getClass().getSuperclass(), queryClass, Collection.class }
						, new Object[] { sessionContext, query, attrList } );
				// A null or empty result means no task has this number, and that is reported as
				// CmsException.
				if( tasklist != null  && tasklist.size() > 0 ){
					for( int ctr = 0; ctr < tasklist.size(); ctr ++ ){
						Object taskattrs = tasklist.get(ctr);
						// Null result entries are skipped so that other entries can still match.
						if (taskattrs ==null){
							ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.",
									getClass().getName());
							continue;
						}

						Map outattrlist = (Map)cu.callMethodByReflection(taskattrs, loader, "getAttributes", noParams);
						// An entry without attributes cannot be matched on instance. It is traced
						// and skipped instead of failing the whole call.
						if (outattrlist == null || outattrlist.size() < 1 ) {
							ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task attributes. Continuing.",
									getClass().getName());
						}
						else{
							String taskinstance = "";
							// A task without an instance attribute keeps "" here. Such a task is
							// matched only by "probtrac" or by an empty taskInstance.
							if(outattrlist.get("instance")!=null){
								Object instanceAttr = outattrlist.get("instance");
								taskinstance = (String)cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams);
							}

							// "probtrac" works as a wildcard and takes the first task that has
							// attributes. Any other value must equal the task's instance exactly,
							// case included. taskInstance must not be null.
							if ( taskInstance.compareTo("probtrac") == 0 || taskInstance.compareTo(taskinstance) == 0){
								task = cu.callMethodByReflection(taskattrs, loader, "getControlledObject", noParams );
								if(task==null){
									ConnectionPlugin.traceMessage( "assignTaskToFix(): Cannot retrieve task object.", getClass().getName() );
									throw new CmsException("Cannot retrieve Task object. Invalid Task ID.");
								} //end if task==null...
								// Only the first matching task is used, and later matches are
								// ignored.
								break;
							}
						} //end if/else on getting attributes...

					} // end for loop ...
					if(task==null)
						throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
					Object fixTask = task ; //the fix task

					// The relationship is removed from the fix task. Only the session is passed,
					// not the fixed task.
					cu.callMethodByReflection(fixTask, loader, "removeFixedTask",  sessionContext );

					return;
				} else {
					ConnectionPlugin.traceMessage( "assignTaskToFix(): Cannot retrieve Task object. Possibly invalid Task ID.", getClass().getName() );
					throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
				}
			}catch (CmsException cmsEx) {
				ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task to be fixed."+cmsEx.toString(), getClass().getName());
				throw cmsEx;
			}
	}

	/**
	 * Sets the task to be fixed on the fix task, if the task to be fixed can be fixed.
	 * <br>
	 * @param connectionName connection with Synergy
	 * @param fixTaskID ID of the fix Task object
	 * @param taskToBeFixedID ID of the Task object to be fixed
	 * @param taskInstance instance of the tasks, or "probtrac" to accept any instance
	 * @return false if the task cannot be fixed, true once the relationship is set
	 * @throws CmsException if something goes wrong.
	 * @throws BlankPasswordException 
	 */
	public boolean assignTaskToFix( String connectionName, String fixTaskID, String taskToBeFixedID, String taskInstance ) throws CmsException, BlankPasswordException {
		if( controller == null ){
			try {
				login();
			} catch (CmsException e1) {
				throw e1;
			} catch (BlankPasswordException e1) {
				throw e1;
			}
		}
		 
		// task holds the result of whichever lookup ran last. It is first the task to be fixed,
		// then the fix task.
		Object task = null;
		
		String dcmdelim = getDcmDelimiter();
		ArrayList<String> attrList = new ArrayList<String>();
		String dbIdTaskToBeFixed = ""; //db id of task to be fixed
		String taskToBeFixedNumber = ""; //task number of task to be fixed
	 
		String queryString ="";
		Object cmRootImpl;
		//get the task to be fixed information
	    {
	    	int index1 = taskToBeFixedID.indexOf(dcmdelim);
			if( index1 > 0 ){
				dbIdTaskToBeFixed = taskToBeFixedID.substring( 0, index1 );
				taskToBeFixedNumber = taskToBeFixedID.substring( index1+1, taskToBeFixedID.length() );
				queryString = "task_number='"+taskToBeFixedNumber+"'"+" and created_in='"+dbIdTaskToBeFixed+"'";
			} else {
				queryString = "task_number='"+taskToBeFixedID+"'";
	 		}
			
			// attrList is filled once and also used by the fix task query below. That query
			// depends on it still holding these three names, "instance" above all.
			attrList.clear();
			attrList.add("displayname");
			attrList.add("instance");
			attrList.add("task_number");
			
			// cmRootImpl is kept outside this block so the fix task lookup can reuse it.
			cmRootImpl = getCmRootImpl();
			
			try {
				Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams );
				Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams );
				Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams );
				cu.callMethodByReflection(query, loader,"setQueryString", queryString );
				List tasklist = (List)cu.callMethodByReflection(cobjUtils, loader, "query", 
						new Class[] { sessionContext.getClass().getSuperclass(), queryClass, Collection.class }
						, new Object[] { sessionContext, query, attrList } );
				
				if( tasklist != null  && tasklist.size() > 0 ){
					
					for( int ctr = 0; ctr < tasklist.size(); ctr ++ ){
						Object taskattrs = tasklist.get(ctr);
						if (taskattrs == null){
							ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.",
									getClass().getName());
							continue;
						}

						Map outattrlist = (Map)cu.callMethodByReflection(taskattrs, loader, "getAttributes", noParams);
						if (outattrlist == null || outattrlist.size() < 1 ) {
							ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task attributes. Continuing.",
									getClass().getName());
						}
						else{
							String taskinstance = "";
							if(outattrlist.get("instance")!=null){
								Object instanceAttr = outattrlist.get("instance");
								taskinstance = (String)cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams);
							}

							if ( taskInstance.compareTo("probtrac") == 0 || taskInstance.compareTo(taskinstance) == 0){
								task = cu.callMethodByReflection(taskattrs, loader, "getControlledObject", noParams );
								if(task==null){
									ConnectionPlugin.traceMessage( "assignTaskToFix(): Cannot retrieve task object.", getClass().getName() );
									throw new CmsException("Cannot retrieve Task object. Invalid Task ID.");
								} //end if task==null...
								break;
							}
						} //end if/else on getting attributes...

					} // end for loop ...
				} else {
					ConnectionPlugin.traceMessage( "assignTaskToFix(): Cannot retrieve Task object. Possibly invalid Task ID.", getClass().getName() );
					throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
				}
			} catch(CmsException cmEx){
			ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task to be fixed."+cmEx.toString(), getClass().getName());
			throw cmEx;
	
		}
	    }
		// The found task is copied out here because task is reused by the fix task lookup and will
		// be overwritten.
		Object taskToBeFixed = task ; //the task to be fixed

		{
			// canBeFixed is checked before the fix task is looked up. A false result returns
			// without querying the fix task and without changing any relationship.
			boolean taskCanBeFixed = true;
			try{
				if(taskToBeFixed==null)
					throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
				// The reflective result is unboxed, so canBeFixed must return a Boolean.
				taskCanBeFixed = (Boolean)cu.callMethodByReflection(taskToBeFixed, loader, "canBeFixed", sessionContext);
			}catch (CmsException cmsEx){
				ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task to be fixed."+cmsEx.toString(), getClass().getName());
				throw cmsEx;
			}
			if(!taskCanBeFixed)
				return false;
		}
		
		//get fix task information
		{
			
			task = null;
			String dbIdFixTask = ""; //db id of task
			String fixTaskNumber = ""; //task number of task
			int index1 = fixTaskID.indexOf(dcmdelim);
			if( index1 > 0 ){
				dbIdFixTask = fixTaskID.substring( 0, index1 );
				fixTaskNumber = fixTaskID.substring( index1+1, fixTaskID.length() );
				queryString = "task_number='"+fixTaskNumber+"'"+" and created_in='"+dbIdFixTask+"'";
			} else {
				queryString = "task_number='"+fixTaskID+"'";
	 		}
		
			try {
					Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams );
					Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams );
					Object	query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams );
					cu.callMethodByReflection(query, loader,"setQueryString", queryString );

					List tasklist = (List)cu.callMethodByReflection(cobjUtils, loader, "query", 
							new Class[] { sessionContext.getClass().getSuperclass(), queryClass, Collection.class }
							, new Object[] { sessionContext, query, attrList } );
					
					if( tasklist != null  && tasklist.size() > 0 ){
						for( int ctr = 0; ctr < tasklist.size(); ctr ++ ){
							Object taskattrs = tasklist.get(ctr);
							if (taskattrs ==null){
								ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.",
										getClass().getName());
								continue;
							}

							Map outattrlist = (Map)cu.callMethodByReflection(taskattrs, loader, "getAttributes", noParams);
							if (outattrlist == null || outattrlist.size() < 1 ) {
								ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task attributes. Continuing.",
										getClass().getName());
							}
							else{
								String taskinstance = "";
								if(outattrlist.get("instance")!=null){
									Object instanceAttr = outattrlist.get("instance");
									taskinstance = (String)cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams);
								}

								if ( taskInstance.compareTo("probtrac") == 0 || taskInstance.compareTo(taskinstance) == 0){
									task = cu.callMethodByReflection(taskattrs, loader, "getControlledObject", noParams );

									if(task==null){
										ConnectionPlugin.traceMessage( "assignTaskToFix(): Cannot retrieve task object.", getClass().getName() );
										throw new CmsException("Cannot retrieve Task object. Invalid Task ID.");

									} //end if task==null...
									break;
								}
							} //end if/else on getting attributes...

						} // end for loop ...
						if(task==null)
							throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
					} else {
						ConnectionPlugin.traceMessage( "assignTaskToFix(): Cannot retrieve Task object. Possibly invalid Task ID.", getClass().getName() );
						throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
					}
				} catch (CmsException cmsEx) {
				ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task to be fixed."+cmsEx.toString(), getClass().getName());
				throw cmsEx;
			}
		}
		Object fixTask = task ; //the fix task
		
		//relate task information
		{
			try {
				// Unlike the query and relateTask calls, this lookup uses the session's own class,
				// not its superclass. The types here must match the declared signature of
				// setFixedTask.
				cu.callMethodByReflection(fixTask, loader, "setFixedTask", 
						new Class[]{sessionContext.getClass(),taskClass},
						new Object[]{sessionContext, taskToBeFixed} );

			} catch (CmsException cmsEx) {
				ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot Cannot assign task to be fixed."+cmsEx.toString(), getClass().getName());
				throw cmsEx;
			}
		}
		return true;
	}

	/**
	 * relates a task to a CR.
	 * The relationship type is associated_task
	 * <br>
	 * @param taskNumber
	 * @param taskInstance
	 * @param crNumber
	 * @param crInstance
	 * @param problemsynopsis
	 * @return message describing the created relationship, or an empty string if none was created
	 * @throws CmsException
	 * @throws BlankPasswordException 
	 */
	public String relateTaskAndCR( String taskNumber, String taskInstance,
			String crNumber, String crInstance, String problemsynopsis) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("relateTaskAndCR(): "+"Task number-"+taskNumber + ", "+
										"Task Instance-"+taskInstance + ", "+
										"CR Number-"+crNumber + ". "+
										"CR Instance-"+crInstance + ", "+
										"Problem Synopsis-"+problemsynopsis, getClass().getName() );
	
		String out = "";
		// The passed synopsis appears only in the trace above. From here the variable holds the
		// matched CR's problem_synopsis.
		problemsynopsis = "";
		
		if( controller == null ){
			try {
				login();
			} catch (CmsException e1) {
				throw e1;
			} catch (BlankPasswordException e1) {
				throw e1;
			}
		}

		String queryString = "problem_number='"+crNumber+"'";

		Map outattrlist = null;
		ArrayList<String> attrlist = new ArrayList<String>();
		attrlist.add("displayname");
		attrlist.add("created_in");
		attrlist.add("problem_number");
		attrlist.add("problem_synopsis");
		Object cmRootImpl = getCmRootImpl();
		Object cr = null;
		try {

			Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams );
			Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams );
			Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams );
			cu.callMethodByReflection(query, loader,"setQueryString", queryString );

			List colist = (List)cu.callMethodByReflection(cobjUtils, loader, "query", 
					new Class[] { sessionContext.getClass().getSuperclass(), queryClass, Collection.class }
					, new Object[] { sessionContext, query, attrlist } );

			// No CR with this problem number fails the call before the task query is run.
			if( colist != null  && colist.size() > 0 ){
				for( int ctr = 0; ctr < colist.size(); ctr ++ ){
					Object crattrs = colist.get(ctr);
					if (crattrs ==null){
						ConnectionPlugin.traceMessage("relateTaskAndCR(): Unable "+
								"to get queried change request objects. Continuing.", getClass().getName() );
						continue;
					}
					outattrlist = (Map)cu.callMethodByReflection(crattrs, loader, "getAttributes", noParams);
					if (outattrlist == null || outattrlist.size() < 1 ) {
						ConnectionPlugin.traceMessage("relateTaskAndCR(): Unable to get queried change request attributes. "+
								"Continuing.",getClass().getName() );
					}else{
						String crcreatedin = "";
						if(outattrlist.get("created_in")!=null){
							Object created_inAttr = outattrlist.get("created_in");
							crcreatedin = (String)cu.callMethodByReflection(created_inAttr, loader, "getValue", noParams);
						}
						// A CR is matched on its created_in value, not on an instance attribute.
						// "probtrac" accepts the first CR that has attributes.
						if (crInstance.compareTo("probtrac") == 0 || crInstance.compareTo(crcreatedin) == 0 ) {
							cr = cu.callMethodByReflection(crattrs, loader, "getControlledObject", noParams );
							Object synopsisAttr = outattrlist.get("problem_synopsis");
							problemsynopsis = (String)cu.callMethodByReflection(synopsisAttr, loader, "getValue", noParams);
							if( cr==null ){
								ConnectionPlugin.traceMessage("relateTaskAndCR(): Cannot identify Change Request object. "+
								"Possibly invalid Change Request ID." , getClass().getName() );
								throw new CmsException("Cannot identify Change Request object. Possibly invalid Change Request ID.");
							}//end if change request null ...
							// The first matching CR wins, and any others with the same number are
							// ignored.
							break; //found our object. Get out of the loop.
						}
					} //end if/else for outattrlist...

				} // end of for loop for cr list ...
			}else {
				ConnectionPlugin.traceMessage("relateTaskAndCR(): "+"Unable to query change request details. ", getClass().getName() );
				throw new CmsException("Unable to get change request details.");
			}
		} catch (CmsException ex) {
			ConnectionPlugin.traceMessage("relateTaskAndCR(): "+"Failed to relate CR and Task. "+ex.toString(), getClass().getName());
			throw ex;
		}

		// The task lookup uses taskNumber as given, with no delimiter split and no created_in
		// filter. Only taskInstance tells tasks with the same number apart.
		queryString = "task_number='"+taskNumber+"'";
		// The attribute list is refilled for tasks because "instance" is read from the result, not
		// "created_in".
		attrlist.clear();
		attrlist.add("displayname");
		attrlist.add("instance");
		attrlist.add("task_number");
		Object task = null;
		try {

			Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams);

			Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams );
			Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams );
			cu.callMethodByReflection(query, loader,"setQueryString", queryString );
			List tasklist =  (List)cu.callMethodByReflection(cobjUtils, loader, "query", 
					new Class[] { sessionContext.getClass().getSuperclass(), queryClass, Collection.class }
					, new Object[] { sessionContext, query, attrlist } );

			if( tasklist != null  && tasklist.size() > 0 ){
				for( int ctr = 0; ctr < tasklist.size(); ctr ++ ){
					Object taskattrs = tasklist.get(ctr);
					if (taskattrs ==null){
						ConnectionPlugin.traceMessage("relateTaskAndCR(): Cannot convert to Task object. "+"Possibly invalid Task ID. Continuing.",
								getClass().getName() );
						continue;
					}

					outattrlist = (Map)cu.callMethodByReflection(taskattrs, loader, "getAttributes", noParams);
					if (outattrlist == null || outattrlist.size() < 1 ) {
						ConnectionPlugin.traceMessage("relateTaskAndCR(): "+"Cannot retrieve task attributes. Continuing.",
								getClass().getName() );
					}
					else{
						String taskinstance = "";
						if(outattrlist.get("instance")!=null){
							Object instanceAttr = outattrlist.get("instance");
							taskinstance = (String)cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams);
						}

						if ( taskInstance.compareTo("probtrac") == 0 || taskInstance.compareTo(taskinstance) == 0){
							task = cu.callMethodByReflection(taskattrs, loader, "getControlledObject", noParams );
							
							if(task == null){
								ConnectionPlugin.traceMessage( "relateTaskAndCR(): "+"Cannot retrieve task object.",
										getClass().getName() );
								throw new CmsException("Cannot retrieve Task object. Invalid Task ID.");
							} //end if task==null...

							// If no CR matched the instance, cr is still null here. Then only a
							// trace is written, and the method returns the empty out string.
							if(cr != null) {

								// ASSOCIATED_TASK is read as a static field. For a static field,
								// Field.get ignores its argument.
								Field f = relationshipTypeClass.getDeclaredField("ASSOCIATED_TASK");
								
								cu.callMethodByReflection(cr, loader, "relateTask", 
										new Class[] { sessionContext.getClass().getSuperclass(),taskClass , relationshipTypeClass}
										, new Object[] { sessionContext , task, f.get(relationshipTypeClass)} );

								out = "Created associated_task relationship from Change Request '"+
								crNumber+"' to task '"+taskNumber+"'";
								ConnectionPlugin.traceMessage("relateTaskAndCR(): "+out, getClass().getName() );
							} else {
								ConnectionPlugin.traceMessage( "relateTaskAndCR(): "+"Cannot relate task and object. "+
										"Null change request. ", getClass().getName() );
							}
							// The loop ends after the first task whose instance matches, whether
							// or not a relationship was created.
							break; //end for loop in case it matches ...
						}// end if on instance match ...
					} //end if/else on getting attributes...

				} // end for loop ...
			} else {
				ConnectionPlugin.traceMessage( "relateTaskAndCR(): Cannot retrieve Task object. Possibly invalid Task ID.", getClass().getName() );
				throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
			}
		} catch (CmsException ex) {
			ConnectionPlugin.traceMessage("relateTaskAndCR(): "+"Cannot relate Task and Change Request."+ex.toString(), getClass().getName() );
			throw ex;
		} catch (SecurityException e) {
			ConnectionPlugin.traceMessage("relateTaskAndCR(): "+"Cannot relate Task and Change Request."+e.toString(), getClass().getName() );
			CmsException ex = new CmsException(e.getMessage(), e);
			throw ex;
		} catch (NoSuchFieldException e) {
			ConnectionPlugin.traceMessage("relateTaskAndCR(): "+"Cannot relate Task and Change Request."+e.toString(), getClass().getName() );
			CmsException ex = new CmsException(e.getMessage(), e);
			throw ex;
		} catch (IllegalArgumentException e) {
			ConnectionPlugin.traceMessage("relateTaskAndCR(): "+"Cannot relate Task and Change Request."+e.toString(), getClass().getName() );
			CmsException ex = new CmsException(e.getMessage(), e);
			throw ex;
		} catch (IllegalAccessException e) {
			ConnectionPlugin.traceMessage("relateTaskAndCR(): "+"Cannot relate Task and Change Request."+e.toString(), getClass().getName() );
			CmsException ex = new CmsException(e.getMessage(), e);
			throw ex;
		}
		ConnectionPlugin.traceMessage("relateTaskAndCR(): "+"Returns-"+out, getClass().getName() );		
		return out;
	}

	// Classes
	
    /**
     * Unrelates given task and change request.
     */
    public String unRelateTaskAndCR(String taskNumber, String taskInstance, String crNumber, String crInstance) throws CmsException, BlankPasswordException {
    	ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Task number-"+taskNumber+", Task Instance-"+taskInstance+", CR Number-"+crNumber+". CR Instance-"+crInstance, getClass().getName());

    	String out = "";	

    	//### Get the change request object
    	String queryString = "problem_number="+toQueryLiteral(crNumber);

    	// Logs in on first use, while controller is still null. Both exception types are rethrown
    	// unchanged.
    	if(controller == null) {
    		try {
    			login();
    		} catch (CmsException e) {
    			throw e;
    		} catch (BlankPasswordException e) {
    			throw e;
    		}
    	}
    	
    	ArrayList<String> attrlist = new ArrayList<String>();
    	attrlist.add("displayname");
    	attrlist.add("created_in");
    	attrlist.add("problem_number");

    	// This local object shadows the Class field of the same name for the rest of the method.
    	Object cmRootImpl = getCmRootImpl();
    	Object cr = null;

    	try {
    		// Get the query from the query utils, and set query string.
    		Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams);
    		Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams);
    		cu.callMethodByReflection(query, loader, "setQueryString", queryString);

    		// Do the Query.
    		Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams);

    		@SuppressWarnings("unchecked")
    		List<Object> colist = (List<Object>) cu.callMethodByReflection(
    				cobjUtils,
    				loader,
    				"query",
    				new Class[] {sessionContext.getClass().getSuperclass(), queryClass, Collection.class},
    				new Object[] {sessionContext, query, attrlist});

    		// Check the results for a matching change request instance.
    		if(colist == null || colist.size()<=0 ) {
        		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot query for Change Request. Invalid Change Request ID.", getClass().getName());        		
    			throw new CmsException("Cannot query for Change Request. Invalid Change Request ID.");
    		}
    		else {  // Matches were found. 
    			// Null entries and entries with no attributes are skipped. If nothing matches, cr
    			// stays null and the task query still runs without an error.
    			for(int i = 0; i<colist.size(); i++) {
    				Object crattrs = colist.get(i);
    				if(crattrs == null) {
    	        		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get ControlledObjectWithAttributes. Continuing.", getClass().getName());        		
    				} else {
    					@SuppressWarnings("unchecked")
    					Map<String, Object> outattrlist = (Map<String, Object>) cu.callMethodByReflection(crattrs, loader, "getAttributes", noParams);
    					if(outattrlist != null && outattrlist.size()>0) {
    						String crcreatedin = "";
    						if(outattrlist.get("created_in") != null) {
    							Object createdInAttr = outattrlist.get("created_in");
    							crcreatedin = (String) cu.callMethodByReflection(createdInAttr, loader, "getValue", noParams);
    						}

    						// A crInstance of "probtrac" accepts the first change request found,
    						// whatever its created_in. Any other value must equal created_in
    						// exactly, and a missing created_in counts as "". A null crInstance
    						// throws NullPointerException here.
    						if(crInstance.compareTo("probtrac")==0 || crInstance.compareTo(crcreatedin)==0) {
    							cr = cu.callMethodByReflection(crattrs, loader, "getControlledObject", noParams);
    							if (cr == null) {
    					    		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get Change Request object", getClass().getName());        		
    								throw new CmsException("Cannot get Change Request object");
    							} else {
    								// The first matching change request wins, and later duplicates
    								// are ignored.
    								break; // We got the object
    							}
    						}
    					} else {
    	        		    ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get Attributes. Continuing.", getClass().getName());        		
    					}
    				}
    			}
    		}

    	} catch (CmsException e) {
    		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): "+e.toString(), getClass().getName());
    		throw e;
    	}

		//### Get the task object.
    	queryString = "task_number="+toQueryLiteral(taskNumber);

    	// The same list is reused for the task query, which asks for instance instead of
    	// created_in.
    	attrlist.clear();
    	attrlist.add("displayname");
    	attrlist.add("instance");
    	attrlist.add("task_number");

    	Object task = null;
    	try {
    		// Get the query from the query utils, and give it the query string.
    		Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams);
    		Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams);

    		// Do the Query.
    		Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams);
    		cu.callMethodByReflection(query, loader, "setQueryString", queryString);

    		@SuppressWarnings("unchecked")
            List<Object> tasklist = (List<Object>) cu.callMethodByReflection(
    				cobjUtils,
    				loader,
    				"query",
    				new Class[] {sessionContext.getClass().getSuperclass(), queryClass, Collection.class},
    				new Object[] {sessionContext, query, attrlist});

    		// Check the query results for a matching task instance.
    		if(tasklist == null || tasklist.size()<=0 ) {
        		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get Task object. Invalid task ID.", getClass().getName());        		
    			throw new CmsException("Cannot get Task object. Invalid task ID.");
    		}
    		else {
    			for(int i=0; i<tasklist.size(); i++) {
    				Object taskattrs = tasklist.get(i);
    				if(taskattrs == null) {
    		    		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get ControlledObjectWithAttributes. Invalid task ID. Continuing.", getClass().getName());        		
    				} else {
    					@SuppressWarnings("unchecked")
    					Map<String, Object> outattrlist = (Map<String, Object>) cu.callMethodByReflection(taskattrs, loader, "getAttributes", noParams);
    					if(outattrlist != null && outattrlist.size() > 0) {
    						String taskinstance = "";
    						if(outattrlist.get("instance") != null) {
    							Object instanceAttr = outattrlist.get("instance");
    							taskinstance = (String) cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams);
    						}
    						// Same rule as for the change request: "probtrac" accepts any
    						// instance, and a missing instance attribute counts as "". The loop
    						// ends at the first matching task, whether or not a change request was
    						// found.
    						if(taskInstance.compareTo("probtrac")==0 || taskInstance.compareTo(taskinstance)==0) { // We got the right task instance
    							task = cu.callMethodByReflection(taskattrs, loader, "getControlledObject", noParams);
    							if(task == null) {
    					    		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get task object. Invalid task ID.", getClass().getName());        		
    								throw new CmsException("Cannot retrieve Task object. Invalid task ID.");
    							}
    							else {
    								// cr is still null when no queried change request matched
    								// crInstance. In that case nothing is unrelated, and the
    								// method returns "" instead of throwing.
    								if(cr != null) {
    									// Get the Task relationship.
    									Field f = relationshipTypeClass.getDeclaredField("ASSOCIATED_TASK");
    									
    									// The session parameter type is the superclass of the
    									// context's runtime class, matching the query calls.
    									// getTask below passes the runtime class itself.
    									cu.callMethodByReflection(
    											cr,
    											loader,
    											"unrelateTask",
    											new Class[] {sessionContext.getClass().getSuperclass(), taskClass, relationshipTypeClass},    									
    											new Object[] {sessionContext, task, f.get(relationshipTypeClass)});
    											// out is set only after a successful unrelate, so
    											// every other path returns the empty string.
    											out = "Deleted  associated_task relationship from Change Request '"+crNumber+"' to task '"+taskNumber+"'";
    											ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Task and Change Request are unrelated.", getClass().getName());
    											break;
    								} else {
    									ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get unrelated task and change request. Null change request.", getClass().getName());        		        
    									break;
    								}
    							}
    						}
    					} else {
    			    		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get Attributes. Invalid task ID. Continuing.", getClass().getName());        		
    					}
    				}
    			}
    		}
    	} catch (CmsException e) {
    		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get unrelated task and change request. "+e.toString(), getClass().getName());        		
    		throw e;
    	} catch (SecurityException e) {
    		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get unrelated task and change request. "+e.toString(), getClass().getName());        		
    		throw new CmsException (e.getMessage(), e);
    	} catch (NoSuchFieldException e) {
    		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get unrelated task and change request. "+e.toString(), getClass().getName());        		
    		throw new CmsException (e.getMessage(), e);
    	} catch (IllegalArgumentException e) {
    		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get unrelated task and change request. "+e.toString(), getClass().getName());        		
    		throw new CmsException (e.getMessage(), e);
    	} catch (IllegalAccessException e) {
    		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get unrelated task and change request. "+e.toString(), getClass().getName());        		
    		throw new CmsException (e.getMessage(), e);
    	}

    	ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Returns-"+out, getClass().getName());        		
    	return out;
    }

    /**
     * Builds a quoted string literal for a query, rejecting values that would end the literal.
     */
    private static String toQueryLiteral(String value) throws CmsException {
    	// Values containing a single quote are rejected, because they would end the literal early.
    	// Example: "123" becomes "'123'". A null value becomes "'null'" through string
    	// concatenation.
    	if (value != null && value.indexOf('\'') >= 0) {
    		throw new CmsException("Invalid query value: " + value);
    	}
    	return "'" + value + "'";
    }
	
    public String getTaskResolver(String taskNumber, String taskInstance) throws BlankPasswordException, CmsException {
    	String resolver = "";
    	ConnectionPlugin.traceMessage("getTaskResolver(): Task Number-"+taskNumber+", Task Instance-"+taskInstance, getClass().getName());        		

    	if(controller == null) {
    		try {
    			login();
    		} catch (CmsException e) {
    			throw e;
    		} catch (BlankPasswordException e) {
    			throw e;
    		}
    	}

    	Object object = null;
    	Object cmRootImpl = getCmRootImpl();
    	try {
    		Object factory = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
    		if(factory == null) {
    			ConnectionPlugin.traceMessage("getTaskResolver(): Null class factory.", getClass().getName());        		
    			throw new CmsException("Can't get task resolver. Null Task factory.");
    		}
    		
    		// A null attribute collection is passed. Only the controlled object is used from the
    		// result.
    		object = cu.callMethodByReflection(factory, loader, "getTask",
    				new Class[] {sessionContext.getClass(), String.class, String.class, Collection.class},
    				new Object[] {sessionContext, taskNumber, taskInstance, null});
    		
    		if(object == null) {
        		ConnectionPlugin.traceMessage("getTaskResolver(): Null task object.", getClass().getName());        		
    			throw new CmsException("Can't get task resolver. Null Task object.");
    		}
    		
    		// Get task resolver.
    		Object task = cu.callMethodByReflection(object, loader, "getControlledObject", noParams);
    		// The session context is the only argument. A null resolver is reported as an error
    		// instead of being returned.
    		resolver = (String) cu.callMethodByReflection(task, loader, "getResolver", sessionContext);
    		if(resolver == null) {
        		ConnectionPlugin.traceMessage("getTaskResolver(): Null task resolver.", getClass().getName());        		
    			throw new CmsException("Can't get task resolver. Null task resolver.");
    		}
    	}
    	catch (CmsException e) {
    		ConnectionPlugin.traceMessage("getTaskResolver(): "+e.toString(), getClass().getName());        		
    		throw e;
    	}

    	ConnectionPlugin.traceMessage("getTaskResolver(): Returns-"+resolver, getClass().getName());
    	return resolver;
    }

    public void updateTask(
    	String taskNumber,
    	String taskInstance,
    	String synopsis,
    	String resolver,
    	String release,
    	String priority,
    	String subsystem,
    	String platform,
    	String estimatedeffort,
    	Date estimateddate,
    	String comments ) throws CmsException, BlankPasswordException {

    	// The null check keeps estimateddate.toString() from throwing. The other branch logs an
    	// empty date.
    	if(estimateddate != null)
    		ConnectionPlugin.traceMessage("updateTask(): Task Number-"+taskNumber+", Task Instance-"+taskInstance+", Synopsis-"+synopsis+", Resolver-"+resolver+", Release-"+release+", Priority-"+priority+", Subsystem-"+subsystem+", Platform-"+platform+", Estimated Effort-"+estimatedeffort+", Date-"+estimateddate.toString()+", Comments-"+comments, getClass().getName());
    	else
    		ConnectionPlugin.traceMessage("updateTask(): Task Number-"+taskNumber+", Task Instance-"+taskInstance+", Synopsis-"+synopsis+", Resolver-"+resolver+", Release-"+release+", Priority-"+priority+", Subsystem-"+subsystem+", Platform-"+platform+", Estimated Effort-"+estimatedeffort+", Date-, Comments-"+comments, getClass().getName());

    	if(controller == null) {
    		try {
    			login();
    		} catch (CmsException e) {
    			throw e;
    		} catch (BlankPasswordException e) {
    			throw e;
    		}
    	}

    	Object object = null;
    	try {
    		// Get a new task object.
    		Object cmRootImpl = getCmRootImpl();
    		// A null task factory is reported as a CmsException before any task lookup.
    		Object factory = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
    		if(factory == null) {
    			ConnectionPlugin.traceMessage("updateTask(): Cannot update task. Null task util", getClass().getName());        		
    			throw new CmsException("Cannot update task. Null task util");
    		}

    		object = cu.callMethodByReflection(factory, loader, "getTask",
    				new Class[] {sessionContext.getClass(), String.class, String.class, Collection.class},
    				new Object[] {sessionContext, taskNumber, taskInstance, null});

    		if(object == null) {
    			ConnectionPlugin.traceMessage("updateTask(): Cannot update task. Null task object", getClass().getName());        		
    			throw new CmsException("Cannot update task. Null task object");
    		}

    		Object task = cu.callMethodByReflection(object, loader, "getControlledObject", noParams);
    		if(task == null) {
    			ConnectionPlugin.traceMessage("updateTask(): Cannot update task. Null task.", getClass().getName());        		
    			throw new CmsException("Cannot update task. Null task.");
    		}

    		// Update the task.
    		cu.callMethodByReflection(task, loader, "setDescription", sessionContext, comments);
    		cu.callMethodByReflection(task, loader, "setSubsystem", sessionContext, subsystem);
    		cu.callMethodByReflection(task, loader, "setPriority", sessionContext, priority);

    		String curresolver = (String) cu.callMethodByReflection(task, loader, "getResolver", sessionContext);
    		curresolver.trim();

    		// The resolver is written only when it differs from the current value. Neither the new
    		// nor the current resolver may be null, or compareTo throws.
    		if(resolver.compareTo(curresolver) != 0) {
    			Object resolverAttr = cu.callStaticMethodByReflection(
    					"com.torlavex.cm.objectapi.helper.Attribute",
    					loader, 
    					"buildAttribute",
    					"resolver",
    					"string",
    					resolver);
    			// setAttribute is looked up with the superclass of the built attribute's class as
    			// its parameter type.
    			cu.callMethodByReflection(
    					task, 
    					loader, 
    					"setAttribute", 
    					new Class[] {sessionContext.getClass(), resolverAttr.getClass().getSuperclass()},
    					new Object[] {sessionContext, resolverAttr});
    		}

    		cu.callMethodByReflection(task, loader, "setEstimatedTime", sessionContext, estimatedeffort);
    		cu.callMethodByReflection(task, loader, "setSynopsis", sessionContext, synopsis);
    		// The exact, case-sensitive value "Any" deletes the platform attribute instead of
    		// setting it. platform must not be null.
    		if(platform.compareTo("Any") != 0) {
    			Object platformAttr = cu.callStaticMethodByReflection(
    					"com.torlavex.cm.objectapi.helper.Attribute",
    					loader, 
    					"buildAttribute",
    					"platform",
    					"string",
    					platform);
    			cu.callMethodByReflection(
    					task, 
    					loader, 
    					"setAttribute", 
    					new Class[] {sessionContext.getClass(), platformAttr.getClass().getSuperclass()},
    					new Object[] {sessionContext, platformAttr});
    		}
    		else {
    			cu.callMethodByReflection(task, loader, "deleteAttribute", sessionContext, "platform");
    		}
    		// As with platform, "Any" deletes the release attribute. release must not be null.
    		if(release.compareTo("Any") != 0) {
    			Object releaseAttr = cu.callStaticMethodByReflection(
    					"com.torlavex.cm.objectapi.helper.Attribute",
    					loader, 
    					"buildAttribute",
    					"release",
    					"string",
    					release);
    			cu.callMethodByReflection(
    					task, 
    					loader, 
    					"setAttribute", 
    					new Class[] {sessionContext.getClass(), releaseAttr.getClass().getSuperclass()},
    					new Object[] {sessionContext, releaseAttr});
    		}
    		else {
    			cu.callMethodByReflection(task, loader, "deleteAttribute", sessionContext, "release");
    		}
    		// A null date deletes est_completion_date, so it clears any estimate already stored.
    		if(estimateddate != null) {
    			cu.callMethodByReflection(task, loader, "setEstimatedDate", sessionContext, estimateddate);
    		}
    		else {
    			cu.callMethodByReflection(task, loader, "deleteAttribute", sessionContext, "est_completion_date");
    		}
    	} catch (CmsException e) {
    		ConnectionPlugin.traceMessage("updateTask(): Cannot update task."+e.toString(), getClass().getName());
    		throw e;
    	}

    	ConnectionPlugin.traceMessage("updateTask(): Returns-", getClass().getName());
    }

	public void createWA(String fourPartName) throws CmsException,
			BlankPasswordException {
		ConnectionPlugin.traceMessage("createWA(): Four Part Name-"
				+ fourPartName, this.getClass().getName());
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		String name = getName(fourPartName);
		String version = getVersion(fourPartName);
		String type = getCVType(fourPartName);
		String instance = getInstance(fourPartName);
		String[] queryAttrs = new String[] {
				"name",
				"version",
				"type", 
				"instance"
				};
		Object fac = null;
		Object cmRootImpl = getCmRootImpl();
		try {
			fac = cu.callMethodByReflection(cmRootImpl, loader,
					"controlledObjectUtils", noParams);
			if (fac == null) {
				ConnectionPlugin
						.traceMessage(
								"createWA(): Cannot get ControlledObjectUtils object. Null ControlledObjectUtils object.",
								this.getClass().getName());
				throw new CmsException(
						"Cannot create work area from four part name. Cannot get ControlledObjectUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("createWA(): " + e.toString(), this
					.getClass().getName());
			throw e;
		}
		Object objWithAttrs = null;
		try {
			// The identify arguments go in the order name, type, version, instance. That is not
			// the order the parts were extracted in. The first parameter type is the superclass of
			// the runtime session context class, so lookup depends on that hierarchy.
			objWithAttrs = cu
					.callMethodByReflection(
							fac,
							loader,
							"identify",
							new Class[] {
									sessionContext.getClass().getSuperclass(),
									String.class, String.class, String.class,
									String.class, Collection.class },
							new Object[] { sessionContext, name, type, version,
									instance, Arrays.asList(queryAttrs) });
			if (objWithAttrs == null) {
				ConnectionPlugin
						.traceMessage(
								"createWA(): Cannot get ControlledObjectWithAttributes. Nulll ControlledObjectWithAttributes object.",
								this.getClass().getName());
				throw new CmsException(
						"Cannot create work area from four part name. Cannot get ControlledObjectUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("createWA(): " + e.toString(), this
					.getClass().getName());
			throw e;
		}
		Object Theproject = cu.callMethodByReflection(objWithAttrs, loader,
				"getControlledObject", noParams);
		Object props = null;
		try {
			props = cu.callMethodByReflection(Theproject, loader,
					"getWorkAreaProperties", sessionContext);
			if (props == null) {
				ConnectionPlugin
						.traceMessage(
								"createWA(): Cannot get WorkAreaProperties. Nulll WorkAreaProperties object.",
								this.getClass().getName());
				throw new CmsException(
						"Cannot create work area from four part name. Cannot get WorkAreaProperties object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("createWA(): " + e.toString(), this
					.getClass().getName());
			throw e;
		}
		Object maintainWAObject = cu.callMethodByReflection(props, loader,
				"getMaintainWorkArea", noParams);
		// Unboxing the reflective result means a null return throws NullPointerException here
		// rather than a CmsException.
		boolean maintainWA = (Boolean) maintainWAObject;
		// A work area that is already maintained is brought up to date from the database after a
		// conflict scan. Otherwise maintenance is only switched on and saved, with no conflict
		// scan.
		if (maintainWA == true) {
			Object WAConfCmd = null;
			Object WaConfList = null;
			try {
				WAConfCmd = cu.callMethodByReflection(Theproject, loader,
						"getProjectGetWorkAreaConflictsCmd", sessionContext);
				if (WAConfCmd == null) {
					ConnectionPlugin
							.traceMessage(
									"createWA(): Cannot create work area from four part name. Nulll Project.GetWorkAreaConflictsCmd object.",
									this.getClass().getName());
					throw new CmsException(
							"Cannot create work area from four part name. Cannot get Project.GetWorkAreaConflictsCmd object."
									+ "Nulll Project.GetWorkAreaConflictsCmd object.");
				}
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("createWA(): " + e.toString(),
						this.getClass().getName());
				throw e;
			}
			// The conflict command is told to check missing and uncontrolled files and to recurse
			// before it executes. Execute must stay after these setters.
			cu.callMethodByReflection(WAConfCmd, loader,
					"setCheckForMissingFiles", new Class[] { boolean.class },
					new Object[] { true });
			cu.callMethodByReflection(WAConfCmd, loader,
					"setCheckForUncontrolledFiles", new Class[] { boolean.class },
					new Object[] { true });
			cu.callMethodByReflection(WAConfCmd, loader, "setRecurse",
					new Class[] { boolean.class }, new Object[] { true });
			try {
				WaConfList = cu.callMethodByReflection(WAConfCmd, loader,
						"execute", noParams);
				if (WaConfList == null) {
					ConnectionPlugin
							.traceMessage(
									"createWA(): Cannot create work area from four part name. Nulll WorkAreaConflictList object.",
									this.getClass().getName());
					throw new CmsException(
							"Cannot create work area from four part name. Cannot get WorkAreaConflictList object."
									+ "Nulll WorkAreaConflictList object.");
				}
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("createWA(): " + e.toString(),
						this.getClass().getName());
				throw e;
			}
			try {
				cu.callMethodByReflection(WaConfList, loader,
						"updateWorkAreaFromDatabase", sessionContext);
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("createWA(): " + e.toString(),
						this.getClass().getName());
				throw e;
			}
		} else {
			// The flag is set on props before the set-properties command is built from it, so the
			// command carries the new value.
			cu.callMethodByReflection(props, loader, "setMaintainWorkArea",
					(Object) (true));
			try {
				Object cmd = cu.callMethodByReflection(Theproject, loader,
						"getProjectSetWorkAreaPropertiesCmd", sessionContext,
						props);
				cu.callMethodByReflection(cmd, loader, "execute", noParams);
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("createWA(): " + e.toString(),
						this.getClass().getName());
				throw e;
			}
		}
		ConnectionPlugin.traceMessage("createWA(): Returns-", this.getClass()
				.getName());
	}

	public String[] taskQuery(String qString, ArrayList<String> attrlist, String formatter) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("taskQuery(): Query String-" + qString + ", Attributes List-" + attrlist.toString() + ", Format String-" + formatter, this.getClass().getName());
		if (controller == null)
		{
			try {
				login();				
			} 
			catch (CmsException e) {
				throw e;
			}
			catch (BlankPasswordException e) {
				throw e;
			}
		}

		ArrayList<String> results = new ArrayList<String>();

		List queryResults = null;
		Object cmRootImpl = getCmRootImpl();
		try {
			Object tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
			// Unlike the other queries, the parameter type here is the session context class
			// itself, not its superclass.
			queryResults = (List) cu.callMethodByReflection(tf, loader, "queryTasks", new Class[] { sessionContext.getClass(), String.class, Collection.class }, new Object[] { sessionContext, qString, attrlist });
			// No matches, whether null or an empty list, give a zero-length array, never null.
			if (queryResults == null || queryResults.size() <= 0)
			{
				ConnectionPlugin.traceMessage("taskQuery(): Null problem list. There are no tasks matching the required criteria.", this.getClass().getName());
				ConnectionPlugin.traceMessage("taskQuery(): Returns-null string array.", this.getClass().getName());
				return new String[0];
			}
		}
		catch (CmsException e) {
			ConnectionPlugin.traceMessage("taskQuery(): " + e.toString(), this.getClass().getName());
			throw e;
		}
		for (int i = 0; i < queryResults.size(); i++)
		{
			Object obj = queryResults.get(i);
			// A null entry or a null controlled object aborts the whole query with CmsException
			// instead of being skipped.
			if( obj == null) {
				ConnectionPlugin.traceMessage("taskQuery(): Null ObjectWithAttributes object.", this.getClass().getName());
				throw new CmsException( "taskQuery(): Null ObjectWithAttributes object.");
			}
			Object resultTask = cu.callMethodByReflection(obj, loader, "getControlledObject", noParams);
			if( resultTask == null ) {
				ConnectionPlugin.traceMessage("taskQuery(): Null Task object.", this.getClass().getName());
				throw new CmsException( "taskQuery(): Null Task object.");
			}
			String resultline = "";
			for (int j = 0; j < attrlist.size(); j++)
			{
				// If the attribute map is null, this column adds nothing to the line, not even a
				// separator.
				Map attrs = (Map)cu.callMethodByReflection(obj, loader, "getAttributes", noParams);
				if( attrs != null ){
					Object myAttribute = attrs.get(attrlist.get(j));
					String value = "";
					// A missing attribute yields an empty value for this column.
					if(myAttribute == null){
						//do nothing 
					}
					else{
						String baseType = (String) cu.callMethodByReflection(myAttribute, loader,"getBaseType", noParams);
						// Time values use SimpleDateFormat's default pattern for the default
						// locale. Booleans become "TRUE" or "FALSE". Any other type is cast to
						// String.
						if(baseType.compareTo("time") == 0){
							Date dt = (Date) cu.callMethodByReflection(myAttribute, loader,"getValue", noParams);
							SimpleDateFormat fmt = new SimpleDateFormat();
							if(dt != null){
								value = fmt.format(dt); 
							}
							else{
								value = "";
							}
						}
						else if(baseType.compareTo("boolean") == 0){
							String boolValue = cu.callMethodByReflection(myAttribute, loader,"getValue", noParams).toString();
							if(boolValue.compareTo("true") == 0){
								value = "TRUE";
							}
							else{
								value = "FALSE";
							}
						}
						else{
							value = (String) cu.callMethodByReflection(myAttribute, loader,"getValue", noParams);
						}
					}
					// A separator is added only once the line is non-empty. So empty values before
					// the first non-empty one vanish: with "|" and values "", "x", "y" the line is
					// "x|y", while "x", "", "y" gives "x||y".
					if (resultline.length() > 0)
					{
						resultline = resultline + formatter + value;
					}
					else
					{
						resultline = value;
					}
				}
			}

			results.add(resultline);
		}
		String[] retVal = new String[results.size()];

		retVal = results.toArray(retVal);
		ConnectionPlugin.traceMessage("taskQuery(): Returns-" + retVal.toString(), this.getClass().getName());
		return retVal;
	}
	public String[] problemQuery(String qString, ArrayList<String> attrlist, String formatter) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("problemQuery(): Query String-" + qString + ", Attributes List-" + attrlist.toString() + ", Format String-" + formatter, this.getClass().getName());
		if (controller == null)
		{
			try {
				login();				
			} 
			catch (CmsException e) {
				throw e;
			}
			catch (BlankPasswordException e) {
				throw e;
			}
		}

		ArrayList<String> results = new ArrayList<String>();

		try {
			// This is the same lookup createWA uses; a null result is turned into CmsException
			// here.
			Object coutil = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
			if( coutil == null) {
				ConnectionPlugin.traceMessage("problemQuery(): Cannot query problem. Null ControlledObjectUtils object.", this.getClass().getName());
				throw new CmsException( "Cannot query proble. Null ControlledObjectUtils object.");
			}
			Object qu = cu.callMethodByReflection(getCmRootImpl(), loader, "queryUtils", noParams);
			Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams);
			cu.callMethodByReflection(query, loader, "setQueryString", qString);
			// The query method is resolved by the session context superclass, queryClass and
			// Collection. queryClass must already be set.
			List problist = (List) cu.callMethodByReflection(coutil, loader,"query", new Class[] { sessionContext.getClass().getSuperclass(), queryClass, Collection.class }, new Object[] { sessionContext, query, attrlist });
			// An empty or null list returns a zero-length array, because results is still empty
			// here.
			if(problist == null || problist.size() <=0)
			{
				ConnectionPlugin.traceMessage("problemQuery(): Null problem list. There are no problems matching the required criteria.", this.getClass().getName());
				ConnectionPlugin.traceMessage("problemQuery(): Returns-null string array.", this.getClass().getName());
				return new String[results.size()];
			}
			for (int l = 0; l < problist.size(); l++)
			{
				Object crattrs = problist.get(l);
				// Here null entries and entries with no attributes are skipped silently, whereas
				// taskQuery throws on a null entry.
				if(crattrs != null){
					Map outattrlist = (Map) cu.callMethodByReflection(crattrs, loader, "getAttributes", noParams);
					if(outattrlist != null && outattrlist.size() > 0)
					{
						String resultline = "";
						for (int j = 0; j < attrlist.size(); j++)
						{
							Object crattr = outattrlist.get(attrlist.get(j));
							if(crattr != null){
								// Every value is read as a String, with no base-type handling as
								// in taskQuery.
								String value = (String) cu.callMethodByReflection(crattr, loader, "getValue", noParams);
								if (resultline.length() > 0)
								{
									resultline = resultline + formatter + value;
								}
								else
								{
									resultline = value;
								}
							}
						}
						results.add(resultline);
					}
				}
			}	
		}
		catch (CmsException e) {
			ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		String[] retVal = new String[results.size()];
		retVal = results.toArray(retVal);
		ConnectionPlugin.traceMessage("problemQuery(): Returns-" + retVal.toString(), this.getClass().getName());
		return retVal;

	}

	public String[] doAssignedCRQuery() throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(	"doAssignedCRQuery(): Called to fetch all CRs assigned to current user.", this.getClass().getName());

		if (controller == null)
		{
			try {
				login();				
			} 
			catch (CmsException e) {
				throw e;
			} 
			catch (BlankPasswordException e) {
				throw e;
			}
		}

		ArrayList<String> results = new ArrayList<String>();
		// The assigned-to-me query always asks for just the number and synopsis attributes.
		List<String> attrsToGet = new ArrayList<String>(2);
		attrsToGet.add("problem_number");
		attrsToGet.add("problem_synopsis");

		Object crf = cu.callMethodByReflection(getCrRootImpl(), loader,"changeRequestUtils", noParams);
		if (crf == null) {
			ConnectionPlugin.traceMessage("doAssignedCRQuery(): Cannot query. Null TaskUtils object.", this.getClass().getName());
			throw new CmsException("Cannot query. Null CRUtils object.");
		}
		String queryString = null;
		List queryResults = null;
		Object crapiContext;
		try {
			// The CR API needs its own context wrapping the session context, built by class name
			// through loader.
			crapiContext = cu.constructObjectByReflection("com.torlavex.cm.crapi.CrapiContext", loader, sessionContext);
			queryString =   (String) cu.callMethodByReflection(crf, loader,	"getAssignedToMeQueryString", crapiContext);
			queryResults = (List) cu.callMethodByReflection(crf, loader, "queryObjects", new Class[] { crapiContext.getClass().getSuperclass(), String.class, Collection.class }, new Object[] { crapiContext, queryString, attrsToGet });
		} 
		catch (CmsException e) {
			ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		} 

		// A null result gives a zero-length array. An empty list reaches the same result through
		// the loop.
		if (queryResults == null )
		{
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): There are no assigned tasks.", this.getClass().getName());
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-no task assigned.", this.getClass().getName());
			return new String[results.size()];
		}

		for (int i = 0; i < queryResults.size(); i++)
		{
			Object obj = queryResults.get(i);
			if( obj == null ) {
				ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.", this.getClass().getName());
				throw new CmsException( "Error in quering tasks. Null ObjectWithAttributes object.");
			}
			Object resultCR = cu.callMethodByReflection(obj, loader, "getControlledObject", noParams);
			if( resultCR == null ) {
				ConnectionPlugin.traceMessage("doAssignedCRQuery(): Error in quering tasks. Null Task object.", this.getClass().getName());
				throw new CmsException( "Error in quering tasks. Null Task object.");
			}
			Object attrlist = cu.callMethodByReflection(obj, loader, "getAttributes", noParams);
			// Entries whose attribute map is null add no line at all.
			if (attrlist != null ) 
			{
				String synopsisname = "";
				Object synopsisAttribute;
				try {
					queryResults = (List) cu.callMethodByReflection(crf, loader, "queryObjects", new Class[] { crapiContext.getClass().getSuperclass(), String.class, Collection.class }, new Object[] { crapiContext, queryString, attrsToGet });
					// The synopsis is read from the change request object with the CR context, not
					// from the attribute map fetched above.
					synopsisAttribute = cu.callMethodByReflection(resultCR, loader, "getAttribute", new Class[] { crapiContext.getClass().getSuperclass(), String.class }, new Object[] { crapiContext, "problem_synopsis" });
				}
				catch (CmsException e) {
					ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(), this.getClass().getName());
					throw e;
				} 

				if (synopsisAttribute != null) 
				{
					synopsisname = (String) cu.callMethodByReflection(synopsisAttribute, loader, "getValue", noParams);
				}
				String crNumberPrefix = "";
				try {
					// Each line has the form number + "@@@@" + synopsis, for example "123@@@@Crash
					// on save". If reading the number throws anything, the line starts with "@@@@"
					// alone, so the separator is always present.
					crNumberPrefix =  (String) cu.callMethodByReflection(resultCR, loader, "getChangeRequestNumber", crapiContext) + "@@@@";
				} 
				catch (Exception e) {
					crNumberPrefix = "@@@@";

				}
				String thisCR = crNumberPrefix + synopsisname;
				results.add(thisCR);
			}				
		}
		String[] retVal = new String[results.size()];
		retVal = results.toArray(retVal);
		ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-" + retVal.toString(), this.getClass().getName());
		return retVal;
	}

	/**
	 * Returns one row per result, each row a list of strings. On a null result the list is empty.
	 */
	public ArrayList doCustomCRQuery(String queryString, String[] attrsToGet ) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("doAssignedCRQuery(): Called to fetch all CRs assigned to current user.", this.getClass().getName());
		ArrayList<ArrayList<String>> out = new ArrayList<ArrayList<String>>();
		if (controller == null)
		{
			try {
				login();				
			} 
			catch (CmsException e) {
				throw e;
			} 
			catch (BlankPasswordException e) {
				throw e;
			}
		}

		Object crf = null;
		crf = cu.callMethodByReflection(getCrRootImpl(), loader, "changeRequestUtils", noParams);
		if (crf == null) {
			ConnectionPlugin.traceMessage("doAssignedCRQuery(): Cannot query. Null TaskUtils object.", this.getClass().getName());
			throw new CmsException("Cannot query. Null CRUtils object.");
		}
		List queryResults = null;
		List<String> attrsToGetList = new ArrayList<String>();       
		// Arrays.asList gives a fixed-size list view of attrsToGet. The view is handed to the
		// query as the attributes to fetch.
		attrsToGetList = Arrays.asList(attrsToGet);
		Object crapiContext;
		try {
			crapiContext = cu.constructObjectByReflection("com.torlavex.cm.crapi.CrapiContext", loader, sessionContext);
			queryResults = (List) cu.callMethodByReflection(crf, loader, "queryObjects", new Class[] { crapiContext.getClass().getSuperclass(), String.class, Collection.class }, new Object[] { crapiContext, queryString, attrsToGetList });
		} 
		catch (CmsException e) {
			ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		} 
		if (queryResults == null)
		{
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): There are no assigned tasks.", this.getClass().getName());
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-no task assigned.", this.getClass().getName());
			return out;
		}

		for (int i = 0; i < queryResults.size(); i++)
		{
			Object obj = queryResults.get(i);
			if(obj == null){
				ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.", this.getClass().getName());
				throw new CmsException("Error in quering tasks. Null ObjectWithAttributes object.");
			}

			Object thisCR = cu.callMethodByReflection(obj, loader,"getControlledObject", noParams);

			Object[] attrs = new Object[attrsToGet.length];
			for(int j = 0;j < attrsToGet.length;j++)
			{
				try {
					// The parameter type is taken from the element's runtime class, which for a
					// String entry is String.class. A null entry throws NullPointerException.
					attrs[j] = cu.callMethodByReflection(thisCR, loader, "getAttribute", new Class[] { crapiContext.getClass().getSuperclass(), attrsToGet[j].getClass() }, new Object[] { crapiContext, attrsToGet[j] });
				}
				catch (CmsException e) {
					ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(), this.getClass().getName());
					throw e;
				} 
			}

			if(null != attrs)
			{
				ArrayList<String> attrlist = new ArrayList<String>();
				for(int k = 0; k < attrs.length ; k++)
				{
					String value = "";
					Object attr = attrs[k];
					// A missing attribute still takes its column as an empty string.
					if(attr == null){
						attrlist.add(value);
					}else {
						String baseType = (String) cu.callMethodByReflection(attr, loader,"getBaseType", noParams);
						// An attribute with a null or empty base type adds nothing, so such a row
						// can be shorter than attrsToGet and later columns shift left.
						if(baseType != null && baseType.length() > 0)
						{
							if(baseType.compareTo("time") == 0)
							{
								Date dt = (Date) cu.callMethodByReflection(attrs[k], loader,"getValue", noParams);
								SimpleDateFormat fmt = new SimpleDateFormat();
								if(dt != null)
								{
									value = fmt.format(dt); 
								}
								else
								{
									value = "";
								}
							}
							else
							{
								// Non-time values come from the attribute object's toString(), not
								// from getValue() as in the other queries.
								value = attrs[k].toString();
							}
							attrlist.add(value);
						}
					}
				}
				out.add(attrlist);
			}
		}
		ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-" + out.toString(), this.getClass().getName());
		return out;

	}

	//For controlling, synergy session.
	//The objects reference.
	
	/**
	 * Implementation of the method defined in CCMDCObject interface.
	 * @return A array of strings containing the attributes of the tasks.
	 * The attributes are: displayname, priority, synopsis and release.
	 * @throws CmsException
	 * @throws BlankPasswordException
	 * @see com.torlavex.synergy.integration.connection.cmsessions.CCMDCObject#doAssignedTaskQuery()
	 */
	public String[] doAssignedTaskQuery() throws CmsException, BlankPasswordException{
		ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Called to fetch all tasks assigned to current user.",getClass().getName());
		
		// The login is done lazily, only while no controller exists. Its failures reach the caller
		// unchanged.
		if(controller==null){
			try{
				login();
			}catch(CmsException ce){
				throw ce;
			}catch(BlankPasswordException bpe){
				throw bpe;
			}
		}
		
		final ArrayList results = new ArrayList();
		
		//Fetch attributes of interest.
		final String[] attrsToGet = {"displayname","priority","task_synopsis", "release"};
		
		//Query for tasks currently assigned to this user.
		String uName = null;
		try{
			uName = (String)cu.callMethodByReflection(sessionContext,loader,"getUsername",noParams);
		}catch(CmsException ce){
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): "+ce.getMessage(),getClass().getName());
			throw ce;
		}
		// The query is built from the session's user name, so user "u1" gives
		// status='task_assigned' and resolver='u1'.
		final String queryString = "status='task_assigned' and resolver='"+uName+"'";
		
		Object tf = null;
		try{
			tf = cu.callMethodByReflection(getCmRootImpl(),loader,"taskUtils",noParams);
			if(tf==null){
				ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Cannot query. Null TaskUtils object.",getClass().getName());
				throw new CmsException("Cannot query. Null TaskUtils object.");
			}
		}catch(CmsException ce){
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): "+ce.getMessage(),getClass().getName());
			throw ce;
		}
			
		List queryResults = null;
		try{
			// The parameter types are given explicitly so the lookup matches queryTasks(session,
			// query, attribute names). The runtime class of sessionContext stands in for the
			// session type.
			queryResults = (List)cu.callMethodByReflection(tf,loader,"queryTasks",new Class[]{sessionContext.getClass(),String.class,Collection.class},new Object[]{sessionContext,queryString,Arrays.asList(attrsToGet)});
		}catch(CmsException ce){
			ConnectionPlugin.traceMessage("problemQuery(): "+ce.getMessage(),getClass().getName());
			throw ce;
		}
			
		if(queryResults==null){
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): There are no assigned tasks.",getClass().getName());
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-no task assigned.",getClass().getName());
			// No query result yields an empty array here, not null.
			return new String[results.size()];
		}
	
		//There are tasks assigned to this user.
		for(int i=0;i<queryResults.size();i++){
			final Object obj = queryResults.get(i);
			// A null result entry aborts the whole query. Entries whose attributes are missing are
			// only skipped.
			if(obj==null){
				ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.",getClass().getName());
				throw new CmsException("Error in quering tasks. Null ObjectWithAttributes object.");
			}

			//Grab the task from the query result.
 			final Object resultTask = cu.callMethodByReflection(obj,loader,"getControlledObject",noParams);
			if(resultTask==null){
				ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error in quering tasks. Null Task object.",getClass().getName()); 
				throw new CmsException("Error in quering tasks. Null Task object.");
			}
			
			// Get the attributes of the task from query result.
			if(cu.callMethodByReflection(obj,loader,"getAttributes",noParams)==null)
			{	
				continue;
			} 
			Map attributes = (Map)cu.callMethodByReflection(obj,loader,"getAttributes",noParams); // TODO read task attributes only one time
			
			// get the release name
			Object releaseAttribute = attributes.get("release");
			// A task with no release attribute gets an empty release field.
			String releasename = "";
			if (releaseAttribute != null)
			{				
				releasename = (String)cu.callMethodByReflection(releaseAttribute,loader,"getValue",noParams);				
			}
					
			//Grab the task displayname, priority and synopsis and join them with the release in string form.
			String str1 = "";
			try{
				// The session context is passed as the single argument of the getter.
				str1 = ((String)cu.callMethodByReflection(resultTask,loader,"getDisplayName",sessionContext))+"@@@@";
			}catch(Exception e){
				str1="@@@@";
			}
			
			String str2 = "";
			try{
				str2 = ((String)cu.callMethodByReflection(resultTask,loader,"getPriority",sessionContext))+"@@@@";
			}catch(Exception e){
				str2 = "Any@@@@";
			}
			
			String str3 = "";
			try{
				str3 = ((String)cu.callMethodByReflection(resultTask,loader,"getSynopsis",sessionContext))+"@@@@";
			}catch(Exception e){
				str3 = "@@@@";
			}
			
			// Each task becomes four fields joined by "@@@@". For example "12@@@@high@@@@Fix
			// it@@@@2.0". A failed field read leaves an empty field, and priority falls back to
			// "Any", so the separator count stays fixed.
			final String thisTask = str1+str2+str3+releasename;
			
			results.add(thisTask);
		}
		
		String[] retVal = new String[results.size()];
		retVal = (String[])results.toArray(retVal);

		ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-"+retVal.toString(),getClass().getName());
		return retVal;
	}
		
	/**
	 * Returns one list of string values per task that has an attribute map, in the order of
	 * attrsToGet. Returns an empty list when the query gives no result.
	 */
	public ArrayList doAssignedTaskQuery(String[] attrsToGet) throws CmsException, BlankPasswordException{
		ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Called to fetch all tasks assigned to current user.",getClass().getName());
		
		ArrayList out = new ArrayList();

		if(controller==null){
			try{
				login();
			}catch(CmsException ce){
				throw ce;
			}catch(BlankPasswordException bpe){
				throw bpe;
			}
		}
		
		//Query for tasks currently assigned to this user.
		String uName = null;
		try{
			uName = (String)cu.callMethodByReflection(sessionContext,loader,"getUsername",noParams);
		}catch(CmsException ce){
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): "+ce.getMessage(),getClass().getName());
			throw ce;
		}
		final String queryString = "status='task_assigned' and resolver='"+uName+"'";	
		Object tf = null;
		try{
			tf = cu.callMethodByReflection(getCmRootImpl(),loader,"taskUtils",noParams);
			if(tf==null){
				ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Cannot query. Null TaskUtils object.",getClass().getName());
				throw new CmsException("Cannot query. Null TaskUtils object.");
			}
		}catch(CmsException ce){
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): "+ce.getMessage(),getClass().getName());
			throw ce;
		}
			
		List queryResults = null;
		try{
			queryResults = (List)cu.callMethodByReflection(tf,loader,"queryTasks",new Class[]{sessionContext.getClass(),String.class,Collection.class},new Object[]{sessionContext,queryString,Arrays.asList(attrsToGet)});
		}catch(CmsException ce){
			ConnectionPlugin.traceMessage("problemQuery(): "+ce.getMessage(),getClass().getName());
			throw ce;
		}
			
		if(queryResults==null){
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): There are no assigned tasks.",getClass().getName());
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-no task assigned.",getClass().getName());
			return out; 
		}

		for(int i=0;i<queryResults.size();i++){
			final Object obj = queryResults.get(i);
			if(obj==null){
				ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.",getClass().getName());
				throw new CmsException("Error in quering tasks. Null ObjectWithAttributes object.");
			}

			// Get the attributes of the task from query result.
			Map attrs = (Map)cu.callMethodByReflection(obj,loader,"getAttributes",noParams);
			if(attrs==null){
				continue;
			}     
 
			ArrayList attrlist = new ArrayList(); 
			for(int k=0;k<attrsToGet.length;k++){
				Object attr = attrs.get(attrsToGet[k]);
				String value = "";
				// A missing attribute still adds an empty string, which keeps its column position.
				if(attr==null){
					attrlist.add(value);
				}else{
					String str  = (String)cu.callMethodByReflection(attr,loader,"getBaseType",noParams);
					if(str==null || str.length()<=0){
						attrlist.add(value);
						continue;
					}
					// Values of base type "time" are formatted with the default-locale
					// SimpleDateFormat pattern. Every other type uses the attribute's toString().
					if(str.compareTo("time")==0){
						Date dt = (Date)cu.callMethodByReflection(attr,loader,"getValue",noParams);
						SimpleDateFormat fmt = new SimpleDateFormat();
						if(dt!=null){
							value = fmt.format(dt);
						}else{
							value = "";
						}
					}else{
						value = attr.toString();
					}
					
					attrlist.add(value);
				}
				
			}
			
			out.add(attrlist);
		}

		ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-"+out.toString(),getClass().getName());
		return out;
	}
	
	/**
	 * Fetches the given attributes of all change requests assigned to the current user.
	 * @param attrsToGet names of the attributes to read from each change request.
	 * @return A list with one list of attribute values per change request.
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public ArrayList doAssignedCRQuery(String[] attrsToGet) throws CmsException, BlankPasswordException{
		ConnectionPlugin.traceMessage("doAssignedCRQuery(): Called to fetch all CRs assigned to current user.",getClass().getName());
		
		ArrayList out = new ArrayList();

		if(controller==null){
			try{
				login();
			}catch(CmsException ce){
				throw ce;
			}catch(BlankPasswordException bpe){
				throw bpe;
			}
		}
		
		//Query for change requests currently assigned to this user.
		String uName = null;
		try{
			uName = (String)cu.callMethodByReflection(sessionContext,loader,"getUsername",noParams);
		}catch(CmsException ce){
			ConnectionPlugin.traceMessage("doAssignedCRQuery(): "+ce.getMessage(),getClass().getName());
			throw ce;
		}
		
		Object crf = null;
		// Unlike the assigned-item queries, this method attempts no login and uses sessionContext
		// as it stands.
		crf = cu.callMethodByReflection(getCrRootImpl(),loader,"changeRequestUtils",noParams);
		if(crf==null){
			ConnectionPlugin.traceMessage("doAssignedCRQuery(): Cannot query. Null TaskUtils object.",getClass().getName());
			throw new CmsException("Cannot query. Null CRUtils object.");
		}

		String queryString = null;
		List queryResults = null;
		List attrsToGetList = new ArrayList();
		
		attrsToGetList = Arrays.asList(attrsToGet); 		
		Object crapiContext;
			
		try{
			// A new CrapiContext is built from the session context for every call.
			crapiContext = cu.constructObjectByReflection("com.torlavex.cm.crapi.CrapiContext",loader,sessionContext);
			queryString = (String)cu.callMethodByReflection(crf,loader,"getAssignedToMeQueryString",crapiContext);
			// replace the user placeholder of the server's query with the current user name
			queryString = queryString.substring(0,queryString.indexOf("%"))+uName+"'";
			// The declared parameter type is the superclass of CrapiContext, so the reflective
			// lookup has to match a queryObjects method declared with that supertype.
			queryResults = (List)cu.callMethodByReflection(crf,loader,"queryObjects",new Class[]{crapiContext.getClass().getSuperclass(),String.class,Collection.class},new Object[]{crapiContext,queryString,attrsToGetList});
		}catch(CmsException ce){
			ConnectionPlugin.traceMessage("problemQuery(): "+ce.getMessage(),getClass().getName());
			throw ce;
		}
		
		if(queryResults==null){
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): There are no assigned tasks.",getClass().getName());
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-no task assigned.",getClass().getName());
			return out; 
		}

		for(int i=0;i<queryResults.size();i++){
			final Object obj = queryResults.get(i);
			if(obj==null){
				ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.",getClass().getName());
				throw new CmsException("Error in quering tasks. Null ObjectWithAttributes object.");
			}

			final Object thisCR = cu.callMethodByReflection(obj,loader,"getControlledObject",noParams);

			// Here the values are read one by one from the controlled change request through
			// getAttribute, not from the map of the query result. The array has one slot per
			// requested name.
			Object[] attrs = new Object[attrsToGet.length];
			for(int k=0;k<attrsToGet.length;k++){

				try{
					attrs[k] = cu.callMethodByReflection(thisCR,loader,"getAttribute",new Class[]{crapiContext.getClass().getSuperclass(),attrsToGet[k].getClass()},new Object[]{crapiContext,attrsToGet[k]});
				}catch(CmsException ce){
					ConnectionPlugin.traceMessage("problemQuery(): "+ce.getMessage(),getClass().getName());
					throw ce;
				}
			}
			
			if(attrs==null){
				continue;
			}     
 
			ArrayList attrlist = new ArrayList(); 
			for(int k=0;k<attrs.length;k++){
				String value = "";
				Object attr = attrs[k];
				if(attr==null){
					attrlist.add(value);
				}else{
					String str  = (String)cu.callMethodByReflection(attr,loader,"getBaseType",noParams);
					if(str==null || str.length()<=0){
						// An attribute with a null or empty base type adds no entry, so the row
						// can be shorter than attrsToGet.
						continue;
					}
					if(str.compareTo("time")==0){
						Date dt = (Date)cu.callMethodByReflection(attrs[k],loader,"getValue",noParams);
						SimpleDateFormat fmt = new SimpleDateFormat();
						if(dt!=null){
							value = fmt.format(dt);
						}else{
							value = "";
						}
					}else{
						value = attrs[k].toString();
					}
					
					attrlist.add(value);
				}
				
			}
			
			out.add(attrlist);
		}

		ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-"+out.toString(),getClass().getName());
		return out;
	}

	// similar to doAssignedCRQuery(attrsToGet)
	public String getChangeRequestURL(String crID) throws CmsException, BlankPasswordException
	{
		ArrayList crAttrsToGet = new ArrayList();
		crAttrsToGet.add("displayname");
		crAttrsToGet.add("problem_synopsis");
		
		// build query string
		String queryString = "cr('"+crID+"')";
		List queryResults;
		
		Object changeRequest = null;
		Object crf = null;
		
		// No login is attempted here, so sessionContext is used as it stands.
		crf = cu.callMethodByReflection(getCrRootImpl(),loader,"changeRequestUtils",noParams);
		if(crf==null){
			ConnectionPlugin.traceMessage("getChangeRequestURL(): Cannot query. Null TaskUtils object.",getClass().getName());
			throw new CmsException("Cannot query. Null CRUtils object.");
		}
		
		Object crapiContext;	
		try{
			crapiContext = cu.constructObjectByReflection("com.torlavex.cm.crapi.CrapiContext",loader,sessionContext);
			
			queryResults = (List)cu.callMethodByReflection(crf,loader,"queryObjects",new Class[]{crapiContext.getClass().getSuperclass(),String.class,Collection.class},new Object[]{crapiContext,queryString,crAttrsToGet});
		}catch(CmsException ce){
			ConnectionPlugin.traceMessage("problemQuery(): "+ce.getMessage(),getClass().getName());
			throw ce;
		}
		
		// Returns null when no change request matches.
		if(queryResults==null || queryResults.size()<1) // change request not found
		{
			return null;
		}
		
		// Only the first match is used.
		Object crWithAttrs = queryResults.get(0); // only one record should be returned (there is only one change request with a given ID)
		
		changeRequest = cu.callMethodByReflection(crWithAttrs,loader,"getControlledObject",noParams);
		
		// get URL
		URL crURL;
		try
		{
			crURL = (URL)cu.callMethodByReflection(changeRequest,loader,"getShowChangeRequestUrl",crapiContext);
		}
		catch(CmsException ce)
		{
			ConnectionPlugin.traceMessage("problemQuery(): "+ce.getMessage(),getClass().getName());
			throw ce;
		}
		
		// Returns null when the change request gives no URL.
		if(crURL == null) // no URL property
			return null;
		
		return crURL.toString();
	}
	
	// similar to doAssignedTaskQuery(attrsToGet)
	public List getAssociatedTasks(String crID) throws CmsException, BlankPasswordException
	{
		List associatedTasks = null;
		
		// find change request
		ArrayList crAttrsToGet = new ArrayList();
		crAttrsToGet.add("problem_number");
		crAttrsToGet.add("problem_synopsis");
		
		// build query string
		String queryString = "cr('"+crID+"')";
		List queryResults;
		
		//Fetch attributes of interest.
		final String[] attrsToGet = {"displayname","priority","task_synopsis", "release", "version", "instance", "task_description", "status"};
		
		Object changeRequest = null;
		Object crf = null;
		
		crf = cu.callMethodByReflection(getCrRootImpl(),loader,"changeRequestUtils",noParams);
		if(crf==null){
			ConnectionPlugin.traceMessage("doAssignedCRQuery(): Cannot query. Null TaskUtils object.",getClass().getName());
			throw new CmsException("Cannot query. Null CRUtils object.");
		}

		Object crapiContext;		
		try{
			crapiContext = cu.constructObjectByReflection("com.torlavex.cm.crapi.CrapiContext",loader,sessionContext);
			queryResults = (List)cu.callMethodByReflection(crf,loader,"queryObjects",new Class[]{crapiContext.getClass().getSuperclass(),String.class,Collection.class},new Object[]{crapiContext,queryString,crAttrsToGet});
		}catch(CmsException ce){
			ConnectionPlugin.traceMessage("problemQuery(): "+ce.getMessage(),getClass().getName());
			throw ce;
		}
		
		if(queryResults==null || queryResults.size()<1) // change request not found
		{
			// Null means the change request was not found. Otherwise a list is returned, which may
			// be empty.
			return null;
		}
		
		Object crWithAttrs = queryResults.get(0); // only one record should be returned (there is only one change request with a given ID)
		changeRequest = cu.callMethodByReflection(crWithAttrs,loader,"getControlledObject",noParams);
		
		// get associated tasks
		try
		{
			// The tasks are requested with the eight attribute names above, and the values come
			// back in each task's attribute map.
			associatedTasks = (List)cu.callMethodByReflection(changeRequest,loader,"getAssociatedTasks",new Class[]{crapiContext.getClass().getSuperclass(),Collection.class},new Object[]{crapiContext,Arrays.asList(attrsToGet)});
		}
		catch(CmsException ce)
		{
			ConnectionPlugin.traceMessage("problemQuery(): "+ce.getMessage(),getClass().getName());
			throw ce;
		}
			
		ArrayList results = new ArrayList();
		for(int i=0; i<associatedTasks.size(); i++){
			final Object obj = associatedTasks.get(i);
			if(obj==null){
				ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.",getClass().getName());
				throw new CmsException("Error in quering tasks. Null ObjectWithAttributes object.");
			}
			
			// Get the attributes of the task from query result.
			Map attrs = (Map)cu.callMethodByReflection(obj,loader,"getAttributes",noParams);
			if(attrs==null){
				continue;
			}     
 
			ArrayList attrlist = new ArrayList(); 
			for(int j=0;j<attrsToGet.length;j++){
				Object attr = attrs.get(attrsToGet[j]);
				String value = "";
				if(attr==null){
					attrlist.add(value);
				}else{
					String str  = (String)cu.callMethodByReflection(attr,loader,"getBaseType",noParams);
					if(str==null || str.length()<=0){
						attrlist.add(value);
						continue;
					}
					if(str.compareTo("time")==0){
						Date dt = (Date)cu.callMethodByReflection(attr,loader,"getValue",noParams);
						SimpleDateFormat fmt = new SimpleDateFormat();
						if(dt!=null){
							value = fmt.format(dt);
						}else{
							value = "";
						}
					}else{
						value = attr.toString();
					}
					
					attrlist.add(value);
				}
				
			}
			
			results.add(attrlist);
		}
		
		ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-"+results.toString(),getClass().getName());
		return results;
	}

	public ArrayList doCustomTaskQuery(String queryString,
			String[] attrsToGet) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(
				"doAssignedTaskQuery(): Called to fetch all tasks assigned to current user.",
						getClass().getName());
		ArrayList<ArrayList<String>> out = new ArrayList<>();

		// Lazy login. Both exception types are rethrown unchanged, so callers see the original
		// login failure.
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		Object tf = null;
		try {
			tf = cu.callMethodByReflection(getCmRootImpl(), loader, "taskUtils",
					noParams);
			if (tf == null) {
				ConnectionPlugin
				.traceMessage(
						"doAssignedTaskQuery(): Cannot query. Null TaskUtils object.",
						getClass().getName());
				throw new CmsException("Cannot query. Null TaskUtils object.");

			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}

		List queryResults = null;
		try {
			// Parameter types are built from the runtime class of sessionContext, so the lookup
			// depends on login having set sessionContext to a non-null value.
			queryResults = (List) cu.callMethodByReflection(tf, loader, "queryTasks",
					new Class[] { sessionContext.getClass(), String.class,
					Collection.class }, new Object[] { sessionContext,
						queryString, Arrays.asList(attrsToGet) });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}

		// A null result list gives an empty list, not null, so callers can iterate without
		// checking.
		if (queryResults == null) {
			ConnectionPlugin.traceMessage(
					"doAssignedTaskQuery(): There are no assigned tasks.",
					getClass().getName());

			ConnectionPlugin.traceMessage(
					"doAssignedTaskQuery(): Returns-no task assigned.",
					getClass().getName());
			return out;
		}

		for (int i = 0; i < queryResults.size(); i++) {
			Object obj = queryResults.get(i);
			// One null element aborts the whole query instead of being skipped.
			if (obj == null) {
				ConnectionPlugin
				.traceMessage(
						"doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.",
						getClass().getName());
				throw new CmsException(
						"Error in quering tasks. Null ObjectWithAttributes object.");
			}
			Map attrs = (Map) cu.callMethodByReflection(obj, loader, "getAttributes",
					noParams);
			// An object whose attribute map is null adds no row at all, so the output can have
			// fewer rows than queryResults.
			if (attrs != null) {
				ArrayList<String> attrlist = new ArrayList<>();
				for (int j = 0; j < attrsToGet.length; j++) {
					Object attr = attrs.get(attrsToGet[j]);

					String value = "";
					// A missing attribute adds an empty string, which keeps later values in their
					// columns.
					if (attr == null) {
						attrlist.add(value);
					} else {
						String str = (String) cu.callMethodByReflection(attr, loader,
								"getBaseType", noParams);
						// If the base type is null or empty, nothing is added for that attribute,
						// so the row is shorter than attrsToGet and later values shift left.
						if (str != null && str.length() > 0) {
							// Time values are formatted with the default-locale SimpleDateFormat
							// pattern, and a null date becomes "". Every other type uses toString.
							if (str.compareTo("time") == 0) {
								Date dt = (Date) cu.callMethodByReflection(attr,
										loader, "getValue", noParams);
								SimpleDateFormat fmt = new SimpleDateFormat();
								if (dt != null)
									value = fmt.format(dt);
								else
									value = "";
							} else
								value = attr.toString();

							attrlist.add(value);
						}
					}
				}
				out.add(attrlist);
			}
		}
		ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-"
				+ out.toString(), getClass().getName());
		return out;
	}

	public ArrayList doDirCmd(String objectPath, String projectFPName,
			String[] resultAttrs) throws BlankPasswordException, CmsException {
		ConnectionPlugin.traceMessage("doDirCmd(): Path-" + objectPath
				+ ", Project FP Name-" + projectFPName + ", Attributes-"
				+ resultAttrs.toString(), getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		List lst = null;
		Object theProject = null;
		Object theDir = null;
		Object pobj = null;

		try {
			pobj = getControlledObjectFromFourPartName(projectFPName);
			if (pobj == null) {
				ConnectionPlugin
				.traceMessage(
						"doDirCmd(): Failed to get object from project fp name. Null ObjectWithAttributes object.",
						getClass().getName());
				throw new CmsException(
						"Failed to get object from project fp name. Null ObjectWithAttributes object.");
			}
		} catch (BlankPasswordException e1) {
			ConnectionPlugin
			.traceMessage(
					"doDirCmd(): Failed to get object from project fp name."
							+ e1.toString(), getClass().getName());
			throw e1;
		} catch (CmsException e1) {
			ConnectionPlugin
			.traceMessage(
					"doDirCmd(): Failed to get object from project fp name."
							+ e1.toString(), getClass().getName());
			throw e1;
		}
		theProject = cu.callMethodByReflection(pobj, loader,
				"getControlledObject", noParams);

		if (theProject == null) {
			ConnectionPlugin
			.traceMessage(
					"doDirCmd(): Failed to get Project object. Null Project object.",
					getClass().getName());
			throw new CmsException(
					"Failed to get project from ObjectWithAttributes. Null ObjectWithAttributes.");

		}
		// Used only by the work-area branch below, as the attributes to fetch for the path lookup.
		String[] attrList = new String[4];
		attrList[0] = "name";
		attrList[1] = "version";
		attrList[2] = "type";
		attrList[3] = "instance";
		// A path containing '@' is resolved inside the project; otherwise via the work area.
		if (objectPath.indexOf('@') != -1) {
			// Only the text before the first '@' is used as the directory path. For example,
			// "src/sub@x" resolves "src/sub" inside the project.
			int pos = objectPath.indexOf('@');
			String dirPath = objectPath.substring(0, pos);
			try {
				theDir = getDirFromRelativePath(theProject, dirPath, null);
				// A directory that cannot be resolved returns null rather than throwing.
				if (theDir == null) {
					return null;
				}

				lst = (List) cu.callMethodByReflection(theProject, loader,
						"getMembers", new Class[] { sessionContext.getClass(),
							directoryClass, Collection.class }, new Object[] {
							sessionContext, theDir, Arrays.asList(resultAttrs) });
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("doDirCmd(): " + e.getMessage(),
						getClass().getName());
				throw e;
			} catch (NullPointerException e) {
				ConnectionPlugin.traceMessage("doDirCmd(): " + e.toString(),
						getClass().getName());
				throw new CmsException("doDirCmd(): " + e.toString());
			}
		} else {
			try {
				Object vfu = cu.callMethodByReflection(getCmRootImpl(), loader,
						"versionedFileUtils", noParams);

				Object vLoc = cu.callMethodByReflection(vfu, loader,
						"getObjectsFromWorkAreaPathNoSync", new Class[] {
							sessionContext.getClass(), String.class, Collection.class },
							new Object[] { sessionContext, objectPath,
							Arrays.asList(attrList) });
				theDir = cu.callMethodByReflection(vLoc, loader,
						"getControlledObject", noParams);

				lst = (List) cu.callMethodByReflection(theProject, loader,
						"getMembers", new Class[] { sessionContext.getClass(),
							directoryClass, Collection.class }, new Object[] {
							sessionContext, theDir, Arrays.asList(resultAttrs) });

			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("doDirCmd(): " + e.getMessage(),
						getClass().getName());
				throw e;
			} catch (NullPointerException e) {
				ConnectionPlugin.traceMessage("doDirCmd(): " + e.toString(),
						getClass().getName());
				throw new CmsException("doDirCmd(): " + e.toString());
			}
		}
		// A null member list returns null, while an empty list returns an empty result. Callers
		// must tell these apart.
		if (lst == null) {
			ConnectionPlugin.traceMessage("doDirCmd(): Returns-"
					+ lst, getClass().getName());
			return null;
		}
		ArrayList<ArrayList<String>> objattrlist = new ArrayList<>();
		for (int i = 0; i < lst.size(); i++) {
			Object obj = lst.get(i);
			Map attrResults = (Map) cu.callMethodByReflection(obj, loader,
					"getAttributes", noParams);
			ArrayList<String> attrlist = new ArrayList<>();

			// Every row here has exactly resultAttrs.length entries. A null attribute map or a
			// missing attribute gives "" in that position.
			for (int k = 0; k < resultAttrs.length; k++) {
				if (attrResults == null) {
					attrlist.add(k, "");
				} else {
					Object curAttr = attrResults.get(resultAttrs[k]);
					if (curAttr == null) {
						attrlist.add(k, "");
					} else {
						String str = (String) cu.callMethodByReflection(curAttr,
								loader, "getBaseType", noParams);
						if (str.compareTo("time") == 0) {
							Date dt = (Date) cu.callMethodByReflection(curAttr,
									loader, "getValue", noParams);
							SimpleDateFormat fmt = new SimpleDateFormat();
							String attrval = "";
							if (dt != null)
								attrval = fmt.format(dt);
							attrlist.add(k, attrval);
						} else {
							// Non-time values are taken from getValue and cast to String, unlike
							// the toString used in doCustomTaskQuery.
							String attrval = (String) cu.callMethodByReflection(
									curAttr, loader, "getValue", noParams);
							attrlist.add(k, attrval);
						}
					}
				}
			}
			objattrlist.add(i, attrlist);
		}
		ConnectionPlugin.traceMessage("doDirCmd(): Returns-"
				+ objattrlist.toString(), getClass().getName());
		return objattrlist;
	}

	public void doReconfigure(final String waPath,
			IProgressMonitor monitor) throws BlankPasswordException, CmsException {

		// Both listeners are wrapped in proxies of the loader's message listener interface. This
		// lets the command, loaded by loader, call back into plugin classes. The first proxy
		// receives general messages, the second reports progress to monitor.
		final CMSMessageListener theListener = new CMSMessageListener();

		Object listener = Proxy.newProxyInstance(loader,
				new Class[] { messageListenerClass }, theListener);

		CMSProgressMessageListener plistener = new CMSProgressMessageListener(
				monitor);
		Object plistenerProxy = Proxy.newProxyInstance(loader,
				new Class[] { messageListenerClass }, plistener);

		ConnectionPlugin.traceMessage("doReconfigure(): Command-" + waPath,
				getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		String[] attrList = new String[1];
		attrList[0] = "name";
		Object vfu = null;
		try {
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader,
					"versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin.traceMessage(
						"doReconfigure(): Null VersionedFileUtils object", getClass()
						.getName());
				throw new CmsException(
						"Null VersionedFileUtils object");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("doReconfigure():" + e.getMessage(), getClass()
					.getName());
			throw e;
		}
		Object vLoc = null;
		try {
			// waPath is resolved as a work-area path. The resulting location supplies both the
			// directory and the project that owns it.
			vLoc = cu.callMethodByReflection(vfu, loader,
					"getObjectsFromWorkAreaPath", new Class[] {
						sessionContext.getClass(), waPath.getClass(), Collection.class },
						new Object[] { sessionContext, waPath, Arrays.asList(attrList) });
			if (vLoc == null) {
				ConnectionPlugin.traceMessage(
						"doReconfigure(): Null VersionedObjectLocation object",
						getClass().getName());
				throw new CmsException("Null VersionedObjectLocation object");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("doReconfigure(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}

		Object dir = cu.callMethodByReflection(vLoc, loader, "getDirectory",
				noParams);
		Object proj = cu.callMethodByReflection(vLoc, loader, "getProject",
				noParams);

		Object uCmd = null;
		try {
			uCmd = cu.callMethodByReflection(proj, loader,
					"getProjectUpdateMembersCmd", sessionContext);
			if (uCmd == null) {
				ConnectionPlugin
				.traceMessage(
						"doReconfigure(): Null Project.UpdateMembersCmd object",
						getClass().getName());
				throw new CmsException("Null Project.UpdateMembersCmd object");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("doReconfigure(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}

		// The update is limited to the directory found from the work-area path.
		cu.callMethodByReflection(uCmd, loader, "setDirectory", dir);
		// This update is not recursive, unlike reconfigureProject, which updates the project
		// recursively.
		cu.callMethodByReflection(uCmd, loader, "setRecurse", new Class[] { boolean.class }, new Object[] { false });
		try {
			// Listeners are attached before execute so that messages produced during execution
			// reach the monitor.
			cu.callMethodByReflection(uCmd, loader, "addMessageListener",
					new Class[] { messageListenerClass }, new Object[] { listener });
			cu.callMethodByReflection(uCmd, loader, "addProgressMessageListener",
					new Class[] { messageListenerClass }, new Object[] { plistenerProxy });

			cu.callMethodByReflection(uCmd, loader, "execute", noParams);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("doReconfigure(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("doReconfigure(): Returns-",
				getClass().getName());

	}

	public void reconfigureProject(String fourPartName,
			IProgressMonitor monitor) throws BlankPasswordException, CmsException {
		CMSMessageListener listener = new CMSMessageListener();
		Object listenerProxy = Proxy.newProxyInstance(loader,
				new Class[] { messageListenerClass }, listener);
		CMSProgressMessageListener plistener = new CMSProgressMessageListener(
				monitor);
		Object plistenerProxy = Proxy.newProxyInstance(loader,
				new Class[] { messageListenerClass }, plistener);
		ConnectionPlugin.traceMessage(
				"reconfigureProject(): Four Part Name-" + fourPartName,
				getClass().getName());
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		String[] queryAttrs = new String[1];
		queryAttrs[0] = "name";
		// The four-part name is split into its parts here. Note that identify takes them in the
		// order name, type, version, instance, not the order they are read.
		String name = getName(fourPartName);
		String version = getVersion(fourPartName);
		String type = getCVType(fourPartName);
		String instance = getInstance(fourPartName);
		Object fac = null;

		try {
			fac = cu.callMethodByReflection(getCmRootImpl(), loader,
					"controlledObjectUtils", noParams);

			if (fac == null) {
				ConnectionPlugin
				.traceMessage(
						"reconfigureProject(): Cannot reconfigure project. Null ControlledObjectUtils objec.t",
						getClass().getName());
				throw new CmsException(
						"Cannot reconfigure project. Null ControlledObjectUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin
			.traceMessage(
					"reconfigureProject(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}
		Object objWithAttrs = null;
		try {
			// The first parameter type is the superclass of the session context's runtime class.
			// This signature is matched against that type, not against the runtime class used in
			// the other calls.
			objWithAttrs = cu.callMethodByReflection(fac, loader, "identify",
					new Class[] { sessionContext.getClass().getSuperclass(),
						String.class, String.class, String.class, String.class, Collection.class },
						new Object[] { sessionContext, name, type, version, instance,
						Arrays.asList(queryAttrs) });
			if (objWithAttrs == null) {
				ConnectionPlugin
				.traceMessage(
						"reconfigureProject(): Cannot reconfigure project. Null ControlledObjectWithAttributes objec.t",
						getClass().getName());
				throw new CmsException(
						"Cannot reconfigure project. Null ControlledObjectWithAttributes object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin
			.traceMessage(
					"reconfigureProject(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}

		// Unwraps the project from the result that carries its attributes. This project receives
		// the update command.
		final Object theProject = cu.callMethodByReflection(objWithAttrs, loader,
				"getControlledObject", noParams);

		Object uCmd = null;

		try {
			uCmd = cu.callMethodByReflection(theProject, loader,
					"getProjectUpdateMembersCmd", sessionContext);
			if (uCmd == null) {
				ConnectionPlugin
				.traceMessage(
						"reconfigureProject(): Cannot reconfigure project. Null Project.UpdateMembersCmd objec.t",
						getClass().getName());
				throw new CmsException(
						"Cannot reconfigure project. Null Project.UpdateMembersCmd object.");
			}
			// Recursive, so the whole project tree is updated, not a single directory.
			cu.callMethodByReflection(uCmd, loader, "setRecurse",
					new Class[] { boolean.class }, new Object[] { true });

			cu.callMethodByReflection(uCmd, loader, "addMessageListener",
					new Class[] { messageListenerClass },
					new Object[] { listenerProxy });

			cu.callMethodByReflection(uCmd, loader, "addProgressMessageListener",
					new Class[] { messageListenerClass },
					new Object[] { plistenerProxy });
			cu.callMethodByReflection(uCmd, loader, "execute", noParams);
		} catch (CmsException e) {
			ConnectionPlugin
			.traceMessage(
					"reconfigureProject(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("reconfigureProject(): Returns-",
				getClass().getName());
		return;
	}

	/**
	 * Resolves a work-area path and removes the object found there from its owning project. The
	 * removal is made under the current task, and a confirmation message is returned.
	 */
	public String unuseObjectFromFourPartName(String path)
			throws BlankPasswordException, CmsException {
		ConnectionPlugin.traceMessage(
				"doUnuse(): Path-" + path, getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		String[] attrsToGet = new String[1];
		attrsToGet[0] = "name";

		Object vfu = null;
		try {
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader,
					"versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin.traceMessage(
						"doUnuse(): Cannot perform unuse. Null VersionedFileUtils object.",
						getClass().getName());
				throw new CmsException(
						"Cannot perform unuse. Null VersionedFileUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"doUnuse(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}
		Object loc = null;
		try {
			// The path is looked up with only the name attribute requested. The location gives
			// both the object and its project.
			loc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath",
					new Class[] { sessionContext.getClass(), path.getClass(), Collection.class },
					new Object[] { sessionContext, path, Arrays.asList(attrsToGet) });
			if (vfu == null) {
				ConnectionPlugin.traceMessage(
						"doUnuse(): Cannot perform unuse. Null VersionedObjectLocation object.",
						getClass().getName());
				throw new CmsException(
						"Cannot perform unuse. Null VersionedObjectLocation object.");
			}

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"doUnuse(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}

		Object obj = cu.callMethodByReflection(loc, loader, "getControlledObject",
				noParams);
		if (vfu == null) {
			ConnectionPlugin.traceMessage(
					"doUnuse(): Cannot perform unuse. Null VersionedObject object.",
					getClass().getName());
			throw new CmsException("Cannot perform unuse. Null VersionedObject object.");
		}
		Object myProj = cu.callMethodByReflection(loc, loader, "getProject",
				noParams);

		try {
			// The removal is recorded against getCurrentTask(). taskClass must already be set for
			// the parameter type lookup to match.
			cu.callMethodByReflection(myProj, loader, "removeMember",
					new Class[] { sessionContext.getClass(), versionedObjectClass,
						taskClass },
						new Object[] { sessionContext, obj, getCurrentTask() });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"doUnuse(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage(
				"doUnuse(): Returns-" + "Removed " + path + " from Synergy",
				getClass().getName());
		// The returned text is the same message written to the trace.
		return "Removed " + path + " from Synergy";
	}

    /*
     * This method removes the object at the given work area path from its
     * project in synergy, using the current task.
     */
    public void doUnuse(String path) throws BlankPasswordException, CmsException {
	ConnectionPlugin.traceMessage("doUnuse(): Path-" + path, getClass().getName());

	// Operations log in on first use: a null controller means no connection yet, and login
	// failures reach the caller unchanged.
	if (controller == null) {
	    try {
		login();// open the connection to CM_ROOT
	    } catch (CmsException e) {
		throw e;
	    } catch (BlankPasswordException e) {
		throw e;
	    }
	}
	String[] attrsToGet = { "name" };// attributes retrieved along with the object

	Object vfu = null;
	try {
	    vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
	    if (vfu == null) {
		ConnectionPlugin.traceMessage("doUnuse(): Cannot perform unuse. Null VersionedFileUtils object.",
			this.getClass().getName());
		throw new CmsException("Cannot perform unuse. Null VersionedFileUtils object.");
	    }
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("doUnuse(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	}

	// get VersionedObjectLocation Object from the work area path
	Object loc = null;
	try {
	    // The lookup uses path.getClass(), so a null path fails here with a NullPointerException
	    // rather than a CmsException.
	    loc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath", new Class[] {
		    sessionContext.getClass(), path.getClass(), Collection.class },
		    new Object[] { sessionContext, path, Arrays.asList(attrsToGet) });
	    if (loc == null) {
		ConnectionPlugin.traceMessage(
			"doUnuse(): Cannot perform unuse. Null VersionedObjectLocation object.", this.getClass()
				.getName());
		throw new CmsException("Cannot perform unuse. Null VersionedObjectLocation object.");
	    }
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("doUnuse(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	}

	// get VersionedObject Object from VersionedObjectLocation Object
	Object obj = cu.callMethodByReflection(loc, loader, "getControlledObject", noParams);
	if (obj == null) {
	    ConnectionPlugin.traceMessage("doUnuse(): Cannot perform unuse. Null VersionedObject object.", this
		    .getClass().getName());
	    throw new CmsException("Cannot perform unuse. Null VersionedObject object.");
	}
	// obtain project object from VersionedObjectLocation Object
	Object myProj = cu.callMethodByReflection(loc, loader, "getProject", noParams);

	// removeMember is looked up with versionedObjectClass and taskClass as parameter types, so
	// both must be set before this runs. The task from getCurrentTask() is passed along with the
	// removal.
	try {
	    // call removeMember to remove the object from the project
	    cu.callMethodByReflection(myProj, loader, "removeMember", new Class[] { sessionContext.getClass(),
		    versionedObjectClass, taskClass }, new Object[] { sessionContext, obj, getCurrentTask() });

	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("doUnuse(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	}
	ConnectionPlugin.traceMessage("doUnuse(): Returns-Removed " + path + " from Synergy", this.getClass()
		.getName());
    }

    /**
     * A missing versioned object or task gives false, while missing utility objects or failed
     * calls throw CmsException, so callers must handle both outcomes.
     */
    public boolean associateTaskToObject(String taskNum, String fourpartname) throws BlankPasswordException,
	    CmsException {
	ConnectionPlugin.traceMessage("associateTaskToObject(): Task Number-" + taskNum + ", Object Four Part Name-"
		+ fourpartname, this.getClass().getName());

	if (controller == null) {
	    try {
		login();// open the connection to CM_ROOT
	    } catch (CmsException e) {
		throw e;
	    } catch (BlankPasswordException e) {
		throw e;
	    }
	}

	Object vObj = null;

	try {
	    vObj = cu.callMethodByReflection(getControlledObjectFromFourPartName(fourpartname), loader,
		    "getControlledObject", noParams);

	    if (vObj == null) {
		ConnectionPlugin.traceMessage(
			"associateTaskToObject(): Cannot perform this operation. VersionedObject object is null.",
			this.getClass().getName());
		return false;
	    }

	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("associateTaskToObject():" + e.toString(), this.getClass().getName());
	    throw e;
	}

	Object tf = null;
	try {
	    tf = cu.callMethodByReflection(getCmRootImpl(), loader, "taskUtils", noParams);
	    if (tf == null) {
		ConnectionPlugin.traceMessage(
			"associateTaskToObject(): Cannot perform this operation. TaskUtil object is null.", this
				.getClass().getName());
		throw new CmsException(" Cannot perform this operation. TaskUtil object is null.");
	    }
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("associateTaskToObject(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	}

	Object cobjattrs = null;
	try {
	    // No attribute list is requested for the task; only its controlled object is used below.
	    cobjattrs = cu.callMethodByReflection(tf, loader, "getTask", new Class[] { sessionContext.getClass(),
		    String.class, Collection.class }, new Object[] { sessionContext, taskNum, null });
	    if (cobjattrs == null) {
		ConnectionPlugin
			.traceMessage(
				"associateTaskToObject(): Cannot perform this operation. ControlledObjectWithAttributes object is null.",
				this.getClass().getName());
		throw new CmsException(
			" Cannot perform this operation. ControlledObjectWithAttributes object is null.");
	    }

	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("associateTaskToObject(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	}

	Object myTask = cu.callMethodByReflection(cobjattrs, loader, "getControlledObject", noParams);

	if (myTask == null) {
	    return false;
	}

	try {
	    cu.callMethodByReflection(myTask, loader, "associateObject",
		    new Class[] { sessionContext.getClass(), versionedObjectClass },
		    new Object[] { sessionContext, vObj });
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("associateTaskToObject(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	}

	ConnectionPlugin.traceMessage("associateTaskToObject(): Returns-true", this.getClass().getName());
	return true;
    }

    /**
     * Unlike associateTaskToObject, a missing object or task throws CmsException instead of
     * returning false. The method returns nothing on success.
     */
    public void disAssociateTask(String taskNum, String fourpartname) throws BlankPasswordException, CmsException {
	ConnectionPlugin.traceMessage("disAssociateTask(): Task Number-" + taskNum + ", Object Four Part Name-"
		+ fourpartname, this.getClass().getName());

	if (controller == null) {
	    try {
		login();// open the connection to CM_ROOT
	    } catch (CmsException e) {
		throw e;
	    } catch (BlankPasswordException e) {
		throw e;
	    }
	}

	Object vObj = null;

	try {
	    vObj = cu.callMethodByReflection(getControlledObjectFromFourPartName(fourpartname), loader,
		    "getControlledObject", noParams);

	    if (vObj == null) {
		ConnectionPlugin.traceMessage(
			"disAssociateTask(): Cannot disassociate object " + fourpartname + " from task "
				+ taskNum + ". Null VersionedObject object", this.getClass().getName());
		throw new CmsException("Cannot disassociate object " + fourpartname + " from task "
			+ taskNum + ". Null VersionedObject object");

	    }

	} catch (BlankPasswordException e) {
	    ConnectionPlugin.traceMessage("associateTaskToObject():" + e.toString(), this.getClass().getName());
	    throw e;
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("associateTaskToObject():" + e.toString(), this.getClass().getName());
	    throw e;
	}

	Object tf = null;
	try {
	    tf = cu.callMethodByReflection(getCmRootImpl(), loader, "taskUtils", noParams);
	    if (tf == null) {
		ConnectionPlugin.traceMessage(
			"disAssociateTask(): Cannot perform this operation. TaskUtil object is null.", this
				.getClass().getName());
		throw new CmsException(" Cannot perform this operation. TaskUtil object is null.");
	    }
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("disAssociateTask(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	}

	Object cobjattrs = null;
	try {
	    cobjattrs = cu.callMethodByReflection(tf, loader, "getTask", new Class[] { sessionContext.getClass(),
		    taskNum.getClass(), Collection.class }, new Object[] { sessionContext, taskNum, null });
	    if (cobjattrs == null) {
		ConnectionPlugin
			.traceMessage(
				"disAssociateTask(): Cannot perform this operation. ControlledObjectWithAttributes object is null.",
				this.getClass().getName());
		throw new CmsException(
			" Cannot perform this operation. ControlledObjectWithAttributes object is null.");
	    }

	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("disAssociateTask(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	}

	Object myTask = cu.callMethodByReflection(cobjattrs, loader, "getControlledObject", noParams);

	if (myTask == null) {
	    ConnectionPlugin.traceMessage("disAssociateTask(): Cannot disassociate object " + fourpartname
		    + " from task " + taskNum + ". Null Task object", this.getClass().getName());
	    throw new CmsException("Cannot disassociate object " + fourpartname + " from task " + taskNum
		    + ". Null Task object");
	}

	try {
	    cu.callMethodByReflection(myTask, loader, "disassociateObject", new Class[] {
		    sessionContext.getClass(), versionedObjectClass }, new Object[] { sessionContext, vObj });
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("disAssociateTask(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	}

	ConnectionPlugin.traceMessage("associateTaskToObject(): Returns-disassociated object " + fourpartname
		+ " from task " + taskNum, this.getClass().getName());
    }

    /*
     * This method obtains the name of the file and retrieves the object from
     * Synergy
     * 
     * @param fourPartName four part name
     */
    private Object getControlledObjectFromFourPartName(String fourPartName) throws CmsException,
	    BlankPasswordException {

	// Returns the ControlledObjectWithAttributes wrapper, not the object itself; callers unwrap it
	// with getControlledObject. It never returns null, because a failed identify throws
	// CmsException.
	ConnectionPlugin.traceMessage("getControlledObjectFromFourPartName(): Object Four Part Name-" + fourPartName,
		this.getClass().getName());

	if (controller == null) {
	    try {
		login();// open the connection to CM_ROOT
	    } catch (CmsException e) {
		throw e;
	    } catch (BlankPasswordException e) {
		throw e;
	    }
	}
	String name = getName(fourPartName);
	String version = getVersion(fourPartName);
	String type = getCVType(fourPartName);
	String instance = getInstance(fourPartName);

	Object fac = null;
	try {
	    fac = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
	    if (fac == null) {
		ConnectionPlugin
			.traceMessage(
				"getControlledObjectFromFourPartName(): Cannot get object from four part name. Null ControlledObjectUtils object.",
				this.getClass().getName());
		throw new CmsException(
			"Cannot get object from four part name. Null ControlledObjectUtils object.");
	    }
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("getControlledObjectFromFourPartName(): " + e.getMessage(), this.getClass()
		    .getName());
	    throw e;
	}

	String[] queryAttrs = { "name", "version", "type", "instance" };// Attributes that
	// are retrieved along with the object.

	Object objWithAttrs = null;
	try {
	    // The session parameter is declared as the superclass of the runtime session class, so the
	    // reflective lookup must match identify by that supertype, while the other calls here use
	    // the runtime class itself. Arguments go as name, type, version, instance, an order that
	    // differs from queryAttrs.
	    objWithAttrs = cu.callMethodByReflection(fac, loader, "identify", new Class[] {
		    sessionContext.getClass().getSuperclass(), String.class, String.class, String.class,
		    String.class, Collection.class }, new Object[] { sessionContext, name, type, version, instance,
		    Arrays.asList(queryAttrs) });

	    if (objWithAttrs == null) {
		ConnectionPlugin
			.traceMessage(
				"getControlledObjectFromFourPartName(): Cannot get object from four part name. Null ControlledObjectWithAttributes object.",
				this.getClass().getName());
		throw new CmsException(
			"Cannot get object from four part name. Null ControlledObjectWithAttributes object.");
	    }
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("disAssociateTask(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	}

	ConnectionPlugin.traceMessage("disAssociateTask(): Returnsa-" + objWithAttrs.toString(),
		this.getClass().getName());

	return objWithAttrs;

    }

    /*
     * This method retrieves the corresponding Directory object based on
     * relativePath
     */
    /*
     * @param relativePath the path relative to the aggregate in which this
     * file exists inside the Synergy Project
     */
    private Object getDirFromRelativePath(Object project, String relativePath, Object currentDir)
	    throws CmsException, BlankPasswordException {

	// Resolves relativePath one segment at a time, recursing with the remainder and the directory
	// found so far. It returns null when a segment has no matching directory member.
	ConnectionPlugin.traceMessage("getDirFromRelativePath(): Project-" + project.toString() + ", RelativePath-"
		+ relativePath + ", Current Dir-" + currentDir, this.getClass().getName());

	if (controller == null) {
	    try {
		login();// open the connection to CM_ROOT
	    } catch (CmsException e) {
		throw e;
	    } catch (BlankPasswordException e) {
		throw e;
	    }
	}
	String[] queryAttrs = { "name", "version", "type", "instance" };// attributes
	// that are retrieved along with the object.

	relativePath = CMUtil.pathFix(relativePath);
	relativePath = relativePath.trim();// remove leading and trailing blanks
	// Only the platform file separator splits segments; any other separator stays inside a segment
	// name.
	String slash = System.getProperty("file.separator");
	int pos = relativePath.indexOf(slash);

	// get the directory name from relative path
	String thisDir = pos != -1 ? relativePath.substring(0, pos) : relativePath;
	// get the subdirectory path from relative path
	if (pos != -1) {
	    relativePath = relativePath.substring(pos + 1);
	} else {
	    relativePath = "";
	}

	// A single segment with no current directory always returns the root directory, whatever the
	// segment holds, so "" and "anything" both resolve to the root.
	if (pos == -1 && currentDir == null) {// no subdirectory and no current
	    // directory: use the root directory
	    // of the project.

	    Object cobjattr = null;
	    try {
		cobjattr = cu.callMethodByReflection(project, loader, "getRootDirectory", new Class[] {
			sessionContext.getClass(), Collection.class },
			new Object[] { sessionContext, Arrays.asList(queryAttrs) });

		if (cobjattr == null) {
		    ConnectionPlugin
			    .traceMessage(
				    "getDirFromRelativePath(): Cannot get Directory object from relative path. Null ControlledObjectWithAttributes object.",
				    this.getClass().getName());
		    throw new CmsException(
			    "Cannot get Directory object from relative path. Null ControlledObjectWithAttributes object.");
		}
	    } catch (CmsException e) {
		ConnectionPlugin.traceMessage("getDirFromRelativePath(): " + e.getMessage(), this.getClass().getName());
		throw e;
	    }

	    Object dir = cu.callMethodByReflection(cobjattr, loader, "getControlledObject", noParams);

	    ConnectionPlugin.traceMessage("getDirFromRelativePath(): Returns-" + dir.toString(), this.getClass()
		    .getName());

	    return dir;

	} else if (currentDir == null) {
	    Object cobjattr = null;
	    try {
		cobjattr = cu.callMethodByReflection(project, loader, "getRootDirectory", new Class[] {
			sessionContext.getClass(), Collection.class },
			new Object[] { sessionContext, Arrays.asList(queryAttrs) });

		if (cobjattr == null) {
		    ConnectionPlugin
			    .traceMessage(
				    "getDirFromRelativePath(): Cannot get Directory object from relative path. Null ControlledObjectWithAttributes object.",
				    this.getClass().getName());
		    throw new CmsException(
			    "Cannot get Directory object from relative path. Null ControlledObjectWithAttributes object.");
		}
	    } catch (CmsException e) {
		ConnectionPlugin.traceMessage("getDirFromRelativePath(): " + e.getMessage(), this.getClass().getName());
		throw e;
	    }

	    currentDir = cu.callMethodByReflection(cobjattr, loader, "getControlledObject", noParams);
	    return getDirFromRelativePath(project, relativePath, currentDir);
	}

	List members = null;

	try {
	    members = (List) cu.callMethodByReflection(project, loader, "getMembers", new Class[] {
		    sessionContext.getClass(), directoryClass, Collection.class }, new Object[] { sessionContext,
		    currentDir, Arrays.asList(queryAttrs) });
	    // A null member list gives null, the same result as a segment that matches no member.
	    if (members == null) {
		return null;
	    }
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("getDirFromRelativePath(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	}

	// A member matches only when its name equals the segment and its type is exactly "dir".
	// Missing attributes default to "", so a member without a type never matches. The first match
	// wins, and when none matches the method returns null rather than throwing.
	for (int i = 0; i < members.size(); i++) {
	    Object member = members.get(i);
	    Map memberAttrs = (Map) cu.callMethodByReflection(member, loader, "getAttributes", noParams);

	    if (memberAttrs != null) {
		String thisName = "";
		if (memberAttrs.get("name") != null) {
		    Object thisNameAttr = memberAttrs.get("name");
		    thisName = (String) cu.callMethodByReflection(thisNameAttr, loader, "getValue", noParams);
		}

		String thisType = "";
		if (memberAttrs.get("type") != null) {
		    thisType = (String) cu.callMethodByReflection(memberAttrs.get("type"), loader, "getValue",
			    noParams);
		}

		if (thisDir.equals(thisName) && thisType.equals("dir")) {
		    // An empty remainder means this was the last segment, so the member itself is the
		    // result. Otherwise the search descends with the member as the new current directory.
		    if (relativePath.length() == 0) {
			ConnectionPlugin.traceMessage("getDirFromRelativePath(): Returns-"
				+ cu.callMethodByReflection(member, loader, "getControlledObject", noParams)
					.toString(), this.getClass().getName());

			return cu.callMethodByReflection(member, loader, "getControlledObject", noParams);
		    }

		    return getDirFromRelativePath(
			    project,
			    relativePath,
			    cu.callMethodByReflection(member, loader, "getControlledObject", noParams));
		}
	    }
	}

	ConnectionPlugin.traceMessage("getDirFromRelativePath(): Returns-null", this.getClass().getName());

	return null;
    }

    /*
     * This method retrieves the file filters set by the SCM administrator at
     * the system level.
     */
    public List getSystemFileFilters() throws CmsException, BlankPasswordException {
	ConnectionPlugin.traceMessage("getSystemFileFilters(): ", this.getClass().getName());
	if (controller == null) {
	    try {
		login();// open the connection to CM_ROOT
	    } catch (CmsException e) {
		throw e;
	    } catch (BlankPasswordException e2) {
		throw e2;
	    }
	}
	Object dbUtil = null;
	try {
	    dbUtil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
	    if (dbUtil == null) {
		ConnectionPlugin.traceMessage(
			"getVersionDelim(): Can't get version delimiter. Null DatabaseUtils object.", this
				.getClass().getName());
		throw new CmsException("Can't get version delimiter. Null DatabaseUtils object.");
	    }
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("getVersionDelim(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	}
	try {
	    List fileFiltersList = (List) cu.callMethodByReflection(dbUtil, loader, "getSystemFileFilters",
		    sessionContext);
	    if (fileFiltersList != null) {
		return fileFiltersList;
	    }
	    ConnectionPlugin.traceMessage("getSystemFileFilters(): System file filters list is null.", this
		    .getClass().getName());
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("getSystemFileFilters(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	}
	// Reached only when the server returned no list, so callers must accept null as well as a
	// list.
	return null;
    }

    /**
     * This method determines the version Delimiter for the particular Dataserver to which you are connected.
     */

    public String getVersionDelim() throws CmsException, BlankPasswordException {

	// An empty delimiter counts as not yet fetched, so every call goes to the server until the
	// field holds a non-empty value.
	if (delimiter.length() > 0) {
	    return delimiter; // delimiter previously fetched
	}

	ConnectionPlugin.traceMessage("getVersionDelim(): ", this.getClass().getName());
	if (controller == null) {
	    try {
		login();// open the connection to CM_ROOT
	    } catch (CmsException e) {
		throw e;
	    } catch (BlankPasswordException e) {
		throw e;
	    }
	}
	Object dbUtil = null;
	try {
	    dbUtil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
	    if (dbUtil == null) {
		ConnectionPlugin.traceMessage(
			"getVersionDelim(): Can't get version delimiter. Null DatabaseUtils object.", this
				.getClass().getName());
		throw new CmsException("Can't get version delimiter. Null DatabaseUtils object.");
	    }
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("getVersionDelim(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	}

	String vDelim = "";
	try {
	    vDelim = (String) cu.callMethodByReflection(dbUtil, loader, "getVersionDelimiter", sessionContext);
	    // A null delimiter is returned as "", so callers never receive null from this method.
	    if (vDelim == null) {
		ConnectionPlugin.traceMessage("getVersionDelim(): Delimiter is null. Returns-", this.getClass()
			.getName());
		return "";
	    }
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("getVersionDelim(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	} catch (RuntimeException e) {
	    e.printStackTrace();
	}

	ConnectionPlugin.traceMessage("getVersionDelim(): Returns-" + vDelim, this.getClass().getName());

	return vDelim;
    }

	/**
	 * Looks up the version delimiter of the database, or returns the cached one if set.
	 */
	public String openQueryDialog()
			throws CmsException, BlankPasswordException {
		// A non-empty field is returned without a database lookup.
		if ( delimiter.length() > 0 ) {
			return delimiter;
		}
		String vDelim = "";
		
		ConnectionPlugin.traceMessage("getVersionDelim(): ",getClass().getName());

		// Logs in lazily. Both login exceptions are rethrown unchanged, so callers see the same
		// failure types as login itself.
		if ( controller == null ) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}	
		}		
		Object dbUtil = null;
		try{
			dbUtil = cu.callMethodByReflection(getCmRootImpl(),loader,"databaseUtils",noParams);
			if ( dbUtil == null ){
				ConnectionPlugin.traceMessage("getVersionDelim(): Can't get version delimiter. Null DatabaseUtils object."
													  ,getClass().getName());
				throw new CmsException("Can't get version delimiter. Null DatabaseUtils object.");
			}
		} catch (CmsException e){
			ConnectionPlugin.traceMessage("getVersionDelim(): "+e.getMessage(),getClass().getName());
			throw e;
		}
		try {
			// A null delimiter is not an error here: it becomes "" instead of a CmsException,
			// unlike getCmVersion.
			vDelim = (String)cu.callMethodByReflection(dbUtil,loader,"getVersionDelimiter",sessionContext);
			if (vDelim == null){
				ConnectionPlugin.traceMessage("getVersionDelim(): Delimiter is null. " +
														"Returns-", getClass().getName());
				return "";
			}
		} catch (CmsException e){
			ConnectionPlugin.traceMessage("getVersionDelim(): "+e.getMessage(),getClass().getName());
			throw e;
		} catch (RuntimeException e){
			e.printStackTrace();
		}
		ConnectionPlugin.traceMessage("getVersionDelim(): " +
				"Returns-"+vDelim, getClass().getName());
		return vDelim;
	}

	private String getName(String fourPartName) throws CmsException, BlankPasswordException{
		ConnectionPlugin.traceMessage("getName(): ",getClass().getName());
		try {
			String delim = getVersionDelim();
			// With no delimiter known, the name is "" and the split is not attempted.
			if (delim == null) return "";
			if (delim.length()<=0 ) return ""; 
			// The name must contain the delimiter. If indexOf returns -1, substring(0, -1) throws
			// StringIndexOutOfBoundsException.
			int pos = fourPartName.indexOf(delim);
			return fourPartName.substring(0,pos);
		} catch (BlankPasswordException e) {
			// The blank-password failure is rethrown as CmsException, so callers that parse names
			// only handle CmsException.
			throw new CmsException(e.toString());
		} catch (CmsException e) {
			throw e;
		}
	}

	private String getVersion(String fourPartName) throws CmsException{
		ConnectionPlugin.traceMessage("getVersion(): ",getClass().getName());
		try {
			String delim = getVersionDelim();
			if (delim == null) return "";
			if (delim.length()<=0 ) return ""; 
			int bPos = fourPartName.indexOf(delim);
			int ePos = fourPartName.indexOf(':');
			// The version runs from one character past the delimiter's start up to the first
			// colon, so the delimiter is taken to be one character and must come before the first
			// colon. With delimiter "-", "foo.c-3:csrc:1" gives "3".
			return fourPartName.substring(bPos+1,ePos);
		} catch (BlankPasswordException e) {
			// getVersion declares only CmsException, so this wrapping is required for it to
			// compile.
			throw new CmsException(e.toString());
		} catch (CmsException e) {
			throw e;
		}
	}

	private String getCVType(String fourPartName) throws CmsException{
		ConnectionPlugin.traceMessage("getCVType(): ",getClass().getName());
		int bPos = fourPartName.indexOf(':');
		if ( bPos < 0 )
			throw new CmsException("Invalid four part name.");				
		int ePos = fourPartName.lastIndexOf(':');
		if ( ePos < 0 )
			throw new CmsException("Invalid four part name.");
		// The type lies between the first and last colon: "foo.c-3:csrc:1" gives "csrc". With only
		// one colon both positions are equal and the result is "".
		return fourPartName.substring(bPos+1,ePos);
	}

	private String getInstance(String fourPartName) throws CmsException{
		ConnectionPlugin.traceMessage("getInstance(): ",getClass().getName());
		int pos = fourPartName.lastIndexOf(':');
		if ( pos < 0 ) throw new CmsException("Invalid four part name.");
		// Everything after the last colon: "foo.c-3:csrc:1" gives "1". A trailing colon gives "".
		return fourPartName.substring(pos+1,fourPartName.length()); 
	}

	/* (non-Javadoc)
	 * @see com.torlavex.synergy.integration.connection.cmsessions.CCMDCObject#getSourcePath(java.lang.String)
	 */
	public String getSourcePath(String fourPartName) throws CmsException, BlankPasswordException{
		ConnectionPlugin.traceMessage("getSourcePath(): Four Part Name-"+fourPartName,getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch (CmsException e1) {
				throw e1;
			} catch (BlankPasswordException e2) {
				throw e2;
			}	
		}		
		Object myObj = null;
		try {
			myObj = getControlledObjectFromFourPartName(fourPartName);
		} 
		catch(CmsException e) { throw e; }

		// The object returned for the four-part name is unwrapped once more before asking for its
		// path.
		Object target = cu.callMethodByReflection(myObj,loader,"getControlledObject",noParams); 
		String temppath = "";
		try {
			temppath = (String)cu.callMethodByReflection(target,loader,
                                                                 "getTempSourcePath",sessionContext);
			// A null path is reported as "" rather than as an error.
			if (temppath == null){
				ConnectionPlugin.traceMessage("getSourcePath(): Returns-",getClass().getName());
				return "";	
			}
		} catch (CmsException e){ 
			ConnectionPlugin.traceMessage("getSourcePath(): "+e.getMessage(),getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("getSourcePath(): Returns-"+temppath,getClass().getName());
		return temppath;
	}

	/* (non-Javadoc)
	 * @see com.torlavex.synergy.integration.connection.cmsessions.CCMDCObject#getAttrValue(java.lang.String, java.lang.String)
	 */
	public String[] getAttrValue(String attr,String fourPartName) throws CmsException, BlankPasswordException{ 
		ConnectionPlugin.traceMessage("getAttrValue(): "+ "Atribute-"+attr+", Four Part Name-"+fourPartName,
												getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch (CmsException e1) {
				throw e1;
			} catch (BlankPasswordException e2) {
				throw e2;
			}	
		}
		String name = "";
		String version = "";
		String type = "";
		String instance = "";
		try {
			// All four parts come from the same four-part name. A failure in any one aborts before
			// any API object is fetched.
			name = getName(fourPartName);
			version = getVersion(fourPartName);
			type = getCVType(fourPartName);
			instance = getInstance(fourPartName);
		} 
		catch (CmsException e) {
			ConnectionPlugin.traceMessage("getAttrValue(): Cannot get attribute value. "+e.toString(),
												   getClass().getName());
			throw e;
		}
		
		// identify takes a collection of attribute names to load with the object, so the single
		// requested name is wrapped in a one-element list.
		String[] attrList = new String[1];
		attrList[0] = attr;
		Object gen = null;
		try{
			gen = cu.callMethodByReflection(getCmRootImpl(),loader,"controlledObjectUtils",noParams);
			if ( gen == null ){
				ConnectionPlugin.traceMessage("getAttrValue(): Cannot get attribute value. "+
														"Null ControlledObjectUtils object",
														getClass().getName());
				throw new CmsException("Cannot get attribute value. Null ControlledObjectUtils object");
			}
		}catch (CmsException e){
			ConnectionPlugin.traceMessage("getAttrValue(): Cannot get attribute value "+e.getMessage(),
												   getClass().getName());
			throw e;
		}
		Object obj;
		try{
			// Parameter types are given explicitly, so the first one is the superclass of the
			// session context's runtime class, not the runtime class itself. That superclass must
			// match identify's declared parameter.
			obj = cu.callMethodByReflection(gen,loader,"identify",
                                                        new Class[]{sessionContext.getClass().getSuperclass(),
                                                                    String.class,String.class,String.class,
                                                                    String.class,Collection.class},
                                                        new Object[]{sessionContext,name,type,version,instance,
                                                                     Arrays.asList(attrList)});
			if ( obj == null ){
				ConnectionPlugin.traceMessage("getAttrValue(): Cannot get attribute value. "+
														"Null ControlledObjectWithAttributes object",
														getClass().getName());
				throw new CmsException("Cannot get attribute value. Null ControlledObjectWithAttributes object");
			}
		} catch (CmsException e){
			ConnectionPlugin.traceMessage("getAttrValue(): "+e.getMessage(),getClass().getName());
			throw e;
		}	
		Map attrs = (Map)cu.callMethodByReflection(obj,loader,"getAttributes",noParams);
		// A null attribute map yields null, not an empty array.
		if ( attrs == null ) return null;
		String[] retVal = new String[attrList.length];
		int i = 0;
		for (i=0; i< attrList.length; i++) {
			Object current = attrs.get(attrList[i]);
			if ( current != null ) {
				String str = (String)cu.callMethodByReflection(current,loader,"getBaseType",noParams);
				// Time values are formatted with SimpleDateFormat's default pattern and the
				// default locale. A null date gives "".
				if (str.compareTo("time") == 0){
					Date dt = 
						(Date)cu.callMethodByReflection(current,loader,"getValue",noParams);
					SimpleDateFormat fmt = new SimpleDateFormat();
					if ( dt != null ) {							
						retVal[i] = fmt.format(dt);		
					} else {
						retVal[i] = "";
					}
				} else if (str.compareTo("boolean") == 0){
					String str2 = (String)cu.callMethodByReflection(current,loader,"getValue",noParams);
					// Only the exact value "true" maps to "TRUE"; any other value maps to "FALSE".
					if (str2.compareTo("true") == 0){
						retVal[i] = "TRUE";
					} else {
						retVal[i] = "FALSE";
					}
				} else {
					retVal[i] = (String)cu.callMethodByReflection(current,loader,"getValue",noParams);
				}
			} else {
				// An attribute the object does not have gives "" rather than null.
				retVal[i] = "";	
			}
			i++;
		}
		ConnectionPlugin.traceMessage("getAttrValue(): Returns-"+retVal,getClass().getName());
		return retVal;	
	}

	/* (non-Javadoc)
	 * @see com.torlavex.synergy.integration.connection.cmsessions.CCMDCObject#deleteObjectAttribute(java.lang.String, java.lang.String, boolean)
	 */
	public String deleteObjectAttribute(String attr,String fourPartName,boolean subprj) 
             throws CmsException, BlankPasswordException{
		ConnectionPlugin.traceMessage("deleteObjectAttribute(): Atribute-"+attr+
                                              ", Four Part Name-"+fourPartName,getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch (CmsException e1) {
				throw e1;
			} catch (BlankPasswordException e2) {
				throw e2;
			}	
		}		
		// The returned message is fixed before any work is done. It is the same whether or not the
		// top object had an attribute to delete.
		String out = "Attribute "+attr+" deleted.";
		String name = "";
		String version = "";
		String type = "";
		String instance = "";
		Object gen = null;
		try {
			name = getName(fourPartName);
			version = getVersion(fourPartName);
			type = getCVType(fourPartName);
			instance = getInstance(fourPartName);
		} 
		catch (CmsException e) {
			ConnectionPlugin.traceMessage("deleteObjectAttribute(): Cannot " +
					"delete attribute value. "+e.toString(),
					getClass().getName());
			throw e;
		}

		try{
			gen = cu.callMethodByReflection(getCmRootImpl(),loader,"controlledObjectUtils",noParams);
			if ( gen == null ){
				ConnectionPlugin.traceMessage("deleteObjectAttribute(): " +
						"Cannot get attribute value. Null ControlledObjectUtils object",
						getClass().getName());
				throw new CmsException("Cannot delete attribute value. Null ControlledObjectUtils object");
			}
		}catch (CmsException e){
			ConnectionPlugin.traceMessage("deleteObjectAttribute(): Cannot get attribute value " +
					e.getMessage(),
					getClass().getName());
			throw e;
		}
		try {
			// A null attribute collection asks identify for the object without loading any
			// attributes.
			Object obj = cu.callMethodByReflection(gen,loader,"identify",
                                                               new Class[]{sessionContext.getClass().getSuperclass(),
                                                                           String.class,String.class,String.class,
                                                                           String.class,Collection.class},
                                                               new Object[]{sessionContext,name,type,version,instance,
                                                                            null});
			if ( obj == null ){
				ConnectionPlugin.traceMessage("deleteObjectAttribute(): " +
						"Cannot get attribute value. Null ControlledObjectWithAttributes object",
						getClass().getName());
				throw new CmsException("Cannot delete attribute value. Null ControlledObjectWithAttributes object");
			}
			Object cobj = cu.callMethodByReflection(obj,loader,"getControlledObject",noParams);
			// The top object's attribute is deleted only when it unwraps to a non-null object, and
			// no error is raised otherwise.
			if ( cobj != null ){
				cu.callMethodByReflection(cobj,loader,"deleteAttribute",						
                                                          sessionContext,attr);
			}
			if (subprj){
				ArrayList<String> tempList = new ArrayList<String>(1);
				tempList.add("name");		    		
				// Subprojects are fetched with the boolean set to true and only the "name"
				// attribute loaded.
				List subProjList = (List)cu.callMethodByReflection(cobj,loader,"getSubprojects",
                                                                                   new Class[]{sessionContext.getClass(),
                                                                                               boolean.class,
                                                                                               Collection.class},
                                                                                   new Object[]{sessionContext,
                                                                                                Boolean.valueOf(true),
                                                                                                tempList});
				// There is no rollback. Deletions already made on the top object and earlier
				// subprojects stay in place if a later subproject fails to unwrap.
				for (int i=0;i<subProjList.size();i++){
					Object tempCowa = subProjList.get(i);
					Object tempObj = cu.callMethodByReflection(tempCowa,loader,"getControlledObject",noParams);
					if ( tempObj == null ){
						ConnectionPlugin.traceMessage("modifyAttrValue(): " +
								"Cannot modify attribute value. Null ControlledObjectWithAttributes object",
								getClass().getName());
						throw new CmsException("Cannot modify attribute value. Null ControlledObjectWithAttributes object");
					}					
					if ( tempObj != null){
						cu.callMethodByReflection(tempObj,loader,"deleteAttribute",
                                                                          sessionContext,attr);
					}
				}	
			}
		} catch (CmsException e){
			ConnectionPlugin.traceMessage("deleteObjectAttribute(): "+e.getMessage(),
												   getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("deleteObjectAttribute(): Returns- "+out,
				getClass().getName());
		return out;
	}
	/* (non-Javadoc)
	 * @see com.torlavex.synergy.integration.connection.cmsessions.CCMDCObject#modifyAttrValue(java.lang.String, java.lang.String, java.lang.String, java.lang.String, boolean)
	 */
	public void modifyAttrValue(String attr,String newValue,String attrtype,
	                            String fourPartName,boolean subprj)
               throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage("modifyAttrValue(): Atribute-"+attr+
                                              ", New Value-"+newValue+
                                              ", Attribute Type-"+attrtype+
                                              "Four Part Name-"+fourPartName,
											  getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch (CmsException e1) {
				throw e1;
			} catch (BlankPasswordException e2) {
				throw e2;
			}	
		}		
		String name = "";
		String version = "";
		String type = "";
		String instance = "";
		Object gen = null;
		try {
			name = getName(fourPartName);
			version = getVersion(fourPartName);
			type = getCVType(fourPartName);
			instance = getInstance(fourPartName);
		} 
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("modifyAttrValue(): " +
					"Cannot modify attribute value. "+e.toString(),
					getClass().getName());
			throw e;
		}		
		try {
			gen = cu.callMethodByReflection(getCmRootImpl(),loader,"controlledObjectUtils",noParams);
			if ( gen == null )
			{
				ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot modify attribute " +
						"value. Null ControlledObjectUtils object",
						getClass().getName());
				throw new CmsException("Cannot modify attribute value. Null ControlledObjectUtils object");
			}
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot get attribute value " +
					e.getMessage(),
					getClass().getName());
			throw e;
		}
		Object obj;
		try {
			obj = cu.callMethodByReflection(gen,loader,"identify",
                                                        new Class[]{sessionContext.getClass().getSuperclass(),
                                                                    String.class,String.class,String.class,
                                                                    String.class,Collection.class},
                                                        new Object[]{sessionContext,name,type,version,instance,
                                                                     null});

			if ( obj == null )
			{
				ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot modify attribute " +
						"value. Null ControlledObjectWithAttributes object",
						getClass().getName());
				throw new CmsException("Cannot modify attribute value. Null ControlledObjectWithAttributes object");
			}
			
			// The attribute is built by the static helper, found by class name through the loader,
			// from the name, type and new value as given.
			Object attribute = 
				cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute",
                                                                loader,"buildAttribute",
                                                                attr,attrtype,newValue);

			Object theObj = cu.callMethodByReflection(obj,loader,"getControlledObject",noParams); 
			// The second parameter type is the superclass of the built attribute's class, so
			// setAttribute must declare that type. The session type here is the context's own
			// class, not its superclass as in identify.
			cu.callMethodByReflection(theObj,loader,"setAttribute",						
                                                  new Class[]{sessionContext.getClass(),
                                                              attribute.getClass().getSuperclass()},
                                                  new Object[]{sessionContext,attribute});
			if (subprj){
				ArrayList<String> tempList = new ArrayList<String>(1);
				tempList.add("name");		    		
				List subProjList = (List)cu.callMethodByReflection(theObj,loader,"getSubprojects",
                                                                                   new Class[]{sessionContext.getClass(),
                                                                                               boolean.class,
                                                                                               Collection.class},
                                                                                   new Object[]{sessionContext,
                                                                                                Boolean.valueOf(true),
                                                                                                tempList});
				// As in deleteObjectAttribute, subprojects are changed one by one, and any already
				// set keep the new value if a later one fails.
				for (int i=0;i<subProjList.size();i++){
					Object tempCowa = subProjList.get(i);
					Object tempObj = cu.callMethodByReflection(tempCowa,loader,"getControlledObject",noParams);
					if ( tempObj == null )
					{
						ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot modify attribute " +
								"value. Null ControlledObjectWithAttributes object",
								getClass().getName());
						throw new CmsException("Cannot modify attribute value. Null ControlledObjectWithAttributes object");
					}
					// A fresh attribute object is built for each subproject instead of reusing the
					// top-level one.
					Object attr2 = 
						cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute",
                                                                       loader,"buildAttribute",
                                                                       attr,attrtype,newValue);

					// Subproject entries are unwrapped twice before setAttribute, once into
					// tempObj and again here.
					Object theObj2 = cu.callMethodByReflection(tempObj,loader,"getControlledObject",noParams);
					cu.callMethodByReflection(theObj2,loader,"setAttribute",
                                                          new Class[]{sessionContext.getClass(),
                                                                      attr2.getClass().getSuperclass()},
                                                          new Object[]{sessionContext,attr2});
				}
			}
		}
		catch (CmsException e){
			ConnectionPlugin.traceMessage("modifyAttrValue(): "+e.getMessage(),
												   getClass().getName());
			throw e;
		}		
		ConnectionPlugin.traceMessage("modifyAttrValue(): Returns-",getClass().getName());
	}
	
	public String getAssignedToMeQueryString() throws CmsException, BlankPasswordException{
		String queryString = "";
		if ( controller == null ){
			try {
				login();
			} catch (CmsException e1) {
				throw e1;
			} catch (BlankPasswordException e2) {
				throw e2;
			}	
		}		
		try {
			// Change requests come from the CR root, not the CM root used by the other methods.
			Object maker = cu.callMethodByReflection(getCrRootImpl(),loader,
			                                         "changeRequestUtils",noParams);
			if ( maker == null ){
				ConnectionPlugin.traceMessage("getAssignedToMeQueryString(): Cannot query. " +
														"Null TaskUtils object.",getClass().getName());
				throw new CmsException("Cannot query. Null CRUtils object.");
			}
			// A new CrapiContext wrapping the session context is built on every call. A null
			// result from the query call is returned as is.
			Object crapiContext = cu.constructObjectByReflection("com.torlavex.cm.crapi.CrapiContext",
                                                                             loader,sessionContext);
			queryString = (String)cu.callMethodByReflection(maker,loader,
                                                                        "getAssignedToMeQueryString",
                                                                        crapiContext);
		}
		catch(CmsException e){
			ConnectionPlugin.traceMessage("getAllSavedTaskQueries(): "+e.getMessage(),
												   getClass().getName());
			throw e;
		}
		return queryString;
	}
	
	/* (non-Javadoc)
	 * @see com.torlavex.synergy.integration.connection.cmsessions.CCMDCObject#getCmVersion()
	 */
	public String getCmVersion() throws CmsException, BlankPasswordException{
		ConnectionPlugin.traceMessage("getCmVersion():",getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch (CmsException e1) {
				throw e1;
			} catch (BlankPasswordException e2) {
				throw e2;
			}	
		}		
		Object dbUtil = null;
		try{
			dbUtil = cu.callMethodByReflection(getCmRootImpl(),loader,"databaseUtils",noParams);
			if ( dbUtil == null ){
				ConnectionPlugin.traceMessage("getCmVersion(): Cannot get product version. Null DatabaseUtils object.",
													  getClass().getName());
				throw new CmsException("Cannot get product version. Null DatabaseUtils object.");
			}
		} catch ( CmsException e){
			ConnectionPlugin.traceMessage("getCmVersion():"+e.getMessage(),getClass().getName());
			throw e;
		}
		String version = "";
		try {
			// Unlike the version delimiter, a null product version is treated as an error and
			// thrown.
			version = (String)cu.callMethodByReflection(dbUtil,loader,"getProductVersion",sessionContext);
			if ( version == null ){
				ConnectionPlugin.traceMessage("getCmVersion(): Cannot get product version. Null version",
														getClass().getName());
				throw new CmsException("Cannot get product version. Null version");
			}
		} catch (CmsException e){
			ConnectionPlugin.traceMessage("getCmVersion(): "+e.getMessage(),getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("getCmVersion(): Returns-"+version,getClass().getName());
		return version;
	}

	public String getDefaultTask() throws CmsException, BlankPasswordException{
		ConnectionPlugin.traceMessage("getDefaultTask():",getClass().getName());
		if ( controller == null )
		{
			try {
				login();
			} catch (CmsException e1) {
				throw e1;
			} catch (BlankPasswordException e2) {
				throw e2;
			}	
		}
		Object current = null;
		try {
			current = getCurrentTask();
			// With no current task the fixed text "NONE" is returned, so callers must not read it
			// as a task name.
			if ( current == null ) 
			{
				ConnectionPlugin.traceMessage("getDefaultTask(): Current Task is Null.",getClass().getName());
				ConnectionPlugin.traceMessage("getDefaultTask(): Returns-NONE",getClass().getName());
				return "NONE";
			}
		}catch (CmsException e){ 
			ConnectionPlugin.traceMessage("getDefaultTask(): "+e.getMessage(),getClass().getName()); 
			throw e;
		}
		try {
			String synopsis = (String)cu.callMethodByReflection(current,loader,
                                                                            "getSynopsis",sessionContext);
			String display = (String)cu.callMethodByReflection(current,loader,
                                                                           "getDisplayName",sessionContext);
			ConnectionPlugin.traceMessage("getDefaultTask(): Returns-"+display+": "+synopsis,
												   getClass().getName());
			// Display name and synopsis are joined by ": ". A display name "12" and synopsis "Fix
			// crash" give "12: Fix crash".
			return display+": "+synopsis;
		}catch (CmsException e){ 
			ConnectionPlugin.traceMessage("getDefaultTask(): "+e.getMessage(),getClass().getName()); 
			throw e;
		}
	}

	  @SuppressWarnings("unchecked")
	public String[] getObjectPropertiesFromFourPartName(String fourPartName, String[] attrList) throws CmsException, BlankPasswordException
	  {
	    ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Four Part Name-"+fourPartName+", Atributes-"+attrList.toString(), getClass().getName());	    
	    // Log in lazily on first use. Both exception types are rethrown unchanged, so the caller
	    // sees the login failure itself.
	    if(controller == null)
	    {
	      try {
			login();
		} catch (CmsException e1) {
			throw e1;
		} catch (BlankPasswordException e1) {
			throw e1;
		}
	    }
	    // The four-part name is split into its parts up front. A parse failure is traced and
	    // rethrown before any reflective lookup.
	    String name = "",version = "", type = "", instance = "";
	    Object gen = null, obj = null;
	    try
	    {
	      name = getName(fourPartName);
	      version = getVersion(fourPartName);
	      type = getCVType(fourPartName);
	      instance = getInstance(fourPartName);   
	    }
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Cannot get object properties. " + e.toString(), getClass().getName());	    	
	    	throw e;
	    }
	    
	    try
	    {
	  	  // A null utilities object is turned into a CmsException so that later calls never run on
	  	  // null.
	  	  gen = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
	  	  if(gen == null)
		  {

		      ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Cannot get object properties. Null ControlledObjectUtils object", getClass().getName());		  
		      throw new CmsException("Cannot modify attribute value. Null ControlledObjectUtils object");
		  }
	    }
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Cannot get object properties "+e.getMessage(), getClass().getName());
	    	throw e;
	    }
	    try
	    {
	  	  // The first parameter type here is the session context's superclass, while the other
	  	  // reflective calls in this class pass its concrete class. Keep each form as it is when
	  	  // editing a call. The arguments go in the order name, type, version, instance, which
	  	  // differs from the order in which they were parsed.
	  	  obj = cu.callMethodByReflection(gen, loader, "identify", new Class[]{sessionContext.getClass().getSuperclass(), String.class, String.class, String.class, String.class, Collection.class}, new Object[]{sessionContext, name, type, version, instance, Arrays.asList(attrList)});
	  	  if(obj == null)
		  {
			  ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Cannot get object properties. Null ControlledObjectWithAttributes object", getClass().getName());
		      throw new CmsException("Cannot get object properties. Null ControlledObjectWithAttributes object");
		  }
   	    }
   	    catch(CmsException e)
   	    {
   	    	ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): "+e.getMessage(), getClass().getName());
   	    	throw e;
   	    }
	    Map<String, Object> attrs = (Map<String, Object>)cu.callMethodByReflection(obj, loader, "getAttributes", noParams);
	    // A null attribute map returns null instead of an array, so callers must handle both.
	    if(attrs == null)
	    	return null;
	    // Slot i holds the value for attrList[i]. An attribute absent from the map yields an empty
	    // string.
	    String[] retVal = new String[attrList.length];
	    int i = 0;
	    for( i = 0; i < attrList.length; i++)
	    {
	      Object current = attrs.get(attrList[i]);
	      if(current != null)
	      {
	        String str = (String)cu.callMethodByReflection(current, loader, "getBaseType", noParams);
	        if(str.compareTo("time")==0)
	        {
	          Date dt = (Date)cu.callMethodByReflection(current, loader, "getValue", noParams);
	          // A no-argument SimpleDateFormat uses the default locale's pattern, so the output
	          // text depends on the JVM locale. A null date gives an empty string.
	          SimpleDateFormat fmt = new SimpleDateFormat();
	          if(dt != null)
	          {
	            retVal[i] = fmt.format(dt);
	          }
	          else
	          {
	            retVal[i] = "";
	          }
	        }
	        else
	          if(str.compareTo("boolean")==0)
	          {
	            // Only a value whose text is exactly "true" becomes "TRUE". Any other value,
	            // including "True", maps to "FALSE".
	            String str2 = (cu.callMethodByReflection(current, loader, "getValue", noParams)).toString();
	            if(str2.compareTo("true") == 0)
	            {
	              retVal[i] = "TRUE";
	            }
	            else
	            {
	              retVal[i] = "FALSE";
	            }
	          }
	          else
	          {
	            retVal[i] = (String)cu.callMethodByReflection(current, loader, "getValue", noParams);
	          }
	      }
	      else
	      {
	        retVal[i] = "";
	      }
	    }
	    ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Returns-"+retVal.toString(), getClass().getName());	    
	    return retVal;
	  }

	  @SuppressWarnings("unchecked")
	public String[] getObjectPropertiesFromWaPath(String waPath, String[] attrList) throws CmsException, BlankPasswordException
	  {
	    ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Four Part Name-"+waPath+", Atributes-"+attrList.toString(), getClass().getName());
	    
	    if(controller == null)
	    {
	      try {
			login();
		} catch (CmsException e1) {
			throw e1;
		} catch (BlankPasswordException e1) {
			throw e1;
		}
	    }
	    
	    Object vfu = null, vLoc = null;
	    try
	    {
	  	  // The attribute list is passed to the lookup so the returned location carries those
	  	  // attributes.
	  	  vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
		  if(vfu == null)
		  {
		      ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Cannot get object properties. Null VersionedFileUtils object.", getClass().getName());
			  throw new CmsException("Cannot get object properties. Null VersionedFileUtils object.");
		  }
	    }
		catch(CmsException e)
		{
			ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): "+e.getMessage(), getClass().getName());
			throw e;
		}
	
		try
		{
			vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", new Class[]{sessionContext.getClass(), String.class, Collection.class}, new Object[]{sessionContext, waPath, Arrays.asList(attrList)});
		    
			if(vLoc == null)
		  {
		      ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Cannot get object properties. Null VersionedObjectLocation object.", getClass().getName());
			  throw new CmsException("Cannot get object properties. Null VersionedObjectLocation object.");
		  }
		}
		catch(CmsException e)
		{
			ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): "+e.getMessage(), getClass().getName());
			throw e;
		}

	    // Unlike the four-part-name variant, a null map is not checked here.
	    Map<String, Object> currentAttrs = (Map<String, Object>)cu.callMethodByReflection(vLoc, loader, "getAttributes", noParams);
	    
	    String[] attrValues = new String[currentAttrs.size()];
	    int i = 0;
	    for(i = 0; i < attrList.length; i++)
	    {
	      Object thisAttr = currentAttrs.get(attrList[i]);
	      // An attribute missing from the map leaves its slot null rather than an empty string.
	      if(thisAttr != null)
	      {
	        String type = (String)cu.callMethodByReflection(thisAttr, loader, "getBaseType", noParams);
	        // This matches any base type that contains "time", unlike the exact comparison in
	        // getObjectPropertiesFromFourPartName. Non-time values use toString(), so booleans
	        // come back as "true" or "false" and are not upper-cased.
	        if(type.indexOf("time") >= 0)
	        {
	          Date dt = (Date)cu.callMethodByReflection(thisAttr, loader, "getValue", noParams);
	      	  SimpleDateFormat fmt = new SimpleDateFormat();
	          if(dt != null)
	          {
	        	  attrValues[i] = fmt.format(dt);
	          }
	          else
	          {
	        	  attrValues[i] = "";
	          }
	        }
	        else
	        {
	        	attrValues[i] = (cu.callMethodByReflection(thisAttr, loader, "getValue", noParams)).toString();
	        }
	      }
	    }
	    ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Returns-"+attrValues.toString(), getClass().getName());	    
	    return attrValues;
	  }

	  public String[] getObjectPropertiesFromRelativePath(String relativePath, String pfpname, String[] attrList) throws CmsException, BlankPasswordException
	  {
	    ConnectionPlugin.traceMessage("getObjectPropertiesFromRelativePath(): Relative Path-"+relativePath+", Project Four Part Name-"+pfpname+", Atributes-"
	    					+attrList.toString(), getClass().getName());
	    
	    if(controller == null)
	    {
	      try {
			login();
		} catch (CmsException e1) {
			throw e1;
		} catch (BlankPasswordException e1) {
			throw e1;
		}
	    }
	    String waPath = null;
	    String[] str = null;
	    try
	    {
	  	  // The relative path is resolved against the project to a work area path first. The
	  	  // lookup is then delegated to getObjectPropertiesFromWaPath, so both share its null and
	  	  // formatting rules.
	  	  waPath = getWAPathFromProjReference(relativePath, pfpname);
	    }
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getObjectPropertiesFromRelativePath(): ", getClass().getName());	    	
	    	throw e;
	    }
	    try
	    {
		    str = getObjectPropertiesFromWaPath(waPath, attrList);
		    ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Returns-"+str.toString(), getClass().getName());
	    }
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): "+e.toString(), getClass().getName());	    	
	    	throw e;
	    }
	    catch(BlankPasswordException e)
	    {
	    	ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): "+e.toString(), getClass().getName());	    	
	    	throw e;
	    }
	    return str;
	  }

	  @SuppressWarnings("unchecked")
	public String[] getPredecessors(String waPath) throws CmsException, BlankPasswordException
	  {
	    ConnectionPlugin.traceMessage("getPredecessors(): Path-"+waPath, getClass().getName());
	    
	    if(controller == null)
	    {
	      try {
			login();
		} catch (CmsException e1) {
			throw e1;
		} catch (BlankPasswordException e1) {
			throw e1;
		}
	    }

	    // Only the "version" attribute is requested, because each result contributes just its
	    // version string.
	    String[] attrList = new String[1];
	    attrList[0] = "version";

	    Object vLoc = null;
	    Object vfu = null;
	    try
	    {
	  	  // A missing utilities object is reported as a CmsException rather than surfacing later
	  	  // as a null dereference.
	  	  vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
	      if(vfu == null)
	      {
	          ConnectionPlugin.traceMessage("getPredecessors(): Cannot get predecessor. Null VersionedFileUtils object.", getClass().getName());	    	      
		      throw new CmsException("Cannot get predecessor. Null VersionedFileUtils object.");
	      }
	    }
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getPredecessors(): Cannot get predecessor. "+e.getMessage(), getClass().getName());	    	
	    	throw e;
	    }
	    
	    try
	    {
	      vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", new Class[]{sessionContext.getClass(), waPath.getClass(), Collection.class}, new Object[]{sessionContext, waPath, Arrays.asList(attrList)});
	      if(vfu == null)
	      {
	          ConnectionPlugin.traceMessage("getPredecessors(): Cannot get predecessor. Null VersionedObjectLocation object.", getClass().getName());	    	      
		      throw new CmsException("Cannot get predecessor. Null VersionedObjectLocation object.");
	      }
	    }
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getPredecessors(): "+e.getMessage(), getClass().getName());	    	
	    	throw e;
	    }
	    // A null controlled object ends the lookup with a CmsException before predecessors are
	    // requested.
	    Object obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
	    if(obj == null)
	    {
	      ConnectionPlugin.traceMessage("getPredecessors(): Cannot get predecessor. Null VersionedObject object.", getClass().getName());	    	      
	      throw new CmsException("Cannot get predecessor. Null VersionedObject object.");
	    }
	    List<Object> results = null;
	    try
	    {
		    results = (List<Object>)cu.callMethodByReflection(obj, loader, "getPredecessors", new Class[]{sessionContext.getClass(), Collection.class}, new Object[]{sessionContext, Arrays.asList(attrList)});
	    }
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getPredecessors(): "+e.getMessage(), getClass().getName());	    	
	    	throw e;
	    }
	    // There is one entry per predecessor, in list order. A predecessor without a version
	    // attribute yields an empty string.
	    String[] retVal = new String[results.size()];
	    for(int i = 0; i < results.size(); i++){
	      Object result = results.get(i);
	      Map<String, Object> attr = (Map<String, Object>)cu.callMethodByReflection(result, loader, "getAttributes", noParams);
	      if(attr != null && (attr.get("version")) != null)
	      {
	        retVal[i] = (String)cu.callMethodByReflection(attr.get("version"), loader, "getValue", noParams);
	      }
	      else
	      {
	        retVal[i] = "";
	      }
	    }
	    ConnectionPlugin.traceMessage("getPredecessors(): Returns-", getClass().getName());	    
	    return retVal;
	  }

	  @SuppressWarnings("unchecked")
	public String getRecommendedVersion(String waPath) throws CmsException, BlankPasswordException
	  {
	    ConnectionPlugin.traceMessage("getRecommendedVersion(): Path-"+waPath, getClass().getName());	    
	    if(controller == null)
	    {
	      try {
			login();
		} catch (CmsException e1) {
			throw e1;
		} catch (BlankPasswordException e1) {
			throw e1;
		}
	    }

	    String[] attrList = new String[1];
	    attrList[0] = "version";

	    Object vLoc = null;
	    Object vfu = null;
	    try
	    {
	  	  vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
		  if(vfu == null)
		  {
		      ConnectionPlugin.traceMessage("getRecommendedVersion(): Cannot get recommended version. Null VersionedFileUtils object.", getClass().getName());	    	      		      
		      throw new CmsException("Cannot get recommended version. Null VersionedFileUtils object.");
		  }
	    }
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getRecommendedVersion(): Cannot get recommended version. "+e.getMessage(), getClass().getName());	    	
	    	throw e;
	    }
	    try
	    {
	      vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", new Class[]{sessionContext.getClass(), waPath.getClass(), Collection.class}, new Object[]{sessionContext, waPath, Arrays.asList(attrList)});
	      if(vfu == null)
	      {
	          ConnectionPlugin.traceMessage("getRecommendedVersion(): Cannot get recommended version. Null VersionedObjectLocation object.", getClass().getName());	    	      		      
		      throw new CmsException("Cannot get recommended. Null VersionedObjectLocation object.");
	      }
	    }
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getRecommendedVersion(): "+e.getMessage(), getClass().getName());	    	      		      
	    	throw e;
	    }
	    // The object and its project both come from the same location, so the recommendation
	    // refers to that path's project.
	    Object vObj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
	    Object theProj = cu.callMethodByReflection(vLoc, loader, "getProject", noParams);
	    Object obj = null;
	    try
	    {
	  	  // The recommendation is asked of the project that contains the object at this path.
	  	  // versionedObjectClass is passed as the declared type of the object argument.
	  	  obj = cu.callMethodByReflection(theProj, loader, "recommend", new Class[]{sessionContext.getClass(), versionedObjectClass, Collection.class}, new Object[]{sessionContext, vObj, Arrays.asList(attrList)});
	    }
   	    catch(CmsException e)
   	    {
	    	ConnectionPlugin.traceMessage("getRecommendedVersion(): "+e.getMessage(), getClass().getName());	    	   	    	
   	    	throw e;
   	    }
	    Map<String, Object> currentAttrs = (Map<String, Object>) cu.callMethodByReflection(obj, loader, "getAttributes", noParams);
	    if(currentAttrs != null && (currentAttrs.get("version")) != null)
	    {
	    	// getValue is called twice, once for the trace and once for the result. No version
	    	// attribute returns null, not an empty string.
	    	ConnectionPlugin.traceMessage("getRecommendedVersion(): Returns-"+((String)cu.callMethodByReflection(currentAttrs.get("version"), loader, "getValue", noParams)), getClass().getName());		    
	    	return (String)cu.callMethodByReflection(currentAttrs.get("version"), loader, "getValue", noParams);
	    }
	    else
	    {
	    	return null;
	    }
	  }

	  @SuppressWarnings("unchecked")
	public String[] getReleases() throws CmsException, BlankPasswordException
	  {
	    ConnectionPlugin.traceMessage("getReleases(): ", getClass().getName());	    
	    if(controller == null)
	    {
	      try {
			login();
		} catch (CmsException e1) {
			throw e1;
		} catch (BlankPasswordException e1) {
			throw e1;
		}	    
	    }
	    Object dbUtil = null;
	    try
	    {
	  	  dbUtil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
	    }
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getReleases(): "+e.getMessage(), getClass().getName());	    	   	    		    	
	    	throw e;
	    }
		try
		{
			// The session context is passed as the only argument, without an explicit
			// parameter-type array.
			List<String> str = (List<String>) cu.callMethodByReflection(dbUtil, loader, "getActiveReleases", sessionContext);
			ConnectionPlugin.traceMessage("getReleases(): Returns-"+str.toString(), getClass().getName());	    	
			// The zero-length array only fixes the element type. toArray returns a String[] sized
			// to the list, so an empty list gives an empty array.
			return str.toArray(new String[]{});
		}
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getReleases(): "+e.getMessage(), getClass().getName());	    	   	    		    	
	    	throw e;
	    }
	  }

	  @SuppressWarnings("unchecked")
	public String[] getSuccessors(String waPath) throws CmsException, BlankPasswordException
	  {
	    ConnectionPlugin.traceMessage("getSuccessors(): waPath-"+waPath, getClass().getName());	    
	    if(controller == null)
	    {
	      try {
			login();
		} catch (CmsException e1) {
			throw e1;
		} catch (BlankPasswordException e1) {
			throw e1;
		}
	    }
	    String[] attrList = new String[1];
	    attrList[0] = "version";

	    Object vLoc = null;
	    Object vfu = null;
	    try {
	    	vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
	      if(vfu == null)
	      {
	          ConnectionPlugin.traceMessage("getSuccessors(): Cannot get recommended version. Null VersionedFileUtils object.", getClass().getName());	    	      		      
		      throw new CmsException("Cannot get recommended version. Null VersionedFileUtils object.");
	      }
	    }
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getSuccessors(): Cannot get recommended version. "+e.getMessage(), getClass().getName());	    	      		      	    	
	    	throw e;
	    }
	    try
	    {
	      vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", new Class[]{sessionContext.getClass(), waPath.getClass(), Collection.class}, new Object[]{sessionContext, waPath, Arrays.asList(attrList)});
	      if(vfu == null)
	      {
	          ConnectionPlugin.traceMessage("getSuccessors(): Cannot get recommended version. Null VersionedObjectLocation object.", getClass().getName());	    	      		      
		      throw new CmsException("Cannot get recommended. Null VersionedObjectLocation object.");
	      }
	    }
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getSuccessors(): "+e.getMessage(), getClass().getName());	    	
	    	throw e;
	    }
	    Object obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
	    List<Object> results = null;
	    try
	    {
	    	results = (List<Object>)cu.callMethodByReflection(obj, loader, "getSuccessors", new Class[]{sessionContext.getClass(), Collection.class}, new Object[]{sessionContext, Arrays.asList(attrList)});
	    }
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getSuccessors(): "+e.getMessage(), getClass().getName());	    	
	    	throw e;
	    }
	    // There is one entry per successor, in list order. A successor without a version attribute
	    // yields an empty string.
	    String[] retVal = new String[results.size()];
	    for(int i = 0; i < results.size(); i++){
	      Object curObj = results.get(i);
	      Map<String, Object> attr = (Map<String, Object>)cu.callMethodByReflection(curObj, loader, "getAttributes", noParams);
	      if(attr != null && (attr.get("version")) != null)
	      {
	        retVal[i] = (String)cu.callMethodByReflection(attr.get("version"), loader, "getValue", noParams);
	      }
	      else
	      {
	        retVal[i] = "";
	      }
	    }
	    ConnectionPlugin.traceMessage("getSuccessors(): Returns-"+retVal, getClass().getName());	    
	    return retVal;
	  }

	  public String getUserName() throws CmsException, BlankPasswordException
	  {
		ConnectionPlugin.traceMessage("getSuccessors(): ", getClass().getName());
		
	    if(controller == null)
	    {
	      try {
			login();
		} catch (CmsException e1) {
			throw e1;
		} catch (BlankPasswordException e1) {
			throw e1;
		}
	    }
	    String userName = "";
	    try
	    {
	      // The user name is read from the logged-in session context, which is why login must run
	      // first.
	      userName = (String)cu.callMethodByReflection(sessionContext, loader, "getUsername", noParams);
	    }
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getUserName(): "+e.getMessage(), getClass().getName());	    	    	
	    	throw e;
	    }
	    ConnectionPlugin.traceMessage("getUserName(): Returns-"+userName, getClass().getName());	    	    
	    return userName;
	  }

	/**
	 * Checks whether the file at the specified work area path is controlled or not
	 * @param waPath - Work area path of the file. (absolute)
	 * @return True if the file is controlled.
	 */
	@Override
	public boolean isFileControlled(String waPath) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(new StringBuilder()
		.append("isFileControlled(): WA Path-")
		.append(waPath)
		.toString(), getClass().getName());

		// Lazy login on first use; both exception types reach the caller unchanged.
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		// Only the "name" attribute is requested, since the result is used just to test whether a
		// location exists.
		String attrList[] = new String[1];
		attrList[0] = "name"; //$NON-NLS-1$

		Object vLoc = null;
		 try {
			Object vfu = cu.callMethodByReflection(getCmRootImpl() , loader,
					"versionedFileUtils", noParams); //$NON-NLS-1$
			 if (vfu == null){
				 ConnectionPlugin.traceMessage(
						 "isFileControlled(): Cannot get perform operation. Null VersionedFileUtils object.", //$NON-NLS-1$
						 getClass().getName());
				 throw new CmsException("Cannot get perform operation. Null VersionedFileUtils object."); //$NON-NLS-1$
			 }

			// Any null result is turned into a CmsException, so the path must resolve to a
			// controlled object for this call to succeed.
			vLoc = cu.callMethodByReflection(
					vfu,loader,
					"getObjectsFromWorkAreaPathNoSync", //$NON-NLS-1$
					new Class[] {sessionContext.getClass(), String.class, Collection.class},
					new Object[] {sessionContext, waPath, Arrays.asList(attrList)});
			 if (vLoc == null){
				 ConnectionPlugin.traceMessage(
						 "isFileControlled(): Cannot get perform operation. Null VersionedObjectLocation object.", //$NON-NLS-1$
						 getClass().getName());
				 throw new CmsException("Cannot get perform operation. Null VersionedObjectLocation object."); //$NON-NLS-1$
			 }
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder()
			.append("isFileControlled(): ") //$NON-NLS-1$
			.append( e.getMessage())
			.toString(), getClass().getName());

			throw e;
		}

		if (vLoc != null ){
			ConnectionPlugin.traceMessage(
					"isFileControlled(): Returns-true", getClass().getName()); //$NON-NLS-1$
			return true;
		} else{
			ConnectionPlugin.traceMessage(
					"isFileControlled(): Returns-false", getClass().getName()); //$NON-NLS-1$
			return false;
		}
	}//isFileControlled

	/**
	 * This function gets the work area path from a project reference.
	 * @param projRef -Project reference string of the form directory@project, optionally quoted.
	 * @param pfname - Four part name of the deliverable project object.
	 * @return WA Path - Work area path string.
	 */
	private String getWAPathFromProjReference(String projRef, String pfname)throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage(new StringBuilder()
		.append("getWAPathFromProjReference(): ") //$NON-NLS-1$
		.append("Proj Ref-")
		.append(projRef)
		.append(", ")
		.append("Project FP Name-")
		.append(pfname)
		.toString(), getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		// Keeps only the text between the first and last double quote. For example,
		// "src/main@proj~1" in quotes becomes src/main@proj~1.
		if(projRef.indexOf('\"') != -1)
			projRef = projRef.substring(projRef.indexOf('\"') + 1, projRef.lastIndexOf('\"'));

		String proj = projRef.substring(projRef.indexOf('@')+1);
		// projRef must contain '@' after unquoting. Without it, indexOf gives -1 and substring(0,
		// -1) throws StringIndexOutOfBoundsException.
		String dirPath = projRef.substring(0,projRef.indexOf('@'));

		// The work area is looked up by the four-part name; only the directory part of projRef is
		// used from here on.
		proj = pfname;
		String waPath = ""; //$NON-NLS-1$
		waPath = this.showWA(proj);
		if (waPath == null){
			ConnectionPlugin.traceMessage(
					"getWAPathFromProjReference(): Cannot get perform operation. Null work area path.", //$NON-NLS-1$
					getClass().getName());
			throw new CmsException("Cannot get perform operation. Null work area path."); //$NON-NLS-1$
		}
		// Only the first line of the showWA output is kept.
		if(waPath!=null && waPath.indexOf("\n")!= -1) //$NON-NLS-1$
			waPath = waPath.substring(0,waPath.indexOf("\n")); //$NON-NLS-1$
		// If the path is wrapped in single quotes, the text between the first and last one is
		// taken.
		if(waPath!=null && waPath.indexOf('\'') != -1)
			waPath = waPath.substring(waPath.indexOf('\'')+ 1, waPath.lastIndexOf('\''));

		// Appends the directory with the platform separator. For example, /wa/proj and src/main
		// give /wa/proj/src/main on Unix-like systems.
		waPath = waPath + System.getProperty("file.separator") + dirPath; //$NON-NLS-1$
		ConnectionPlugin.traceMessage(new StringBuilder()
		.append( "getWAPathFromProjReference(): Returns-")
		.append( waPath)
		.toString(), getClass().getName());

		return waPath;

	}//getWAPathFromProjectReference

	/**
	 * Makes a successor relationship between specified 'from' and 'to' parameters.
	 * @param fromObj - FromObj of the relation.
	 * @param toObj - ToObj of the relation.
	 */
	@Override
	public void makeSuccessor(String fromObj, String toObj) throws CmsException, BlankPasswordException{
		ConnectionPlugin.traceMessage(new StringBuilder()
		.append("makeSuccessor(): From Obj-") //$NON-NLS-1$
		.append(fromObj)
		.append(", To Obj-")
		.append(toObj)
		.toString(), getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		Object toVo = null;
		Object fVo = null;
			// Resolved outside the try block below, so a failure here propagates without the
			// makeSuccessor() trace message.
			toVo = cu.callMethodByReflection(
					getControlledObjectFromFourPartName(toObj),
					loader,
					"getControlledObject", //$NON-NLS-1$
					noParams);
			if (toVo == null){
				throw new CmsException("");
			}

			try {
				fVo = cu.callMethodByReflection(
						getControlledObjectFromFourPartName(fromObj),
						loader,
						"getControlledObject", noParams); //$NON-NLS-1$
			 if (fVo == null){
				 ConnectionPlugin.traceMessage(
						 "makeSuccessor(): Cannot perform the operation. Null VersionedObject object.", //$NON-NLS-1$
						 getClass().getName());
				 throw new CmsException("Cannot perform the operation. Null VersionedObject object."); //$NON-NLS-1$
			 }
			// Creates a "successor" relation from fromObj to toObj. The third parameter type is
			// cmObjectClass rather than toVo's runtime class, so the reflective lookup matches the
			// declared signature.
			cu.callMethodByReflection(fVo, loader,
					"relate", //$NON-NLS-1$
					new Class[] {sessionContext.getClass(), String.class, cmObjectClass},
					new Object[] {sessionContext, "successor", toVo}); //$NON-NLS-1$
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder()
			.append("makeSuccessor(): ") //$NON-NLS-1$
			.append(e.getMessage())
			.toString(), getClass().getName());

			throw e;
		}
			ConnectionPlugin.traceMessage(
					"makeSuccessor(): Returns-", getClass().getName()); //$NON-NLS-1$

	}//makeSuccessor

	/**
	 * This functions moved an object from its current position to the new position.
	 * @param waPath - Work area path of the file.
	 * @param destination - Destination path where the file is to be moved.
	 */
	@Override
	public void moveObject(String waPath,String destination) throws CmsException, BlankPasswordException{
		ConnectionPlugin.traceMessage(new StringBuilder()
		.append("moveObject(): WA Path-")  //$NON-NLS-1$
		.append(waPath)
		.append(", Destination-")
		.append(destination)
		.toString(), getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		// Only the "name" attribute is requested for each work-area lookup below.
		String[] attrsToGet = new String[1];
		attrsToGet[0] = "name"; //$NON-NLS-1$

		Object vfu = null;
		try {
			vfu = cu.callMethodByReflection( getCmRootImpl(), loader,"versionedFileUtils", noParams);  //$NON-NLS-1$
			 if (vfu == null){
				 ConnectionPlugin.traceMessage(
						 "moveObject(): Cannot perform the operation. Null VersionedObject object.", //$NON-NLS-1$
						 getClass().getName());
				 throw new CmsException("Cannot perform the operation. Null VersionedObject object."); //$NON-NLS-1$
			 }
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder()
			.append("moveObject(): ")   //$NON-NLS-1$
			.append(e.getMessage())
			.toString(), getClass().getName());

			throw e;
		}

		Object loc = null;
		try {
			loc = cu.callMethodByReflection(vfu,loader,
					"getObjectsFromWorkAreaPath", //$NON-NLS-1$
					new Class[] {sessionContext.getClass(), waPath.getClass(), Collection.class},
					new Object[] {sessionContext, waPath,Arrays.asList(attrsToGet)});
			 if (loc == null){
				 ConnectionPlugin.traceMessage(
						 "moveObject(): Cannot perform the operation. Null VersionedObjectLocation object.", //$NON-NLS-1$
						 getClass().getName());
				 throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object."); //$NON-NLS-1$
			 }
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder()
			.append("moveObject(): ")   //$NON-NLS-1$

			.append(e.getMessage())
			.toString(), getClass().getName());

			throw e;
		}

		// The source object and its owning project both come from the source location and are
		// reused in both branches.
		Object srcObj = cu.callMethodByReflection(loc, loader, "getControlledObject", noParams); //$NON-NLS-1$
		Object srcProj = cu.callMethodByReflection(loc, loader, "getProject", noParams);  //$NON-NLS-1$

		Path src = new Path(waPath);
		Path dest = new Path(destination);
		// A rename happens only when both paths have the same depth and share every segment but
		// the last, meaning the same parent directory. For example, /wa/p/a.txt to /wa/p/b.txt has
		// 3 segments each and 2 matching, which is 3-1, so it renames to b.txt. /wa/p/a.txt to
		// /wa/p/sub/a.txt differs in depth, so it moves. An identical source and destination
		// matches all 3 segments and takes the move branch.
		if (src.segmentCount() == dest.segmentCount() &&	src.matchingFirstSegments(dest) == src.segmentCount()-1){
			//rename the object.
			String newName = dest.lastSegment();
			dest = (Path) dest.removeLastSegments(1);
			destination = dest.toOSString();
			try {
				cu.callMethodByReflection(srcObj, loader, "renameAsMemberNoKeywordExpansion", //$NON-NLS-1$
				new Class[] {sessionContext.getClass(), String.class, projectClass, taskClass},
				new Object[] {sessionContext, newName, srcProj, getCurrentTask()} );
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage(new StringBuilder()
				.append("moveObject(): ")   //$NON-NLS-1$
				.append(e.getMessage())
				.toString(), getClass().getName());

				throw e;
			}
		} else {
			//move the object.
			dest = (Path) dest.removeLastSegments(1);
			destination = dest.toOSString();
			try {
				// The destination's parent directory must itself resolve to a controlled object in
				// a work area, or this throws CmsException.
				loc = cu.callMethodByReflection(vfu,loader,
						"getObjectsFromWorkAreaPath",  //$NON-NLS-1$
						new Class[] {sessionContext.getClass(), destination.getClass(), Collection.class},
						new Object[] {sessionContext, destination, Arrays.asList(attrsToGet)});
				 if (loc == null){
					 ConnectionPlugin.traceMessage(
							 "moveObject(): Cannot perform the operation. Null VersionedObjectLocation object.", //$NON-NLS-1$
							 getClass().getName());
					 throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object."); //$NON-NLS-1$
				 }
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage(new StringBuilder()
				.append( "moveObject(): ")   //$NON-NLS-1$
				.append( e.getMessage())
				.toString(), getClass().getName());

				throw e;
			}

			Object destProj = cu.callMethodByReflection(loc, loader, "getProject", noParams); //$NON-NLS-1$
			Object destDir = cu.callMethodByReflection(loc, loader, "getControlledObject", noParams); //$NON-NLS-1$

			try {
				// moveMember is invoked on the destination's project, with the source project
				// passed alongside so the member can be moved between projects.
				cu.callMethodByReflection(destProj, loader, "moveMember",  //$NON-NLS-1$
				new Class[] {sessionContext.getClass(),versionedObjectClass, directoryClass, projectClass, taskClass},
				new Object[] {sessionContext, srcObj, destDir, srcProj, getCurrentTask()});
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage(new StringBuilder()
				.append("moveObject(): ")   //$NON-NLS-1$
				.append(e.getMessage())
				.toString(), getClass().getName());

				throw e;
			}

		}//else move object
		ConnectionPlugin.traceMessage(
				"moveObject(): Returns-", getClass().getName()); //$NON-NLS-1$

	}//moveObject(String waPath,String destination)

	/**
	 * This function executes a project query achieve the output in specified format.
	 * @param qString : query string
	 * @param format : format string
	 * @return result : array of formatted result strings
	 */
	public String[] projectQuery(String qString, String format) throws CmsException, BlankPasswordException{

		ConnectionPlugin.traceMessage(new StringBuilder()
		.append(  "projectQuery(): ") //$NON-NLS-1$
		.append(  "Query String-")
		.append(  qString)
		.append(  ", Format-")
		.append(  format)
		.toString(), getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		Object maker = null;
		try {
			maker = cu.callMethodByReflection(getCmRootImpl(), loader, "projectUtils", noParams); //$NON-NLS-1$
			 if (maker == null){
				 ConnectionPlugin.traceMessage(
						 "projectQuery(): Cannot perform the operation. Null ProjectUtils object.", //$NON-NLS-1$
						 getClass().getName());
				 throw new CmsException("Cannot perform the operation. Null ProjectUtils object."); //$NON-NLS-1$
			 }
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder()
			.append(  "projectQuery(): ")  //$NON-NLS-1$
			.append(  e.getMessage())
			.toString(), getClass().getName());

			throw e;
		}

		String[] results = null;
		try {
			// Uses the overload that passes sessionContext, qString and format directly as
			// arguments.
			results = (String[]) cu.callMethodByReflection(maker, loader, "queryObjectsFormatted", sessionContext, qString, format); //$NON-NLS-1$
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder()
			.append(  "projectQuery(): ") //$NON-NLS-1$
			.append(  e.getMessage())
			.toString(), getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage(new StringBuilder()
		.append(  "projectQuery(): ") //$NON-NLS-1$
		.append(  "Returns-") //$NON-NLS-1$
		.append(  results.toString())
		.toString(), getClass().getName());

		return results;
	}//projectQuery

	/**
	 * @return Map containing information about all Saved Queries for Tasks
	 */
	@Override
	public Map<String,String> getAllSavedTaskQueries() throws CmsException, BlankPasswordException {
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		// Keyed by query name, so a later query with a duplicate name replaces the earlier one. An
		// empty list yields an empty map.
		Map<String,String> mymap = new HashMap<String,String>();
		try {
			Object maker = cu.callMethodByReflection(getCmRootImpl(), loader, "savedQueryUtils", noParams); //$NON-NLS-1$
			List<String> attrlist = new ArrayList<String>();
			// Only the "name" attribute is requested; it is read back from the attribute map
			// below.
			attrlist.add("name"); //$NON-NLS-1$
			List mylst = (List) cu.callMethodByReflection(maker, loader, "getAllMyQueries", //$NON-NLS-1$
					new Class[] {sessionContext.getClass(), Collection.class},
					new Object[] {sessionContext, attrlist});
			for (Object cobjattrs: mylst) {
				Map attrs = (Map) cu.callMethodByReflection(cobjattrs, loader, "getAttributes", noParams); //$NON-NLS-1$
				Object queryNameAttr = attrs.get("name"); //$NON-NLS-1$
				String queryName = (String) cu.callMethodByReflection(queryNameAttr, loader, "getValue", noParams); //$NON-NLS-1$
				Object obj = cu.callMethodByReflection(cobjattrs, loader, "getControlledObject", noParams); //$NON-NLS-1$
				// Entries with no controlled object carry no query and are skipped.
				if (obj==null) {
					continue;
				}
				Object thisQuery = cu.callMethodByReflection(obj, loader, "getQuery", sessionContext); //$NON-NLS-1$
				Class returnType = (Class) cu.callMethodByReflection(thisQuery, loader, "getReturnType", noParams); //$NON-NLS-1$
				// Class identity comparison: only queries whose return type is exactly taskClass
				// are kept, and subtypes are not.
				if (returnType==taskClass) {
					String queryString = (String) cu.callMethodByReflection(thisQuery, loader, "getQueryString", noParams); //$NON-NLS-1$
					mymap.put(queryName, queryString);
				}
			}
			return mymap;

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder()
			.append(  "getAllSavedTaskQueries(): ") //$NON-NLS-1$
			.append(  e.getMessage())
			.toString(), getClass().getName());

			throw e;
		}
	}

	/**
	 * @return Map containing information about all Shared Queries for Tasks
	 */
	@Override
	public Map<String, String> getAllSharedTaskQueries() throws CmsException, BlankPasswordException {
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		// Keyed by query name; duplicates keep the last one seen.
		Map<String,String> mymap = new HashMap<String,String>();
		try {
			Object maker = cu.callMethodByReflection(getCmRootImpl(), loader, "savedQueryUtils", noParams); //$NON-NLS-1$
			List<String> attrlist = new ArrayList<String>();
			attrlist.add("name"); //$NON-NLS-1$
			// Same as the saved-query variant, but reads the shared query list.
			List mylst = (List) cu.callMethodByReflection(maker, loader, "getAllSharedQueries", //$NON-NLS-1$
					new Class[] {sessionContext.getClass(), Collection.class},
					new Object[] {sessionContext, attrlist});
			for (Object cobjattrs: mylst) {
				Map attrs = (Map) cu.callMethodByReflection(cobjattrs, loader, "getAttributes", noParams); //$NON-NLS-1$
				Object queryNameAttr = attrs.get("name"); //$NON-NLS-1$
				String queryName = (String) cu.callMethodByReflection(queryNameAttr, loader, "getValue", noParams); //$NON-NLS-1$
				Object obj = cu.callMethodByReflection(cobjattrs, loader, "getControlledObject", noParams); //$NON-NLS-1$
				if (obj==null) {
					continue;
				}
				Object thisQuery = cu.callMethodByReflection(obj, loader, "getQuery", sessionContext); //$NON-NLS-1$
				Class returnType = (Class) cu.callMethodByReflection(thisQuery, loader, "getReturnType", noParams); //$NON-NLS-1$
				// Class identity comparison: only queries returning exactly taskClass are kept.
				if (returnType==taskClass) {
					String queryString = (String) cu.callMethodByReflection(thisQuery, loader, "getQueryString", noParams); //$NON-NLS-1$
					mymap.put(queryName, queryString);
				}
			}
			return mymap;

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder()
			.append(  "getAllSavedTaskQueries(): ") //$NON-NLS-1$
			.append(  e.getMessage())
			.toString(), getClass().getName());

			throw e;
		}
	}

	/**
	 * @return Map containing information about all Saved Queries for Change Requests
	 */
	@Override
	public Map<String, String> getAllSavedCRQueries() throws CmsException, BlankPasswordException {
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		// Built from the personal query list; same name-keyed overwrite rule as the task variant.
		Map<String,String> mymap = new HashMap<String,String>();
		try {
			Object maker = cu.callMethodByReflection(getCmRootImpl(), loader, "savedQueryUtils", noParams); //$NON-NLS-1$
			List<String> attrlist = new ArrayList<String>();
			attrlist.add("name"); //$NON-NLS-1$
			List mylst = (List) cu.callMethodByReflection(maker, loader, "getAllMyQueries", //$NON-NLS-1$
					new Class[] {sessionContext.getClass(), Collection.class},
					new Object[] {sessionContext, attrlist});
			for (Object cobjattrs: mylst) {
				Map attrs = (Map) cu.callMethodByReflection(cobjattrs, loader, "getAttributes", noParams); //$NON-NLS-1$
				Object queryNameAttr = attrs.get("name"); //$NON-NLS-1$
				String queryName = (String) cu.callMethodByReflection(queryNameAttr, loader, "getValue", noParams); //$NON-NLS-1$
				Object obj = cu.callMethodByReflection(cobjattrs, loader, "getControlledObject", noParams); //$NON-NLS-1$
				if (obj==null) {
					continue;
				}
				Object thisQuery = cu.callMethodByReflection(obj, loader, "getQuery", sessionContext); //$NON-NLS-1$
				Class returnType = (Class) cu.callMethodByReflection(thisQuery, loader, "getReturnType", noParams); //$NON-NLS-1$
				// Class identity comparison: only queries whose return type is exactly
				// changeRequestClass are kept.
				if (returnType==changeRequestClass) {
					String queryString = (String) cu.callMethodByReflection(thisQuery, loader, "getQueryString", noParams); //$NON-NLS-1$
					mymap.put(queryName, queryString);
				}
			}
			return mymap;

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder()
			.append(  "getAllSavedTaskQueries(): ") //$NON-NLS-1$
			.append(  e.getMessage())
			.toString(), getClass().getName());

			throw e;
		}
	}

	/**
	 * @return Map containing information about all Shared Queries for Change Requests
	 */
	@Override
	public Map<String, String> getAllSharedCRQueries() throws CmsException, BlankPasswordException {
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		// Built from the shared query list; same name-keyed overwrite rule as the other variants.
		Map<String,String> mymap = new HashMap<String,String>();
		try {
			Object maker = cu.callMethodByReflection(getCmRootImpl(), loader, "savedQueryUtils", noParams); //$NON-NLS-1$
			List<String> attrlist = new ArrayList<String>();
			attrlist.add("name"); //$NON-NLS-1$
			List mylst = (List) cu.callMethodByReflection(maker, loader, "getAllSharedQueries", //$NON-NLS-1$
					new Class[] {sessionContext.getClass(), Collection.class},
					new Object[] {sessionContext, attrlist});
			for (Object cobjattrs: mylst) {
				Map attrs = (Map) cu.callMethodByReflection(cobjattrs, loader, "getAttributes", noParams); //$NON-NLS-1$
				Object queryNameAttr = attrs.get("name"); //$NON-NLS-1$
				String queryName = (String) cu.callMethodByReflection(queryNameAttr, loader, "getValue", noParams); //$NON-NLS-1$
				Object obj = cu.callMethodByReflection(cobjattrs, loader, "getControlledObject", noParams); //$NON-NLS-1$
				if (obj==null) {
					continue;
				}
				Object thisQuery = cu.callMethodByReflection(obj, loader, "getQuery", sessionContext); //$NON-NLS-1$
				Class returnType = (Class) cu.callMethodByReflection(thisQuery, loader, "getReturnType", noParams); //$NON-NLS-1$
				// Class identity comparison: only queries returning exactly changeRequestClass are
				// kept.
				if (returnType==changeRequestClass) {
					String queryString = (String) cu.callMethodByReflection(thisQuery, loader, "getQueryString", noParams); //$NON-NLS-1$
					mymap.put(queryName, queryString);
				}
			}
			return mymap;

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder()
			.append(  "getAllSavedTaskQueries(): ") //$NON-NLS-1$
			.append(  e.getMessage())
			.toString(), getClass().getName());

			throw e;
		}
	}

	/*
	 * @param either queryName or the name of the shared query
	 * Returns the query
	 */
	@Override
	public String getQueryStringForSavedOrSharedQuery(String queryName) throws CmsException, BlankPasswordException {
		// Unlike the other methods, login failures propagate here without a trace message.
		if (controller == null) {
			login();
		}

		Object maker = cu.callMethodByReflection(getCmRootImpl(), loader, "savedQueryUtils", noParams); //$NON-NLS-1$

		List<String> attrs = new ArrayList<String>();
		attrs.add("name"); //$NON-NLS-1$

		Object myQuery = cu.callMethodByReflection(maker, loader, "getMyQuery",  //$NON-NLS-1$
			new Class[]{sessionContext.getClass(), String.class, Collection.class},
			new Object[]{sessionContext, queryName, attrs});

		// A personal query takes precedence over a shared query with the same name; shared queries
		// are searched only when no personal one is found.
		if (myQuery==null) {
			myQuery = cu.callMethodByReflection(maker, loader, "getSharedQuery",  //$NON-NLS-1$
					new Class[]{sessionContext.getClass(), String.class, Collection.class},
					new Object[]{sessionContext, queryName, attrs});
		}

		// Each missing link in the chain, whether query entry, controlled object or query, raises
		// the same message naming queryName.
		if (myQuery==null) {
			throw new CmsException("Unable to locate saved/shared query " + queryName); //$NON-NLS-1$
		}

		Object theSavedQuery = cu.callMethodByReflection(myQuery, loader, "getControlledObject", noParams); //$NON-NLS-1$
		if (theSavedQuery==null) {
			throw new CmsException("Unable to locate saved/shared query " + queryName); //$NON-NLS-1$
		}
		Object theQuery = cu.callMethodByReflection(theSavedQuery, loader, "getQuery", sessionContext); //$NON-NLS-1$
		if (theQuery==null) {
			throw new CmsException("Unable to locate saved/shared query " + queryName); //$NON-NLS-1$
		}

		return (String) cu.callMethodByReflection(theQuery, loader, "getQueryString", noParams); //$NON-NLS-1$
	}

	// Get all projects for a given baseline
	//
	// returns list of projects in baseline
	@Override
	public List getProjectsForBaseline(String baseLineName, ArrayList attrList) throws CmsException,
			BlankPasswordException {
		ConnectionPlugin.traceMessage("getProjectsForBaseline(): baseline Nane-" + baseLineName + ", Attr-"
				+ attrList.toString(), this.getClass().getName());
		// Login if session not yet created
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		ArrayList<String> battrList = new ArrayList<String>();
		battrList.add("displayname");
		battrList.add("release");
		battrList.add("owner");
		battrList.add("status");
		// The baseline is matched only by its name attribute. The four attributes in battrList
		// shape the baseline query, while the project rows use attrList.
		String command = "name='" + baseLineName + "'";
		List coattrlist = queryBaselineObjects(command, battrList);
		// Check if baseline present or not
		if (coattrlist == null) {
			// Baseline not present so return
			return null;
		}
		// A null result covers both "no such baseline" and "empty result", because
		// queryBaselineObjects never returns an empty list. Two or more matches are an error, so
		// the loop below runs at most once.
		if (coattrlist.size() > 1) {
			throw (new CmsException("The baseline " + baseLineName + " is not unique."));
		}
		// Baseline with name Baseline exists so check for projects in it
		Iterator it = coattrlist.iterator();
		ArrayList<ArrayList<String>> prjlist = new ArrayList<ArrayList<String>>();
		while (it.hasNext()) {
			// Use reflection on controlled object
			Object cobjattrs = it.next();
			Object obj = cu.callMethodByReflection(cobjattrs, loader, "getControlledObject", noParams);

			// Baseline objects without a controlled object are skipped
			if (obj != null) {
				// Baseline exists so get the project list
				Object baseline = obj;
				// Get project list
				List baselinedprojects = null;
				try {
					// Parameter types are passed as the runtime class of sessionContext plus
					// Collection, so the lookup finds the method that takes the session and the
					// attribute names.
					baselinedprojects = (List) cu.callMethodByReflection(baseline, loader, "getProjects", new Class[] {
							sessionContext.getClass(), Collection.class },
							new Object[] { sessionContext, attrList });
				} catch (CmsException e) {
					ConnectionPlugin.traceMessage("getProjectsForBaseline(): " + e.getMessage(), this.getClass().getName());
					throw e;
				}
				// Check if all Projects are retrieved or not
				if (baselinedprojects == null) {
					// If the projects of the matching baseline come back null, the whole call
					// returns null rather than an empty list.
					return null;
				}
				// Each row holds one string per name in attrList, in the same order. For attrList
				// [name, owner] and a project without owner, the row is ["p1", ""]. A project with
				// no attribute map adds an empty row, so rows can differ in length.
				for (int k = 0; k < baselinedprojects.size(); k++) {
					ArrayList<String> attrp = new ArrayList<String>();
					Object cobjattrsp = baselinedprojects.get(k);
					// Get the attributes of the project
					Map attrs = (Map) cu.callMethodByReflection(cobjattrsp, loader, "getAttributes", noParams);
					if (attrs != null) {
						// The attribute map is present
						for (int j = 0; j < attrList.size(); j++) {
							Object attribute = attrs.get(attrList.get(j));
							if (attribute != null) {
								attrp.add(cu.callMethodByReflection(attribute, loader, "getValue", noParams).toString());
							} else {
								attrp.add("");
							}
						}
						// Add project to list
						prjlist.add(attrp);
					} else {
						// Add the empty list to the project list
						prjlist.add(attrp);
					}
				}
			}
		}
		return prjlist;
	}

	// Baseline query returning the baseline objects themselves
	private List queryBaselineObjects(String qString, ArrayList attrlist) throws CmsException, BlankPasswordException {
		// Returns the raw baseline objects rather than attribute strings. The result is null when
		// nothing matches, and never an empty list.
		ConnectionPlugin.traceMessage("queryBaselineObjects(): Query String-" + qString + ", Format-" + attrlist.toString(),
				this.getClass().getName());
		// Login if session not yet created
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		Object maker = null;
		try {
			maker = cu.callMethodByReflection(getCmRootImpl(), loader, "baselineUtils", noParams);
			if (maker == null) {
				ConnectionPlugin.traceMessage(
						"queryBaselineObjects(): Cannot perform the operation. Null baselineUtils object.",
						this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null baselineUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("queryBaselineObjects(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		// Get the query object
		List coList = null;
		try {
			coList = (List) cu.callMethodByReflection(maker, loader, "queryBaselines",
					new Class[] { sessionContext.getClass(), qString.getClass(), Collection.class }, new Object[] {
							sessionContext, qString, attrlist });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("queryBaselineObjects(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		/* Check if query object is a null value or not */
		if (coList != null && coList.size() >= 1) {
			/* Query object is not a null value */
			ConnectionPlugin.traceMessage("queryBaselineObjects(): Returns-" + coList.toString(), this.getClass().getName());
			return coList;
		}
		ConnectionPlugin.traceMessage("queryBaselineObjects(): There are no baselines matching the specified criteria.", this.getClass()
				.getName());
		ConnectionPlugin.traceMessage("queryBaselineObjects(): Returns-", this.getClass().getName());
		return null;
	}

	// Baseline query returning the attribute values of each baseline
	@Override
	public ArrayList baselineQuery(String qString, ArrayList attrlist) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("baselineQuery(): Query String-" + qString + ", Format-" + attrlist.toString(), this
				.getClass().getName());
		// Login if session not yet created
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		Object maker = null;
		try {
			maker = cu.callMethodByReflection(getCmRootImpl(), loader, "baselineUtils", noParams);
			if (maker == null) {
				ConnectionPlugin.traceMessage("baselineQuery(): Cannot perform the operation. Null baselineUtils object.",
						this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null baselineUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("baselineQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		// Get the query object
		List coList = null;
		try {
			coList = (List) cu.callMethodByReflection(maker, loader, "queryBaselines",
					new Class[] { sessionContext.getClass(), qString.getClass(), Collection.class }, new Object[] {
							sessionContext, qString, attrlist });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("baselineQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		/* Check if query object is a null value or not */
		if (coList != null && coList.size() >= 1) {
			/* Query object is not a null value */
			ConnectionPlugin.traceMessage("baselineQuery(): Returns-" + coList.toString(), this.getClass().getName());
			// Each baseline becomes one row of strings in attrlist order. A missing attribute
			// gives "", and a baseline without an attribute map gives an empty row.
			ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
			for (int k = 0; k < coList.size(); k++) {
				ArrayList<String> attr = new ArrayList<String>();
				Object cobjattrs = coList.get(k);
				// Get the attribute map of cobjattrs and put it in attrs
				Map attrs = (Map) cu.callMethodByReflection(cobjattrs, loader, "getAttributes", noParams);
				if (attrs == null) {
					// Add the empty list for this baseline
					list.add(attr);
				} else {
					for (int i = 0; i < attrlist.size(); i++) {
						// Get the attribute with the requested name
						Object obs = attrs.get(attrlist.get(i));
						String value = "";
						if (obs != null) {
							// The base type decides the formatting: time values are formatted as
							// dates, boolean values are normalised to TRUE/FALSE, and anything
							// else is cast to String as it is.
							String str = (String) cu.callMethodByReflection(obs, loader, "getBaseType", noParams);
							// check if the string str is "time" or not
							if (str.compareTo("time") == 0) {
								// Time type attribute
								Date dt = (Date) cu.callMethodByReflection(obs, loader, "getValue", noParams);
								// A new SimpleDateFormat() uses the default pattern and locale of
								// the running JVM, so the same date can be formatted differently
								// on different machines.
								SimpleDateFormat fmt = new SimpleDateFormat();
								if (dt != null) {
									value = fmt.format(dt);
								} else {
									// A time attribute with no value gives an empty cell, the same
									// as a missing attribute.
									value = "";
								}
							} else if (str.compareTo("boolean") == 0) {
								// Boolean type attribute
								String str2 = (String) cu.callMethodByReflection(obs, loader, "getValue", noParams);
								// Only the exact lowercase string "true" maps to "TRUE". Any other
								// value, including "TRUE" or "yes", maps to "FALSE".
								if (str2.compareTo("true") == 0) {
									value = "TRUE";
								} else {
									value = "FALSE";
								}
							} else {
								value = (String) cu.callMethodByReflection(obs, loader, "getValue", noParams);
							}
						}
						attr.add(value);
					}
					list.add(attr);
				}
			}
			return list;
		} else {
			/* Query object is a null value */
			ConnectionPlugin.traceMessage("baselineQuery(): There are no baselines matching the specified criteria.",
					this.getClass().getName());
			ConnectionPlugin.traceMessage("baselineQuery(): Returns-", this.getClass().getName());
			// No match returns null, not an empty list, in line with queryBaselineObjects.
			return null;
		}
	}

	/**
	 * Returns the names of all valid purposes, in the order the purpose list gives them, or null
	 * when there are none.
	 */
	@Override
	public List getValidPurposes() throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("getValidPurposes(): ", this.getClass().getName());
		// Login if session not yet created
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		Object purposeUtil = null;
		try {
			purposeUtil = cu.callMethodByReflection(getCmRootImpl(), loader, "purposeUtils", noParams);
			if (purposeUtil == null) {
				ConnectionPlugin.traceMessage(
						"getValidPurposes(): Cannot perform the operation. Null DatabaseUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidPurposes(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		List plist = null;

		try {
			// The parameter types are given explicitly because the second argument is null, and a
			// null argument has no class from which the method signature could be taken.
			plist = (List) cu.callMethodByReflection(purposeUtil, loader, "getValidPurposes", new Class[] {
					sessionContext.getClass(), String.class }, new Object[] { sessionContext, null });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidPurposes(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		/* Check if the list is not a null value */
		if (plist != null) {
			if (plist.size() >= 1) {
				ConnectionPlugin.traceMessage("getValidPurposes(): Returns-" + plist.toString(), this.getClass().getName());
				// Only the name of each purpose is kept. The purpose objects themselves are not
				// returned.
				List<String> retval = new ArrayList<String>();
				for (int i = 0; i < plist.size(); i++) {
					Object currentPurpose = plist.get(i);
					String name = (String) cu.callMethodByReflection(currentPurpose, loader, "getName", noParams);
					retval.add(name);
				}

				return retval;
			}
			/* List does not have any elements */
		}
		/* List is a null value */

		ConnectionPlugin.traceMessage("getValidPurposes(): Returns-", this.getClass().getName());
		// Both a null list and an empty list end here, so the caller gets null and never an empty
		// list.
		return null;
	}

	/**
	 * Returns the names of the purposes for the given release, as returned by
	 * getPurposesForReleaseForUser. It returns null when there are none.
	 */
	@Override
	public List getPurposesForReleaseForUser(String releasename) throws CmsException, BlankPasswordException {
		ConnectionPlugin
				.traceMessage("getPurposesforRelease(): Release Name-" + releasename, this.getClass().getName());
		// Login if session not yet created
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		Object putil = null;
		try {
			putil = cu.callMethodByReflection(getCmRootImpl(), loader, "purposeUtils", noParams);
			if (putil == null) {
				ConnectionPlugin.traceMessage("getValidResolversForTasks(): Cannot perform the operation. Null PurposeUtils object.",
						this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null PurposeUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		List plist = null;
		try {
			// The session and release name are passed without a parameter type array, unlike the
			// calls that pass null or a Collection.
			plist = (List) cu.callMethodByReflection(putil, loader, "getPurposesForReleaseForUser", sessionContext,
					releasename);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		/* Check if the list is not a null value */
		if (plist != null) {
			if (plist.size() >= 1) {
				ArrayList<String> purposeList = new ArrayList<String>(plist.size());
				for (int i = 0; i < plist.size(); i++) {
					Object tempPurpose = plist.get(i);
					// The name is converted with toString(), so a null name would throw
					// NullPointerException here. getPurposesforRelease casts instead, which lets a
					// null name through.
					purposeList.add(cu.callMethodByReflection(tempPurpose, loader, "getName", noParams).toString());
				}

				ConnectionPlugin.traceMessage("getPurposesforRelease(): Returns-" + plist.toString(), this.getClass().getName());
				return purposeList;
			}
			/* List does not have any elements */
		}
		/* List is a null value */
		ConnectionPlugin.traceMessage("getPurposesforRelease(): Returns-", this.getClass().getName());
		return null;
	}

	/**
	 * Priorities, subsystems, platforms and resolvers all follow the same pattern. Each fetches
	 * the database utility object, calls the matching method with the session, and copies the
	 * result into a String array.
	 */
	@Override
	public String[] getValidPrioritiesForTasks() throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("getValidPrioritiesForTasks(): ", this.getClass().getName());
		// Login if session not yet created
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		Object dbutil = null;
		try {
			dbutil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
			if (dbutil == null) {
				ConnectionPlugin.traceMessage(
						"getValidPrioritiesForTasks(): Cannot perform the operation. Null DatabaseUtils object.",
						this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidPrioritiesForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		List strlist = null;
		try {
			strlist = (List) cu.callMethodByReflection(dbutil, loader, "getValidPrioritiesForTasks", sessionContext);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidPurposes(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		// toArray(new String[0]) requires every element of the returned list to be a String. Any
		// other element type makes toArray throw ArrayStoreException.
		ConnectionPlugin.traceMessage("getValidPrioritiesForTasks(): Returns-" + strlist.toString(), this.getClass()
				.getName());
		// return list containing priorities for tasks
		return (String[]) strlist.toArray(new String[0]);
	}

	// DatabaseUtils class
	@Override
	public String[] getValidSubsystemsForTasks() throws CmsException, BlankPasswordException {
		// Same steps as getValidPrioritiesForTasks, but it calls getValidSubsystemsForTasks.
		ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): ", this.getClass().getName());
		// Login if session not yet created
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		Object dbutil = null;
		try {
			dbutil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
			if (dbutil == null) {
				ConnectionPlugin.traceMessage(
						"getValidSubsystemsForTasks(): Cannot perform the operation. Null DatabaseUtils object.",
						this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		List strlist = null;
		try {
			strlist = (List) cu.callMethodByReflection(dbutil, loader, "getValidSubsystemsForTasks", sessionContext);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): Returns-" + strlist.toString(), this.getClass()
				.getName());
		// return list containing subsystems for tasks
		return (String[]) strlist.toArray(new String[0]);
	}

	@Override
	public String[] getValidPlatformsForTasks() throws CmsException, BlankPasswordException {
		// Same steps as getValidPrioritiesForTasks, but it calls getValidPlatformsForTasks.
		ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): ", this.getClass().getName());
		// Login if session not yet created
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		Object dbutil = null;
		try {
			dbutil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
			if (dbutil == null) {
				ConnectionPlugin.traceMessage(
						"getValidPlatformsForTasks(): Cannot perform the operation. Null DatabaseUtils object.",
						this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		List strlist = null;
		try {
			strlist = (List) cu.callMethodByReflection(dbutil, loader, "getValidPlatformsForTasks", sessionContext);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): Returns-" + strlist.toString(), this.getClass()
				.getName());
		// return list containing platforms for tasks
		return (String[]) strlist.toArray(new String[0]);
	}

	@Override
	// Resolvers
	public String[] getValidResolversForTasks() throws CmsException, BlankPasswordException {
		// Same steps as getValidPrioritiesForTasks, but it calls getValidResolversForTasks.
		ConnectionPlugin.traceMessage("getValidResolversForTasks(): ", this.getClass().getName());
		// Login if session not yet created
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		Object dbutil = null;
		try {
			dbutil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
			if (dbutil == null) {
				ConnectionPlugin.traceMessage(
						"getValidResolversForTasks(): Cannot perform the operation. Null DatabaseUtils object.",
						this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidResolversForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		List strlist = null;
		try {
			strlist = (List) cu.callMethodByReflection(dbutil, loader, "getValidResolversForTasks", sessionContext);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidResolversForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("getValidResolversForTasks(): Returns-" + strlist.toString(), this.getClass()
				.getName());
		// return list containing resolvers for tasks
		return (String[]) strlist.toArray(new String[0]);
	}

	/**
	 * Same steps as getPurposesForReleaseForUser, but it calls getPurposesForRelease, and the
	 * names are cast to String rather than converted with toString().
	 */
	@Override
	// PurposeUtils class
	// getPurposesforRelease
	public List getPurposesforRelease(String releasename) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("getPurposesforRelease(): Release Name-" + releasename, this.getClass().getName());
		// Login if session not yet created
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		Object purposeUtil = null;
		try {
			purposeUtil = cu.callMethodByReflection(getCmRootImpl(), loader, "purposeUtils", noParams);
			if (purposeUtil == null) {
				ConnectionPlugin.traceMessage(
						"getPurposesForRelease(): Cannot perform the operation. Null PurposeUtils object.",
						this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null PurposeUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getPurposesForRelease(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		List plist = null;
		try {
			plist = (List) cu.callMethodByReflection(purposeUtil, loader, "getPurposesForRelease", sessionContext,
					releasename);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		/* Check if the list is not a null value */
		if (plist != null) {
			if (plist.size() >= 1) {
				ConnectionPlugin.traceMessage("getPurposesforRelease(): Returns-" + plist.toString(), this.getClass()
						.getName());
				List<String> retval = new ArrayList<String>();
				for (int i = 0; i < plist.size(); i++) {
					Object curPurpose = plist.get(i);
					retval.add((String) cu.callMethodByReflection(curPurpose, loader, "getName", noParams));
				}
				return retval;
			}
			/* List does not have any elements */
		}
		/* List is a null value */
		ConnectionPlugin.traceMessage("getPurposesforRelease(): Returns-", this.getClass().getName());
		// Both a null list and an empty list return null.
		return null;
	}

	// Class loader, reflection utilities and reflected classes

	//Task API
	
	/**
	 * This method allows to check in a task.It assigns the actual effort and task description.Implementation is based on Java API.
	 * @param taskNum - task ID
	 * @param actualEffort - actual effort value
	 * @param comments - task description
	 * @return result text
	 */
	public String checkinTask(String taskNum,String actualEffort,String comments)throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("checkinTask():"+" Task Num-"+taskNum+", Actual Effort-"+actualEffort+", Comments-"+comments,this.getClass().getName());
		
		// The catch blocks only rethrow, so login failures reach the caller unchanged and nothing
		// below runs without a session.
		if (controller == null) {
		    try {
		        this.login();
		    }
		    catch(CmsException ce){
		        throw ce;
		    }
		    catch(BlankPasswordException bpe){
		        throw bpe;
		    }
		}
		
		String delim = "";
		Object current = null;
		String[] strobjets = null;
		
		// get the current task
		if(taskNum == null) {
		    try {
		        current = this.getCurrentTask();
		        delim = this.getVersionDelim();
		    }
		    catch(CmsException ce) {
		        ConnectionPlugin.traceMessage("checkinTask(): "+ce.getMessage(),
		                                      this.getClass().getName());
		        throw ce;
		    }
		}
		else {
			Object tf = null;
			try {
			    // Both lookup failures and a null TaskUtils are traced here before being rethrown.
			    tf = cu.callMethodByReflection(getCmRootImpl(),
			                                   loader,
			                                   "taskUtils",
			                                   noParams);
			    if(tf == null) {
			        ConnectionPlugin.traceMessage("checkinTask(): Cannot perform the operation. Null TaskUtils object.",
			                                      this.getClass().getName());
			        throw new CmsException("Cannot perform the operation. Null TaskUtils object.");
			    }
			}
			catch (CmsException ce) {
			    ConnectionPlugin.traceMessage("checkinTask(): "+ce.getMessage(),
			                                  this.getClass().getName());
			    throw ce;
			}
			try {
				// taskNum is non-null in this branch, so taskNum.getClass() is String. The null
				// Collection asks for no extra attributes.
				Object obj = cu.callMethodByReflection(tf,
				                                       loader,
				                                       "getTask",
				                                       new Class[]{sessionContext.getClass(),
                                                                   taskNum.getClass(),
				                                                   Collection.class},
				                                       new Object[]{sessionContext,
                                                                    taskNum,
                                                                    (Collection)null});
				current = cu.callMethodByReflection(obj,
				                                    loader,
				                                    "getControlledObject",
				                                    noParams);
				delim = this.getVersionDelim();
			}
			catch (CmsException ce) {
                ConnectionPlugin.traceMessage("checkinTask(): "+ce.getMessage(),
                                              this.getClass().getName());
			    throw ce;
			}
		}
		
		// If no task was found, no attribute is written, nothing is completed and "" is returned.
		if (current != null) {
		    
		    	// Actual effort
			ArrayList<Object> attr = new ArrayList<Object>();
			// The attribute is built before the length check, so actualEffort must be non-null or
			// length() below throws NullPointerException.
			Object effortAttr = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute",
			                                                    loader,
			                                                    "buildAttribute",
			                                                    "actual_duration",
			                                                    "string",
			                                                    actualEffort);
			attr.add(effortAttr);
			
			// An empty effort skips the write and leaves the stored actual_duration as it is.
			if(actualEffort.length() > 0) {
				try {
				    // Attributes are written before completeTask and in separate calls, so a
				    // failure here stops the method before the description is written or the task
				    // is checked in.
				    cu.callMethodByReflection(current,
				                              loader,
				                              "setAttributes",
				                              new Class[]{sessionContext.getClass(),
				                                          Collection.class},
				                              new Object[]{sessionContext,
				                                           attr});
				}
				catch (CmsException ce) {
                    ConnectionPlugin.traceMessage("checkinTask(): "+ce.getMessage(),
	                                              this.getClass().getName());
				    throw ce;
				}
			}
			
			// Comments
			ArrayList<Object> attr2 = new ArrayList<Object>();
			// comments must be non-null for the same reason as actualEffort.
			Object commentsAttr = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute",
			                                                      loader,
			                                                      "buildAttribute",
			                                                      "task_description",
			                                                      "text",
			                                                      comments);
			attr2.add(commentsAttr);
			
			// An empty description is not written and leaves the stored task_description
			// unchanged.
			if(comments.length() > 0) {
				try {
				    cu.callMethodByReflection(current,
				                              loader,
				                              "setAttributes",
				                              new Class[]{sessionContext.getClass(),
                                                          Collection.class},
				                              new Object[]{sessionContext,
				                                           attr2});
				}
				catch (CmsException ce) {
                    ConnectionPlugin.traceMessage("checkinTask(): "+ce.getMessage(),
	                                              this.getClass().getName());
				    throw ce;
				}
			}
			
			// Check in the task
			try {
			    // The task is completed only after both attribute writes have succeeded.
			    cu.callMethodByReflection(controller,
			                              loader,
			                              "completeTask",
			                              new Class[]{taskClass},
			                              new Object[]{current});
			}
			catch (CmsException ce) {
                ConnectionPlugin.traceMessage("checkinTask(): "+ce.getMessage(),
                                              this.getClass().getName());
			    throw ce;
			}
			
			// For a delimiter of "-" this gives "%name-%version,Status-%status".
			String format = "%name" + delim +"%version" + "," + "Status-"+"%status";
			// The task is already checked in here, so failures while listing related objects are
			// swallowed instead of failing the checkin. taskNum is passed as given and is null
			// when the session's current task was used.
			try {
				this.showTaskRelatedObjects(taskNum,format);
			}
			catch (CmsException ce)
			{
				strobjets = null;
			}
			catch (BlankPasswordException bpe)
			{
				strobjets = null;
			}
		}
		
		if(strobjets != null) {
		    ConnectionPlugin.traceMessage("checkinTask():"+" Returns-"+strobjets.toString(),this.getClass().getName());
			return strobjets.toString();
		}
		ConnectionPlugin.traceMessage("checkinTask():"+" Returns-",this.getClass().getName());
		return "";
	}
	
	/**
	 * This method is to set a default task for the session.Implementation is based on Java API.
	 * @param taskNum - task ID
	 */
	public void setDefaultTask(String taskNum)throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("setDefaultTask():"+" Task Num-"+taskNum,this.getClass().getName());
		
		if (controller == null) {
		    try {
		        this.login();
		    }
		    catch(CmsException ce){
		        throw ce;
		    }
		    catch(BlankPasswordException bpe){
		        throw bpe;
		    }
		}
		
		// Same TaskUtils lookup as in checkinTask. A failure is traced before it is rethrown.
		Object tf = null;
		try {
		    tf = cu.callMethodByReflection(getCmRootImpl(),
		                                   loader,
		                                   "taskUtils",
		                                   noParams);
		    if(tf == null) {
		        ConnectionPlugin.traceMessage("setDefaultTask(): Cannot perform the operation. Null TaskUtils object.",
		                                      this.getClass().getName());
		        throw new CmsException("Cannot perform the operation. Null TaskUtils object.");
		    }
		}
		catch (CmsException ce) {
		    ConnectionPlugin.traceMessage("setDefaultTask(): "+ce.getMessage(),
		                                  this.getClass().getName());
		    throw ce;
		}
		
		Object obj = null;
		try {
		    // The parameter type is declared as String.class, so the lookup does not depend on
		    // taskNum's runtime class.
		    obj = cu.callMethodByReflection(tf,
		                                    loader,
		                                    "getTask",
		                                    new Class[]{sessionContext.getClass(),
                                                        String.class,
		                                                Collection.class},
		                                    new Object[]{sessionContext,
                                                         taskNum,
                                                         (Collection)null});
		    if(tf == null) {
		        ConnectionPlugin.traceMessage("setDefaultTask(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
                                              this.getClass().getName());
		        throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
		    }
		}
		catch (CmsException ce) {
			ConnectionPlugin.traceMessage("setDefaultTask(): "+ce.getMessage(),this.getClass().getName());
			throw ce; 
		}
		
		// This call sits outside any try block, so a CmsException from it propagates without this
		// method's trace line.
		Object newCurrent = cu.callMethodByReflection(obj,
		                                              loader,
		                                              "getControlledObject",
		                                              noParams);
		// The resolved task must exist before it is made current, so setCurrentTask never receives
		// null from this method.
		if(newCurrent == null) {
		    ConnectionPlugin.traceMessage("setDefaultTask(): Cannot perform the operation. Cannot get Task object.",
		                                  this.getClass().getName());
		    throw new CmsException("Cannot perform the operation. Cannot get Task object.");
		}
		
		try {
		    cu.callMethodByReflection(controller,
		                              loader,
		                              "setCurrentTask",
		                              new Class[]{taskClass},
		                              new Object[]{newCurrent});
		}
		catch (CmsException ce) {
		    ConnectionPlugin.traceMessage("setDefaultTask(): "+ce.getMessage(),
		                                  this.getClass().getName());
		    throw ce;
		}
		
		ConnectionPlugin.traceMessage("setDefaultTask():"+" Returns-",this.getClass().getName());
		return;
	}

	/**
	 * This method is to remove default task.Implementation is based on Java API.
	 */
	public void clearDefaultTask()throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("clearDefaultTask(): ",this.getClass().getName());
		
		if (controller == null) {
		    try {
		        this.login();
		    }
		    catch(CmsException ce) {
		        throw ce;
		    }
		    catch(BlankPasswordException bpe) {
		        throw bpe;
		    }
		}
		
		try {
		    // Passing null clears the current task. taskClass supplies the parameter type because
		    // null carries no class.
		    cu.callMethodByReflection(controller,
		                              loader,
		                              "setCurrentTask",
		                              new Class[]{taskClass},
		                              new Object[]{null});
		}
		catch (CmsException ce) {
		    ConnectionPlugin.traceMessage("clearDefaultTask(): "+ce.getMessage(),
		                                  this.getClass().getName());
		    throw ce;
		}
		
		ConnectionPlugin.traceMessage("clearDefaultTask():"+" Returns-",this.getClass().getName());
		return;
	}

	//Sandbox API
		
	/**
	 * This method is to change sandbox.Implementation is based on Java API.
	 * @param newWaPath - new sandbox path
	 * @param fourPartName - project ID
	 */
	public void setWaPath(String newWaPath, String fourPartName)throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("setWaPath():"+" New Path-"+newWaPath+", FP Name-"+fourPartName,this.getClass().getName());
		
		if (controller == null) {
			try {
				this.login();
			} catch(CmsException ce) {
				throw ce;
			} catch(BlankPasswordException bpe) {
				throw bpe;
			}
		}
		
		String name ="";
		String version ="";
		String type ="";
		String instance ="";
		
		// The four-part name is split into its parts before anything else, so a bad name fails
		// before any lookup.
		try {
			name = this.getName(fourPartName);
			version = this.getVersion(fourPartName);
			type = this.getCVType(fourPartName);
			instance = this.getInstance(fourPartName);
		} catch (CmsException ce) {
			throw ce;
		} catch (BlankPasswordException bpe) {
			throw bpe;
		}
		
		// Attributes requested with the identify result.
		String[] queryAttrs = new String[]{"name","version","type","instance"};
		
		Object fac = null;;
		try {
		    fac = cu.callMethodByReflection(getCmRootImpl(),
		                                    loader,
		                                    "controlledObjectUtils",
		                                    noParams);
		    if(fac == null) {
		        ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null ControlledObjectUtils object.",
	                                          this.getClass().getName());
		        throw new CmsException("Cannot perform the operation. Null ControlledObjectUtils object.");
		    }
		}
		catch (CmsException ce) {
		    ConnectionPlugin.traceMessage("setWaPath(): "+ce.getMessage(),this.getClass().getName());
		    throw ce;
		}

        Object objWithAttrs = null;
		try {
		    // This lookup declares the superclass of sessionContext's class, not the class itself,
		    // because the reflective match needs the exact declared type. Arguments go in the
		    // order name, type, version, instance, which differs from the order of the getters
		    // above.
		    objWithAttrs = cu.callMethodByReflection(fac,
		                                             loader,
		                                             "identify",
		                                             new Class[]{sessionContext.getClass().getSuperclass(),
                                                                 String.class,
                                                                 String.class,
                                                                 String.class,    
                                                                 String.class,
		                                                         Collection.class},
                                                     new Object[]{sessionContext,
                                                                  name,
                                                                  type,
                                                                  version,
                                                                  instance,
		                                                          Arrays.asList(queryAttrs)});
		    if(objWithAttrs == null) {
                ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
                                              this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
            }
		}
		catch (CmsException ce) {
		    ConnectionPlugin.traceMessage("setWaPath(): "+ce.getMessage(),this.getClass().getName());
			throw ce;
		}
		
		// The identify result wraps the project; the project itself is taken out here.
		Object proj = cu.callMethodByReflection(objWithAttrs,
		                                        loader,
		                                        "getControlledObject",
		                                        noParams);
		if(proj == null) {
		    ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null Project object.",
		                                  this.getClass().getName());
		    throw new CmsException("Cannot perform the operation. Null Project object.");
		}
		
		try {
		    // The new path is applied in three ordered steps: read the project's work area
		    // properties, set the path on them, then build and execute the command that takes
		    // those properties.
		    Object waProps = cu.callMethodByReflection(proj,
		                                               loader,
		                                               "getWorkAreaProperties",
		                                               sessionContext);
		    if(waProps == null) {
                ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null WorkAreaProperties object.",
                                              this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null WorkAreaProperties object.");
            }
		    // This only changes the properties object. It must happen before the command is built,
		    // because the command is created from waProps.
		    cu.callMethodByReflection(waProps,
		                              loader,
		                              "setWorkAreaPath",
                                      newWaPath);
		    Object cmd = cu.callMethodByReflection(proj,
		                                           loader,
		                                           "getProjectSetWorkAreaPropertiesCmd",
		                                           sessionContext,
		                                           waProps);
		    if(cmd == null) {
                ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null Project.SetWorkAreaPropertiesCmd object.",
                                              this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null Project.SetWorkAreaPropertiesCmd object.");
            }
		    // The command takes effect only when it is executed; without this call the new path is
		    // never applied.
		    cu.callMethodByReflection(cmd,
		                              loader,
		                              "execute",
		                              noParams);
		}
		catch(CmsException ce) {
	        ConnectionPlugin.traceMessage("setWaPath(): "+ce.getMessage(),this.getClass().getName());
	        throw ce;
		}
		
		ConnectionPlugin.traceMessage("setWaPath():"+" Returns-",this.getClass().getName());
		return;
	}

	/**
	 * This method shows the Synergy main window.Implementation is based on Java API.
	 */
	public void showSynergyCm()throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("showSynergyCm(): ",this.getClass().getName());
		
		if (controller == null) {
			try {
				this.login();
			} catch(CmsException ce) {
				throw ce;
			} catch(BlankPasswordException bpe) {
				throw bpe;
			}
		}
		
		try {
		    // Opens the main window through the controller; there is no return value to check.
		    cu.callMethodByReflection(controller,
		                              loader,
		                              "showMainWindow",
		                              noParams);
		}
		catch (CmsException ce) {
		    // toString() traces the exception class as well as its message.
		    ConnectionPlugin.traceMessage("showSynergyCm(): "+ce.toString(), this.getClass().getName());
		    throw ce;
		}
			
		ConnectionPlugin.traceMessage("showSynergyCm():"+" Returns-",this.getClass().getName());
		return;
	}
	
	/**
	 * This method launches History dialog for the project.Implementation is based on Java API.
	 * @param fourPartName - project ID
	 */
	public void showProjectHistory(String fourPartName)throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("showProjectHistory():"+" FP Name-"+fourPartName,this.getClass().getName());
		
		if (controller == null) {
			try {
				this.login();
			}catch(CmsException ce){
				throw ce;
			} catch(BlankPasswordException bpe) {
				throw bpe;
			}
		}
		
		Object tmp = null;
		try {
			// The four-part name is resolved to a wrapper whose controlled object is the project
			// passed to showHistory.
			tmp = this.getControlledObjectFromFourPartName(fourPartName);
			if(tmp == null) {
	            ConnectionPlugin.traceMessage("showProjectHistory(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
                                              this.getClass().getName());
	            throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
	        }
			Object theProject = null;
            theProject = cu.callMethodByReflection(tmp,
                                                   loader,
                                                   "getControlledObject",
                                                   noParams);
            // versionedObjectClass is the declared type, so any controlled object of that type can
            // be shown.
            cu.callMethodByReflection(controller,
                                      loader,
                                      "showHistory",
                                      new Class[]{versionedObjectClass},
                                      new Object[]{theProject});
		}
		catch(CmsException ce) {
			ConnectionPlugin.traceMessage("showProjectHistory(): "+ce.getMessage(), this.getClass().getName());
			throw ce;
		}
		
		ConnectionPlugin.traceMessage("showProjectHistory()"+" Returns-",this.getClass().getName());
		return;
	}
	
	/**
	 * This method launches History dialog for the object.Implementation is based on Java API.
	 * @param fourpartname - object ID
	 */
	public void showObjectHistoryFromFourPartName(String fourpartname)throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName():"+" four part name-"+fourpartname,this.getClass().getName());
		
		if (controller == null) {
			try {
				this.login();
			}catch(CmsException ce){
				throw ce;
			} catch(BlankPasswordException bpe) {
				throw bpe;
			}
		}
		String[] attrsToGet = new String[]{"name"};
		Object obj = null;
		try {
			// The four-part name is resolved and unwrapped in one step. A null controlled object
			// is reported as an internal error.
			obj = cu.callMethodByReflection(this.getControlledObjectFromFourPartName(fourpartname),
			                                loader,
			                                "getControlledObject",
			                                noParams);
            if(obj == null) {
                ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName():Internal error. Null VersionedObject.",
                                              this.getClass().getName());
                throw new CmsException("Internal error. Null VersionedObject.");
            }
            cu.callMethodByReflection(controller,
                                      loader,
                                      "showHistory",
                                      new Class[]{versionedObjectClass},
                                      new Object[]{obj});
		}
		catch(CmsException ce) {
			ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName(): "+ce.toString(),this.getClass().getName());
			throw ce;
		}
		
		ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName():"+" Returns-",this.getClass().getName());
		return;
	}

	/**
	 * This method launches History dialog for the object located at the given path.Implementation is based on Java API.
	 * @param path - object location
	 */
	public void showObjectHistory(String path)throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("showObjectHistory():"+" Path-"+path,this.getClass().getName());
		
		if (controller == null) {
			try {
				this.login();
			}catch(CmsException ce){
				throw ce;
			} catch(BlankPasswordException bpe) {
				throw bpe;
			}
		}
		
		String[] attrsToGet = new String[]{"name"};
		Object vfu = null;
		Object loc = null;
		Object obj = null;
		try {
		    vfu = cu.callMethodByReflection(getCmRootImpl(),
		                                    loader,
		                                    "versionedFileUtils",
		                                    noParams);
		    if(vfu == null) {
	            ConnectionPlugin.traceMessage("showProjectHistory():"+" Cannot perform the operation. Null VersionedFileUtils object.",
                                              this.getClass().getName());
	            throw new CmsException("Cannot perform the operation. Null VersionedFileUtils object.");
	        }
		    // The path is resolved against the work area without a sync, and only the "name"
		    // attribute is requested.
		    loc = cu.callMethodByReflection(vfu,
		                                    loader,
		                                    "getObjectsFromWorkAreaPathNoSync",
		                                    new Class[]{sessionContext.getClass(),
                                                        String.class,
		                                                Collection.class},
		                                    new Object[]{sessionContext,
                                                         path,
                                                         Arrays.asList(attrsToGet)});
		    if(loc == null) {
		        ConnectionPlugin.traceMessage("showProjectHistory():"+" Cannot perform the operation. Null VersionedObjectLocation object.",
                                              this.getClass().getName());
		        throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object.");
		    }
            // The location wraps the versioned object. It is unwrapped and checked for null before
            // the dialog is opened.
            obj = cu.callMethodByReflection(loc,
                                            loader,
                                            "getControlledObject",
                                            noParams);
            if(obj == null) {
                ConnectionPlugin.traceMessage("showProjectHistory():"+" Cannot perform the operation. Null VersionedObject object.",
                                              this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null VersionedObject object.");
            }
            cu.callMethodByReflection(controller,
                                      loader,
                                      "showHistory",
                                      new Class[]{versionedObjectClass},
                                      new Object[]{obj});
		}
		catch(CmsException ce) {
			ConnectionPlugin.traceMessage("showObjectHistory(): "+ce.getMessage(), this.getClass().getName());
			throw ce;
		}
		
		ConnectionPlugin.traceMessage("showObjectHistory():"+" Returns-",this.getClass().getName());
		return;
	}
		
	/**
	 * This method launches properties dialog for the object.Implementation is based on Java API.
	 * @param fourPartName - object ID
	 */
	public void showPropertiesDialogFromFourPartName(String fourPartName)throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName():"+" FP Name-"+fourPartName,this.getClass().getName());
		
		if (controller == null) {
			try {
				this.login();
			}catch(CmsException ce){
				throw ce;
			} catch(BlankPasswordException bpe) {
				throw bpe;
			}
		}
		
		Object tmp = null;
		Object theProject = null;
		try {
			// The four-part name is resolved and unwrapped here. Both the wrapper and the object
			// it holds are checked for null before showProperties is called.
			tmp = this.getControlledObjectFromFourPartName(fourPartName);
			if(tmp == null) {
	              ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName():"+" Cannot perform the operation. Null ControlledObjectWithAttributes object.",
	                                            this.getClass().getName());
	              throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
	        }
            theProject = cu.callMethodByReflection(tmp,
                                                   loader,
                                                   "getControlledObject",
                                                   noParams);
            if(theProject == null) {
              ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName():"+" Cannot perform the operation. Null Project object.",
                                            this.getClass().getName());
              throw new CmsException("Cannot perform the operation. Null Project object.");
            }
            // Uses the same declared type as the history dialogs, so the object is matched as a
            // versioned object.
            cu.callMethodByReflection(controller,
                                      loader,
                                      "showProperties",
                                      new Class[]{versionedObjectClass},
                                      new Object[]{theProject});
		}
		catch(CmsException ce) {
	        ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): "+ce.getMessage(), this.getClass().getName());
	        throw ce;
		}
		
		ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName():"+" Returns-",this.getClass().getName());
		return;
	}

	public void showPropertiesDialogFromWaPath(String waPath) throws CmsException,
	                                                                 BlankPasswordException
	{

		ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): WA Path-" + waPath,
		                              this.getClass().getName());
		// Logs in only while no controller is held. Either login failure reaches the caller
		// unchanged.
		if (controller == null)
		{
			try
			{
				login();
			}
			catch (CmsException e)
			{
				throw e;
			}
			catch (BlankPasswordException e)
			{
				throw e;

			}
		}
		
		final String[] attrsToGet = new String[1];
		attrsToGet[0] = "name";
		
		Object vfu = null;
		Object loc = null;
		Object obj = null;
		
		try
		{
		   vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
		   
		   if (vfu == null)
		   {
			   ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): Cannot perform the operation. Null VersionedFileUtils object.",
						  this.getClass().getName());
		       throw new CmsException("Cannot perform the operation. Null VersionedFileUtils object.");
		   }
		   
		   // Resolves the work-area path to its versioned object, requesting only the name
		   // attribute.
		   loc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", 
				   new Class[] {
		           sessionContext.getClass(),
		           String.class,
		           Collection.class
		       }, 
		       new Object[] {
					   sessionContext,
					   waPath,
					   Arrays.asList(attrsToGet)
		       });
		   
		   if (loc == null)
		   {
			   ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): Cannot perform the operation. Null VersionedObjectLocation object.",
						  this.getClass().getName());
		       throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object.");
		   }
		   
		   obj = cu.callMethodByReflection(loc, loader, "getControlledObject", noParams);
		   if (obj == null)
		   {
			   ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): Cannot perform the operation. Null VersionedObject object.",
						  this.getClass().getName());
		       throw new CmsException("Cannot perform the operation. Null VersionedObject object.");
		   }
           
           // showProperties receives the object unwrapped from the location, not the location
           // itself.
           cu.callMethodByReflection(controller, loader, "showProperties", obj);
           
		}
		catch(CmsException e)
		{
			ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): " + e.getMessage(),
					  this.getClass().getName());
		    throw e;
		}
		ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): Returns-",
				  this.getClass().getName());
	}
	
	public void showTaskProperties(String taskNum) throws CmsException, BlankPasswordException 
	{
		ConnectionPlugin.traceMessage("showTaskProperties(): Task Number-" + taskNum,
		                              this.getClass().getName());
		// Logs in only while no controller is held, as in the other entry points.
		if (controller == null)
		{
			try
			{
				login();
			}
			catch (CmsException e)
			{
				throw e;
			}
			catch (BlankPasswordException e)
			{
				throw e;

			}
		}
		
		Object tf = null;
		Object current = null;
		Object theTask = null;
		
		try
		{
		   tf = cu.callMethodByReflection(getCmRootImpl(), loader, "taskUtils", noParams);
		   
		   if (tf == null)
		   {
			   ConnectionPlugin.traceMessage("showTaskProperties(): Cannot perform the operation. Null showTaskProperties object.",
						  this.getClass().getName());
		       throw new CmsException("Cannot perform the operation. Null showTaskProperties object.");
		   }
		   
		   // No attribute collection is passed, since only the controlled object is used
		   // afterwards.
		   current = cu.callMethodByReflection(tf, loader, "getTask", 
				   new Class[] {
		           sessionContext.getClass(),
		           String.class,
		           Collection.class
		       }, 
		       new Object[] {
					   sessionContext,
					   taskNum,
					   null
		       });
		   
		   if (current == null)
		   {
			   ConnectionPlugin.traceMessage("showTaskProperties(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
						  this.getClass().getName());
		       throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
		   }
		   
		   theTask = cu.callMethodByReflection(current, loader, "getControlledObject", noParams);
		   if (theTask == null)
		   {
			   ConnectionPlugin.traceMessage("showTaskProperties(): Cannot perform the operation. Null Task object.",
						  this.getClass().getName());
		       throw new CmsException("Cannot perform the operation. Null Task object.");
		   }
           
           // The task shown is the object unwrapped from the lookup result.
           cu.callMethodByReflection(controller, loader, "showProperties", theTask);
           
		}
		catch(CmsException e)
		{
			ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): " + e.getMessage(),
					  this.getClass().getName());
		    throw e;
		}
		ConnectionPlugin.traceMessage("showTaskProperties():  Returns-",
				  this.getClass().getName()); 
	}
	
	public boolean hasMaintainedWorkArea(String projectfourpartname) throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage("hasMaintainedWorkArea(): Fp Name-" + projectfourpartname,
		                              this.getClass().getName());
		
		boolean ret = false;
		// Logs in only while no controller is held. ret stays false unless the project's work-area
		// properties are read.
		if (controller == null)
		{
			try
			{
				login();
			}
			catch (CmsException e)
			{
				throw e;
			}
			catch (BlankPasswordException e)
			{
				throw e;

			}

		}
		
		// The four-part name is split into its parts here; they feed identify below.
		String name = getName(projectfourpartname);
		String version = getVersion(projectfourpartname);
		String type = getCVType(projectfourpartname);
		String instance = getInstance(projectfourpartname);
		
		final String[] attrsToGet = new String[4];
		attrsToGet[0] = "name";
		attrsToGet[1] = "version";
		attrsToGet[2] = "type";
		attrsToGet[3] = "instance";
		
		Object fac = null;
		Object objWithAttrs = null;
		Object theProject = null;
		
		try
		{
		   fac = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
		   
		   if (fac == null)
		   {
			   ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectUtils object.",
						  this.getClass().getName());
		       throw new CmsException("Cannot perform the operation. Null ControlledObjectUtils object.");
		   }
		   
		   // Arguments go in the order name, type, version, instance, which is not the order the
		   // parts are read above. Swapping type and version identifies a different object.
		   objWithAttrs = cu.callMethodByReflection(fac, loader, "identify", 
				   new Class[] { 
		           sessionContext.getClass(),
		           String.class,
		           String.class,
		           String.class,
		           String.class,
		           Collection.class
		       }, 
		       new Object[] {
					   sessionContext,
					   name ,
					   type ,
					   version ,
					   instance ,
					   Arrays.asList(attrsToGet)
		       });
		   
		   if (objWithAttrs == null)
		   {
			   ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
						  this.getClass().getName());
		       throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
		   }
		   
		   theProject = cu.callMethodByReflection(objWithAttrs, loader, "getControlledObject", noParams);
		   if (theProject == null)
		   {
			   ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null Project object.",
						  this.getClass().getName());
		       throw new CmsException("Cannot perform the operation. Null Project object.");
		   }
           
           Object wp = cu.callMethodByReflection(theProject, loader, "getWorkAreaProperties", sessionContext);
           // The Boolean result is unboxed, so a null return from getMaintainWorkArea raises
           // NullPointerException.
           ret = (Boolean) cu.callMethodByReflection(wp, loader, "getMaintainWorkArea", noParams);
           
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("showWA(): " + e.getMessage(),
					  this.getClass().getName());
		    throw e;
		}
		
		ConnectionPlugin.traceMessage("hasMaintainedWorkArea(): Returns-" + ret,
				  this.getClass().getName());
		
		return ret;
	}
		
	public String showWA(String fourPartName) throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage("showWA(): Fp Name-" + fourPartName,
		                              this.getClass().getName());

		if (controller == null)
		{
			try
			{
				login();
			}
			catch (CmsException e)
			{
				throw e;
			}
			catch (BlankPasswordException e)
			{
				throw e;

			}

		}
		
		String name = getName(fourPartName);
		String version = getVersion(fourPartName);
		String type = getCVType(fourPartName);
		String instance = getInstance(fourPartName);
		
		final String[] attrsToGet = new String[4];
		attrsToGet[0] = "name";
		attrsToGet[1] = "version";
		attrsToGet[2] = "type";
		attrsToGet[3] = "instance";
		
		Object fac = null;
		Object objWithAttrs = null;
		Object theProject = null;
		String waPath = "";
		Object rootDir = null;
		Object rootDirObj = null;
		
		try
		{
		   fac = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
		   
		   if (fac == null)
		   {
			   ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectUtils object.",
						  this.getClass().getName());
		       throw new CmsException("Cannot perform the operation. Null ControlledObjectUtils object.");
		   }
		   
		   // The first parameter type is the superclass of the session context's runtime class, so
		   // the identify signature looked up must declare that supertype rather than the concrete
		   // class.
		   objWithAttrs = cu.callMethodByReflection(fac, loader, "identify", 
				   new Class[] { 
		           sessionContext.getClass().getSuperclass(),
		           String.class,
		           String.class,
		           String.class,
		           String.class,
		           Collection.class
		       }, 
		       new Object[] {
					   sessionContext,
					   name ,
					   type ,
					   version ,
					   instance ,
					   Arrays.asList(attrsToGet)
		       });
		   
		   if (objWithAttrs == null)
		   {
			   ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
						  this.getClass().getName());
		       throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
		   }
		   
		   theProject = cu.callMethodByReflection(objWithAttrs, loader, "getControlledObject", noParams);
		   if (theProject == null)
		   {
			   ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null Project object.",
						  this.getClass().getName());
		       throw new CmsException("Cannot perform the operation. Null Project object.");
		   }
           
		   // No attribute collection is passed. The result wraps the root directory and is
		   // unwrapped below before its path is asked for.
		   rootDir = cu.callMethodByReflection(theProject, loader, "getRootDirectory", 
				   new Class[] {
						   sessionContext.getClass(),
				           Collection.class
				       }, 
				       new Object[] {
				    	   sessionContext,
				    	   null
				    });
		   
           if (rootDir == null)
		   {
			   ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
						  this.getClass().getName());
		       throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
		   }
           
           rootDirObj = cu.callMethodByReflection(rootDir, loader, "getControlledObject", noParams);
           if (rootDirObj == null)
		   {
			   ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null rootDirObj object.",
						  this.getClass().getName());
		       throw new CmsException("Cannot perform the operation. Null rootDirObj object.");
		   }
           
           // The second parameter type is projectClass rather than theProject.getClass(), so the
           // lookup uses that declared type. The result is then cut at its last separator of the
           // local platform: with "/" as separator, "/ws/proj/proj" becomes "/ws/proj".
           waPath = (String) cu.callMethodByReflection(rootDirObj, loader, "getWorkAreaPath", 
				   new Class[] {
						   sessionContext.getClass(),
						   projectClass
				       }, 
				   new Object[] {
				    	   sessionContext,
				    	   theProject
				    });
           
           if (waPath == null || waPath.lastIndexOf(System.getProperty("file.separator")) < 0)
		   {
		       throw new CmsException("Cannot perform the operation. Null or invalid work area path.");
		   }
           // Drop the last path element of the root directory's path
           waPath = waPath.substring(0, waPath.lastIndexOf(System.getProperty("file.separator")));
           
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("showWA(): " + e.getMessage(),
					  this.getClass().getName());
		    throw e;
		}
		
		ConnectionPlugin.traceMessage("showWA(): Returns-" + waPath,
				  this.getClass().getName());
		
		return waPath;
	}

	public String[] showTaskRelatedObjects(String taskNum, String format) throws CmsException,
	                                                                             BlankPasswordException
	{
		ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Tak num-" + taskNum +
		                              ", Format-" + format,
		                              this.getClass().getName());
		if (controller == null)
		{
			try
			{
				login();
			}
			catch (CmsException e)
			{
				throw e;
			}
			catch (BlankPasswordException e)
			{
				throw e;

			}
		}
		
		// This check runs only after login, so null arguments still cause a login before being
		// rejected.
		if ((taskNum == null) || (format == null))
		{
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Invalid parameteres passed. Null parameters",
					  this.getClass().getName()); 
			throw new CmsException("Invalid parameteres passed. Null parameters");
		}
		
		final String[] attrs = new String[4];
		attrs[0] = "name";
		attrs[1] = "version";
		attrs[2] = "type";
		attrs[3] = "instance";
		
		Object current = null;
		
		if (taskNum == null)
		{
			try
			{
			   current = getCurrentTask();
			}
			catch (CmsException e)
	   		{
				ConnectionPlugin.traceMessage("showTaskRelatedObjects(): " + e.getMessage(),
	  					  this.getClass().getName());
	   	    	throw e;
	   		}
		}
		else
		{
			Object tf = null;
			
			try
			{
			   tf = cu.callMethodByReflection(getCmRootImpl(), loader, "taskUtils", noParams);
			   
			   if (tf == null)
			   {
				   ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Cannot get objects associated with task. Null TaskUtils object",
							  this.getClass().getName());
			       throw new CmsException("Cannot get objects associated with task. Null TaskUtils object");
			   }
			   
			   current = cu.callMethodByReflection(tf, loader, "getTask", 
					   new Class[] {
			           sessionContext.getClass(),
			           String.class,
			           Collection.class
			       }, 
			       new Object[] {
						   sessionContext,
						   taskNum,
						   null
			       });
			   
			   current = cu.callMethodByReflection(current, loader, "getControlledObject", noParams);
			   if (current == null)
			   {
				   ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Cannot get objects associated with task. Null Task object",
							  this.getClass().getName());
			       throw new CmsException("Cannot get objects associated with task. Null Task object");
			   }
			}
			catch (CmsException e)
			{
				ConnectionPlugin.traceMessage("showTaskRelatedObjects(): " + e.getMessage(),
						  this.getClass().getName());
			    throw e;
			}
		}
				
		Map taskAttrs = null;
		
		try
		{
			// getAttributes is looked up with the session context's superclass as its first
			// parameter type, while the argument passed is the session context itself.
			taskAttrs = (Map) cu.callMethodByReflection(current, loader, "getAttributes",
					   new Class[] {
			           sessionContext.getClass().getSuperclass(),
			           Collection.class
			       }, 
			       new Object[] {
						   sessionContext,
						   Arrays.asList(attrs)
			       });
			
			if (taskAttrs == null)
			{
				ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Cannot get objects associated with task. Null Attribute objects",
						  this.getClass().getName());
			    throw new CmsException("Cannot get objects associated with task. Null Attribute objects");
			}
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): " + e.getMessage(),
					  this.getClass().getName());
		    throw e;
		}
		
		// Each attribute is optional; a missing one stays an empty string, so the four-part name
		// never contains "null".
		String name = "";
		if (taskAttrs.get("name") != null)
		{
			name = (String) cu.callMethodByReflection(taskAttrs.get("name"), loader, "getValue", noParams);
		}
		
		String version = "";
		if (taskAttrs.get("version") != null)
		{
			version = (String) cu.callMethodByReflection(taskAttrs.get("version"), loader, "getValue", noParams);
		}
		
		String type = "";
		if (taskAttrs.get("type") != null)
		{
			type = (String) cu.callMethodByReflection(taskAttrs.get("type"), loader, "getValue", noParams);
		}
		
		String instance = "";
		if (taskAttrs.get("instance") != null)
		{
			instance = (String) cu.callMethodByReflection(taskAttrs.get("instance"), loader, "getValue", noParams);
		}
		
		String fourPartName = "";
		
		try
		{
			// Joins name, the version delimiter, version, type and instance, the last three
			// separated by colons. With delimiter "-" and attributes "a", "1", "task", "x" this
			// gives "a-1:task:x", and an absent type and instance give "a-1::". getVersionDelim
			// can fail with either exception, which is traced and rethrown.
			fourPartName = name + getVersionDelim() + version + ":"
			+ type + ":" + instance;
		}
		catch(BlankPasswordException e)
		{
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): ",
					this.getClass().getName());
			throw e;
			
		}
		catch(CmsException e)
		{
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): ",
						this.getClass().getName());
			throw e;
		}
		
		// The four-part name is placed inside single quotes, for example
		// is_associated_cv_of('a-1:task:x').
		String qString = "is_associated_cv_of('" + fourPartName + "')";
		Object fac = null;
		
		try
		{
		   fac = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
		   
		   if (fac == null)
			{
				ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Cannot get objects associated with task. Null ControlledObjectUtils object",
						  this.getClass().getName());
			    throw new CmsException("Cannot get objects associated with task. Null ControlledObjectUtils object");
			}
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): " + e.getMessage(),
					  this.getClass().getName());
		    throw e;
		}
		
		List results = null;
		
		try
		{
		   // Rows come back in the caller's format. A null list returns null at once, skipping the
		   // closing trace. An empty list yields a zero-length array.
		   results =  (List) cu.callMethodByReflection(fac, loader, "queryFormatted", sessionContext, qString,
				   format);
		   
		   if (results == null)
		   {
		       return null;
		   }
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): " + e.getMessage(),
					  this.getClass().getName());
		    throw e;
		}
		
		String[] retval = new String[results.size()];
		
		for (int i = 0; i < results.size(); i++)
		{
			// Every row must be a String; any other element type raises ClassCastException.
			retval[i] = (String) results.get(i);
		}
		
		ConnectionPlugin.traceMessage("showTaskRelatedObjects() Returns-" + retval,
				  this.getClass().getName());
		
		return retval;
	}

	/*
	 * Classes resolved via reflection.
	 */

	@Override
	public SynergyAttachment[] getAllAttachmentsFromTask(String tasknumber) throws CmsException, BlankPasswordException {
		// A null controller means no login has happened yet. login() failures are rethrown
		// unchanged, so callers see the same CmsException or BlankPasswordException.
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				//-- Could not connect to database. Throw out an exception
				throw e;
			} catch (BlankPasswordException e) {
				//-- No password was supplied. Throw out an exception
				throw e;
			}
		}

		// Checked after login, so a missing task number is reported only once a session exists.
		if (tasknumber == null || tasknumber.length() == 0) {
			throw new CmsException("Task number must be specified when attaching a Mylyn context to a task");
		} else {
			Object tf = null;
			Object cmRootImpl = getCmRootImpl();
			tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
			if (tf == null) {
				ConnectionPlugin.traceMessage("attachMylynContextToTask(): Cannot get objects associated with task. Null TaskUtils object",
						this.getClass().getName());
				throw new CmsException("Cannot identify task" + tasknumber + ". Null TaskUtils object");
			}

			//-- Set up list of attributes to get
			List<String> attrsToFetch = new ArrayList<String>();
			attrsToFetch.add("name");
			attrsToFetch.add("version");
			attrsToFetch.add("type");
			attrsToFetch.add("instance");
			attrsToFetch.add("content_type");
			attrsToFetch.add("owner");
			attrsToFetch.add("create_time");
			attrsToFetch.add("description");
			attrsToFetch.add("size");

			//-- Get delimiter used to separate object name and version
			String delim;
			delim = getVersionDelim();

			// sessionContext must be non-null here because its runtime class is used as the first
			// parameter type. The same holds for every call below that passes
			// sessionContext.getClass().
			Object currentWithAttrs = cu.callMethodByReflection(tf, loader, "getTask", new Class[] { sessionContext.getClass(), String.class,
					java.util.Collection.class }, new Object[] { sessionContext, tasknumber, attrsToFetch });
			if (currentWithAttrs == null) {
				ConnectionPlugin.traceMessage("attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
						this.getClass().getName());
				throw new CmsException("Cannot identify task" + tasknumber + ".");
			}
			Object theTask = cu.callMethodByReflection(currentWithAttrs, loader, "getControlledObject", noParams);
			if (theTask == null) {
				ConnectionPlugin.traceMessage("attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
						this.getClass().getName());
				throw new CmsException("Cannot identify task" + tasknumber + ".");
			}
			// The attribute map is keyed by the names in attrsToFetch. The name, version, type and
			// instance entries below are assumed to be present.
			Map taskAttrs = (Map) cu.callMethodByReflection(currentWithAttrs, loader, "getAttributes", noParams);

			Object voUtils = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedObjectUtils", noParams);
			// Builds the task's four-part name as name, delim, version, ":", type, ":", instance.
			// For example, name "ctx", delim "~", version "1", type "task" and instance "x" give
			// "ctx~1:task:x".
			StringBuilder taskFpName = new StringBuilder();
			Object nameAttr = taskAttrs.get("name");
			Object versionAttr = taskAttrs.get("version");
			Object typeAttr = taskAttrs.get("type");
			Object instanceAttr = taskAttrs.get("instance");
			taskFpName.append((cu.callMethodByReflection(nameAttr, loader, "getValue", noParams)).toString());
			taskFpName.append(delim);
			taskFpName.append((cu.callMethodByReflection(versionAttr, loader, "getValue", noParams)).toString());
			taskFpName.append(":");
			taskFpName.append((cu.callMethodByReflection(typeAttr, loader, "getValue", noParams)).toString());
			taskFpName.append(":");
			taskFpName.append((cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams)).toString());

			StringBuilder qString = new StringBuilder();
			// The query selects the objects linked to this task as Mylyn contexts.
			qString.append("is_associated_mylyn_context_of('");
			qString.append(taskFpName);
			qString.append("')");

			List mylynContextAttachments = (List) cu.callMethodByReflection(voUtils, loader, "queryObjects", new Class[] { sessionContext.getClass(),
					String.class, java.util.Collection.class }, new Object[] { sessionContext, qString.toString(), attrsToFetch });

			// One attachment per queried object, in query order. An empty result gives an empty
			// array.
			SynergyAttachment[] synergyAttachments = new SynergyAttachment[mylynContextAttachments.size()];
			for (int i = 0; i < synergyAttachments.length; i++) {
				SynergyAttachment attachment = new SynergyAttachment();
				Object attrMap = cu.callMethodByReflection(mylynContextAttachments.get(i), loader, "getAttributes", noParams);
				Map map = (Map) attrMap;
				Object name = map.get("name");
				Object valObjName = cu.callMethodByReflection(name, loader, "getValue", noParams);
				Object type = map.get("type");
				Object valObjType = cu.callMethodByReflection(type, loader, "getValue", noParams);
				Object owner = map.get("owner");
				Object valObjOwner = cu.callMethodByReflection(owner, loader, "getValue", noParams);
				Object createTime = map.get("create_time");
				Object valObjCreatetime = cu.callMethodByReflection(createTime, loader, "getValue", noParams);
				Object contentType = map.get("content_type");
				Object valObjContentType = cu.callMethodByReflection(contentType, loader, "getValue", noParams);
				Object description = map.get("description");
				// description and size are optional and are added only when the map holds them.
				// The other five attributes are read unconditionally.
				if (description != null) {
					Object valObjDescription = cu.callMethodByReflection(description, loader, "getValue", noParams);
					attachment.addAttribute("description", valObjDescription.toString());
				}
				Object size = map.get("size");
				if (size != null) {
					Object valObjSize = cu.callMethodByReflection(size, loader, "getValue", noParams);
					attachment.addAttribute("size", valObjSize.toString());
				}

				// The object name is stored under "filename" and create_time under "createtime".
				// These keys differ from the CM attribute names.
				attachment.addAttribute("filename", valObjName.toString());
				attachment.addAttribute("type", valObjType.toString());
				attachment.addAttribute("owner", valObjOwner.toString());
				attachment.addAttribute("createtime", valObjCreatetime.toString());
				attachment.addAttribute("content_type", valObjContentType.toString());
				synergyAttachments[i] = attachment;
			}

			return synergyAttachments;
		}
	}

	@Override
	public void syncWorkArea(String path, List<String> ignoredResources) throws CmsException, BlankPasswordException {
		// The ignore list is not passed on. The path is handled exactly as the four-part name in
		// syncWorkArea(String).
		syncWorkArea(path);
	}

	@Override
	public void syncWorkArea(String fpname) throws CmsException, BlankPasswordException {
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				//-- Could not connect to database. Throw out an exception
				throw e;
			} catch (BlankPasswordException e) {
				//-- No password was supplied. Throw out an exception
				throw e;
			}
		}

		Object theProject = null;
		Object pobj = null;

		/*
		 * Use the four part name to get the project object
		 */
		try {

			// fpname is a project four-part name. A null lookup result is turned into a
			// CmsException.
			pobj = getControlledObjectFromFourPartName(fpname);

			if (pobj == null) {
				ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from project fp name." + " Null ObjectWithAttributes object.",
						this.getClass().getName());
				throw new CmsException("Failed to get object from project fp name." + " Null ObjectWithAttributes object.");
			}
		} catch (BlankPasswordException e) {

			ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from project fp name." + e.toString(), this.getClass().getName());
			throw e;
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from project fp name." + e.toString(), this.getClass().getName());
			throw e;
		}

		// pobj wraps the object with its attributes. sync needs the controlled project object
		// itself.
		theProject = cu.callMethodByReflection(pobj, loader, "getControlledObject", noParams);
		if (theProject == null) {
			ConnectionPlugin.traceMessage("doDirCmd(): Failed to get Project object. " + "Null Project object.", this.getClass().getName());
			throw new CmsException("Failed to get project from ObjectWithAttributes. Null ObjectWithAttributes.");
		}

		//-- Sync work area
		try {

			// projectClass must already be resolved, since it is the declared parameter type of
			// sync.
			cu.callMethodByReflection(controller, loader, "sync", new Class[] { projectClass }, new Object[] { theProject });

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("reconcileUDB(): " + e.getMessage(), this.getClass().getName());
			throw e; // Throw an CmsException, so that the caller knows about the error
		}

	}

	@Override
	public void reconcileUWA(String path, boolean ignoreUncontrolled, boolean recurseTree, IProgressMonitor monitor) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("reconcileUWA(): Path-" + path + ", Ignore Uncontrolled-" + ignoreUncontrolled, this.getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				//-- Could not connect to database. Throw out an exception
				throw e;
			} catch (BlankPasswordException e) {
				//-- No password was supplied. Throw out an exception
				throw e;
			}
		}

		Object vfu = null;
		Object vObjLoc = null;
		Object obj = null;
		Object proj = null;
		Object waConfList = null;
		String[] objAttrs = new String[] { "name" };

		try {
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin
						.traceMessage("reconcileUWA(): Cannot sync work area. Null VersionedFileUtils object", this.getClass().getName());
				throw new CmsException("Cannot sync work area. Null VersionedFileUtils object");
			}

			// Resolves the work-area path to its controlled object and owning project, fetching
			// only "name".
			vObjLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath", new Class[] { sessionContext.getClass(), String.class,
					java.util.Collection.class }, new Object[] { sessionContext, path, Arrays.asList(objAttrs) });

			if (vObjLoc == null) {
				ConnectionPlugin.traceMessage("reconcileUWA(): Cannot sync work area. Null VersionedObjectLocation object", this.getClass().getName());
				throw new CmsException("Cannot sync work area. Null VersionedObjectLocation object");
			}

			obj = cu.callMethodByReflection(vObjLoc, loader, "getControlledObject", noParams);
			if (obj == null) {
				ConnectionPlugin.traceMessage("reconcileUWA(): Cannot sync work area. Null VersionedObject object", this.getClass().getName());
				throw new CmsException("Cannot sync work area. Null VersionedObject object");
			}

			proj = cu.callMethodByReflection(vObjLoc, loader, "getProject", noParams);
			if (proj == null) {
				ConnectionPlugin.traceMessage("reconcileUWA(): Cannot sync work area. Null Project object", this.getClass().getName());
				throw new CmsException("Cannot sync work area. Null Project object");
			}

			Object waCmd = cu.callMethodByReflection(proj, loader, "getProjectGetWorkAreaConflictsCmd", sessionContext);
			if (waCmd == null) {
				ConnectionPlugin.traceMessage("reconcileUWA(): Cannot sync work area. Null Project.GetWorkAreaConflictsCmd object", this.getClass()
						.getName());
				throw new CmsException("Cannot sync work area. Null Project.GetWorkAreaConflictsCmd object");
			}

			//-- Set batch options for command
			cu.callMethodByReflection(waCmd, loader, "setStartingMember", new Class[] { versionedObjectClass }, new Object[] { obj });
			// Missing files are always checked, whatever the caller's flags.
			cu.callMethodByReflection(waCmd, loader, "setCheckForMissingFiles", new Class[] { boolean.class }, new Object[] { true });

			cu.callMethodByReflection(waCmd, loader, "setRecurse", new Class[] { boolean.class }, new Object[] { recurseTree });

			// ignoreUncontrolled is inverted: true turns off the uncontrolled-file check.
			if (ignoreUncontrolled == true) {

				cu.callMethodByReflection(waCmd, loader, "setCheckForUncontrolledFiles", new Class[] { boolean.class }, new Object[] { false });

			} else {
				cu.callMethodByReflection(waCmd, loader, "setCheckForUncontrolledFiles", new Class[] { boolean.class }, new Object[] { true });
			}

			//-- Add necessary listeners to monitor batch commands
			CMSMessageListener listener = new CMSMessageListener();
			// The listeners are proxies created with the API's class loader so they implement its
			// listener interfaces. CMSMessageListener and CMSProgressListener act as the
			// invocation handlers.
			Object listenerProxy = Proxy.newProxyInstance(loader, new Class[] { messageListenerClass }, listener);
			// Progress events from the batch command are forwarded to the Eclipse monitor.
			CMSProgressListener plistener = new CMSProgressListener(monitor);
			Object plistenerProxy = Proxy.newProxyInstance(loader, new Class[] { progressListenerClass }, plistener);
			cu.callMethodByReflection(waCmd, loader, "addMessageListener", new Class[] { messageListenerClass }, new Object[] { listenerProxy });
			cu.callMethodByReflection(waCmd, loader, "addProgressListener", new Class[] { progressListenerClass }, new Object[] { plistenerProxy });

			//-- Run batch
			waConfList = (List) cu.callMethodByReflection(waCmd, loader, "execute", noParams);

			if (waConfList == null) {
				ConnectionPlugin.traceMessage("reconcileUWA(): Cannot sync work area. Null WorkAreaConflictList object", this.getClass().getName());
				throw new CmsException("Cannot sync work area. Null WorkAreaConflictList object");
			}

			//-- Update work area from database
			cu.callMethodByReflection(waConfList, loader, "updateWorkAreaFromDatabase", sessionContext);

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("reconcileUWA(): " + e.getMessage(), this.getClass().getName());
			throw e; // Throw an CmsException, so that the caller knows about the error
		}

		ConnectionPlugin.traceMessage("reconcileUWA() Returns-", this.getClass().getName());
	}

	@Override
	public void reconcileUDB(String path, ArrayList ignoredfiles, boolean ignoreUncontrolled, boolean recurseTree, IProgressMonitor monitor)
			throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("reconcileUDB(): Path-" + path + ", Ignored Files-" + ignoredfiles + ", IgnoreUncontrolled-" + ignoreUncontrolled,
				this.getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				//-- Could not connect to database. Throw out an exception
				throw e;
			} catch (BlankPasswordException e) {
				//-- No password was supplied. Throw out an exception
				throw e;
			}
		}

		//-- Set up list of attributes to get
		String[] objAttrs = new String[] { "name" };

		// Holds each ignore entry as text while the set is built.
		String ignoreStr;
		Object vfu = null;
		Object vObjLoc = null;
		Object obj = null;
		Object proj = null;
		Object waCmd = null;

		try {
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin.traceMessage("reconcileUDB(): Cannot update database from work area. " + "Null VersionedFileUtils object",
						this.getClass().getName());
				throw new CmsException("Cannot update database from work area. " + "Null VersionedFileUtils object");
			}

			vObjLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath", new Class[] { sessionContext.getClass(), String.class,
					java.util.Collection.class }, new Object[] { sessionContext, path, Arrays.asList(objAttrs) });
			if (vObjLoc == null) {
				ConnectionPlugin.traceMessage("reconcileUDB(): Cannot update database from work area. " + "Null VersionedObjectLocation object",
						this.getClass().getName());
				throw new CmsException("Cannot update database from work area. " + "Null VersionedObjectLocation object");
			}

			obj = cu.callMethodByReflection(vObjLoc, loader, "getControlledObject", noParams);
			if (obj == null) {
				ConnectionPlugin.traceMessage("reconcileUDB(): Cannot update database from work area. " + "Null VersionedObjectLocation object",
						this.getClass().getName());
				throw new CmsException("Cannot update database from work area. " + "Null VersionedObjectLocation object");
			}

			proj = cu.callMethodByReflection(vObjLoc, loader, "getProject", noParams);
			if (proj == null) {
				ConnectionPlugin.traceMessage("reconcileUDB(): Cannot update database from work area. " + "Null Project object",
						this.getClass().getName());
				throw new CmsException("Cannot update database from work area. " + "Null Project object");
			}

			waCmd = cu.callMethodByReflection(proj, loader, "getProjectGetWorkAreaConflictsCmd", sessionContext);
			if (waCmd == null) {
				ConnectionPlugin.traceMessage("reconcileUDB(): Cannot update database from work area. " + "Null GetWorkAreaConflictsCmd object",
						this.getClass().getName());
				throw new CmsException("Cannot update database from work area. " + "Null GetWorkAreaConflictsCmd object");
			}

			//-- Set batch options for command
			cu.callMethodByReflection(waCmd, loader, "setStartingMember", new Class[] { versionedObjectClass }, new Object[] { obj });
			cu.callMethodByReflection(waCmd, loader, "setCheckForMissingFiles", new Class[] { boolean.class }, new Object[] { true });

			if (ignoreUncontrolled == true) {
				cu.callMethodByReflection(waCmd, loader, "setCheckForUncontrolledFiles", new Class[] { boolean.class }, new Object[] { false });
			}

			else {
				cu.callMethodByReflection(waCmd, loader, "setCheckForUncontrolledFiles", new Class[] { boolean.class }, new Object[] { true });
			}

			//-- Go through list of ignore resources and build HashSet
			Set<String> ignoredResources = new HashSet<String>();

			// ignoredfiles must not be null. Each element is converted with toString, and the set
			// drops duplicate patterns.
			for (int ind = 0; ind < ignoredfiles.size(); ++ind) {
				ignoreStr = ignoredfiles.get(ind).toString();
				ConnectionPlugin.traceMessage("Sync - update DB Ignoring pattern " + ignoreStr, this.getClass().getName());
				ignoredResources.add(ignoreStr);
			}

			// setIgnoredFiles is called only when at least one pattern exists. An empty list
			// leaves the command's own setting in place.
			if (ignoredResources.size() > 0) {
				cu.callMethodByReflection(waCmd, loader, "setIgnoredFiles", new Class[] { java.util.Collection.class }, new Object[] { ignoredResources });
			}

			//-- Set option for recursing tree
			cu.callMethodByReflection(waCmd, loader, "setRecurse", new Class[] { boolean.class }, new Object[] { recurseTree });

			//-- Add necessary listeners to monitor batch commands
			CMSMessageListener listener = new CMSMessageListener();
			Object listenerProxy = Proxy.newProxyInstance(loader, new Class[] { messageListenerClass }, listener);
			CMSProgressListener plistener = new CMSProgressListener(monitor);
			Object plistenerProxy = Proxy.newProxyInstance(loader, new Class[] { progressListenerClass }, plistener);
			cu.callMethodByReflection(waCmd, loader, "addMessageListener", new Class[] { messageListenerClass }, new Object[] { listenerProxy });
			cu.callMethodByReflection(waCmd, loader, "addProgressListener", new Class[] { progressListenerClass }, new Object[] { plistenerProxy });

			//-- Run batch
			Object waConfList;
			waConfList = (List) cu.callMethodByReflection(waCmd, loader, "execute", noParams);

			if (waConfList == null) {
				ConnectionPlugin.traceMessage("reconcileUDB(): Cannot update database from work area. " + "Null WorkAreaConflictList object",
						this.getClass().getName());
				throw new CmsException("Cannot update database from work area. " + "Null WorkAreaConflictList object");
			}

			// The current task is checked only after the conflict scan has run. Without a task, no
			// database update takes place.
			Object current = getCurrentTask();
			if (current == null) {
				ConnectionPlugin.traceMessage("reconcileUDB(): Cannot update database from work area, current task is not set. Null Task object", this
						.getClass().getName());
				throw new CmsException("Cannot update database from work area, current task is not set. " + "Null Task object");
			}

			// Database changes from the work area are made under the current task.
			cu.callMethodByReflection(waConfList, loader, "updateDatabaseFromWorkArea", sessionContext, current);

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("reconcileUDB(): " + e.getMessage(), this.getClass().getName());
			throw e; // Throw an CmsException, so that the caller knows about the error
		}

		ConnectionPlugin.traceMessage("sync(): reconcileUDB-", this.getClass().getName());
	}

	/**
	 * Runs the work-area conflicts command for the project named by fourPartName, reporting
	 * messages and progress to listeners tied to monitor.
	 */
	public void sync(String fourPartName, IProgressMonitor monitor)
	throws CmsException, BlankPasswordException {
		ConnectionPlugin
				.traceMessage("sync(): FP Name-" + fourPartName,
						getClass().getName());
		// The login happens lazily on first use, and its failures propagate unchanged.
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		String name = "";
		String version = "";
		String type = "";
		String instance = "";
		Object fac = null;
		Object objWithAttrs = null;
		Object proj = null;
		Object waConfCmd = null;
		// Splitting the four-part name can fail before any server call is made. Both exception
		// types are rethrown unchanged.
		try {
			name = getName(fourPartName);
			version = getVersion(fourPartName);
			type = getCVType(fourPartName);
			instance = getInstance(fourPartName);
		} catch (BlankPasswordException e) {
			throw e;
		} catch (CmsException e) {
			throw e;
		}
		String objAttrs[] = { "name", "version", "type", "instance" };

		CMSMessageListener listener = new CMSMessageListener();
		// The proxy interfaces come from the connection's class loader, so the proxies can be
		// passed to the command's add and remove listener methods. Every call on a proxy is handed
		// to the CMSMessageListener, which acts as the invocation handler.
		Object listenerProxy = Proxy.newProxyInstance(loader,
				new Class[] { messageListenerClass }, listener);
		CMSProgressListener plistener = new CMSProgressListener(monitor);
		Object plistenerProxy = Proxy.newProxyInstance(loader,
				new Class[] { progressListenerClass }, plistener);
		try {
			fac = cu.callMethodByReflection(getCmRootImpl(), loader,
					"controlledObjectUtils", noParams);
			if (fac == null) {
				ConnectionPlugin
						.traceMessage(
								"sync(): Cannot sync project. Null ControlledObjectUtils  object",
								getClass().getName());
				throw new CmsException(
						"Cannot sync project. Null ControlledObjectUtils  object");
			}
			objWithAttrs = cu.callMethodByReflection(fac, loader, "identify",
					new Class[] { sessionContext.getClass(), String.class,
							String.class, String.class, String.class,
							Collection.class }, new Object[] { sessionContext,
							name, type, version, instance,
							Arrays.asList(objAttrs) });
			if (objWithAttrs == null) {
				ConnectionPlugin
						.traceMessage(
								"sync(): Cannot sync project. Null ControlledObjectWithAttributes object",
								getClass().getName());
				throw new CmsException(
						"Cannot sync project. Null ControlledObjectWithAttributes  object");
			}
			proj = cu.callMethodByReflection(objWithAttrs, loader,
					"getControlledObject", noParams);
			if (proj == null) {
				ConnectionPlugin.traceMessage(
						"sync(): Cannot sync project. Null Task Project",
						getClass().getName());
				throw new CmsException("Cannot sync project. Null Task Project");
			}
			waConfCmd = cu.callMethodByReflection(proj, loader,
					"getProjectGetWorkAreaConflictsCmd", sessionContext);
			if (waConfCmd == null) {
				ConnectionPlugin
						.traceMessage(
								"sync(): Cannot sync project. Null GetWorkAreaConflictsCmd  object",
								getClass().getName());
				throw new CmsException(
						"Cannot sync project. Null GetWorkAreaConflictsCmd  object");
			}
			// All three options are switched off before execute(), so this sync checks for neither
			// missing nor uncontrolled files and does not recurse.
			cu.callMethodByReflection(waConfCmd, loader,
					"setCheckForMissingFiles", new Class[] { boolean.class },
					new Object[] { Boolean.valueOf(false) });
			cu.callMethodByReflection(waConfCmd, loader,
					"setCheckForUncontrolledFiles",
					new Class[] { boolean.class },
					new Object[] { Boolean.valueOf(false) });
			cu.callMethodByReflection(waConfCmd, loader, "setRecurse",
					new Class[] { boolean.class }, new Object[] { Boolean
							.valueOf(false) });
			// The listeners are attached last, just before execute(). The remove calls below must
			// receive these same proxy instances.
			cu.callMethodByReflection(waConfCmd, loader, "addMessageListener",
					new Class[] { messageListenerClass },
					new Object[] { listenerProxy });
			cu.callMethodByReflection(waConfCmd, loader,
					"addProgressListener",
					new Class[] { progressListenerClass },
					new Object[] { plistenerProxy });
			cu.callMethodByReflection(waConfCmd, loader, "execute", noParams);
			cu.callMethodByReflection(waConfCmd, loader,
					"removeMessageListener",
					new Class[] { messageListenerClass },
					new Object[] { listenerProxy });
			cu.callMethodByReflection(waConfCmd, loader,
					"removeProgressListener",
					new Class[] { progressListenerClass },
					new Object[] { plistenerProxy });
		} catch (CmsException e) {
			// On a CmsException, both listener proxies are detached before the exception is traced
			// and rethrown. This mirrors the success path, so both exits end with the listeners
			// removed.
			if (waConfCmd != null) {
			cu.callMethodByReflection(waConfCmd, loader,
					"removeMessageListener",
					new Class[] { messageListenerClass },
					new Object[] { listenerProxy });
			cu.callMethodByReflection(waConfCmd, loader,
					"removeProgressListener",
					new Class[] { progressListenerClass },
					new Object[] { plistenerProxy });
			}
			ConnectionPlugin.traceMessage("sync(): " + e.getMessage(),
					getClass().getName());

			throw e;
		}
		ConnectionPlugin.traceMessage("sync(): Returns-",
				getClass().getName());
	}
	/**
	 * Returns the work-area path of the object named by fourpartname, or "" when the object is not
	 * found or is not used in any project.
	 */
	public String getWAPathFromFourPartName(String fourpartname)
	throws CmsException, BlankPasswordException {
		ConnectionPlugin
				.traceMessage(
						"getWAPathFromFourPartName(): FP Name-" + fourpartname,
						getClass().getName());
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		String objectpath = "";
		Object vObj = null;
		try {
			vObj = cu.callMethodByReflection(
					getControlledObjectFromFourPartName(fourpartname), loader,
					"getControlledObject", noParams);
			if (vObj != null) {
				ArrayList<String> list = new ArrayList<String>();
				list.add("name");
				List lst = (List) cu.callMethodByReflection(vObj, loader,
						"findUseInProjects", new Class[] {
								sessionContext.getClass(), Collection.class },
						new Object[] { sessionContext, list });

				// The path is looked up only when the object is used in at least one project.
				// Otherwise, and also when vObj is null, the result is "".
				if ((lst != null) && (lst.size() >= 1)) {
					objectpath = (String) cu.callMethodByReflection(vObj,
							loader, "getWorkAreaPath", sessionContext);
				} else {
					objectpath = "";
				}
			}

		} catch (CmsException e) {
        	ConnectionPlugin
					.traceMessage(
							"getWAPathFromFourPartName(): " + e.getMessage(),
							getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage(
				"getWAPathFromFourPartName(): Returns-" + objectpath,
				getClass().getName());
		return objectpath;
	}

	/**
	 * If the object is used in a project, undoes its checkout at its work-area path in the current
	 * task. Otherwise, the object itself is deleted. The work-area path is returned, or "" when
	 * none was looked up.
	 */
	public String undoCheckoutFromFourPartName(String fourpartname)
	throws CmsException, BlankPasswordException {
		ConnectionPlugin
				.traceMessage(
						"undoCheckoutFromFourPartName(): FP Name-" + fourpartname,
						getClass().getName());
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		String objectpath = "";
		Object vObj = null;
		try {

			vObj = cu.callMethodByReflection(
					getControlledObjectFromFourPartName(fourpartname), loader,
					"getControlledObject", noParams);
			// When no controlled object is found, nothing is undone and "" is returned.
			if (vObj != null) {
				ArrayList<String> list = new ArrayList<String>();
				list.add("name");
				List lst = (List) cu.callMethodByReflection(vObj, loader,
						"findUseInProjects", new Class[] {
								sessionContext.getClass(), Collection.class },
						new Object[] { sessionContext, list });

				if ((lst != null) && (lst.size() >= 1)) {
					objectpath = (String) cu.callMethodByReflection(vObj,
							loader, "getWorkAreaPath", sessionContext);
					// A null path, or one only a single character long, is not passed to
					// undoCheckOut. The path is still returned to the caller.
					if ((objectpath != null) && (objectpath.length() > 1)) {
						cu.callMethodByReflection(controller, loader,
								"undoCheckOut", new Class[] { String.class,
										taskClass }, new Object[] { objectpath,
										getCurrentTask() });
					}
				} else {
					// Not used in any project: delete the object itself
					cu.callMethodByReflection(vObj, loader, "delete",
							sessionContext);
				}
			}

		} catch (CmsException e) {
        	ConnectionPlugin
					.traceMessage(
							"undoCheckoutFromFourPartName(): " + e.getMessage(),
							getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage(
				"undoCheckoutFromFourPartName(): Returns-", getClass()
						.getName());
		return objectpath;
	}
	/**
	 * Undoes the checkout at path in the current task.
	 */
	public void undoCheckout(String path)
	throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("undoCheckout(): Path-" + path,
				getClass().getName());
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		String objAttrs[] = { "name" };
		try {
			cu.callMethodByReflection(controller, loader, "undoCheckOut",
					new Class[] { String.class, taskClass },
					new Object[] { path, getCurrentTask() });

		} catch (CmsException e) {
        	ConnectionPlugin.traceMessage("undoCheckout(): " + e.getMessage(), getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("undoCheckout(): Returns-", getClass().getName());
	}
	/**
	 * Reports whether the object at the work-area path has at least one predecessor.
	 */
	public boolean hasPredecessor(String path)
	throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("hasPredecessor(): Path-" + path, getClass().getName());
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		Object vfu = null;
		Object vobj = null;
		List cobattr = null;
		Object vloc = null;
		String stratr[] = { "name" };
		String attr[] = { "name" };
		try {

			vfu = cu.callMethodByReflection(getCmRootImpl(), loader,
					"versionedFileUtils", noParams);
			if (vfu == null) {
			    ConnectionPlugin
						.traceMessage(
								"hasPredecessor(): Cannot perform the operation. Null VersionedFileUtils object",
								getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null VersionedFileUtils object");
			}
			// This calls getObjectsFromWorkAreaPathNoSync, whereas useVersion() calls
			// getObjectsFromWorkAreaPath.
			vloc = cu.callMethodByReflection(vfu, loader,
					"getObjectsFromWorkAreaPathNoSync", new Class[] {
							sessionContext.getClass(), String.class,
							Collection.class }, new Object[] { sessionContext,
							path, Arrays.asList(stratr) });
			if (vloc == null) {
				ConnectionPlugin
						.traceMessage(
								"hasPredecessor(): Cannot perform the operation. Null VersionedObjectLocation object",
								getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null VersionedObjectLocation object");
			}
			vobj = cu.callMethodByReflection(vloc, loader,
					"getControlledObject", noParams);
			if (vobj == null) {
				ConnectionPlugin
						.traceMessage(
								"hasPredecessor(): Cannot perform the operation. Null VersionedObject object",
								getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null VersionedObject object");
			}
			cobattr = (List) cu.callMethodByReflection(vobj, loader,
					"getPredecessors", new Class[] {
							sessionContext.getClass(), Collection.class },
					new Object[] { sessionContext, Arrays.asList(attr) });

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("hasPredecessor(): " + e.getMessage(), getClass().getName());
			throw e;
		}

		// A null predecessor list and an empty one both give false.
		if (cobattr != null) {
			if (cobattr.size() <= 0) {
				ConnectionPlugin.traceMessage("hasPredecessor(): Returns-false",
						getClass().getName());
				return false;
			} else {
				ConnectionPlugin.traceMessage("hasPredecessor(): Returns-true",
						getClass().getName());
				return true;
			}
		} else {
			ConnectionPlugin.traceMessage("hasPredecessor(): Returns-false",
					getClass().getName());
			return false;

		}
	}
	/**
	 * Switches the object at path to its recommended version and returns a message describing the
	 * replacement.
	 */
	public String useRecommended(String path)
	throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(
				"useRecommended(): Path-" + path, getClass().getName());
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		String str = "";
		try {
			str = getRecommendedVersion(path);
			// Nothing is replaced when the recommended version is null or empty, and that value is
			// returned as is. For example, path "a.c" with recommended version "3" returns
			// "Replacing a.c with version 3".
			if (str != null && str.length() > 0) {
				useVersion(path, str);
				str = "Replacing " + path + " with version " + str;
			}
		} catch (CmsException e) {
			throw e;
		} catch (BlankPasswordException e) {
			throw e;
		}
		ConnectionPlugin.traceMessage(
				"useRecommended(): Returns-" + str, getClass().getName());
		return str;
	}
	/**
	 * Makes the project found at path use the given version of the object there.
	 */
	public void useVersion(String path, String version)
	throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(
				"useVersion(): Path-" + path + "' Version-" + version,
				getClass().getName());
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		Object vfu = null;
		Object vObjLoc = null;
		Object obj = null;
		Object proj = null;
		try {
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader,
					"versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin
						.traceMessage(
								"useVersion(): Cannot perform the operation. Null VersionedFileUtils object",
								getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null VersionedFileUtils object");
			}
			String objAttrs[] = { "name" };
			vObjLoc = cu.callMethodByReflection(vfu, loader,
					"getObjectsFromWorkAreaPath", new Class[] {
							sessionContext.getClass(), String.class,
							Collection.class }, new Object[] { sessionContext,
							path, Arrays.asList(objAttrs) });
			if (vObjLoc == null) {
			    ConnectionPlugin
						.traceMessage(
								"useVersion(): Cannot perform the operation. Null VersionedObjectLocation object",
								getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null VersionedObjectLocation object");
			}
			obj = cu.callMethodByReflection(vObjLoc, loader,
					"getControlledObject", noParams);
			if (obj == null) {
			    ConnectionPlugin
						.traceMessage(
								"useVersion(): Cannot perform the operation. Null VersionedObject object",
								getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null VersionedObject object");
			}
			// The project is taken from the location found for the path, not from the object
			// itself.
			proj = cu.callMethodByReflection(vObjLoc, loader, "getProject",
					noParams);
			if (proj == null) {
				ConnectionPlugin.traceMessage(
						"useVersion(): Cannot perform the operation. Null Project object",
						getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null Project object");
			}
			cu.callMethodByReflection(proj, loader, "useVersion", new Class[] {
					sessionContext.getClass(), versionedObjectClass,
					String.class }, new Object[] { sessionContext, obj,
					version });
		} catch (CmsException e) {
			ConnectionPlugin
					.traceMessage("useVersion(): " + e.getMessage(),
							getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("useVersion(): Returns-",
				getClass().getName());
	}
    /**
     * Sets the purpose of the project named by projectFourPartName, passing subprojects through to
     * setPurpose.
     */
    public boolean modifyProjectPurpose(String newpurpose,
			String projectFourPartName, boolean subprojects)
	throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(
				"modifyProjectPurpose(): New Purpose-" + newpurpose
						+ "' Project FP Name-" + projectFourPartName,
				getClass().getName());
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		String name = "";
		String version = "";
		String type = "";
		String instance = "";
		Object gen = null;
		Object obj = null;
		Object cobj = null;
		Object prj = null;
		try {
			name = getName(projectFourPartName);
			version = getVersion(projectFourPartName);
			type = getCVType(projectFourPartName);
			instance = getInstance(projectFourPartName);
		} catch (BlankPasswordException e) {
			throw e;
		} catch (CmsException e) {
			throw e;
		}
		try {
			gen = cu.callMethodByReflection(getCmRootImpl(), loader,
					"controlledObjectUtils", noParams);
			if (gen == null) {
			    ConnectionPlugin
						.traceMessage(
								"modifyProjectPurpose(): Cannot perform the operation. Null ControlledObjectUtils object",
								getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null ControlledObjectUtils object");
			}
			// The parameter types name the superclass of the session context's runtime class,
			// while sync() names the runtime class itself. The attribute collection here is null
			// rather than a list of names. Both the type list and the argument values go to the
			// reflective call exactly as written.
			obj = cu.callMethodByReflection(gen, loader, "identify",
					new Class[] { sessionContext.getClass().getSuperclass(),
							String.class, String.class, String.class,
							String.class, Collection.class }, new Object[] {
							sessionContext, name, type, version, instance,
							null });
			if (obj == null) {
				ConnectionPlugin
						.traceMessage(
								"modifyProjectPurpose(): Cannot perform the operation. Null ControlledObjectWithAttributes object",
								getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null ControlledObjectWithAttributes object");
			}
			cobj = cu.callMethodByReflection(obj, loader,
					"getControlledObject", noParams);
			if (cobj == null) {
				ConnectionPlugin.traceMessage(
						"modifyProjectPurpose(): Cannot perform the operation. Null ControlledObject object",
						getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null ControlledObject object");
			}
			prj = cobj;
			if (prj == null) {
				ConnectionPlugin.traceMessage(
						"modifyProjectPurpose(): Cannot perform the operation. Null Project object",
						getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null Project object");
			}
			// subprojects is boxed so it matches the boolean.class parameter.
			cu.callMethodByReflection(prj, loader, "setPurpose", new Class[] {
					sessionContext.getClass(), String.class, boolean.class },
					new Object[] { sessionContext, newpurpose,
							Boolean.valueOf(subprojects) });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"modifyProjectPurpose(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("modifyProjectPurpose(): Returns-true",
				getClass().getName());
		// This returns true whenever no exception is thrown; failures surface as exceptions
		// instead of a false result.
		return true;
	}
	/**
	 * Returns the delimiter reported by dcmUtils, never null.
	 */
	public String getDcmDelimiter()
	throws CmsException, BlankPasswordException{
		ConnectionPlugin.traceMessage("getDcmDelimiter(): ",
				getClass().getName());
		
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		Object dbutil = null;
		String dcmdelim = "";
		try {
			dbutil = cu.callMethodByReflection(getCmRootImpl(), loader,
					"dcmUtils", noParams);
			if (dbutil == null) {
			    ConnectionPlugin
						.traceMessage(
								"getDcmDelimiter(): Cannot perform the operation. Null DcmDatabaseUtils object",
								getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null DcmDatabaseUtils object");
			}
			dcmdelim = (String) cu.callMethodByReflection(dbutil, loader,
					"getDcmDelimiter", sessionContext);

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getDcmDelimiter(): " + e.getMessage(), getClass().getName());
			throw e;
		}
		// A null delimiter is returned as "" so callers never get null.
		if (dcmdelim == null) {
			dcmdelim = "";
		}
		ConnectionPlugin.traceMessage("getDcmDelimiter(): Returns-" + dcmdelim, getClass().getName());
		return dcmdelim;
	}

	/**
	 * Runs command through databaseUtils and returns its output as a string.
	 */
	public String runCommand(String command) throws CmsException,
	BlankPasswordException {
		ConnectionPlugin.traceMessage("runCommand(): ", getClass().getName());
		Object dbUtils = null;
		String result = "";
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {

				throw e;
			} catch (BlankPasswordException e) {

				throw e;
			}
		}
		// The user's home directory is passed as the working directory for the command.
		String curDir = System.getProperty("user.home");
		try {
			dbUtils = cu.callMethodByReflection(getCmRootImpl(), loader,
					"databaseUtils", noParams);
			result = (String) cu.callMethodByReflection(dbUtils, loader,
					"executeCommand", sessionContext, curDir, command);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("runCommand(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}
		// Only the result is traced, never the command text.
		ConnectionPlugin.traceMessage("runCommand(): returns-" + result,
				getClass().getName());
		return result;
	}

	public String getDBID() throws CmsException,BlankPasswordException {

		ConnectionPlugin.traceMessage("getDBID(): ",getClass().getName());

		if (this.controller == null) {
			try {
				this.login();
			}
			catch(CmsException e)
			{
				throw(e);
			}
			catch(BlankPasswordException e)
			{
				throw(e);
			}
		}

		Object dbutil= null;
		String dbid = "";		
		try {			
			dbutil = cu.callMethodByReflection(this.getCmRootImpl(), loader, "dcmUtils", noParams);
			if (dbutil == null) {
				ConnectionPlugin.traceMessage("getDBID(): Cannot perform the operation. Null DcmDatabaseUtils object",getClass().getName());
				throw new CmsException ("Cannot perform the operation. Null DcmDatabaseUtils object");
			}
			dbid = (String) cu.callMethodByReflection(dbutil, loader, "getLocalDcmDatabaseId", this.sessionContext);
		}
		catch(CmsException e) {
			ConnectionPlugin.traceMessage("getDBID(): "+e.getMessage(),getClass().getName());
			throw(e);
		}
		
			ConnectionPlugin.traceMessage("getDBID(): Returns-"+dbid,getClass().getName());
			
			// A missing database id is reported as an empty string, never as null.
			if (dbid == null)
				return "";
			else
				return dbid;
	}	
	
	private Object addTaskListener (CMDevClientTaskListener listener) throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("addTaskListener(): Listener-"+listener.toString(),getClass().getName());

		if (this.controller == null) {
			try {
				this.login();
			}
			catch(CmsException e)
			{
				throw(e);
			}
			catch(BlankPasswordException e)
			{
				throw(e);
			}
		}
		
		try {
			// The proxy implements both the listener interface loaded from the session's class
			// loader and Remote. Every call on it goes to the given listener as the invocation
			// handler.
			Object listenerProxy = Proxy.newProxyInstance(loader,
					new Class[]{taskEventListenerClass, Remote.class},
					listener);

			// Port 0 lets the RMI runtime pick the port. The exported stub is what the controller
			// receives, so events reach the listener as remote calls.
			Remote stubclass = UnicastRemoteObject.exportObject ((Remote) listenerProxy, 0);
			this.taskListenerProxy = (Remote) listenerProxy;
			
			this.id = cu.callMethodByReflection(controller, loader, "addTaskEventListener",
					new Class[]{taskEventListenerClass},new Object[]{stubclass});
			
		}
		catch(CmsException e) {
			ConnectionPlugin.traceMessage("addTaskListener(): "+e.getMessage(),getClass().getName());
			throw(e);
		}
		catch(Throwable t) {
			t.printStackTrace();
			throw(new CmsException(t.getMessage()));
		}
		
			ConnectionPlugin.traceMessage("addTaskListener(): Returns-"+this.id.toString(),getClass().getName());
		
			return this.id;
	}

	/**
	 * Unregisters using the identifier stored in this.id, so it removes whichever listener was
	 * registered most recently.
	 */
	private void removeTaskListener (Object inID) throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("removeTaskListener(): Identifier-"+this.id.toString(),getClass().getName());

		if (this.controller == null) {
			try {
				this.login();
			}
			catch(CmsException e)
			{
				throw(e);
			}
			catch(BlankPasswordException e)
			{
				throw(e);
			}
		}
		
		try {
			cu.callMethodByReflection(controller, loader, "removeTaskEventListener",this.id);
			if (this.taskListenerProxy != null) {
				UnicastRemoteObject.unexportObject(this.taskListenerProxy, true);
				this.taskListenerProxy = null;
			}
		}
		catch(CmsException e) {
			ConnectionPlugin.traceMessage("removeTaskListener(): "+e.getMessage(),getClass().getName());
			throw(e);
		}
		catch(RemoteException e) {
			ConnectionPlugin.traceMessage("removeTaskListener(): "+e.getMessage(),getClass().getName());
		}
		
			ConnectionPlugin.traceMessage("removeTaskListener(): Returns-",getClass().getName());
			
	}	
	
	public void showProjectConflicts(String inConnectionName,String fourpartname) throws CmsException,BlankPasswordException {
		if (this.controller == null) {
			try {
				this.login();
			}
			catch(CmsException e)
			{
				throw(e);
			}
			catch(BlankPasswordException e)
			{
				throw(e);
			}
		}

		Object tmp = null;
		try {	
			tmp = getControlledObjectFromFourPartName(fourpartname);
			if (tmp == null) {
				ConnectionPlugin.traceMessage("showProjectHistory(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",getClass().getName());
				throw new CmsException ("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}
			
			Object theProject = null; 

			theProject = cu.callMethodByReflection(tmp, loader, "getControlledObject", noParams);
			
			// An object that resolves to no project is ignored without error, and no conflict
			// detection runs.
			if (theProject == null) 
				return;

			cu.callMethodByReflection(this.controller, loader, "detectMembershipConflicts",
					new Class[]{projectClass, boolean.class},
					new Object[]{theProject,Boolean.valueOf(false)});
			
		}
		catch(CmsException e) {
			ConnectionPlugin.traceMessage("showProjectHistory(): "+e.getMessage(),getClass().getName());
			throw(e);
		}
	}

	/**
	 * Returns one row per predecessor of the object. Each row holds one string per entry of
	 * attrList, in the same order. Attributes the predecessor lacks become "".
	 */
	public ArrayList getPredecessors(String inConnectionName,String fourpartname,String[] attrList) throws CmsException, BlankPasswordException{
		
		if (this.controller == null) 
		{
			try 
			{
				this.login();
			}
			catch(CmsException e)
			{
				throw(e);
			}
			catch(BlankPasswordException e)
			{
				throw(e);
			}
		}

		Object obj = null;

		 try 
		 {
			 obj = getControlledObjectFromFourPartName(fourpartname);
			if (obj == null)
			{
				ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from fp name. Null ObjectWithAttributes object.",getClass().getName());
				throw(new CmsException ("Failed to get object from fp name. Null ObjectWithAttributes object."));
			}

		}
		 catch (BlankPasswordException e) 
		{
			ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from fp name."+e.toString(),getClass().getName());
			throw(e);
		}
		 catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from fp name."+e.toString(),getClass().getName());
			throw(e);
		}

		Object vo = cu.callMethodByReflection(obj, loader, "getControlledObject", noParams);
		
		List results = null;
		
		try {
			
			results = (List) cu.callMethodByReflection(vo, loader, "getPredecessors",
					new Class[]{this.sessionContext.getClass(),Collection.class},
					new Object[]{this.sessionContext,Arrays.asList(attrList)});	
		}
		catch(CmsException e) {
			ConnectionPlugin.traceMessage("getPredecessors(): "+e.getMessage(),getClass().getName());
			throw(e);
		}
		
		ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
		
		for (int j=0;j<results.size();j++)
		{
			Object curObj = results.get(j);

			//building from stored attribute values

			Map attributes = (Map) cu.callMethodByReflection(curObj, loader, "getAttributes", noParams);		
			Object myAttribute = null;

			ArrayList<String> attr = new ArrayList<String>();
			for (int i=0;i<attrList.length;i++)
			{
				myAttribute = attributes.get(attrList[i]);
				String value = "";

				if(myAttribute != null)
				{
					String str = (String) cu.callMethodByReflection(myAttribute, loader, "getBaseType", noParams);
					// Time attributes are formatted with the default SimpleDateFormat pattern, and
					// a null date gives "". Boolean attributes become "TRUE" only for the exact
					// value "true", and "FALSE" for anything else.
					if(str.compareTo("time") == 0)
					{
						Date dt = (Date) cu.callMethodByReflection(myAttribute, loader, "getValue", noParams);
						SimpleDateFormat fmt = new SimpleDateFormat();

						if(dt != null)
							value = fmt.format(dt);
						else
							value = "";
					}
					else if(str.compareTo("boolean") == 0)
					{
						String str2 = (String) cu.callMethodByReflection(myAttribute, loader, "getValue", noParams);

						if(str2.compareTo("true") == 0)
							value = "TRUE";
						else
							value = "FALSE";
					}
					else 
					{
						value = (String) cu.callMethodByReflection(myAttribute, loader, "getValue", noParams);
					}

				}
				
				attr.add(value);
				
			}
			list.add(attr);
		}
		return list;
		
	}

	/**
	 * Builds one CMSHistoryResource per history entry for the object at the given work-area path.
	 * The list comes back in the reverse of the order returned by getHistory.
	 */
	public ArrayList getHistoryInfo(String inConnectionName,String path,IResource res) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("getHistoryInfo(): ",getClass().getName());

		if (this.controller == null) 
		{
			try 
			{
				this.login();
			}
			catch(CmsException e)
			{
				throw(e);
			}
			catch(BlankPasswordException e)
			{
				throw(e);
			}
		}

		ArrayList<CMSHistoryResource>results = new ArrayList<CMSHistoryResource>();

		// The ten attributes requested for the object and for its history. The fields filled below
		// read them by these exact names.
		String[] attrList = new String[10];

		attrList[0] = "name";
		attrList[1] = "version";
		attrList[2] = "instance";
		attrList[3] = "status";
		attrList[4] = "owner";
		attrList[5] = "release";
		attrList[6] = "create_time";
		attrList[7] = "modify_time";
		attrList[8] = "type";
		attrList[9] = "comment";
		
		// Only these four attributes are fetched for related tasks and versions. They are all that
		// a four-part name needs.
		String[] fourPartNameAttrs = new String[4];
		fourPartNameAttrs[0] = "name";
		fourPartNameAttrs[1] = "version";
		fourPartNameAttrs[2] = "type";
		fourPartNameAttrs[3] = "instance";

		List theHistory = null;
		
		try {

			Object vfu = cu.callMethodByReflection(this.getCmRootImpl(), loader, "versionedFileUtils", noParams);
			Object vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync",
					new Class[]{this.sessionContext.getClass(),String.class,Collection.class},
					new Object[]{this.sessionContext,path,Arrays.asList(attrList)});
			Object obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
			theHistory = (List) cu.callMethodByReflection(obj, loader, "getHistory",
					new Class[]{this.sessionContext.getClass(),Collection.class},
					new Object[]{this.sessionContext,Arrays.asList(attrList)});
			
		}
		catch(CmsException e) 
		{
			ConnectionPlugin.traceMessage("getHistoryInfo(): "+e.getMessage(),getClass().getName());
			throw(e);
		}

		// walk the history from the last entry to the first

		for (int i=theHistory.size()-1; i>=0;i--)
		{
			Object current = theHistory.get(i);
			Object histObj = cu.callMethodByReflection(current, loader, "getHistoryObjectWithAttributes", noParams);
			Map attrs = (Map) cu.callMethodByReflection(histObj, loader, "getAttributes", noParams);

			CMSHistoryResource el = new CMSHistoryResource(res);

			if (attrs != null)
			{
				if (attrs.get("name") != null) 
					el.name = (String) cu.callMethodByReflection(attrs.get("name"), loader, "getValue", noParams); 
				if (attrs.get("version") != null) 
					el.version = (String) cu.callMethodByReflection(attrs.get("version"),loader,"getValue",noParams);
				if (attrs.get("instance") != null) 
					el.instance = (String) cu.callMethodByReflection(attrs.get("instance"),loader,"getValue",noParams);
				if (attrs.get("status") != null) 
					el.status = (String) cu.callMethodByReflection(attrs.get("status"), loader, "getValue",noParams);
				if (attrs.get("owner") != null) 
					el.owner = (String) cu.callMethodByReflection(attrs.get("owner"), loader, "getValue",noParams);
				if (attrs.get("release") != null) 
					el.release = (String) cu.callMethodByReflection(attrs.get("release"), loader, "getValue",noParams);
				// Dates use SimpleDateFormat's default pattern for the default locale. A null
				// value is stored as "".
				if (attrs.get("create_time") != null) {
					Date createTime = (Date) cu.callMethodByReflection(attrs.get("create_time"), loader, "getValue",noParams);
					SimpleDateFormat fmt = new SimpleDateFormat();
					String value = "";

					if(createTime != null)
						value = fmt.format(createTime);

					el.dateCreated = value;
				}
				if (attrs.get("modify_time") != null)	{
					Date modifyTime = (Date)cu.callMethodByReflection(attrs.get("modify_time"),loader,"getValue",noParams);
					SimpleDateFormat fmt = new SimpleDateFormat();
					String value = "";
					if (modifyTime != null) {
						value = fmt.format(modifyTime);
					}
					el.dateModified = value;
				}
				el.type = (String) cu.callMethodByReflection(attrs.get("type"), loader, "getValue",noParams); 
				if (attrs.get("comment") != null) 
					el.comment = (String) cu.callMethodByReflection(attrs.get("comment"), loader, "getValue",noParams);
			}

			Object thisVersion = cu.callMethodByReflection(histObj, loader, "getControlledObject", noParams); 
			List assocTasks = null;

			try {
				assocTasks = (List) cu.callMethodByReflection(thisVersion, loader, "getTasks",
						new Class[]{this.sessionContext.getClass(), Collection.class},
						new Object[]{this.sessionContext, Arrays.asList(fourPartNameAttrs)});
			}
			catch(CmsException e) {
				ConnectionPlugin.traceMessage("getHistoryInfo(): "+e.getMessage(),getClass().getName());
				throw(e);
			}

			// Task ids are joined with ", " and no trailing separator, e.g. ids "12" and "15" give
			// "12, 15". A null task list leaves el.task unset, while an empty list sets it to "".
			if (assocTasks != null) {
				String assocTasksStr = "";
				int j = 0;
				for (j = 0; j < assocTasks.size(); j++) {
					Object thisObj = assocTasks.get(j);
					Object thisTask = cu.callMethodByReflection(thisObj, loader, "getControlledObject", noParams);
					String thisTaskStr = "";
					try {
						thisTaskStr = (String) cu.callMethodByReflection(thisTask, loader, "getTaskId",this.sessionContext);
					}
					catch(CmsException e) {
						ConnectionPlugin.traceMessage("getHistoryInfo(): "+e.getMessage(),getClass().getName());
						throw(e);
					}

					if (j == assocTasks.size() - 1)
						assocTasksStr += thisTaskStr;
					else
						assocTasksStr += thisTaskStr + ", ";
				}
				el.task = assocTasksStr;
			}

			// grab each of the predecessors

			String temp = "";
			String fourPartName = "";

			ArrayList<String>preds = new ArrayList<String>();
			List predecessors = (List) cu.callMethodByReflection(current, loader, "getPredecessors", noParams);

			for (int j = 0; j<predecessors.size();j++) {
				
				Object thisPred = predecessors.get(j);
				Map thisPredAttrs = null;

				try {
					// The declared parameter type here is the superclass of the session context's
					// class, not the class itself as in the other calls.
					thisPredAttrs = (Map) cu.callMethodByReflection(thisPred, loader, "getAttributes",
							new Class[]{this.sessionContext.getClass().getSuperclass(),Collection.class},
							new Object[]{this.sessionContext,Arrays.asList(fourPartNameAttrs)});
				}
				catch(CmsException e) {
					ConnectionPlugin.traceMessage("getHistoryInfo(): "+e.getMessage(),getClass().getName());
					throw(e);
				}
				
				// A predecessor without attributes aborts the whole history call instead of being
				// skipped.
				if (thisPredAttrs == null) {
					throw(new CmsException("Cannot get attributes for predecessor"));
				} else {
					// Assembles name + trimmed version delimiter + version + ":" + type + ":" +
					// instance. For example, "foo.c", "-", "2", "csrc" and "1" give
					// "foo.c-2:csrc:1". Each part is trimmed.
					temp = "";

					temp = (String) cu.callMethodByReflection(thisPredAttrs.get("name"), loader, "getValue", noParams); 
					temp = temp.trim();
					fourPartName = temp;

					temp = this.getVersionDelim();
					temp = temp.trim();
					fourPartName += temp;

					temp = (String) cu.callMethodByReflection(thisPredAttrs.get("version"), loader, "getValue", noParams);
					temp = temp.trim();
					fourPartName += temp;

					temp = (String) cu.callMethodByReflection(thisPredAttrs.get("type"), loader, "getValue", noParams); 
					temp = temp.trim();
					fourPartName += ":" + temp;
		
					temp = (String) cu.callMethodByReflection(thisPredAttrs.get("instance"), loader, "getValue", noParams);
					temp = temp.trim();
					fourPartName += ":" + temp;

					preds.add(fourPartName);
					
				}
			}

			el.setPredecessor(preds);

			// grab each of the successors
			ArrayList<String> succs = new ArrayList<String>();
			List successors = (List) cu.callMethodByReflection(current, loader, "getSuccessors", noParams);

			for (int j = 0;j<successors.size();j++) {
				Object thisSucc = successors.get(j);

				Map thisSuccAttrs = null;
				try {
					thisSuccAttrs = (Map) cu.callMethodByReflection(thisSucc, loader, "getAttributes",
							new Class[]{this.sessionContext.getClass().getSuperclass(),Collection.class},
							new Object[]{this.sessionContext,Arrays.asList(fourPartNameAttrs)});
				}
				catch(CmsException e) {
					ConnectionPlugin.traceMessage("getHistoryInfo(): "+e.getMessage(),getClass().getName());
					throw(e);
				}

				// Same rule as for predecessors: one successor without attributes fails the whole
				// call.
				if (thisSuccAttrs == null) {
					throw(new CmsException("Cannot get attributes for successor"));
				} else {
					temp = ""; 
					temp = (String) cu.callMethodByReflection(thisSuccAttrs.get("name"), loader, "getValue", noParams); 
					temp = temp.trim();
					fourPartName = temp;

					temp = this.getVersionDelim();
					temp = temp.trim();
					fourPartName += temp;

					temp = (String) cu.callMethodByReflection(thisSuccAttrs.get("version"), loader, "getValue", noParams);
					temp = temp.trim();
					fourPartName += temp;

					temp = (String) cu.callMethodByReflection(thisSuccAttrs.get("type"), loader, "getValue", noParams); 
					temp = temp.trim();
					fourPartName += ":" + temp;
		
					temp = (String) cu.callMethodByReflection(thisSuccAttrs.get("instance"), loader, "getValue", noParams); 
					temp = temp.trim();
					fourPartName += ":" + temp;

					succs.add(fourPartName);
				}
			}
			el.setSuccessor(succs);

			el.connectionName = inConnectionName;
            		   
			results.add(el);
		}
		
		return results;
	
	}

	/**
	 * Runs the query through the versioned-object utilities and returns the formatted rows as the
	 * server produced them.
	 */
	public String[] objectQueryFormatted(String qString, String format) throws CmsException,BlankPasswordException {
		String[] results = null;
		ConnectionPlugin.traceMessage("objectQueryFormatted(): Query String-"+qString+", Format-"+format,getClass().getName());
		
		if (this.controller == null) {
			try {
				this.login();
			}
			catch(CmsException e)
			{
				throw(e);
			}
			catch(BlankPasswordException e)
			{
				throw(e);
			}
		}

		try 
		{	
			Object voUtils = cu.callMethodByReflection(this.getCmRootImpl(), loader, "versionedObjectUtils", noParams);
			
			results = (String[]) cu.callMethodByReflection(voUtils, loader, "queryObjectsFormatted",
					this.sessionContext,qString,format);
		}
		catch(CmsException e) 
		{
			ConnectionPlugin.traceMessage("objectQueryFormatted(): "+e.toString(),getClass().getName());
			throw(e);
		}
		
		return results;
	}

	/**
	 * Asks the controller whether change request support is present, logging in first when needed.
	 */
	public boolean isSupportForChangeRequestsPresent() throws CmsException, BlankPasswordException 
	{
		if (this.controller == null) {
			try {
				this.login();
			}
			catch(CmsException e)
			{
				throw(e);
			}
			catch(BlankPasswordException e)
			{
				throw(e);
			}
		}
				
		try 
		{	
			
			return (Boolean) cu.callMethodByReflection(this.controller, loader, "isSupportForChangeRequestsPresent", noParams);
		}
		catch(CmsException e) {
			ConnectionPlugin.traceMessage("isSupportForChangeRequestsPresent(): "+e.toString(),getClass().getName());
			throw(e);
		}
	}

	/**
	 * Reads the process environment by running the platform's listing command ("cmd.exe /c set" on
	 * Windows, "env" elsewhere) and parsing KEY=VALUE lines.
	 */
	public static Properties getEnvVars() throws Throwable {

	        Process p = null;

	        Properties envVars = new Properties();

	        Runtime r = Runtime.getRuntime();

	        String OS = System.getProperty("os.name").toLowerCase();

	        if (OS.indexOf("windows") > -1) {

	            p = r.exec("cmd.exe /c set");

	        } else {

	            p = r.exec("env");

	        }

	        BufferedReader br = new BufferedReader(

	                new InputStreamReader(p.getInputStream()));

	        try {
	        String line;

	        while ((line = br.readLine()) != null) {

	            // Splits at the first '=' only, so "A=x=y" yields key "A" and value "x=y".
	            int idx = line.indexOf('=');

	            // continuation lines of multi-line values have no '='
	            if (idx < 0) {
	                continue;
	            }

	            String key = line.substring(0, idx);

	            String value = line.substring(idx + 1);

	            envVars.setProperty(key, value);

	        }
	        } finally {
	            br.close();
	            p.destroy();
	        }

	        return envVars;

}

	/**
	 * Returns one inner list per change request associated with the task, in the order the server
	 * returns them. Each inner list is index-aligned with attrList, so position j holds the value
	 * of attrList.get(j). The result is empty when no change requests are associated.
	 */
	public List<List<String>> getTaskRelatedCRs(String taskNumber, List<String> attrList)
			throws CmsException {

		// get CRUtils
		Object crf = cu.callMethodByReflection(getCrRootImpl(), loader, "changeRequestUtils", noParams);
		if (crf == null) {
      		ConnectionPlugin.traceMessage("getTaskRelatedCRs(): Cannot query. Null changeRequestUtils object.",
      				this.getClass().getName());
      		throw new CmsException("Cannot query. Null CRUtils object.");
    	}
		
		// create crapi context object
 		Object crapiContext = cu.constructObjectByReflection("com.torlavex.cm.crapi.CrapiContext",
				loader, sessionContext);
		
		// get TaskUtils
		Object tf = null;
 		tf = cu.callMethodByReflection(getCmRootImpl(), loader, "taskUtils", noParams);
        if (tf == null) {
          ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Cannot get objects associated with task. Null TaskUtils object",
              this.getClass().getName());
          throw new CmsException("Cannot get objects associated with task. Null TaskUtils object");
        }
        
        // query for task number
        Object current = null;
        try { 
        	// No attributes are requested here (null collection), because only the controlled task
        	// object is needed for the association query below.
        	current = cu.callMethodByReflection(tf, loader, "getTask", new Class[] { sessionContext.getClass(), String.class, Collection.class },
                  new Object[] {  sessionContext, taskNumber, null });
        	current = cu.callMethodByReflection(current, loader, "getControlledObject", noParams);
	    } catch (CmsException e) {
	    	ConnectionPlugin.traceMessage("getTaskRelatedCRs(): Unable to identify task "+taskNumber+".",
		    		this.getClass().getName());
	    	throw e;
	    }
		
		List<List<String>> retval = new ArrayList<List<String>>();
	
		// The parameter types for getAssociatedChangeRequests are the direct superclass of
		// CrapiContext and taskClass. The reflective lookup only matches if these are exactly the
		// declared parameter types.
		try {
			// call CRUtils.getAssociatedCRs
			List assocCRs = (List) cu.callMethodByReflection(
					crf,
					loader, 
					"getAssociatedChangeRequests",
					new Class[] { crapiContext.getClass().getSuperclass(), taskClass, Collection.class },
					new Object[] { crapiContext, current, attrList });

			// loop over results and look up requested attributes
			for(int i=0; i<assocCRs.size(); i++) {
				Object curCR = assocCRs.get(i);
				Map crAttrList = (Map) cu.callMethodByReflection(curCR, loader, "getAttributes", noParams);

				List<String> thisCRAttrs = new ArrayList<String>();
				// loop over attributes
				for(int j=0; j<attrList.size(); j++) {
					Object attrObj = crAttrList.get(attrList.get(j));
					String attrValue = cu.callMethodByReflection(attrObj, loader, "getValue", noParams).toString();
					// Inserting at j keeps the attribute order identical to attrList.
					thisCRAttrs.add(j, attrValue);
				}
				retval.add(thisCRAttrs);
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getTaskRelatedCRs(): Unable to identify related CRs for task "+taskNumber+".",
		    		this.getClass().getName());
	    	throw e;
		}

		return retval;	
	}
	
	/**
	 * Opens the server-side create-task-query dialog. Completion is reported back through an RMI
	 * callback that wraps CreateTaskQueryCompletionNotifier.
	 */
	public void showCreateTaskQueryDialog() throws CmsException, BlankPasswordException {
	    // connect to Synergy session if not already connected
	    if (controller == null) {
 	        try {
	          this.login();
	        } catch (CmsException e) {
	          throw e;
	        } catch (BlankPasswordException e) {
	          throw e;
	        }
	    }
        
		try {
			CreateTaskQueryCompletionNotifier completionNotifier = new CreateTaskQueryCompletionNotifier(connectionName);
			// The proxy must implement Remote as well as the notifier interface, or exportObject
			// rejects it. It is built with loader so the interface resolves against the same
			// classes the controller uses.
			Object listenerProxy = Proxy.newProxyInstance(loader, new Class[]{completionNotifierClass, Remote.class}, completionNotifier);
			// Port 0 lets the RMI runtime pick an anonymous port. The exported stub, not the proxy
			// itself, is what is handed to the controller so it can call back remotely.
			Remote stubclass = UnicastRemoteObject.exportObject((Remote) listenerProxy, 0);
            
            cu.callMethodByReflection(controller,
        			loader, 
        			"createTaskQuery",
        			new Class[] { completionNotifierClass },
        			new Object[] { stubclass });
		} catch (RemoteException e ) {
			// Only the message of the RemoteException is kept; the cause is not chained.
			throw new CmsException(e.getMessage());
		}	
	}

	/**
	 * Creates a binary versioned object named "task<number> <attachmentName>", sets content_type,
	 * description and size from attrsMap, checks it in to the task and relates it as
	 * associated_mylyn_context. It fails without creating anything if an attachment of that name
	 * is already related.
	 */
	public void attachFileToTask(String taskNumber,
			String attachmentName, File attachment,
			Map<String, String> attrsMap) throws CmsException,
			BlankPasswordException {
	    // connect to Synergy session if not already connected
	    if (controller == null) {
	        try {
	          this.login();
	        } catch (CmsException e) {
	          throw e;
	        } catch (BlankPasswordException e) {
	          throw e;
	        }
	    }

	    // throw exception if taskNumber is blank
	    if ((taskNumber == null ) || (taskNumber.length()==0)) {
	        throw new CmsException("Task number must be specified when attaching a Mylyn context to a task");
	      }

	    // now actually attach the file to the task
		// 1. get task object identified by user
	      Object tf = null;
	      Object cmRootImpl = getCmRootImpl();

	        tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
	        if (tf == null) {
	          ConnectionPlugin.traceMessage("attachMylynContextToTask(): Cannot get objects associated with task. Null TaskUtils object",
	              this.getClass().getName());
	          throw new CmsException("Cannot identify task"+taskNumber+". Null TaskUtils object");
	        }

	        // These four attributes are exactly what is needed to build the task's full name for
	        // the query below.
	        List<String> attrsToFetch = new ArrayList<String>();
	        attrsToFetch.add("name");
	        attrsToFetch.add("version");
	        attrsToFetch.add("type");
	        attrsToFetch.add("instance");
	        // The delimiter from getVersionDelim separates only name and version; the other parts
	        // are joined with ":". For example, name "t", delimiter "-", version "1", type "task"
	        // and instance "i" give "t-1:task:i".
	        String delim=this.getVersionDelim();

	        Object currentWithAttrs = cu.callMethodByReflection(tf, loader, "getTask", new Class[] { sessionContext.getClass(), String.class, Collection.class },
	              new Object[] {  sessionContext, taskNumber, attrsToFetch });
	        Object theTask = cu.callMethodByReflection(currentWithAttrs, loader, "getControlledObject", noParams);

	        if (theTask == null) {
	          ConnectionPlugin.traceMessage("attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
	              this.getClass().getName());
	          throw new CmsException("Cannot identify task"+taskNumber+".");
	        }

	        // Attributes come from the getTask result, not from the controlled object.
	        Map taskAttrs = (Map)cu.callMethodByReflection(currentWithAttrs, loader, "getAttributes", noParams);
		// 2. using a query string, fetch the mylyn_context objects associated with this task
		// #2.a. get an FPname for the task, and create a query string "is_associated_mylyn_context_of('task#dir@db')"
        Object voUtils = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedObjectUtils", noParams);
        StringBuilder taskFpName = new StringBuilder();
		Object nameAttr = taskAttrs.get("name");
        Object versionAttr = taskAttrs.get("version");
        Object typeAttr = taskAttrs.get("type");
        Object instanceAttr = taskAttrs.get("instance");
        taskFpName.append(cu.callMethodByReflection(nameAttr, loader, "getValue", noParams).toString());
        taskFpName.append(delim);
        taskFpName.append(cu.callMethodByReflection(versionAttr, loader, "getValue", noParams).toString());
        taskFpName.append(":");
        taskFpName.append(cu.callMethodByReflection(typeAttr, loader, "getValue", noParams).toString());
        taskFpName.append(":");
        taskFpName.append(cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams).toString());

		StringBuilder qString = new StringBuilder();
	    qString.append("is_associated_mylyn_context_of('");
	    qString.append(taskFpName);
		qString.append("')");

	    List mylynContextAttachments = (List) cu.callMethodByReflection(voUtils, loader, "queryObjects", 
	    		new Class[] {sessionContext.getClass(), String.class, Collection.class},
	            new Object[] {sessionContext, qString.toString(), attrsToFetch});
	    // prefix the task number to the attachment name
	    String newAttachmentName = "task"+taskNumber+" "+attachmentName;

		// 3. if an attachment with this name is already associated with the task, throw exception
	    // 4. else create a new one with the name specified by user
	    Iterator iterator = mylynContextAttachments.iterator();
	    // Names are compared exactly against the prefixed form. For example, task 42 with
	    // "ctx.zip" gives "task42 ctx.zip". getAttachmentFromTask and updateTaskAttachment rebuild
	    // the same prefix, so changing it in one place makes existing attachments unfindable in
	    // the others.
	    while (iterator.hasNext()) {
	    	Object curAttachment = iterator.next();
	    	Map curAttachmentAttrs = (Map) cu.callMethodByReflection(curAttachment, loader, "getAttributes", noParams);
	    	Object attachmentNameAttr = curAttachmentAttrs.get("name");
	    	String existAttachmentName = cu.callMethodByReflection(attachmentNameAttr, loader, "getValue", noParams).toString();
	    	// The duplicate check runs before any object is created, so a clash leaves the server
	    	// untouched.
	    	if (newAttachmentName.equals(existAttachmentName)) {
				throw new CmsException("Attachment already exists");
			}
	    }
           
		// create new version_object for mylyn_context
        Object cmd = cu.callMethodByReflection(voUtils, loader, "getVersionedObjectCreateCmd", sessionContext);
        cu.callMethodByReflection(cmd, loader, "setName", newAttachmentName);
        cu.callMethodByReflection(cmd, loader, "setType", "binary");

        Object contextObjWithAttrs = cu.callMethodByReflection(cmd, loader, "execute", noParams);
        Object contextObj = cu.callMethodByReflection(contextObjWithAttrs, loader, "getControlledObject", noParams);
        
        // set attributes on version_object
        String contentType = attrsMap.get("content_type");
    	String description = attrsMap.get("description");
    	String size = attrsMap.get("size");
    	
    	Object contentTypeAttr = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute", "content_type", "string", contentType);
    	// setAttribute is looked up with the built attribute's direct superclass as the declared
    	// parameter type.
    	cu.callMethodByReflection(contextObj, loader, "setAttribute", new Class[] {sessionContext.getClass(), contentTypeAttr.getClass().getSuperclass()},
            new Object[] {sessionContext, contentTypeAttr});
	    
    	Object descriptionTypeAttr = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute", "description", "string", description);
    	cu.callMethodByReflection(contextObj, loader, "setAttribute", new Class[] {sessionContext.getClass(), descriptionTypeAttr.getClass().getSuperclass()},
            new Object[] {sessionContext, descriptionTypeAttr});

    	Object sizeTypeAttr = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute", "size", "string", size);
    	cu.callMethodByReflection(contextObj, loader, "setAttribute", new Class[] {sessionContext.getClass(), sizeTypeAttr.getClass().getSuperclass()},
           new Object[] {sessionContext, sizeTypeAttr});

    	// set the content and check in the version_object to the task
    	try {
			// By this point the object already exists with its attributes set. An IOException here
			// ends the method before check-in and relation.
			cu.callMethodByReflection(contextObj, loader, "setSourceFromFile", sessionContext, attachment.getCanonicalPath());
		} catch (IOException e) {
			throw new CmsException("Unable to get path of Mylyn context");
		}

    	// Checked in with an empty comment, state "public", and the task as the target.
    	cu.callMethodByReflection(contextObj, loader, "checkIn", new Class[] {sessionContext.getClass(), String.class, String.class, taskClass},
          new Object[] {sessionContext, "", "public", theTask});
    	// The associated_cv relation is removed and associated_mylyn_context added. The lookup
    	// query names is_associated_mylyn_context_of, so this relation is what makes the
    	// attachment visible to the other methods.
    	cu.callMethodByReflection(theTask, loader, "unrelate", new Class[] {sessionContext.getClass(), String.class, cmObjectClass},
                new Object[] {sessionContext, "associated_cv", contextObj});
   
    	cu.callMethodByReflection(theTask, loader, "relate", new Class[] {sessionContext.getClass(), String.class, cmObjectClass},
                new Object[] {sessionContext, "associated_mylyn_context", contextObj});
	}

	/**
	 * Returns the content of the named attachment as a File at the server-provided temporary
	 * source path. Throws NoSuchAttachmentException when no related context carries the prefixed
	 * name, including when the task has none.
	 */
	public File getAttachmentFromTask(String taskNumber,
			String attachmentName) throws CmsException,
			BlankPasswordException, NoSuchAttachmentException {
	    // connect to Synergy session if not already connected
	    if (controller == null) {
	        try {
	          this.login();
	        } catch (CmsException e) {
	          throw e;
	        } catch (BlankPasswordException e) {
	          throw e;
	        }
	    }

	    // throw exception if taskNumber is blank
	    if ((taskNumber == null ) || (taskNumber.length()==0)) {
	        throw new CmsException("Task number must be specified when attaching a Mylyn context to a task");
	      }

		// 1. get task object identified by user
	      Object tf = null;
	      Object cmRootImpl = getCmRootImpl();

	        tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
	        if (tf == null) {
	          ConnectionPlugin.traceMessage("attachMylynContextToTask(): Cannot get objects associated with task. Null TaskUtils object",
	              this.getClass().getName());
	          throw new CmsException("Cannot identify task"+taskNumber+". Null TaskUtils object");
	        }

	        List<String> attrsToFetch = new ArrayList<String>();
	        attrsToFetch.add("name");
	        attrsToFetch.add("version");
	        attrsToFetch.add("type");
	        attrsToFetch.add("instance");
	        String delim=this.getVersionDelim();

	        Object currentWithAttrs = cu.callMethodByReflection(tf, loader, "getTask", new Class[] { sessionContext.getClass(), String.class, Collection.class },
	              new Object[] {  sessionContext, taskNumber, attrsToFetch });
	        Object theTask = cu.callMethodByReflection(currentWithAttrs, loader, "getControlledObject", noParams);

	        if (theTask == null) {
	          ConnectionPlugin.traceMessage("attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
	              this.getClass().getName());
	          throw new CmsException("Cannot identify task"+taskNumber+".");
	        }

	        Map taskAttrs = (Map)cu.callMethodByReflection(currentWithAttrs, loader, "getAttributes", noParams);
		// 2. using a query string, fetch the mylyn_context objects associated with this task
		// #2.a. get an FPname for the task, and create a query string "is_associated_mylyn_context_of('task#dir@db')"
        Object voUtils = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedObjectUtils", noParams);
        StringBuilder taskFpName = new StringBuilder();
		Object nameAttr = taskAttrs.get("name");
        Object versionAttr = taskAttrs.get("version");
        Object typeAttr = taskAttrs.get("type");
        Object instanceAttr = taskAttrs.get("instance");
        taskFpName.append(cu.callMethodByReflection(nameAttr, loader, "getValue", noParams).toString());
        taskFpName.append(delim);
        taskFpName.append(cu.callMethodByReflection(versionAttr, loader, "getValue", noParams).toString());
        taskFpName.append(":");
        taskFpName.append(cu.callMethodByReflection(typeAttr, loader, "getValue", noParams).toString());
        taskFpName.append(":");
        taskFpName.append(cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams).toString());

		StringBuilder qString = new StringBuilder();
	    qString.append("is_associated_mylyn_context_of('");
	    qString.append(taskFpName);
		qString.append("')");

	    List mylynContextAttachments = (List) cu.callMethodByReflection(voUtils, loader, "queryObjects", 
	    		new Class[] {sessionContext.getClass(), String.class, Collection.class},
	            new Object[] {sessionContext, qString.toString(), attrsToFetch});

		// 3. find the attachment with the requested name and return its content as a temporary file
	    Iterator iterator = mylynContextAttachments.iterator();
	    // Same "task<number> <name>" prefix as used when attaching; the first exact match wins.
	    String theAttachmentName = "task"+taskNumber+" "+attachmentName;
	    while (iterator.hasNext()) {
	    	Object objWithAttrs = iterator.next();
	    	Map attrs = (Map) cu.callMethodByReflection(objWithAttrs, loader, "getAttributes", noParams);
	    	Object attachmentNameAttr = attrs.get("name");
	    	String existAttachmentName = cu.callMethodByReflection(attachmentNameAttr, loader, "getValue", noParams).toString();
	    	if (theAttachmentName.equals(existAttachmentName)) {
	    		Object contextObj = cu.callMethodByReflection(objWithAttrs, loader, "getControlledObject", noParams);
				// The returned path comes from getTempSourcePath and is wrapped unchanged in a
				// File.
				String tempFilePath = (String) cu.callMethodByReflection(contextObj, loader, "getTempSourcePath", sessionContext);
				
				return new File(tempFilePath);
			}
	    }
	    // The message uses the unprefixed name the caller passed in.
	    throw new NoSuchAttachmentException("Attachment "+attachmentName+" does not exist");
	}

	/**
	 * Replaces only the content of an existing attachment. content_type, description and size stay
	 * as they were set when it was attached.
	 */
	public void updateTaskAttachment(String connectionName, String taskNumber,
			String attachmentName, File attachment) throws CmsException,
			BlankPasswordException, NoSuchAttachmentException {
	    // connect to Synergy session if not already connected
	    if (controller == null) {
	        try {
	          this.login();
	        } catch (CmsException e) {
	          throw e;
	        } catch (BlankPasswordException e) {
	          throw e;
	        }
	    }

	    // throw exception if taskNumber is blank
	    if ((taskNumber == null ) || (taskNumber.length()==0)) {
	        throw new CmsException("Task number must be specified when attaching a Mylyn context to a task");
	      }

		// 1. get task object identified by user
	      Object tf = null;
	      Object cmRootImpl = getCmRootImpl();

	        tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
	        if (tf == null) {
	          ConnectionPlugin.traceMessage("attachMylynContextToTask(): Cannot get objects associated with task. Null TaskUtils object",
	              this.getClass().getName());
	          throw new CmsException("Cannot identify task"+taskNumber+". Null TaskUtils object");
	        }

	        List<String> attrsToFetch = new ArrayList<String>();
	        attrsToFetch.add("name");
	        attrsToFetch.add("version");
	        attrsToFetch.add("type");
	        attrsToFetch.add("instance");
	        String delim=this.getVersionDelim();

	        Object currentWithAttrs = cu.callMethodByReflection(tf, loader, "getTask", new Class[] { sessionContext.getClass(), String.class, Collection.class },
	              new Object[] {  sessionContext, taskNumber, attrsToFetch });
	        Object theTask = cu.callMethodByReflection(currentWithAttrs, loader, "getControlledObject", noParams);

	        if (theTask == null) {
	          ConnectionPlugin.traceMessage("attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
	              this.getClass().getName());
	          throw new CmsException("Cannot identify task"+taskNumber+".");
	        }

	        Map taskAttrs = (Map)cu.callMethodByReflection(currentWithAttrs, loader, "getAttributes", noParams);
		// 2. using a query string, fetch the mylyn_context objects associated with this task
		// #2.a. get an FPname for the task, and create a query string "is_associated_mylyn_context_of('task#dir@db')"
        Object voUtils = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedObjectUtils", noParams);
        StringBuilder taskFpName = new StringBuilder();
		Object nameAttr = taskAttrs.get("name");
        Object versionAttr = taskAttrs.get("version");
        Object typeAttr = taskAttrs.get("type");
        Object instanceAttr = taskAttrs.get("instance");
        taskFpName.append(cu.callMethodByReflection(nameAttr, loader, "getValue", noParams).toString());
        taskFpName.append(delim);
        taskFpName.append(cu.callMethodByReflection(versionAttr, loader, "getValue", noParams).toString());
        taskFpName.append(":");
        taskFpName.append(cu.callMethodByReflection(typeAttr, loader, "getValue", noParams).toString());
        taskFpName.append(":");
        taskFpName.append(cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams).toString());

		StringBuilder qString = new StringBuilder();
	    qString.append("is_associated_mylyn_context_of('");
	    qString.append(taskFpName);
		qString.append("')");

	    List mylynContextAttachments = (List) cu.callMethodByReflection(voUtils, loader, "queryObjects", 
	    		new Class[] {sessionContext.getClass(), String.class, Collection.class},
	            new Object[] {sessionContext, qString.toString(), attrsToFetch});

		// 3. find the attachment with the requested name and replace its content with the given file
	    Iterator iterator = mylynContextAttachments.iterator();
	    // Same prefix rule as attachFileToTask; only the first exact match is updated.
	    String theAttachmentName = "task"+taskNumber+" "+attachmentName;
	    while (iterator.hasNext()) {
	    	Object objWithAttrs = iterator.next();
	    	Map attrs = (Map) cu.callMethodByReflection(objWithAttrs, loader, "getAttributes", noParams);
	    	Object attachmentNameAttr = attrs.get("name");
	    	String existAttachmentName = cu.callMethodByReflection(attachmentNameAttr, loader, "getValue", noParams).toString();
	    	if (theAttachmentName.equals(existAttachmentName)) {
	    		Object contextObj = cu.callMethodByReflection(objWithAttrs, loader, "getControlledObject", noParams);
	    		try {
					cu.callMethodByReflection(contextObj, loader, "setSourceFromFile", sessionContext, attachment.getCanonicalPath());
				} catch (IOException e) {
					throw new CmsException("Unable to get path for attachment "+attachmentName);
				}
	    		// Returns after the first match, so later entries with the same name are not
	    		// touched.
	    		return;
			}
	    }
	    // Reached when nothing matched, including an empty query result.
	    throw new NoSuchAttachmentException("Attachment "+attachmentName+" does not exist");
	}
}
