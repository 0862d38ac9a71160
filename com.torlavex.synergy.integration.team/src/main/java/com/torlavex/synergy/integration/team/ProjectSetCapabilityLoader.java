/*
 * Looks up this plugin's project set capability extension point and creates the class named by
 * each contributed element. When more than one element exists, the one labelled "Synergy Project
 * Serializer" is skipped, so other contributions take priority over the default. Only created
 * objects that are instances of CMSEmptyProjectSetCapability are kept, and a later match replaces
 * an earlier one. Any CoreException or Error during creation is traced, logged and rethrown as
 * CmsException, which stops the loop.
 */
package com.torlavex.synergy.integration.team;

import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Load the serialization classes specified in the plugin.xml file
 * 
 */
public class ProjectSetCapabilityLoader {
	private static final String EXTENSION_POINT = "com.torlavex.synergy.integration.team.cmsprojectsetcapability";

	private static final String LABEL_ATTRIBUTE = "label";
	private static final String CLASS_ATTRIBUTE = "class";

	/**
	* Trivial Constructor
	*/
	ProjectSetCapabilityLoader() {
	}

	public static CMSEmptyProjectSetCapability loadExtensionPlugins() throws CmsException {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry
				.getExtensionPoint(EXTENSION_POINT);
		// getExtensionPoint returns null when no plugin declares this identifier.
		if (extensionPoint == null)
			throw new CmsException("Unable to resolve extension-point: "
					+ EXTENSION_POINT);

		IConfigurationElement[] extensions = extensionPoint
				.getConfigurationElements();
		CMSEmptyProjectSetCapability projectSetCapability = null;
		
		// Suppose there are two elements: the default serializer and one other. The default is
		// skipped and the other's instance is returned. If the default is the only element, it is
		// loaded.
		for ( int i=0 ; i < extensions.length ; i++  ) {
			IConfigurationElement extension = extensions[i];
			if (extension != null) {
				String label = extension.getAttribute(LABEL_ATTRIBUTE);
				// skip the default serializer when other ones are contributed
				if ( extensions.length> 1 && (label.compareTo("Synergy Project Serializer")==0 )){
					continue;
				}
			

				try {
					final Object callback = extension
							.createExecutableExtension(CLASS_ATTRIBUTE);
	
	
					
					// Objects of any other type are silently ignored and leave the previous choice
					// unchanged.
					if ( callback instanceof CMSEmptyProjectSetCapability )
						projectSetCapability = (CMSEmptyProjectSetCapability)  callback;
				
				} catch (CoreException ex) {
					String errMessage = ex.toString();
					TeamPlugin.traceMessage( errMessage, "ProjectSetCapabilityLoader");
					TeamPlugin.logMessage( errMessage, "ProjectSetCapabilityLoader", Message.ERROR);
					throw  new CmsException(errMessage);
				} catch (Error ex) {
					String errMessage = ex.toString();
					TeamPlugin.traceMessage( errMessage, "ProjectSetCapabilityLoader");
					TeamPlugin.logMessage( errMessage, "ProjectSetCapabilityLoader",Message.ERROR);
					throw  new CmsException(errMessage);
				}
				
		
			}
		}
		// This is null when no element yields a CMSEmptyProjectSetCapability. The caller then
		// substitutes a new empty capability.
		return projectSetCapability;
	}

}
