/*
 * Copies the selected change request rows to the system clipboard as a single CMSViewModel array,
 * carried by CMSViewModelTransfer. isEnabled allows the copy unless a selected row has no data or
 * is a dummy, query, connection or problem node.
 */
package com.torlavex.synergy.integration.extension.changerequestviewextension;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestAction;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestViewer;
import com.torlavex.synergy.integration.ui.changerequestview.ICMSChangeRequestAction;
import com.torlavex.synergy.integration.ui.common.CMSViewModelTransfer;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Define copy action.
 *  
 */
public class CMSChangeRequestCopyAction extends Action implements ICMSChangeRequestAction {

	public void run(CMSChangeRequestAction action) {
		// access the view
		CMSChangeRequestView myview = action.getChangeRequestView();
		if( myview == null ) return;
		
		// access current top level logical node
		CMSViewModel model = myview.getModel();
		if( model == null ) return;
		
		
		 CMSChangeRequestViewer viewer = action.getChangeRequestViewer();
		 TreeItem sellist[] = viewer.getTree().getSelection();
		
		 // An empty selection returns before any Clipboard is created.
		 if( sellist == null || sellist.length < 1 ) 
			 return;			 
		
		 CMSViewModel models[] = new CMSViewModel[sellist.length];
		
		 for( int index = 0; index < sellist.length; ++index )
			 models[index] = (CMSViewModel)sellist[index].getData();

		 // The Clipboard is created on the plugin shell's display and disposed in finally, so its
		 // native handle is released even if setContents throws.
		 Clipboard clipboard = new Clipboard(ExtensionPlugin.getDefault().getShell().getDisplay());
		 try {
			 // The whole models array is a single content object, paired with the single transfer
			 // type.
			 clipboard.setContents(new Object[]{models},	new Transfer[]{ CMSViewModelTransfer.getInstance()});	
		 } finally {
			 clipboard.dispose();
		 }
	}

	public boolean isEnabled(CMSChangeRequestAction action) {
		
		// access the view
		CMSChangeRequestView myview = action.getChangeRequestView();
		if( myview == null ) return false;;
		
		// access current top level logical node
		CMSViewModel model = myview.getModel();
		if( model == null ) return false;;
		
		
		 CMSChangeRequestViewer viewer = action.getChangeRequestViewer();
		 TreeItem sellist[] = viewer.getTree().getSelection();
		
		 // With an empty selection both loops do nothing and the method returns true, while run
		 // then returns without copying anything.
		 CMSViewModel dataArray[] = new CMSViewModel[sellist.length];
		 for (int index = 0; index < sellist.length; ++index) {
			dataArray[index] = (CMSViewModel)sellist[index].getData();
		}
		for (int selIndex = 0; selIndex < dataArray.length; ++selIndex) {
			CMSViewModel mdl = dataArray[selIndex];
			if (mdl == null)
				return false;
			if (mdl.getType() == ICMSElement.DUMMY)
				return false;
			if (mdl.getType() == ICMSElement.CRQUERY)
				return false;
			if (mdl.getType() == ICMSElement.CONNECTION)
				return false;
			if (mdl.getType() == ICMSElement.PROBLEM)
				return false;
		}
	
		return true;

	}

	/**
	 * An empty image name yields null, meaning no icon.
	 */
	public ImageDescriptor getImageDescriptor(String image) {
		if(image.length() > 0)
			return ExtensionPlugin.getDefault().getImageDescriptor(image);
		else
			return null;
	}

	/**
	 * Label and tooltip text are returned unchanged.
	 */
	public String getLabel(String text) {
		return text;
	}

	public String getToolTips(String text) {
		return text;
	}
}
