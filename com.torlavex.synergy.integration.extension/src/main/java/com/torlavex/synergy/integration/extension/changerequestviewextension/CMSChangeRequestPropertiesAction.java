/*
 * Opens a properties dialog for each selected item in the change request tree, choosing the dialog
 * by element type. Connections open the connection properties wizard for the registered
 * connection, found by upper-cased name. Change requests ask the CMApi session to show CR
 * properties. Files and folders open the object properties wizard and, when it asks for it,
 * refresh the views and the matching workspace resource. Tasks open the task wizard in property
 * mode and, on OK, update the node's name and release.
 */
package com.torlavex.synergy.integration.extension.changerequestviewextension;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.extension.dialogs.wizards.CMSRepositoryConnectionPropertiesWizard;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestAction;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestViewer;
import com.torlavex.synergy.integration.ui.changerequestview.ICMSChangeRequestAction;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.ui.model.CMSProblem;
import com.torlavex.synergy.integration.ui.model.CMSTask;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;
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

public class CMSChangeRequestPropertiesAction implements ICMSChangeRequestAction 
{
	public CMSChangeRequestPropertiesAction() 
	{
		super();
	}
	
	/**
	 * Opens the properties of each selected element.
	 */
	public void run(CMSChangeRequestAction action) 
	{
        // A missing view or model ends run without any dialog.
        CMSChangeRequestView myview = action.getChangeRequestView();
        if (myview == null) return;

        CMSViewModel model = myview.getModel();
        if (model == null) return;
					
        CMSChangeRequestViewer viewer = action.getChangeRequestViewer();
        TreeItem[] sellist = viewer.getTree().getSelection();
		CMSViewModel mdl;
			
		// Items are handled in selection order; a null model, an unknown connection, a null task
		// element or a CR session error returns from run and skips the remaining items.
		for (int nm = 0; nm < sellist.length; nm++) 
		{
			mdl = (CMSViewModel) sellist[nm].getData();
            if (mdl == null) return;

            // Connection properties
			if (mdl.getType() == ICMSElement.CONNECTION) 
			{
				String name = mdl.getConnectionName();
				// The name is upper-cased before the lookup in the core connection map; a name
				// with no entry stops run.
				name = name.toUpperCase();
				CMSRegisteredConnectionNew con = CorePlugin.getDefault().getConnectionMap().get(name);
				if (con == null) return;
				// The wizard is built with the repository view, so it is only shown when that view
				// exists.
				CMSRepositoryView repview = UIPlugin.getRepositoryViewInstance();
				if (repview != null)
				{
					CMSRepositoryConnectionPropertiesWizard wizard = new CMSRepositoryConnectionPropertiesWizard(repview, con);
			
					CMSWizardDialog dialog = new CMSWizardDialog(ExtensionPlugin.getDefault().getShell(),wizard, "Update");
					dialog.open();
				}
			}			
			if (mdl.getType() == ICMSElement.PROBLEM) 
			{
				String crID = mdl.getCRNumber();
				
				// The connection name for a change request is taken from its CMSProblem node
				// element, not from the tree model.
				CMSProblem changeRequest = (CMSProblem) (mdl).getNodeElement();
				String connectionName = changeRequest.getConnectionName();
								
				CMApi api = null;
				try 
				{
					api = UIPlugin.getCCMObject(connectionName);
					api.showCRProperties(connectionName, crID);
				}
				catch (CmsException e)
				{
					UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
					UIPlugin.reportMessage(e.toString(), Message.ERROR);
					return;
				}
				catch (BlankPasswordException e) 
				{
					// For a blank password the user sees a generic message, and the exception text
					// goes only to the log.
					UIPlugin.traceMessage("Error during set default task", this.getClass().getName());
					UIPlugin.reportMessage("Error during set default task. See log for details.", Message.ERROR);
					UIPlugin.logMessage("Error during set default task." + e.toString(),  this.getClass().getName(), Message.ERROR);
					return;
				}
			}			
				
			if (mdl.getType() == ICMSElement.FILE || mdl.getType() == ICMSElement.FOLDER) 
			{
				String connection = mdl.getConnectionName();
			
                IResource res = null;
				// The object's work area path is looked up first so that the matching workspace
				// resource can be refreshed afterwards; an empty path leaves res null.
				String location = getPathFromFourPartName(mdl.getConnectionName(), mdl.getFourPartName());
				if (location != null && location.length() > 0)
				{
					Path path = new Path(location);
					if (path != null)
					{
						IWorkspaceRoot root = UIPlugin.getWorkspace().getRoot();
						// Files map to an IFile and folders to a container through the workspace
						// root's location lookups, which give null for a location outside the
						// workspace.
						if (mdl.getType() == ICMSElement.FILE)
					        res = root.getFileForLocation(path);
						if (mdl.getType() == ICMSElement.FOLDER)
					        res = root.getContainerForLocation(path);
					}
				}

				CMSObjectPropertiesWizard wiz =  new CMSObjectPropertiesWizard(mdl.getConnectionName(), mdl.getFourPartName(), false);
				CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(), wiz, "Update");
				dialog.open();
				// refreshOnReturn is set by the wizard; when it is false, nothing is refreshed.
				if (wiz.refreshOnReturn)
				{
					// With no workspace resource, only the views for this connection are
					// refreshed; otherwise the lowest-level resources derived from it are
					// refreshed too. Both paths run synchronously on the UI thread through
					// syncExec.
					if (res == null)
					{
						Display.getDefault().syncExec(new Runnable() 
                        {
							public void run() 
							{
								ArrayList<String> clist = new ArrayList<>();
								clist.add(connection);
								UIPlugin.syncRefreshViews(null, clist);
							}
						});
					}
					else
					{
						IResource[] resset = new IResource[1];
						resset[0] = res;
						ArrayList<IResource> lowlist = UIPlugin.getLowestLevelResources(resset);
						Display.getDefault().syncExec(new Runnable() 
                        {
							public void run() 
							{
								ArrayList<String> clist = new ArrayList<>();
								clist.add(connection);
								UIPlugin.syncRefreshViews(null, clist);
								UIPlugin.refreshResource(lowlist.toArray(new IResource[lowlist.size()]));
							}
						});
					}
				}
			}

            if (mdl.getType() == ICMSElement.TASK) 
			{
				String connectionName = mdl.getConnectionName();
				
				// The task wizard is set up as a property editor for this task: its default flag
				// and task number come from the CMSTask, and the connection cannot be changed.
				CreateTaskWizard wiz =  new CreateTaskWizard(connectionName);
				
				CMSTask task = (CMSTask) (mdl).getNodeElement();
				if (task==null) return ;
				boolean isDefault = task.getDefault();
				if(isDefault)
					wiz.isDefault = true;
				else
					wiz.isDefault = false;
				wiz.taskNumber = task.getTaskNumber();
				wiz.taskProperty = true;
				wiz.canChangeConnection = false;
				CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(),wiz, "Update" );
				int ret = dialog.open();

				// Only OK with a non-empty new name updates the task's name and release; the model
				// is stored back on the tree item and the viewer is refreshed.
				if(ret == Window.OK)		  // update the viewer if user confirms the properties wizard
				{
					String replacement = wiz.newTaskName;
					if(replacement.length() > 0)
					{
						task.setName(wiz.newTaskName);
						task.setRelease(wiz.newRelease);
						(mdl).setNodeElement(task);
						sellist[nm].setData(mdl);
						viewer.refresh();
					}
				}
			}
		}
	}

	/**
	 * Enabled for a non-empty selection whose items all have models of a type other than DUMMY or
	 * CRQUERY; other types that run has no branch for are allowed but open no dialog.
	 */
	public boolean isEnabled(CMSChangeRequestAction action) 
	{
        CMSChangeRequestView myview = action.getChangeRequestView();
        if (myview == null) return false;

        CMSViewModel model = myview.getModel();
        if (model == null) return false;
			
        CMSChangeRequestViewer viewer = action.getChangeRequestViewer();

        TreeItem[] sellist = viewer.getTree().getSelection();
		int n;
		if (sellist.length <= 0) return false;

        CMSViewModel[] dataArray = new CMSViewModel[sellist.length];
		for (n = 0; n < sellist.length; n++)
			dataArray[n] = (CMSViewModel) sellist[n].getData();

		for (int nm = 0; nm < dataArray.length; nm++) 
		{			
			CMSViewModel mdl = dataArray[nm];
            if (mdl == null) return false;

            if (mdl.getType() == ICMSElement.DUMMY) return false;
			if (mdl.getType() == ICMSElement.CRQUERY) return false;
		}
	
		return true;
	}

	/**
	 * An empty image name means no icon and returns null.
	 */
	public ImageDescriptor getImageDescriptor(String image) 
    {
        if (image.length() > 0)
		    return ExtensionPlugin.getDefault().getImageDescriptor(image);
        else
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

	/**
	 * Returns the work area path of the object, or an empty string if it cannot be determined.
	 */
	private String getPathFromFourPartName(String connectionName, String fpname)
	{
		// An empty connection or four-part name, a null session, or any session error all return
		// an empty string, which run treats as no path; errors are shown to the user but not
		// logged.
		String path = "";
		
		if (connectionName == null || connectionName.length() < 1) return "";
		if (fpname == null || fpname.length() < 1) return "";
			
        try
		{
			CMApi api = UIPlugin.getCCMObject(connectionName);
			if (api == null) return "";
			path = api.getObjectWaPath(connectionName, fpname);
		}
		catch(CmsException e)
		{
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return "";
		}
		catch (BlankPasswordException e)
		{
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return "";
		}

		return path;
	}

}
