/*
 * Opens the properties of each selected change request in the change request view through the
 * Synergy session of that request's connection. isEnabled allows the action only when every
 * selected tree item carries a change request model node. run walks the same selection and skips
 * other node types. Session errors are logged and reported, and they end the loop, so later
 * selections are not processed.
 */
package com.torlavex.synergy.integration.extension.changerequestviewextension;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestAction;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestViewer;
import com.torlavex.synergy.integration.ui.changerequestview.ICMSChangeRequestAction;
import com.torlavex.synergy.integration.ui.model.CMSProblem;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.TreeItem;

public class CMSChangeRequestResolveAction implements ICMSChangeRequestAction{

	public CMSChangeRequestResolveAction() {
		
	}
	
	public void run(CMSChangeRequestAction action) {
		CMSChangeRequestView myview = action.getChangeRequestView();
		if(myview == null)
			return;
		CMSViewModel model = myview.getModel();
		if(model == null)
			return;
		CMSChangeRequestViewer viewer = action.getChangeRequestViewer();
		TreeItem[] sellist = viewer.getTree().getSelection(); 
		
		// The loop ends at the first item with no model data, while items of other node types are
		// skipped rather than ending the run.
		for (int nm = 0;nm < sellist.length;nm++) {                
			CMSViewModel mdl = (CMSViewModel)sellist[nm].getData();
			if(mdl == null)
				return;
			// 470: change request node
			if(mdl.getType() != ICMSElement.PROBLEM)
				continue;
			String crID = mdl.getCRNumber();
			CMSProblem changeRequest = (CMSProblem)mdl.getNodeElement();
			String connectionName = changeRequest.getConnectionName();
			CMApi api = null;
			try{
				// The session is looked up for each item by its connection name, so a selection
				// spanning several connections uses each connection's own session.
				api = UIPlugin.getCCMObject(connectionName);
				api.showCRProperties(connectionName,crID);
			}catch(CmsException e){
				UIPlugin.logMessage(e.toString(),(this.getClass()).getName(),Message.ERROR);
				UIPlugin.reportMessage(e.toString(),Message.ERROR);
				return;
			}catch(BlankPasswordException e){
				UIPlugin.traceMessage("Error during set default task", this.getClass().getName());
				UIPlugin.reportMessage("Error during set default task. See log for details.",Message.ERROR);
				UIPlugin.logMessage("Error during set default task."+e.toString(),(this.getClass()).getName(),Message.ERROR);
				return;
			}		
		}        		
	}
	
	public boolean isEnabled(CMSChangeRequestAction action) {
		CMSChangeRequestView myview = action.getChangeRequestView();
		if(myview == null)
			return false;
		CMSViewModel model = myview.getModel();
		if(model == null)
			return false;
		CMSChangeRequestViewer viewer = action.getChangeRequestViewer();
		TreeItem[] sellist = viewer.getTree().getSelection(); 
		
		// The model data of every selected item is copied first and then checked; one null or non
		// change request item disables the action, and an empty selection skips the loop and
		// returns true.
		CMSViewModel[] dataArray=new CMSViewModel[sellist.length];
		for (int n = 0;n < sellist.length;n++) {                
			dataArray[n] = (CMSViewModel)sellist[n].getData();             
		}
	
		for (int nm = 0;nm < dataArray.length;nm++) {                
			CMSViewModel mdl = dataArray[nm];
			if(mdl == null)
				return false;
			if(mdl.getType() != ICMSElement.PROBLEM)
				return false;
		}
		return true;
	}	

	public String getLabel(String text) {
		return text;
	}
	
	public String getToolTips(String text) {
		return text;
	}
	/**
	 * An empty image name gives null; any other name comes from ExtensionPlugin.
	 */
	public ImageDescriptor getImageDescriptor(String image) {
		if(image.length() > 0)
			return ExtensionPlugin.getDefault().getImageDescriptor(image);
		else
			return null;
	}
}
