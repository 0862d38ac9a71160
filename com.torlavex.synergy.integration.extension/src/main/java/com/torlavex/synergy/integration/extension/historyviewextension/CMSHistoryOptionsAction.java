/*
 * Opens the settings dialog for the Synergy History view and passes it the view, so the dialog can
 * read and change that view's settings. The title image is created for the dialog and disposed
 * once open returns.
 */
package com.torlavex.synergy.integration.extension.historyviewextension;

import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.extension.dialogs.CMSHistoryOptionDialog;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryAction;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryView;
import com.torlavex.synergy.integration.ui.historyview.ICMSHistoryAction;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * This class calls a dialog box which changes all of the saveable Synergy History view settings.
 */
public class CMSHistoryOptionsAction implements ICMSHistoryAction {

	public void run(final CMSHistoryAction action) {
		String titleimage = "images/historysettings.gif";
		CMSHistoryView myview = action.getHistoryView();
		if (myview == null)	{
			return;
		}
		String[] buttons = { "Restore Default", "Apply", "Set", "Cancel" };
		// createImage allocates an SWT image that this method owns, which is why it is disposed
		// after the dialog.
		Image dlgimage = ExtensionPlugin.getDefault().getImageDescriptor(titleimage).createImage();
		CMSHistoryOptionDialog dlg = new CMSHistoryOptionDialog
		(
				ExtensionPlugin.getDefault().getShell(),
				"Settings",
				dlgimage,
				"Change Synergy History View Settings:",
				MessageDialog.NONE,
				buttons,
				2,
				myview
		);
		// dispose follows open, so the image stays valid for as long as the dialog uses it.
		int retcode = dlg.open();
		dlgimage.dispose();
		// Return code 1 leads to an early return, and no statements follow in either case.
		if (retcode == 1) {
			return;
		}
	}

	public boolean isEnabled(final CMSHistoryAction action) {
		return true;
	}

	/**
	 * @param image file location string
	 * @return ImageDescriptor
	 */
	public ImageDescriptor getImageDescriptor(String image) {
		// An empty path gives no descriptor, and the plugin is never asked.
		if (image.length() > 0) {
			return ExtensionPlugin.getDefault().getImageDescriptor(image);
		}
		return null;
	}

	public String getLabel(String text) {
		return text;
	}

	public String getToolTips(String text) {
		return text;
	}
}
