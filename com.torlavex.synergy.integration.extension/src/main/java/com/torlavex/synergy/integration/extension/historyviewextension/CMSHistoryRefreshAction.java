package com.torlavex.synergy.integration.extension.historyviewextension;

import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryAction;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryView;
import com.torlavex.synergy.integration.ui.historyview.ICMSHistoryAction;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * This action receives the selected element and performs the Synergy specific
 * operation of refreshing the history information for the selected element
 */
public class CMSHistoryRefreshAction implements ICMSHistoryAction {
	public CMSHistoryRefreshAction(){
	}

	/**
	 * Reloads history for the resource the view currently shows. With no such resource, the viewer
	 * is only refreshed on its existing input, labels included.
	 */
	public void run(final CMSHistoryAction action) {
		CMSHistoryView myview = action.getHistoryView();
		if (myview == null) {
			return;
		}
		IResource res = myview.getCurrentResource();
		if (res != null) {
			myview.showHistory(res);
		} else {
			myview.getViewer().refresh(true);
		}
	}

	/**
	 * this action should always be enabled 
	 */
	public boolean isEnabled(final CMSHistoryAction action) {
		return true;
	}

	/**
	 * @param image file location string
	 * @return ImageDescriptor
	 */
	public ImageDescriptor getImageDescriptor(final String image)
	{
		if (image.length() > 0) {
			return ExtensionPlugin.getDefault().getImageDescriptor(image);
		}
		return null;
	}

	public String getLabel(final String text) {
		return text;
	}

	public String getToolTips(String text) {
		return text;
	}
}
