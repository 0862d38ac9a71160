/*
 * The action compares one workspace file or directory with another repository version. run groups
 * the selection by repository provider, stops on a null provider or when checkIfSyncNeeded reports
 * that a sync is needed, and calls compare on each provider's first resource. compare opens the
 * version dialog, builds the current side from the resource's details, and then either asks the
 * repository session to compare directories or opens a two-pane compare editor. isEnabled uses the
 * same provider grouping to decide whether the action can be chosen.
 */
package com.torlavex.synergy.integration.ui.teamaction;

import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.team.CMSRepositoryProvider;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.compare.CMSCompareEditorInput;
import com.torlavex.synergy.integration.ui.compare.CMSResourceEditionNode;
import com.torlavex.synergy.integration.ui.model.CMSHistoryElement;
import com.torlavex.synergy.integration.ui.model.CMSViewElement;
import com.torlavex.synergy.integration.ui.wizards.UseVersionDialog;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSHistoryResource;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.eclipse.compare.CompareUI;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.team.core.RepositoryProvider;

/**
 * Compares one selected file or directory with another version chosen in UseVersionDialog.
 */
public class CompareWithAnotherVersionAction extends CCMAction 
{
    /**
     * Image path for the version dialog. A new image is created for each compare and disposed once
     * the dialog closes.
     */
    private String titleimage = "images/use.gif";
	String filesetstr = "";
    String result = "";
    String _connectionName = "";
	IResource res = null;
	/**
	 * Button index from the dialog. Only 0 (Compare) goes on. Recommend (1), Cancel (2) or any
	 * other value ends compare without comparing.
	 */
	int retcode = -1;

	public void run(IAction action)
    {
		// Providers come in Hashtable key order, not in selection order, so the order of compares
		// across providers is not fixed.
		Hashtable<RepositoryProvider, List<IResource>> table = getProviderMapping(getSelectedResources());
    	IResource[] providerResources;		
    	for (Iterator iter = table.keySet().iterator(); iter.hasNext();) 
    	{
    		CMSRepositoryProvider provider = (CMSRepositoryProvider) iter.next();
    		if(provider == null)
    		{
    			UIPlugin.traceMessage("Provider is null", this.getClass().getName());
    			UIPlugin.reportMessage("Provider is null", Message.ERROR);
    			UIPlugin.logMessage("Provider is null", this.getClass().getName(), Message.ERROR);
    			// Returning here skips every provider still left in the iterator, not only this
    			// one.
    			return;
    		}
    		List<IResource> list = table.get(provider);
    		providerResources = list.toArray(new IResource[list.size()]);

    		IProject prj = providerResources[0].getProject();
    		// A needed sync also skips the remaining providers, because run returns instead of
    		// continuing the loop.
    		if(checkIfSyncNeeded(prj))
    			return;    		
    		
    		// Only the first resource of each provider is compared. isEnabled allows the action
    		// only when each provider has exactly one resource.
    		res = providerResources[0];    		
    			compare(res);
        }
	}
		
    public void compare(final IResource resource)
    {

		String[] buttonLabels = {"Compare", "Recommend", "Cancel"};    		
		// The image must outlive the dialog, so it is disposed only after open returns.
		final Image dlgimage = UIPlugin.getDefault().getImageDescriptor(titleimage).createImage();
		final UseVersionDialog dlg = new UseVersionDialog(UIPlugin.getDefault().getShell(),
													"Compare",
													dlgimage,
													"Select a version to compare with:",
													MessageDialog.NONE, 
													buttonLabels, 0, resource);	
    	dlg.compare = true;
		// retcode is a field because the runnable cannot assign a local.
		BusyIndicator.showWhile(null, new Runnable() 
		{
			public void run() 
			{ 
				// showWhile runs this on the calling thread, and open blocks until the dialog
				// closes, so retcode is set before the check below.
				retcode = dlg.open();                   
			}
		});  
		dlgimage.dispose();
    	
        // For example, choosing Recommend returns 1, and nothing is compared.
        if(retcode != 0) // anything but "Compare" picked
        	return;

        // The version picked in the dialog. If it is null, the check below reports an error and
        // stops.
        CMSHistoryElement selectedresource = dlg.selectedresource;
        CMSHistoryElement currentresource = null;
    	try
    	{
    		// The current side is built from the workspace resource's details. If the lookup
    		// fails, the error is reported and the compare ends.
    		CMSResource temp = TeamPlugin.getResourceDetails(resource, true);
    		// Only name, version, type, instance and connection are copied from the looked-up
    		// details. The history resource keeps its link to the workspace resource.
    		CMSHistoryResource hres = new CMSHistoryResource(resource);
    		hres.name = temp.name;
    		hres.version = temp.version;
    		hres.type = temp.type;
    		hres.instance = temp.instance;
    		hres.connectionName = temp.connectionName;
            currentresource = new CMSHistoryElement(hres);
    	}
    	catch(CmsException e)
    	{    		
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return;    		
    	}
    	
        if(selectedresource == null || currentresource == null)
        {
        	UIPlugin.reportMessage("Cannot compare. Failed to get current version information.", Message.ERROR);
        	return;
        }
    	
        // The session comes from the selected version's connection.
        String connectionName = selectedresource.getConnectionName();
    	CMApi api = null;
    	try
    	{
    		api = UIPlugin.getCCMObject(connectionName);
    	}
    	catch(CmsException e)
    	{
    		UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return;
    	}        	
    	// A null session ends the compare without any message.
    	if(api == null) 
    		return;    	
    	
    	// If either side is a directory, the repository's directory comparison is used with
    	// four-part names instead of a compare editor.
    	if(selectedresource.getTypeString().compareTo("dir") == 0 || currentresource.getTypeString().compareTo("dir") == 0)// compare dir
    	{
        	try
        	{
        		// The current version is passed first and the selected version second, the same
        		// order as the left and right panes below.
        		api.compareDirectories(connectionName, currentresource.getFourPartName(), selectedresource.getFourPartName());

        	}
        	catch(CmsException e)
        	{
        		String msg = "Error Comparing versions. "+e.toString();
        		msg += ("  "+e.toString());
    			UIPlugin.traceMessage(msg, this.getClass().getName());
    			UIPlugin.logMessage(msg, this.getClass().getName(), Message.ERROR);
    			UIPlugin.reportMessage(msg, Message.ERROR);
    			return;
        	}
        	catch(BlankPasswordException e)
        	{
        		String msg = "Error Comparing versions. "+e.toString();
        		msg += ("  "+e.toString());
    			UIPlugin.traceMessage(msg, this.getClass().getName());
    			UIPlugin.logMessage(msg, this.getClass().getName(), Message.ERROR);
    			UIPlugin.reportMessage(msg, Message.ERROR);
    			return;
        	}
    	}
    	else
    	{
    		// The left pane holds the current version and the right pane holds the selected one.
    		CMSResourceEditionNode left = new CMSResourceEditionNode(new CMSViewElement(currentresource));
    		CMSResourceEditionNode right = new CMSResourceEditionNode(new CMSViewElement(selectedresource)); 

    		// always open this in 2 pane

    		boolean threeWay = UIPlugin.preferencenew.USETHREEWAYCOMPARE;
    		// The preference is a shared field, so it is switched off before the editor input is
    		// built and opened.
    		UIPlugin.preferencenew.USETHREEWAYCOMPARE = false;
    		CompareUI.openCompareEditorOnPage(new CMSCompareEditorInput(left, right), UIPlugin.getActivePage());
    		// The user's setting is put back afterwards.
    		UIPlugin.preferencenew.USETHREEWAYCOMPARE = threeWay;
    	}		
    }
   
	/**
	 * Disabled when working offline. Also disabled unless every provider has exactly one selected
	 * resource that is neither linked nor uncontrolled. A failed uncontrolled check disables it as
	 * well.
	 */
	public boolean isEnabled()
	{
		if(UIPlugin.preferencenew.WORKOFFLINE)
			return false; 
		
    	Hashtable<RepositoryProvider, List<IResource>> table = getProviderMapping(getSelectedResources());
    	IResource[] providerResources;		
    	for (Iterator iter = table.keySet().iterator(); iter.hasNext();) 
    	{
    		CMSRepositoryProvider provider = (CMSRepositoryProvider) iter.next();
    		if(provider == null)
    		{
    			UIPlugin.traceMessage("Provider is null", this.getClass().getName());
    			UIPlugin.reportMessage("Provider is null", Message.ERROR);
    			UIPlugin.logMessage("Provider is null", this.getClass().getName(), Message.ERROR);
    			return false;
    		}
    		
    		List<IResource> list = table.get(provider);
    		
    		providerResources = list.toArray(new IResource[list.size()]);
    		// Counts the resources grouped under this provider. Selecting two files from one
    		// project gives 2 and disables the action.
    		int sz = list.size();
    		// Any count other than exactly one disables the action.
    		if( sz > 1 || sz < 1 )
    			return false;
    		
	    	// Only index 0 is checked, which is enough because the size check above allows exactly
	    	// one resource.
	    	if(TeamPlugin.getDefault().isLinked(providerResources[0]))
	    		return false;
    	
		
		try 
		{
			// A CmsException from this check is treated like an uncontrolled resource and also
			// disables the action.
			if(TeamPlugin.isUncontrolled(providerResources[0]))
				return false;
		}catch (CmsException e) 
		{ 
			return false;
		}
		
    	}
		// Also reached when no provider is found, because the loop then never runs, so an empty
		// mapping leaves the action enabled.
		return true;
	}
}
