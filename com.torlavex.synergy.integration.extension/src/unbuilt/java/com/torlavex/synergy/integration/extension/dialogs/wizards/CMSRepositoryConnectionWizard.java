/*
 * Builds a new Synergy connection from two wizard pages and registers it when the user clicks
 * Finish. performFinish copies the text fields into a CMSRegisteredConnectionNew and checks them.
 * It resolves an engine host written as %NAME% or $NAME from the process environment and rejects a
 * connection name that already exists. It then runs an integrity check. A connection that passes
 * is added to the repository view on the UI thread and started in a background Job; one that fails
 * can still be added if the user confirms. addPages must run first, because pathPage, which every
 * other method reads, is created there.
 */
package com.torlavex.synergy.integration.extension.dialogs.wizards;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;
import com.torlavex.synergy.integration.ui.common.CMSTreeView;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.util.Environment;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 *  Wizard to create a new Synergy Connection.
 */
public class CMSRepositoryConnectionWizard extends Wizard
{
	/**
	 * The only page added directly; the credentials page is reached through its getNextPage(), and
	 * performFinish and canFinish both depend on that link.
	 */
	private CMSRepositoryConnectionWizardSynergyPathPage pathPage;
	
	/**
	 * May be null when the constructor receives none; performFinish then looks the view up lazily
	 * on the UI thread.
	 */
	private CMSTreeView repView;
	/**
	 * Written inside the BusyIndicator runnable and read right after it by validateConnection,
	 * which is how the runnable's result gets out.
	 */
	private boolean validConnection;
	/**
	 * Assigned only when the integrity check returns 0; the confirmed-anyway branch leaves it
	 * unchanged.
	 */
	public CMSRegisteredConnectionNew connection;
	public String givenDatabaseName = "";

	private boolean compatibilityinvocation;

	/**
	 * Holds the value resolved from the environment, or null when the variable is missing (or, for
	 * the %NAME% form, empty).
	 */
	private String engineHost;

	/**
	 * Replaced with a fresh snapshot each time a dynamic host is resolved.
	 */
	private Properties envVariableProperties;

	
	/**
	 *  Constructor. 
	 */
	public CMSRepositoryConnectionWizard(CMSTreeView view)
	{
		super();
		repView = view;
	}
	
	/**
	 *  Called when user clicks Finish button.
	 */
	public boolean performFinish() 
	{					
		// Get selections
		CMSRepositoryConnectionWizardFirstPage pageOne = (CMSRepositoryConnectionWizardFirstPage) pathPage.getNextPage();
		
		// Values are copied from the widgets as typed, with no trimming, so the length checks
		// below only reject empty strings.
		final CMSRegisteredConnectionNew newcon = new CMSRegisteredConnectionNew();
						
		String tmpStr = pageOne.connectionNameText.getText();
		newcon.connectionName = tmpStr;
		tmpStr = pageOne.userNameText.getText();
		newcon.userName = tmpStr;
		tmpStr = pageOne.passwordText.getText();
		newcon.password = tmpStr;
		
		tmpStr = pathPage.synergyInstallPathText.getText();
		newcon.synergyInstallPath = tmpStr;
		
		tmpStr = pageOne.databasePathText.getText();
		newcon.databasePath = tmpStr;
		
		tmpStr = pageOne.engineHostText.getText();
		newcon.engineHost = tmpStr;
		
		// Starts false and becomes true only if the engine host is resolved from an environment
		// variable below.
		newcon.dynamicEngineConfig = false;
		
		// Check form fields
		if ((newcon.connectionName == null) || (newcon.connectionName.length() < 1))
		{
			// Checks run in the order name, user, install path, database path, server, then
			// password; the first failure shows a message, focuses that field and returns false,
			// which keeps the wizard open.
			MessageDialog.openInformation(UIPlugin.getDefault().getShell(), "Synergy",
				"Invalid entry. You must specify a Connection Name.");
			pageOne.connectionNameText.setFocus();
			return false;
		}

		if ((newcon.userName == null) || (newcon.userName.length() < 1))
		{
			MessageDialog.openInformation(UIPlugin.getDefault().getShell(), "Synergy",
				"Invalid entry. You must specify User Name.");
			pageOne.userNameText.setFocus();
			return false;
		}

		if ((newcon.synergyInstallPath == null) || (newcon.synergyInstallPath.length() < 1))
		{
			MessageDialog.openInformation(UIPlugin.getDefault().getShell(), "Synergy",
				"Invalid entry. You must specify Synergy Install Path.");
			pathPage.synergyInstallPathText.setFocus();
			return false;
		}
		
		// exists() only tests that something is at the path; it does not require a directory.
		File file = new File(newcon.synergyInstallPath);
	      if (file.exists() == false)
	      {
	         MessageDialog.openInformation(UIPlugin.getDefault().getShell(), "Synergy",
	            "Invalid entry. Synergy Install Path does not exist.");
	         pathPage.synergyInstallPathText.setFocus();
	         return false;
	      }
	      
	    if ((newcon.databasePath == null) || (newcon.databasePath.length() < 1))
		{
			MessageDialog.openInformation(UIPlugin.getDefault().getShell(), "Synergy",
				"Invalid entry. You must specify Database Path.");
			pageOne.databasePathText.setFocus();
			return false;
		}
	    
	     if ((newcon.engineHost == null) || (newcon.engineHost.length() < 1))
	     {
	        MessageDialog.openInformation(UIPlugin.getDefault().getShell(), "Synergy",
	          "Invalid entry. You must specify Server.");
	        pageOne.engineHostText.setFocus();
	     	return false;
	     }
	    
	     // An empty password is allowed only when the credentials page marks the client as
	     // trusted.
	     if(((newcon.password == null) || (newcon.password.length() < 1)) && (pageOne.isClientTrusted == false) )
	    {
	        MessageDialog.openInformation(ExtensionPlugin.getDefault().getShell(), "Synergy",
	        "Invalid entry. You must enter a password.");
	        pageOne.passwordText.setFocus();
	        return false;
	    }
	     
	    // engineHost is known to be non-empty here, so taking its first character is valid; for
	    // "%CCM_HOST%" (length 10) both ends match and variableName becomes "CCM_HOST".
	    int engineHostLength = newcon.engineHost.length();
	    if ( 
	    		( newcon.engineHost.substring(0, 1).compareTo("%") == 0)  && 
	    			( newcon.engineHost.substring(engineHostLength-1, engineHostLength).compareTo("%") == 0))
	    {
	     	// we assume that any connection with environmental vars removes those and adds the 
	    	//dynamic env variable that host(machine) is running	 
	    	String variableName = newcon.engineHost.substring(1, engineHostLength-1);
	    	
			// getEnvVars starts an external process; any Throwable from it aborts Finish with an
			// error report.
			try{
				// get environment variables
				envVariableProperties = getEnvVars();
		    }catch(Throwable t){
		    	UIPlugin.traceMessage("Unable to retrieve environment variables", this.getClass().getName());
		    	UIPlugin.logMessage("Unable to retrieve environment variables", this.getClass().getName(), Message.ERROR);
		    	UIPlugin.reportMessage("Unable to retrieve environment variables", Message.ERROR);
		    	
		    	// give up and return
				return false;
			}
			
			engineHost	= envVariableProperties.getProperty(variableName);
			// An empty value is treated like a missing variable in the %NAME% form, so it ends in
			// the error below.
			if ((engineHost != null) && (engineHost.length() < 1)) {
				engineHost = null;
			}
			
			if(engineHost == null){
				
				UIPlugin.traceMessage("Unable to retrieve environment variables. Check that an environment variable with the specified key exists.",  this.getClass().getName());
		    	UIPlugin.logMessage("Unable to retrieve environment variables. Check that an environment variable with the specified key exists.", this.getClass().getName(), Message.ERROR);
		    	UIPlugin.reportMessage("Unable to retrieve environment variables. Check that an environment variable with the specified key exists.", Message.ERROR);
		    	
		    	// give up and return
		    	return false;
			}
			
			// Good case 
			newcon.dynamicEngineHost = newcon.engineHost;
			// The typed text is kept in dynamicEngineHost and the resolved host replaces
			// engineHost, so both forms stay available on the connection.
			newcon.engineHost = engineHost;
			newcon.dynamicEngineConfig = true;
			
	   	}
	   
	   // Tests the current engineHost, so for "$CCM_HOST" the variable looked up is "CCM_HOST".
	   if(newcon.engineHost.substring(0, 1).compareTo("$") == 0)
	   {
	    	// we assume that any connection with environmental vars removes those and adds the 
	    	//dynamic env variable that host(machine) is running	 
	    	String variableName = newcon.engineHost.substring(1);
	    	
			try{

				// get environment variables
				envVariableProperties = getEnvVars();
		        
		    }catch(Throwable t){
		    	
		    	UIPlugin.traceMessage("Unable to retrieve environment variables", this.getClass().getName());
		    	UIPlugin.logMessage("Unable to retrieve environment variables", this.getClass().getName(), Message.ERROR);
		    	UIPlugin.reportMessage("Unable to retrieve environment variables", Message.ERROR);
		    	
		    	// give up and return
				return false;
			}
			
			// Unlike the %NAME% form, an empty value is accepted here; only an absent variable is
			// rejected.
			engineHost	= envVariableProperties.getProperty(variableName);
			
			if(engineHost == null){
				UIPlugin.traceMessage("Unable to retrieve environment variables. Check that an environment variable with the specified key exists.",  this.getClass().getName());
		    	UIPlugin.logMessage("Unable to retrieve environment variables. Check that an environment variable with the specified key exists.", this.getClass().getName(), Message.ERROR);
		    	UIPlugin.reportMessage("Unable to retrieve environment variables. Check that an environment variable with the specified key exists.", Message.ERROR);
		    	
		    	// give up and return
		    	return false;
			}
			
			// Good case 
			newcon.dynamicEngineHost = newcon.engineHost;
			newcon.engineHost = engineHost;
			newcon.dynamicEngineConfig = true;
			
	   }

        // The map lookup uses the upper-cased name, so "dev" and "DEV" count as the same
        // connection.
        String name = newcon.connectionName;
        name = name.toUpperCase();
        CMSRegisteredConnectionNew tempcon = (CMSRegisteredConnectionNew) CorePlugin.getDefault().getConnectionMap().get(name);
        if (tempcon != null)
        {
            MessageDialog.openInformation(UIPlugin.getDefault().getShell(), "Synergy",
               "The Synergy Connection '" + newcon.connectionName + "' already exists. " +
               "Choose a different name.");
            pageOne.connectionNameText.setFocus();
            return false;
        }
		
		// The first connection ever created becomes the default.
		if (CorePlugin.getDefault().getConnectionMap().size() < 1)
		{
			newcon.isDefault = true;
		}
		
		if (pageOne.savePasswordCheck.getSelection())
		{
			newcon.savePassword = true;
		}
		else
		{
			newcon.savePassword = false;
		}

		// The delimiter is fixed to "-" for every connection made by this wizard.
		newcon.ccmDelim = "-";
				
		int integrityOK = 0;
		try
		{
			// A return of 0 means the connection passed; any other value leads to the confirmation
			// dialog below, while a CmsException aborts Finish with focus on the name field.
			integrityOK = UIPlugin.getDefault().checkIntegrity(newcon);
		}
		catch (CmsException e)
		{
			pageOne.connectionNameText.setFocus();
			return false;
		}
         
        // A compatibility invocation only needs the integrity check
        if(compatibilityinvocation){
        	return true;
        } 
        
		if (integrityOK == 0)
		{
			connection = newcon; 
						
			// syncExec blocks until the view has the connection, so it is listed before the Job
			// below tries to start it.
			Display.getDefault().syncExec(new Runnable() {
				public void run()
				{
			    	if (repView == null)
			    	{
			    		repView = (CMSTreeView) UIPlugin.getRepositoryViewInstance();
			    	}
			    	
			    	if (repView != null)
			    	{
			    		repView.addConnection(newcon);
			    	}
			   		else
			   		{
			   			String msg = "Cannot refresh Synergy Repository view. Please refresh manually.";
		                UIPlugin.reportMessage(msg, Message.WARNING);
			   		}
				}
			});
			
			//start the connection
			Job job = new Job("Starting " + newcon + "..."){
		    	// Runs off the UI thread; the dialog must be opened through asyncExec, and
		    	// OK_STATUS is returned even when the start fails, so failure is reported only
		    	// through that dialog.
		    	protected IStatus run(IProgressMonitor monitor){
	    			final boolean retval = validateConnection(newcon);
	    			
	    			Display.getDefault().asyncExec(new Runnable() {
						
						public void run() {
							if(!retval){
								// Declining removes the connection from the repository view and
								// refreshes the task view; accepting keeps it although it did not
								// start.
								boolean b = MessageDialog.openQuestion(UIPlugin.getDefault().getShell().getShells()[0], "Synergy", "Unable to connect to Synergy Connection '" + newcon.connectionName + "'. Do you want to keep this Connection?");
								if(!b){
									if (repView != null)
									{
										repView.cleanConnection(newcon.connectionName, true);
									}
									
									CMSTaskView tv = UIPlugin.getTaskViewInstance();
							    	if(tv != null)
							    		tv.updateConnection();
								}
							}
						}
					});
	    			
	    			return Status.OK_STATUS;
	    		}
		    };
		    
		    // schedule() returns at once, so performFinish returns true before the connection has
		    // started.
		    job.schedule();
		}
		else
		{
			// Answering no returns false and keeps the wizard open; answering yes adds the
			// connection to the view without starting it.
			boolean b = MessageDialog.openQuestion(UIPlugin.getDefault().getShell(), "Synergy",
			"The connection you are trying to create did not pass the validation. " +
			"Do you still want to create it?");
			if(!b){
				return false;
			}	
			Display.getDefault().syncExec(new Runnable() {
				public void run()
				{
			    	if (repView == null)
			    	{
			    		repView = (CMSTreeView) UIPlugin.getRepositoryViewInstance();
			    	}
			    	
			    	if (repView != null)
			    	{
			    		repView.addConnection(newcon);
			    	}
			   		else
			   		{
			   			String msg = "Cannot refresh Synergy Repository view. Please refresh manually.";
		                UIPlugin.reportMessage(msg, Message.WARNING);
			   		}
				}
			});
		}
		
		// Runs for both the passed and the confirmed branch, refreshing each of the three views
		// that is currently open.
		Display.getDefault().syncExec(new Runnable() {
			public void run()
			{
				CMSTaskView tv = UIPlugin.getTaskViewInstance();
		    	if(tv != null)
		    		tv.updateConnection();
				
		    	CMSChangeRequestView cv = UIPlugin.getChangeRequestViewInstance();
				
		    	if(cv != null)
		    		cv.updateConnection();
		    	
				CMSRepositoryView crv = UIPlugin.getRepositoryViewInstance();
			    if(crv != null)
			    	crv.updateConnection();
			}
		});
				
		return true;
	}
	
	/**
	 * Looks up the API object by connection name; a CmsException from that lookup is logged and
	 * reported and yields false without trying to start.
	 */
	private boolean validateConnection(CMSRegisteredConnectionNew mycon){
		CMApi api = null;
		try{
			api = UIPlugin.getCCMObject(mycon.connectionName);
		}catch(CmsException ce){
			UIPlugin.logMessage(ce.toString(), this.getClass().getName(), Message.ERROR);
	        UIPlugin.reportMessage(ce.toString(), Message.ERROR);
	        validConnection = false;
			return validConnection;
		}
		final CMApi finalapi = api;
    	validConnection = false;
		final String connectionName = mycon.connectionName;
		// Called from the Job thread, where Display.getCurrent() is null; SWT then just runs the
		// runnable on the calling thread, so validConnection is set before it is returned.
		BusyIndicator.showWhile(Display.getCurrent(),  new Runnable() {
			public void run(){
				try {
					// start() returning true is the only success path; a CmsException or a
					// BlankPasswordException is traced, logged and reported, and the result is
					// false.
					if(finalapi.start(connectionName)){
						validConnection = true;
					}else{
						validConnection = false;
					}					
				} catch (CmsException e1) {
					UIPlugin.traceMessage("Failed to validate connection " + connectionName + ". " + e1.toString(), this.getClass().getName());
					UIPlugin.logMessage("Failed to validate connection " + connectionName + ". " + e1.toString(), this.getClass().getName(), Message.ERROR);
			        UIPlugin.reportMessage("Failed to validate connection " + connectionName + ". " + e1.toString(), Message.ERROR);
			        validConnection = false;
				} catch(BlankPasswordException e2){
					UIPlugin.traceMessage("Password is blank " + connectionName + ". " + e2.toString(), this.getClass().getName());
			    	UIPlugin.logMessage("Password is blank " + connectionName + ". " + e2.toString(), this.getClass().getName(), Message.ERROR);
			        UIPlugin.reportMessage("Password is blank " + connectionName + ". " + e2.toString(), Message.ERROR);
			        validConnection = false;
				}
			}
		});
		return validConnection;
	}
	
	
	/**
	 *  Sets title bar color and initializes page list. 
	 */
	public void addPages()
	{
		setWindowTitle("New Synergy Connection");
		// Sets the wizard's title bar colour; the values are fixed.
		setTitleBarColor(new RGB(150,200,50));
		
		// The image is optional; when the descriptor cannot be loaded, the page is built with null
		// instead.
		ImageDescriptor wizardImage = UIPlugin.getDefault().getImageDescriptor("images/splash.jpg");
		
		if (wizardImage != null)
		{
			pathPage = new CMSRepositoryConnectionWizardSynergyPathPage("Synergy", "Creates and validates a new Synergy Connection", wizardImage);
		}
		else
		{
			pathPage = new CMSRepositoryConnectionWizardSynergyPathPage("Synergy", "Creates and validates a new Synergy Connection", null);
		}

		// Only this page is registered; setForcePreviousAndNextButtons keeps Back and Next visible
		// so the user can reach the credentials page that pathPage supplies.
		addPage(pathPage);
		setForcePreviousAndNextButtons(true);
	}
	
	
	/**
	 *  Called when user clicks Cancel button.
	 */
	public boolean performCancel()
	{
		// Cancel is never vetoed; the dialog disposes the wizard when it closes.
		super.performCancel();
		// Returning true lets the dialog close; any settings typed in are discarded.
		return true;
	}
	
	/**
	 * This function returns the configured environment variables.
	 */
	
	public static Properties getEnvVars() throws Throwable {
		// Runs "cmd.exe /c set" on Windows or "env" elsewhere and parses its standard output. Each
		// line is split at its first '=', so "PATH=a=b" gives key "PATH" and value "a=b". A later
		// line with the same key overwrites the earlier one.
		Properties envVars = new Properties();
		Runtime runtime = Runtime.getRuntime();
		Process process = null;
		if (Environment.isWindowsOS()) {
			process = runtime.exec("cmd.exe /c set");
		} else {
			process = runtime.exec("env");
		}
		// Only standard output is read; exec failures propagate to the caller as a Throwable.
		BufferedReader br = new BufferedReader(new InputStreamReader( process.getInputStream()));
		try {
		String line;
		while ((line = br.readLine()) != null) {
			int idx = line.indexOf('=');
			// continuation lines of multi-line values have no key
			if (idx < 0) {
				continue;
			}
			String key = line.substring(0, idx);
			String value = line.substring(idx + 1);
			envVars.setProperty(key, value);
		}
		} finally {
			// The reader is closed and the process destroyed even when reading fails.
			br.close();
			process.destroy();
		}
		return envVars;
	}
	
	/**
	 *  Returns true if user can click Finish button.
	 */
	public boolean canFinish()
	{
		// Finish depends only on the page after pathPage existing and being complete; pathPage's
		// own completeness is not consulted.
		if ((pathPage.getNextPage() != null) && (pathPage.getNextPage().isPageComplete()))
		{
			return true;
		}
		return false;
	}
}
