/*
 * Refreshes the whole repository view through refreshAll. The action is always enabled and does
 * nothing only when the action has no repository view.
 */
package com.torlavex.synergy.integration.extension.repositoryviewextension;

import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryAction;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;
import com.torlavex.synergy.integration.ui.repositoryview.ICMSRepositoryAction;

import org.eclipse.jface.resource.ImageDescriptor;

public class RefreshAllAction implements ICMSRepositoryAction {
	public void run(CMSRepositoryAction action) {
		
		CMSRepositoryView	myview	= action.getRepositoryView();
		if (myview == null)
			return;
		myview.refreshAll();
	}

	public boolean isEnabled(CMSRepositoryAction action) {

		return true;
	}
	/**
	 * Returns null for an empty image name, otherwise the descriptor loaded through
	 * ExtensionPlugin.
	 */
	public ImageDescriptor getImageDescriptor(String image)
	{
		if (image.length() > 0)
			return ExtensionPlugin.getDefault().getImageDescriptor(image);
		return null;
	}
	public String getLabel(String text)
	{
		return text;
	}
	public String getToolTips(String text)
	{
		return text;
	}
}
