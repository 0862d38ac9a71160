package com.torlavex.synergy.integration.ui.historyview;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Implemented by extension plugins; run and isEnabled receive the CMSHistoryAction the loaders
 * built, carrying its label, group and menu id.
 */
public interface ICMSHistoryAction
{
	/**
	 * Implementers of this interface must provide for extension plugin
	 * specific implementation of the following functionalities associated to
	 * context menus, major toolbar menu items.
	 * These functionalities including running the ation, determining if the 
	 * method is enabled, loading an image, setting the title and displaying the
	 * tool tips for an item.
	 * 
	 * 
	 * @param action
	 * 
	 */
	void		run(CMSHistoryAction action);
	boolean		isEnabled(CMSHistoryAction action);
	ImageDescriptor	getImageDescriptor(String fileName);
	String		getLabel(String label);
	String		getToolTips(String tooltip);
}
