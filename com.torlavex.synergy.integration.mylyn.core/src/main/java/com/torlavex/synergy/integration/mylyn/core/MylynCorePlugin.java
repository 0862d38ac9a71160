package com.torlavex.synergy.integration.mylyn.core;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class MylynCorePlugin extends AbstractUIPlugin {

	/**
	 * Create instance of plugin.
	 */
	public MylynCorePlugin() {
		super();
		// The framework creates this instance, so getDefault returns null until then and later
		// returns the newest instance.
		plugin = this;
	}

	public static final String PLUGIN_ID = "com.torlavex.synergy.integration.mylyn.core";
	private static SynergyRepositoryConnector connector;
	public static final String CONNECTOR_KIND = "synergy";

	/**
	 * The shared instance.
	 */
	private static MylynCorePlugin plugin;

	/**
	 * This method is called upon plug-in activation
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);

	}
	
	/**
	 * Package-private, so only classes in this package can replace the connector; the last call
	 * wins.
	 */
	static void setConnector(SynergyRepositoryConnector theConnector) {
		connector = theConnector;
	}


	/**
	 * This method is called when the plug-in is stopped
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	/**
	 * Returns the shared plug-in instance
	 * 
	 * @return the shared instance
	 */
	public static MylynCorePlugin getDefault() {
		return plugin;
	}

	protected IPath getRepositoryAttributeCachePath() {
		// The cache path sits in this bundle's state area, under the name
		// "repositoryConfigurations".
		IPath stateLocation = Platform.getStateLocation(getBundle());
		return stateLocation.append("repositoryConfigurations");
	}

	
}
