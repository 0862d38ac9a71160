/*
 * Editor part that replaces the standard attributes part of a Synergy task editor. It shows a
 * label with the task id and synopsis above a section holding a single "View / Update" button.
 * Pressing the button opens the shared CreateTaskWizard in property mode for this task inside a
 * CMSWizardDialog, with the connection fixed to the task's repository URL. On OK, the Synergy task
 * view, if one exists, refreshes that connection.
 */
package com.torlavex.synergy.integration.mylyn.ui.editor;

import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.ui.wizards.CreateTaskWizard;

import org.eclipse.jface.window.Window;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.eclipse.mylyn.tasks.ui.editors.AbstractTaskEditorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * SynergyPropertiesEditorPart implementation.
 */
public class SynergyPropertiesEditorPart extends AbstractTaskEditorPart {

	Button propertiesButton;
	TaskData taskData;
	
	public SynergyPropertiesEditorPart() {
		super();
		setPartName("Task Properties");
	}

	public void createControl(Composite parent, FormToolkit toolkit) {
		// Kept in a field so the button listener can read the repository URL and task id after
		// this method returns.
		taskData = getTaskData();
		String id = taskData.getTaskId();
		String synopsis = taskData.getRoot().getAttribute("synopsis").getValue();
		
		// Only a null synopsis value skips the heading; for example, task 42 with synopsis "Fix
		// build" is shown as "42 : Fix build".
		if (synopsis != null) {
			toolkit.createLabel(parent, id+" : "+synopsis);
		}
	
		Section section = createSection(parent, toolkit, true);
		Composite propertiesComposite = toolkit.createComposite(section);
		// Two columns that are not forced to equal width, with a 5-pixel horizontal margin set
		// next.
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 5;
		propertiesComposite.setLayout(layout);
		section.setClient(propertiesComposite);
		setSection(toolkit, section);
		propertiesButton = getManagedForm().getToolkit().createButton(
				propertiesComposite, "View / Update", SWT.PUSH);
		
		propertiesButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			/**
			 * Open instance of CMSWizardDialog.
			 */
			public void widgetSelected(SelectionEvent e) {
				// The repository URL serves as the connection name, both for the wizard and for
				// the later view refresh.
				String connectionName = taskData.getRepositoryUrl();
				CreateTaskWizard wiz = new CreateTaskWizard(connectionName);
				// These public fields configure the wizard before it opens: the existing task
				// number, property mode switched on, and the connection locked to this repository.
				wiz.taskNumber = taskData.getTaskId();
				wiz.taskProperty = true;
				
				wiz.canChangeConnection = false;	
				CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(), wiz, "Update");
				int returnCode = dialog.open();
				// Any other return code, such as a cancel, leaves the task view as it is.
				if (returnCode == Window.OK ) {
					CMSTaskView view = UIPlugin.getTaskViewInstance();
					// A null result means there is no task view to refresh.
					if ( view != null ) {
						// trigger a view refresh
						view.refreshConnection(connectionName);
					}		
				}
			}
		});
				
	}
}
