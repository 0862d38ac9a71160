/*
 * Compares one selected Synergy-controlled resource with a version that came before it. run groups
 * the selection by repository provider, stops on a null provider or when checkIfSyncNeeded asks
 * for a resync, and passes the first resource of each provider to compare. compare reads the
 * resource's details and gets that connection's CMApi. It fetches the predecessors while a busy
 * cursor shows and lets the user pick one in a UseVersionDialog when there are several. Then it
 * either has the API compare directories or opens a two-pane compare editor. connectionName,
 * delim, api and retcode are instance fields that compare writes and its anonymous Runnables read.
 */
package com.torlavex.synergy.integration.ui.teamaction;

import com.torlavex.synergy.integration.core.CorePlugin;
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

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.eclipse.compare.CompareUI;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Image;

public class CompareWithPreviousVersionAction extends CCMAction 
{
	/**
	 * Resource path of the dialog's title image; compare creates an Image from it for each dialog
	 * and disposes it once the dialog has closed.
	 */
	private String titleimage = "images/use.gif"; //$NON-NLS-1$

	String filesetstr = ""; //$NON-NLS-1$
	String result = ""; //$NON-NLS-1$
	IResource res = null;
	/**
	 * Assigned by the dialog's open inside a Runnable, which cannot assign a local variable of
	 * compare; compare goes on only when it is 0.
	 */
	int retcode = -1;
	String delim = ""; //$NON-NLS-1$
	String connectionName="";
	/**
	 * Filled by compare from UIPlugin.getCCMObject for the resource's connection and read by the
	 * predecessor Runnable; a null value ends compare without any message.
	 */
	CMApi api=null;
	/**
	 * <p>
	 * Single Public Constructor
	 * </p>
	 *  
	 */
	public CompareWithPreviousVersionAction()
	{
	}

	/**
	 * <p>The action is performed on mouse click in a project context menu</p>
	 */
	public void run(IAction action)
	{
		Hashtable table = getProviderMapping(getSelectedResources());
		Iterator iter = table.keySet().iterator();
		while (iter.hasNext())
		{
			CMSRepositoryProvider provider = (CMSRepositoryProvider) iter.next();
			if(provider==null)
			{
				UIPlugin.traceMessage("Provider is null",getClass().getName());
				UIPlugin.reportMessage("Provider is null",Message.ERROR);
				UIPlugin.logMessage("Provider is null",getClass().getName(),Message.ERROR);
				return;
			}
			List list = (List) table.get(provider);
			IResource[] providerResources = (IResource[]) list.toArray(new IResource[list.size()]);
			// Only the first resource in each provider's list is compared; isEnabled returns true
			// only when every list has exactly one entry.
			IProject prj = providerResources[0].getProject();
			// A needed resync ends run at once, so providers not yet visited are skipped.
			boolean resync = checkIfSyncNeeded(prj);
			if (resync)
			{
				return;
			}
			res = providerResources[0]; 
			compare(res);
		}

	}

	/**
	 * <p>Compare the selected resource with previous version</p>
	 *	@param resource - An IResource that references the resource to be compared
	 */
	public void compare(final IResource resource){
    	CMSResource current=null;
		try {			
			current = TeamPlugin.getResourceDetails(resource, true);
			connectionName = current.connectionName;
			delim = CorePlugin.getDelimiter(connectionName);
			api = UIPlugin.getCCMObject(connectionName);
		}
		catch (CmsException e) {
			UIPlugin.reportMessage(e.toString(),Message.ERROR);
			return;
		}
		catch (BlankPasswordException e) {
			UIPlugin.reportMessage(e.toString(),Message.ERROR);
			return;
		}	    	
    	if(api==null) return;
		// Builds the four-part name passed to getPredecessors, e.g. name "a.c", version "2", type
		// "csrc", instance "1" and delimiter "-" give "a.c-2:csrc:1".
		final String fpname=current.name+delim+current.version+":"+current.type+":"+current.instance; //$NON-NLS-1$
		// This order fixes the column order of each predecessor row, which the loop below reads by
		// index 0 to 5.
		final String[] attrlist={"name","version","type","instance","status","owner"};
		final ArrayList cmslist = new ArrayList();
		// BusyIndicator.showWhile runs the Runnable synchronously, so cmslist is complete when the
		// size check after it runs.
		BusyIndicator.showWhile(null,new Runnable(){
			public void run() {			
				
				try {
					List predlist = api.getPredecessors(connectionName,fpname,attrlist);
					// A null or empty predecessor list leaves cmslist empty, which produces the
					// "no previous version" message below.
					if(predlist==null) return;
					if(predlist.size()<1) return;
					for(int k=0;k<predlist.size();k++){
						ArrayList temp = (ArrayList)predlist.get(k);
						CMSResource lcmsresource = new CMSResource();
						lcmsresource.name=(String)temp.get(0);
						lcmsresource.version=(String)temp.get(1);
						lcmsresource.type=(String)temp.get(2);
						lcmsresource.instance=(String)temp.get(3);
						lcmsresource.status=(String)temp.get(4);
						lcmsresource.owner=(String)temp.get(5);
						lcmsresource.connectionName=connectionName;
						cmslist.add(lcmsresource);						
					}
				}
				catch (CmsException e) {
					// These exceptions can only come from getPredecessors, before any row is
					// added, so cmslist stays empty and the check below ends compare.
					UIPlugin.reportMessage(e.toString(),Message.ERROR);
				    return;
				}
				catch (BlankPasswordException e) {
					UIPlugin.reportMessage(e.toString(),Message.ERROR);
				    return;
				}	    	
			}
		});
		if(cmslist.size()<1){
		    UIPlugin.reportMessage("Selected resource has no previous version",Message.INFORMATION);
		    return; 
		}
		CMSHistoryElement previousresource = null;
		CMSHistoryElement currentresource = null;
		// With several predecessors the user picks one; with exactly one it is used without
		// asking.
		if(cmslist.size()>1){
		    String[] buttons = {"Compare","Recommend","Cancel"}; //$NON-NLS-1$
			final Image dlgimage = UIPlugin.getDefault().getImageDescriptor(titleimage).createImage();
			final UseVersionDialog dlg = new UseVersionDialog(UIPlugin.getDefault().getShell(),
				"Compare", dlgimage,
				"Select a previous version to compare with:",MessageDialog.NONE,buttons,0,resource);
			// The dialog receives the predecessor rows through these fields, set before open is
			// called.
			dlg.compare = true;
			dlg.predecessorlist = cmslist;
			BusyIndicator.showWhile(null,new Runnable(){
				public void run() {
					 retcode=dlg.open();
				}	
			});
			dlgimage.dispose();
			if (retcode!=0)return;		
			previousresource = dlg.selectedresource;
		}
		else{
			// Only name, version, type, instance and connection are copied; the predecessor's
			// status and owner are not carried over.
			CMSResource _resource = (CMSResource)cmslist.get(0);
      	    CMSHistoryResource pres = new CMSHistoryResource(resource);
      	    pres.name = _resource.name;
      	    pres.version = _resource.version;
      	    pres.type = _resource.type;
      	    pres.instance = _resource.instance;
      	    pres.connectionName = _resource.connectionName;
      		try {
				previousresource = new CMSHistoryElement(pres);
			} catch (CmsException e) {
				UIPlugin.reportMessage(e.toString(),Message.ERROR);
				return;
			}      	    
		}
		// For a working version the file's OS path is first passed to syncUpdateDatabase; a
		// CmsException there is only traced and the compare continues, while a
		// BlankPasswordException ends it.
		if (current.status.equals("working")) //$NON-NLS-1$
		{
			try {
				IPath curLoc = resource.getLocation();
				// Resources with no local file-system location skip this sync step.
				if(curLoc!=null){
					ArrayList args = new ArrayList();
					api.syncUpdateDatabase(current.connectionName,curLoc.toOSString(),args, true,false,null);
				}
			}
			catch (CmsException e) {
                String msg = "Error Comparing versions. " + e.toString(); //$NON-NLS-1$
                msg += "  " + e.toString(); //$NON-NLS-1$
                UIPlugin.traceMessage(msg, getClass().getName());
			}
			catch (BlankPasswordException e) {
                String msg = "Error Comparing versions. " + e.toString(); //$NON-NLS-1$
                msg += "  " + e.toString(); //$NON-NLS-1$
                UIPlugin.traceMessage(msg, getClass().getName());
                UIPlugin.logMessage(msg,getClass().getName(),Message.ERROR);
                UIPlugin.reportMessage(msg,Message.ERROR);
                return;
			}	                        		
		}		
  	    // The current version is wrapped the same way as the single-predecessor case above.
  	    CMSHistoryResource cres = new CMSHistoryResource(resource);
  	    cres.name = current.name;
  	    cres.version = current.version;
  	    cres.type = current.type;
  	    cres.instance = current.instance;
  	    cres.connectionName = current.connectionName;
  		try {
			currentresource = new CMSHistoryElement(cres);
		} catch (CmsException e) {
			UIPlugin.reportMessage(e.toString(),Message.ERROR);
			return;
		}     	    
		if(currentresource==null || previousresource==null)
		{
		    UIPlugin.reportMessage("Cannot compare. Failed to get current version information.",Message.ERROR);
		    return;
		}
		// If either side has type "dir", the API compares the two four-part names itself and no
		// editor opens; otherwise a compare editor shows the current version on the left and the
		// previous one on the right.
		if(currentresource.getTypeString().compareTo("dir")==0 || previousresource.getTypeString().compareTo("dir")==0) //$NON-NLS-1$
		{
			try {
				api.compareDirectories(connectionName,currentresource.getFourPartName(),previousresource.getFourPartName());
			}catch (CmsException e) {
                String msg = "Error Comparing versions. " + e.toString(); //$NON-NLS-1$
                msg += "  " + e.toString(); //$NON-NLS-1$
                UIPlugin.traceMessage(msg, getClass().getName());
                UIPlugin.logMessage(msg,getClass().getName(),Message.ERROR);
                UIPlugin.reportMessage(msg,Message.ERROR);
                return;
			}
			catch (BlankPasswordException e) {
                String msg = "Error Comparing versions. " + e.toString(); //$NON-NLS-1$
                msg += "  " + e.toString(); //$NON-NLS-1$
                UIPlugin.traceMessage(msg, getClass().getName());
                UIPlugin.logMessage(msg,getClass().getName(),Message.ERROR);
                UIPlugin.reportMessage(msg,Message.ERROR);
                return;
			}			
		}
		else{				
			CMSResourceEditionNode left= new CMSResourceEditionNode(new CMSViewElement(currentresource));
			CMSResourceEditionNode right= new CMSResourceEditionNode(new CMSViewElement(previousresource));
			// Three-way compare is off only while the editor opens. Afterwards the user's setting
			// is put back.
			boolean threeWay = UIPlugin.preferencenew.USETHREEWAYCOMPARE;
			UIPlugin.preferencenew.USETHREEWAYCOMPARE=false;
			CompareUI.openCompareEditorOnPage( new CMSCompareEditorInput(left,right), UIPlugin.getActivePage());
			UIPlugin.preferencenew.USETHREEWAYCOMPARE=threeWay;
		}		
	}
	
    /**
     * The action is enabled only when working online and exactly one
     * controlled, non-linked resource is selected per provider.
     */
	@Override
	public boolean isEnabled() {
		// Offline mode disables the action before the selection is looked at.
		if (UIPlugin.preferencenew.WORKOFFLINE)
			return false;		
		Hashtable table = getProviderMapping(getSelectedResources());
		Iterator iter = table.keySet().iterator();
		while (iter.hasNext()){
			CMSRepositoryProvider provider = (CMSRepositoryProvider) iter.next();
			if(provider==null){
				UIPlugin.traceMessage("Provider is null",getClass().getName());
				UIPlugin.reportMessage("Provider is null",Message.ERROR);
				UIPlugin.logMessage("Provider is null",getClass().getName(),Message.ERROR);
				return false;
			}
			List list = (List) table.get(provider);
			IResource[] providerResources = (IResource[]) list.toArray(new IResource[list.size()]);			
			int sz = list.size();
			// Any provider with zero or several selected resources disables the action.
			if(sz>1 || sz <1 ) return false;
			if(TeamPlugin.getDefault().isLinked(providerResources[0])) return false;			
			try {
				// A controlled resource moves on to the next provider; an uncontrolled one or a
				// failed check disables the action. When every provider passes, or the mapping has
				// no providers at all, the result is true.
				if (!TeamPlugin.isUncontrolled(providerResources[0])) continue;
				else return false;
			}catch (CmsException e) {
				return false;
			}		
		}
		return true;
	}	
}
