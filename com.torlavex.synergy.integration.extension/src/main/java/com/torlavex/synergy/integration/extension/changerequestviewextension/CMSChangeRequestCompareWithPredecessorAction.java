/*
 * Opens a comparison between the single file or folder selected in the change request tree and one
 * of its predecessor versions. run checks that the view, viewer, viewer input and a one-item
 * selection exist, stores the item's connection name in a field and passes the item to compare.
 * compare fetches predecessors through the connection's CMApi and lets the user pick one when
 * there are several. It then either asks the API to compare directories or opens a compare editor,
 * which is three-way when CMSModelHelper returns a common ancestor and two-way otherwise.
 * isEnabled uses matching selection rules.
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
import com.torlavex.synergy.integration.ui.compare.CMSCompareEditorInput;
import com.torlavex.synergy.integration.ui.compare.CMSResourceEditionNode;
import com.torlavex.synergy.integration.ui.model.CMSHistoryElement;
import com.torlavex.synergy.integration.ui.model.CMSModelHelper;
import com.torlavex.synergy.integration.ui.model.CMSViewElement;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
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

/***This class handles the case where a user selected a resource in the 
 * change request viewer and chose to compare it with its predecessor. 
 * In this case a Compare Editor is opened
 * with a "current" file in the workspace and the predecessor file if any*/
public class CMSChangeRequestCompareWithPredecessorAction implements ICMSChangeRequestAction
{
	/**
	 * Path of the dialog title image, resolved through UIPlugin rather than this extension's
	 * bundle.
	 */
	private String titleimage = "images/use.gif";
	String filesetstr = "";
	String result = "";
	IResource res = null;
	/**
	 * Set by the inner runnable from the version dialog's return code; 0 is the Compare button,
	 * the first of the titles.
	 */
	int retcode = -1;
	String delim = "";
	/**
	 * Set by run before compare is called; compare and its runnable read it for every API call.
	 */
	String connectionName = "";
	CMApi api = null;

	public void run(CMSChangeRequestAction action)
	{
		CMSChangeRequestView myview = action.getChangeRequestView();
		if(myview == null)
		{
			return;
		}	
		
		CMSChangeRequestViewer viewer = myview.getViewer();
		if(viewer == null)
		{
			return;
		}	
		
		CMSViewModel mdl = (CMSViewModel )viewer.getInput();
		if(mdl == null)
		{
			// With no input, the viewer is cleared and the user is told to refresh the task view.
			viewer.setInput(null);
			String message = 
			"Cannot merge selected objects. Refresh Task view and try again.";
			UIPlugin.reportMessage(message,Message.ERROR);
			return;
		}		
		TreeItem[] sellist = viewer.getTree().getSelection();
		// Comparison needs exactly one item; an empty selection or several selected items end the
		// action without a message.
		if (sellist.length > 1 || sellist.length < 1)
		{
			return;
		}
		
		CMSViewModel first = (CMSViewModel )sellist[0].getData();
		this.connectionName = first.getConnectionName();
		compare(first);
		return;
	}

	/**
	 * This method gets all the predecessors to the current resource selected 
	 * and if there's more than one predecessor the user is 
	 * prompted to select which predecessor should be involved in the compare 
	 * and finally 
	 * a compare editor is opened with current resource and the predecessor
	 */
	public void compare(CMSViewModel mdl)
	{
		// The current version is described from the selected view element by copying seven fields;
		// release and task stay unset.
		final CMSResource currentResource = new CMSResource();
		CMSViewElement currentViewElement = mdl.getViewElement();
		currentResource.name = currentViewElement.getName();
		currentResource.version = currentViewElement.getVersion();
		currentResource.type = currentViewElement.getTypeString();
		currentResource.instance = currentViewElement.getInstance();
		currentResource.status = currentViewElement.getStatus();
		currentResource.owner = currentViewElement.getOwner();
		currentResource.connectionName = currentViewElement.getConnectionName();
		
		final String fpname = mdl.getFourPartName();
		if(fpname==null)
		{
			return;
		}
		// The attribute order matters because each predecessor row is read by position: index 0 is
		// name and index 7 is task.
		final String[] attrList = {"name", "version",
				"type", "instance", "status", "owner", "release", "task"};
		final ArrayList<CMSResource> cmslist = new ArrayList<CMSResource>();
		// showWhile runs the lookup on the calling thread, so cmslist is filled, or left empty
		// after an error, by the time the call returns.
		BusyIndicator.showWhile(null,new Runnable(){
			public void run()
			{
				try
				{
					final CMApi api = UIPlugin.getCCMObject(connectionName);
					List predlist = api.getPredecessors(connectionName, 
							fpname, attrList);
					if((predlist==null)||(predlist.size()<1))
					{
						return;
					}
					for (int k = 0; k < predlist.size(); k++)
					{
						ArrayList temp = (ArrayList)predlist.get(k);
						CMSResource lcmsresource = new CMSResource();
						lcmsresource.name = (String)temp.get(0);
						lcmsresource.version = (String)temp.get(1);
						lcmsresource.type = (String)temp.get(2);
						lcmsresource.instance = (String)temp.get(3);
						lcmsresource.status = (String)temp.get(4);
						lcmsresource.owner = (String)temp.get(5);
						lcmsresource.release = (String)temp.get(6);
						lcmsresource.task = (String)temp.get(7);
						lcmsresource.connectionName = connectionName;
						cmslist.add(lcmsresource);
					}
				}
				catch(CmsException e)
				{
					UIPlugin.reportMessage(e.toString(),Message.ERROR);
					return;
				}
				catch(BlankPasswordException e)
				{
					UIPlugin.reportMessage(e.toString(),Message.ERROR);
					return;
				}
			}
		});
		// No predecessors and a failed lookup both end here with the same warning.
		if (cmslist.size() < 1 )
		{
			UIPlugin.reportMessageWithFocus("Selected resource has no previous version",
					Message.WARNING);
			return;
		}
		CMSHistoryElement previousHistoryElement = null;
		CMSHistoryElement currentHistoryElement = null;
		CMSViewModel commonAncestor = null;
		// With several predecessors the user picks one; any return code other than 0 stops the
		// action.
		if (cmslist.size() > 1)
		{
			final String[] titles = {"Compare","Recommend", "Cancel"};
			final UseVersionDialog dlg = new UseVersionDialog(
					UIPlugin.getDefault().getShell(), "Compare",
					UIPlugin.getDefault().getImageDescriptor(titleimage).
					createImage(), "Select a previous version to compare "+
					"with:",MessageDialog.NONE,
					titles,0,cmslist);
			dlg.compare = true;
			dlg.predecessorlist = cmslist;
			BusyIndicator.showWhile(null,new Runnable()
			{public void run(){retcode = dlg.open();}});
			if(retcode != 0)
			{
				return;
			}	
			previousHistoryElement = dlg.selectedresource;
		}
		else
		{
			// A single predecessor is used directly; only its name, version, type, instance and
			// connection name are copied onto the history resource.
			CMSResource resource = cmslist.get(0);
			CMSHistoryResource historyResource = new 
			CMSHistoryResource(resource);
			historyResource.name = resource.name;
			historyResource.version = resource.version;
			historyResource.type = resource.type;
			historyResource.instance = resource.instance;
			historyResource.connectionName = resource.connectionName;
			try
			{
				previousHistoryElement = 
					new CMSHistoryElement(historyResource);
			}
			catch(CmsException e)
			{
				UIPlugin.reportMessage(e.toString(),Message.ERROR);
				return;
			}
		}
		
		// The chosen predecessor is wrapped in a view element and model so it can be passed to the
		// common-ancestor search and to the editor.
		CMSViewElement secondViewElement = new 
		CMSViewElement(previousHistoryElement);
		CMSViewModel secondmodel = new CMSViewModel(secondViewElement);
		CMSHistoryResource currentHistoryResource = new 
		CMSHistoryResource(currentResource);		
		try
		{
			currentHistoryElement = new CMSHistoryElement(
					currentHistoryResource);
		}
		catch(CmsException e)
		{
			UIPlugin.reportMessage(e.toString(),Message.ERROR);
			return;
		}
		if((currentHistoryElement == null) || (previousHistoryElement == null))
		{
			UIPlugin.reportMessage(
					"Cannot compare. Failed to get current version information.",
					Message.ERROR);	
			return;
		}
		// If either side has the type string dir, the comparison is handed to the API with both
		// four-part names and no compare editor is opened.
		if((currentHistoryElement.getTypeString().compareTo("dir")==0)|| 
				(previousHistoryElement.getTypeString().compareTo("dir")==0))
		{
			try
			{
				final CMApi api = UIPlugin.getCCMObject(connectionName);
				String currentFPN = 
					currentHistoryElement.getFourPartName();
				String previousFPN = 
					previousHistoryElement.getFourPartName();
				api.compareDirectories(connectionName,currentFPN,previousFPN);
			}
			catch(CmsException e)
			{
				String msg = "Error Comparing versions. " + e.toString();
				msg = msg + "  " + e.toString();
				UIPlugin.traceMessage(msg,this.getClass().getName());
				UIPlugin.logMessage(msg,this.getClass().getName(),
						Message.ERROR);
				UIPlugin.reportMessage(msg,Message.ERROR);
				return;
			}
			catch(BlankPasswordException e)
			{
				String msg = "Error Comparing versions. " + e.toString();
				msg = msg + "  " + e.toString();
				UIPlugin.traceMessage(msg,this.getClass().getName());
				UIPlugin.logMessage(msg,this.getClass().getName(),
						Message.ERROR);			
				UIPlugin.reportMessage(msg,Message.ERROR);
				return;
			}
			return;
		}
		// The third argument to getCommonAncestor is null here; a null result leads to the two-way
		// editor.
		CMSModelHelper helper = new CMSModelHelper();
		commonAncestor  = 
				helper.getCommonAncestor(mdl,secondmodel,null);
		if(commonAncestor == null)
		{
			CMSResourceEditionNode left = new 
			CMSResourceEditionNode(currentViewElement);
			CMSResourceEditionNode right = new 
			CMSResourceEditionNode(secondViewElement);
			// The selected version goes on the left and the predecessor on the right; the editor
			// opens on the extension plugin's active workbench page.
			CompareUI.openCompareEditorOnPage(
					new CMSCompareEditorInput(left,right),
					ExtensionPlugin.getActivePage());
		}
		else
		{
			// With an ancestor, the three-way input keeps the same left and right sides and adds
			// the ancestor as the common node.
			CMSResourceEditionNode commonNode = new 
			CMSResourceEditionNode(commonAncestor.getViewElement());
			CMSResourceEditionNode left = new 
			CMSResourceEditionNode(currentViewElement);
			CMSResourceEditionNode right = new 
			CMSResourceEditionNode(secondViewElement);
			CompareUI.openCompareEditorOnPage(
					new CMSCompareEditorInput(left,right,commonNode),
					ExtensionPlugin.getActivePage());
		}
		return;
	}	
	/**
	 * Enabled only when a view and viewer exist and exactly one item is selected whose type is
	 * file or folder.
	 */
	public boolean isEnabled(CMSChangeRequestAction action)
	{
		CMSChangeRequestView myview = action.getChangeRequestView();
		if(myview == null)
		{
			return false;
		}	
		
		CMSChangeRequestViewer viewer = myview.getViewer();
		if(viewer == null)
		{
			return false;
		}	
		TreeItem[] sellist = viewer.getTree().getSelection();
		if (sellist.length > 1 || sellist.length < 1) {
			return false;
		}
		CMSViewModel mdl = (CMSViewModel )sellist[0].getData();
		if((mdl.getType() != ICMSElement.FILE) && (mdl.getType() != ICMSElement.FOLDER))
		{
			return false;
		}
		return true;
	}
	
	/**
	 * An empty name yields null; otherwise it is resolved against this extension bundle's root.
	 */
	public ImageDescriptor getImageDescriptor(String image)
	{
		if(image.length() > 0)
		{
			return ExtensionPlugin.getDefault().getImageDescriptor(image);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Label and tooltip text are returned unchanged.
	 */
	public String getLabel(String text)
	{
		return text;
	}

	public String getToolTips(String text)
	{
		return text;
	}
	public static IWorkspace getWorkspace()
	{
		return ResourcesPlugin.getWorkspace();
	}
}
