/*
 * Makes the single selected connection node the default connection. First it clears the default
 * flag on every top-level connection node, both in the node's CMSConnection and in the registered
 * connection held in CorePlugin's map under the upper-cased name. Then it sets the flag on the
 * selected connection in both places. Finally it refreshes the viewer and tells the task and
 * change request views, when they exist, to update their connection. isEnabled applies the same
 * entry checks as run.
 */
package com.torlavex.synergy.integration.extension.repositoryviewextension;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;
import com.torlavex.synergy.integration.ui.model.CMSConnection;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryAction;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryViewer;
import com.torlavex.synergy.integration.ui.repositoryview.ICMSRepositoryAction;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.TreeItem;

public class SetAsDefaultAction implements ICMSRepositoryAction {
	public void run(CMSRepositoryAction action) {
		
		CMSRepositoryView	myview	= action.getRepositoryView();
		if (myview == null)
			return;
		
		CMSViewModel 		model = myview.getModel();
		if (model == null)
			return;

		CMSRepositoryViewer	viewer = action.getRepositoryViewer();
		TreeItem[] sellist = viewer.getTree().getSelection();
		// Exactly one selected item is needed; with two selected connections, run does nothing.
		if (sellist.length < 1 || sellist.length > 1)
			return;

		CMSViewModel element = (CMSViewModel) sellist[0].getData() ;
		// only connection nodes can be the default
		if (element.getType() != ICMSElement.CONNECTION)
			return;
		
		// deselect existing default first
		TreeItem[] siblist = viewer.getTree().getItems();
		final int siblen = siblist.length;
		// Only top-level items are scanned, and only when there are at least two of them; the
		// selected connection is cleared here as well and set again below.
		if (siblen > 1)
		{
			for (int i =0; i<siblen; i++) 
			{
				CMSViewModel el = (CMSViewModel) siblist[i].getData();
				if (el.getType() == ICMSElement.CONNECTION)
				{
					ICMSElement vl = el.getNodeElement();
					if (vl instanceof CMSConnection)
					{
						CMSConnection ncon = (CMSConnection)vl;
						if (ncon != null)
						{
							ncon.setdefault(false);
							el.setNodeElement(ncon);
						}
					}
					siblist[i].setData(el);
					String name = el.getConnectionName();
					name = name.toUpperCase();
					CMSRegisteredConnectionNew con = CorePlugin.getDefault().getConnectionMap().get(name);
					if (con != null)
					{
						// The flag is changed on the entry taken from the map, and the entry is
						// put back under the same upper-cased key.
						con.isDefault = false;
					    CorePlugin.getDefault().getConnectionMap().put(name,con);
					}
				}
			}
		}
		// save new default
		ICMSElement nelement = element.getNodeElement();
		if (nelement instanceof CMSConnection)
		{
			CMSConnection ncon = (CMSConnection)nelement;
			if (ncon != null)
			{
				ncon.setdefault(true);
				element.setNodeElement(ncon);
			}
		}
		// The model is stored back on the selected item so that the tree shows the new flag.
		sellist[0].setData(element);
		// update the registered connection
		String name = element.getConnectionName();
		name = name.toUpperCase();
		CMSRegisteredConnectionNew con = CorePlugin.getDefault().getConnectionMap().get(name);
		// A selected connection with no registered entry returns here, after its node has been
		// flagged but before the viewer and the other views are updated.
		if (con == null)
			return;
		con.isDefault = true;
	    CorePlugin.getDefault().getConnectionMap().put(name,con);
	    // refresh repository view
	    viewer.refresh();
	    // update task and change request views
	    CMSTaskView tv = UIPlugin.getTaskViewInstance();
	    // The task and change request views are updated only when an instance is returned.
	    if (tv != null)
	    	tv.updateConnection();
	    CMSChangeRequestView cv = UIPlugin.getChangeRequestViewInstance();
	    if (cv != null)
	    	cv.updateConnection();
	}

	public boolean isEnabled(CMSRepositoryAction action) {
		CMSRepositoryView	myview	= action.getRepositoryView();
		if (myview == null)
			return false;
		
		CMSViewModel 		model = myview.getModel();
		if (model == null)
			return false;

		CMSRepositoryViewer	viewer = action.getRepositoryViewer();
		TreeItem[] sellist = viewer.getTree().getSelection();
		if (sellist.length < 1 || sellist.length > 1)
			return false;

		CMSViewModel element = (CMSViewModel) sellist[0].getData() ;
		if (element.getType() != ICMSElement.CONNECTION)
			return false;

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
