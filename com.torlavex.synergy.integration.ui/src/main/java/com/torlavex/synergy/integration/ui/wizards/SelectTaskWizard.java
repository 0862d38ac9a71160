/*
 * Wizard that lets the user pick one task from a table on its single page and then, if
 * canBrowseConnection is true, sets that task as the connection's default through CMApi; otherwise
 * it only stores the task number in taskNumber for the caller. The constructor sets pageFlg, and
 * addPages creates the page only when pageFlg is set. performFinish reads the page's table and
 * connection combo directly, so the page's controls must exist before finishing.
 */
package com.torlavex.synergy.integration.ui.wizards;

import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.TableItem;

/**
 * Central wizard class for selecting a task.
 * 
 */
public class SelectTaskWizard extends Wizard {

	/**
	 * Becomes 1 in the constructor; addPages creates and adds the page only when it is 1.
	 */
	private int pageFlg = 0;

	private SelectTaskWizardFirstPage pageOne;

	public String _connectionName = "";

	/**
	 * When true, finishing sets the chosen task as the server-side default; when false, finishing
	 * only fills taskNumber, and the page locks the connection combo.
	 */
	public boolean canBrowseConnection = true;

	public String taskNumber = "";

	/**
	 * Wizard constructor, enables creation of page one of the task wizard
	 * 
	 * @param connectionName
	 *            Connection name
	 */
	public SelectTaskWizard(String connectionName) {
		_connectionName = connectionName;
		// With a null display, showWhile runs the runnable on the calling thread before returning,
		// so pageFlg is already 1 when the constructor ends.
		BusyIndicator.showWhile(null, new Runnable() {
			public void run() {
				pageFlg = 1;
			}
		});
	}

	public boolean performFinish() {
		int ind = pageOne.table.getSelectionIndex();
		// The combo's current text replaces the constructor value, so a connection switched on the
		// page is the one used here.
		_connectionName = pageOne.connectionCombo.getText();
		// Returning false keeps the wizard open so the user can still pick a row.
		if (ind < 0) {
			UIPlugin.showMessage("No task is selected", Message.INFORMATION);
			UIPlugin.reportMessage("No task is selected", Message.INFORMATION);
			return false;
		}

		TableItem item = pageOne.table.getItem(ind);
		String taskNum = item.getText(0);
		taskNum = taskNum.trim();

		// The API lookup happens in both modes, so a failing connection blocks finishing even when
		// only taskNumber would be set.
		CMApi api = null;
		try {
			api = UIPlugin.getCCMObject(_connectionName);
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return false;
		}

		if (canBrowseConnection == true) {
			UIPlugin.traceMessage("Selecting task ", this.getClass().getName());

			// Only the trailing row added by fillTaskTable has "none" in its first three columns;
			// choosing it sends "NONE" to clear the default task.
			if (item.getText(0).compareTo("none") == 0 && item.getText(1).compareTo("none") == 0
					&& item.getText(2).compareTo("none") == 0) {
				// user is clearing default task
				taskNum = "NONE";
				UIPlugin.refreshViewOnTaskClear = false;
			}
			// set default task
			try {
				api.setDefaultTask(_connectionName, taskNum);
			} catch (CmsException e) {
				UIPlugin.traceMessage("Error during set default task", this.getClass().getName());
				UIPlugin.reportMessage("Error during set default task. See log for details.", Message.ERROR);
				UIPlugin.logMessage("Error during set default task." + e.toString(), this.getClass().getName(),
						Message.ERROR);
				return false;
			} catch (BlankPasswordException e) {
				UIPlugin.traceMessage("Error during set default task", this.getClass().getName());
				UIPlugin.reportMessage("Error during set default task. See log for details.", Message.ERROR);
				UIPlugin.logMessage("Error during set default task." + e.toString(), this.getClass().getName(),
						Message.ERROR);
				return false;
			}

		} else {
			taskNumber = taskNum;
		}
		return true;
	}

	/**
	 * This method is called from the framework on wizard startup
	 */
	public void addPages() {
		setWindowTitle("Select Task");
		setTitleBarColor(new RGB(150, 200, 50));
		ImageDescriptor wizardImage = UIPlugin.getDefault().getImageDescriptor("images/splash.jpg");
		if (pageFlg == 1) {
			if (wizardImage != null) {
				pageOne = new SelectTaskWizardFirstPage("Synergy", "Select the task you want to work on.", wizardImage,
						_connectionName);
			} else {
				pageOne = new SelectTaskWizardFirstPage("Synergy", "Select the task you want to work on.", null,
						_connectionName);
			}
			addPage(pageOne);
		}

		// The single page has no previous or next step, so the navigation buttons are not forced
		// on.
		setForcePreviousAndNextButtons(false);

	}

	@Override
	public boolean performCancel() {
		// Always returns true, so cancelling always closes the wizard.
		super.performCancel();
		return true;
	}
}
