/*
 * Mylyn's new-task wizard for Synergy repositories, which hands the actual creation to the shared
 * CreateTaskWizard. The base wizard's pages are shown first, followed by a SynergyTaskFinishPage.
 * On finish, a separate CMSWizardDialog runs CreateTaskWizard in create mode for the repository
 * label. On OK, the wizard refreshes that connection in the Synergy task view if one exists.
 */
package com.torlavex.synergy.integration.mylyn.ui.wizard;

import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.ui.wizards.CreateTaskWizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.mylyn.tasks.core.ITaskMapping;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.ui.wizards.NewTaskWizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * NewSynergyTaskWizard implementation.
 */
public class NewSynergyTaskWizard extends NewTaskWizard implements INewWizard {
	/**
	 * Added last in addPages, after the pages the base wizard contributes.
	 */
	private SynergyTaskFinishPage finishPage = new SynergyTaskFinishPage();
	public IWorkbench workbenchInstance;

	public NewSynergyTaskWizard(TaskRepository taskRepository,
			ITaskMapping taskSelection) {
		super(taskRepository, taskSelection);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Only the workbench is stored; the selection is ignored.
		workbenchInstance = workbench;		
	}
	
	@Override
	public void addPages() {
		super.addPages();
		addPage(finishPage);
		
	}
	
	/**
	 * Open instance of CMSWizardDialog.
	 */
	public boolean performFinish() {
		// The repository label names the connection here, whereas the activity listener and
		// properties part use the repository URL.
		CreateTaskWizard wiz = new CreateTaskWizard(super.getTaskRepository().getRepositoryLabel());
		wiz.isDefault = false;
		wiz.taskProperty = false;
		// Unlike the properties part, the user may pick another connection in the dialog.
		wiz.canChangeConnection = true;
		CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(), wiz, "Create");
		int returnCode = dialog.open();
		if (returnCode == Window.OK ) {
			CMSTaskView view = UIPlugin.getTaskViewInstance();
			if ( view != null ) {
				// trigger a view refresh
				view.refreshConnection(super.getTaskRepository().getRepositoryLabel());
			}
			// Returning true closes this wizard; returning false after a cancelled dialog keeps it
			// open.
			return true;
		}
		return false;
	}	
}
