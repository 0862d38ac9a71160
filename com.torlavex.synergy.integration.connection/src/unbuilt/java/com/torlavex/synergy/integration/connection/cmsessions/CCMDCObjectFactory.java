package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.util.common.CmsException;

/**
 * The Factory for creation of CCMDCObject-instances.
 */
public class CCMDCObjectFactory {

	/**
	 * No-args constructor for the CCMDCObjectFactory class.
	 */
	public CCMDCObjectFactory() {
	}

	/**
	 * Creates a CCMDCObject - instance for the given connection and the class
	 * loader of the plugin. Uses the version fetcher to find the Synergy
	 * version number and uses this information to ensure that the matching
	 * implementation object is returned.
	 * 
	 * @param connectionName
	 *            the name of the connection to create the CCMDCObject for
	 * 
	 * @param loader
	 *            the classloader used to access the implementation classes
	 * 
	 * @return the CCMDCObject-instance
	 */
	public CCMDCObject get(String connectionName, ClassLoader loader)
			throws CmsException {
		// The connection map is keyed by upper-cased names, so the lookup ignores case. The
		// implementation still receives connectionName exactly as passed. A null name fails here
		// with NullPointerException.
		String upperName = connectionName;
		upperName = upperName.toUpperCase();
		CMSRegisteredConnectionNew connection = ConnectionPlugin
				.getDefault().getConnectionMap().get(upperName);
		// An unregistered connection fails with CmsException before any version check happens.
		if (connection == null) {
			String message = "";
			message = ConnectionPlugin
					.getResourceString("Connection.InvalidConnection");
			ConnectionPlugin.traceMessage("configureClassLoader(): " + message,
					this.getClass().getName());
			throw new CmsException(message);
		}
		String synergyinstallpath = connection.synergyInstallPath;
		CCMDCObjectNoSession versionFetcher = CCMDCObjectNoSession
				.getInstance(synergyinstallpath);
		String synergyVersion = versionFetcher.getSynergyRelease();
		if (synergyVersion.startsWith("7.1")) {
			return new CCMDCObjectImpl71(connectionName, loader);
		} else if (synergyVersion.startsWith("7.1a")) {
			return new CCMDCObjectImpl71(connectionName, loader);
		} else if (synergyVersion.startsWith("7.2")) {
			return new CCMDCObjectImpl72(connectionName, loader);
		}

		throw new CmsException(String.format(
				"Unsupported Synergy version \"%s\"", synergyVersion));
	}
}
