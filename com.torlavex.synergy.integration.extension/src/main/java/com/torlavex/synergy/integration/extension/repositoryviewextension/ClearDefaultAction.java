/*
 * Clears the default flag on one selected connection node in the repository tree. It first clears
 * the flag in the tree's view model and then in the core plugin's connection map, which is keyed
 * by upper-case connection name. It then refreshes the tree and asks the task and change-request
 * views, where open, to reload their connection data. isEnabled allows the action only when
 * exactly one connection node is selected. run silently does nothing for any other selection.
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

public class ClearDefaultAction implements ICMSRepositoryAction {

	/**
	 * Constructor
	 */
	public ClearDefaultAction() {
	}

	/**
	 * @see ICMSRepositoryAction#run(CMSRepositoryAction)
	 */
	public void run(CMSRepositoryAction action) {
		CMSRepositoryView myview = action.getRepositoryView();
		if (myview == null) {
			return;
		}
		CMSViewModel model = myview.getModel();
		if (model == null) {
			return;
		}
		CMSRepositoryViewer viewer = action.getRepositoryViewer();
		
		TreeItem[] sellist = viewer.getTree().getSelection();
		// With zero or several selected items, run does nothing; isEnabled keeps the action
		// disabled in those cases.
		if (sellist.length < 1) {

		} else if (sellist.length > 1) {

		}
		else 
		{
			CMSViewModel element = (CMSViewModel) sellist[0].getData();
			
			if(element.getType()!= ICMSElement.CONNECTION) 
				return;
			
			// The model's flag is cleared only when its element is a CMSConnection; the map entry
			// is still updated below either way.
			ICMSElement nelement=element.getNodeElement();
			if(nelement instanceof CMSConnection)
				{
				
					CMSConnection ncon=(CMSConnection)nelement;
					if( ncon != null )
					{
						ncon.setdefault(false);
						
						element.setNodeElement(ncon);
					}
				}
			
			// Stores the updated model back on the tree item so the viewer sees the cleared flag.
			sellist[0].setData(element);
			
			String name = element.getConnectionName();
			// The map is keyed by upper case, so a connection named "dev" is looked up as "DEV".
			name = name.toUpperCase();
			CMSRegisteredConnectionNew con = null;

			con = CorePlugin.getDefault().getConnectionMap().get(name);
			// Without a map entry, run stops here, after the tree model was already changed and
			// before the refresh and view updates.
			if( con == null )
			return;
			
			con.isDefault = false;
			
			// Writes the entry back under the same upper-case key.
			CorePlugin.getDefault().getConnectionMap().put(name,con);
			
			// Refreshes only after both copies are changed, so the tree shows the new state.
			viewer.refresh();
			
			//update task view
			CMSTaskView tv = UIPlugin.getTaskViewInstance();
			// Each view is updated only when an instance exists; a closed view returns null.
			if(tv != null){
				tv.updateConnection();
			}
	        CMSChangeRequestView cv = UIPlugin.getChangeRequestViewInstance();
	        if(cv != null){
	        	cv.updateConnection();
	        }
			
		}
	}

	/**
	 * @see ICMSRepositoryAction#isEnabled(CMSRepositoryAction)
	 */
	public boolean isEnabled(CMSRepositoryAction action) {
		CMSRepositoryView myview = action.getRepositoryView();
		if (myview == null) {
			return false;
		}
		CMSViewModel model = myview.getModel();
		if (model == null) {
			return false;
		}
		CMSRepositoryViewer viewer = action.getRepositoryViewer();
		TreeItem[] sellist = viewer.getTree().getSelection();
		// Enabled only when exactly one item is selected and it is a connection node.
		if (sellist.length < 1) {
			return false;
		} else if (sellist.length > 1) {
			return false;
		}
		else {
			CMSViewModel element = (CMSViewModel) sellist[0].getData();
			if(element.getType()!= ICMSElement.CONNECTION)
				return false;	
		}

		return true;
	}

	/**
	 * @see ICMSRepositoryAction#getImageDescriptor(String)
	 */
	public ImageDescriptor getImageDescriptor(String image) {
		// An empty name gives no image; a null name would throw here.
		if (image.length() > 0)
			return ExtensionPlugin.getDefault().getImageDescriptor(image);
		return null;
	}

	/**
	 * @see ICMSRepositoryAction#getLabel(String)
	 */
	public String getLabel(String text) {
		// The label text is returned unchanged.
		return text;
	}
	
	/**
	 * @see ICMSRepositoryAction#getToolTips(String)
	 */
	public String getToolTips(String text) {
		// The tooltip text is returned unchanged.
		return text;
	}

}
