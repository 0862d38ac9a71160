/*
 * Gathers new-project details from one page and, on Finish, creates the project through the
 * session API. performFinish first needs UIPlugin.forceDefTask to return a nonzero value, then
 * obtains the CMApi for the connection. Inside a busy indicator it then reads the page widgets,
 * writes the description to a temporary file, fetches the delimiter and calls createProject. Every
 * failure inside the runnable reports a message, deletes the temporary file and clears bresult,
 * which performFinish returns. addPages must have created pageOne before performFinish reads its
 * widgets.
 */
package com.torlavex.synergy.integration.ui.wizards;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMUtil;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.RGB;

public class CMSNewProjectWizard extends Wizard {

	private int pageFlg = 0;
	private CMSNewProjectWizardFirstPage pageOne;
	/**
	 * Outcome of performFinish; the Runnable in performFinish writes it and performFinish returns
	 * it.
	 */
	private boolean bresult = false;
	public String _connectionName = "";
	public boolean canChangeConnection = false;

	/**
	 * The name given here is only a starting value; performFinish overwrites projectName with the
	 * page's text.
	 */
	public CMSNewProjectWizard(String connectionName, String name) {
		_connectionName = connectionName;
		projectName = name;

		BusyIndicator.showWhile(null, new Runnable() {
			public void run() {
				pageFlg = 1;
			}
		});
	}

	String projectName = "";
	
	/**
	 * this wizard will try to create a new project
	 * with the connection name, project name, project version
	 */
	public boolean performFinish() {
		int force = 0;
		// forceDefTask is called again while it returns 0. A result of -1, or -1 set after a
		// CmsException, stops with false. Any other value breaks out. Example: 0, then 1 makes two
		// calls and then continues.
		do {
			if (force != 0) {
				if (force == -1) {
					UIPlugin.reportMessage("You must set the default task to create a project.",
							Message.ERROR);
					return false;
				} else
					break;
			}
			try {
				force = UIPlugin.forceDefTask(_connectionName);
			} catch (CmsException e) {
				UIPlugin.logMessage(e.toString(), getClass().getName(),
						Message.ERROR);
				UIPlugin.reportMessage("Cannot get Synergy Task.",
						Message.ERROR);
				force = -1;
			}
		} while (true);
		// Starts true and is cleared inside the runnable on failure. BusyIndicator runs the
		// runnable on this thread before showWhile returns, so the closing return sees the final value.
		bresult = true;
		CMApi api = null;
		try {
			// If no API object can be obtained, the method fails before any widget is read or any
			// temporary file is created.
			api = UIPlugin.getCCMObject(_connectionName);
		} catch (CmsException e1) {
			UIPlugin.logMessage(e1.toString(), getClass().getName(),
					Message.ERROR);

			UIPlugin.reportMessage(e1.toString(), Message.ERROR);
			return false;
		}
		// api is assigned twice, so it is not effectively final; the anonymous Runnable can
		// capture only this final copy.
		final CMApi finalapi = api;
		
		BusyIndicator.showWhile(null, new Runnable() {
            public void run() {
				
		projectName = pageOne.projectNameText.getText();
		String _version = pageOne.projectVersionText.getText();
		String _release = pageOne.releaseCombo.getText();
		String _purpose = pageOne.purposeCombo.getText();
		String _platform = pageOne.platformCombo.getText();
		String _desc = pageOne.descriptionText.getText();
		// The full combo texts are remembered for next time, before the purpose is trimmed below.
		UIPlugin.sessiondata.lastUsedPlatform = _platform;
		UIPlugin.sessiondata.lastUsedRelease = _release;
		UIPlugin.sessiondata.lastUsedPurpose = _purpose;
		// Text from the first "(" onward is dropped. Example: "Testing (shared)" becomes
		// "Testing".
		int ind = _purpose.indexOf("(");
		if (ind > -1) {
			_purpose = _purpose.substring(0, ind);
			_purpose = _purpose.trim();
		}
		File dfile = null;
		String delim,out;

		try {
			// The description is passed to createProject as a file path. Every exit after this
			// point deletes the file.
			dfile = File.createTempFile("ccm", "wsad");
			CMUtil.writeFile(dfile.toString(), _desc, false);
		} catch (IOException e1) {
			UIPlugin
					.traceMessage(
							"Cannot create file to pass description to update task operation.",
							getClass().getName());
			UIPlugin
					.reportMessage(
							"Cannot create file to pass description to update task operation.",
							Message.ERROR);
			if (dfile != null)
				dfile.delete();
			bresult = false;
			return;
		} catch (CmsException e1) {
			UIPlugin
					.traceMessage(
							"Cannot create file to pass description to update task operation.",
							getClass().getName());
			UIPlugin
					.reportMessage(
							"Cannot create file to pass description to update task operation.",
							Message.ERROR);
			dfile.delete();
			bresult = false;
			return;
		}
		String strmsg = "";
		try {
			// The delimiter joins name and version in the message and is also passed to
			// createProject. Example: if the delimiter were "~", project core version 2 would be
			// reported as "core~2".
			delim = CorePlugin.getDelimiter(_connectionName);
		} catch (CmsException e1) {
			strmsg = "Cannot get delimiter. ";
			UIPlugin.traceMessage(strmsg + e1.toString(), getClass().getName());
			UIPlugin.reportMessage(strmsg + "See log for details.",
					Message.ERROR);
            UIPlugin.logMessage(strmsg + e1.toString(), getClass().getName(), Message.ERROR);
			dfile.delete();
			bresult = false;
			return;

		} catch (BlankPasswordException e1) {
			strmsg = "Cannot get delimiter. ";
			UIPlugin.traceMessage(strmsg + e1.toString(), getClass().getName());
			UIPlugin.reportMessage(strmsg + "See log for details.",
					Message.ERROR);
            UIPlugin.logMessage(strmsg + e1.toString(), getClass().getName(), Message.ERROR);
			dfile.delete();
			bresult = false;
			return;
		}

		try {
			UIPlugin.reportMessage("Creating project " + projectName
					+ delim + _version + ", Release: "
					+ _release + ", Purpose: " + _purpose
					+ ", Platform: " + _platform,
					Message.INFORMATION);
			out = finalapi.createProject(_connectionName, projectName,
					delim, _version, _release, _purpose,
					_platform, dfile.toString());
		} catch (CmsException e1) {

			strmsg = "Error in creating project. " + e1.toString();
			// When the error text contains this phrase, a dialog also shows it, and the method
			// then fails as for any other error.
			if (strmsg.indexOf("Project of same") >= 0) // project already exists
			{
				MessageDialog
						.openInformation(
								UIPlugin.getDefault().getShell(),
								"Synergy",
								strmsg);
			}
			UIPlugin.traceMessage(strmsg, getClass().getName());
			UIPlugin.reportMessage(strmsg, Message.ERROR);
            UIPlugin.logMessage(strmsg, getClass().getName(), Message.ERROR);
			dfile.delete();
			bresult = false;
			return;
		} catch (BlankPasswordException e1) {
			strmsg = "Error in creating project. ";
			UIPlugin.traceMessage(strmsg, getClass().getName());
			UIPlugin.reportMessage(strmsg + "See log for details.",
					Message.ERROR);
            UIPlugin.logMessage(strmsg + e1.toString(), getClass().getName(), Message.ERROR);
			dfile.delete();
			bresult = false;
			return;
		}
		dfile.delete();
		// No separator is added between out and the fixed text.
		UIPlugin.reportMessage(out + "See log for details.", Message.INFORMATION);
            }
		 });

		return bresult;
	} /* End of the performFinish mthod */

	/**
	 * Adding the page to the wizard
	 */
	public void addPages() {
		// The page is built the same way with or without the image, and receives a null descriptor
		// when the image is missing.
		setTitleBarColor(new RGB(150, 200, 50));
		ImageDescriptor wizardImage = UIPlugin.getDefault().getImageDescriptor(
				"images/splash.jpg");
		if (wizardImage != null)
			pageOne = new CMSNewProjectWizardFirstPage("Synergy",
					"Create new project", wizardImage, _connectionName);
		else
			pageOne = new CMSNewProjectWizardFirstPage("Synergy",
					"Create new project", null, _connectionName);
		addPage(pageOne);
		// With a single page and no forcing, JFace shows no Back or Next buttons.
		setForcePreviousAndNextButtons(false);

	}

	@Override
	public boolean performCancel() {
		// Always returns true, so Cancel always closes the wizard.
		super.performCancel();
		return true;
	}

}
