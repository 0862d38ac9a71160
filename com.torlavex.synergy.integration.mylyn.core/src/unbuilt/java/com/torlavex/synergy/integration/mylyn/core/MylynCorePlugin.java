package com.torlavex.synergy.integration.mylyn.core;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class MylynCorePlugin extends AbstractUIPlugin {

	//The shared instance.
	private static MylynCorePlugin plugin;
	/**
	 * The constructor.
	 */
	public MylynCorePlugin() {
		super();
		// The shared instance is set when the platform constructs the plugin. Until then
		// getDefault returns null.
		plugin = this;
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}
	/**
	 * Stores the connector in a static field, so the most recent call wins.
	 */
	static void setConnector(SynergyRepositoryConnector theConnector) {
		connector = theConnector;
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static MylynCorePlugin getDefault() {
		return plugin;
	}

	public static final String PLUGIN_ID = "com.ibm.rational.synergy.integration.mylyn.core";

	public static final String CONNECTOR_KIND = "synergy";
    protected IPath getRepositoryAttributeCachePath() {
        IPath stateLocation = Platform.getStateLocation(getBundle());
        // The cache sits in this bundle's platform state location.
        return stateLocation.append("repositoryConfigurations");
    }
	

	
	private static SynergyRepositoryConnector connector;
}
