/*
 * Adapts the session object to Synergy 7.2 by loading one more class at startup, answering ignore
 * queries through a reflected evaluator factory, and returning no system file filters. It relies
 * on loader, cu, the factory and session context classes, and getClientSessionContext, all
 * inherited from the parent class.
 */
package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

public class CCMDCObjectImpl72 extends CCMDCObjectLatest {

	public static final String COMPATIBLE_SYNERGY_VERSION = "7.2";
	
	private static final String COM_TORLAVEX_CM_UTIL_SYNERGYCHARSETPROVIDER = "com.torlavex.cm.util.SynergyCharsetProvider";
	private static final String COM_TORLAVEX_CM_UTIL_SYNERGYCHARSETPROVIDER_SYNERGY8BITCHARSET
	= "com.torlavex.cm.util.SynergyCharsetProvider.Synergy8BitCharset";
	
	protected Class<?> SynergyCharsetProviderClass;
	protected Class<?> Synergy8BitCharsetClass;
	
	
	public CCMDCObjectImpl72(String connectionname, ClassLoader loader) throws CmsException {
		super(connectionname, loader);
	}

	/**
	 * Runs the parent's loading first, then loads and initializes the charset provider class from
	 * the same loader. A missing class is reported as a wrong Synergy path.
	 */
	@Override
	protected void loadClasses() throws CmsException {
		super.loadClasses();
		try {
			SynergyCharsetProviderClass = Class
					.forName(COM_TORLAVEX_CM_UTIL_SYNERGYCHARSETPROVIDER, true, loader);
		} catch (ClassNotFoundException ex) {
			throw new CmsException("Unable to load ccmjava.jar, check your connection to ensure the path to Synergy is correct.", ex);
		}
	}

	
	/**
	 * Asks Synergy whether resourceName is ignored in three reflective steps: get an evaluator
	 * from the static factory for the current session context, get its type-and-ignore result for
	 * the name, then read isIgnore from that result.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean isIgnored(String resourceName) throws CmsException,
			BlankPasswordException {
		ConnectionPlugin.traceMessage("isIgnored(): ", this.getClass().getName());
		initializeControllerBPE();
		try {
			boolean result = false;
			Method getInstance = typeAndIgnoreEvaluatorFactoryClass.getDeclaredMethod("getTypeAndIgnoreEvaluator", clientSessionContextClass);

			// Checked after the method lookup but before invoking, so a missing session context
			// yields a CmsException instead of a null being passed to the factory.
			if (getClientSessionContext() == null) {
		            throw new CmsException("Unable to retrieve isIgnored status from Synergy. Recource name -" + resourceName);				
			}
			
			Object typeAndIgnoreEvaluatorClassInstance = getInstance.invoke(typeAndIgnoreEvaluatorFactoryClass, this.getClientSessionContext());
			
			Object TypeAndIgnoreInst = cu.callMethodByReflection(
					typeAndIgnoreEvaluatorClassInstance, loader, "getTypeAndIgnore",resourceName);

			result = ((Boolean) cu
					.callMethodByReflection(TypeAndIgnoreInst, loader, "isIgnore"))
					.booleanValue();
			return result;
		} catch (IllegalAccessException e) {
			ConnectionPlugin.traceMessage("getDBID(): " +  e.getMessage(), this.getClass().getName());
			throw new CmsException(e.getMessage());
		} catch (InvocationTargetException e) {
			ConnectionPlugin.traceMessage("getDBID(): " +  e.getMessage(), this.getClass().getName());
			throw new CmsException(e.getMessage());
		} catch (NoSuchMethodException e) {
			ConnectionPlugin.traceMessage("getDBID(): " +  e.getMessage(), this.getClass().getName());
			throw new CmsException(e.getMessage());
		}		
		catch (CmsException e) {
			// A CmsException from the null check or from cu is traced and rethrown unchanged.
			ConnectionPlugin.traceMessage("getDBID(): " +  e.getMessage(), this.getClass().getName());
			throw e;
		}		
		
	}

	/**
	 * Returns a new empty list on every call, so a caller adding to it affects no other caller.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Collection<String> getSystemFileFilters() throws CmsException,
			BlankPasswordException {
		ConnectionPlugin.traceMessage("getSystemFileFilters(): ", this.getClass().getName());
		Collection<String> fileFiltersList = new ArrayList<String>();
		return fileFiltersList;
	}
	
	
}
