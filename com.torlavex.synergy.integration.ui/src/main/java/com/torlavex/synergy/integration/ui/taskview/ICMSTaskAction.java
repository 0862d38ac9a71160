/*
 * Contract for task-view action handlers: run or enable a CMSTaskAction, and supply its image,
 * label and tooltip by key.
 */
package com.torlavex.synergy.integration.ui.taskview;

import org.eclipse.jface.resource.ImageDescriptor;

public interface ICMSTaskAction 
{
	public void run(CMSTaskAction action);
	public boolean isEnabled(CMSTaskAction action);
	public ImageDescriptor getImageDescriptor(String key);
	public String getLabel(String key);
	public String getToolTips(String key);

	
}
