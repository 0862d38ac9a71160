/*
 * Reconciles selected workspace resources with a repository connection, one repository provider at
 * a time. run groups the selection by provider and loads each project's connection details into
 * the _connectionName and res fields. It then calls ReconcileFiles, which shows an options wizard,
 * forces a default task and, in a forked progress dialog, calls Reconcile for each chosen path to
 * either push work-area state into the database or update the work area from it. When that
 * succeeds, run syncs the project's work area, clears its sync flag and refreshes views and local
 * resources. The resource change listener is removed at the start of run and added back before
 * each return and after the loop.
 */
package com.torlavex.synergy.integration.ui.teamaction;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.team.CMSRepositoryProvider;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.wizards.ReconcileOptionWizard;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.core.IIgnoreInfo;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.Team;

public class ReconcileAction extends CCMAction 
{
    String filesetstr ="";
    String result ="";
    /**
     * Reset on each run and overwritten by Reconcile with the text of each failed update, so it
     * holds only the most recent failure.
     */
    String errorString ="";
    /**
     * Connection of the project now being processed; set per provider in run and read by
     * ReconcileFiles, Reconcile and the refresh runnables, so it must be set before ReconcileFiles
     * is called.
     */
    String _connectionName ="";
    /**
     * Details of the current provider's project, read by the busy-indicator runnable to build the
     * project spec for the work-area sync.
     */
    CMSResource res;
    /**
     * A provider whose wizard is not confirmed or whose default task can't be set is skipped,
     * while a null provider or an unresolvable connection ends the whole run.
     */
    public void run(IAction action) 
    {
    	filesetstr ="";
    	result ="";
    	errorString ="";
        // Listening stays off until the listener is added back before each return or after the
        // loop.
        UIPlugin.getDefault().removeResourceChangeListener();
        IResource[] selection = getSelectedResources();
        // Keys are the repository providers of the selected resources, each mapped to its own
        // resources.
        Hashtable<RepositoryProvider, List<IResource>> table = getProviderMapping(selection);
        Iterator<RepositoryProvider> iter = table.keySet().iterator();
        while (iter.hasNext()) 
        {
            CMSRepositoryProvider provider = (CMSRepositoryProvider) iter.next();
            if (provider == null) 
            {
            	UIPlugin.traceMessage("Provider is null", this.getClass().getName());
            	UIPlugin.reportMessage("Provider is null",Message.ERROR);
            	UIPlugin.logMessage("Provider is null", this.getClass().getName(),Message.ERROR);
            	UIPlugin.getDefault().addResourceChangeListener();
            	return;
            }
            List<IResource> list = table.get(provider);
            final IResource[] providerResources = list.toArray(new IResource[list.size()]);
            // Only the first resource's project is looked up; its details supply the connection
            // for the whole group.
            final IProject prj = providerResources[0].getProject();
            if(prj == null)
            {
            	UIPlugin.traceMessage("Cannot get project details.", this.getClass().getName());
            	UIPlugin.reportMessage("Cannot get project details.",Message.ERROR);
            	UIPlugin.logMessage("Cannot get project details.", this.getClass().getName(),Message.ERROR);
            	UIPlugin.getDefault().addResourceChangeListener();
            }
            _connectionName ="";
            try
            {
            	// On failure the run ends here, so later providers are not processed.
            	CMSResource cmsresource = TeamPlugin.getProjectDetails(prj);	            	
            	_connectionName = cmsresource.connectionName;
            	res = cmsresource;
            }
            catch(CmsException e1)
            {
            	UIPlugin.logMessage("Cannot identify Connection", this.getClass().getName(),Message.ERROR);
            	UIPlugin.getDefault().addResourceChangeListener();
            	return;
	 		}
            // The reconcile options come first, before the sync below overwrites the work area.
            if (ReconcileFiles(providerResources) == null)
            {
            	// Skips only this provider's sync; the loop goes on with the next provider.
            	continue;
            }
            // BusyIndicator runs the runnable on the calling thread with a busy cursor, so run
            // waits for the sync; the returns inside leave only the runnable, not run.
            BusyIndicator.showWhile(null,new Runnable(){
				public void run() 
				{
					String delim ="";
					try
					{
					   // The delimiter depends on the connection and is placed between the project
					   // name and version in the spec below.
					   delim = CorePlugin.getDelimiter(res.connectionName);
					}
					catch (CmsException e) 
					{
						String strmsg ="Cannot get delimiter. ";
						UIPlugin.traceMessage(strmsg+e.toString(), this.getClass().getName());
						UIPlugin.reportMessage(strmsg+"See log for details.",Message.ERROR);
						UIPlugin.logMessage(strmsg+e.toString(), this.getClass().getName(),Message.ERROR);
				 		return;				
					}
					catch (BlankPasswordException e) 
					{
						String strmsg ="Cannot get delimiter. ";
						UIPlugin.traceMessage(strmsg+e.toString(), this.getClass().getName());
						UIPlugin.reportMessage(strmsg+"See log for details.",Message.ERROR);
						UIPlugin.logMessage(strmsg+e.toString(), this.getClass().getName(),Message.ERROR);
				 		return;				
					}
					// Example: name app, a delimiter of -, version 1.0, type project and instance
					// 1 give app-1.0:project:1.
					String fpName = res.name + delim + res.version +":"+res.type +":"+res.instance;
					try
					{
				    	CMApi api = UIPlugin.getCCMObject(_connectionName);	    
					    api.syncWorkArea(_connectionName,fpName);
					    //Updating project property sync flag
						prj.setPersistentProperty(TeamPlugin.SYNC_FLAG,"FALSE");					    
					}
					catch (CmsException e) 
					{
	            		// A CMS failure is only reported, so the views and resources are still
	            		// refreshed below; the other two failures end the runnable without any
	            		// refresh.
	            		UIPlugin.logMessage(e.toString(), this.getClass().getName(),Message.ERROR);
	 					UIPlugin.reportMessage(e.toString(),Message.ERROR);				    
					} 
					catch (BlankPasswordException e) 
					{
						String strmsg ="Cannot sync work area. ";
						UIPlugin.traceMessage(strmsg+e.toString(), this.getClass().getName());
						UIPlugin.reportMessage(strmsg+"See log for details.",Message.ERROR);
						UIPlugin.logMessage(strmsg+e.toString(), this.getClass().getName(),Message.ERROR);
				 		return;				
					} 
					catch (CoreException e) 
					{
						String strmsg ="Cannot sync work area. ";
						UIPlugin.traceMessage(strmsg+e.toString(), this.getClass().getName());
						UIPlugin.reportMessage(strmsg+"See log for details.",Message.ERROR);
						UIPlugin.logMessage(strmsg+e.toString(), this.getClass().getName(),Message.ERROR);
				 		return;				
					}
					// Only the first selected resource is refreshed, wrapped in a one-element set
					// for getLowestLevelResources.
					final IResource iresource = providerResources[0];
					final Set<IResource> resources = new HashSet<IResource>(1);
					resources.add(iresource);
					// syncExec runs on the UI thread and waits, so views are refreshed before the
					// project checks below.
					Display.getDefault().syncExec(new Runnable(){
				      public void run()
				      {
				    	  ArrayList<String> clist = new ArrayList<String>();
				    	  clist.add(_connectionName);		
				    	  UIPlugin.syncRefreshViews(null,clist);
				      }});	    
					// Resource refreshing stops quietly if the project is missing, deleted or
					// closed.
					IProject prj = iresource.getProject();
					if (prj == null)
						return;
					if (!prj.exists())
							return;
					if (!prj.isOpen()) 					    
							return;
					// The set always holds the one resource added above, so this branch is always
					// taken.
					if(resources.size()>0)
					{
						ArrayList<IResource> lowlist = UIPlugin.getLowestLevelResources(resources.toArray(new IResource[resources.size()]));
						Display.getDefault().syncExec(new Runnable(){
							public void run()
							{
								ArrayList<String> clist = new ArrayList<String>();
								clist.add(_connectionName);		
								IResource parent = lowlist.get(0);
								try
								{
									// Reloads the first lowest-level resource and all its
									// descendants from disk; refreshResource then handles the
									// whole list.
									if (parent == null)
									{}
									else
									 parent.refreshLocal(IResource.DEPTH_INFINITE,null);
								}
								catch(CoreException e)
								{
									UIPlugin.traceMessage("Problem in refreshing resource. " + e.toString(), this.getClass().getName());
									UIPlugin.logMessage("Problem in refreshing resource. " + e.toString(), this.getClass().getName(),Message.ERROR);
								}
								IResource[] lowresources = lowlist.toArray(new IResource[lowlist.size()]);
								UIPlugin.refreshResource(lowresources);
							}});
					}
				}				
            });		
        }
        // Restores the listener removed at the start once every provider has been handled.
        UIPlugin.getDefault().addResourceChangeListener();
    }
    
    /**
     * Returns null if the wizard is not finished with OK or no default task is set, else the
     * wizard's refresh set once the reconcile has run; run only tests the result for null. The
     * wizard's fields watodb, ignoreUncontrolled, recursive and tableitems drive the reconcile.
     */
    public Set ReconcileFiles(IResource[] fileset)
    {
    	ReconcileOptionWizard wizard = new ReconcileOptionWizard();
    	wizard.header="Synchronize";
    	wizard.message="Select Files Synchronize.";	
    	wizard.resset = fileset;
    	WizardDialog dialog = new WizardDialog(UIPlugin.getDefault().getShell(),wizard);
		int ret = dialog.open();
		// WizardDialog.open returns 0 (Window.OK) only when the wizard is finished; any other
		// code, such as cancel, aborts.
		if(ret !=0) return null;
    	int _forcetask = 0;
    	//Forcing default task from the UI
    	
        	_forcetask = 0;
        	// forceDefTask is called again while it returns 0; any nonzero result ends the loop,
        	// and -1 or an exception aborts with null.
        	while(_forcetask == 0)
            {
        	      try
	        	  {
	        	     _forcetask = UIPlugin.forceDefTask(_connectionName);
	        	  }
	        	  catch(CmsException e)
	        	  {
	        		UIPlugin.logMessage(e.toString(), this.getClass().getName(),Message.ERROR);   
	     			UIPlugin.reportMessage("Error in setting default task. See log for details.",Message.ERROR);					  
	     			_forcetask = -1;
	     			return null;
	        	  }
            }
            if(_forcetask == -1)
            {
        		return null;
            }
    	
    	// For each path chosen in the wizard, labels the monitor and calls Reconcile, then reloads
    	// the refresh set after a pull from the database, and finally shows and clears stored core
    	// messages.
    	IRunnableWithProgress runnable = new IRunnableWithProgress() 
        {
			public void run(IProgressMonitor monitor) 
			{
			  if(wizard.watodb)
		         monitor.beginTask("Updating Database from Work Area",IProgressMonitor.UNKNOWN);
			  else
		         monitor.beginTask("Updating Work Area from Database",IProgressMonitor.UNKNOWN);
		      ArrayList lst = wizard.tableitems;
		      if(lst != null)
		      {
		    	  for(int j=0;j<lst.size();j++)
				  {
		    		  String str = lst.get(j).toString();		    		  
		    		  Path pt = new Path(str);
		    		  // Paths of more than five segments are shortened to their first four
		    		  // segments plus the last one, prefixed with the device and leading slash, if
		    		  // any.
		    		  if (pt.segmentCount() > 5) 
		    		  {
		    		 	 // Example: /a/b/c/d/e/f.txt has six segments and is shown as
		    		 	 // /a/b/c/d/.../f.txt; a device such as C: is prefixed before the slash.
		    		 	 String str1 = pt.lastSegment();
		    		  	 String str11 = pt.segment(0) +"/" + pt.segment(1) +"/" + pt.segment(2) +"/"+ pt.segment(3);
		    		 	 String rt=(pt.getDevice() == null ? "" : pt.getDevice()) + (pt.isAbsolute() ? "/" : "");
		    		  	 monitor.subTask(rt+str11+"/.../"+str1);
		    		  }
		    		  else
		    		  {
		    		  	monitor.subTask(str);
		    		  }
		    		  monitor.subTask(lst.get(j).toString());
		    		  // Every item is reconciled with the same direction and options; a failure is
		    		  // reported inside Reconcile and the loop continues with the next item.
		    		  Reconcile(lst.get(j).toString(),wizard.watodb,wizard.ignoreUncontrolled,wizard.recursive,monitor); 	 
				  }
				  //Refresh the updated resources within the progress monitor
				  if(!wizard.watodb)
				  {	  
					  Set<IResource> newset = wizard.refreshresources;
					  IResource[] newresources = newset.toArray(new IResource[newset.size()]);
					  for(int k=0;k<newresources.length;k++)
					  {
						 try
						 {
							 newresources[k].refreshLocal(IResource.DEPTH_INFINITE,monitor);
						 }
						 catch(CoreException ex)
						 {
							 UIPlugin.traceMessage("Problem in refreshing resource " + newresources[k].getLocation() +"," +ex.toString(), this.getClass().getName());
			 	 			 UIPlugin.logMessage("Problem in refreshing resource " + newresources[k].getLocation() + ","+ex.toString(), this.getClass().getName(),Message.ERROR);    
						 }
					  }
				  }
		      }
		      // Messages stored by the core during the operations are shown as information, then
		      // cleared so they are not shown again.
		      ArrayList list = CorePlugin.getStoredMessage();
		      if(list != null)
			  {
				 Iterator it = list.iterator();
			 	 int i =0; 
				 while(it.hasNext())
				 {
					 String msg = (String)it.next();
					 UIPlugin.reportMessage(msg,Message.INFORMATION);
					 i++;
				 }
			  }
			  CorePlugin.clearMessage();
			}			
        };
            
        try 
        {
			// fork true runs the runnable off the UI thread and cancelable false offers no cancel;
			// after any reported error the refresh set is still returned, so run goes on to sync.
			new ProgressMonitorDialog(getShell()).run(true,false, runnable);
		} 
		catch (InterruptedException ex1)
		{
			UIPlugin.traceMessage("Error in sync operation. See log for details. " + ex1.toString(), this.getClass().getName());
 			UIPlugin.reportMessage(ex1.toString(),Message.ERROR);
		}
		catch (InvocationTargetException ex)
		{
			 UIPlugin.traceMessage("Error in sync operation. See log for details. " + ex.toString(), this.getClass().getName());
	 		 UIPlugin.reportMessage(ex.toString(),Message.ERROR);
	    }
	 	return wizard.refreshresources;
    }
    
    public static IWorkspace getWorkspace() 
	{
		return ResourcesPlugin.getWorkspace();
	}
     
    /**
     * Uses the connection in _connectionName; failures are reported and stored in errorString
     * rather than thrown, so the caller's loop over paths never stops on one.
     */
    public void Reconcile(String fileset,boolean watodb,boolean ignoreUncontrolled,boolean recurseIntoSubprojects,IProgressMonitor monitor)
    {
    	//Checking system separator and filtering filename separator properly based on the OS.
    	
    	String fileseparator = System.getProperty("file.separator");
    	// Example: with \ as separator a/b/c becomes a\b\c, with / as separator a\b becomes a/b,
    	// and any other separator leaves the path unchanged.
    	if(fileseparator.compareTo("\\")==0)
		 fileset = fileset.replace('/','\\');
    	else if(fileseparator.compareTo("/") == 0)
         fileset = fileset.replace('\\','/');
        CMApi api =null;
        try
        {
    	  // Without an API object nothing can be reconciled, so the error is reported and this
    	  // path is skipped.
    	  api = UIPlugin.getCCMObject(_connectionName);
        }
        catch(CmsException e)
        {
        	UIPlugin.logMessage(e.toString(), this.getClass().getName(),Message.ERROR);
 			UIPlugin.reportMessage(e.toString(),Message.ERROR);
        	return;
        }
        if(watodb)
        {
          //Retrieving patterns from EclipseIgnores
          ArrayList<String> ignorepattern = new ArrayList<String>();
          // Only the globally configured Team ignore patterns are consulted here.
          IIgnoreInfo[] ignorefiles = Team.getAllIgnores();
          if(ignorefiles != null)
          {
	        for(int i=0;i<ignorefiles.length;i++)
	    	{
	    	   	if(ignorefiles[i].getEnabled())
			    {
				   String stri = ignorefiles[i].getPattern();
				   //Takes only pattern with no path.We need pass only file patterns 
				   if(stri.indexOf("\\")<0 && stri.indexOf("/")<0 &&stri.indexOf(":")<0 && stri.indexOf("|")<0 && stri.indexOf("\"")<0 && stri.indexOf("<")<0 && stri.indexOf(">")<0 && stri.indexOf(",")<0 && stri.indexOf(";")<0)
				     ignorepattern.add(stri);				   
			    }
     	    }
          }
          //SyncUpdateDatabase
          try 
    	  {
				// The success message is reported only if the update returns without an exception.
				api.syncUpdateDatabase(_connectionName,fileset,ignorepattern,ignoreUncontrolled,recurseIntoSubprojects,monitor);
				UIPlugin.reportMessage("Updated database with work area "+fileset,Message.INFORMATION);
    	  } 
		  catch (CmsException e)
		  {
			errorString = e.toString();
 			UIPlugin.traceMessage("Error during reconcile update database. "+ e.toString(), this.getClass().getName());
			UIPlugin.reportMessage("Error during reconcile update database. See log for details. ",Message.ERROR);
			UIPlugin.logMessage("Error during reconcile update database. "+ e.toString(), this.getClass().getName(),Message.ERROR);
		  }
    	  catch (BlankPasswordException e)
		  {
			errorString = e.toString();
 			UIPlugin.traceMessage("Error during reconcile update database. "+ e.toString(), this.getClass().getName());
			UIPlugin.reportMessage("Error during reconcile update database. See log for details. ",Message.ERROR);
			UIPlugin.logMessage("Error during reconcile update database. "+ e.toString(), this.getClass().getName(),Message.ERROR);
		  }
        }
        else
        {
          //SynUpdateWorkArea
          try
          {
 		     // Unlike the database direction, no ignore patterns are passed for this update.
 		     api.syncUpdateWorkArea(_connectionName,fileset,ignoreUncontrolled,recurseIntoSubprojects,monitor);
 		     UIPlugin.reportMessage("Updated work area from database for "+fileset,Message.INFORMATION);
 		  } catch (CmsException e) 
 		  {
 			errorString = e.toString();
 			UIPlugin.traceMessage("Error during reconcile update database. "+ e.toString(), this.getClass().getName());
			UIPlugin.reportMessage("Error during reconcile update database. See log for details. ",Message.ERROR);
			UIPlugin.logMessage("Error during reconcile update database. "+ e.toString(), this.getClass().getName(),Message.ERROR);
 		  } catch (BlankPasswordException e) 
		  {
			errorString = e.toString();
 			UIPlugin.traceMessage("Error during reconcile update database. "+ e.toString(), this.getClass().getName());
			UIPlugin.reportMessage("Error during reconcile update database. See log for details. ",Message.ERROR);
			UIPlugin.logMessage("Error during reconcile update database. "+ e.toString(), this.getClass().getName(),Message.ERROR);
		  }
 		  // This direction also shows and clears stored core messages after each path, so they
 		  // appear path by path rather than only at the end.
 		  ArrayList list = CorePlugin.getStoredMessage();
		  if(list != null)
		  {
			 Iterator it = list.iterator();
		 	 int i =0; 
			 while(it.hasNext())
			 {
				 String msg = (String)it.next();
				 UIPlugin.reportMessage(msg,Message.INFORMATION);
				 i++;
			 }
		  }
 		  CorePlugin.clearMessage();
        }
    }
}
