/*
 * Collects the details of a new Synergy connection on two wizard pages, checks them, and registers
 * the connection with the repository view. The path page is created in addPages, and the
 * connection page is reached through pathPage.getNextPage(). performFinish and canFinish both go
 * through pathPage, so addPages must run before either of them. performFinish validates the fields
 * and resolves an engine host written as %NAME% or $NAME from the process environment, which
 * getEnvVars reads. It then checks for a duplicate name and runs the integrity check. Finally it
 * adds the connection to the views on the UI thread and tries to start a session through
 * validateConnection, whose result is passed back in the validConnection field.
 */
package com.torlavex.synergy.integration.extension.dialogs.wizards;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Properties;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class CMSRepositoryConnectionWizard extends Wizard {
	/**
	 * Stays null until addPages runs; performFinish and canFinish dereference it without a null
	 * check.
	 */
	private CMSRepositoryConnectionWizardSynergyPathPage pathPage; // First page in the wizard
	public CMSRepositoryView repView; // Repository view the new connection is added to
	/**
	 * Written inside the busy-indicator Runnable in validateConnection, because an anonymous class
	 * cannot assign a local variable of the enclosing method.
	 */
	public boolean validConnection = false; // Used to store if the connection is valid or not

	/**
	 * Set by performFinish once the connection has been added to the repository view, on both the
	 * valid and the accepted-invalid paths, and never on the compatibility path.
	 */
	public CMSRegisteredConnectionNew connection = null;// Used to store Registered Connection
	public String givenDatabaseName = "" ;//Used while creating connection from compatibility file 
	/**
	 * When true, performFinish returns success right after the integrity check, without setting
	 * connection, touching any view or starting a session.
	 */
	public boolean compatibilityinvocation = false;//used to check if CompatibilityWizard is invoking CMSRepositoryConnectionWizard;
	/**
	 * Overwritten by each environment lookup in performFinish; after a dynamic host is resolved it
	 * holds the resolved host value.
	 */
	String engineHost; // Engine host resolved from an environment variable
	Properties envVariableProperties; // Environment variables of the current process
	public boolean isClientTrusted = false;
	/**
	 * The constructor.
	 */
	public CMSRepositoryConnectionWizard(CMSRepositoryView view) {
		repView = view;
	}

	/**
	 * Called when the user presses finish.
	 */
	public boolean performFinish() {
		
		// Assumes the page after the path page is the connection-details page; a different page
		// type fails the cast.
		CMSRepositoryConnectionWizardFirstPage pageOne = (CMSRepositoryConnectionWizardFirstPage) pathPage.getNextPage();	
		
		final CMSRegisteredConnectionNew newcon = new CMSRegisteredConnectionNew();
		newcon.connectionName = pageOne.connectionNameText.getText();
		newcon.userName = pageOne.userNameText.getText();
		newcon.password = pageOne.passwordText.getText();
		newcon.synergyInstallPath = pathPage.synergyInstallPathText.getText();
		newcon.databasePath = pageOne.databasePathText.getText();
		newcon.engineHost = pageOne.engineHostText.getText();
		// Defaults to false; only the %NAME% and $NAME branches below set it to true.
		newcon.dynamicEngineConfig = false;
		
		// Checks done on user input to verify that the needed data was entered
		if (newcon.connectionName.length() < 1) {
			MessageDialog.openInformation(
					UIPlugin.getDefault().getShell(),
					"Synergy",
					"Invalid entry. " +
					"You must specify a Connection Name.");
			pageOne.connectionNameText.setFocus();
			return false;
		}
		if (newcon.userName.length() < 1) {
			MessageDialog.openInformation(
					UIPlugin.getDefault().getShell(),
					"Synergy",
					"Invalid entry. " +
					"You must specify User Name.");
			pageOne.userNameText.setFocus();
			return false;
		}		
		if (newcon.synergyInstallPath.length() < 1) {
			MessageDialog.openInformation(
					UIPlugin.getDefault().getShell(),
					"Synergy",
					"Invalid entry. " +
					"You must specify Synergy Install Path.");
			pathPage.synergyInstallPathText.setFocus();
			return false;
		}
		// Only checks that the path exists; a plain file passes as well as a directory.
		File file = new File(newcon.synergyInstallPath);
		if (!file.exists()) {
			MessageDialog.openInformation(
					UIPlugin.getDefault().getShell(),
					"Synergy",
					"Invalid entry. " +
					"Synergy Install Path does not exist.");
			pathPage.synergyInstallPathText.setFocus();
			return false;
		}
		if (newcon.databasePath.length() < 1) {
			MessageDialog.openInformation(
					UIPlugin.getDefault().getShell(),
					"Synergy",
					"Invalid entry. " +
					"You must specify Database Path.");
			pageOne.databasePathText.setFocus();
			return false;
		}		
		if (newcon.engineHost.length() < 1) {
			MessageDialog.openInformation(
					UIPlugin.getDefault().getShell(),
					"Synergy",
					"Invalid entry. " +
					"You must specify Server.");
			pageOne.engineHostText.setFocus();
			return false;
		}
		// An empty password is accepted only when the first page marks the client as trusted.
		if ((newcon.password.length() < 1) && (pageOne.isClientTrusted == false)) {
			MessageDialog.openInformation(
					ExtensionPlugin.getDefault().getShell(),
					"Synergy",
					"Invalid entry. " + "You must enter a password.");
			pageOne.passwordText.setFocus();
			return false;
		}

		// Dynamic connection validation
		int engineHostLength = newcon.engineHost.length();

		// The earlier empty-host check guarantees a length of at least 1 here. For example,
		// "%CCM_HOST%" gives the variable name "CCM_HOST".
		if (((newcon.engineHost.substring(0, 1).compareTo("%")) == 0)
				&& ((newcon.engineHost.substring(
						(engineHostLength - 1), engineHostLength)).compareTo("%") == 0)) {
			///////// DYNAMIC CONNECTION - BEGIN /////////
			String variableName = newcon.engineHost.substring(1,
					engineHostLength - 1);

			try {
				// Starts a new external process on every call, so the environment is read as it is
				// when Finish is pressed.
				envVariableProperties = getEnvVars();
			} catch (Throwable e1) {
				UIPlugin.traceMessage("Unable to retrieve environment variables", this
						.getClass().getName());
				UIPlugin.logMessage("Unable to retrieve environment variables", this
						.getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage("Unable to retrieve environment variables",
						Message.ERROR);
				return false;
			}

			// The key must match the variable name exactly as the listing command prints it.
			engineHost = envVariableProperties.getProperty(variableName);

			if (engineHost == null) {
				UIPlugin.traceMessage("Unable to retrieve environment variables. Check that an environment variable with the specified key exists.",
						this.getClass().getName());
				UIPlugin.logMessage("Unable to retrieve environment variables. Check that an environment variable with the specified key exists.",
								this.getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage("Unable to retrieve environment variables. Check that an environment variable with the specified key exists.",
								Message.ERROR);
				return false;
			}

			// The reference such as "%CCM_HOST%" is kept in dynamicEngineHost, while engineHost
			// receives the resolved value.
			newcon.dynamicEngineHost = newcon.engineHost;//keep the original variable reference
			newcon.engineHost = engineHost;

			newcon.dynamicEngineConfig = true;
			
			///////// DYNAMIC CONNECTION - END /////////
		}

		// Runs after the %...% branch and tests the possibly resolved value. For example,
		// "$CCM_HOST" looks up "CCM_HOST"; a resolved value that itself starts with "$" would be
		// resolved a second time.
		if (newcon.engineHost.startsWith("$")) {
			
			///////// DYNAMIC CONNECTION - BEGIN /////////
			String variableName = newcon.engineHost.substring(1);

			try {
				envVariableProperties = getEnvVars();
			} catch (Throwable e1) {
				UIPlugin.traceMessage("Unable to retrieve environment variables", this
						.getClass().getName());
				UIPlugin.logMessage("Unable to retrieve environment variables", this
						.getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage("Unable to retrieve environment variables",
						Message.ERROR);
				return false;
			}

			engineHost = envVariableProperties.getProperty(variableName);

			if (engineHost == null) {
				UIPlugin.traceMessage("Unable to retrieve environment variables. Check that an environment variable with the specified key exists.",
						this.getClass().getName());
				UIPlugin.logMessage("Unable to retrieve environment variables. Check that an environment variable with the specified key exists.",
								this.getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage("Unable to retrieve environment variables. Check that an environment variable with the specified key exists.",
								Message.ERROR);
				return false;
			}

			newcon.dynamicEngineHost = newcon.engineHost;//keep the original variable reference
			newcon.engineHost = engineHost;

			newcon.dynamicEngineConfig = true;
			
			///////// DYNAMIC CONNECTION - END /////////
		}

		// Check if the new connection already exists
		String name = newcon.connectionName;
		// The connection map is looked up with the upper-cased name.
		name = name.toUpperCase();
		CMSRegisteredConnectionNew tempcon = CorePlugin.getDefault()
		    .getConnectionMap().get(name);
		if (tempcon != null) {
			MessageDialog.openInformation(
					UIPlugin.getDefault().getShell(),
					"Synergy",
					"The Synergy Connection '" + newcon.connectionName +
					"' already exists. Choose a different name.");
			pageOne.connectionNameText.setFocus();
			return false;
		}
		// The first connection registered while the map is empty becomes the default.
		if (CorePlugin.getDefault().getConnectionMap().size() < 1) {
			newcon.isDefault = true;
		}
		if (pageOne.savePasswordCheck.getSelection()) {
			newcon.savePassword = true;
		} else {
			newcon.savePassword = false;
		}
		newcon.ccmDelim = "-";

		// Check validity of the user entry for the new connection
		int integrityOK = 0;
		try {
			// A result of 0 means the entry passed; any other value leads to the keep-anyway
			// question below. A CmsException only refocuses the name field, and no message is
			// shown here.
			integrityOK = UIPlugin.getDefault().checkIntegrity(newcon);
		} catch (CmsException e) {
			pageOne.connectionNameText.setFocus();
			return false;
		}
		
		if (compatibilityinvocation){
			//Dont perform validations
			return true;
		}
		
		if (integrityOK == 0) { //if cmconf is valid
			connection = newcon;
			// syncExec runs the block on the UI thread and waits for it. The repository view is
			// fetched from UIPlugin if none was passed in, so it must be added before
			// validateConnection looks the connection up by name.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					if (repView == null) {
						repView = UIPlugin.getRepositoryViewInstance();
					}
					if (repView != null) {
						repView.addConnection(newcon);
					} else {
						UIPlugin.reportMessage(
								"Cannot refresh Synergy Repository view. " +
								"Please refresh manually.",Message.WARNING);
					}	
				}
			});		

			// Check if Connection is valid
			if ((validateConnection(newcon) == false)
					&& (MessageDialog.openQuestion( //cannot connect and user doesnt want to keep
							UIPlugin.getDefault().getShell(), "Synergy",
							"Unable to connect to Synergy Connection '"
									+ newcon.connectionName
									+ "'. Do you want to keep this Connection?") == false)) {
				// Reached only when the session failed to start and the user declined to keep the
				// connection. The connection is removed from the view again, and the wizard still
				// closes with true. Only the task view is refreshed on this path.
				if (repView != null) {
					repView.cleanConnection(newcon.connectionName);
				}
				CMSTaskView tv = UIPlugin.getTaskViewInstance();
				if (tv != null) {
					tv.updateConnection();
				}
				return true;
			}
		} else {
			// Answering No keeps the wizard open; answering Yes registers the connection without a
			// session check.
			if (MessageDialog.openQuestion(
					UIPlugin.getDefault().getShell(), "Synergy",
					"The connection you are trying to create did not pass the validation. Do you still want to create it?") == false) {
				return false;
			}
			connection = newcon;
			
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					if (repView == null) {
						repView = UIPlugin.getRepositoryViewInstance();
					}
					if (repView != null) {
						repView.addConnection(newcon);
					} else {
						UIPlugin.reportMessage(
								"Cannot refresh Synergy Repository view. " +
								"Please refresh manually.",Message.WARNING);
					}	
				}
			});				
		}
		
		// Every path that keeps the connection ends here, so both the task and change-request
		// views pick up the new connection.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				CMSTaskView tv = UIPlugin.getTaskViewInstance();
				if (tv != null) {
					tv.updateConnection();
				}
				CMSChangeRequestView cv = UIPlugin.getChangeRequestViewInstance();
				if (cv != null) {
					cv.updateConnection();
				}
			
			}
		});		
		return true;
	}

	/**
	 * Gets the API object registered under the connection's name and tries to start a session. It
	 * returns true only if start returns true; a lookup failure, a CmsException or a
	 * BlankPasswordException all give false and are reported.
	 */
	private boolean validateConnection(final CMSRegisteredConnectionNew mycon) {
		CMApi api = null;
		try {
			api = UIPlugin.getCCMObject(mycon.connectionName);
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);	
			UIPlugin.reportMessage(e.toString(),Message.ERROR);
			validConnection = false;
			return validConnection;
		}
		final CMApi finalapi = api;
		validConnection = false;
		final String connectionName = mycon.connectionName;
		// showWhile runs the Runnable synchronously on the calling thread with a busy cursor, so
		// validConnection is final when it returns.
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
			public void run() {
				try {
					if (finalapi.start(connectionName)) {
						validConnection = true;
					} else {
						validConnection = false;
					}
				} catch (CmsException e) {
					UIPlugin.traceMessage(
							"Failed to validate connection "+ 
							connectionName +". " +
							e.toString(),
							this.getClass().getName());
					UIPlugin.logMessage(
							"Failed to validate connection "+ 
							connectionName +". " +
							e.toString(),
							this.getClass().getName(), Message.ERROR);
					UIPlugin.reportMessage(
							"Failed to validate connection "+ 
							connectionName +". " +
							e.toString(),
							Message.ERROR);
					validConnection = false;
				} catch (BlankPasswordException e) {
					UIPlugin.traceMessage(
							"Failed to validate connection "+ 
							connectionName +". " +
							e.toString(),
							this.getClass().getName());
					UIPlugin.logMessage(
							"Failed to validate connection "+ 
							connectionName +". " +
							e.toString(),
							this.getClass().getName(), Message.ERROR);
					UIPlugin.reportMessage(
							"Failed to validate connection "+ 
							connectionName +". " +
							e.toString(),
							Message.ERROR);
					validConnection = false;
				}
			}
		});
				
		return validConnection;
	}
	
	/**
	 * Sets up the wizard window and adds the Synergy install path page.
	 */
	public void addPages() {
		setWindowTitle("New Synergy Connection");
		setTitleBarColor(new RGB(150, 200, 50));
		// The page is built the same way whether or not the image was found; a missing image just
		// passes null.
		ImageDescriptor wizardImage = UIPlugin.getDefault().getImageDescriptor("images/splash.jpg");
		if (wizardImage != null) {
			pathPage = new CMSRepositoryConnectionWizardSynergyPathPage("Synergy", "Creates and validates a new Synergy Connection", wizardImage);
		}
		else {
			pathPage = new CMSRepositoryConnectionWizardSynergyPathPage("Synergy", "Creates and validates a new Synergy Connection", null);
		}			
		addPage(pathPage);
		// Only the path page is added here, so the Next and Previous buttons are forced so the
		// user can reach the connection page that follows it.
		setForcePreviousAndNextButtons(true);
	}

	public boolean performCancel() {
		// Always returns true, so cancelling closes the wizard whatever the base class returns.
		super.performCancel();
		return true;
	}
	
	/**
	 * Reads the environment variables of the current process by running the
	 * platform's environment listing command.
	 * 
	 * @return the environment variables as properties
	 * @throws Throwable if the command cannot be run or read
	 */
	public static Properties getEnvVars() throws Throwable {
		Process p = null;
		Properties envVars = new Properties();
		Runtime r = Runtime.getRuntime();
		String OS = System.getProperty("os.name").toLowerCase();
		// An os.name containing "windows" selects the Windows shell's set command; any other name
		// is treated as Unix and runs env.
		if (OS.indexOf("windows") > -1) {
			p = r.exec("cmd.exe /c set");
		} else { // otherwise assume Unix and use env
			p = r.exec("env");
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(p
				.getInputStream()));
		String line;
		try {
		while ((line = br.readLine()) != null) {
			// Splits at the first '=' only, so values may contain '='. For example, "OPTS=a=b"
			// gives the key OPTS and the value "a=b"; lines without '=' are skipped.
			int idx = line.indexOf('=');
			if (idx < 0) {
				// continuation of a multi-line value
				continue;
			}
			String key = line.substring(0, idx);
			String value = line.substring(idx + 1);
			envVars.setProperty(key, value);
		}
		} finally {
			// Runs even when reading fails, closing all three process streams and destroying the
			// process.
			br.close();
			p.getOutputStream().close();
			p.getErrorStream().close();
			p.destroy();
		}
		return envVars;
	}
	public boolean canFinish(){
		// Finish is enabled only when a page follows the path page and that page reports itself
		// complete; the state of the path page itself is not checked.
		if (pathPage.getNextPage() != null && pathPage.getNextPage().isPageComplete()){
			return true;
		}
		else{
			return false;	
		}
	}
}
