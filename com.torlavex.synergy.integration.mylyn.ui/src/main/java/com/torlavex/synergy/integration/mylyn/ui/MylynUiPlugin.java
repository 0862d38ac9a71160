package com.torlavex.synergy.integration.mylyn.ui;

import com.torlavex.synergy.integration.mylyn.core.SynergyRepositoryConnector;

import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin class for the eclipse_int_mylyn_ui plugin.
 */
public class MylynUiPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "eclipse_int_mylyn_ui";
	
	// The singleton plugin instance
	private static MylynUiPlugin plugin;
	
	/**
	 * The framework creates one instance per bundle activation. The static field is set here, so
	 * getDefault works even before start runs.
	 */
	public MylynUiPlugin() {
		super();
		plugin = this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		// register the connector's client manager as repository listener
		SynergyRepositoryConnector synergyConnector = (SynergyRepositoryConnector) TasksUi.getRepositoryManager().getRepositoryConnector("synergy");
	    // Requires the "synergy" connector to be registered by the time this bundle starts. Its
	    // client manager then receives repository manager events.
	    TasksUi.getRepositoryManager().addListener(synergyConnector.getClientManager());		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null once stopping begins.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the singleton instance of MylynUiPlugin.
	 * 
	 * @return		MylynUiPlugin
	 */
	public static MylynUiPlugin getDefault() {
		return plugin;
	}
}
