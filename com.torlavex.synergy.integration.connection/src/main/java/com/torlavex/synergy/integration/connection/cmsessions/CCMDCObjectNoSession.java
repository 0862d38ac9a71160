/*
 * Loads the Synergy client classes from an installation directory without opening a session, and
 * asks them for the release string and whether the client is trusted. Instances are pooled per
 * installation path through getInstance. Each one holds a URLClassLoader over that installation's
 * lib/ccmjava.jar and etc directory. isClientTrusted first calls getSynergyRelease to choose which
 * entry point to reach by reflection, and every reflective failure reaches the caller as a
 * CmsException.
 */
package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.CmsException;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Path;

public class CCMDCObjectNoSession {	
	private static final String COM_TORLAVEX_CM_CCM_CLIENT_UTIL_CCM_BRANDING70 = "com.torlavex.cm.client_util.CcmBranding";
	private static final String COM_TORLAVEX_CM_CCM_CLIENT_UTIL_CCM_BRANDING65 = "com.torlavex.cm.ccm_client.util.CcmBranding";
	/**
	 * Keyed by the exact path string, so two spellings of the same directory get separate
	 * instances and separate class loaders.
	 */
	private static Map<String, CCMDCObjectNoSession> pool = Collections.synchronizedMap(new HashMap<String, CCMDCObjectNoSession>());	
	String synergyPath;
	ClassLoader loader;

	/**
	 * Returns the pooled instance for synergyPath and creates it on first request; being
	 * synchronized, two threads asking for a new path cannot both build a loader and overwrite
	 * each other's entry.
	 */
	public static synchronized CCMDCObjectNoSession getInstance(String synergyPath) throws CmsException {
		CCMDCObjectNoSession retval;

		retval = pool.get(synergyPath);

		if (retval == null) {
			retval = new CCMDCObjectNoSession(synergyPath);
			pool.put(synergyPath, retval);
		}
		return retval;
	}
	
	/**
	 * Each constructed instance owns one class loader for its path, and since the pool never
	 * removes entries that loader stays alive for the life of the JVM.
	 */
	private CCMDCObjectNoSession(String synergyPath) throws CmsException {
		this.synergyPath = synergyPath;
		loader = createCustomClassLoader(synergyPath);
	}
	
    /**
     * Answers by a fresh call into the loaded classes each time, including a release lookup, so no
     * result is cached. Releases starting with 7.2 go through a factory and an interface method,
     * and any other release string goes through CmRootImpl directly.
     */
    @SuppressWarnings("unchecked")
	public boolean isClientTrusted() throws CmsException {
	boolean trusted = false;
	
	try {
	    Class[] emptyClassArray = new Class[0];
	    Object[] emptyObjectArray = new Object[0];
	    
	    if (this.getSynergyRelease().startsWith("7.2")) {
		Class<?> c = Class
			.forName("com.torlavex.cm.objectapi.CmRootFactory", true, loader);
		Method getInstance = c.getDeclaredMethod("getCmRoot", emptyClassArray);
		// The receiver argument is ignored for a static method; passing the class only satisfies
		// the signature.
		Object cmRoot = getInstance.invoke(c, emptyObjectArray);
		Class<?> cmRootClass = cmRoot.getClass();
		// The loop takes the first directly implemented interface that declares isClientTrusted,
		// skipping any interface whose lookup throws. A public interface method can be invoked
		// even when the concrete class is not public.
		Method isClientTrusted = null;	
		 
		 //Look up the method on the implemented interfaces first
		 for(Class<?> thisInterface : cmRootClass.getInterfaces())
		    {
		    try {
		    	isClientTrusted = thisInterface.getDeclaredMethod("isClientTrusted", emptyClassArray);
		    } catch(Exception e) {
		    	continue;
		    } 
		 break; 
		    }
		//try old method if new one fails
		if (isClientTrusted == null)
		    isClientTrusted = cmRootClass.getDeclaredMethod("isClientTrusted",
			    emptyClassArray);
		
		// Method.invoke returns a primitive boolean result boxed as a Boolean, hence the cast.
		Boolean isTrusted = (Boolean) isClientTrusted.invoke(cmRoot,
			emptyObjectArray);
		trusted = isTrusted.booleanValue();
	    } else {
		Class<?> c = Class.forName(
			"com.torlavex.cm.objectapi.CmRootImpl", true, loader);
		Method getInstance = c.getDeclaredMethod("getInstance",
			emptyClassArray);
		Object cmRoot = getInstance.invoke(c, emptyObjectArray);
		Method isClientTrusted = c.getDeclaredMethod("isClientTrusted",
			emptyClassArray);
		Boolean isTrusted = (Boolean) isClientTrusted.invoke(cmRoot,
			emptyObjectArray);
		trusted = isTrusted.booleanValue();
	    }

	} catch (ClassNotFoundException e) {
	    throw new CmsException("Failed to load CmRoot: "
		    + e.getLocalizedMessage());
	} catch (IllegalAccessException e) {
	    throw new CmsException("Failed to load CmRoot: "
		    + e.getLocalizedMessage());
	} catch (SecurityException e) {
	    throw new CmsException("Failed to load CmRoot: "
		    + e.getLocalizedMessage());
	} catch (NoSuchMethodException e) {
	    throw new CmsException("Failed to load CmRoot: "
		    + e.getLocalizedMessage());
	} catch (IllegalArgumentException e) {
	    throw new CmsException("Failed to load CmRoot: "
		    + e.getLocalizedMessage());
	} catch (InvocationTargetException e) {
	    throw new CmsException("Failed to load CmRoot: "
		    + e.getLocalizedMessage());
	} catch (UnsupportedClassVersionError e) {
	    // Raised when ccmjava.jar holds class files newer than the running JRE supports; it is
	    // traced before being turned into a CmsException.
	    ConnectionPlugin
		.traceMessage("JRE Incompatible with this version of Synergy"
			+ e.getMessage(), this.getClass().getName());
	    throw new CmsException(
		    "JRE Incompatible with this version of Synergy");
	}
	return trusted;
    }	
    
	/**
	 * Reads the release by calling the static getRelease on the first branding class name and, if
	 * that call fails, on the second. When both fail, the first exception is rethrown, not the
	 * second.
	 */
	public String getSynergyRelease() throws CmsException {
		Object[] noParams = new Object[0];
		String release;
		ConnectionUtils cu = ConnectionUtils.getInstance();
	
		try {
		    release = (String) cu.callStaticMethodByReflection(
			    COM_TORLAVEX_CM_CCM_CLIENT_UTIL_CCM_BRANDING70, loader, "getRelease", noParams);
		} catch (CmsException e) {
		    try {
			release = (String) cu.callStaticMethodByReflection(
				COM_TORLAVEX_CM_CCM_CLIENT_UTIL_CCM_BRANDING65, loader, "getRelease",
				noParams);
		    } catch (CmsException e1) {
			// rethrow the previous since it is probably the reason we
			// ended up here.
			throw e;
		    }
		}
		return release;
    }
    
    private URLClassLoader createCustomClassLoader(String synergyPath) throws CmsException 
    {
		// The property is global to the JVM, so it holds the path of whichever installation was
		// set up last.
		System.setProperty("ccm.home", synergyPath);
			
		Path synergyJarPath = new Path(synergyPath);
		synergyJarPath = (Path) synergyJarPath.append("lib");
		synergyJarPath = (Path) synergyJarPath.append("ccmjava.jar");

		Path synergyccmetcpath = new Path(synergyPath);
		synergyccmetcpath = (Path) synergyccmetcpath.append("etc");
			
		// For a synergyPath of /opt/ccm the two entries are /opt/ccm/lib/ccmjava.jar and
		// /opt/ccm/etc. Neither is checked for existence here, so a wrong path only fails later,
		// when a class lookup runs.
		File synergyJar = new File(synergyJarPath.toString());
		File synergyEtc = new File(synergyccmetcpath.toString());
			
		try {
		    URL[] urls = { synergyJar.toURI().toURL(),synergyEtc.toURI().toURL() };
		    ClassLoader eclipseClassLoader = Thread.currentThread().getContextClassLoader ();
		    // With the context loader as parent, each lookup consults it before the Synergy jar,
		    // since URLClassLoader delegates parent-first.
		    return new URLClassLoader(urls, eclipseClassLoader);
		} catch (MalformedURLException e) {
			throw new CmsException(e.getLocalizedMessage());
		}
    }
}
