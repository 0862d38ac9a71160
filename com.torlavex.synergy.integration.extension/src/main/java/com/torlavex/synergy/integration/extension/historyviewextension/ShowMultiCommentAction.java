/*
 * Shows or hides multi-line comments in the history view from the action's checked state. The
 * choice is written to the shared history options and stored. The view's columns are then rebuilt
 * from those same options, and the viewer is refreshed.
 */
package com.torlavex.synergy.integration.extension.historyviewextension;

import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryAction;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryView;
import com.torlavex.synergy.integration.ui.historyview.ICMSHistoryAction;
import com.torlavex.synergy.integration.util.common.CMSHistoryViewOptionsData;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * action to allow the user to show or hide multi-line comments in the history view and store the setting
 */
public class ShowMultiCommentAction implements ICMSHistoryAction 
{
	public void run(final CMSHistoryAction action) 
	{
		CMSHistoryView myview = action.getHistoryView();
		// The options are fetched before the null check on the view, but nothing is changed or
		// stored when the view is missing.
		CMSHistoryViewOptionsData data = UIPlugin.getHistoryOptions();
		if (myview == null) {
			return;
		}
		// The option object and the view are updated together, so the stored setting matches what
		// is shown.
		if (action.isChecked())	{
		    data.SHOWMULTILINECOMMENT = true;
		    myview.showMultiLineComment(true);
	    }
		else {
		    data.SHOWMULTILINECOMMENT = false;
		    myview.showMultiLineComment(false);
		}
		// Options are stored before the columns are rebuilt, so both the saved settings and the
		// columns come from the same updated data object.
		UIPlugin.storeHistoryOptions(data);
		myview.updateHistoryViewColumns(data);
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
