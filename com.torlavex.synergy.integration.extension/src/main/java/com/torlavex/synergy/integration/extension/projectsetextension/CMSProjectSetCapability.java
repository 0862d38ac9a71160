/*
 * Imports and exports team project set entries for projects shared through CMSRepositoryProvider.
 * Each entry is one string of eight '::'-separated fields: database path, name, version, status,
 * instance, type, release and owner. asReference builds those strings from each shared project's
 * details and the database path of its connection. addToWorkspace splits them back, settles on a
 * connection per entry through a pick dialog or a new-connection wizard, then calls importProject,
 * which first looks for a matching working project of the connection's user and falls back to a
 * check-out wizard. Collected projects are opened at the end with the resource change listener
 * removed. Dialogs run through Display.syncExec and hand results back through instance fields, so
 * those fields carry state between entries and between the helper methods.
 */
package com.torlavex.synergy.integration.extension.projectsetextension;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.extension.dialogs.PickConnection;
import com.torlavex.synergy.integration.extension.dialogs.PickProject;
import com.torlavex.synergy.integration.extension.dialogs.wizards.CMSRepositoryConnectionWizard;
import com.torlavex.synergy.integration.team.CMSEmptyProjectSetCapability;
import com.torlavex.synergy.integration.team.CMSRepositoryProvider;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.ui.wizards.ProjectCheckOutwizard;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CMUtil;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.graphics.Image;
import org.eclipse.team.core.ProjectSetCapability;
import org.eclipse.team.core.ProjectSetSerializationContext;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.RepositoryProviderType;
import org.eclipse.team.core.TeamException;

public class CMSProjectSetCapability extends CMSEmptyProjectSetCapability{
    /**
     * When true, the connection chosen for an earlier entry is reused for the remaining entries
     * without asking. It is reset to false at the start of each addToWorkspace call, so the first
     * entry always goes through connection selection.
     */
    boolean useconnectionforall=false;
    /**
     * Projects found or checked out during one addToWorkspace call; they are opened only after
     * every entry is processed, and the list is cleared, not replaced, on later calls.
     */
    ArrayList<CMSResource>prjlist=null;
    /**
     * Database path of the entry being parsed; passed to the pick dialog and given to the
     * connection wizard as its database name.
     */
    String dbpath="";
    /**
     * Connection chosen for the current entry. It is not reset between addToWorkspace calls but is
     * only reused while useconnectionforall is true. openUserProject also passes it to the project
     * query.
     */
    String connectionName="";
    /**
     * Result slot shared by every dialog in this class, written inside syncExec runnables, which
     * cannot assign the caller's locals; -1 marks a cancel in openUserProject and checkOutProject.
     */
    int retcode=-1;
    /**
     * Image paths resolved through ExtensionPlugin; each image created from them is disposed right
     * after its dialog closes.
     */
    private String dialogimage="images/mobius_small.gif";
    private String projectimage="images/workingproject.gif";
    
	/**
	 * Returns the opened projects, or null when an entry is malformed, connection choice is
	 * cancelled, or nothing was imported; an abort on a later entry leaves projects collected from
	 * earlier entries unopened.
	 */
	public IProject[] addToWorkspace(String[] referenceStrings, final ProjectSetSerializationContext context,
			IProgressMonitor monitor) throws TeamException
	{
		final String filename=context.getFilename();
        useconnectionforall=false;
        if(prjlist!=null)
        	prjlist.clear();
        else
        	prjlist=new ArrayList<CMSResource>();
        retcode=-1;
        for( int i=0; i< referenceStrings.length; i++){
        	String refString=referenceStrings[i];
        	// Empty entries are skipped rather than treated as incompatible.
        	if( refString.length()  <= 0)
        		continue;
			// Counts '::' separators; a usable entry needs at least seven, one between each pair
			// of its eight fields.
			int count=0;
        	int loc=0;
        	int j=-1,ind;
        	j=refString.indexOf("::", loc);
			// The test is j>0, not j>=0, so an entry starting with '::' (empty database path)
			// counts zero separators and is rejected. Example:
			// 'db::p::1::working::1::project::r::usr' finds separators at 2, 5, 8, 17, 20, 29 and
			// 32, giving count 7.
			while((j>0))
			{
				count++;
				// Searching again from j+2 skips the separator just found, so ':::' counts once.
				loc=j+1;
				j=refString.indexOf("::", loc+1);
			}
			if(count < 7){
                // The warning is shown through syncExec on the UI thread and also passed to
                // reportMessage; the whole import then ends with null.
                Display.getDefault().syncExec(new Runnable() {public void run (){
                	UIPlugin.showMessage("Cannot not import Team Project Set. The specified file '"+filename+"' is not compatible with the current version of integration", Message.WARNING);
	            }});
				UIPlugin.reportMessage("Cannot not import Team Project Set. The specified file '"+filename+"' is not compatible with the current version of integration",Message.WARNING);
				return null;
			}
        	
			// Fields are taken in the order asReference writes them: each step cuts up to the next
			// '::', keeps the remainder, and takes the same incompatible-file exit if no separator
			// is left.
			ind=refString.indexOf("::");
			if(ind < 0){
                Display.getDefault().syncExec(new Runnable() {public void run (){
                	UIPlugin.showMessage("Cannot not import Team Project Set. The specified file '"+filename+"' is not compatible with the current version of integration", Message.WARNING);
	            }});
				UIPlugin.reportMessage("Cannot not import Team Project Set. The specified file '"+filename+"' is not compatible with the current version of integration",Message.WARNING);
				return null;
			}
			dbpath=refString.substring(0,ind);
			
			refString=refString.substring(ind+2);

			ind=refString.indexOf("::");
			if(ind < 0){
                Display.getDefault().syncExec(new Runnable() {public void run (){
                	UIPlugin.showMessage("Cannot not import Team Project Set. The specified file '"+filename+"' is not compatible with the current version of integration", Message.WARNING);
	            }});
				UIPlugin.reportMessage("Cannot not import Team Project Set. The specified file '"+filename+"' is not compatible with the current version of integration",Message.WARNING);
				return null;
			}
			String name=refString.substring(0,ind);
			
			refString=refString.substring(ind+2);

			ind=refString.indexOf("::");
			if(ind < 0){
                Display.getDefault().syncExec(new Runnable() {public void run (){
                	UIPlugin.showMessage("Cannot not import Team Project Set. The specified file '"+filename+"' is not compatible with the current version of integration", Message.WARNING);
	            }});
				UIPlugin.reportMessage("Cannot not import Team Project Set. The specified file '"+filename+"' is not compatible with the current version of integration",Message.WARNING);
				return null;
			}
			String version=refString.substring(0,ind);
			
			refString=refString.substring(ind+2);

			ind=refString.indexOf("::");
			if(ind < 0){
                Display.getDefault().syncExec(new Runnable() {public void run (){
                	UIPlugin.showMessage("Cannot not import Team Project Set. The specified file '"+filename+"' is not compatible with the current version of integration", Message.WARNING);
	            }});
				UIPlugin.reportMessage("Cannot not import Team Project Set. The specified file '"+filename+"' is not compatible with the current version of integration",Message.WARNING);
				return null;
			}
			String status=refString.substring(0,ind);
			
			refString=refString.substring(ind+2);

			ind=refString.indexOf("::");
			if(ind < 0){
                Display.getDefault().syncExec(new Runnable() {public void run (){
                	UIPlugin.showMessage("Cannot not import Team Project Set. The specified file '"+filename+"' is not compatible with the current version of integration", Message.WARNING);
	            }});
    			UIPlugin.reportMessage("Cannot not import Team Project Set. The specified file '"+filename+"' is not compatible with the current version of integration",Message.WARNING);
				return null;
			}
			String instance=refString.substring(0,ind);
			
			refString=refString.substring(ind+2);

			ind=refString.indexOf("::");
			if(ind < 0){
                Display.getDefault().syncExec(new Runnable() {public void run (){
                	UIPlugin.showMessage("Cannot not import Team Project Set. The specified file '"+filename+"' is not compatible with the current version of integration", Message.WARNING);
	            }});
				UIPlugin.reportMessage("Cannot not import Team Project Set. The specified file '"+filename+"' is not compatible with the current version of integration",Message.WARNING);
				return null;
			}
			String type=refString.substring(0,ind);
        	
			
			refString=refString.substring(ind+2);

			ind=refString.indexOf("::");
			if(ind <0 )
			{
                Display.getDefault().syncExec(new Runnable() {public void run (){
                	UIPlugin.showMessage("Cannot not import Team Project Set. The specified file '"+filename+"' is not compatible with the current version of integration", Message.WARNING);
	            }});
				UIPlugin.reportMessage("Cannot not import Team Project Set. The specified file '"+filename+"' is not compatible with the current version of integration",Message.WARNING);
				return null;
			}
			String release=refString.substring(0,ind);

			refString=refString.substring(ind+2);

			// Owner is everything after the seventh separator, trimmed, so any further '::' stays
			// inside it.
			String owner=refString.trim();

			// Once a connection was settled with 'OK for All' or through the wizard, later entries
			// skip every dialog.
			if(connectionName.length()> 0 && useconnectionforall==true)
				;
			else{
				// Only connections with a non-empty name count; when none exist the pick dialog is
				// skipped and the wizard below runs.
				int concount=0;
				int len=CorePlugin.getDefault().getConnectionMap().size();
				if(len > 0){
					/* Count the registered connections that have a name */
					Iterator it=CorePlugin.getDefault().getConnectionMap().values().iterator();
					while(it.hasNext()){
						CMSRegisteredConnectionNew conn=(CMSRegisteredConnectionNew)it.next();						
						if(conn.connectionName.length()> 0){
							concount++;
						}
					}
					if(concount > 0){
		                Display.getDefault().syncExec(new Runnable() {public void run (){
			   			// Cleared first so that the early return below leaves no connection and
			   			// the wizard runs next.
			   			connectionName="";
						// Button indexes 0, 1 and 2 are 'OK for All', 'OK' and 'Cancel'; dbpath is
						// handed to the dialog with them.
						String []buttonlist = { "OK for All","OK","Cancel"};
			    		Image dlgimage = ExtensionPlugin.getDefault().getImageDescriptor(dialogimage).createImage();
			    		PickConnection dlg = new PickConnection(ExtensionPlugin.getDefault().getShell(),
		    					      "Select Connection",
		    					      dlgimage,
		    					      "Select Connection you want to use to import the project '"+name+"'.\n"+"Press 'OK for All' to use the selected Connection for importing rest of projects in Team Project Set file.\nPress Cancel if you rather create a new Connection.",
		    					      MessageDialog.NONE, buttonlist, 0,dbpath);
			    		retcode=dlg.open();
			    		dlgimage.dispose();
			    		// When open() returns 1, the dialog's own retcode and selection are not
			    		// read, so retcode stays 1 and connectionName stays empty.
			    		if(retcode==1)
			    			return;
			    		retcode=dlg.retcode;
	    				connectionName=dlg.selectedConnection;
		            }});
					// 0 reuses the connection for all later entries, 1 uses it for this entry
					// only; any other code, such as Cancel, aborts the whole import with null.
					if(retcode==0)
							useconnectionforall=true;
					else if(retcode==1)					
						useconnectionforall=false;
					else 
						return null;
					}
				}
				// With no connection picked, a new one is created through the wizard seeded with
				// the entry's database path; finishing it also turns on useconnectionforall.
				if(connectionName.length()==0){
	                Display.getDefault().syncExec(new Runnable() {public void run (){
	    				CMSRepositoryConnectionWizard wizard=new CMSRepositoryConnectionWizard(null);
	    				wizard.givenDatabaseName=dbpath;
	    				CMSWizardDialog dialog = new CMSWizardDialog(ExtensionPlugin.getDefault().getShell(), wizard,"Connect");
	    				if(dialog.open()!=Window.OK)
	    					return;
	                	connectionName=wizard.connection.connectionName;
	       				useconnectionforall=true;       				    				
		            }});
				}
				// Wizard cancelled, so the import ends with null.
				if(connectionName.length()==0)
					return null;
			}
			// type, instance and release may be empty, but connection, name, version, status and
			// owner must not be; otherwise the file is rejected and projects already collected are
			// not opened.
			if(connectionName.length() > 0 && name.length() > 0 && version.length() > 0 && status.length() >0 && owner.length() > 0){
                CMSResource cmsresource=new CMSResource();
                cmsresource.name=name;
                cmsresource.version=version;
                cmsresource.type=type;
                cmsresource.instance=instance;
                cmsresource.status=status;
                cmsresource.owner=owner;
                cmsresource.release=release;
                cmsresource.connectionName=connectionName;
                monitor.subTask("Importing project "+cmsresource.name);
    			// A null result means the check-out wizard was cancelled after no working project
    			// was taken; the entry is dropped and the loop continues.
    			CMSResource projectResource=importProject(cmsresource);
    			if(projectResource!=null)
    				prjlist.add(projectResource);
			} 
			else{
				Display.getDefault().syncExec(new Runnable() {public void run (){
					MessageDialog.openError(ExtensionPlugin.getDefault().getShell(),"Synergy","Cannot not import Team Project Set. The specified file '"+filename+"' is not compatible with the current version of integration");
						}});
				UIPlugin.reportMessage("Cannot not import Team Project Set. The specified file '"+filename+"' is not compatible with the current version of integration",Message.ERROR);
						return null;
			}
        }
        /* Open all the project that are added to the workspace*/
        if(prjlist != null && prjlist.size() > 0){
	    	ArrayList<IProject>openedProjectList= new ArrayList<IProject>();
	    	/* Remove Resource change listener for the openProject operation */
	    	UIPlugin.getDefault().removeResourceChangeListener();
	    	// Runs between removeResourceChangeListener and addResourceChangeListener; a
	    	// CmsException from one project is reported and that project is left out while the
	    	// rest still open.
	    	for(int o=0;o < prjlist.size();o++){
	    		CMSResource res=prjlist.get(o);
	    		IProject p=null;
				try {
		    	    monitor.subTask("Opening Project "+res.name);
		    		p=UIPlugin.getDefault().openProject(res,null);
		    		monitor.worked(1);
				} catch (CmsException e) {
			    	 UIPlugin.reportMessage(e.toString(),Message.ERROR);
			    	 p=null;
				}
	    		if(p!=null)
	    			openedProjectList.add(p);
	    	}
	    	/* Add the Resource Change Listener back to Eclipse*/
	    	UIPlugin.getDefault().addResourceChangeListener();
	    	// Can be an empty array when every open failed; null comes only when nothing was
	    	// imported.
	    	return  openedProjectList.toArray(new IProject[openedProjectList.size()]);        		
        }        
        else
		return null;
	}
	/**
	 * Builds one reference string per shared project in the field order addToWorkspace parses;
	 * returns null rather than an empty array when no project qualifies.
	 */
	public String[] asReference(IProject[] providerProjects, 
		      ProjectSetSerializationContext context, 
		      IProgressMonitor monitor) throws TeamException
	{
		int len=providerProjects.length;
		ArrayList<String>strlist=new ArrayList<String>();
		for(int i=0; i < len;i++){
			// Only projects mapped to this provider's type id get a provider back; others are
			// skipped.
			if (providerProjects[i].getType() == IResource.PROJECT)
			{
				CMSRepositoryProvider provider= (CMSRepositoryProvider) RepositoryProvider.getProvider(providerProjects[i].getProject(), TeamPlugin.getTypeId());		        	            
				if(provider != null)
				{
					CMSResource cmsresource=null;
					try
					{
						// A failure to read details is logged and reported, and only that project
						// is skipped.
						cmsresource = TeamPlugin.getProjectDetails(providerProjects[i]);
					}
				    catch (CmsException e)
				    {
					   String str=e.toString();
					   UIPlugin.logMessage(str, this.getClass().getName(), Message.ERROR);
					   UIPlugin.reportMessage(str,Message.ERROR);
					   continue;
				    }
					if(cmsresource !=null)
					{
						String lconnectionName=cmsresource.connectionName;
						// Projects without a connection name are left out, since the database path
						// is looked up through the connection.
						if(lconnectionName==null  || lconnectionName.length() < 1)
							continue;
						// An unknown connection yields an empty path; such a reference begins with
						// '::' and addToWorkspace's separator count rejects it.
						String dbname=getConnectionDBName(lconnectionName);
						// Example: dbname 'db', name 'p', version '1', status 'working', instance
						// '1', type 'project', release 'r' and owner 'usr' give
						// 'db::p::1::working::1::project::r::usr'.
						String str=dbname+"::"+cmsresource.name+"::"+cmsresource.version+"::"+cmsresource.status+"::"+
						            cmsresource.instance+"::"+cmsresource.type+"::"+
						            cmsresource.release+"::"+
						            cmsresource.owner;
						UIPlugin.traceMessage("Exporting project as "+ str, this.getClass().getName());
						strlist.add(str);
	    			
					}
				}
			}
		}
		if(strlist.size() >0)
		return strlist.toArray(new String[strlist.size()]);		
		else
		return null;
	}
	
/* This feature is not implemented	*/
    protected IProject[] confirmOverwrite(ProjectSetSerializationContext context, IProject[] projects) throws TeamException{
    	// Every call throws, so this capability never returns a filtered project list for
    	// overwrite confirmation.
    	throw new TeamException("This feature is implemented");
    }
    
	/**
	 * Static and empty: nothing is adjusted for the given provider type or capability.
	 */
	public static void ensureBackwardsCompatible(RepositoryProviderType type, ProjectSetCapability capability) {
	}


	/**
	 * Takes no action for the created file, context or monitor.
	 */
	public void projectSetCreated(File file, ProjectSetSerializationContext context, IProgressMonitor monitor) {
	}
	
	/**
	 * 
	 * @param inConnectionName
	 * @return the database path of the connection, or an empty string if it is unknown
	 */
	String getConnectionDBName(String inConnectionName){
		String inconName=inConnectionName;
		// Looked up by the upper-cased name, the same key form openUserProject uses.
		String key=inconName.toUpperCase();
		CMSRegisteredConnectionNew conn=CorePlugin.getDefault().getConnectionMap().get(key);
		if(conn==null)
			return "";
		String dbname=conn.databasePath;
		if(dbname !=null && dbname.length() > 0)
			return dbname;
		return "";
	}	
	
    /**
     * function to import the project to workspace
     * @param cmsresource
     * @return the project to open, or null if none was chosen
     */
    CMSResource importProject(CMSResource cmsresource)
    {
    	// A matching working project is preferred; the check-out wizard is only shown when none is
    	// taken.
    	CMSResource prj=null;
    	prj=openUserProject(cmsresource);
    	if(prj==null)
    		prj=checkOutProject(cmsresource);
    	if(prj==null)
    		return null;
    	return prj;
    }
    

    /**
     * Looks for a working project of the connection's user that matches the given project.
     * @param cmsresource
     * @return the matching or selected project, or null
     */
    CMSResource openUserProject(CMSResource cmsresource) {
        // Without a connection name no query can run; the caller then falls back to the check-out
        // wizard.
        String inConnectionName=cmsresource.connectionName;
        if(inConnectionName ==null || inConnectionName.length() <=0)
            return null;
        /* Quoted query values cannot hold a quote; such a project is checked out instead */
        if(cmsresource.name.indexOf('\'')>=0 || cmsresource.release.indexOf('\'')>=0)
            return null;
    	CMApi api=null;
        // conn is read without a null check, so the connection must be registered under the
        // upper-cased name.
        String key=inConnectionName.toUpperCase();
        CMSRegisteredConnectionNew conn=CorePlugin.getDefault().getConnectionMap().get(key);
        String user=conn.userName;
        String command="owner='"+user+"' and (status='working' or status = 'prep' or status='shared' or status='visible')";
        // Each result record comes wrapped as '@@@@' ... '$$$$' with '~~~~' between ten fields, in
        // the order the parsing loop reads them.
        String qFormat="@@@@%name~~~~%version~~~~%status~~~~%instance~~~~%type~~~~%owner~~~~%create_time~~~~%modify_time~~~~%task~~~~%release$$$$";        
        // The query always limits results to the user's own projects in working, prep, shared or
        // visible status with the entry's name, and also to the entry's release when one is given.
        if(cmsresource.release.length()<=0)
        	command="owner='"+user+"' and (status='working' or status = 'prep' or status='shared' or status='visible') and name='"+cmsresource.name+"'";
        else
        	command="release='"+cmsresource.release+"'"+" and owner='"+user+"' and (status='working' or status = 'prep' or status='shared' or status='visible') and name='"+cmsresource.name+"'";
        try {
			// Without a session object, null is returned and importProject checks out instead.
			api=UIPlugin.getCCMObject(inConnectionName);
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(),Message.ERROR);
			return null;
		}
        String str="";
        ArrayList<CMSResource>projectList=new ArrayList<CMSResource>();
        try {
			// Uses the connectionName field, which addToWorkspace also copied into
			// cmsresource.connectionName; on any query failure str stays empty and the method
			// returns null.
			String []results=api.projectQuery(connectionName,command,qFormat);
	        str=CMUtil.combineArray(results);
		} catch (CmsException e) {
			String strmsg="Error in running project query "+command;
			UIPlugin.traceMessage(strmsg+e.toString(),this.getClass().getName());
			UIPlugin.reportMessage(strmsg+"See log for details.",Message.ERROR);
			UIPlugin.logMessage(strmsg+e.toString(), this.getClass().getName(), Message.ERROR);
		}
        catch (BlankPasswordException e) {
			String strmsg="Error in running project query "+command;
			UIPlugin.traceMessage(strmsg+e.toString(),this.getClass().getName());
			UIPlugin.reportMessage(strmsg+"See log for details.",Message.ERROR);
			UIPlugin.logMessage(strmsg+e.toString(), this.getClass().getName(), Message.ERROR);
		}
        CMSResource projectToOpen=null;
        // Consumes one '$$$$'-terminated record per pass; a remainder of one character or less, or
        // a missing terminator, ends the loop.
        while(str.length() > 1){
            int ind=str.indexOf("$$$$");
            if(ind > 0){
	            CMSResource cls=new CMSResource();
	            String strLine=str.substring(0, ind);
	            str=str.substring(ind+4);
	            // Drops everything up to and including '@@@@' before the fields are read.
	            ind=strLine.indexOf("@@@@");
	            strLine=strLine.substring(ind + 4);
	            strLine.trim();
	            ind=strLine.indexOf("~~~~");
	            cls.name=strLine.substring(0,ind);
	            strLine=strLine.substring(ind + 4);
	            ind=strLine.indexOf("~~~~");
	            cls.version=strLine.substring(0,ind);
	            strLine=strLine.substring(ind + 4);
	            ind=strLine.indexOf("~~~~");
	            cls.status=strLine.substring(0,ind);
	            strLine=strLine.substring(ind + 4);
	            ind=strLine.indexOf("~~~~");
	            cls.instance=strLine.substring(0,ind);
	            strLine=strLine.substring(ind + 4);
	            ind=strLine.indexOf("~~~~");
	            cls.type=strLine.substring(0,ind);
	            strLine=strLine.substring(ind + 4);
	            ind=strLine.indexOf("~~~~");
	            cls.owner=strLine.substring(0,ind);
	            strLine=strLine.substring(ind + 4);
	            ind=strLine.indexOf("~~~~");
	            cls.dateCreated=strLine.substring(0,ind);
	            strLine=strLine.substring(ind + 4);
	            ind=strLine.indexOf("~~~~");
	            cls.dateModified=strLine.substring(0,ind);
	            strLine=strLine.substring(ind + 4);
	            ind=strLine.indexOf("~~~~");
	            cls.task=strLine.substring(0,ind);
	            strLine=strLine.substring(ind + 4);	                
	            // Release is the text after the ninth '~~~~', with surrounding whitespace trimmed.
	            cls.release=strLine.trim();
	            strLine="";
	            cls.connectionName=inConnectionName;
	            /* Take the exactly matching project; otherwise keep this one as a close match */
	            if(cmsresource.name.compareTo(cls.name)==0 && cmsresource.version.compareTo(cls.version)==0 && cmsresource.instance.compareTo(cls.instance)==0
	            		&& cmsresource.type.compareTo(cls.type)==0)
	            {
	            	// An exact match on name, version, instance and type discards earlier close
	            	// matches, so no dialog appears and it is returned directly.
	            	projectList.clear();
	            	projectToOpen=cls;
	            	break;
	            }
	            // Since the query already filtered by name, a close match differs from the entry
	            // in version, instance or type.
	            projectList.add(cls);
            }
            else
            	break;
        }
        if(projectList.size() ==0 && projectToOpen==null )
        	return null;
        if(projectList.size() > 0){
            // let the user pick one of the close matches in a dialog
          	Display.getDefault().syncExec(new Runnable() {public void run (){
        		String []buttonlist = { "OK","Cancel"};
	    		Image dlgimage = ExtensionPlugin.getDefault().getImageDescriptor(projectimage).createImage();
	    		PickProject dlg = new PickProject(ExtensionPlugin.getDefault().getShell(),
					      "Select Project",
			      dlgimage,
			      "You don't have a working project in SYNSynergyich exactly matches the values specified in Import Team Project Set file.\n\nThe following projects match closely.\nIf you would like to use one of the projects below, select it and click OK to open it.\nIf you would rather check out a new project, click Cancel.",
			      MessageDialog.NONE, buttonlist, 0,projectList);
	    		// The dialog's own retcode decides, not open(): 0 maps to wrkprojectIndex, the
	    		// position in projectList, and anything else to -1.
	    		retcode=dlg.open();
	    		dlgimage.dispose();
	    		retcode=dlg.retcode;
	    		if(retcode==0)
	    			retcode=dlg.wrkprojectIndex;
	    		else
	    			retcode=-1;
            }});  
  		// -1 sends importProject on to the check-out wizard.
  		if(retcode==-1)
			return null;
  		  projectToOpen=projectList.get(retcode); 
        }
        return projectToOpen;
    }



    /**
     * Checks out the given project through the check out wizard.
     * @param cmsresource
     * @return the checked out project, or null if the wizard was cancelled
     */
    CMSResource checkOutProject(CMSResource cmsresource) {
        // to run this in UI thread use the syncExec function

    	final CMSResource prj= new CMSResource();
        // Held in a final local that the Runnable reads.
        final String _connectionName=cmsresource.connectionName;
        Display.getDefault().syncExec(new Runnable() {public void run (){       	            	
        ProjectCheckOutwizard wizard =null;
		wizard = new ProjectCheckOutwizard(_connectionName); 
		// Import mode with importproject prefilled from the entry's name, version, status, owner,
		// release and instance; type is not copied into it.
		wizard.importprojectmode=true;
		wizard.importproject=new CMSResource();
		wizard.importproject.name=cmsresource.name;
		wizard.importproject.version=cmsresource.version;
		wizard.importproject.status=cmsresource.status;
		wizard.importproject.owner=cmsresource.owner;
		wizard.importproject.release=cmsresource.release;
		wizard.importproject.instance=cmsresource.instance;
		CMSWizardDialog dialog = new CMSWizardDialog(ExtensionPlugin.getDefault().getShell(),
				wizard,"Check Out");       	            	
		// Window.OK is 0, so on finish retcode is 0 and only a cancel sets the -1 checked after
		// syncExec.
		retcode=dialog.open();
		if(retcode != Window.OK)
		{
			retcode=-1;
		   prj.name="";
	       return;
		}
        // Values are read back from the wizard's importproject, so the result reflects the
        // wizard's values, including path and projectPurpose, which the entry never carried.
        prj.connectionName=wizard.importproject.connectionName;	            	
        prj.name=wizard.importproject.name;
        prj.version=wizard.importproject.version;
        prj.release=wizard.importproject.release;
        prj.projectPurpose=wizard.importproject.projectPurpose;	            		
        prj.status=wizard.importproject.status;
        prj.owner=wizard.importproject.owner;
        prj.instance=wizard.importproject.instance;
        prj.path=wizard.importproject.path;
        prj.type=wizard.importproject.type;
        	            }});  
        // syncExec blocks until the runnable finishes, so retcode and prj are already set when
        // checked here.
        if(retcode==-1)
			return null;
        	
        return prj; 
    }	
}
