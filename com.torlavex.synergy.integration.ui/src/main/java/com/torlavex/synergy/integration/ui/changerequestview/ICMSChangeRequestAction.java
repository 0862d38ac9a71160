package com.torlavex.synergy.integration.ui.changerequestview;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Implemented by contributors to the change request context menu extension point, and called back
 * with the action that wraps them.
 */
public interface ICMSChangeRequestAction {
	
	/**
	 * This method will get called when the associated action gets clicked. User can create numerous application logic according to their needs and requirements.
	 *
	 */
	public void run( CMSChangeRequestAction action );
	
	/**
	 * This method will get called to check if the associated action is enabled or not.
	 *
	 */
	public boolean isEnabled( CMSChangeRequestAction action );	
	
	/**
	 * This method will get called to retrieve the image descriptor of the associated action.  
	 * 
	 * @param pluginID Specifies the identifier the image is looked up for.
	 */
	public ImageDescriptor getImageDescriptor(String pluginID);
	
	/**
	 * Returns the menu label for the contribution with the given menuID.
	 */
	public String getLabel(String menuID);
	
	/**
	 * Returns the tooltip text for the contribution with the given menuID.
	 */
	public String getToolTips(String menuID);	
	
}
