/*
 * Wizard that starts a session for one registered connection by asking for its password. The
 * constructor looks the connection up in CorePlugin's connection map by its uppercased name.
 * addPages builds the single page only when that lookup produced a usable connection, and
 * performFinish copies the typed password into that connection object.
 */
package com.torlavex.synergy.integration.ui.wizards;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.RGB;

public class CMSDCStartConnectionWizard extends Wizard   {
	private CMSDCStartConnectionWizardFirstPage pageOne;
	
	String _connectionName = "";
	public CMSRegisteredConnectionNew _connection = null;
	String _userName = "";
	String _password = "";
	String _engineHost = "";
	String _databasePath = "";
	String _synergyInstallPath = "";
	String _clientHome = "";
	String _clientDatabase = "";
		
	public CMSDCStartConnectionWizard(String connectString) {
		_connectionName = connectString;
		
		_connection = constructConnection(_connectionName);
	}
	
	/**
	 * Returns null unless the map holds the uppercased name and that connection's user name,
	 * engine host, database path and install path are all non-empty. For example, a connection
	 * with an empty engineHost is rejected.
	 */
	private CMSRegisteredConnectionNew constructConnection(String connectionName){
		String str = connectionName;
		CMSRegisteredConnectionNew connection = null;

		// look up the registered connection and check it is complete
		str = str.toUpperCase();
		connection = CorePlugin.getDefault().getConnectionMap().get(str);
		if(connection==null || connection.userName.length()<=0 || connection.engineHost.length()<=0 || connection.databasePath.length()<=0 || connection.synergyInstallPath.length()<=0){
			return null;
		}
		return connection;
	}
	
	public void addPages() {
		// With no usable connection, an error is shown and no page is added.
		if(_connection == null){
			UIPlugin.showMessage("Failed to start session. Cannot identify Connection.", Message.ERROR);
			return;
		}
		
		setWindowTitle("Synergy Connection");
		setTitleBarColor(new RGB(150, 200, 50));
		// load the wizard image
		ImageDescriptor wizardImage = null;
		wizardImage = UIPlugin.getDefault().getImageDescriptor(
				"images/splash.jpg");
		if (wizardImage != null) {
			pageOne = new CMSDCStartConnectionWizardFirstPage("Synergy",
					"Starts session for "+_connection.connectionName, wizardImage, _connection);
		} else {
			pageOne = new CMSDCStartConnectionWizardFirstPage("Synergy",
					"Starts session for "+_connection.connectionName, null, _connection);
		}

		addPage(pageOne);

		setForcePreviousAndNextButtons(false);
		
	}
	
	@Override
	public boolean performCancel() {
		super.performCancel();
		return true;
	}

	public boolean performFinish() {
		if(pageOne == null || _connection == null){
			return false;
		}
		// The password is written to the connection taken from the map before it is checked, so an
		// empty entry is still stored and Finish returns false.
		_connection.password = pageOne.passwordText.getText();
		if(_connection.password.length() < 1){
			return false;
		}
		return true;
	}

}
