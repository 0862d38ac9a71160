package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.connection.eventlistener.CMDevClientTaskListener;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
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
    String connectionName	= "";
    boolean bresult			= false;
    String delimiter		= "";
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	private final Object[] noParams = new Object[0];
	
	private Class<?> cmRootImpl;
	private Class<?> crRootImpl;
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
			cmRootImpl = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_CM_ROOT_IMPL, true, loader);
			crRootImpl = Class.forName(COM_TORLAVEX_CM_CRAPI_CR_ROOT_IMPL, true, loader);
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

			final Class<?>[] sa = new Class[0];
			final Method getInstance = cmRootImpl.getDeclaredMethod("getInstance", sa);
			final Object cmRoot = getInstance.invoke(cmRootImpl, noParams);
			return cmRoot;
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

			final Class<?>[] sa = new Class[0];
			final Method getInstance = crRootImpl.getDeclaredMethod("getInstance", sa);
			final Object cmRoot = getInstance.invoke(crRootImpl, noParams);
			return cmRoot;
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
			ConnectionPlugin.logMessage(e.getMessage(),this.getClass().getName(),  30);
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
        
		String str = connectionName;
		// Connection map keys are upper-case connection names, so every lookup and put in this
		// method uses the upper-cased name.
		str = str.toUpperCase();
        CMSRegisteredConnectionNew connection = (CMSRegisteredConnectionNew) ConnectionPlugin.getDefault().getConnectionMap().get(str);
        String _password = connection != null ? connection.password : "";
        
        // If the password is not to be saved, the stored copy is blanked before connecting.
        // _password above already holds the value, and it is written back into the map entry once
        // login finishes.
        if (connection != null && !connection.savePassword) {
            CMSRegisteredConnectionNew myconnection = null;
            myconnection = (CMSRegisteredConnectionNew) ConnectionPlugin.getDefault().getConnectionMap().get(str);
            if (myconnection != null) {
                myconnection.password = "";
                HashMap<String, CMSRegisteredConnectionNew> map = ConnectionPlugin.getDefault().getConnectionMap();
                map.put(str, myconnection);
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
			ConnectionPlugin.logMessage("Unable to locate Synergy installation path. Cannot read plugin's install path. " + e.toString(), this.getClass().getName(), 30);
			ConnectionPlugin.traceMessage("Unable to locate Synergy installation path. Cannot read plugin's install path. " + e.toString(), this.getClass().getName());
			throw new CmsException("Unable to locate Synergy installation path. Cannot read plugin's install path. " + e.toString());
		}
		if(url2 == null) {
			ConnectionPlugin.logMessage("Unable to locate Synergy installation path. Cannot read plugin's install path. ", this.getClass().getName(), 30);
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
			ConnectionPlugin.logMessage(msg, this.getClass().getName(), 30);
			ConnectionPlugin.traceMessage(msg, this.getClass().getName());
			throw new CmsException(msg);
		}
		
		if (ret == -1) {
			String msg = "Incompatible Synergy version detected. Unable to start Synergy session.";
			ConnectionPlugin.logMessage(msg, this.getClass().getName(), 30);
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
				ConnectionPlugin.logMessage("Unable to retrieve environment variables", getClass().getName(), 30);
				// This path returns false without throwing, and the controller stays null.
				return false;
			}
            String newEngineHost = (String)envVariableProperties.getProperty(variableName);
            if (newEngineHost != null) connection.engineHost = newEngineHost;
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
        	ConnectionPlugin.logMessage(e.toString(), this.getClass().getName(), 30);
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
			ConnectionPlugin.logMessage("Failed to add Client Task Listener. " + ex.toString(), this.getClass().getName(),30);
        }
        
        ConnectionPlugin.traceMessage("Login(): Returns-" + bresult,this.getClass().getName());
        // The delimiter stays empty from the reset above until this point, then is copied into the
        // map entry as ccmDelim.
        delimiter = getVersionDelim();
        CMSRegisteredConnectionNew _connection = (CMSRegisteredConnectionNew) ConnectionPlugin.getDefault().getConnectionMap().get(str);
        if (_connection != null) {
            _connection.ccmDelim = this.delimiter;
            _connection.password = _password;
            HashMap<String, CMSRegisteredConnectionNew> map = ConnectionPlugin.getDefault().getConnectionMap();
            map.put(str, _connection);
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

}
