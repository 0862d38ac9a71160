/*
 * Adds a repository-view action that starts the server connection shown by the single selected
 * tree node. isEnabled and run apply the same gate: a repository view with a model, exactly one
 * selected tree item, and that item's data being a CONNECTION element. run then looks up the
 * connection's API object through the UI plugin and calls start with the connection name while a
 * busy cursor is shown. Failures are reported to the user rather than thrown.
 */
package com.torlavex.synergy.integration.extension.repositoryviewextension;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryAction;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryViewer;
import com.torlavex.synergy.integration.ui.repositoryview.ICMSRepositoryAction;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;

public class StartConnectionAction implements ICMSRepositoryAction
{
	/**
	 * Returns silently on each failed precondition, so invoking it when isEnabled would answer
	 * false does nothing.
	 */
	public void run(CMSRepositoryAction action)
	{
		CMSRepositoryView myview = action.getRepositoryView();
        if (myview == null)
        {
        	return;
        }
        
        CMSViewModel model = myview.getModel();
        if (model == null)
        {
        	return;
        }

        CMSRepositoryViewer viewer = action.getRepositoryViewer();
        
        // An empty selection and a multiple selection both end the action, because it acts on one
        // connection only.
        TreeItem[] sellist = viewer.getTree().getSelection();
        if (sellist.length < 1)
        {
        	return;
        }
        
        if (sellist.length > 1)
        {
        	return;
        }

        TreeItem cur = sellist[0];
        CMSViewModel mdl = (CMSViewModel)cur.getData();
        if (mdl.getType() != ICMSElement.CONNECTION)
        {
        	return;
        }
        
        // The name and the API object are held in final locals because the anonymous Runnable
        // below captures them.
        final String ConnectionName = mdl.getConnectionName();
        CMApi api = null;
        try
		{
			// A lookup failure is both logged and shown to the user, and the start is not
			// attempted.
			api = UIPlugin.getCCMObject(ConnectionName);
		}
		catch (CmsException e)
		{
            UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
            UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return;
		}
        
		final CMApi finalapi = api;
        // showWhile runs the Runnable synchronously, so run returns only after start has finished
        // or its failure has been reported.
        BusyIndicator.showWhile(Display.getCurrent(), new Runnable()
        {
            public void run() {
        		try
        		{
                	finalapi.start(ConnectionName);
        		}
        		catch (CmsException e)
        		{
                    UIPlugin.traceMessage("Failed to start connection " + ConnectionName + ". " + e.toString(), this.getClass().getName());
                    UIPlugin.reportMessage("Failed to start connection " + ConnectionName + ". " + e.toString(), Message.ERROR);
        		}
        		catch (BlankPasswordException e)
        		{
                    // A blank password is handled like any other start failure: it is traced and
                    // reported, not rethrown.
                    UIPlugin.traceMessage("Failed to start connection " + ConnectionName + ". " + e.toString(), this.getClass().getName());
                    UIPlugin.reportMessage("Failed to start connection " + ConnectionName + ". " + e.toString(), Message.ERROR);
        		}
            }
        });
	}

	/**
	 * Mirrors the checks in run, so the action is offered only when run would reach the start
	 * call; a selected item without data disables it.
	 */
	public boolean isEnabled(CMSRepositoryAction action)
	{
		CMSRepositoryView myview = action.getRepositoryView();
        if (myview == null)
        {
        	return false;
        }
        
        CMSViewModel model = myview.getModel();
        if (model == null)
        {
        	return false;
        }

        CMSRepositoryViewer viewer = action.getRepositoryViewer();
        
        TreeItem[] sellist = viewer.getTree().getSelection();
        if (sellist.length < 1)
        {
        	return false;
        }
        
        if (sellist.length > 1)
        {
        	return false;
        }

        CMSViewModel element = (CMSViewModel) sellist[0].getData();
        if (element == null)
        {
        	return false;
        }
        
        if (element.getType() != ICMSElement.CONNECTION)
        {
        	return false;
        }
        return true;
	}

	public ImageDescriptor getImageDescriptor(String image)
	{
		// An empty image name yields null, meaning no icon; any other name is resolved through the
		// extension plugin.
		if ( image.length()>0 )
		    return ExtensionPlugin.getDefault().getImageDescriptor(image);
		else
			return null;
	}


	/**
	 * Label and tooltip text are passed through unchanged.
	 */
	public String getLabel(String text)
	{
		return text;
	}

	public String getToolTips(String text)
	{
		return text;
	}

}
