/*
 * A single-page JFace wizard that shows the properties of a Synergy object or project and writes
 * the user's edits back to the server. addPages builds the page, and performFinish reads it, so
 * performFinish depends on addPages having created the page. On finish, modifyProject or
 * modifyObject compares each edited field on the page with the original value held by the page,
 * and sends only the changed attributes through the CMApi for the connection. The first failure
 * reports an error and returns, so attributes already sent stay changed and later ones are not
 * attempted. Callers read back the public results refreshOnReturn, _newversion and _projectName.
 */
package com.torlavex.synergy.integration.ui.wizards;

import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.model.CMSViewElement;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.RGB;

/**
 * Implements the properties wizard
 */
public class CMSObjectPropertiesWizard extends Wizard {

	/**
	 * Chooses the path at finish: true sends edits through the project calls of modifyProject,
	 * false through the object calls of modifyObject.
	 */
	public boolean isProject = false;
	/**
	 * Created in addPages and read in performFinish and both modify methods; the page holds both
	 * the edited widgets and the original values they are compared against.
	 */
	private CMSObjectPropertiesWizardFirstPage pageOne;
	/**
	 * Resource refreshed after an object edit; addPages also uses it to find the project's
	 * connection when no connection name was given.
	 */
	IResource _res = null;
	/**
	 * When both iproject and cmsres are set, successful project edits are copied into cmsres and
	 * saved for this project through TeamPlugin.storeProjectDetails.
	 */
	public IProject iproject = null;
	public CMSResource cmsres = null;
	CMSViewElement _rel = null;
	String fourPartName ="";
	/**
	 * Names the server connection used for every API call; if it is empty, addPages fills it from
	 * the project details of _res.
	 */
	public String _connectionName = "";
	boolean noresource = false;
	/**
	 * Set only after a version change succeeds in modifyObject, so it stays empty when the version
	 * was unchanged or the update failed.
	 */
	public String _newversion = "";
	/**
	 * Copied from the page's name label on finish, whether or not any attribute update later
	 * succeeds.
	 */
	public String _projectName = "";
	/**
	 * Set once a release, version, comment, platform or purpose update goes through, so a caller
	 * can tell whether to reload its view.
	 */
	public boolean refreshOnReturn = false;
	
	/**
	 * Instantiate Properties Wizard for a project or object
	 * @param connectionName : connection used to retrieve and modify properties
	 * @param inFourPartName : four part name of the object
	 * @param project : true if the object is a project
	 */
	public CMSObjectPropertiesWizard(String connectionName,  String inFourPartName, boolean project) {
		// Stores only the inputs; the page and the API handle are created later, in addPages and
		// in the modify methods.
		_res = null;
		fourPartName = inFourPartName;
		isProject = project;
		_connectionName = connectionName;
	}

	/**
	 * Perform Finish method
	 */
	public boolean performFinish() {
		// Returns true even when an update fails, so the wizard closes either way; failures reach
		// the user only through UIPlugin messages.
		_projectName = pageOne.nameLabelValue.getText();
		if (isProject)
			modifyProject();
		else 
			modifyObject();
		return true;
	}

	/**
	 * Modify non-project object
	 */
	void modifyObject() {
		CMApi api = null;
		String fpname = pageOne.getFourPartName();
		String attributeName = "";
		String attributeValue = "";
		String newrelease = pageOne.releaseCombo.getText();
		try {
			// If no API handle can be obtained for the connection, nothing is changed and the
			// method ends here.
			api = UIPlugin.getCCMObject(_connectionName);
		} catch (CmsException e1) {
			UIPlugin.logMessage(e1.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e1.toString(), Message.ERROR);
			return;
		}
		// Each attribute is sent only when its new text differs from the value the page loaded, so
		// an untouched field costs no server call.
		if (newrelease.compareTo(pageOne.release) != 0) {
			attributeName = "release";
			attributeValue = newrelease;
			try {
				// Choosing "Any" deletes the attribute from the object instead of storing "Any" as
				// its value.
				if ( newrelease.compareTo("Any") == 0) {
					api.deleteObjectAttribute( _connectionName, attributeName, fpname);
				}
				else {
					api.modifyAttrValue(_connectionName, attributeName, attributeValue, fpname);
					UIPlugin.reportMessage("Modified " + attributeName, Message.INFORMATION);
				}
				refreshOnReturn = true;
			} catch (CmsException e) {
				UIPlugin.reportMessage("Cannot modify release value. See log for more details.", Message.ERROR);
				UIPlugin.logMessage("Cannot modify release value. " + e.toString(),
						this.getClass().getName(), Message.ERROR);				
				// Returning here skips every later attribute and the final refresh, but leaves the
				// release change already made.
				return;

			} catch (BlankPasswordException e) {
				UIPlugin.reportMessage("Cannot modify release value. See log for more details.", Message.ERROR);
				UIPlugin.logMessage("Cannot modify release value. " + e.toString(),
						this.getClass().getName(), Message.ERROR);				
				return;
			}
		}
		String newcomment = pageOne.commentsText.getText();
		if (newcomment.compareTo(pageOne._comment) != 0) {
			attributeName = "comment";
			attributeValue = newcomment;
			// The comment is sent on one line: for example "line one\r\nline two" becomes "line
			// one  line two", with one space for each of the two break characters.
			attributeValue = attributeValue.replace('\n', ' ');
			attributeValue = attributeValue.replace('\r', ' ');
			try {
				api.modifyAttrValue(_connectionName, attributeName, attributeValue, fpname);
				UIPlugin.reportMessage("Modified " + attributeName, Message.INFORMATION);
			} catch (CmsException e) {
				UIPlugin.reportMessage("Cannot modify comment value. See log for more details.", Message.ERROR);
				UIPlugin.logMessage("Cannot modify comment value. " + e.toString(),
						this.getClass().getName(), Message.ERROR);				
				return;

			} catch (BlankPasswordException e) {
				UIPlugin.reportMessage("Cannot modify comment value. See log for more details.", Message.ERROR);
				UIPlugin.logMessage("Cannot modify comment value. " + e.toString(),
						this.getClass().getName(), Message.ERROR);				
				return;
			}
		}
		String newPlatform = pageOne.platformCombo.getText();
		if (newPlatform.compareTo(pageOne.platform) != 0) {
			attributeName = "platform";
			attributeValue = newPlatform;
			try {
				if (newPlatform.compareTo("Any") == 0) {
					api.deleteObjectAttribute( _connectionName, attributeName, fpname);
				}
				else {
					api.modifyAttrValue( _connectionName, attributeName, attributeValue, fpname);
					UIPlugin.reportMessage("Modified " + attributeName, Message.INFORMATION);
				}
			} catch (CmsException e) {
				UIPlugin.reportMessage("Cannot modify platform value. See log for more details.", Message.ERROR);
				UIPlugin.logMessage("Cannot modify platform value. " + e.toString(),
						this.getClass().getName(), Message.ERROR);				
				return;

			} catch (BlankPasswordException e) {
				UIPlugin.reportMessage("Cannot modify platform value. See log for more details.", Message.ERROR);
				UIPlugin.logMessage("Cannot modify platform value. " + e.toString(),
						this.getClass().getName(), Message.ERROR);				
				return;
			}
		}
		boolean newisproduct = pageOne.isProduct.getSelection();
		// The checkbox state is stored as the text "TRUE" or "FALSE" rather than as a boolean.
		if (newisproduct != pageOne._isproduct) {
			attributeName = "is_product";
			if ( newisproduct )
				attributeValue = "TRUE";
			else
				attributeValue = "FALSE";
			try {
				api.modifyAttrValue( _connectionName, attributeName, attributeValue, fpname);
				UIPlugin.reportMessage("Modified " + attributeName, Message.INFORMATION);
			}
			catch(Exception e) { 
				UIPlugin.reportMessage("Cannot modify is_product value. " + e.toString(), Message.ERROR);
				return;				
			}
		}
		String newversion = pageOne.versionText.getText();
		if (newversion.compareTo(pageOne._version) != 0) {
			attributeName = "version";
			attributeValue = newversion;
			try {
				api.modifyAttrValue( _connectionName, attributeName, attributeValue, fpname);
				UIPlugin.reportMessage("Modified " + attributeName, Message.INFORMATION);
			} catch (CmsException e) {
				UIPlugin.reportMessage("Cannot modify version value. See log for more details.", Message.ERROR);
				UIPlugin.logMessage("Cannot modify version value. " + e.toString(),
						this.getClass().getName(), Message.ERROR);				
				return;
			} catch (BlankPasswordException e) {
				UIPlugin.reportMessage("Cannot modify version value. See log for more details.", Message.ERROR);
				UIPlugin.logMessage("Cannot modify version value. " + e.toString(),
						this.getClass().getName(), Message.ERROR);				
				return;
			}
			// Both results are set only after the server call returns, since a failure exits in
			// the catch blocks above.
			refreshOnReturn = true;
			_newversion = newversion;
		}

		// Reached only when no step returned early; the single resource is narrowed to its
		// lowest-level resources before refreshing.
		if (_res != null) {
			IResource[] resset = new IResource[1];
			resset[0] = _res;
			if (resset.length > 0) {
				ArrayList<IResource> lowlist = UIPlugin.getLowestLevelResources(resset);
				UIPlugin.refreshResource( lowlist.toArray(new IResource[lowlist.size()]));
			}
		}
	}
	
	/**
	 * Modify project
	 */
	void modifyProject() {
		CMApi api = null;
		String fpname = pageOne.getFourPartName();
		String attributeName = "";
		String attributeValue = "";
		String newrelease = pageOne.releaseCombo.getText();
		try {
			// Same connection lookup as in modifyObject: without an API handle, no project
			// attribute is touched.
			api = UIPlugin.getCCMObject(_connectionName);
		} catch (CmsException e1) {
			UIPlugin.logMessage(e1.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e1.toString(), Message.ERROR);
			return;
		}
		if (newrelease.compareTo(pageOne.release) != 0) {
			attributeName = "release";
			attributeValue = newrelease;
			// The "apply" checkbox decides whether true is passed as the last argument of the
			// project attribute calls; otherwise false is passed.
			if ( pageOne.applyRelease.getSelection() ) {
				try {
					if ( newrelease.compareTo("Any") == 0) {
						api.deleteProjectAttribute( _connectionName, attributeName, fpname, true);
					}
					else {
						api.modifyProjectAttrValue(_connectionName, attributeName, attributeValue, fpname, true);
						UIPlugin.reportMessage("Modified " + attributeName, Message.INFORMATION);
					}

					// Keeps the locally saved project details in step with the server by storing
					// the new release; after a delete this stores "Any".
					if ( this.cmsres != null && iproject != null ) {
						cmsres.release = attributeValue;
						TeamPlugin.storeProjectDetails(iproject, cmsres);
					}

				} catch (CmsException e) {
					String errorString = "";
					UIPlugin.reportMessage("Cannot modify release value. See log for more details.", Message.ERROR);
					// The server's error text is searched for "Attribute modify failed" to show an
					// extra, focused hint about the subproject's working state.
					if (e.toString().indexOf("Attribute modify failed") >= 0 ) {
						errorString = "Unable to modify subproject release value. Make sure that the subproject is in working state.";
						UIPlugin.reportMessageWithFocus(errorString, Message.ERROR);
					} 					
					UIPlugin.logMessage("Cannot modify release value. " + e.toString(),
							this.getClass().getName(), Message.ERROR);				
					return;

				} catch (BlankPasswordException e) {
					UIPlugin.reportMessage("Cannot modify release value. See log for more details.", Message.ERROR);
					UIPlugin.logMessage("Cannot modify release value. " + e.toString(),
							this.getClass().getName(), Message.ERROR);				
					return;
				}
			}
			else {
				try {
					if ( newrelease.compareTo("Any") == 0) {
						api.deleteProjectAttribute( _connectionName, attributeName, fpname, false);
					}
					else {
						api.modifyProjectAttrValue(_connectionName, attributeName, attributeValue, fpname, false);
						UIPlugin.reportMessage("Modified " + attributeName, Message.INFORMATION);
					}
					if ( this.cmsres != null && iproject != null ) {
						cmsres.release = attributeValue;
						TeamPlugin.storeProjectDetails(iproject, cmsres);
					}

				} catch (CmsException e) {
					UIPlugin.reportMessage("Cannot modify release value. See log for more details.", Message.ERROR);
					UIPlugin.logMessage("Cannot modify release value. " + e.toString(),
							this.getClass().getName(), Message.ERROR);				
					return;

				} catch (BlankPasswordException e) {
					UIPlugin.reportMessage("Cannot modify release value. See log for more details.", Message.ERROR);
					UIPlugin.logMessage("Cannot modify release value. " + e.toString(),
							this.getClass().getName(), Message.ERROR);				
					return;
				}
			}
			// Set after either branch succeeds; both branches return on failure, so this line is
			// reached only on success.
			refreshOnReturn = true;
		}
		String newcomment = pageOne.commentsText.getText();
		if (newcomment.compareTo(pageOne._comment) != 0) {
			attributeName = "comment";
			attributeValue = newcomment;
			attributeValue = attributeValue.replace('\n', ' ');
			attributeValue = attributeValue.replace('\r', ' ');
			try {
				// Comment updates always pass false, because the page has no apply checkbox for
				// the comment.
				api.modifyProjectAttrValue(_connectionName, attributeName, attributeValue, fpname, false);
				UIPlugin.reportMessage("Modified " + attributeName, Message.INFORMATION);
				if ( this.cmsres != null && iproject != null ) {
					cmsres.description = attributeValue;
					TeamPlugin.storeProjectDetails(iproject, cmsres);
				}

			} catch(Exception e) { 
				UIPlugin.reportMessage("Cannot modify comment value. " + e.toString(), Message.ERROR);
				return;				
			}
			refreshOnReturn = true;
		}
		String newPlatform = pageOne.platformCombo.getText();
		if (newPlatform.compareTo(pageOne.platform) != 0) {
			attributeName = "platform";
			attributeValue = newPlatform;
			// Same pattern as release: the applyPlatform checkbox selects true or false for the
			// API calls, and "Any" deletes the attribute.
			if ( pageOne.applyPlatform.getSelection()) {
				try {
					if ( newPlatform.compareTo("Any") == 0) {
						api.deleteProjectAttribute( _connectionName, attributeName, fpname, true);
						UIPlugin.reportMessage("Deleted " + attributeName, Message.INFORMATION);
					}
					else {
						api.modifyProjectAttrValue(_connectionName, attributeName, attributeValue, fpname, true);
						UIPlugin.reportMessage("Modified " + attributeName, Message.INFORMATION);
					}
					// Saves the cached project details for the project after the platform update.
					if ( this.cmsres != null && iproject != null ) {
						TeamPlugin.storeProjectDetails(iproject, cmsres);
					}

				} catch (CmsException e) {
					String errorString = "";
					if (e.toString().indexOf("Attribute modify failed") >= 0 ) {
						errorString = "Unable to modify subproject platform value. Make sure that the subproject is in working state.";
						UIPlugin.reportMessageWithFocus(errorString, Message.ERROR);
					} 
					UIPlugin.reportMessage("Cannot modify platform value. See log for more details.", Message.ERROR);
					UIPlugin.logMessage("Cannot modify platform value. " + e.toString(),
							this.getClass().getName(), Message.ERROR);				
					return;
				} catch (BlankPasswordException e) {
					UIPlugin.reportMessage("Cannot modify platform value. See log for more details.", Message.ERROR);
					UIPlugin.logMessage("Cannot modify platform value. " + e.toString(),
							this.getClass().getName(), Message.ERROR);				
					return;
				}
				refreshOnReturn = true;
			}
			else {
				try {
					if ( newPlatform.compareTo("Any") == 0) {
						api.deleteProjectAttribute( _connectionName, attributeName, fpname, false);
						UIPlugin.reportMessage("Deleted " + attributeName, Message.INFORMATION);
					}
					else {
						api.modifyProjectAttrValue(_connectionName, attributeName, attributeValue, fpname, false);
						UIPlugin.reportMessage("Modified " + attributeName, Message.INFORMATION);
					}
					if ( this.cmsres != null && iproject != null ) {
						TeamPlugin.storeProjectDetails(iproject, cmsres);
					}

				} catch (CmsException e) {
					UIPlugin.reportMessage("Cannot modify platform value. See log for more details.", Message.ERROR);
					UIPlugin.logMessage("Cannot modify platform value. " + e.toString(),
							this.getClass().getName(), Message.ERROR);				
					return;

				} catch (BlankPasswordException e) {
					UIPlugin.reportMessage("Cannot platform release value. See log for more details.", Message.ERROR);
					UIPlugin.logMessage("Cannot modify platform value. " + e.toString(),
							this.getClass().getName(), Message.ERROR);				
					return;
				}
				refreshOnReturn = true;
			}
		}
		String newpurpose = pageOne.purposeCombo.getText();
		// The purpose differs from the other attributes: it is set through modifyProjectPurpose,
		// and "Any" has no special meaning here.
		if (newpurpose.compareTo(pageOne.purpose) != 0) {
			// Strip any trailing description in parentheses
			int ind = newpurpose.indexOf("(");
			// For example, "Integration Testing (int)" has "(" at index 20, which gives
			// "Integration Testing " and, after the trim, "Integration Testing"; a "(" at index 0
			// is left in place because ind must be greater than 0.
			if ( ind > 0) 
				newpurpose = newpurpose.substring(0, ind);
			newpurpose = newpurpose.trim();
			// With applyPurpose selected, a CmsException containing "Attribute modify failed" also
			// gets a focused hint, as for release and platform.
			if ( pageOne.applyPurpose.getSelection() ) {
				try {
					api.modifyProjectPurpose(_connectionName, newpurpose, fpname, true);
					UIPlugin.reportMessage("Project purpose changed to " + newpurpose, Message.INFORMATION);
					if ( this.cmsres != null && iproject != null ) {
						cmsres.projectPurpose = newpurpose;
						TeamPlugin.storeProjectDetails(iproject, cmsres);
					}
				} catch (CmsException e) {
					String errorString = "";
					if (e.toString().indexOf("Attribute modify failed") >= 0 ) {
						errorString = "Unable to modify purpose value. Make sure that the subproject is in working state.";
						UIPlugin.reportMessageWithFocus(errorString, Message.ERROR);
					} 					
					UIPlugin.reportMessage("Cannot modify purpose value. See log for more details.", Message.ERROR);
					UIPlugin.logMessage("Cannot modify purpose value. " + e.toString(),
							this.getClass().getName(), Message.ERROR);				
					return;
				} catch (BlankPasswordException e) {
					UIPlugin.reportMessage("Cannot purpose release value. See log for more details.", Message.ERROR);
					UIPlugin.logMessage("Cannot purpose purpose value. " + e.toString(),
							this.getClass().getName(), Message.ERROR);				
					return;
				}
				refreshOnReturn = true;
			}
			else {
				try {
					// Without applyPurpose, the CmsException text is shown directly to the user
					// instead of pointing to the log.
					api.modifyProjectPurpose(_connectionName, newpurpose, fpname, false);
					UIPlugin.reportMessage("Project purpose changed to " + newpurpose, Message.INFORMATION);
					if ( this.cmsres != null && iproject != null ) {
						cmsres.projectPurpose = newpurpose;
						TeamPlugin.storeProjectDetails(iproject, cmsres);
					}
				} catch (CmsException e) {
					UIPlugin.reportMessage("Cannot modify purpose value. " + e.toString(), Message.ERROR);
					UIPlugin.logMessage("Cannot modify purpose value. " + e.toString(),
							this.getClass().getName(), Message.ERROR);				
					return;

				} catch (BlankPasswordException e) {
					UIPlugin.reportMessage("Cannot purpose release value. See log for more details.", Message.ERROR);
					UIPlugin.logMessage("Cannot modify purpose value. " + e.toString(),
							this.getClass().getName(), Message.ERROR);				
					return;
				}
				refreshOnReturn = true;
			}
		}
	}
	
	/** 
	 * Adds page to wizard screen
	 */
	public void addPages() {
		// An empty connection name means the caller supplied none, so it is read from the saved
		// details of the resource's project; a lookup failure shows errors and adds no page.
		if (_connectionName.length() <= 0) {
			CMSResource cmsresource;
			try {
				IProject prj = _res.getProject();
				cmsresource = TeamPlugin.getProjectDetails(prj);
				_connectionName = cmsresource.connectionName;
			} catch (CmsException e) {
				UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage("Cannot show properties. See log for details.", Message.ERROR);
				UIPlugin.showMessage("Cannot show properties. See log for details.", Message.ERROR);
				return;
			}
		}
		// The page is added only when a usable connection name exists; otherwise the user gets an
		// error dialog and the wizard has no pages.
		if ( _connectionName != null && _connectionName.length() > 0) {
			this.setWindowTitle("Properties");
			this.setTitleBarColor(new RGB(150,200,50));
			ImageDescriptor wizardImage = UIPlugin.getDefault().getImageDescriptor("images/splash.jpg");
			// If the image cannot be loaded, the page is still built, with a null image.
			if (wizardImage != null)
				pageOne = new CMSObjectPropertiesWizardFirstPage("Synergy", "Displays project/object properties", wizardImage, _connectionName);
			else
				pageOne = new CMSObjectPropertiesWizardFirstPage("Synergy", "Displays project/object properties", null, _connectionName);
			addPage(pageOne);
			// Hides the Previous and Next buttons, since the wizard has only this one page.
			this.setForcePreviousAndNextButtons(false);
		}
		else
			UIPlugin.showMessage("Cannot show properties. Error in retrieving Connection data or invalid data.", Message.ERROR);

	}
	
	/**
	 * Disposes the wizard and cancels it
	 */
	@Override
	public boolean performCancel() {
		// Returns true whatever the superclass returns, so cancelling always closes the wizard,
		// and nothing is sent to the server.
		super.performCancel();
		return true;
	}

	
}
