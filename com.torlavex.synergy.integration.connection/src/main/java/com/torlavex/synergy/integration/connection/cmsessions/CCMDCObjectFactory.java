package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.util.common.CmsException;

/**
 * This is a factory class for creating the correct type of CCMDCObject, based on the Synergy version of 
 * the connection. This factory looks up the connection by its name, so that it knows the synergy installation 
 * path. From there it determines the synergy version, and then instantiates the correct CCMDCOBject implementation.
 */
public class CCMDCObjectFactory {

	public CCMDCObject get(String connectionName, ClassLoader loader) throws CmsException {

		// A null connectionName throws NullPointerException here. The map is keyed by upper-case
		// name, but the implementations receive the original case.
		String tempConnectionName = connectionName.toUpperCase();
		// Use the connectionMap to retrieve the connection
		CMSRegisteredConnectionNew connection = ConnectionPlugin.getDefault().getConnectionMap().get(tempConnectionName);
		if (connection == null)
		{
			String message = "";
			message = ConnectionPlugin.getResourceString("Connection.InvalidConnection");
			ConnectionPlugin.traceMessage("configureClassLoader(): " + message, this.getClass().getName());

			throw new CmsException(message);
		}
		String synergyinstallpath = connection.synergyInstallPath;

		CCMDCObjectNoSession versionFetcher = CCMDCObjectNoSession.getInstance(synergyinstallpath);
		String synergyVersion = versionFetcher.getSynergyRelease(); 

		// Matching is by prefix: "6.6a" uses the 6.5 implementation, while "6.6" or "8.0" reach
		// the unsupported error. A null release throws NullPointerException.
		if(synergyVersion.startsWith("6.5") || (synergyVersion.startsWith("6.6a"))) {
			return new CCMDCObjectImpl65 (connectionName, loader);
		}
		else if(synergyVersion.startsWith("7.0")) {
			return new CCMDCObjectImpl70 (connectionName, loader);
		}
		else if(synergyVersion.startsWith("7.1"))
		{
			return new CCMDCObjectImpl71 (connectionName, loader);
		}
		else if(synergyVersion.startsWith("7.1a"))
		{
			return new CCMDCObjectImpl71 (connectionName, loader);
		}
		else
		{
			throw (new CmsException("Unsupported Synergy version"));
		}
	}

}
