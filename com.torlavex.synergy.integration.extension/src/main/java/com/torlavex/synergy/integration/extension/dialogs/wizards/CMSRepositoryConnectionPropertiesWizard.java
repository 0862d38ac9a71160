/*
 * Edits an existing registered Synergy connection through a one-page JFace wizard. The constructor
 * keeps the connection and asks CMApi whether the client is trusted for its install path. addPages
 * builds the page and passes that flag to it. performFinish copies the page's text widgets into a
 * fresh connection object, validates the fields, and resolves a server given as an environment
 * variable. It then runs an integrity check, swaps the entry in CorePlugin's connection map, which
 * is keyed by upper-cased name, and refreshes the repository, task and change-request views.
 * getEnvVars gets the variables by running a shell command.
 */
package com.torlavex.synergy.integration.extension.dialogs.wizards;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestViewer;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryViewer;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskViewer;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.io.File;
import java.util.Properties;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.RGB;

public class CMSRepositoryConnectionPropertiesWizard extends Wizard {

	/**
	 * Created in addPages; performFinish reads its widgets directly.
	 */
	private CMSRepositoryConnectionPropertiesWizardFirstPage pageOne;
	public CMSRepositoryView repView;
	
	private CMSRegisteredConnectionNew connection;
	/**
	 * Snapshot from the last getEnvVars call, replaced on every finish that resolves a variable.
	 */
	Properties envVariableProperties;
	/**
	 * Host value looked up from the environment, before it is stored into the new connection.
	 */
	String engineHost;
	/**
	 * Set in the constructor and copied to the page; when true, an empty password passes
	 * validation.
	 */
	public boolean isClientTrusted=false;
	
	public CMSRepositoryConnectionPropertiesWizard(CMSRepositoryView view,CMSRegisteredConnectionNew con){
		
		this.repView = view;
		this.connection=con;

		CMApi api = CorePlugin.getCCMObject();
		try {
			// If the check throws, the error is only logged and the flag stays false, so a
			// password is then required.
			isClientTrusted=api.isClientTrusted(con.synergyInstallPath);
		} catch (CmsException e) {
			
			UIPlugin.logMessage("Synergy", e.toString(), Message.ERROR);
		}
		
	}
	
	
	
	public boolean performFinish() {
	
		
		// Built fresh from the page rather than edited in place; only isDefault is carried over
		// here, and ccmDelim is copied later from the stored entry.
		CMSRegisteredConnectionNew newcon=new CMSRegisteredConnectionNew();
		
		
		newcon.connectionName=pageOne.connectionNameText.getText();
		newcon.userName=pageOne.userNameText.getText();
		newcon.password=pageOne.passwordText.getText();
		newcon.synergyInstallPath=pageOne.synergyInstallPathText.getText();
		newcon.databasePath=pageOne.databasePathText.getText();
		newcon.engineHost=pageOne.engineHostText.getText();
		newcon.isDefault=connection.isDefault;
		// Starts false and becomes true only when one of the variable branches below resolves the
		// server.
		newcon.dynamicEngineConfig=false;
		
					//Check for correct entry..
		
		if (newcon.connectionName.length()<1)
		{
			MessageDialog.openInformation(
					com.torlavex.synergy.integration.extension.ExtensionPlugin.getDefault().getShell(),
					"Synergy",
					"Invalid entry. You must specify a Connection Name."
					);
			pageOne.connectionNameText.setFocus();
			return false;
		}
		
		if (newcon.userName.length()<1)
		{
			MessageDialog.openInformation(
					com.torlavex.synergy.integration.extension.ExtensionPlugin.getDefault().getShell(),
					"Synergy",
					"Invalid entry. You must specify User Name."
					);
			pageOne.userNameText.setFocus();
			return false;
		}
		
		if (newcon.synergyInstallPath.length()<1)
		{
			MessageDialog.openInformation(
					com.torlavex.synergy.integration.extension.ExtensionPlugin.getDefault().getShell(),
					"Synergy",
					"Invalid entry. You must specify Synergy Install Path."
					);
			pageOne.synergyInstallPathText.setFocus();
			return false;
		}
		
		File file = new File(newcon.synergyInstallPath);
		// Only existence is tested here, while the page's completion check also requires
		// lib/ccmjava.jar under this path.
		if (!file.exists()){
			MessageDialog.openInformation(
					com.torlavex.synergy.integration.extension.ExtensionPlugin.getDefault().getShell(),
					"Synergy",
					"Invalid entry. Synergy Install Path does not exist."
					);
			pageOne.synergyInstallPathText.setFocus();
			return false;
		}
		
		if (newcon.databasePath.length()<1)
		{
			MessageDialog.openInformation(
					com.torlavex.synergy.integration.extension.ExtensionPlugin.getDefault().getShell(),
					"Synergy",
					"Invalid entry. You must specify Database Path."
					);
			pageOne.databasePathText.setFocus();
			return false;
		}
		
		if (newcon.engineHost.length()<1)
		{
			MessageDialog.openInformation(
					com.torlavex.synergy.integration.extension.ExtensionPlugin.getDefault().getShell(),
					"Synergy",
					"Invalid entry. You must specify server."
					);
			pageOne.engineHostText.setFocus();
			return false;
		}
		
		// An empty password is accepted only for a trusted client.
		if ((newcon.password.length()<1)&&(isClientTrusted==false))
		{
			MessageDialog.openInformation(
					com.torlavex.synergy.integration.extension.ExtensionPlugin.getDefault().getShell(),
					"Synergy",
					"Invalid entry. You must enter a password."
					);
			pageOne.passwordText.setFocus();
			return false;
		}
		
		// Check for a % delimited environment variable as server
		int engineHostLength = newcon.engineHost.length();
		// The host is known to be non-empty here, so charAt-style substrings are in range; for
		// example "%CCM_HOST%" has length 10 and yields the variable name "CCM_HOST".
		if (newcon.engineHost .substring(0,1).compareTo("%")==0 && newcon.engineHost.substring(engineHostLength-1,engineHostLength).compareTo("%")==0){
			
			String variableName = newcon.engineHost.substring(1, engineHostLength-1);
			try{
				envVariableProperties = getEnvVars();
			}
			catch (Throwable e){
				UIPlugin.traceMessage("Unable to retrieve environment variables", getClass().getName());
				UIPlugin.logMessage("Unable to retrieve environment variables", getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage("Unable to retrieve environment variables", Message.ERROR);
				return false;
			}
			// Properties lookup is case-sensitive, so the name must match the key exactly as the
			// command printed it.
			engineHost = envVariableProperties.getProperty(variableName);
			if (engineHost == null){
				UIPlugin.traceMessage("Unable to retrieve environment variables. Check that an environment variable with the specified key exists.", getClass().getName());
				UIPlugin.logMessage("Unable to retrieve environment variables. Check that an environment variable with the specified key exists.", getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage("Unable to retrieve environment variables. Check that an environment variable with the specified key exists.", Message.ERROR);
				return false;
			}
			// The typed text is kept in dynamicEngineHost so that initializeFields shows the
			// variable again next time, not the resolved host.
			newcon.dynamicEngineHost = newcon.engineHost;
			newcon.engineHost = engineHost;
	 		newcon.dynamicEngineConfig =true;
			
		}
		// Check for a $ prefixed environment variable as server
		if (newcon.engineHost.startsWith("$")){
			
			String variableName = newcon.engineHost.substring(1);
			try{
				envVariableProperties = getEnvVars();
			}
			catch (Throwable e){
				UIPlugin.traceMessage("Unable to retrieve environment variables", getClass().getName());
				UIPlugin.logMessage("Unable to retrieve environment variables", getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage("Unable to retrieve environment variables", Message.ERROR);
				return false;
			}
			engineHost = envVariableProperties.getProperty(variableName);
			if (engineHost == null){
				UIPlugin.traceMessage("Unable to retrieve environment variables. Check that an environment variable with the specified key exists.", getClass().getName());
				UIPlugin.logMessage("Unable to retrieve environment variables. Check that an environment variable with the specified key exists.", getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage("Unable to retrieve environment variables. Check that an environment variable with the specified key exists.", Message.ERROR);
				return false;
			}
			newcon.dynamicEngineHost = newcon.engineHost;
			newcon.engineHost = engineHost;
	 		newcon.dynamicEngineConfig =true;
			
		}


		int integrityOK = 0;
		try {
			// A CmsException aborts without a message here; only a -1 result triggers the
			// save-anyway question, and any other value continues.
			integrityOK = UIPlugin.getDefault().checkIntegrity(newcon);
		} catch (CmsException e) 
		{
			pageOne.connectionNameText.setFocus();
			return false;
		}
		if (integrityOK == -1)
			if (!(MessageDialog.openQuestion(
				com.torlavex.synergy.integration.extension.ExtensionPlugin.getDefault().getShell(), 
				"Synergy", 
				"The Connection you are trying modify did not pass validation. Do you still want to save changes?"))) 
				return false;	
		
		// Map keys are upper-cased, so names differing only in case share one entry.
		String name=newcon.connectionName;
		name=name.toUpperCase();

		if (pageOne.savePasswordCheck.getSelection()){
			newcon.savePassword=true;
		}
		else {
			// With Save unchecked the password is cleared before the connection is stored.
			newcon.password="";
			newcon.savePassword=false;
		}
		
		String oldName=connection.connectionName.toUpperCase();
		CMSRegisteredConnectionNew oldcon = CorePlugin.getDefault().getConnectionMap().get(oldName);
		
		if (oldcon!=null){
			// ccmDelim is not shown on the page, so it is taken from the stored entry.
			newcon.ccmDelim=oldcon.ccmDelim;
		}
		// Removing the entry under the old key before putting replaces it, even after a rename.
		CorePlugin.getDefault().getConnectionMap().remove(oldName);
		CorePlugin.getDefault().getConnectionMap().put(name,newcon);
		
		CMSRepositoryViewer repViewer=repView.getViewer();
		// Each view drops the entry under the old name and adds the new object; the task and
		// change-request views are updated only when an instance is open.
		repView.deleteConnection(oldcon.connectionName);

		repView.addConnection(newcon);
		repViewer.refresh(true);
		
		
		CMSTaskView taskView=UIPlugin.getTaskViewInstance();
		if (taskView!=null){
			CMSTaskViewer taskViewer=taskView.getViewer();
		
			taskView.deleteConnection(oldcon.connectionName);
			taskView.addConnection(newcon);
			taskViewer.refresh(true);
		
		}
		
		CMSChangeRequestView crView=UIPlugin.getChangeRequestViewInstance();
		if (crView!=null){

			CMSChangeRequestViewer crViewer=crView.getViewer();
		
			crView.deleteConnection(oldcon.connectionName);
			crView.addConnection(newcon);
			crViewer.refresh(true);
		}
		
	
   return true;
		
	}
	
	
	/**
	 * With no connection, an error is shown and no page is added.
	 */
	public void addPages() {
		if (connection == null) {
			MessageDialog.openError(
					UIPlugin.getDefault().getShell(),
					"Synergy",
					"Cannot show Connection properties. Error in retrieving Connection data or invalid data.");
			return;
		}
		
		setWindowTitle("Synergy Connection Properties");
		setTitleBarColor(new RGB(150,200,50));
		ImageDescriptor wizardImage = UIPlugin
				.getDefault().getImageDescriptor("images/splash.jpg");
		if (wizardImage != null)
			pageOne = new CMSRepositoryConnectionPropertiesWizardFirstPage(
					"Synergy",
					"Shows properties of Synergy Connection", wizardImage,
					connection);
		else
			pageOne = new CMSRepositoryConnectionPropertiesWizardFirstPage(
					"Synergy",
					"Shows properties of Synergy Connection", null,
					connection);
		// Must be set before the framework creates the page's controls, because initializeFields
		// and setPageIsComplete read it.
		pageOne.isClientTrusted=isClientTrusted;
		addPage(pageOne);
		setForcePreviousAndNextButtons(false);
	}	
	
	/**
	 * Always returns true, so cancelling closes the wizard.
	 */
	public boolean performCancel() {

		super.performCancel();
		return true;

	}
	
	/**
	 * Reads the environment variables by running the system's set/env command.
	 */
    public static java.util.Properties getEnvVars()
    throws Throwable 
    {

		Process p = null;
		java.util.Properties envVars = new java.util.Properties();
		Runtime r = Runtime.getRuntime();
		// Any os.name containing "windows" in lower case runs "cmd.exe /c set"; every other
		// platform runs "env".
		String OS = System.getProperty("os.name").toLowerCase();

		if (OS.indexOf("windows") > -1) {
			p = r.exec( "cmd.exe /c set" );
		}
		else {
			p = r.exec( "env" );
		}
		
		java.io.BufferedReader br = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream() ) );
		String line;
		try {
			while( (line = br.readLine()) != null ) {
				// Splitting at the first '=' keeps later ones in the value: "A=b=c" gives key "A"
				// and value "b=c"; a repeated key keeps its last value.
				int idx = line.indexOf( '=' );
				// continuation lines of multi-line values carry no key
				if (idx < 0)
					continue;
				String key = line.substring( 0, idx );
				String value = line.substring( idx+1 );
				envVars.setProperty(key, value );
			}
			// Waiting only after all output is read stops the child from blocking on a full output
			// pipe.
			p.waitFor();
		} finally {
			// The finally block closes the streams and destroys the process even when reading
			// fails.
			br.close();
			p.getOutputStream().close();
			p.getErrorStream().close();
			p.destroy();
		}
		return envVars;
	}
	
}
