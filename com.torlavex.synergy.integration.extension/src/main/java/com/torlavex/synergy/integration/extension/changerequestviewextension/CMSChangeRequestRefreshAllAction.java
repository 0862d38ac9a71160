/*
 * Reloads the whole change request view when the shared change request action hands control to it.
 * The action is always enabled and passes label and tooltip text through unchanged.
 */
package com.torlavex.synergy.integration.extension.changerequestviewextension;

import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestAction;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;
import com.torlavex.synergy.integration.ui.changerequestview.ICMSChangeRequestAction;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * The refresh all action refreshes everything shown in the change request view.
 *
 */
public class CMSChangeRequestRefreshAllAction implements
ICMSChangeRequestAction {

	/**
	 * Does nothing when no view is attached to the action.
	 */
	public void run(CMSChangeRequestAction action) {
		CMSChangeRequestView myview = action.getChangeRequestView();
		if(myview == null)
			return;
		myview.refreshAll();
	}

	public boolean isEnabled(CMSChangeRequestAction action) {		
		return true;
	}

	/**
	 * An empty image name yields null, so no icon is shown; a non-empty name is resolved through
	 * ExtensionPlugin.
	 */
	public ImageDescriptor getImageDescriptor(String image) {
		if(image.length() > 0)
			return ExtensionPlugin.getDefault().getImageDescriptor(image);
		else
			return null;
	}

	public String getLabel(String text) {			
		return text;
	}

	public String getToolTips(String text) {
		return text;
	}

}
