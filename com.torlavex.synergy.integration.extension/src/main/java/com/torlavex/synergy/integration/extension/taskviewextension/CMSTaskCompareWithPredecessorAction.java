/*
 * Compares the one file or folder selected in the task view with one of its previous versions. run
 * reads the selected node, stores its connection name and calls compare. compare fetches the
 * predecessors from the server while a busy cursor shows, and asks the user to pick one if there
 * are several. Directories go to the server's directory compare. Other resources open the compare
 * editor: a three-way compare when a common ancestor is found, otherwise a two-way compare.
 * isEnabled applies the same single-selection rule as run and also requires a file or folder.
 */
package com.torlavex.synergy.integration.extension.taskviewextension;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.compare.CMSCompareEditorInput;
import com.torlavex.synergy.integration.ui.compare.CMSResourceEditionNode;
import com.torlavex.synergy.integration.ui.model.CMSHistoryElement;
import com.torlavex.synergy.integration.ui.model.CMSModelHelper;
import com.torlavex.synergy.integration.ui.model.CMSViewElement;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskAction;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskViewer;
import com.torlavex.synergy.integration.ui.taskview.ICMSTaskAction;
import com.torlavex.synergy.integration.ui.wizards.UseVersionDialog;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSHistoryResource;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.compare.CompareUI;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.graphics.Image;

/**
 * Task view action that compares the selected resource with a previous version.
 */
public class CMSTaskCompareWithPredecessorAction implements ICMSTaskAction {

	/**
	 * Image path resolved through UIPlugin's image registry for the title of the predecessor
	 * selection dialog.
	 */
	private String titleimage = "images/use.gif";
	String filesetstr = "";
	String result = "";
	IResource res = null;
	/**
	 * Kept as a field rather than a local because the anonymous Runnable that opens the dialog has
	 * to assign it; it stays -1 until a dialog has returned.
	 */
	int retcode = -1;
	String delim = "";
	/**
	 * Set by run from the selected node, then read by compare for every server call and for each
	 * predecessor's connection; calling compare directly uses whatever value was last stored here.
	 */
	String connectionName = "";
	CMApi api = null;
	
	public CMSTaskCompareWithPredecessorAction() {
		super();
	}


	/**
	 * Returns silently when the view or viewer is missing, or when the selection is not exactly
	 * one tree item; a missing model is reported as an error instead.
	 */
	public void run(CMSTaskAction action) { 

		CMSTaskView myview = action.getTaskView();
		if (myview == null)
			return;
		CMSTaskViewer viewer = myview.getViewer();
		if (viewer == null)
			return;		

		CMSViewModel mdl = (CMSViewModel)viewer.getInput();
		if (mdl == null)
		{
			viewer.setInput(null);

			String str = "Cannot merge selected objects. Refresh Task view and try again.";
			UIPlugin.reportMessage(str , Message.ERROR);
			return;
		}
		TreeItem[] sellist = viewer.getTree().getSelection();
		// Only a selection of exactly one item continues; both zero and two or more selected items
		// end here.
		if (sellist.length > 1 || sellist.length < 1)
			return;
				
		CMSViewModel first = (CMSViewModel)sellist[0].getData();
		connectionName = first.getConnectionName();
		compare(first);		
	}
	
	

	/**
	 * Builds the current and previous versions as history elements, then sends directories to the
	 * server and everything else to the compare editor; each failure is reported and ends the
	 * method without opening anything.
	 */
	public void compare(CMSViewModel mdl)
	{
		// Copies the current view element's attributes so it can be wrapped in a
		// CMSHistoryResource further down; release and task are not copied here.
		final CMSResource currentResource = new CMSResource();
		CMSViewElement currentViewElement = mdl.getViewElement();
		currentResource.name = currentViewElement.getName();
		currentResource.version = currentViewElement.getVersion();
		currentResource.type =  currentViewElement.getTypeString();
		currentResource.instance =  currentViewElement.getInstance();
		currentResource.status = currentViewElement.getStatus();
		currentResource.owner = currentViewElement.getOwner();
		currentResource.connectionName = currentViewElement.getConnectionName();

		// get previous version of current resource.
		final String fpname = mdl.getFourPartName();
		if(fpname == null)
			return;
	
		// The order of these attribute names fixes the column order of each predecessor row read
		// below: index 0 is name, 1 version, and so on through 7 task.
		final String[] attrList = new String[] {"name", "version",
										  			 "type", "instance",
													 "status", "owner", 
													 "release", "task"};
		final ArrayList cmslist = new ArrayList();
		// showWhile runs the Runnable synchronously on the calling thread under a busy cursor, so
		// cmslist is complete when it returns; a null display means the current display.
		BusyIndicator.showWhile(null, new Runnable()
				{
					public void run()
					{
						List predlist;
						try 
						{
							CMApi api = UIPlugin.getCCMObject(connectionName);
							predlist = api.getPredecessors(connectionName, fpname, attrList);
							
							// A null or empty predecessor list leaves cmslist empty, which leads
							// to the "no previous version" warning after the busy cursor ends.
							if (predlist == null) return;
							if (predlist.size() < 1) return;
				
							for (int k=0; k< predlist.size(); k++) 
							{
								ArrayList temp = (ArrayList)predlist.get(k);
								CMSResource lcmsresource = new CMSResource();
								lcmsresource.name =        (String)temp.get(0);
								lcmsresource.version =       (String)temp.get(1);
								lcmsresource.type =             (String)temp.get(2);
								lcmsresource.instance =       (String)temp.get(3);
								lcmsresource.status =         (String)temp.get(4);
								lcmsresource.owner =          (String)temp.get(5);
								lcmsresource.release =      (String)temp.get(6);
								lcmsresource.task =             (String)temp.get(7);
								lcmsresource.connectionName = connectionName;
								cmslist.add(lcmsresource);
			
							}
						}
						catch (CmsException e) 
						{
							// If the error comes before any row has been added, cmslist stays
							// empty and the user also gets the no-previous-version warning.
							UIPlugin.reportMessage(e.toString() , Message.ERROR);
							return;
						}
						catch (BlankPasswordException e) 
						{
							UIPlugin.reportMessage(e.toString() , Message.ERROR);
							return;
						}

					}
				}
	    );
		if(cmslist.size() < 1)
		{
			UIPlugin.reportMessageWithFocus("Selected resource has no previous version" , Message.WARNING);
			return;
		}
		
		// select previous version to whom we compare current version.
		CMSHistoryElement previousHistoryElement = null;
		CMSHistoryElement currentHistoryElement = null;
		CMSViewModel ca = null;
		// With several predecessors the user chooses one in a dialog; with exactly one, that one
		// is used without asking.
		if(cmslist.size() > 1)
		{
			String[] str = {"Compare", "Recommend" , "Cancel"};
			// createImage allocates an SWT image that has to be disposed; that happens once the
			// dialog has closed.
			final Image dlgimage = UIPlugin.getDefault().getImageDescriptor(titleimage).createImage();
			final UseVersionDialog dlg = new UseVersionDialog(UIPlugin.getDefault().getShell(),
				"Compare",
			   dlgimage,
				"Select a previous version to compare with:", MessageDialog.NONE, 
			  str, 0, cmslist);
			dlg.compare = true;
			dlg.predecessorlist = cmslist;
			BusyIndicator.showWhile(null, new Runnable()
	    {
				public void run()
				{
					retcode = dlg.open();
				}
      });
			dlgimage.dispose();
				
			// Only 0, the position of "Compare" in the button labels, goes on; any other return
			// code ends the action without comparing.
			if(retcode != 0)return;
			
			previousHistoryElement = dlg.selectedresource;
		}
		else 
		{
			// The single predecessor is wrapped as a CMSHistoryResource carrying its name,
			// version, type, instance and connection, so it matches what the dialog path yields.
			CMSResource _resource = (CMSResource)cmslist.get(0);
			CMSHistoryResource pres = new CMSHistoryResource(_resource);
			pres.name =              _resource.name;
			pres.version =           _resource.version;
			pres.type =              _resource.type;
			pres.instance =          _resource.instance;
			pres.connectionName =    _resource.connectionName;
			try 
			{
				previousHistoryElement = new CMSHistoryElement(pres);
			} 
			catch (CmsException e) 
			{
				UIPlugin.reportMessage(e.toString() , Message.ERROR);
				return;
			}
		}
		
		// The previous version is wrapped twice: the element becomes the right side of the compare
		// editor, and the model is used for the common-ancestor lookup.
		CMSViewElement secondViewElement = new CMSViewElement(previousHistoryElement);				
		final CMSViewModel secondmodel = new CMSViewModel(secondViewElement);
		
		CMSHistoryResource currentHistoryResource = new CMSHistoryResource(currentResource);
		try 
		{
			currentHistoryElement = new CMSHistoryElement(currentHistoryResource);
		} 
		catch (CmsException e) 
		{
			UIPlugin.reportMessage(e.toString() , Message.ERROR);
			return;
		}
		
		if (currentHistoryElement == null || previousHistoryElement == null)
		{
			UIPlugin.reportMessage("Cannot compare. Failed to get current version information." , Message.ERROR);
			return;
		}

		// directories are compared by the server instead of the compare editor
		if (currentHistoryElement.getTypeString().compareTo("dir") == 0
				|| previousHistoryElement.getTypeString().compareTo("dir") == 0) 
		{
			try
			{
				// The current version's four-part name comes first and the previous one second;
				// after a successful call the method returns without opening a compare editor.
				CMApi api = UIPlugin.getCCMObject(connectionName);
				String currentFPN = currentHistoryElement.getFourPartName();
				String previousFPN = previousHistoryElement.getFourPartName();
				api.compareDirectories(connectionName, currentFPN, previousFPN);
				
			}catch(CmsException e)
			{
				// The same message goes to the trace, to the log and to the user.
				String msg = "Error Comparing versions. "+e.toString();
				msg += "  "+e.toString();
		 		UIPlugin.traceMessage(msg, this.getClass().getName());
		 		UIPlugin.logMessage(msg, this.getClass().getName(), Message.ERROR);
		 		UIPlugin.reportMessage(msg, Message.ERROR);
		 		return;
			}
			catch (BlankPasswordException e)
			{
				String msg = "Error Comparing versions. "+e.toString();
				msg += "  "+e.toString();
		 		UIPlugin.traceMessage(msg, this.getClass().getName());
		 		UIPlugin.logMessage(msg, this.getClass().getName(), Message.ERROR);
		 		UIPlugin.reportMessage(msg, Message.ERROR);
		 		return;
			}
			return;
		}		
		// trying to compare  remote version and remote common ancestor.
		CMSModelHelper helper = new CMSModelHelper();
		// The result picks the editor layout: null gives a two-way compare, anything else a
		// three-way compare with the ancestor as the base.
		ca = helper.getCommonAncestor(mdl, secondmodel, null);
		if(ca == null)
		{
			// Two-way compare: the current version on the left, the chosen predecessor on the
			// right.
			CMSResourceEditionNode left = new CMSResourceEditionNode(currentViewElement);
		    CMSResourceEditionNode right = new CMSResourceEditionNode(secondViewElement);
		    CompareUI.openCompareEditorOnPage(new CMSCompareEditorInput(left, right) , ExtensionPlugin.getActivePage());
		}else
		{	
			CMSResourceEditionNode ancestor = new CMSResourceEditionNode(ca.getViewElement());
			CMSResourceEditionNode left = new CMSResourceEditionNode(currentViewElement);
	        CMSResourceEditionNode right = new CMSResourceEditionNode(secondViewElement);
	        CompareUI.openCompareEditorOnPage(new CMSCompareEditorInput(left, right, ancestor) , ExtensionPlugin.getActivePage());
		}
	}

	/**
	 * Enabled only when exactly one item is selected and it is a FILE or FOLDER node, so any other
	 * node type or a multiple selection disables the action.
	 */
	public boolean isEnabled(CMSTaskAction action) {
		CMSTaskView myview = action.getTaskView();
		if (myview == null)
			return false;
		CMSTaskViewer viewer = myview.getViewer();
		if (viewer == null)
			return false;
		TreeItem[] sellist = viewer.getTree().getSelection();
		if (sellist.length > 1 || sellist.length < 1)
			return false;
		
		CMSViewModel mdl = (CMSViewModel)sellist[0].getData();
		if(!(mdl.getType() == ICMSElement.FILE ||
				mdl.getType() == ICMSElement.FOLDER))
			return false;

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

	public static IWorkspace getWorkspace(){
		return  ResourcesPlugin.getWorkspace();
	}
	
	
}
