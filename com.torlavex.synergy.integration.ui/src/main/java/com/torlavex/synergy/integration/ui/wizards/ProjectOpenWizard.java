/*
 * Lets the user pick a Synergy project and version on ProjectOpenWizardFirstPage and opens it as
 * workspace projects, optionally together with its whole subproject hierarchy. phtbl maps a
 * project name to its versions as CMSResource entries. fillVersionHashtable copies the chosen
 * entry into htbl, keyed by version alone, and the code reads it from there. performFinish checks
 * the connection and selection, then fetches the CMApi session and the delimiter. It then runs the
 * hierarchy query, the optional reordering and the opening inside a forked ProgressMonitorDialog,
 * and the ret field carries any failure out of that worker thread.
 */
package com.torlavex.synergy.integration.ui.wizards;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.TeamException;

public class ProjectOpenWizard extends Wizard
{
	private IProject cmsproject;
	private ProjectOpenWizardFirstPage pageOne;
	private int pageFlg = 0;
	/**
	 * Keyed only by version string, so entries for different projects with the same version
	 * replace each other. For this reason the subproject loop reads each entry right after filling
	 * it.
	 */
	public Hashtable<String, CMSResource> htbl = new Hashtable<String, CMSResource>();
	/**
	 * Project name to the set of CMSResource entries for its versions, searched by
	 * fillVersionHashtable.
	 */
	public Hashtable<String, HashSet<CMSResource>> phtbl = new Hashtable<String, HashSet<CMSResource>>();

	boolean moved = false;
	String strpersist = "";
	String _connectionName = "";
	String _delim = "";
	/**
	 * Set to true before the progress run. The runnable and the dialog's exception handlers only
	 * set it to false, and performFinish returns its final value.
	 */
	boolean ret = false;
	String selectedProject = "";
	String selectedVersion = "";
	CMApi api = null;
	

	public ProjectOpenWizard(String connectionName)
	{
		super();
		cmsproject = null;
		
		pageFlg = 1;
		_connectionName = connectionName;
		phtbl.clear();
		htbl.clear();
		
	}

	/**
	 * Copies the resource for the given project and version from phtbl into htbl, keyed by
	 * version. An unknown project or version leaves htbl unchanged.
	 */
	void fillVersionHashtable(String project, String version)
	{
		HashSet<CMSResource> s = phtbl.get(project);
		if ( s == null )
		{
			return;
		}
		Iterator itr = s.iterator();
		CMSResource cls = null;
		// cls is reset to null after every mismatch, so it is non-null after the loop only when a
		// matching version was found.
		while( itr.hasNext() )
		{
			cls = (CMSResource)itr.next();
			if ( version.compareTo( cls.version) == 0 )
				break;
			cls = null;
		}
		
		if ( cls != null )
		{
			htbl.remove(version);
			htbl.put(version, cls);
		}
	}	
	public boolean performFinish()
	{
		
		
    	_connectionName = pageOne.connectionCombo.getText();
    	// The connection object is looked up in the combo's named data under the lower-cased
    	// connection name. No entry means no usable connection.
    	String key = _connectionName.toLowerCase();
    	CMSRegisteredConnectionNew con = (CMSRegisteredConnectionNew)pageOne.connectionCombo.getData(key);
    	if (con == null)
    	{
    		String str = "No Synergy Connection is selected.";
    		UIPlugin.reportMessage(str, Message.INFORMATION);
    		UIPlugin.showMessage(str, Message.INFORMATION);
    		return false;
    	}
		
		if ( pageOne.projectList.getSelectionIndex() < 0 || pageOne.versionList.getSelectionIndex() < 0 )
		{
			UIPlugin.showMessage( "No Project-Version is selected. Select a Project-Version and try again.", Message.INFORMATION );
			return false;
		}
		
		selectedProject = pageOne.projectList.getItem( pageOne.projectList.getSelectionIndex() );
		selectedVersion = pageOne.versionList.getItem( pageOne.versionList.getSelectionIndex() );
		
		ArrayList<CMSResource> projList = new ArrayList<CMSResource>();
		
		api = null;

		try
		{
			api = UIPlugin.getCCMObject( _connectionName );
		}
		catch ( CmsException e )
		{
			UIPlugin.logMessage(e.toString(), UIPlugin.getDefault().getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return false;
		}
		
		_delim = "";
		try
		{
			// This delimiter joins name and version in the project reference built below and in
			// the progress messages.
			_delim = api.getDelimiter(_connectionName);
		}
		catch (CmsException e)
		{
			
				UIPlugin.reportMessage("Cannot get delimiter. " + e.toString(), Message.ERROR);
				UIPlugin.logMessage("Cannot get delimiter. " + e.toString(), UIPlugin.getDefault().getClass().getName(), Message.ERROR);
				return false;
		}
		catch (BlankPasswordException e)
		{
			
				UIPlugin.reportMessage("Cannot get delimiter. " + e.toString(), Message.ERROR);
				UIPlugin.logMessage("Cannot get delimiter. " + e.toString(), UIPlugin.getDefault().getClass().getName(), Message.ERROR);
				return false;
		}		

		ret = true;
		
		// The checkbox is read here on the UI thread, because the runnable runs on a forked thread
		// where SWT widgets cannot be accessed.
		final boolean opensubprojects = pageOne.openSubprojects.getSelection();
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
			{
				fillVersionHashtable(selectedProject, selectedVersion);
				pageOne._version = selectedVersion;
				CMSResource wrkprj = null;
				// Six units cover the fixed steps. The task is restarted below with more units
				// when several projects are opened.
				int workunit = 6;
				monitor.beginTask("Open Project", workunit);
				monitor.worked(1);
				wrkprj = htbl.get( selectedVersion );
				if (opensubprojects)
				{
					
					monitor.subTask("Retrieving subprojects for " + wrkprj.name + ", please wait...");
					String[] results = ( String[] ) null;
					// Builds a reference of the form name, delimiter, version, ":project:",
					// instance. It then asks for every hierarchy member at full depth, each
					// formatted as name~~~~version.
					String projRef = wrkprj.name + _delim + wrkprj.version + ":project:" + wrkprj.instance;
					String qString = "hierarchy_project_members('" + projRef + "','DEPTH')"; 
					String format = "%name~~~~%version";

					try
					{
						results = api.projectQuery(_connectionName, qString, format);
					}
					catch (CmsException ex)
					{
						UIPlugin.logMessage(ex.toString(), this.getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(ex.toString(), Message.ERROR);
						ret = false;
						return;
					}
					catch (BlankPasswordException ex)
					{
						UIPlugin.logMessage(ex.toString(), this.getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(ex.toString(), Message.ERROR);
						ret = false;
						return;
					}
					
					
					if (results == null )
					{
						ret = false;
						return;
					}
					
					
					for (int i = 0; i < results.length; i++ )
					{
						String current = results[i];
						current = current.trim();
						// For example, "core~~~~2.1" gives project "core" and version "2.1"; the
						// +4 skips the four-character separator. This loop overwrites
						// selectedProject and selectedVersion, and a null lookup adds nothing.
						selectedProject = current.substring(0, current.indexOf("~~~~"));
						current = current.substring(current.indexOf("~~~~")+4);
						selectedVersion = current;
						fillVersionHashtable(selectedProject, selectedVersion);
						wrkprj = htbl.get(selectedVersion);
						if (wrkprj != null)
						{
							projList.add(wrkprj);
						}
					}
					monitor.worked(1);
				}
				else
				{
					projList.add(wrkprj);
					monitor.worked(1);
				}
				
				int totalprojects = projList.size();
				// Reordering runs only when more than one project is to be opened and the
				// ENABLEOPENPROJECTORDER preference is on. A reorder failure stops the whole open.
				if (totalprojects > 1 && UIPlugin.preferencenew.ENABLEOPENPROJECTORDER)
				{
					monitor.setTaskName("Reordering projects to open");
				    try
				    {
						UIPlugin.getDefault().reOrderProjectList(projList, monitor);
				    }
				    catch (CmsException e)
				    {
				    	UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
				    	UIPlugin.reportMessage(e.toString(), Message.ERROR);
				    	ret = false;
						return;
				    }
				}				
				monitor.worked(1);
				if (totalprojects > 1)
				{
					// The task is restarted with 3 extra units per project, and 3 units are marked
					// done at once. For example, 3 projects gives 6 + 9 = 15 units.
					monitor.beginTask("Open Project", workunit+ 3*totalprojects);
					monitor.worked(3);
				}
				for ( int i = 0; i < projList.size(); i++)
				{
					CMSResource cmsresource = projList.get( i );
					if ( cmsresource != null )
					{
						UIPlugin.reportMessage("Opening Project " + cmsresource.name + _delim + cmsresource.version, Message.INFORMATION);
						monitor.setTaskName( "Opening Project " + cmsresource.name );
						monitor.subTask( "Creating project " + cmsresource.name );
						try
                        {
							// A failure opening one project is reported and the loop moves on to
							// the next. It leaves ret unchanged, so performFinish can still return
							// true.
							UIPlugin.getDefault().openProject(cmsresource, monitor);
						}
                        catch (CmsException e)
                        {
    						UIPlugin.reportMessage(e.toString(), Message.ERROR);
    						continue;
						}
						monitor.worked( 1 );
					}
				}
				monitor.worked(1);
				monitor.done();
			}
		};
		try
		{
			// fork true runs the runnable outside the UI thread and cancelable false offers no
			// cancel. run blocks until the runnable ends, so ret is final when it is checked
			// below.
			new ProgressMonitorDialog( getShell() ).run( true, false, runnable );
		}
		catch ( InterruptedException ex )
		{
			UIPlugin.traceMessage( ex.toString(), this.getClass().getName() );
			UIPlugin.reportMessage("Cannot Map workspace project and Synergy project. See log for details.", Message.ERROR);
			UIPlugin.logMessage( ex.toString(),this.getClass().getName(), Message.ERROR );
			ret = false;
		}
		catch ( InvocationTargetException ex )
		{
			UIPlugin.traceMessage( ex.toString(), this.getClass().getName() );
			UIPlugin.reportMessage("Cannot Map workspace project and Synergy project. See log for details.", Message.ERROR);
			UIPlugin.logMessage( ex.toString(),this.getClass().getName(), Message.ERROR );
			ret = false;

		}
		if (ret)
		{
			return true;
		}
		else
		{
			return false;
		}
		
	}

	protected void unmap() {

		try
		{
			// A TeamException is traced and logged but not rethrown, so callers see no failure.
			RepositoryProvider.unmap(cmsproject);		
		}
		catch ( TeamException ex ) 
		{
			UIPlugin.traceMessage( ex.toString(), this.getClass().getName() );
			UIPlugin.logMessage( ex.toString(),this.getClass().getName(), Message.ERROR );
		}
	}

	public String getProjectName()
	{
		return cmsproject.getName();
	}	
	
	/**
	 * Adding the page to the wizard.
	 */
	public void addPages()
	{
		setWindowTitle( "Open Synergy Project" );
		setTitleBarColor( new RGB( 150, 200, 50 ) );

		ImageDescriptor wizardImage = UIPlugin.getDefault().getImageDescriptor( "images/splash.jpg" );

		// The constructor sets pageFlg to 1, so the page is built on each call.
		if ( pageFlg == 1 )
		{
			if (wizardImage != null)
				pageOne = new ProjectOpenWizardFirstPage( "Synergy", "Select the project and project version\nyou want to open.", wizardImage, _connectionName );
			else
				pageOne = new ProjectOpenWizardFirstPage( "Synergy", "Select the project and project version\nyou want to open.", null, _connectionName );
			
			addPage( pageOne );
		}
		setForcePreviousAndNextButtons( false );
	}

	@Override
	public boolean performCancel()
	{
		// Returns true whatever the base class returns, so cancelling always closes the dialog.
		super.performCancel();
		return true;
	}
}
