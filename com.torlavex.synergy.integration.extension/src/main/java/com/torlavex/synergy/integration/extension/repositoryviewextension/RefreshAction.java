/*
 * Refreshes each selected tree node through CMSRepositoryView.refreshElement, in selection order.
 * isEnabled needs a view, a model and a viewer, and it limits a single selection to connection,
 * project query, project or folder nodes. Selections of any other size enable the action whatever
 * the node types are.
 */
package com.torlavex.synergy.integration.extension.repositoryviewextension;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryAction;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryViewer;
import com.torlavex.synergy.integration.ui.repositoryview.ICMSRepositoryAction;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.TreeItem;

public class RefreshAction implements ICMSRepositoryAction {
	public void run(CMSRepositoryAction action) {
		
		CMSRepositoryView	myview	= action.getRepositoryView();
		if (myview == null)
			return;
		
		CMSViewModel 		model = myview.getModel();
		if (model == null)
			return;

		CMSRepositoryViewer	viewer = action.getRepositoryViewer();
		if (viewer == null)
			return;

		TreeItem[] sellist = viewer.getTree().getSelection();
		// With an empty selection the loop does nothing.
		final int sellen = sellist.length;
		for (int i =0; i<sellen; i++) 
		{
			myview.refreshElement(sellist[i]);
		}
	}

	public boolean isEnabled(CMSRepositoryAction action) {
		CMSRepositoryView	myview	= action.getRepositoryView();
		if (myview == null)
			return false;
		
		CMSViewModel 		model = myview.getModel();
		if (model == null)
			return false;

		CMSRepositoryViewer	viewer = action.getRepositoryViewer();
		if (viewer == null)
			return false;

		TreeItem[] sellist = viewer.getTree().getSelection();
		final int sellen = sellist.length;
		// a single selection is refreshable only for these node types
		if (sellen == 1) {
			// A single selected file node, for example, falls to the final else and disables the
			// action.
			CMSViewModel element = (CMSViewModel) sellist[0].getData();
			if (element.getType() == ICMSElement.CONNECTION)
				return true;
			else if (element.getType() == ICMSElement.PROJECTQUERY)
				return true;
			else if (element.getType() == ICMSElement.PROJECT)
				return true;
			else if (element.getType() == ICMSElement.FOLDER)
				return true;
			else
				return false;
		}
		// Reached for zero or for two or more selected items; for example, two selected file nodes
		// enable the action although one alone would not.
		return true;
	}
	/**
	 * Returns null for an empty image name, otherwise the descriptor loaded through
	 * ExtensionPlugin; label and tooltip pass their text through.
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
