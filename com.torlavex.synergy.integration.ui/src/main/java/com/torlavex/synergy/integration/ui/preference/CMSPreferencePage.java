/*
 * Builds the plugin's team preference page and keeps it in step with the shared preference object
 * UIPlugin.preferencenew. createContents lays out checkbox groups plus two editable string lists,
 * one for project natures and one for CR attributes. It then calls setValues to copy the stored
 * values into the widgets and toggleProjectWizardControls to set their enablement, so that order
 * must hold. The button handlers edit only the widgets. Nothing reaches the preference object
 * until performOk copies each differing value back, serializes the whole object to a file in the
 * plugin state location and, when a decorator field changed, refreshes decorated projects and open
 * views.
 */
package com.torlavex.synergy.integration.ui.preference;

import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;
import com.torlavex.synergy.integration.ui.commondialogs.PromptInput;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.util.common.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * Widget fields stay null until createContents runs, so performOk, performDefaults and every
 * handler rely on the page's controls having been created first.
 */
public class CMSPreferencePage extends PreferencePage implements IWorkbenchPreferencePage { 

	/**
	 * Help context id attached to the page, its top composite and three of the groups through the
	 * workbench help system.
	 */
	private static final String TEAMPREF = "com.torlavex.synergy.integration.help.teampreference";

	/**
	 * Each checkbox field below mirrors one boolean of the preference object; setValues copies
	 * into them and performOk copies back only the ones that differ.
	 */
	private Button notifyParallelCheckout;

	private Button useThreeWayCompare;

	private Button useAutoCheckOut;

	private Button promptToAddNewFiles;

	private Button showVersion;

	private Button showInstance;

	private Button showOwner;

	private Button showStatus;

	private Button showType;

	private Button showTask;

	private Button showRelease;

	private Button enableProjectOrder;

	/**
	 * Ordered project nature names; order matters because Up and Down reorder the entries and
	 * performOk stores them position by position.
	 */
	private List natureList;

	/**
	 * CR attribute names, kept distinct ignoring case by the add and edit handlers.
	 */
	private List crAttrsList;

	private Button crAdd;

	private Button crEdit;

	private Button crRemove;

	private Button natureMoveUp;

	private Button natureMoveDown;

	private Button natureAdd;

	private Button natureEdit;

	private Button natureRemove;

	private Button saveRepositoryViewState;

	private Button saveTaskViewState;

	/**
	 * Assigned in createContents; setValues checks projectwizard for null before hiding it.
	 */
	Group projectwizard = null;

	Group crattrswizard = null;

	public CMSPreferencePage() {
		super();
	}

	public CMSPreferencePage(String title) {
		super(title);
	}

	public CMSPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}


	/**
	 * Copies every widget value that differs from the preference object into it, recording in
	 * changed whether anything differed and in refreshresource whether a label decorator field
	 * did. Every path returns true, including failed writes, so this page never keeps the dialog
	 * open.
	 */
	public boolean performOk() {
		boolean refreshresource = false, changed = false, refreshDecorated = false;
		// prefdata is the same object as UIPlugin.preferencenew, so the assignments below change
		// the live preferences at once, whether or not the file write later succeeds.
		PreferenceDefaultDataNew2 prefdata = UIPlugin.preferencenew;

		if (useThreeWayCompare.getSelection() != prefdata.USETHREEWAYCOMPARE) {
			prefdata.USETHREEWAYCOMPARE = useThreeWayCompare.getSelection();
			changed = true;
		}

		if (notifyParallelCheckout.getSelection() != prefdata.NOTIFYPARALLELCHEKCOUT) {
			prefdata.NOTIFYPARALLELCHEKCOUT = notifyParallelCheckout.getSelection();
			changed = true;
		}

		if (useAutoCheckOut.getSelection() != prefdata.USEAUTOCHECKOUT) {
			prefdata.USEAUTOCHECKOUT = useAutoCheckOut.getSelection();
			changed = true;
		}

		if (promptToAddNewFiles.getSelection() != prefdata.PROMPTTOADDNEWFILES) {
			prefdata.PROMPTTOADDNEWFILES = promptToAddNewFiles.getSelection();
			changed = true;
		}

		// Decorator fields also set refreshresource, because labels built from them change only
		// after a refresh; the general and persistence flags just mark the data as changed.
		if (showInstance.getSelection() != prefdata.SHOWINSTANCE) {
			prefdata.SHOWINSTANCE = showInstance.getSelection();
			refreshresource = true;
			changed = true;
		}

		if (showOwner.getSelection() != prefdata.SHOWOWNER) {
			prefdata.SHOWOWNER = showOwner.getSelection();
			refreshresource = true;
			changed = true;
		}

		if (showStatus.getSelection() != prefdata.SHOWSTATUS) {
			prefdata.SHOWSTATUS = showStatus.getSelection();
			refreshresource = true;
			changed = true;
		}

		if (showRelease.getSelection() != prefdata.SHOWRELEASE) {
			prefdata.SHOWRELEASE = showRelease.getSelection();
			refreshresource = true;
			changed = true;
		}

		if (showTask.getSelection() != prefdata.SHOWTASK) {
			prefdata.SHOWTASK = showTask.getSelection();
			refreshresource = true;
			changed = true;
		}

		if (showType.getSelection() != prefdata.SHOWTYPE) {
			prefdata.SHOWTYPE = showType.getSelection();
			refreshresource = true;
			changed = true;
		}

		if (showVersion.getSelection() != prefdata.SHOWVERSION) {
			prefdata.SHOWVERSION = showVersion.getSelection();
			refreshresource = true;
			changed = true;
		}

		if (saveRepositoryViewState.getSelection() != prefdata.PERSISTREPOSITORYVIEW) {
			prefdata.PERSISTREPOSITORYVIEW = saveRepositoryViewState.getSelection();
			changed = true;
		}

		if (saveTaskViewState.getSelection() != prefdata.PERSISTTASKVIEW) {
			prefdata.PERSISTTASKVIEW = saveTaskViewState.getSelection();
			changed = true;
		}

		if (enableProjectOrder.getSelection() != prefdata.ENABLEOPENPROJECTORDER) {
			prefdata.ENABLEOPENPROJECTORDER = enableProjectOrder.getSelection();
			changed = true;
		}

		// An absent list is replaced by an empty one so the size comparison below works; with an
		// empty widget it simply stays empty.
		if (prefdata.PROJECTNATURELIST == null) {
			prefdata.PROJECTNATURELIST = new ArrayList<String>();
		}

		// store the project nature list if required.
		int newcount = natureList.getItemCount();
		String item, oldstr;
		// Different length: the stored list is rebuilt from the widget, e.g. three stored entries
		// and two shown leave exactly those two, in widget order.
		if (newcount != prefdata.PROJECTNATURELIST.size()) {
			changed = true;

			prefdata.PROJECTNATURELIST.clear();
			for (int k = 0; k < newcount; k++) {
				item = natureList.getItem(k);
				prefdata.PROJECTNATURELIST.add(item);
			}
		}
		else {
			// Same length: entries are compared by position and case, so a reorder or a case-only
			// edit counts as a change.
			for (int k = 0; k < newcount; k++) {
				item = natureList.getItem(k);
				if (k < prefdata.PROJECTNATURELIST.size()) {
					oldstr = prefdata.PROJECTNATURELIST.get(k);
					if (!oldstr.equals(item)) {
						prefdata.PROJECTNATURELIST.set(k, item);
						changed = true;
					}
				}
			}
		}

		// store the cr attrs list if required.
		newcount = crAttrsList.getItemCount();
		// Same scheme as the nature list, but each detected change also produces a reminder that
		// the Change Request view must be reinitialized.
		if (newcount != prefdata.CRATTRSLIST.size()) {
			changed = true;

			prefdata.CRATTRSLIST.clear();
			for (int k = 0; k < newcount; k++) {
				item = crAttrsList.getItem(k);
				prefdata.CRATTRSLIST.add(item);
			}
			// show the message.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					UIPlugin.showMessage("Change Request view must be reinitialized before changes take effect.", Message.INFORMATION);
				}
			});
		}
		else {
			for (int k = 0; k < newcount; k++) {
				item = crAttrsList.getItem(k);
				if (k < prefdata.CRATTRSLIST.size()) {
					oldstr = prefdata.CRATTRSLIST.get(k);
					if (!oldstr.equals(item)) {
						prefdata.CRATTRSLIST.set(k, item);
						changed = true;
						// show the message.
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								UIPlugin.showMessage("Change Request view must be reinitialized before changes take effect.", Message.INFORMATION);
							}
						});
					}
				}
			}
		}

		// Nothing is written when no value differs, so pressing OK without edits leaves the file
		// untouched.
		if (changed) {
			/*
			 * write the changed preference data to the plugin state location
			 */
			IPath path = UIPlugin.getDefault().getStateLocation();
			// The file is overwritten in full each time and holds the single serialized preference
			// object.
			String strDest = path.toString() + File.separator + "preference.dat";
			ObjectOutputStream out = null;
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(strDest);
				out = new ObjectOutputStream(fos);
			}
			catch (StreamCorruptedException e) {
				return true;
			}
			catch (FileNotFoundException e) {
				return true;
			}
			catch (IOException e) {
				// Only the FileOutputStream can exist at this point, since the failing step is the
				// ObjectOutputStream constructor writing its header.
				if (fos != null) {
					try {
						fos.close();
					}
					catch (IOException e2) {
						// nothing more to do
					}
				}
				return true;
			}
			if (prefdata != null) {
				try {
					// Writes the shared object itself; closing out in the finally block also
					// closes fos underneath it.
					out.writeObject(UIPlugin.preferencenew);
				}
				catch (IOException e) {
					return true;
				}
				finally {
					try {
						out.close();
					}
					catch (IOException e) {
						// nothing more to do
					}
				}
			}
		}

		// Decorations and views are refreshed only when a decorator field changed while online and
		// not during a return to online; returningOnline is then cleared on every path that gets
		// this far.
		if (refreshresource && !UIPlugin.preferencenew.WORKOFFLINE && !UIPlugin.returningOnline) {
			refreshResources();
		}
		if (refreshDecorated) {
			UIPlugin.refreshDecoratedProjects();
		}
		UIPlugin.returningOnline = false;
		return true;
	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		// Two columns: each empty label fills one cell, so a pair of them makes a blank spacer
		// row, while each group spans both columns.
		Composite composite = createComposite(parent, 2);
		IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
		helpSystem.setHelp(parent, TEAMPREF);
		helpSystem.setHelp(composite, TEAMPREF);
		createLabel(composite, "");
		createLabel(composite, "");

		Group general = createGroup(composite, "General Settings");
		helpSystem.setHelp(general, TEAMPREF);
		useAutoCheckOut = createCheckBox(general, "Check Out file(s) automatically when edited");
		promptToAddNewFiles = createCheckBox(general, "Prompt to add new project files to Synergy");
		notifyParallelCheckout = createCheckBox(general, "Notify for parallel versions on check out");
		useThreeWayCompare = createCheckBox(general, "Use Three Way Compare");

		createLabel(composite, "");
		createLabel(composite, "");

		// Nine equal columns with two-column checkboxes put four boxes on the first row (eight
		// cells) and wrap the remaining three onto a second row.
		Group decorator = createDecoratorGroup(composite, "Label Decorator (Show selected fields)");
		helpSystem.setHelp(decorator, TEAMPREF);
		showVersion = createCheckBox(decorator, "Version");
		showType = createCheckBox(decorator, "Type");
		showOwner = createCheckBox(decorator, "Owner");
		showTask = createCheckBox(decorator, "Task");
		showRelease = createCheckBox(decorator, "Release");
		showInstance = createCheckBox(decorator, "Instance");
		showStatus = createCheckBox(decorator, "Status");

		createLabel(composite, "");
		createLabel(composite, "");

		// persist the state of the view.
		Group datapersistence = createGroup(composite, "Data Persistence");
		helpSystem.setHelp(datapersistence, TEAMPREF);
		saveRepositoryViewState = createCheckBox(datapersistence, "Save Synergy Repository view State");
		saveTaskViewState = createCheckBox(datapersistence, "Save Synergy Task View State");

		// A single spacer cell; the following group spans two columns, so it still starts on a new
		// row.
		createLabel(composite, "");

		// the wizard settings.
		projectwizard = createProjectWizardGroup(composite, "Project Wizard");
		enableProjectOrder = createCheckBox(projectwizard, "Open projects in the order of project nature");
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.horizontalAlignment = GridData.BEGINNING;
		gridData.horizontalSpan = 4;
		enableProjectOrder.setLayoutData(gridData);
		// Ticking or clearing the checkbox enables or disables the list and all five buttons
		// together.
		enableProjectOrder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// BusyIndicator with a null display runs the task synchronously on the current
				// display while showing a busy cursor; every handler below is wrapped the same
				// way.
				BusyIndicator.showWhile(null, new Runnable() {
					public void run() {
						toggleProjectWizardControls();
					}
				});
			}
		});

		natureList = new List(projectwizard, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 3;
		gridData.verticalSpan = 5;
		natureList.setLayoutData(gridData);
		// Each selection recomputes whether Up and Down are enabled for the selected position.
		natureList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				BusyIndicator.showWhile(null, new Runnable() {
					public void run() {
						currentNatureChanged();
					}
				});
			}
		});
		natureMoveUp = new Button(projectwizard, SWT.PUSH | SWT.FILL | SWT.CENTER);
		natureMoveUp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				BusyIndicator.showWhile(null, new Runnable() {
					public void run() {
						processUpPressed();
					}
				});
			}
		});
		natureMoveUp.setText("Up");
		gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		gridData.horizontalSpan = 1;
		natureMoveUp.setLayoutData(gridData);

		natureMoveDown = new Button(projectwizard, SWT.PUSH | SWT.FILL | SWT.CENTER);
		natureMoveDown.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				BusyIndicator.showWhile(null, new Runnable() {
					public void run() {
						processDownPressed();
					}
				});
			}
		});
		natureMoveDown.setText("Down");
		gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		gridData.horizontalSpan = 1;
		natureMoveDown.setLayoutData(gridData);

		natureAdd = new Button(projectwizard, SWT.PUSH | SWT.FILL | SWT.CENTER);
		natureAdd.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				BusyIndicator.showWhile(null, new Runnable() {
					public void run() {
						processNatureAddPressed();
					}
				});
			}
		});
		natureAdd.setText("Add");
		gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		gridData.horizontalSpan = 1;
		natureAdd.setLayoutData(gridData);

		natureEdit = new Button(projectwizard, SWT.PUSH | SWT.FILL | SWT.CENTER);
		natureEdit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				BusyIndicator.showWhile(null, new Runnable() {
					public void run() {
						processNatureEditPressed();
					}
				});
			}
		});
		natureEdit.setText("Edit");
		gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		gridData.horizontalSpan = 1;
		natureEdit.setLayoutData(gridData);

		natureRemove = new Button(projectwizard, SWT.PUSH | SWT.FILL | SWT.CENTER);
		natureRemove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				BusyIndicator.showWhile(null, new Runnable() {
					public void run() {
						processNatureRemovePressed();
					}
				});
			}
		});
		natureRemove.setText("Remove");
		gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		gridData.horizontalSpan = 1;
		natureRemove.setLayoutData(gridData);

		// Also four columns: the attribute list spans three columns and three rows, and Add, Edit
		// and Remove stack in the fourth.
		crattrswizard = createCRWizardGroup(composite, "CR Attributes");

		// this list would contain all the cr attributes data. You can have an
		// add/edit/delete facility.
		crAttrsList = new List(crattrswizard, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 3;
		gridData.verticalSpan = 3;
		crAttrsList.setLayoutData(gridData);
		crAttrsList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				BusyIndicator.showWhile(null, new Runnable() {
					public void run() {
						currentCRAttrChanged();
					}
				});
			}
		});
		crAdd = new Button(crattrswizard, SWT.PUSH | SWT.FILL | SWT.CENTER);
		crAdd.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				BusyIndicator.showWhile(null, new Runnable() {
					public void run() {
						processCRAddPressed();
					}
				});
			}
		});
		crAdd.setText("Add");
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_BEGINNING);
		gridData.horizontalSpan = 1;
		// Each button takes a share of the spare height while staying aligned to the top of its
		// cell.
		gridData.grabExcessVerticalSpace = true;
		crAdd.setLayoutData(gridData);

		crEdit = new Button(crattrswizard, SWT.PUSH | SWT.FILL | SWT.CENTER);
		crEdit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				BusyIndicator.showWhile(null, new Runnable() {
					public void run() {
						processCREditPressed();
					}
				});
			}
		});
		crEdit.setText("Edit");
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_BEGINNING);
		gridData.horizontalSpan = 1;
		gridData.grabExcessVerticalSpace = true;
		crEdit.setLayoutData(gridData);

		crRemove = new Button(crattrswizard, SWT.PUSH | SWT.FILL | SWT.CENTER);
		crRemove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				BusyIndicator.showWhile(null, new Runnable() {
					public void run() {
						processCRRemovePressed();
					}
				});
			}
		});
		crRemove.setText("Remove");
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_BEGINNING);
		gridData.horizontalSpan = 1;
		gridData.grabExcessVerticalSpace = true;
		crRemove.setLayoutData(gridData);

		// Values load before enablement is applied, so the nature controls start enabled only when
		// the stored order flag is set.
		setValues();
		toggleProjectWizardControls();

		return composite;
	}

	/**
	 * this needs to be called to synchronize with the preferences.
	 */
	private void setValues() {

		PreferenceDefaultDataNew2 predata = UIPlugin.preferencenew;
		if (predata.NOTIFYPARALLELCHEKCOUT)
			notifyParallelCheckout.setSelection(true);
		else
			notifyParallelCheckout.setSelection(false);

		if (predata.USEAUTOCHECKOUT)
			useAutoCheckOut.setSelection(true);
		else
			useAutoCheckOut.setSelection(false);

		if (predata.PROMPTTOADDNEWFILES)
			promptToAddNewFiles.setSelection(true);
		else
			promptToAddNewFiles.setSelection(false);
		if (predata.USETHREEWAYCOMPARE)
			useThreeWayCompare.setSelection(true);
		else
			useThreeWayCompare.setSelection(false);

		showInstance.setSelection(predata.SHOWINSTANCE);
		showOwner.setSelection(predata.SHOWOWNER);
		showStatus.setSelection(predata.SHOWSTATUS);
		showTask.setSelection(predata.SHOWTASK);
		showRelease.setSelection(predata.SHOWRELEASE);
		showType.setSelection(predata.SHOWTYPE);
		showVersion.setSelection(predata.SHOWVERSION);

		saveRepositoryViewState.setSelection(predata.PERSISTREPOSITORYVIEW);
		saveTaskViewState.setSelection(predata.PERSISTTASKVIEW);

		enableProjectOrder.setSelection(predata.ENABLEOPENPROJECTORDER);

		// A null stored list leaves the widget empty; performOk creates the stored nature list
		// when it is null.
		if (predata.PROJECTNATURELIST != null) {
			for (int k = 0; k < predata.PROJECTNATURELIST.size(); k++) {
				String nature = predata.PROJECTNATURELIST.get(k);
				natureList.add(nature);
			}
		}

		if (predata.CRATTRSLIST != null) {
			for (int k = 0; k < predata.CRATTRSLIST.size(); k++) {
				String crAttrs = predata.CRATTRSLIST.get(k);
				crAttrsList.add(crAttrs);
			}
		}

		// When opening projects by nature is off, the project wizard group and all its controls
		// are hidden, though performOk still reads their values.
		if (!UIPlugin.getOpenProjectByNature()) {
			enableProjectOrder.setVisible(false);
			natureList.setVisible(false);
			natureMoveUp.setVisible(false);
			natureMoveDown.setVisible(false);
			natureAdd.setVisible(false);
			natureEdit.setVisible(false);
			natureRemove.setVisible(false);
			if (projectwizard != null) {
				projectwizard.setVisible(false);
			}
		}

		// disable edit/remove when there are no CR attributes.
		if (crAttrsList.getItemCount() < 1) {
			crEdit.setEnabled(false);
			crRemove.setEnabled(false);
		}
	}

	/**
	 * Full-width group spanning both columns of the page composite, with a one-column layout so
	 * its checkboxes stack vertically.
	 */
	private Group createGroup(Composite parent, String text) {
		Group group = new Group(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		group.setLayoutData(data);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 2;
		group.setLayout(layout);
		group.setText(text);
		Color clr = getGroupColor();
		group.setForeground(clr);
		return group;
	}

	/**
	 * Differs from createGroup in its nine equal-width columns and wider horizontal spacing.
	 */
	private Group createDecoratorGroup(Composite parent, String text) {
		Group group = new Group(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		group.setLayoutData(data);
		GridLayout layout = new GridLayout();
		layout.numColumns = 9;
		layout.makeColumnsEqualWidth = true;
		layout.horizontalSpacing = 12;
		group.setLayout(layout);
		group.setText(text);
		Color clr = getGroupColor();
		group.setForeground(clr);
		return group;
	}

	/**
	 * Fills both directions so the nature list can grow; unequal columns let the list's three
	 * columns widen while the button column keeps its own width.
	 */
	private Group createProjectWizardGroup(Composite parent, String text) {
		Group group = new Group(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		data.verticalSpan = 1;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		group.setLayoutData(data);
		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		layout.makeColumnsEqualWidth = false;
		layout.horizontalSpacing = 12;
		group.setLayout(layout);
		group.setText(text);
		Color clr = getGroupColor();
		group.setForeground(clr);
		return group;
	}

	/**
	 * Unlike the project wizard group, its columns are equal width, so the button column is as
	 * wide as each of the list's three columns.
	 */
	private Group createCRWizardGroup(Composite parent, String text) {
		Group group = new Group(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		data.verticalSpan = 1;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		group.setLayoutData(data);
		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		layout.makeColumnsEqualWidth = true;
		layout.horizontalSpacing = 12;
		group.setLayout(layout);
		group.setText(text);
		Color clr = getGroupColor();
		group.setForeground(clr);
		return group;
	}

	
	/**
	 * No workbench state is needed; all values come from UIPlugin.preferencenew when the contents
	 * are created.
	 */
	public void init(IWorkbench workbench) {
	}

	/**
	 * One colour shared by every group and label on the page, created lazily and owned by this
	 * page.
	 */
	private Color groupColor = null;

	private Color getGroupColor() {
		if (groupColor == null) {
			// A null device makes SWT use the default display.
			groupColor = new Color(null, new RGB(0, 0, 220));
		}
		return groupColor;
	}

	/**
	 * Releases the shared colour after the superclass has disposed; clearing the field lets
	 * getGroupColor create a new one if it is asked again.
	 */
	public void dispose() {
		super.dispose();
		if (groupColor != null) {
			groupColor.dispose();
			groupColor = null;
		}
	}

	/**
	 * Serves both for visible text and as a blank spacer; the foreground is the shared group
	 * colour.
	 */
	private Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText(text);
		GridData data = new GridData();
		data.horizontalSpan = 1;
		data.horizontalAlignment = GridData.FILL;
		label.setLayoutData(data);
		Color clr = getGroupColor();
		label.setForeground(clr);
		return label;
	}

	/**
	 * Zero margins keep the page content flush with the preference page's own area.
	 */
	private Composite createComposite(Composite parent, int numColumns) {
		Composite composite = new Composite(parent, SWT.NULL);

		// GridLayout
		GridLayout layout = new GridLayout();
		layout.numColumns = numColumns;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);

		// GridData
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);
		return composite;
	}

	/**
	 * Every checkbox spans two columns; the order checkbox overrides this with a four-column span
	 * in the project wizard group.
	 */
	private Button createCheckBox(Composite group, String label) {
		Button button = new Button(group, SWT.CHECK | SWT.LEFT);
		button.setText(label);
		GridData data = new GridData();
		data.horizontalSpan = 2;
		button.setLayoutData(data);
		return button;
	}

	/**
	 * Refreshes project decorations and then each open repository, task and change request view; a
	 * getter returning null means that view is not open, and refresh(true) also updates labels.
	 */
	private void refreshResources() {
		UIPlugin.refreshDecoratedProjects();

		CMSRepositoryView repview = UIPlugin.getRepositoryViewInstance();
		if (repview != null)
			repview.getViewer().refresh(true);

		CMSTaskView tview = UIPlugin.getTaskViewInstance();
		if (tview != null)
			tview.getViewer().refresh(true);

		CMSChangeRequestView cview = UIPlugin.getChangeRequestViewInstance();
		if (cview != null)
			cview.getViewer().refresh(true);

	}

	/**
	 * Resets only the widgets; the preference object changes when performOk next compares them.
	 */
	protected void performDefaults() {

		notifyParallelCheckout.setSelection(true);
		useAutoCheckOut.setSelection(true);
		promptToAddNewFiles.setSelection(true);
		useThreeWayCompare.setSelection(true);

		showInstance.setSelection(false);
		showOwner.setSelection(false);
		showStatus.setSelection(false);
		showTask.setSelection(false);
		showRelease.setSelection(false);
		showType.setSelection(false);
		showVersion.setSelection(true);

		enableProjectOrder.setSelection(false);

		saveRepositoryViewState.setSelection(true);
		saveTaskViewState.setSelection(true);

		// the nature list and the cr attrs list are kept as they are.
	}

	/**
	 * Swaps the selected nature with the one above and keeps it selected: with [a, b, c] and b
	 * selected, the list becomes [b, a, c] with index 0 selected. With no selection, or at the
	 * top, nothing happens.
	 */
	private void processUpPressed() {
		int sel = natureList.getSelectionIndex();

		if (sel <= 0) {
			return;
		}

		String curelement = natureList.getItem(sel);
		int len = natureList.getItemCount();

		if (len == 1) {
			return;
		}

		natureList.setItem(sel, natureList.getItem(sel - 1));
		natureList.setItem(sel - 1, curelement);
		// indexOf finds the moved text again; the add and edit handlers keep entries distinct
		// ignoring case.
		sel = natureList.indexOf(curelement);

		natureList.select(sel);
		natureList.setSelection(sel);

		// Updates Up/Down enablement for the new position, e.g. disabling Up once the entry
		// reaches index 0.
		currentNatureChanged();
	}

	/**
	 * Mirror of processUpPressed: it returns when nothing is selected or the selection is already
	 * last, e.g. index 2 of three items.
	 */
	private void processDownPressed() {

		int sel = natureList.getSelectionIndex();
		int len = natureList.getItemCount();
		if (len == 1)
			return;
		if (sel < 0 || sel >= len - 1) {
			return;
		}

		String curelement = natureList.getItem(sel);
		natureList.setItem(sel, natureList.getItem(sel + 1));
		natureList.setItem(sel + 1, curelement);
		sel = natureList.indexOf(curelement);

		natureList.select(sel);
		natureList.setSelection(sel);

		currentNatureChanged();

	}

	/**
	 * Prompts for a nature and appends it at the end, unless the dialog is cancelled, the text is
	 * empty or an entry already matches ignoring case.
	 */
	private void processNatureAddPressed() {

		String buttons[] = { "Add", "Cancel" };
		Image img = UIPlugin.getDefault().getImage("images/mobius.gif");
		PromptInput input = new PromptInput(UIPlugin.getDefault().getShell(), "Synergy", img,
				"Enter the project nature you want to add.", MessageDialog.NONE, buttons, 0, "");
		int ret = input.open();
		img.dispose();
		// 0 is the index of the first button, Add; any other result, including closing the dialog,
		// cancels.
		if (ret != 0) {
			return;
		}
		String newstr = input.getInput();

		if (newstr.length() <= 0)
			return;

		int len = natureList.getItemCount();
		boolean found = false;
		String oldstr;
		for (int k = 0; k < len; k++) {
			oldstr = natureList.getItem(k);
			// Case-insensitive test, so abc is rejected when ABC is present; the warning goes
			// through both reportMessage and showMessage.
			if (oldstr.compareToIgnoreCase(newstr) == 0) {
				found = true;
				UIPlugin.reportMessage("The project nature " + newstr + " already exists.", Message.WARNING);
				UIPlugin.showMessage("The project nature " + newstr + " already exists.", Message.WARNING);
				break;
			}
		}

		if (!found)
			natureList.add(newstr);
	}

	/**
	 * Replaces the selected nature in place. The duplicate scan skips the selected row, so
	 * changing only the case of an entry is accepted, and performOk's case-sensitive comparison
	 * then counts it as a change.
	 */
	private void processNatureEditPressed() {
		String buttons[] = { "Edit", "Cancel" };
		String newstr, oldstr;

		int sel = natureList.getSelectionIndex();

		if (sel < 0)
			return;

		String curnature = natureList.getItem(sel);

		Image img = UIPlugin.getDefault().getImage("images/mobius.gif");
		PromptInput input = new PromptInput(UIPlugin.getDefault().getShell(), "Synergy", img,
				"Change the project nature.", MessageDialog.NONE, buttons, 0, curnature);
		int ret = input.open();
		img.dispose();
		if (ret != 0) {
			return;
		}
		newstr = input.getInput();
		if (newstr.length() <= 0)
			return;

		int len = natureList.getItemCount();
		boolean found = false;
		for (int k = 0; k < len; k++) {
			oldstr = natureList.getItem(k);
			if (oldstr.compareToIgnoreCase(newstr) == 0 && k != sel) {
				found = true;
				UIPlugin.reportMessage("The project nature " + newstr + " already exists.", Message.WARNING);
				UIPlugin.showMessage("The project nature " + newstr + " already exists.", Message.WARNING);
				break;
			}
		}

		if (found)
			return;

		natureList.setItem(sel, newstr);
	}

	/**
	 * Removes the selected entry; with no selection it does nothing.
	 */
	private void processNatureRemovePressed() {
		int sel = natureList.getSelectionIndex();
		if (sel < 0)
			return;
		natureList.remove(sel);
	}

	/**
	 * Sets Up/Down from the selected position: with three items, index 0 disables Up, index 2
	 * disables Down, and index 1 enables both.
	 */
	private void currentNatureChanged() {
		int len, cur;
		cur = natureList.getSelectionIndex();
		len = natureList.getItemCount();

		if (cur == 0) {
			natureMoveUp.setEnabled(false);
			natureMoveDown.setEnabled(true);
		}
		if (cur == len - 1) {
			natureMoveDown.setEnabled(false);
			natureMoveUp.setEnabled(true);
		}

		if (cur != 0 && cur != len -1) {
			natureMoveUp.setEnabled(true);
			natureMoveDown.setEnabled(true);
		}
	}

	/**
	 * Same flow as processNatureAddPressed, applied to the CR attribute list.
	 */
	private void processCRAddPressed() {

		String buttons[] = { "Add", "Cancel" };
		Image img = UIPlugin.getDefault().getImage("images/mobius.gif");
		PromptInput input = new PromptInput(UIPlugin.getDefault().getShell(), "Synergy", img,
				"Enter the CR attribute you want to add.", MessageDialog.NONE, buttons, 0, "");
		int ret = input.open();
		img.dispose();
		if (ret != 0) {
			return;
		}
		String newstr = input.getInput();

		if (newstr.length() <= 0)
			return;

		int len = crAttrsList.getItemCount();
		boolean found = false;
		String oldstr;
		for (int k = 0; k < len; k++) {
			oldstr = crAttrsList.getItem(k);
			if (oldstr.compareToIgnoreCase(newstr) == 0) {
				found = true;
				UIPlugin.reportMessage("The CR attribute " + newstr + " already exists.", Message.WARNING);
				UIPlugin.showMessage("The CR attribute " + newstr + " already exists.", Message.WARNING);
				break;
			}
		}

		if (!found)
			crAttrsList.add(newstr);
	}

	/**
	 * Same flow as processNatureEditPressed for CR attributes; the local curnature holds the
	 * selected attribute text.
	 */
	private void processCREditPressed() {
		String buttons[] = { "Edit", "Cancel" };
		String newstr, oldstr;

		int sel = crAttrsList.getSelectionIndex();

		if (sel < 0)
			return;

		String curnature = crAttrsList.getItem(sel);

		Image img = UIPlugin.getDefault().getImage("images/mobius.gif");
		PromptInput input = new PromptInput(UIPlugin.getDefault().getShell(), "Synergy", img,
				"Change the CR attribute.", MessageDialog.NONE, buttons, 0, curnature);
		int ret = input.open();
		img.dispose();
		if (ret != 0) {
			return;
		}
		newstr = input.getInput();
		if (newstr.length() <= 0)
			return;

		int len = crAttrsList.getItemCount();
		boolean found = false;
		for (int k = 0; k < len; k++) {
			oldstr = crAttrsList.getItem(k);
			if (oldstr.compareToIgnoreCase(newstr) == 0 && k != sel) {
				found = true;
				UIPlugin.reportMessage("The CR attribute " + newstr + " already exists.", Message.WARNING);
				UIPlugin.showMessage("The CR attribute " + newstr + " already exists.", Message.WARNING);
				break;
			}
		}
		if (found)
			return;
		crAttrsList.setItem(sel, newstr);
	}

	/**
	 * After removing, re-checks the count so Edit and Remove are disabled once the last attribute
	 * is gone.
	 */
	private void processCRRemovePressed() {
		int sel = crAttrsList.getSelectionIndex();
		if (sel < 0)
			return;
		crAttrsList.remove(sel);
		currentCRAttrChanged();
	}

	/**
	 * Runs on each list selection and after a removal; enablement depends only on whether any
	 * attribute exists, not on the selection.
	 */
	private void currentCRAttrChanged() {
		int len;

		len = crAttrsList.getItemCount();

		if (len < 1) {
			crEdit.setEnabled(false);
			crRemove.setEnabled(false);
		}
		else {
			crEdit.setEnabled(true);
			crRemove.setEnabled(true);
		}
	}

	/**
	 * Enables or disables the nature list and all five buttons together from the order checkbox;
	 * Up and Down are set regardless of position until the next selection recomputes them.
	 */
	private void toggleProjectWizardControls() {
		if (enableProjectOrder.getSelection()) {
			natureList.setEnabled(true);
			natureMoveUp.setEnabled(true);
			natureMoveDown.setEnabled(true);
			natureAdd.setEnabled(true);
			natureEdit.setEnabled(true);
			natureRemove.setEnabled(true);
		}
		else {
			natureList.setEnabled(false);
			natureMoveUp.setEnabled(false);
			natureMoveDown.setEnabled(false);
			natureAdd.setEnabled(false);
			natureEdit.setEnabled(false);
			natureRemove.setEnabled(false);
		}
	}

}
