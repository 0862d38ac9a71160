/*
 * Wizard page that lists the user's assigned tasks for a chosen connection and shows that
 * connection's current default task. createControl calls setFields to build the widgets and fill
 * the connection combo, then attaches form layout data to them; setFields ends by calling setData,
 * which fills the default task text and then the task table. Selecting a connection in the combo,
 * creating a task through a nested CreateTaskWizard, and double-clicking a row all reuse
 * fillDefTask and fillTaskTable, or finish the owning SelectTaskWizard. The default text must be
 * filled before the table, because fillTaskTable compares each row against it to colour the
 * default task.
 */
package com.torlavex.synergy.integration.ui.wizards;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page showing the assigned tasks to select from
 * 
 */
public class SelectTaskWizardFirstPage extends WizardPage {

	// These are text line labels
	Label connectionLabel;

	Label taskLabel;

	Label defTaskLabel;

	Text defTaskText;

	Table table = null;

	Color rowColor = null;

	Color defColor = null;

	TableLayout layout = null;

	Button createTaskButton;

	// Connection name
	Combo connectionCombo;

	ArrayList _list = null;

	/**
	 * Number of a task just created via createTask; fillTaskTable selects the matching row once
	 * and then resets this to empty.
	 */
	String newTask = "";

	/**
	 * Current connection name; the combo listener updates it, and lookups use its lower-cased form
	 * as the combo data key.
	 */
	String _connectionName = "";

	String selecttaskimage = "images/selecttask.gif";

	String columnHeaders[] = { "Task Number", "Priority", "Release", "Task Synopsis" };

	/**
	 * Relative column weights; with 75, 55, 55 and 400 the synopsis column gets about 68% of the
	 * table width. createColumns picks this set when CorePlugin.os contains "Linux".
	 */
	ColumnLayoutData linuxColumnLayouts[] = { new ColumnWeightData(75), new ColumnWeightData(55),
			new ColumnWeightData(55), new ColumnWeightData(400) };

	ColumnLayoutData windowsColumnLayouts[] = { new ColumnWeightData(45), new ColumnWeightData(35),
			new ColumnWeightData(35), new ColumnWeightData(400) };

	public SelectTaskWizardFirstPage(String pageName, String title, ImageDescriptor titleImage, String connectionName) {
		// The page title becomes pageName and the description becomes title; SelectTaskWizard
		// passes "Synergy" and the instruction sentence.
		super(pageName, title, titleImage);
		this.setDescription(title);
		this.setTitle(pageName);
		_connectionName = connectionName;
	}

	public void createControl(Composite parent) {

		Group g1 = createGroup(parent, "Synergy Tasks");

		FormLayout myLayout = new FormLayout();
		myLayout.marginWidth = 3;
		myLayout.marginHeight = 3;
		g1.setLayout(myLayout); // Attach the layout to the group

		// The widgets are created here, and the layout data below dereferences them, so the page
		// must already belong to a SelectTaskWizard when createControl runs.
		setFields(g1);

		FormData connectionLabelFD = new FormData();
		connectionLabelFD.left = new FormAttachment(0, 5);
		connectionLabelFD.top = new FormAttachment(0, 0);
		connectionLabel.setLayoutData(connectionLabelFD);

		FormData connectionComboFD = new FormData();
		// An offset of 120 pixels from the left edge lines up the combo and the default task field
		// in one column to the right of the labels.
		connectionComboFD.left = new FormAttachment(0, 120);
		connectionComboFD.right = new FormAttachment(100, 0);
		connectionComboFD.top = new FormAttachment(0, 3);
		connectionCombo.setLayoutData(connectionComboFD);

		FormData defTaskLabelFD = new FormData();
		defTaskLabelFD.left = new FormAttachment(0, 5);
		defTaskLabelFD.top = new FormAttachment(0, 33);
		defTaskLabel.setLayoutData(defTaskLabelFD);

		FormData defTaskTextFD = new FormData();
		defTaskTextFD.left = new FormAttachment(0, 120);
		defTaskTextFD.right = new FormAttachment(100, 0);
		defTaskTextFD.top = new FormAttachment(0, 30);
		defTaskTextFD.width = 200;
		defTaskText.setLayoutData(defTaskTextFD);

		FormData tasklabelFD = new FormData();
		tasklabelFD.left = new FormAttachment(0, 5);
		tasklabelFD.top = new FormAttachment(0, 60);
		taskLabel.setLayoutData(tasklabelFD);

		FormData tableFD = new FormData();
		tableFD.left = new FormAttachment(0, 5);
		tableFD.top = new FormAttachment(0, 90);
		// The table's bottom stops 30 pixels above the group's bottom, leaving room for the Create
		// Task button anchored at the bottom right.
		tableFD.bottom = new FormAttachment(100, -30);
		tableFD.right = new FormAttachment(100, 0);
		tableFD.height = 150;
		tableFD.width = 550;
		table.setLayoutData(tableFD);

		FormData createTaskButtonFD = new FormData();
		createTaskButtonFD.bottom = new FormAttachment(100, 0);
		createTaskButtonFD.right = new FormAttachment(100, 0);
		createTaskButtonFD.width = 70;
		createTaskButton.setLayoutData(createTaskButtonFD);

		setControl(g1);
	}

	/**
	 * Initialize the task wizard page
	 * 
	 * @param group
	 *            GUI component (passed in to be filled by this method)
	 */
	void setFields(Composite group) {

		// getWizard is null until the page is added to a wizard; in that case no widgets are
		// built.
		SelectTaskWizard wiz = (SelectTaskWizard) getWizard();
		if (wiz == null) {
			return;
		}

		UIPlugin.traceMessage("Called setFields()", this.getClass().getName());

		// The colour holds an OS resource, so the group's dispose listener frees it together with
		// the page.
		final Color clr0 = new org.eclipse.swt.graphics.Color(null, new RGB(0, 0, 220));
		group.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				clr0.dispose();
			}
		});

		// add a label describing the connection combo
		connectionLabel = new Label(group, SWT.SINGLE);
		connectionLabel.setText("Connection Name:");
		connectionLabel.setForeground(clr0);

		defTaskLabel = new Label(group, SWT.SINGLE);
		// In fixed-connection mode the page is used to add a task, so the description is changed
		// to say so.
		if (!wiz.canBrowseConnection) {
			this.setDescription("Select the task you want to add.");
		}
		defTaskLabel.setText("Default Task:");
		defTaskLabel.setForeground(clr0);

		// add a label describing the task table
		taskLabel = new Label(group, SWT.SINGLE);
		taskLabel.setText("All My Assigned Tasks:");
		taskLabel.setForeground(clr0);

		connectionCombo = new Combo(group, SWT.READ_ONLY);
		// fill the registered connection combo
		addRegisteredConnections(connectionCombo);

		// A new selection refreshes the default task first, so the table highlight compares
		// against the new connection's default.
		connectionCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				_connectionName = connectionCombo.getText();
				fillDefTask(_connectionName);
				fillTaskTable(_connectionName);
			}
		});

		// define the default task field
		defTaskText = new Text(group, SWT.SINGLE | SWT.BORDER | SWT.WRAP);

		// add a table to group
		createTable(group);

		// fill the table with the columns for this Group
		createColumns();

		createTaskButton = new Button(group, SWT.PUSH | SWT.CENTER | SWT.SINGLE);
		createTaskButton.setText("Create Task"); // $NON-NLS-1$

		createTaskButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// _connectionName is read at click time, so the refresh after creating a task uses
				// the connection currently shown.
				BusyIndicator.showWhile(null, new Runnable() {
					public void run() {
						SelectTaskWizardFirstPage.this.createTask(_connectionName);
					}
				});
			}
		});

		// Runs synchronously, so the combo, default field and table are filled before
		// createControl attaches the layout data.
		BusyIndicator.showWhile(null, new Runnable() {
			public void run() {
				setData();
			}
		});
	}

	/**
	 * Creates the task table.
	 * 
	 * @param parent
	 *            Composite supplied
	 * 
	 */
	void createTable(Composite parent) {
		// SWT.SINGLE allows at most one selected row, which is what performFinish reads with
		// getSelectionIndex.
		table = new Table(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		rowColor = new Color(null, new RGB(225, 255, 255));
		defColor = new Color(null, new RGB(255, 10, 255));
		table.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				rowColor.dispose();
				defColor.dispose();
			}
		});

		table.setLinesVisible(true);

		// double click on a row selects the task
		table.addListener(SWT.MouseDoubleClick, new Listener() {
			public void handleEvent(org.eclipse.swt.widgets.Event event) {
				// A double-click finishes the wizard through setTask instead of the Finish button.
				setTask(event, _connectionName);
			}
		});
	}

	private void createColumns() {
		layout = new TableLayout();
		table.setLayout(layout);
		table.setHeaderVisible(true);

		for (int i = 0; i < columnHeaders.length; i++) {
			TableColumn tc = new TableColumn(table, SWT.NONE, i);
			tc.setText(columnHeaders[i]);
			// Column weights are chosen by the OS name string; any OS other than Linux gets the
			// narrower set.
			if (CorePlugin.os.indexOf("Linux") >= 0) {
				layout.addColumnData(linuxColumnLayouts[i]);
			} else {
				layout.addColumnData(windowsColumnLayouts[i]);
			}
			tc.setResizable(true);
		}
	}

	/**
	 * Fill default task and task table for the connection
	 * 
	 */
	int setData() {
		// Returns -1 when there is no wizard or the fixed connection is not in the combo, and 0
		// after filling the page.
		SelectTaskWizard wiz = (SelectTaskWizard) getWizard();
		if (wiz == null) {
			return -1;
		}

		if (wiz.canBrowseConnection == true) {
			fillDefTask(_connectionName);
			fillTaskTable(_connectionName);
		} else {
			// Set given connection
			int ind = connectionCombo.indexOf(_connectionName);
			// indexOf needs an exact, case-sensitive match with a displayed connection name.
			if (ind < 0) {
				return -1;
			}
			connectionCombo.select(ind);
			// The combo is disabled so the user cannot switch away from the connection given by
			// the caller.
			connectionCombo.setEnabled(false);
			fillDefTask(_connectionName);
			fillTaskTable(_connectionName);
		}

		return 0;
	}

	void fillDefTask(String connectionName) {
		String key = connectionName.toLowerCase();
		// Keys are the lower-cased names stored by addRegisteredConnections; the NONE entry and
		// unknown names give null here.
		CMSRegisteredConnectionNew con = (CMSRegisteredConnectionNew) connectionCombo.getData(key);
		if (con == null) {
			UIPlugin.reportMessage("No Synergy Connection is selected.", Message.INFORMATION);
			defTaskText.setText("");
			return;
		}

		CMApi api = null;
		String str = "";
		try {
			api = UIPlugin.getCCMObject(connectionName);
			str = "";
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return;
		}

		try {
			// If the query fails, str stays "", so the field is cleared instead of showing the
			// previous connection's default.
			str = api.getDefaultTask(connectionName);
		} catch (CmsException e) {
			UIPlugin.traceMessage("Error during getting default task", this.getClass().getName());
			UIPlugin.reportMessage("Error during getting default task. See log for more details.", Message.ERROR);
			UIPlugin.logMessage("Error during getting default task. " + e.toString(), this.getClass().getName(),
					Message.ERROR);
		} catch (BlankPasswordException e) {
			UIPlugin.traceMessage("Error during getting default task", this.getClass().getName());
			UIPlugin.reportMessage("Error during getting default task. See log for more details.", Message.ERROR);
			UIPlugin.logMessage("Error during getting default task. " + e.toString(), this.getClass().getName(),
					Message.ERROR);
		}

		String defTask = str;
		if (defTask != null) {
			defTask = defTask.trim();
		}

		defTaskText.setText(defTask);
	}

	private void fillTaskTable(String connectionName) {
		// The table is cleared first, so any early return leaves it empty instead of showing stale
		// rows.
		table.removeAll();

		String key = connectionName.toLowerCase();
		CMSRegisteredConnectionNew con = (CMSRegisteredConnectionNew) connectionCombo.getData(key);
		if (con == null) {
			UIPlugin.reportMessage("No Synergy Connection is selected.", Message.INFORMATION);
			table.removeAll();
			return;
		}

		CMApi api = null;
		try {
			api = UIPlugin.getCCMObject(connectionName);
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return;
		}

		// retrieve all assigned tasks for this user
		String[] results = new String[0];
		try {
			results = api.getAssignedTasks(connectionName);
		} catch (CmsException e) {
			UIPlugin.traceMessage("Error during task query", this.getClass().getName());
			UIPlugin.reportMessage("Error during task query. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Error during task query. " + e.toString(), this.getClass().getName(),
					Message.ERROR);
			return;
		} catch (BlankPasswordException e) {
			UIPlugin.traceMessage("Error during task query", this.getClass().getName());
			UIPlugin.reportMessage("Error during task query. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Error during task query. " + e.toString(), this.getClass().getName(),
					Message.ERROR);
			return;
		}

		int len = results.length;

		TableItem item;
		int ind;
		boolean alt = true;
		boolean defset = false;

		// each result is "number@@@@priority@@@@synopsis@@@@release"
		for (int i = 0; i < len; i++) {
			String _priority = "";
			String _release = "";
			String _tasknumber = "";
			String _tasksynopsis = "";
			String str = results[i];
			ind = -1;

			ind = str.indexOf("@@@@");
			// ind > 0 requires a non-empty field before each separator; a result with an empty
			// number, priority or synopsis, or with fewer than three separators, is skipped.
			// Example: "123@@@@2@@@@Fix login@@@@1.0" gives number "123", priority "2", synopsis
			// "Fix login", release "1.0".
			if (ind > 0) {
				_tasknumber = str.substring(0, ind);
			} else {
				continue;
			}

			// Adding 4 skips the four-character "@@@@" separator.
			str = str.substring(ind + 4);
			ind = str.indexOf("@@@@");
			if (ind > 0) {
				_priority = str.substring(0, ind);
			} else {
				continue;
			}

			str = str.substring(ind + 4);
			ind = str.indexOf("@@@@");

			if (ind > 0) {
				_tasksynopsis = str.substring(0, ind);
			} else {
				continue;
			}

			str = str.substring(ind + 4);
			str = str.trim();
			_release = str;
			item = new TableItem(table, SWT.CENTER);
			item.setText(0, _tasknumber);
			// A priority that came back as the literal text "null" is shown as "Any".
			if (_priority.compareTo("null") == 0) {
				_priority = "Any";
			}
			item.setText(1, _priority);
			item.setText(2, _release);
			item.setText(3, _tasksynopsis);
			String deftask = defTaskText.getText();

			// alt starts true and toggles, so rows 0, 2, 4 and so on get rowColor, which produces
			// striped rows.
			if (alt) {
				item.setBackground(rowColor);
				alt = false;
			} else {
				alt = true;
			}
			_tasksynopsis = _tasksynopsis.trim();
			// A row is marked as default when the default text contains both its number and its
			// trimmed synopsis as substrings. With default "12: Fix login", row "12" / "Fix login"
			// matches; more than one row can match.
			if (deftask.indexOf(_tasknumber) >= 0 && deftask.indexOf(_tasksynopsis) >= 0) {
				item.setForeground(defColor);
				defset = true;
			}
		}

		// Add NONE task
		TableItem ditem = new TableItem(table, SWT.CENTER);
		ditem.setText(0, "none");
		ditem.setText(1, "none");
		ditem.setText(2, "none");
		ditem.setText(3, "n/a");
		if (defset == false) {
			ditem.setForeground(defColor);
			defset = true;
		}

		// After a task is created, its row is selected and scrolled into view; newTask is then
		// cleared, so later refreshes do not reselect it.
		if (newTask.length() > 0) {
			TableItem[] items = table.getItems();
			int len1 = items.length;
			for (int j = 0; j < len1; j++) {
				String str1 = items[j].getText(0);
				if (str1.compareTo(newTask) == 0) {
					table.select(j);
					table.showItem(items[j]);
					break;
				}
			}
			newTask = "";
		}

		table.setFocus();
	}

	private void addRegisteredConnections(Combo combo) {
		// get a new list of the registered connections

		int len = CorePlugin.getDefault().getConnectionMap().size();

		// add a None option
		this.connectionCombo.add("NONE");
		this.connectionCombo.setData("NONE", null);

		int focus = 0;

		if (len > 0) {
			CMSRegisteredConnectionNew conn;
			Iterator it = CorePlugin.getDefault().getConnectionMap().values().iterator();
			while (it.hasNext()) {
				conn = (CMSRegisteredConnectionNew) it.next();
				// add the name to the combo box
				this.connectionCombo.add(conn.connectionName);
				// store the registered connection information
				String key = conn.connectionName.toLowerCase();
				// Only the key is lower-cased; the combo shows the name with its original case.
				this.connectionCombo.setData(key, conn);
			}

			// Preselects the caller's connection only on an exact match; otherwise nothing is
			// selected.
			focus = this.connectionCombo.indexOf(_connectionName);
			if (focus >= 0) {
				this.connectionCombo.select(focus);
			}
		}
	}

	/*
	 * Create a newTask when button is pressed
	 */
	void createTask(String inCconnectionName) {

		// The nested wizard starts on CorePlugin's default connection and may change it, while the
		// refresh after it uses inCconnectionName.
		String connectionName = CorePlugin.getDefaultConnection();

		CreateTaskWizard wiz = new CreateTaskWizard(connectionName);
		wiz.isDefault = false;
		wiz.taskProperty = false;
		wiz.canChangeConnection = true;
		CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(), wiz, "Create");
		int ret = dialog.open();
		// 0 is the dialog's OK return code, meaning the task was created.
		if (ret == 0) {
			// Task is created so refresh the task table
			newTask = wiz.newTask;
			fillDefTask(inCconnectionName);
			fillTaskTable(inCconnectionName);
		}
	}

	/**
	 * Done when double clicking row
	 */
	void setTask(org.eclipse.swt.widgets.Event e, String _connectionName) {
		// Both parameters are ignored. The owning wizard's performFinish decides the outcome, and
		// its shell is closed only when that returns true.
		if (((SelectTaskWizard) this.getWizard()).performFinish()) {
			((SelectTaskWizard) this.getWizard()).getShell().close();
		}
	}

	/**
	 * Creates a group object to be added to the page.
	 * 
	 * @param parent
	 *            Composite
	 * @param text
	 *            String to use as the group name
	 * @return Group
	 */
	private Group createGroup(Composite parent, String text) {

		Group group = new Group(parent, SWT.NONE);

		group.setText(text);
		return group;
	}
}
