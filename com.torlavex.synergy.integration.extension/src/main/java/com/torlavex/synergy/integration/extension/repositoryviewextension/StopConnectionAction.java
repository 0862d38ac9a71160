/*
 * Adds a repository-view action that stops the server connection shown by the single selected tree
 * node. It uses the same enablement gate as the start action: a view with a model and exactly one
 * selected item whose data is a CONNECTION element. run repeats those checks before acting. It
 * then takes the API object from the core plugin without passing a connection name, and calls stop
 * with the name while a busy cursor is shown.
 */
package com.torlavex.synergy.integration.extension.repositoryviewextension;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryAction;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryViewer;
import com.torlavex.synergy.integration.ui.repositoryview.ICMSRepositoryAction;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;

public class StopConnectionAction implements ICMSRepositoryAction
{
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
        
        // Only a selection of exactly one item passes; an empty or multiple selection returns
        // without any feedback.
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
        
        final String ConnectionName = mdl.getConnectionName();
        CMApi api = null;
        // This lookup takes no connection name and sits outside any try block, so a runtime
        // exception from it reaches the caller.
        api = CorePlugin.getCCMObject();
        
		final CMApi finalapi = api;
        // The stop runs synchronously inside showWhile, so the action returns only after stop
        // completes or its CmsException has been reported.
        BusyIndicator.showWhile(Display.getCurrent(), new Runnable()
        {
            public void run() {
        		try
        		{
                	finalapi.stop(ConnectionName);
        		}
        		catch (CmsException e)
        		{
                    // A failure is only reported to the user; it is not traced or logged.
                    UIPlugin.reportMessage("Failed to stop connection " + ConnectionName + ". " + e.toString(), Message.ERROR);
        		}
            }
        });
	}

	/**
	 * Returns true only for exactly one selected item whose non-null data is a CONNECTION element,
	 * which matches the path run needs.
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
		// An empty image name gives null; any other name is resolved through the extension plugin.
		if ( image.length()>0 )
		    return ExtensionPlugin.getDefault().getImageDescriptor(image);
		else
			return null;
	}


	/**
	 * Label and tooltip text pass through unchanged.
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
