package com.torlavex.synergy.integration.ui;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A IResourceStateListener can be registered with the plugin in order to be notified when
 * the state of a resource changes 
 */
public interface IResourceStateListener {

	/**
	 * This method is called for a listener when a resource changes state
	 */
	public void stateChanged(IResource[] resources, IProgressMonitor monitor);
}
