/*
 * Answers the project set capability for this repository type. It prefers one contributed through
 * ProjectSetCapabilityLoader and falls back to a new CMSEmptyProjectSetCapability when loading
 * throws CmsException or finds nothing.
 */
package com.torlavex.synergy.integration.team;

import com.torlavex.synergy.integration.util.common.CmsException;

import org.eclipse.team.core.ProjectSetCapability;
import org.eclipse.team.core.RepositoryProviderType;

/**
 * Repository provider type supplying the project set capability
 */
 
public class CMSRepositoryProviderType extends RepositoryProviderType {

	public ProjectSetCapability getProjectSetCapability() {

		 ProjectSetCapability obj = null;
		 
		try {
			obj = ProjectSetCapabilityLoader.loadExtensionPlugins();
		} catch (CmsException e1) {
			return new CMSEmptyProjectSetCapability();
		}
		
		// A null result means no contribution was found, for example when the extension point has
		// no elements.
		if ( obj == null ) {
			return new CMSEmptyProjectSetCapability();
		} 
		
		return obj;   
	}

}
