/*
 * Puts the view models of the current task view selection on the system clipboard as one array,
 * using CMSViewModelTransfer. run copies nothing when the selection includes a CONNECTION node.
 * isEnabled is stricter: it rejects null, DUMMY, CONNECTION and TASKQUERY nodes, and tasks not in
 * a working state.
 */
package com.torlavex.synergy.integration.extension.taskviewextension;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.common.CMSViewModelTransfer;
import com.torlavex.synergy.integration.ui.model.CMSTask;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskAction;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskViewer;
import com.torlavex.synergy.integration.ui.taskview.ICMSTaskAction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Task view action that copies the selected view models to the clipboard.
 */
public class CMSTaskCopyAction extends Action implements ICMSTaskAction {

	
	public CMSTaskCopyAction(){
		super();
	}

	public void run(CMSTaskAction action) 
	{ 
		CMSTaskView myview = action.getTaskView();
		if (myview == null)
			return;
		CMSViewModel model = myview.getModel();
		if (model == null)
			return;

		CMSTaskViewer viewer = action.getTaskViewer();
		TreeItem items[] = viewer.getTree().getSelection(); 
		// An empty selection copies nothing.
		if(items == null || items.length < 1)return;			
			
		// The array keeps the selection order and goes on the clipboard as a single object.
		CMSViewModel dataArray[] = new CMSViewModel[items.length];
		for(int n=0; n<items.length; n++)
			dataArray[n] = (CMSViewModel)items[n].getData();
		
		// nothing is copied if the selection holds a node of this type
		for(int i0= 0; i0<dataArray.length; i0++)
		{
			if(dataArray[i0].getType()== ICMSElement.CONNECTION)
				return;
		}
				

		// The SWT Clipboard holds a native resource, so it is disposed in the finally block even
		// if setContents throws.
		Clipboard clipboard = new Clipboard(ExtensionPlugin.getDefault().getShell().getDisplay());
		try {
			clipboard.setContents(
					new Object[] {dataArray}, 
					new Transfer[] {CMSViewModelTransfer.getInstance()});
		} finally {
			clipboard.dispose();
		}
	}

	/**
	 * Every selected item must pass. A null model or a DUMMY, CONNECTION or TASKQUERY node
	 * disables the action, and so does a task whose status is not a working state. With no
	 * selection the loop never runs and the result is true.
	 */
	public boolean isEnabled(CMSTaskAction action){

		CMSTaskView myview = action.getTaskView();
		if (myview == null)
			return false;
		CMSViewModel model = myview.getModel();
		if (model == null)
			return false;

		CMSTaskViewer viewer = action.getTaskViewer();
		TreeItem items[] = viewer.getTree().getSelection(); 
		
		CMSViewModel dataArray[] = new CMSViewModel[items.length];
		for(int n=0; n<items.length; n++)
			dataArray[n] = (CMSViewModel)items[n].getData();

		for(int nm=0; nm<dataArray.length; nm++)
		{
			CMSViewModel mdl = dataArray[nm];

			if(mdl == null)
				return false;
			
			if(mdl.getType() == ICMSElement.DUMMY)
				return false;
			
			if(mdl.getType() == ICMSElement.CONNECTION)
				return false;

			if(mdl.getType() == ICMSElement.TASKQUERY)
				return false;

			if(mdl.getType() == ICMSElement.TASK)
			{
				CMSTask task =(CMSTask)mdl.getNodeElement();
				if(!task.isWorkingState(task.getStatus()))
					return false;
			}
		}
		
		return true;
	}

		/**
		 * An empty image name gives no descriptor; any other name is looked up through
		 * ExtensionPlugin.
		 */
		public ImageDescriptor getImageDescriptor(String image) {
		if(image.length()>0)
			return ExtensionPlugin.getDefault().getImageDescriptor(image);
		else
			return null;
	}

	/**
	 * Label and tooltip text are returned unchanged.
	 */
	public String getLabel(String text) {	
		return text;  // update the menu text
	}

	public String getToolTips(String text) {
		return text;  
	}

}
