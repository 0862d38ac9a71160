/*
 * Turns the view's parallel mode on or off from the action's checked state, then refreshes the
 * viewer. The mode is stored through UIPlugin rather than on the view, so it is global.
 */
package com.torlavex.synergy.integration.extension.historyviewextension;

import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryAction;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryView;
import com.torlavex.synergy.integration.ui.historyview.ICMSHistoryAction;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * action to allow the user to switch the parallel mode of the Synergy History view on or off
 */
public class CMSHistoryParallelAction implements ICMSHistoryAction 
{
	public void run(final CMSHistoryAction action) 
	{
		CMSHistoryView myview = action.getHistoryView();
		if (myview == null) {
			return;
		}
		// The checked state is copied straight into the global flag: checked means true and
		// unchecked means false.
		if (action.isChecked())	{
		    UIPlugin.setParallelMode(true);
		}
		else {
		    UIPlugin.setParallelMode(false);
		}
		// The viewer is refreshed with true after the mode changes, so rows already shown reflect
		// the new setting.
		myview.getViewer().refresh(true);
	}

	public boolean isEnabled(final CMSHistoryAction action) {
		return true;
	}

	public ImageDescriptor getImageDescriptor(String image)	{
		if (image.length() > 0)	{
			return ExtensionPlugin.getDefault().getImageDescriptor(image);
		}
		return null;
	}

	public String getLabel(String text)	{
		return text;
	}

	public String getToolTips(String text) {
		return text;
	}
}
