/*
 * Team sharing wizard that maps a workspace project to a chosen Synergy project version. init
 * stores the workspace project and sets pageFlg, addPages builds the single first page, and
 * performFinish reads the connection, project and version from that page. performFinish then
 * resolves the version to a CMSResource and maps it in a progress dialog. Results pass between the
 * worker runnable and performFinish through the fields wrkprj and ret.
 */
package com.torlavex.synergy.integration.ui.wizards;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.lang.reflect.InvocationTargetException;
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
import org.eclipse.team.ui.IConfigurationWizard;
import org.eclipse.ui.IWorkbench;

public class CMSConfigurationWizard extends Wizard implements IConfigurationWizard
{
	public IProject cmsproject;
	private CMSConfigurationWizardFirstPage pageOne;
	/**
	 * This is 1 only after init has run, and addPages creates pageOne only in that case, so init
	 * must come before addPages.
	 */
	private int pageFlg = 0;
	/**
	 * Maps a version string to its CMSResource; performFinish looks up the selected version here.
	 */
	public Hashtable<String,CMSResource> htbl = new Hashtable<String,CMSResource>();
	/**
	 * Maps a project name to the set of resources for its versions; fillVersionHashtable searches
	 * these sets.
	 */
	public Hashtable<String,HashSet<CMSResource>> phtbl = new Hashtable<String,HashSet<CMSResource>>();

	CMSResource wrkprj = null;
	/**
	 * The worker runnable writes this, and performFinish returns it after the dialog finishes.
	 */
	boolean ret = false;
	String strpersist = "";
	
	String _connectionName="";

	/**
	 * Finds the resource in the project's set whose version equals the given string and stores it
	 * in htbl under that version. For example, project "app" with version "2.1" puts the matching
	 * resource under htbl["2.1"]. It does nothing if the project has no set.
	 */
	void fillVersionHashtable(String project,String version)
	{
		HashSet s = phtbl.get(project);
		if(s==null)
			return;
		Iterator itr = s.iterator();
		CMSResource cls = null;
		while(itr.hasNext())
		{
			cls = (CMSResource)itr.next();
			if(version.compareTo(cls.version)==0)
			{
				break;
			}
		}
		if(cls!=null)
		{
			htbl.remove(version);
			htbl.put(version,cls);
		}
	}
	
	public boolean performFinish() 
	{		
		_connectionName = pageOne.connectionCombo.getText();
		// Connection objects are stored as combo data under lower-cased names, so "Prod" is looked
		// up as "prod".
		String key = _connectionName.toLowerCase();
		CMSRegisteredConnectionNew con = (CMSRegisteredConnectionNew)pageOne.connectionCombo.getData(key);
		if(con== null)
		{
			String str = "No Synergy Connection is selected.";
			UIPlugin.reportMessage(str, Message.INFORMATION);		
			UIPlugin.showMessage(str,Message.INFORMATION);
			return false;
		}	

		// An index of -1 means nothing is selected in that list.
		if (pageOne.projectList.getSelectionIndex()<0 || pageOne.versionList.getSelectionIndex()<0)
		{
			UIPlugin.showMessage("No Project-Version is specified. Select a Project-Version and try again.",Message.INFORMATION);
			pageOne.createProjectButton.setFocus();
			return false;
		}
		
		// The selected names are copied into final locals so the anonymous runnable can read them.
		final String selectedProject = pageOne.projectList.getItem(pageOne.projectList.getSelectionIndex());
		final String selectedVersion = pageOne.versionList.getItem(pageOne.versionList.getSelectionIndex());
		
		IRunnableWithProgress runnable = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor monitor)
			{
				monitor.beginTask("Share project ",IProgressMonitor.UNKNOWN);
				monitor.subTask("Sharing workspace project "+selectedProject);
				fillVersionHashtable(selectedProject,selectedVersion);			
				pageOne._version = selectedVersion;
				
				//htbl has <version,CMSResource>					
				wrkprj = htbl.get(selectedVersion);
										
				try
				{
					// A CmsException is treated as a failed mapping, so ret is false and the
					// refresh below is skipped.
					ret = TeamPlugin.mapProject(monitor,wrkprj,cmsproject);
				}
				catch(CmsException ccme)
				{					
					UIPlugin.reportMessage("Cannot Map workspace project and Synergy project. See log for details.", Message.ERROR);					
					UIPlugin.logMessage(ccme.toString(), this.getClass().getName(),Message.ERROR);
					ret = false;
				}				
				if(ret)
				{
					// The project is refreshed only after a successful mapping.
					UIPlugin.refreshProject(cmsproject,monitor);
				}	
				monitor.done();				
			}
		};
		try
		{
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell()); 		
			// With fork set to true, the runnable runs off the UI thread; run blocks until it
			// ends, so ret holds its result afterward.
			dialog.run(true,false, runnable);			
		}
		catch (InterruptedException ex)
		{			
			UIPlugin.traceMessage(ex.toString(),this.getClass().getName()); 
			UIPlugin.reportMessage("Cannot start Map workspace project and Synergy project. See log for details.", Message.ERROR);			
			UIPlugin.logMessage(ex.toString(),this.getClass().getName(),Message.ERROR);
			ret = false;
		}
		catch (InvocationTargetException ex)
		{			
			UIPlugin.traceMessage(ex.toString(),this.getClass().getName());			
			UIPlugin.reportMessage("Cannot start Map workspace project and Synergy project. See log for details.", Message.ERROR);			
			UIPlugin.logMessage(ex.toString(),this.getClass().getName(),Message.ERROR);
			ret = false;
		}
		// Under the Wizard contract, returning false keeps the wizard open after a failure.
		return ret;
	}
	
	protected void unmap()
	{
		try
		{
			// Removes the team provider mapping from the project; a failure is traced and logged,
			// not thrown.
			RepositoryProvider.unmap(cmsproject);
		}
		catch (TeamException e)
		{
			UIPlugin.traceMessage(e.toString(),this.getClass().getName());
			UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
		}		
	}

	public String getProjectName()
	{		
		return cmsproject.getName();
	}
	
	public void addPages()
	{
		setWindowTitle("Share Project");
		setTitleBarColor(new RGB(150, 200, 50));
		ImageDescriptor wizardImage = UIPlugin.getDefault().getImageDescriptor("images/splash.jpg");
		if(pageFlg == 1)
		{
			// Without the splash image, the page is built with no image and a longer single-line
			// prompt.
			if(wizardImage!=null)
				pageOne = 	new CMSConfigurationWizardFirstPage("Synergy","Select the project and project version\nyou want to connect to.", wizardImage,CorePlugin.getDefaultConnection());				
			else	
				pageOne = new CMSConfigurationWizardFirstPage("Synergy","Select the project and the corresponding project version you want to connect to.", null,CorePlugin.getDefaultConnection());
			addPage(pageOne);
		}
		// Gives the page a link back to this wizard.
		pageOne.wiz = this;
	}
	
	/**
	 * The workbench argument is not used; only the project and the page flag are stored.
	 */
	public void init(IWorkbench arg0, IProject arg1)
	{		
		cmsproject = arg1;
		pageFlg = 1;		
	}
	@Override
	public boolean performCancel() 
	{		
		super.performCancel();
		// Cancel always returns true, so the wizard closes without mapping anything.
		return true;
	}
}
