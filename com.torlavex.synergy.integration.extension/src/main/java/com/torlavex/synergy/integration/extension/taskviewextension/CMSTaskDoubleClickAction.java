/*
 * Handles double-clicks in the task view by opening a dialog for each selected tree item, rather
 * than for the model passed in, which is only null-checked. Connections open the repository
 * connection wizard. Files and folders open the object properties wizard and may trigger a view
 * and workspace refresh. Tasks open the task wizard, and the tree is updated when a new name comes
 * back. getPathFromFourPartName maps an object to its local path so the matching workspace
 * resource can be refreshed, and the overloads for the other views do nothing.
 */
package com.torlavex.synergy.integration.extension.taskviewextension;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.extension.dialogs.wizards.CMSRepositoryConnectionPropertiesWizard;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;
import com.torlavex.synergy.integration.ui.common.ICMSDoubleClickListener;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryView;
import com.torlavex.synergy.integration.ui.model.CMSTask;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskAction;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskViewer;
import com.torlavex.synergy.integration.ui.wizards.CMSObjectPropertiesWizard;
import com.torlavex.synergy.integration.ui.wizards.CreateTaskWizard;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;

/**
 * @see ICMSDoubleClickListener
 */
public class CMSTaskDoubleClickAction implements ICMSDoubleClickListener
{
	String name = "";

	/**
	 * Default constructor ...
	 */
	public CMSTaskDoubleClickAction()
	{
	}

	public void performDoubleClick( CMSViewModel model, CMSTaskView myview )
	{
		// sanity checks
		if (myview == null)
		{
			return;
		}

		if (model == null)
		{
			return;
		}

		// sanity check on selection
		CMSTaskViewer viewer = myview.getViewer();
		// The loop walks the current selection; a return inside it also skips every remaining
		// selected item.
		TreeItem[] sellist = viewer.getTree().getSelection();

		for (int nm = 0; nm < sellist.length; nm++)
		{
			CMSViewModel mdl = (CMSViewModel)sellist[nm].getData();

			if(mdl == null)
				return;

			if(mdl.getType() == ICMSElement.CONNECTION)
			{
				String name = mdl.getConnectionName();
				// The connection map is keyed by upper-case names, so the name is upper-cased
				// first; an unknown connection ends the method.
				name = name.toUpperCase();

				CMSRegisteredConnectionNew con = CorePlugin.getDefault().
                 	getConnectionMap().get(name);
				if (con == null)
					return;

			    CMSRepositoryView repview = UIPlugin.getRepositoryViewInstance();
				// The wizard is built on the repository view, so with that view closed a
				// double-click on a connection does nothing.
				if (repview != null)
				{
					CMSRepositoryConnectionPropertiesWizard wizard = new
						CMSRepositoryConnectionPropertiesWizard(repview,con);

					CMSWizardDialog dialog = new CMSWizardDialog(
						ExtensionPlugin.getDefault().getShell(), wizard, "Update");

					dialog.open();
				}
			}

		 	if(mdl.getType() == ICMSElement.FILE || mdl.getType() == ICMSElement.FOLDER)
			{
				final String connection = mdl.getConnectionName();
				final IResource res;

				// An empty path, from missing names or a failed lookup, leaves res null, so after
				// the dialog only the views are refreshed.
				String location = getPathFromFourPartName(mdl.getConnectionName(), mdl.getFourPartName() );
				if (location != null && location.length()>0)
				{
					Path path = new Path(location);
					if(path!=null)
					{
						IWorkspaceRoot root = UIPlugin.getWorkspace().getRoot();
						// Files resolve through getFileForLocation and folders through
						// getContainerForLocation; either gives null when no workspace resource
						// matches.
						if(mdl.getType() == ICMSElement.FILE)
							res = root.getFileForLocation(path);
						else
							res = root.getContainerForLocation(path);
					}
					else
					 	res=null;
				}
				else
					res=null;

		      	CMSObjectPropertiesWizard wiz =
		      		new CMSObjectPropertiesWizard(mdl.getConnectionName(), mdl.getFourPartName(),false);
			  	CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(), wiz, "Update");
			  	dialog.open();
			  	// Nothing is refreshed unless the wizard sets refreshOnReturn.
			  	if(wiz.refreshOnReturn)
			  	{
					if (res==null)
					{
						// syncExec runs the refresh on the UI thread and waits for it to finish.
						Display.getDefault().syncExec(new Runnable()
                        {
                            public void run()
                            {
				                ArrayList<String> clist = new ArrayList<String>();
								clist.add(connection);
				                UIPlugin.syncRefreshViews(null, clist);
                            }
			            });
					}
					else
					{


						  IResource[] resset = {res};
						  // The lowest-level resources are computed before entering the UI thread,
						  // and they are refreshed after the connection's views.
						  final ArrayList<IResource>  lowlist = UIPlugin.getLowestLevelResources(resset);
					      Display.getDefault().syncExec(new Runnable()
                          {
              	              public void run()
            	              {
			                      ArrayList<String> clist = new ArrayList<String>();
			                      clist.add(connection);
			                      UIPlugin.syncRefreshViews(null, clist);
          	                 	  UIPlugin.refreshResource(lowlist.toArray(new IResource[lowlist.size()]));
            	              }
                          });
					}
			  	}
			}

			if(mdl.getType() == ICMSElement.TASK)
			{
				String connectionName = mdl.getConnectionName();
				CreateTaskWizard wiz = new CreateTaskWizard(connectionName);

				// A task node without a task object ends the method.
				CMSTask task = (CMSTask)mdl.getNodeElement();
				if (task == null)
					return;

			    // The wizard opens in property mode on the existing task number with the
			    // connection fixed, and isDefault mirrors the task's default flag.
			    if (task.getDefault())
			        wiz.isDefault = true;
				else
				    wiz.isDefault = false;

				wiz.taskNumber = task.getTaskNumber();
			    wiz.taskProperty=true;
				wiz.canChangeConnection = false;
				CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(), wiz, "Update");
				int ret = dialog.open();

				// refresh the model and the treeItem
				if(ret==Window.OK && wiz.newTaskName.length()>0)
				{
					// Only OK with a non-empty new name writes the name and release back into the
					// model and refreshes the viewer; Cancel leaves the node unchanged.
					task.setName(wiz.newTaskName);
					task.setRelease(wiz.newRelease);
					mdl.setNodeElement(task);
					sellist[nm].setData(mdl);
					viewer.refresh();
				}
			}
		}

	}

	/**
	 * Double-clicks in the change request, repository and history views are ignored by this
	 * listener.
	 */
	public void performDoubleClick( CMSViewModel mdl,
		CMSChangeRequestView view)
	{
	}

	public void performDoubleClick( CMSViewModel mdl,
		CMSRepositoryView view)
	{
	}

	public void performDoubleClick( CMSViewModel mdl,
		CMSHistoryView view)
	{
	}

	public boolean isEnabled( CMSTaskAction action)
	{
		// sanity checks
		CMSTaskView myview = action.getTaskView();
		if (myview == null)
		{
			return false;
		}

		CMSViewModel model = myview.getModel();
		if (model == null)
		{
			return false;
		}

		CMSTaskViewer viewer = action.getTaskViewer();
		TreeItem[] sellist = viewer.getTree().getSelection();

		// Enabled whenever the view, its model and at least one selected item exist; item types
		// are checked only when the double-click runs.
		if (sellist.length <= 0)
			return false;

		return true;
	}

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

	private String getPathFromFourPartName(String connectionName, String fpname)
	{
		// Returns the object's work area path, or an empty string when either name is missing, no
		// API object exists, or the lookup throws. Errors are shown to the user but not logged.
		CMApi api;
		String path = "";
		if(connectionName == null || connectionName.length()<1)
			return "";
		if(fpname == null || fpname.length() < 1)
			return "";

		try
		{
			api = UIPlugin.getCCMObject(connectionName);
			if(api==null)
				return "";
			path = api.getObjectWaPath(connectionName, fpname);
			return path;
		}

		catch (CmsException e)
		{
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return "";
		}
		catch (BlankPasswordException e)
		{
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return "";
		}

	}

    public void setName(String name) {
    }
    public String getName() {
        return name;
    }

}
