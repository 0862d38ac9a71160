package com.torlavex.synergy.integration.connection.eventlistener;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Receives message from a CMS server, while in operation of the product.
 */
public class CMSProgressMessageListener extends CMSMessageListener{

	// the monitor to notify of progress
	IProgressMonitor monitor;
	
	public CMSProgressMessageListener(IProgressMonitor inmonitor) {
		monitor = inmonitor;
	}
	
	/**
	 * Called by CMS when a message should be reported.
	 * 
	 * @param message
	 *            the message from CMS
	 */
	@Override
	public void messageReceived(String message) {
		// The message is not stored as in the base class; it replaces the monitor's subtask text
		// and counts as one unit of work.
		if (monitor != null) {
			// only show the last message to the user
			monitor.subTask(message);
			monitor.worked(1);
		}
	}
}
