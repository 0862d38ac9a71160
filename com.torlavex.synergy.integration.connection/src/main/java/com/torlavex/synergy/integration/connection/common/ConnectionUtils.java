/*
 * Builds a class loader over an external installation's etc directory and lib/ccmjava.jar, then
 * uses reflection with that loader to construct objects and call instance and static methods on
 * classes that are not on the compile classpath. getClassLoader finds the registered connection by
 * its upper-cased name and checks that both paths exist before creating the loader. The reflection
 * helpers turn every lookup or invocation failure into a CmsException. When the invoked code
 * itself throws, getCmsException tries to build a richer exception from the loaded error-database
 * classes. checkCompatibility separately classifies an installation path by the release string it
 * reports.
 */
package com.torlavex.synergy.integration.connection.common;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.cmsessions.CCMDCObjectNoSession;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import org.eclipse.core.runtime.Path;

public class ConnectionUtils
{
	/**
	 * Single shared instance, created on the first call to getInstance; the class keeps no other
	 * state, so every caller shares the same behaviour.
	 */
	private static ConnectionUtils instance = null;
	
	private ConnectionUtils()
	{
	}
	
	public static ConnectionUtils getInstance()
	{
		if (instance == null) 
		{
			instance = new ConnectionUtils ();
		}
		return instance;
	}
	
	/**
	 * Reads the top error and the stack text from an exception thrown inside loaded code. It then
	 * asks the production error database, loaded through the same loader, for that error's
	 * recommendation and severity. Any lookup or reflection failure yields null, so callers fall
	 * back to a generic CmsException built from the cause.
	 */
	private CmsException getCmsException (Object e, ClassLoader loader)
	{
		try
		{
			Object [] noParams = new Object [0];
			// The empty argument array makes the helper look up a no-argument method on the
			// exception's class or its superclasses.
			Object error = callMethodByReflection(e, loader, "getTopError", noParams);
			String stack = (String) callMethodByReflection(e, loader, "getErrorStackAsString", noParams);
			Object errordb = null;
			Class<?> errorDbFactoryClass = Class.forName("com.torlavex.cm.errorapi.ErrorDatabaseFactory", true, loader);
			Class<?> ccmErrorClass = Class.forName("com.torlavex.cm.errorapi.CcmError", true, loader);
			Class<?> errorDatabaseClass = Class.forName("com.torlavex.cm.errorapi.ErrorDatabase", true, loader);
			Method method = errorDbFactoryClass.getDeclaredMethod("getProductionErrorDB");
			errordb = method.invoke(errorDbFactoryClass, noParams);
			String synopsis = "";
			int severity = -1;
			method = errorDatabaseClass.getDeclaredMethod("getRecommendation", ccmErrorClass);
			// The recommendation becomes the exception message, prefixed with a newline.
			synopsis = "\n" + (String) method.invoke(errordb, error);
			method = errorDatabaseClass.getDeclaredMethod("getSeverity", ccmErrorClass);
			// The Integer result is unboxed and passed on as text, so a severity of 3 becomes "3".
			severity = (Integer) method.invoke(errordb, error);
			return new CmsException(synopsis, String.valueOf(severity), stack, null);
		}
		catch (NoSuchMethodException ex)
		{
			return null;
		}
		catch (IllegalArgumentException ex) 
		{
			return null;
		}
		catch (IllegalAccessException ex) 
		{
			return null;
		}
		catch (InvocationTargetException ex) 
		{
			return null;
		}
		catch (com.torlavex.synergy.integration.util.common.CmsException ex) 
		{
			return null;
		}
		catch (ClassNotFoundException ex) 
		{
			return null;
		}
	}

	/***
	 * Get a Classloader for Synergy
	 * 
	 */
	public URLClassLoader getClassLoader (String connectionName) throws CmsException
	{
		// Keys in the connection map are upper case, so "dev" and "DEV" resolve to the same
		// registered connection.
		String upperConnectionName = connectionName;
		upperConnectionName = upperConnectionName.toUpperCase();
		CMSRegisteredConnectionNew connection = ConnectionPlugin.getDefault().getConnectionMap().get(upperConnectionName);

		if (connection == null) 
		{
			String message = "";
			message = ConnectionPlugin.getResourceString("Connection.InvalidConnection");
			ConnectionPlugin.traceMessage("configureClassLoader(): " + message, this.getClass().getName());
			throw new CmsException(message);
		}
		
		// Both paths hang off the installation root: <root>/lib/ccmjava.jar for the classes and
		// <root>/etc as a directory entry on the class path.
		String synergyinstallpath = connection.synergyInstallPath;
		Path synergyccmjavapath = new Path(synergyinstallpath);
		synergyccmjavapath = (Path) synergyccmjavapath.append("lib");
		synergyccmjavapath = (Path) synergyccmjavapath.append("ccmjava.jar");
		
		Path synergyccmetcpath = new Path(synergyinstallpath);
		synergyccmetcpath = (Path) synergyccmetcpath.append("etc");

		File etcPath = new File(synergyccmetcpath.toString());
		File ccmjavajar = new File(synergyccmjavapath.toString());

		// Each missing path is logged as an error and traced before throwing, so the message names
		// the exact path the user must correct.
		if (!ccmjavajar.exists()) 
		{
			String msg = "Invalid Synergy path " + synergyccmjavapath.toString() + ". Please modify your connection information to correct this.";
			ConnectionPlugin.logMessage(msg, this.getClass().getName(), Message.ERROR);
			ConnectionPlugin.traceMessage(msg, this.getClass().getName());
			throw new CmsException (msg);
		}
		
		if (!etcPath.exists()) 
		{
			String msg = "Invalid Synergy path " + synergyccmetcpath.toString() + ". Please modify your connection information to correct this.";
			ConnectionPlugin.logMessage(msg, this.getClass().getName(), Message.ERROR);
			ConnectionPlugin.traceMessage(msg, this.getClass().getName());
			throw new CmsException (msg);
		}
		
		try 
		{
			// The etc directory is listed before the jar, and URLClassLoader searches URLs in that
			// order, so a resource in etc is found before a same-named entry in the jar. The
			// thread context loader is the parent and is consulted first.
			URL[] urls = {etcPath.toURI().toURL(), ccmjavajar.toURI().toURL()};
			ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();			
			return new URLClassLoader (urls, contextLoader);
		} 
		catch (MalformedURLException e) 
		{
			String msg = "Unable to configure custom class loader";
			ConnectionPlugin.traceMessage(msg, this.getClass().getName());
			throw new CmsException (msg);
		}
	}
	
	/**
	 * Fallback for callMethodByReflection. It looks only at methods declared directly on
	 * superClass, because getDeclaredMethod ignores inherited ones, and on a miss it recurses one
	 * level up. Once getSuperclass returns null, the NoSuchMethodException propagates so the
	 * caller can wrap it with the target's class name.
	 */
	private Object callMethodOnSuperClassByReflection (Object target, String methodNameToCall, Class [] paramTypes, Class<?> superClass, ClassLoader loader, Object... params) throws CmsException, NoSuchMethodException
	{
		try
		{
			Method methodToCall = superClass.getDeclaredMethod(methodNameToCall, paramTypes);
			return methodToCall.invoke(target, params);
		}
		catch (IllegalArgumentException e)
		{
			throw new CmsException ("Illegal arguments for method " + methodNameToCall, e);
		}
		catch (IllegalAccessException e)
		{
			throw new CmsException ("Illegal Access", e);			
		}
		catch (InvocationTargetException e)
		{
			// An exception thrown by the invoked method arrives wrapped. A CmsException is
			// rethrown unchanged; otherwise getCmsException is tried when a loader is available,
			// and a generic CmsException built from the cause is the last resort.
			Throwable t = e.getCause();
			t.printStackTrace();
			if (t instanceof CmsException)
			{
				throw (CmsException) t;
			}
			CmsException retval = null;
			if (loader != null)
			{
				retval = getCmsException(t, loader);
			}
			if (retval == null)
			{
				throw new CmsException (t.getLocalizedMessage(), t);
			}
			throw retval;
		}
		catch (SecurityException e)
		{
			throw new CmsException ("Security Exception", e);			
		}
		catch (NoSuchMethodException e)
		{
			// For a target of type C extending B extending A, the search runs C (in the caller),
			// then B, A and Object, and stops there.
			Class<?> theSuper = superClass.getSuperclass();
			if (theSuper != null)
			{
				try
				{
					return callMethodOnSuperClassByReflection (target, methodNameToCall, paramTypes, theSuper, loader, params);
				}
				catch (CmsException ex)
				{
					throw ex;
				}
			}
			else
			{
				throw e;
			}
		}		
	}
	
	/**
	 * 
	 * @param target the object on which to invoke the method
	 * @param loader the ClassLoader to fetch the method, if available 
	 * @param methodNameToCall the name of the method to call
	 * @param paramTypes the types of the arguments to pass to the method
	 * @param params the arguments to pass to the method
	 * @return the value returned by the invoked method
	 * @throws CmsException
	 */
	public Object callMethodByReflection (Object target, ClassLoader loader, String methodNameToCall, Class [] paramTypes, Object... params) throws CmsException
	{
		// The search starts from the runtime class of target. Because lookup sees declared methods
		// only, inherited methods are reached through the superclass walk in the
		// NoSuchMethodException branch.
		Class<?> c = target.getClass();
		try
		{
			Method methodToCall = c.getDeclaredMethod(methodNameToCall, paramTypes);
			return methodToCall.invoke(target, params);
		}
		catch (IllegalArgumentException e)
		{
			throw new CmsException ("Illegal arguments for method " + methodNameToCall, e);
		}
		catch (IllegalAccessException e)
		{
			throw new CmsException ("Illegal Access", e);			
		}
		catch (InvocationTargetException e)
		{
			// Same cause mapping as in the superclass helper: CmsException passes through,
			// otherwise enrichment from the error database, otherwise a generic wrapper.
			Throwable t = e.getCause();
			t.printStackTrace();
			if (t instanceof CmsException)
			{
				throw (CmsException) t;
			}
			CmsException retval = null;
			if (loader != null)
			{
				retval = getCmsException(t, loader);
			}
			if (retval == null)
			{
				throw new CmsException (t.getLocalizedMessage(), t);
			}
			throw retval;
		}
		catch (SecurityException e)
		{
			throw new CmsException ("Security Exception", e);			
		}
		catch (NoSuchMethodException e)
		{
			Class<?> superClass = c.getSuperclass();
			
			if (superClass != null)
			{
				try
				{
					return callMethodOnSuperClassByReflection (target, methodNameToCall, paramTypes, superClass, loader, params);
				}
				catch (NoSuchMethodException ex)
				{
					// Both branches report the method as missing on the target's runtime class and
					// keep the original lookup exception as the cause.
					throw new CmsException (methodNameToCall + " is not available for class " + target.getClass().getName(), e);
				}
			}
			else
			{
				throw new CmsException (methodNameToCall + " is not available for class " + target.getClass().getName(), e);
			}
		}
	}
	
	/**
	 * Parameter types come from the runtime classes of the arguments, so only methods declared
	 * with exactly those classes match. Passing an Integer finds m(Integer) but not m(int) or
	 * m(Number). A null argument is rejected here because no class can be derived from it.
	 */
	public Object callMethodByReflection (Object target, ClassLoader loader, String methodNameToCall, Object... params) throws CmsException
	{
		Class [] paramTypes = new Class [params.length];
		for (int i = 0; i < params.length; i++)
		{
			if (params[i] == null)
			{
				throw new CmsException ("Null parameter detected attemptng to call method " + methodNameToCall + " on object " + target.getClass().getName());
			}
			paramTypes[i] = params [i].getClass();
		}
		return callMethodByReflection (target, loader, methodNameToCall, paramTypes, params);
	}

	/**
	 * 
	 * @param className the class of the object we want to create
	 * @param loader the classloader which can load the said class
	 * @param paramTypes the types of the parameters to pass to the constructor
	 * @param params the parameters to pass to the constructor
	 * @return the constructed class as an Object
	 * @throws CmsException
	 */
	public Object constructObjectByReflection (String className, ClassLoader loader, Class [] paramTypes, Object... params) throws CmsException
	{
		// Class.forName with initialize set to true runs the class's static initializers inside
		// the given loader. getConstructor then matches only a public constructor whose parameter
		// types equal paramTypes exactly.
		try 
		{
			Class<?> c = Class.forName(className, true, loader);
			Constructor cons = c.getConstructor(paramTypes);
			return cons.newInstance(params);
		}
		catch (ClassNotFoundException e)
		{
			throw new CmsException ("Class not found " + className, e);
		}
		catch (SecurityException e)
		{
			throw new CmsException ("Security exception", e);
		}
		catch (NoSuchMethodException e) 
		{
			throw new CmsException ("Failed to find appropriate constructor for class " + className, e);
		}
		catch (IllegalArgumentException e)
		{
			throw new CmsException ("Illegal argument exception for constructor for class " + className, e);
		}
		catch (InstantiationException e) 
		{
			throw new CmsException ("Failed to instantiate class " + className, e);
		}
		catch (IllegalAccessException e)
		{
			throw new CmsException ("Illegal access", e);
		} 
		catch (InvocationTargetException e) 
		{
			Throwable t = e.getCause();
			if (t instanceof CmsException)
			{
				throw (CmsException) t;
			}
			CmsException retval = null;
			if (loader != null)
			{
				retval = getCmsException(t, loader);
			}
			if (retval == null)
			{
				throw new CmsException (t.getLocalizedMessage(), t);
			}
			throw retval;
		}
		catch (java.lang.UnsupportedClassVersionError e)
		{
			ConnectionPlugin.traceMessage("JRE Incompatible with this version of Synergy" + e.getMessage(), this.getClass().getName());
			throw new CmsException ("JRE Incompatible with this version of Synergy");
		}
	}
			
	/**
	 * Derives constructor parameter types from the arguments' runtime classes, with the same
	 * exact-class matching as the method helper.
	 */
	public Object constructObjectByReflection (String className, ClassLoader loader, Object... params) throws CmsException
	{
		Class [] paramTypes = new Class [params.length];
		for (int i = 0; i < params.length; i++)
		{
			paramTypes[i] = params [i].getClass();
		}
		return constructObjectByReflection (className, loader, paramTypes, params);
	}
	
	/**
	 * Unlike the instance-method helper, this one looks only at methods declared on the named
	 * class itself and never walks its superclasses. For a static method, invoke ignores the
	 * receiver passed to it.
	 */
	public Object callStaticMethodByReflection (String className, ClassLoader loader, String methodName, Class [] paramTypes, Object... params) throws CmsException
	{
		try 
		{
			Class<?> c = Class.forName(className, true, loader);
			Method m = c.getDeclaredMethod(methodName, paramTypes);
			return m.invoke(c, params);
		}
		catch (ClassNotFoundException e)
		{
			throw new CmsException ("Class not found " + className, e);
		}
		catch (SecurityException e)
		{
			throw new CmsException ("Security exception", e);
		}
		catch (NoSuchMethodException e) 
		{
			throw new CmsException ("Failed to find appropriate method for class " + className, e);
		}
		catch (IllegalArgumentException e) 
		{
			throw new CmsException ("Illegal argument exception for method for class " + className, e);
		}
		catch (IllegalAccessException e) 
		{
			throw new CmsException ("Illegal access", e);
		} 
		catch (InvocationTargetException e) 
		{
			Throwable t = e.getCause();
			if (t instanceof CmsException)
			{
				throw (CmsException)t;
			}
			CmsException retval = null;
			if (loader != null)
			{
				retval = getCmsException(t, loader);
			}
			if (retval == null)
			{
				throw new CmsException (t.getLocalizedMessage(), t);
			}
			throw retval;
		}
		catch (java.lang.UnsupportedClassVersionError e)
		{
			ConnectionPlugin.traceMessage("JRE Incompatible with this version of Synergy" + e.getMessage(), this.getClass().getName());
			throw new CmsException ("JRE Incompatible with this version of Synergy");
		}		
	}
	
	/**
	 * Derives parameter types from the arguments' runtime classes before delegating, so boxed
	 * values match only wrapper-typed parameters.
	 */
	public Object callStaticMethodByReflection (String className, ClassLoader loader, String methodName, Object... params) throws CmsException
	{
		Class [] paramTypes = new Class [params.length];
		for (int i = 0; i < params.length; i++)
		{
			paramTypes[i] = params [i].getClass();
		}
		return callStaticMethodByReflection (className, loader, methodName, paramTypes, params);
	}

	/**
	 * Checks if the Synergy specified in the connection is compatible with this integration.
	 * 
	 * @param synergypath Path to local Synergy installation.
	 * @return <code>-1</code> for an incompatible Synergy version, <code>0</code> for a compatible Synergy version and <code>2</code> for an invalid Synergy path
	 */	
	public int checkCompatibility (Path synergypath)
	{
		// The jar's existence is checked first, so an invalid path returns 2 without creating any
		// API object.
		Path synergyccmjavapath = (Path) synergypath.append("lib");
		synergyccmjavapath = (Path) synergyccmjavapath.append("ccmjava.jar");
		File synergyfile = new File (synergyccmjavapath.toString());
		if (!synergyfile.exists())
		{
			return 2;
		}
		
		try 
		{
			// The installation reports its own release through a session-less API object created
			// for its OS-specific path. A null release is treated as compatible.
			CCMDCObjectNoSession apiNoSession = CCMDCObjectNoSession.getInstance(synergypath.toOSString());
			String release = apiNoSession.getSynergyRelease();
			if (release == null)
			{
				return 0;
			}
			// Matching is by prefix, so a release such as "7.0sp1" yields 0 and "6.4" yields -1.
			if ((release.startsWith("6.5")) || (release.startsWith("7.0")) || (release.startsWith("6.6a")) || (release.startsWith("7.1")) || (release.startsWith("7.1a")))
			{				
				return 0;
			}
			else
			{
				return -1;
			}
		}
		catch (CmsException e)
		{
			// If creating the API object or reading the release fails, the result is -1, the same
			// as an incompatible release.
			return -1;
		} 
	}
}
