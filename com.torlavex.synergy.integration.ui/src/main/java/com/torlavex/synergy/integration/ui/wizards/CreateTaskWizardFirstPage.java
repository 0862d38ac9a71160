/*
 * A wizard page that collects the fields of a task for one registered connection and fills them
 * from the server through CMApi. createControl builds a group, setFields creates the widgets and
 * calls setData, and setData calls fillData, which clears every control and refills it; FormData
 * layout is applied only after that. When the wizard's taskProperty is true, the page shows an
 * existing task: fillTaskInfo queries and parses its attributes, and the add and remove buttons
 * relate change requests and fix tasks on the server at once. Otherwise those buttons only edit
 * the local lists. Resolver, priority, platform and subsystem value lists are cached in UIPlugin
 * maps keyed by the upper-cased connection name, and the public string fields hold the parsed
 * values for the wizard to read.
 */
package com.torlavex.synergy.integration.ui.wizards;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.calendar.CMSCalendarDialog;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

public class CreateTaskWizardFirstPage extends WizardPage
{
	Label connectionLabel;
	/**
	 * Item 0 is "NONE", whose data is null; each registered connection is stored as combo data
	 * under its lower-cased name, and the fill methods look that data up to decide whether a real
	 * connection is selected.
	 */
	Combo connectionCombo;
	
	Label taskNumberLabel;
	Text taskNumberText;
	Label taskSynopsisLabel;
	Text taskSynopsisText;
	Label resolverLabel;
	Combo resolverCombo;
	Label releaseLabel;
	Combo releaseCombo;
	Label priorityLabel;
	Combo priorityCombo;
	Label platformLabel;
	Combo platformCombo;
	Label subsystemLabel;
	Combo subsystemCombo;
	Label statusLabel;
	Text statusText;
	Label estimatedEffortLabel;
	Text estimatedEffortText;
	Label estimatedDateLabel;
	Text estimatedDateText;
	Label fixTaskLabel;
	Text taskToBeFixedText;
	/**
	 * Holds at most one entry when filled through addFixTask, which refuses to add while the list
	 * is not empty; fillTaskInfo clears it and fillFixTaskList puts back the single fix task from
	 * the server.
	 */
	List fixTaskList;
	Button addFixTask;
	Button removeFixTask;
	Label changeRequestLabel;
	List crList;
	Button addCR;
	Button removeCR;
	Text crText;
	/**
	 * Task number as fillTaskInfo found it, before any instance prefix is split off; removeFixTask
	 * sends this value to the server.
	 */
	String taskID;
	
	Button selectEstimatedDateButton;
	
	Label taskDescriptionLabel;
	public Text taskDescriptionText;

	/**
	 * Current connection; the combo's selection listener replaces it and refills the page, and
	 * "NONE" means no connection.
	 */
	String _connectionName = "";
	
	public String taskDisplayName = "";
	/**
	 * Starts from the wizard's task number, or from the connection's default task; fillTaskInfo
	 * may cut it down to the part after the delimiter, and the relate and fix calls send it with
	 * taskInstance.
	 */
	public String taskNumber = "";
	public String taskStatus = "";
	public String taskSynopsis = "";
	public String taskResolver = "";
	public String taskRelease = "";
	public String taskPriority = "";
	public String taskSubsystem = "";
	public String taskPlatform = "";
	public String taskEstDate = "";
	public String taskEstDuration = "";
	public String taskDescription = "";
	/**
	 * fillTaskInfo resets this to "probtrac" on each call and replaces it with the prefix before
	 * the delimiter when the task number has one.
	 */
	public String taskInstance = "";
	/**
	 * Comma-separated change request ids parsed from the task query; fillChangeRequestList splits
	 * them into crList.
	 */
	public String changerequest = "";
	/**
	 * Raw result of getFixedTask, shown as one entry by fillFixTaskList.
	 */
	public String fixtask = "";
	/**
	 * Filled by fillResolverList from CorePlugin.getDelimiter each time the resolver list is
	 * rebuilt.
	 */
	String delim = "";
	// taskproperty value given to the constructor, applied to the wizard once one is attached
	private Boolean initialTaskProperty = null;
	// Last mouse-up position on the estimated date browse button
	private Point mPoint = new Point(0,0);	


	/**
	 * The last-used priority, release, platform and subsystem from the session seed the matching
	 * fields, so the fill*List methods preselect them when no task values replace them.
	 */
	public CreateTaskWizardFirstPage(String pageName, String title, ImageDescriptor titleImage, String connectionName)
	{
		super(pageName, title, titleImage);
		setDescription(title);
		setTitle(pageName);
		
		_connectionName = connectionName;
		
		delim = "";
		taskPriority = UIPlugin.sessiondata.lastUsedPriority; 
		taskRelease = UIPlugin.sessiondata.lastUsedRelease; 
		taskPlatform = UIPlugin.sessiondata.lastUsedPlatform; 
		taskSubsystem = UIPlugin.sessiondata.lastUsedSubSystem; 
	}
	
	/**
	 * Also copies taskproperty to the wizard. If no wizard is attached yet, that flag is applied
	 * when the controls are created.
	 */
	public CreateTaskWizardFirstPage(String pageName, String title, ImageDescriptor titleImage, String connectionName, boolean taskproperty)
	{
		super(pageName, title, titleImage);
		setDescription(title);
		setTitle(pageName);
		
		_connectionName = connectionName;
		
		initialTaskProperty = Boolean.valueOf(taskproperty);
		// The stored Boolean above is what setFields reads; this direct copy only takes effect
		// when a wizard is already attached, and getWizard returns null until the page has been
		// added to one.
		CreateTaskWizard wiz = (CreateTaskWizard) getWizard();
		if (wiz != null) 
			wiz.taskProperty = taskproperty;
		delim = "";
		taskPriority = UIPlugin.sessiondata.lastUsedPriority; 
		taskRelease = UIPlugin.sessiondata.lastUsedRelease; 
		taskPlatform = UIPlugin.sessiondata.lastUsedPlatform; 
		taskSubsystem = UIPlugin.sessiondata.lastUsedSubSystem; 
	}
	
	
	/**
	 * Must run before any layout: every widget created here is positioned later in createControl.
	 * Without a wizard it returns after the connection combo, so the other widget fields stay
	 * null. The task number and status fields exist only when taskProperty is true. The last step,
	 * setData, reads and writes crList, the combos and the text fields, so it has to come after
	 * all of them are created.
	 */
	void setFields(Composite group)
	{
		// The null device makes SWT use the default display; the dispose listener frees the color
		// with the group, because SWT colors are not released by garbage collection.
		final Color labelColor = new Color(null, new RGB(0,0,220));
		group.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				labelColor.dispose();
			}
		});

		connectionLabel = new Label(group, SWT.SINGLE);
		connectionLabel.setText("Connection Name:");
		connectionLabel.setForeground(labelColor);
		connectionCombo = new Combo(group, SWT.READ_ONLY);
		addRegisteredConnections(connectionCombo);
		// Choosing a connection replaces _connectionName and refills every control for it,
		// including a fresh query of task details when taskProperty is set.
		connectionCombo.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				_connectionName = connectionCombo.getText();
				fillData(_connectionName);
			}
		});
		
		CreateTaskWizard wiz = (CreateTaskWizard) getWizard();
		if (wiz == null) 
			return;
			
		// Applies the flag passed to the constructor before taskProperty is read, because both
		// widget creation here and the layout in createControl depend on it.
		if (initialTaskProperty != null)
			wiz.taskProperty = initialTaskProperty.booleanValue();
		if (wiz.taskProperty)
		{		
			taskNumberLabel = new Label(group, SWT.SINGLE);
			taskNumberLabel.setText("Task Number:");
			taskNumberLabel.setForeground(labelColor);
			taskNumberText = new Text(group, SWT.SINGLE | SWT.BORDER | SWT.WRAP);
		
			statusLabel = new Label(group, SWT.SINGLE);
			statusLabel.setText("Status:");
			statusLabel.setForeground(labelColor);
			statusText = new Text(group, SWT.SINGLE | SWT.BORDER | SWT.WRAP);
		}
		
		taskSynopsisLabel = new Label(group, SWT.SINGLE);
		taskSynopsisLabel.setText("Task Synopsis:");
		taskSynopsisLabel.setForeground(labelColor);
		taskSynopsisText = new Text(group, SWT.MULTI | SWT.BORDER | SWT.WRAP);
		resolverLabel = new Label(group, SWT.SINGLE);
		resolverLabel.setText("Resolver:");
		resolverLabel.setForeground(labelColor);
		resolverCombo = new Combo(group, SWT.READ_ONLY);
		releaseLabel = new Label(group, SWT.SINGLE);
		releaseLabel.setText("Release:");
		releaseLabel.setForeground(labelColor);
		releaseCombo = new Combo(group, SWT.READ_ONLY);
		priorityLabel = new Label(group, SWT.SINGLE);
		priorityLabel.setText("Priority:");
		priorityLabel.setForeground(labelColor);
		priorityCombo = new Combo(group, SWT.READ_ONLY);
		subsystemLabel = new Label(group, SWT.SINGLE);
		subsystemLabel.setText("Subsystem:");
		subsystemLabel.setForeground(labelColor);
		subsystemCombo = new Combo(group, SWT.READ_ONLY);
		platformLabel = new Label(group, SWT.SINGLE);
		platformLabel.setText("Platform:");
		platformLabel.setForeground(labelColor);
		platformCombo = new Combo(group, SWT.READ_ONLY);
		
		estimatedEffortLabel = new Label(group, SWT.SINGLE);
		estimatedEffortLabel.setText("Estimated Effort:");
		estimatedEffortLabel.setForeground(labelColor);
		estimatedEffortText = new Text(group, SWT.SINGLE | SWT.BORDER | SWT.WRAP);
		estimatedDateLabel = new Label(group, SWT.SINGLE);
		estimatedDateLabel.setText("Estimated Date:");
		estimatedDateLabel.setForeground(labelColor);
		estimatedDateText = new Text(group, SWT.SINGLE | SWT.BORDER | SWT.WRAP);
		
		crText = new Text(group, SWT.SINGLE | SWT.BORDER | SWT.WRAP);
		taskToBeFixedText = new Text(group, SWT.SINGLE | SWT.BORDER | SWT.WRAP);
		
		selectEstimatedDateButton = new Button(group, SWT.PUSH | SWT.SINGLE | SWT.CENTER);
		selectEstimatedDateButton.setText("Browse");
		selectEstimatedDateButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// With a null display, BusyIndicator uses the current thread's display and runs
				// the runnable synchronously, showing a busy cursor until browseDate returns.
				BusyIndicator.showWhile(null, new Runnable()
				{
					public void run()
					{
						browseDate(_connectionName);
					}
				});
			}
		});
		// Records the last mouse-up point on the Browse button in mPoint; browseDate places the
		// calendar from the label position instead.
		selectEstimatedDateButton.addMouseListener(new MouseListener()
		{
			public void mouseDoubleClick(MouseEvent e)
			{
			}

			public void mouseDown(MouseEvent e)
			{
			}

			public void mouseUp(MouseEvent e)
			{
				mPoint.x = e.x;
				mPoint.y = e.y;
			}
		});
		
		changeRequestLabel = new Label(group, SWT.SINGLE);
		changeRequestLabel.setText("Change Request:");
		changeRequestLabel.setForeground(labelColor);
		taskDescriptionLabel = new Label(group, SWT.SINGLE);
		taskDescriptionLabel.setText("Description:");
		taskDescriptionLabel.setForeground(labelColor);

		taskDescriptionText = new Text(group, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);

		fixTaskLabel = new Label(group, SWT.SINGLE);
		fixTaskLabel.setText("This task fixes:");
		fixTaskLabel.setForeground(labelColor);
		
		fixTaskList = new List(group, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		
		addFixTask = new Button(group, SWT.PUSH | SWT.SINGLE | SWT.CENTER);
		addFixTask.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				BusyIndicator.showWhile(null, new Runnable()
				{
					public void run()
					{
						addFixTask();
					}
				});
			}
		});
		addFixTask.setText("Add");
		
		removeFixTask = new Button(group, SWT.PUSH | SWT.SINGLE | SWT.CENTER);
		removeFixTask.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				BusyIndicator.showWhile(null, new Runnable()
				{
					public void run()
					{
						removeFixTask();
					}
				});
			}
		});
		removeFixTask.setText("Remove");
	
		crList = new List(group, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

		addCR = new Button(group, SWT.PUSH | SWT.SINGLE | SWT.CENTER);
		addCR.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				BusyIndicator.showWhile(null, new Runnable()
				{
					public void run()
					{
						addChangeRequest();
					}
				});
			}
		});
		addCR.setText("Add");
		
		removeCR = new Button(group, SWT.PUSH | SWT.SINGLE | SWT.CENTER);
		removeCR.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				BusyIndicator.showWhile(null, new Runnable()
				{
					public void run()
					{
						removeChangeRequest();
					}
				});
			}
		});
		removeCR.setText("Remove");
		
		// Runs the server queries under a busy cursor; setData returns a status code that is
		// discarded here.
		BusyIndicator.showWhile(null, new Runnable()
		{
			public void run()
			{
				setData();
			}
		});

	}

	/**
	 * Layout uses a FormLayout with two columns: labels at 5 px, left values at hoffset,
	 * right-column labels at 50% + 15 and right values at 50% + 130. voffset pushes the synopsis
	 * row down 30 px when the task number and status row is shown, and every later row attaches to
	 * the bottom of taskSynopsisText, so those rows move with it.
	 */
	public void createControl(Composite parent)
	{
		Group taskGroup = createGroup(parent, "Synergy Tasks");
		FormLayout myLayout = new FormLayout();
		myLayout.marginWidth = 3;
		myLayout.marginHeight = 3;
		taskGroup.setLayout(myLayout);
		
		setFields(taskGroup);
		
		final int offset = 30;
		int hoffset = 0;
		int voffset = 0;
		
		CreateTaskWizard wiz = (CreateTaskWizard) getWizard();
		
		// Left edge of the value column: 120 px when CorePlugin.os contains "Linux", 130 px
		// otherwise.
		if (CorePlugin.os.indexOf("Linux") >= 0)		
			hoffset = 120;
		else
			hoffset = 130;
		// Without a wizard the method returns before any layout data is set and before setControl.
		if (wiz == null) 
			return;
		// Example: with taskProperty true, voffset is 30, so the synopsis label top is 3 + 30 + 30
		// = 63 and the text top 60; otherwise 33 and 30.
		if (wiz.taskProperty)
			voffset = offset;
		
		FormData connectionLabelFD = new FormData();
		connectionLabelFD.left = new FormAttachment(0, 5);
		connectionLabelFD.top = new FormAttachment(0, 3);
		connectionLabel.setLayoutData(connectionLabelFD);
		
		FormData connectionComboFD = new FormData();
		// The combo spans from hoffset to 5 px short of the right edge; width 370 is only the
		// preferred size.
		connectionComboFD.left = new FormAttachment(0, hoffset);
		connectionComboFD.right = new FormAttachment(100, -5);
		connectionComboFD.top = new FormAttachment(0, 0);
		connectionComboFD.width = 370;
		connectionCombo.setLayoutData(connectionComboFD);
		
	
		FormData taskSynopsisLabelFD = new FormData();
		taskSynopsisLabelFD.left = new FormAttachment(0, 5);
		taskSynopsisLabelFD.top = new FormAttachment(0, 3 + offset + voffset);
		taskSynopsisLabel.setLayoutData(taskSynopsisLabelFD);

		FormData taskSynopsisTextFD = new FormData();
		taskSynopsisTextFD.left = new FormAttachment(0, hoffset);
		taskSynopsisTextFD.right = new FormAttachment(100, -5);
		taskSynopsisTextFD.top = new FormAttachment(0, 0 + offset + voffset);
		taskSynopsisTextFD.width = 300;
		taskSynopsisText.setLayoutData(taskSynopsisTextFD);

		// the following widgets are positioned with respect 
		// to the taskSynopsisText
		FormData resolverLabelFD = new FormData();
		resolverLabelFD.left = new FormAttachment(0, 5);
		// Each label sits 3 px lower than its control (offset − 19 = 11 versus offset − 22 = 8
		// below the synopsis) so the text lines up with the combo's content.
		resolverLabelFD.top = new FormAttachment(taskSynopsisText, offset-19);
		resolverLabel.setLayoutData(resolverLabelFD);

		FormData resolverComboFD = new FormData();
		resolverComboFD.left = new FormAttachment(0, hoffset);
		// Left-column controls end 5 px before the middle of the group, and right-column widgets
		// begin at 50% + 15.
		resolverComboFD.right = new FormAttachment(50, -5);
		resolverComboFD.top = new FormAttachment(taskSynopsisText, offset-22);
		resolverComboFD.width = 120;
		resolverCombo.setLayoutData(resolverComboFD);

		// estimated effort layout
		FormData estimatedEffortLabelFD = new FormData();
		estimatedEffortLabelFD.left = new FormAttachment(50, 15);
		estimatedEffortLabelFD.top = new FormAttachment(taskSynopsisText, offset-19);
		estimatedEffortLabel.setLayoutData(estimatedEffortLabelFD);

		FormData estimatedEffortTextFD = new FormData();
		estimatedEffortTextFD.left = new FormAttachment(50, 130);
		estimatedEffortTextFD.right = new FormAttachment(100, -5);
		estimatedEffortTextFD.top = new FormAttachment(taskSynopsisText, offset-22);
		estimatedEffortTextFD.width = 112;
		estimatedEffortText.setLayoutData(estimatedEffortTextFD);

		// Left-column rows are 30 px apart below the synopsis: resolver at 8, release 38, priority
		// 68, subsystem 98 and platform 128 px for the controls.
		FormData releaseLabelFD = new FormData();
		releaseLabelFD.left = new FormAttachment(0, 5);
		releaseLabelFD.top = new FormAttachment(taskSynopsisText, offset + 11);
		releaseLabel.setLayoutData(releaseLabelFD);

		FormData releaseComboFD = new FormData();
		releaseComboFD.left = new FormAttachment(0, hoffset);
		releaseComboFD.right = new FormAttachment(50, -5);
		releaseComboFD.top = new FormAttachment(taskSynopsisText, offset + 8);
		releaseComboFD.width = 120;
		releaseCombo.setLayoutData(releaseComboFD);

		// estimated date layout
		FormData estimatedDateLabelFD = new FormData();
		estimatedDateLabelFD.left = new FormAttachment(50, 15);
		estimatedDateLabelFD.top = new FormAttachment(taskSynopsisText, offset + 11);
		estimatedDateLabel.setLayoutData(estimatedDateLabelFD);

		FormData dateFormtLableFD = new FormData();
		if(CorePlugin.os.indexOf("Linux") >= 0)
		{
			
			dateFormtLableFD.left = new FormAttachment (50, 22);
			dateFormtLableFD.top = new FormAttachment(taskSynopsisText, offset + 20);
		}
		else
		{
			dateFormtLableFD.left = new FormAttachment (50, 18);
			dateFormtLableFD.top = new FormAttachment(taskSynopsisText,offset + 18);
		}
		
		FormData estimatedDateTextFD = new FormData();
		estimatedDateTextFD.left = new FormAttachment(50, 130);
		// Ending the text at 65 px from the right leaves room for the 55 px Browse button attached
		// at 5 px from the right.
		estimatedDateTextFD.right = new FormAttachment(100, -65);
		estimatedDateTextFD.top = new FormAttachment(taskSynopsisText, offset+8);
		estimatedDateTextFD.width = 62;
		estimatedDateText.setLayoutData(estimatedDateTextFD);
		
		FormData selectEstimatedDateButtonFD = new FormData();
		selectEstimatedDateButtonFD.top = new FormAttachment(taskSynopsisText, offset+8);
		selectEstimatedDateButtonFD.right = new FormAttachment(100, -5);
		selectEstimatedDateButtonFD.width = 55;
		selectEstimatedDateButton.setLayoutData(selectEstimatedDateButtonFD);
		// end estimated date layout

		FormData priorityLabelFD = new FormData();
		priorityLabelFD.left = new FormAttachment(0, 5);
		priorityLabelFD.top = new FormAttachment(taskSynopsisText, offset+41);
		priorityLabel.setLayoutData(priorityLabelFD);

		FormData priorityComboFD = new FormData();
		priorityComboFD.left = new FormAttachment(0, hoffset);
		priorityComboFD.right = new FormAttachment(50, -5);
		priorityComboFD.top = new FormAttachment(taskSynopsisText, offset+38);
		priorityComboFD.width = 120;
		priorityCombo.setLayoutData(priorityComboFD);

		FormData subsystemLabelFD = new FormData();
		subsystemLabelFD.left = new FormAttachment(0, 5);
		subsystemLabelFD.top = new FormAttachment(taskSynopsisText, offset+71);
		subsystemLabel.setLayoutData(subsystemLabelFD);

		FormData subsystemComboFD = new FormData();
		subsystemComboFD.left = new FormAttachment(0, hoffset);
		subsystemComboFD.right = new FormAttachment(50, -5);
		subsystemComboFD.top = new FormAttachment(taskSynopsisText, offset+68);
		subsystemComboFD.width = 120;
		subsystemCombo.setLayoutData(subsystemComboFD);

		FormData platformLabelFD = new FormData();
		platformLabelFD.left = new FormAttachment(0, 5);
		platformLabelFD.top = new FormAttachment(taskSynopsisText, offset+101);
		platformLabel.setLayoutData(platformLabelFD);

		FormData platformComboFD = new FormData();
		platformComboFD.left = new FormAttachment(0, hoffset);
		platformComboFD.right = new FormAttachment(50, -5);
		platformComboFD.top = new FormAttachment(taskSynopsisText, offset+98);
		platformComboFD.width = 120;
		platformCombo.setLayoutData(platformComboFD);
		
		// change request layout
		FormData crlabelFD = new FormData();
		// The change request block takes the right column from 78 px (label and text) down through
		// the 45 px list at 100 px, with Add at 76 and Remove at 118 px below the synopsis.
		crlabelFD.left = new FormAttachment(50, 15);
		crlabelFD.top = new FormAttachment(taskSynopsisText, offset+51);
		changeRequestLabel.setLayoutData(crlabelFD);
		
		FormData crTextFD = new FormData();
		crTextFD.right = new FormAttachment(100, -65);
		crTextFD.left = new FormAttachment(50, 130);
 		crTextFD.top = new FormAttachment(taskSynopsisText, offset+48);
		crTextFD.width = 62;
		crText.setLayoutData(crTextFD);
		
		FormData crListFD = new FormData();
		crListFD.right = new FormAttachment(100, -65);
		crListFD.left = new FormAttachment(50, 130);
 		crListFD.top = new FormAttachment(taskSynopsisText, offset+70);
		crListFD.width = 51;
		crListFD.height = 45;
		crList.setLayoutData(crListFD);

		FormData addcrButtonFD = new FormData();
		addcrButtonFD.top = new FormAttachment(taskSynopsisText, offset+46);
		addcrButtonFD.right = new FormAttachment(100, -5);
		addcrButtonFD.width = 55;
		addCR.setLayoutData(addcrButtonFD);
		
		FormData removecrButtonFD = new FormData();
		removecrButtonFD.top = new FormAttachment(taskSynopsisText, offset+88);
		removecrButtonFD.right = new FormAttachment(100, -5);
		removecrButtonFD.width = 55;
		removeCR.setLayoutData(removecrButtonFD);

		// Fix task layout	
		FormData fixTaskLabelFD = new FormData();
		// The fix task block starts 173 px below the synopsis, under the change request list, with
		// its list at 196 px.
		fixTaskLabelFD.left = new FormAttachment(50, 15);
		fixTaskLabelFD.top = new FormAttachment(taskSynopsisText, offset+146);
		fixTaskLabel.setLayoutData(fixTaskLabelFD);
		
		FormData fixTaskTextFD = new FormData();
		fixTaskTextFD.right = new FormAttachment(100, -65);
		fixTaskTextFD.left = new FormAttachment(50, 130);
 		fixTaskTextFD.top = new FormAttachment(taskSynopsisText, offset+143);
		fixTaskTextFD.width = 62;
		taskToBeFixedText.setLayoutData(fixTaskTextFD);
			
		FormData fixTaskListFD = new FormData();
		fixTaskListFD.right = new FormAttachment(100, -65);
		fixTaskListFD.left = new FormAttachment(50, 130);
 		fixTaskListFD.top = new FormAttachment(taskSynopsisText, offset+166);
		fixTaskListFD.width = 51;
		// One row high, because the list holds a single fix task.
		fixTaskListFD.height = fixTaskList.getItemHeight();
		fixTaskList.setLayoutData(fixTaskListFD);

		FormData addFixTaskButtonFD = new FormData();
		addFixTaskButtonFD.top = new FormAttachment(taskSynopsisText, offset+143);
		addFixTaskButtonFD.right = new FormAttachment(100, -5);
		addFixTaskButtonFD.width = 55;
		addFixTask.setLayoutData(addFixTaskButtonFD);
		
		FormData removeFixTaskButtonFD = new FormData();
		removeFixTaskButtonFD.top = new FormAttachment(taskSynopsisText, offset+168);
		removeFixTaskButtonFD.right = new FormAttachment(100, -5);
		removeFixTaskButtonFD.width = 55;
		removeFixTask.setLayoutData(removeFixTaskButtonFD);
		// end fix task layout


		// task description
		
		FormData taskDescriptionLabelFD = new FormData();
		// The description label is at 221 px below the synopsis and its text starts at 248 px.
		taskDescriptionLabelFD.left = new FormAttachment(0, 5);
		taskDescriptionLabelFD.top = new FormAttachment(taskSynopsisText,  offset+191);
		taskDescriptionLabel.setLayoutData(taskDescriptionLabelFD);

 	  	FormData taskDescriptionTextFD = new FormData();
 	  	taskDescriptionTextFD.left = new FormAttachment(0, 5);
 	  	taskDescriptionTextFD.right = new FormAttachment(100, 0);
		taskDescriptionTextFD.height = 70;
		taskDescriptionTextFD.width = 455;
		// Attached to the bottom of the group, the description box stretches to fill the rest of
		// the page; height 70 and width 455 are only preferred sizes.
		taskDescriptionTextFD.bottom =  new FormAttachment(100, 0);
		taskDescriptionTextFD.top =  new FormAttachment(taskSynopsisText,  offset+218);
		taskDescriptionText.setLayoutData(taskDescriptionTextFD);
		
		
		
		// The task number and status row sits at a fixed 30 px from the top, in the gap that
		// voffset left above the synopsis.
		if (wiz.taskProperty)
		{		
			FormData taskNumberLabelFD = new FormData();
			taskNumberLabelFD.left = new FormAttachment(0, 5);
			taskNumberLabelFD.top = new FormAttachment(0, 33);
			taskNumberLabel.setLayoutData(taskNumberLabelFD);

			FormData taskNumberTextFD = new FormData();
			taskNumberTextFD.left = new FormAttachment(0, hoffset);
			taskNumberTextFD.right = new FormAttachment(50, -5);
			taskNumberTextFD.top = new FormAttachment(0, 30);
			taskNumberTextFD.width = 70;
			taskNumberText.setLayoutData(taskNumberTextFD);

			FormData statusLabelFD = new FormData();
			statusLabelFD.left = new FormAttachment(50, 15);
			statusLabelFD.top = new FormAttachment(0, 33);
			statusLabel.setLayoutData(statusLabelFD);

			FormData statusTextFD = new FormData();
			statusTextFD.left = new FormAttachment(50, 120);
			statusTextFD.right = new FormAttachment(100, -5);
			statusTextFD.top = new FormAttachment(0, 30);
			statusTextFD.width = 70;
			statusText.setLayoutData(statusTextFD);
		}
	
		setControl(taskGroup);
	}
	
	/**
	 * Fills all controls for _connectionName, then adds the wizard's pending change request and,
	 * for an existing task, selects the resolver the server reports for it. Only the failure to
	 * get a CMApi returns 1; every other path returns 0, including reported query errors and a
	 * missing connection.
	 */
	int setData()
	{
		fillData(_connectionName);
		taskSynopsisText.setFocus();
		CreateTaskWizard wiz = (CreateTaskWizard) getWizard();
		
		if (wiz == null) 
			return 0;
		
		// Added after fillData has emptied crList, so this entry stays in the list.
		if (wiz.addToCR)
			crList.add(wiz.newCR);

		CMApi api = null;

		try
		{
			api = UIPlugin.getCCMObject(_connectionName);
		} 
		catch (CmsException e)
		{
			UIPlugin.logMessage(e.toString(),  this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return 1;
		}
		// The resolver combo already holds the current user as selection from fillResolverList;
		// this step overrides it with the task's stored resolver when one is found.
		if (wiz.taskProperty)
		{
			
			String key = _connectionName.toLowerCase();
			CMSRegisteredConnectionNew con = (CMSRegisteredConnectionNew) connectionCombo
					.getData(key);
			if (con == null)
			{
				UIPlugin.reportMessage(
						"No Synergy Connection is selected.", Message.INFORMATION);
				return 0;
			}
			String tasknumber = taskNumberText.getText();
			String mytaskinstance = taskInstance;
			// An empty taskInstance falls back to the default instance value used elsewhere in
			// this class.
			if(mytaskinstance.length() <=0) mytaskinstance = "probtrac";
			
			String taskresolver = "";
			// When taskNumber is empty, taskresolver stays "" and, since fillResolverList adds no
			// empty entries, indexOf finds nothing and the selection is kept.
			if(taskNumber.length() > 0)
			{
				try
				{
					taskresolver = api.getTaskResolver(_connectionName, taskNumber, mytaskinstance);
				}
				catch (CmsException e)
				{
					UIPlugin.reportMessage("Cannot get current resolver for task "+tasknumber, Message.ERROR);
					UIPlugin.logMessage("Cannot get current resolver for task "+tasknumber + ". " + e.toString(), 
											this.getClass().getName(),
											Message.ERROR);					
					return 0;
				}
				catch (BlankPasswordException e)
				{
					UIPlugin.reportMessage("Cannot get current resolver for task "+tasknumber, Message.ERROR);
					UIPlugin.logMessage("Cannot get current resolver for task "+tasknumber + ". " + e.toString(), 
											this.getClass().getName(),
											Message.ERROR);					
					return 0;
				}
			}
			
			int ind = resolverCombo.indexOf(taskresolver);
			if(ind >= 0) resolverCombo.select(ind);
		}
		return 0;
	}
	
	/**
	 * Clears every control, then fills task info (only for an existing task) and the resolver,
	 * release, priority, platform and subsystem lists in that order. The first failing step
	 * returns false and later lists stay empty. Task info comes first so its parsed release,
	 * priority, platform and subsystem values drive the preselection in the list fills, replacing
	 * the session defaults from the constructor.
	 */
	boolean fillData(String connectionName)
	{
		taskDescription = "";
		taskSynopsisText.setText("");		
		resolverCombo.removeAll();
		releaseCombo.removeAll();
		priorityCombo.removeAll();
		subsystemCombo.removeAll();
		platformCombo.removeAll();
		crList.removeAll();
		estimatedEffortText.setText("");
		estimatedDateText.setText("");
		taskDescriptionText.setText("");
		
		CreateTaskWizard wiz = (CreateTaskWizard) getWizard();
		if (wiz == null) 
			return false;
			
		// With taskProperty false, no task is queried and the list fills keep the last-used values
		// seeded by the constructor.
		if(wiz.taskProperty == true)
		{
			if (!fillTaskInfo(connectionName))
				return false;
		}
		if (!fillResolverList(connectionName))
			return false;
		if (!fillReleaseList(connectionName))
			return false;
		if (!fillPriorityList(connectionName))
			return false;
		if (!fillPlatformList(connectionName))
			return false;
		if (!fillSubsystemList(connectionName))
			return false;
		return true;
	}

	/**
	 * Loads an existing task into the page: decides which task number to use, splits it into
	 * instance and number with the server's delimiter, runs one task query for thirteen attributes
	 * and parses each result line by the separator. On a read error or an empty result it returns
	 * false; on success it fills the text fields, the change request list and the fix task list.
	 */
	boolean fillTaskInfo(String connectionName)
	{
		if(connectionName.compareTo("NONE")==0) return false;
		taskInstance = "probtrac";
		taskNumberText.setText("");
		// Task number and status are shown read-only; the other fields stay editable.
		taskNumberText.setEditable(false);
		statusText.setText("");
		statusText.setEditable(false);
		
		CreateTaskWizard wiz = (CreateTaskWizard) getWizard();
		
		if (wiz == null) 
			return false;
			
		// Cleared before the query, so fillChangeRequestList and fillFixTaskList rebuild both the
		// lists and the wizard's associated CRs from the server result.
		fixTaskList.removeAll();
		wiz.associatedCRs.clear();
		taskNumber = wiz.taskNumber;
		CMApi api = null;
		try
		{
			api = UIPlugin.getCCMObject(connectionName);
		} 
		catch (CmsException e)
		{
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return false;
		}

		String key = connectionName.toLowerCase();
		CMSRegisteredConnectionNew con = (CMSRegisteredConnectionNew) connectionCombo
				.getData(key);

		if (con == null)
		{
			UIPlugin.reportMessage(
					"No Synergy Connection is selected.", Message.INFORMATION);
			return false;
		}
		
		String str = "";
		// When the connection can be changed, the wizard's task number is dropped and the
		// connection's default task is used. The text is trimmed and cut at its first colon, for
		// example "123: update build" gives "123"; no colon, or one at position 0, returns false.
		if(wiz.canChangeConnection )
		{
			taskNumber = "";
			str = "";			
			try
			{
				str = api.getDefaultTask(connectionName);
			} 
			catch (CmsException e)
			{
				UIPlugin.traceMessage("Error during get default task. ", this.getClass().getName());
				UIPlugin.reportMessage("Error during get default task. See log for details.", Message.ERROR);
				UIPlugin.logMessage("Error during get default task. ", this.getClass().getName(), Message.ERROR);
				return false;
			}
			catch (BlankPasswordException e)
			{
				UIPlugin.traceMessage("Error during get default task. ", this.getClass().getName());
				UIPlugin.reportMessage("Error during get default task. See log for details.", Message.ERROR);
				UIPlugin.logMessage("Error during get default task. ", this.getClass().getName(), Message.ERROR);
				return false;
			}					
			if (str == null)
			{
				UIPlugin.reportMessage("Cannot get default task.", Message.ERROR);
				return false;
			}
			String defTask = str;
			defTask = defTask.trim();
			int ind = defTask.indexOf(":");
			if (ind <= 0)
				return false;
			taskNumber = defTask.substring(0, ind);
		}
		if (taskNumber == null || taskNumber.length() <= 0)
		{
			return false;
		}
		// save the task id, which is the task number for future use; the above variable taskNumber may change
		taskID = taskNumber;
		taskNumberText.setText(taskNumber);
		// A failure to read the delimiter is reported but not fatal: dcmDelim stays empty, and the
		// task number is then used whole.
		String dcmDelim = "";
		try
		{
			dcmDelim = api.getDCMDelim(connectionName);
		} 
		catch (CmsException e)
		{
			UIPlugin.traceMessage("Cannot get dcm delimiter. ", this.getClass().getName());
			UIPlugin.reportMessage("Cannot get dcm delimiter. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Cannot get dcm delimiter. ", this.getClass().getName(), Message.ERROR);					
			
		}
		catch (BlankPasswordException e)
		{
			UIPlugin.traceMessage("Cannot get dcm delimiter. ", this.getClass().getName());
			UIPlugin.reportMessage("Cannot get dcm delimiter. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Cannot get dcm delimiter. ", this.getClass().getName(), Message.ERROR);					
			
		}
		
	    if(dcmDelim == null) dcmDelim = "";
	    dcmDelim = dcmDelim.trim();
	    if(dcmDelim.length() > 0)
	    {
	    	// Example with delimiter "#": "inst#42" becomes instance "inst" and number "42". A
	    	// delimiter at position 0 is not split, and the number starts one character after the
	    	// delimiter's position.
	    	int loc = taskNumber.indexOf(dcmDelim);
	    	if(loc > 0)
	    	{
	    		taskInstance = taskNumber.substring(0, loc);
	    		taskInstance = taskInstance.trim();
		    	taskNumber = taskNumber.substring(loc+1);
	    	}
	    }
	   
		// The attribute order here is the order the parsing loop below expects; adding or moving
		// an attribute requires the same change in the loop.
		String[] results = (String[]) null;
		ArrayList<String> attrlist = new ArrayList<String>();
		attrlist.add("displayname");
		attrlist.add("status");
		attrlist.add("task_synopsis");
		attrlist.add("resolver");
		attrlist.add("release");
		attrlist.add("priority");
		attrlist.add("task_subsys");
		attrlist.add("platform");
		attrlist.add("est_duration");
		attrlist.add("actual_duration");
		attrlist.add("est_completion_date");
		attrlist.add("change_request");
		attrlist.add("task_description");
		// Separates the fields within each result line, and "\n" separates the lines; the loop
		// below splits on this exact string.
		String formatter = "@#@$@*@&";
		String queryString = "";
		// Adds an instance condition when one is known, for example task_number='42' and
		// instance='inst'.
		if(taskInstance.length() > 0) queryString = "task_number='" + taskNumber+ "'"+ " and instance='"+ 
																	taskInstance + "'";
		else	queryString = "task_number='" + taskNumber + "'"; 
		// Both calls share one try, so if either fails the method returns before any field is
		// reset.
		try
		{
			results = api.taskQuery(connectionName, queryString, attrlist, formatter, "\n");
			fixtask = api.getFixedTask(connectionName, taskNumber, taskInstance);
		}
		catch (CmsException e)
		{
			UIPlugin.traceMessage("Error Cannot get task detail. ", this.getClass().getName());
			UIPlugin.reportMessage("Error Cannot get task detail. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Error Cannot get task detail. ", this.getClass().getName(), Message.ERROR);
			return false;
		}
		catch (BlankPasswordException e)
		{
			UIPlugin.traceMessage("Error Cannot get task detail. ", this.getClass().getName());
			UIPlugin.reportMessage("Error Cannot get task detail. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Error Cannot get task detail. ", this.getClass().getName(), Message.ERROR);
			return false;
		}

		int len = results.length;
		// An empty result returns false and leaves the previous task values in place.
		if (len <= 0) return false;
		
		// Reset before parsing so values from a previously loaded task cannot leak into this one.
		taskDescription= ""; 	
		taskDisplayName = "";
		taskStatus = "";
		taskSynopsis = "";
		taskResolver = "";
		taskRelease = "";
		taskPriority = "";
		taskSubsystem = "";
		taskPlatform ="";
		taskEstDuration = "";
		changerequest = "";
		taskEstDate = "";
		// Each line is split field by field in the attribute order above. Writing the separator as
		// S, "T1 S open S Fix S bob S r1 S high S core S linux S 4 S 3 S d S 7,9 S text" gives
		// display name T1, status open, synopsis Fix, resolver bob, release r1, priority high,
		// subsystem core, platform linux, estimate 4, actual 3 skipped, date d, change requests
		// "7,9" and description "text". A line with no separator leaves every field unchanged and
		// is appended whole to the description on a new line.
		for (int i = 0; i < len; i++)
		{
			str = results[i];
			int ind = str.indexOf(formatter);
			if(ind > 0)
			{
				taskDisplayName = str.substring(0, ind);
				str = str.substring(ind + formatter.length());
			}
			ind = str.indexOf(formatter);
			if(ind > 0)
			{
				taskStatus = str.substring(0, ind);
				str = str.substring(ind + formatter.length());
			}
			ind = str.indexOf(formatter);
			if(ind > 0)
			{
				taskSynopsis = str.substring(0, ind);
				str = str.substring(ind + formatter.length());
			}
			ind = str.indexOf(formatter);
			if(ind > 0)
			{
				taskResolver = str.substring(0, ind);
				str = str.substring(ind + formatter.length());
			}
			ind = str.indexOf(formatter);
			// The first four fields are taken only when not empty (ind > 0); from release on, an
			// empty field (ind == 0) is accepted as "".
			if(ind >= 0)
			{
				taskRelease = str.substring(0, ind);
				str = str.substring(ind + formatter.length());
			}
			ind = str.indexOf(formatter);
			if(ind >= 0)
			{
				taskPriority = str.substring(0, ind);
				str = str.substring(ind + formatter.length());
			}
			ind = str.indexOf(formatter);
			if(ind >= 0)
			{
				taskSubsystem = str.substring(0, ind);
				str = str.substring(ind + formatter.length());
			}
			ind = str.indexOf(formatter);
			if(ind >= 0)
			{
				taskPlatform = str.substring(0, ind);
				str = str.substring(ind + formatter.length());
			}
			ind = str.indexOf(formatter);
			if(ind >= 0)
			{
				taskEstDuration = str.substring(0, ind);
				str = str.substring(ind + formatter.length());
			}
			// actual_duration is skipped
			ind = str.indexOf(formatter);
			if(ind >= 0)
			{
				str = str.substring(ind + formatter.length());
			}
			ind = str.indexOf(formatter);
			if(ind >= 0)
			{
				taskEstDate = str.substring(0, ind);
				str = str.substring(ind + formatter.length());
			}
			ind = str.indexOf(formatter);
			if(ind >= 0)
			{
				changerequest = str.substring(0, ind);
				str = str.substring(ind + formatter.length());
			}
			// Whatever remains after the last separator is the description; remainders from
			// several lines are joined with "\n".
			if(taskDescription.length() > 0) taskDescription += "\n" + str;
			else taskDescription += str;

			str = str.trim();
		}
		// The number field shows the display name from the query, replacing the plain number set
		// earlier.
		taskNumberText.setText(taskDisplayName);

		statusText.setText(taskStatus);
		// A completed task is shown, but the page reports itself incomplete to the wizard.
		if(taskStatus.compareTo("completed")==0)
				setPageComplete(false);
		taskSynopsisText.setText(taskSynopsis);
		taskEstDuration = taskEstDuration.trim();
		// "<void>" marks a value the server reports as unset; those fields are left empty.
		if(taskEstDuration.compareTo("<void>")!=0) estimatedEffortText.setText(taskEstDuration);
		taskEstDate = taskEstDate.trim();
		if(taskEstDate.compareTo("<void>")!=0) estimatedDateText.setText(taskEstDate);
		taskDescription = taskDescription.trim();
		if(taskDescription.compareTo("<void>")!=0) taskDescriptionText.setText(taskDescription);
		// These calls also record the change requests and fix task on the wizard.
		fillChangeRequestList(changerequest);
		fillFixTaskList(fixtask);
		return true;
	}	
	
	/**
	 * Builds the resolver combo from the cached or server list of valid resolvers and selects the
	 * current user. The list is cached under the upper-cased connection name only when it is not
	 * empty. Example: ["", "ann", "bob"] with user "bob" gives a combo of ann and bob with index 1
	 * selected, because items counts only the entries actually added.
	 */
	boolean fillResolverList(String connectionName)
	{
		resolverCombo.removeAll();
		CMApi api = null;

		try
		{
			delim = CorePlugin.getDelimiter(connectionName);
		}
		catch (CmsException e)
		{
			UIPlugin.traceMessage("Cannot get delimiter. ", this.getClass().getName());
			UIPlugin.reportMessage("Cannot get delimiter. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Cannot get delimiter. ", this.getClass().getName(), Message.ERROR);
			return false;
		}
		catch (BlankPasswordException e)
		{
			UIPlugin.traceMessage("Cannot get delimiter. ", this.getClass().getName());
			UIPlugin.reportMessage("Cannot get delimiter. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Cannot get delimiter. ", this.getClass().getName(), Message.ERROR);
			return false;
		}
		
		String curUser = "";
		try
		{
			api = UIPlugin.getCCMObject(connectionName);
		} 
		catch (CmsException e)
		{
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return false;
		}
		
		try
		{
			curUser = api.getCmUserName(connectionName);
		}
		catch (CmsException e)
		{
			UIPlugin.reportMessage("Cannot get user for Connection " + connectionName + 
									". See log for details.", Message.ERROR);
			UIPlugin.logMessage("Cannot get user for Connection " + connectionName + ". " + e.toString(), 
									this.getClass().getName(),
									Message.ERROR) ;					
			return false;
	
		}
		catch (BlankPasswordException e)
		{
			UIPlugin.reportMessage("Cannot get user for Connection " + connectionName + ". See log for details.", Message.ERROR);
			UIPlugin.logMessage("Cannot get user for Connection " + connectionName + ". " + e.toString(), 
									this.getClass().getName(),
									Message.ERROR) ;					
			return false;
		}
		
		// The same upper-cased key is used by every list cache in this class, so all connection
		// names that differ only in case share one entry.
		String mkey = connectionName.toUpperCase();
		String[] str = new String[0];
		str = UIPlugin.getDefault().getTaskResolverMap().get(mkey);

		
		if (str == null)
		{
			try
			{
				str = api.getValidResolversForTasks(connectionName);
			} 
			catch (CmsException e)
			{
				UIPlugin.traceMessage("Cannot get all users for " + connectionName, this.getClass().getName());
				UIPlugin.reportMessage("Cannot get all users for " + connectionName + 
										" See log for details.", Message.ERROR);
				UIPlugin.logMessage("Cannot get all users for " + connectionName,  
						this.getClass().getName(),Message.ERROR);
				return false;
			} 
			catch (BlankPasswordException e)
			{
				UIPlugin.traceMessage("Cannot get all users for " + connectionName, this.getClass().getName());
				UIPlugin.reportMessage("Cannot get all users for " + connectionName + 
						" See log for details.", Message.ERROR);
				UIPlugin.logMessage("Cannot get all users for " + connectionName,  
						this.getClass().getName(),Message.ERROR);
				return false;
			}
			
			// An empty server list returns false without caching, so the next fill queries the
			// server again.
			if (str.length <= 0) return false;
			UIPlugin.getDefault().getTaskResolverMap().put(mkey, str);
			
		}
				

		int len = str.length;
		int items = 0;
		for (int k = 0; k < len; k++)
		{
			String temp = str[k];
			if(temp.length() > 0)
			{
				resolverCombo.add(temp); 
				if(temp.compareTo(curUser) == 0)
					resolverCombo.select(items);
				items ++;
			}
		}
		return true;
	}
	
	/**
	 * Unlike the other lists, releases are read from the server on every call; the result is
	 * stored in the release map, but that map is not read here. A connection whose combo data is
	 * missing (such as "NONE") empties the combo and returns false.
	 */
	boolean fillReleaseList(String connectionName)
	{
		String key = connectionName.toLowerCase();
		CMSRegisteredConnectionNew con = (CMSRegisteredConnectionNew) connectionCombo
				.getData(key);

		if (con == null)
		{
			releaseCombo.removeAll();			
			return false;
		}
		
		CMApi api = null;
		try
		{
			api = UIPlugin.getCCMObject(connectionName);
		} 
		catch (CmsException e)
		{
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return false;
		}


		String mkey = connectionName.toUpperCase();
		String[] str = new String[0];
		
			try
			{
				str = api.getReleases(connectionName);
				
			}
			catch (CmsException e)
			{
				UIPlugin.traceMessage("Error in getting release values for Connection " + connectionName, this.getClass().getName());
				UIPlugin.reportMessage("Error in getting release values for Connection " + connectionName + 
										" See log for details.", Message.ERROR);
				UIPlugin.logMessage("Error in getting release values for Connection " + connectionName, 
						this.getClass().getName(),Message.ERROR);
				return false;
			} 
			catch (BlankPasswordException e)
			{
				UIPlugin.traceMessage("Error in getting release values for Connection " + connectionName, this.getClass().getName());
				UIPlugin.reportMessage("Error in getting release values for Connection " + connectionName + 
						" See log for details.", Message.ERROR);
				UIPlugin.logMessage("Error in getting release values for Connection " + connectionName, 
						this.getClass().getName(),Message.ERROR);
				return false;
			}
			
			if (str.length <= 0) return false;
			UIPlugin.getDefault().getTaskReleaseMap().put(mkey, str);

		releaseCombo.removeAll();
		// The combo was just emptied, so this selection has no item to select; the selection that
		// counts is made after the loop.
		releaseCombo.select(0);
		for (int i= 0; i < str.length; i++)
		{
			String temp = str[i];
			if(temp.length() > 0) 
			{
				temp = temp.trim();
				releaseCombo.add(temp);
			}
		}
		// Selection rule: an exact match is selected; an empty taskRelease selects the first item;
		// for an existing task an unlisted release is appended and selected, for example [r1, r2]
		// with "r3" becomes [r1, r2, r3] with index 2; otherwise the first item is selected.
		int k = releaseCombo.indexOf(taskRelease);
		CreateTaskWizard ctw = (CreateTaskWizard) getWizard();
		
		if (k >= 0) 
			releaseCombo.select(k);
		else if(taskRelease.length() < 1) releaseCombo.select(0);
		else if (ctw.taskProperty)
		{
			releaseCombo.add(taskRelease);
			releaseCombo.select(releaseCombo.getItemCount() - 1);
		}
		else releaseCombo.select(0);
			
		return true;		
	}
	
	/**
	 * Same pattern as the resolver list: cached by upper-cased connection name, fetched and cached
	 * only when not empty. "Any" is always item 0 and is the fallback selection when taskPriority
	 * is not in the list, for example when it is "".
	 */
	boolean fillPriorityList(String connectionName)
	{
		String key = connectionName.toLowerCase();
		CMSRegisteredConnectionNew con = (CMSRegisteredConnectionNew) connectionCombo
				.getData(key);

		if (con == null)
		{
			priorityCombo.removeAll();			
			return false;
		}
		
		CMApi api = null;
		try
		{
			api = UIPlugin.getCCMObject(connectionName);
		} 
		catch (CmsException e)
		{
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return false;
		}


		String mkey = connectionName.toUpperCase();
		String[] str = new String[0];
		
		str = UIPlugin.getDefault().getTaskPriorityMap().get(mkey);
		if (str == null)
		{
			try
			{
				str = api.getTaskPriorityList(connectionName);
				
			}
			catch (CmsException e)
			{
				UIPlugin.traceMessage("Error in getting priority values for Connection " + connectionName, this.getClass().getName());
				UIPlugin.reportMessage("Error in getting priority values for Connection " + connectionName + 
										" See log for details.", Message.ERROR);
				UIPlugin.logMessage("Error in getting priority values for Connection " + connectionName, 
						this.getClass().getName(),Message.ERROR);
				return false;
			} 
			catch (BlankPasswordException e)
			{
				UIPlugin.traceMessage("Error in getting priority values for Connection " + connectionName, this.getClass().getName());
				UIPlugin.reportMessage("Error in getting priority values for Connection " + connectionName + 
						" See log for details.", Message.ERROR);
				UIPlugin.logMessage("Error in getting priority values for Connection " + connectionName, 
						this.getClass().getName(),Message.ERROR);
				return false;
			}
			
			if (str.length <= 0) return false;
			UIPlugin.getDefault().getTaskPriorityMap().put(mkey, str);
			
		}
		
		priorityCombo.removeAll();
		priorityCombo.add("Any");
		for (int i= 0; i < str.length; i++)
		{
			String temp = str[i];
			if(temp.length() > 0)
			{
				temp = temp.trim();
				priorityCombo.add(temp);
			}

		}
		int k = priorityCombo.indexOf(taskPriority);
		if (k >= 0) priorityCombo.select(k);
		else priorityCombo.select(0);
		return true;		
	}
	
	/**
	 * Same pattern as fillPriorityList: cached per connection, "Any" at index 0 as fallback, and
	 * taskPlatform preselected when present.
	 */
	boolean fillPlatformList(String connectionName)
	{
		String key = connectionName.toLowerCase();
		CMSRegisteredConnectionNew con = (CMSRegisteredConnectionNew) connectionCombo
				.getData(key);

		if (con == null)
		{
			platformCombo.removeAll();			
			return false;
		}
		
		CMApi api = null;
		try
		{
			api = UIPlugin.getCCMObject(connectionName);
		} 
		catch (CmsException e)
		{
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return false;
		}


		String mkey = connectionName.toUpperCase();
		String[] str = new String[0];
		
		str = UIPlugin.getDefault().getTaskPlatformMap().get(mkey);
		if (str == null)
		{
			
			
			try
			{
				str = api.getTaskPlatformList(connectionName);
				
			}
			catch (CmsException e)
			{
				UIPlugin.traceMessage("Error in getting platform values for Connection " + connectionName, this.getClass().getName());
				UIPlugin.reportMessage("Error in getting platform values for Connection " + connectionName + 
										" See log for details.", Message.ERROR);
				UIPlugin.logMessage("Error in getting platform values for Connection " + connectionName, 
						this.getClass().getName(),Message.ERROR);
				return false;
			} 
			catch (BlankPasswordException e)
			{
				UIPlugin.traceMessage("Error in getting platform values for Connection " + connectionName, this.getClass().getName());
				UIPlugin.reportMessage("Error in getting platform values for Connection " + connectionName + 
						" See log for details.", Message.ERROR);
				UIPlugin.logMessage("Error in getting platform values for Connection " + connectionName, 
						this.getClass().getName(),Message.ERROR);
				return false;
			}
			if (str.length <= 0) return false;
			UIPlugin.getDefault().getTaskPlatformMap().put(mkey, str);
			
		}
		
		platformCombo.removeAll();
		platformCombo.add("Any");
		for (int i= 0; i < str.length; i++)
		{
			String temp = str[i];
			if(temp.length() > 0)
			{
				temp = temp.trim();
				platformCombo.add(temp);
			}

		}
		// indexOf needs an exact match, so a value that differs only in case or spacing from a
		// trimmed list entry falls back to "Any".
		int k = platformCombo.indexOf(taskPlatform);
		if (k >= 0) platformCombo.select(k);
		else platformCombo.select(0);
		
		return true;		
	}
	
	/**
	 * Same pattern as fillPriorityList for subsystems: cached per connection, "Any" at index 0,
	 * and taskSubsystem preselected when it is listed.
	 */
	boolean fillSubsystemList(String connectionName)
	{
		String key = connectionName.toLowerCase();
		CMSRegisteredConnectionNew con = (CMSRegisteredConnectionNew) connectionCombo
				.getData(key);

		if (con == null)
		{
			subsystemCombo.removeAll();			
			return false;
		}
		
		CMApi api = null;
		try
		{
			api = UIPlugin.getCCMObject(connectionName);
		} 
		catch (CmsException e)
		{
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return false;
		}


		String mkey = connectionName.toUpperCase();
		String[] str = new String[0];
		
		str = UIPlugin.getDefault().getTaskSubsystemMap().get(mkey);
		if (str == null)
		{
						
			try
			{
				str = api.getTaskSubsystemList(connectionName);
				
			}
			catch (CmsException e)
			{
				UIPlugin.traceMessage("Error in getting subsystem values for Connection " + connectionName, this.getClass().getName());
				UIPlugin.reportMessage("Error in getting subsystem values for Connection " + connectionName + 
										" See log for details.", Message.ERROR);
				UIPlugin.logMessage("Error in getting subsystem values for Connection " + connectionName, 
						this.getClass().getName(),Message.ERROR);
				return false;
			} 
			catch (BlankPasswordException e)
			{
				UIPlugin.traceMessage("Error in getting subsystem values for Connection " + connectionName, this.getClass().getName());
				UIPlugin.reportMessage("Error in getting subsystem values for Connection " + connectionName + 
										" See log for details.", Message.ERROR);
				UIPlugin.logMessage("Error in getting subsystem values for Connection " + connectionName, 
						this.getClass().getName(),Message.ERROR);
				return false;
			}

			if (str.length <= 0) return false;
			UIPlugin.getDefault().getTaskSubsystemMap().put(mkey, str);
			
		}
		
		subsystemCombo.removeAll();
		subsystemCombo.add("Any");
		for (int i= 0; i < str.length; i++)
		{
			String temp = str[i];
			if(temp.length() > 0)
			{
				temp = temp.trim();
				subsystemCombo.add(temp);
			}

		}
		int k = subsystemCombo.indexOf(taskSubsystem);
		if (k >= 0) subsystemCombo.select(k);
		else subsystemCombo.select(0);
		return true;		
	}
	
	/**
	 * Opens the calendar dialog near the estimated date row, seeded with the date currently typed,
	 * and writes the chosen date back. The label position is relative to its parent, so adding the
	 * shell's location gives a display point near that row. Text that does not parse shows a
	 * message and opens no dialog, and a cancelled dialog, returned as null, leaves the text
	 * unchanged.
	 */
	void browseDate(String connectionName)
	{
		Point ptb = estimatedDateLabel.getLocation(); // location of the label
		Point ptp = getShell().getLocation(); // location of the whole dialog
		ptb.x = ptb.x + ptp.x;
		ptb.y = ptb.y + ptp.y;

		CMSCalendarDialog dlg = new CMSCalendarDialog(selectEstimatedDateButton.getParent().getShell());

		String dateText = estimatedDateText.getText();
		
		Date date = null;
		// The no-argument SimpleDateFormat uses the default locale's pattern; the same instance
		// parses the old text and formats the new date, so a value this dialog wrote can always be
		// parsed again.
		SimpleDateFormat fmt = new SimpleDateFormat();
		if (dateText.length() > 0)
		{
			try
			{
				date = fmt.parse(dateText);
			} 
			catch (ParseException e)
			{
				MessageDialog.openInformation(UIPlugin.getDefault().getShell(), "Synergy", "Invalid date or format. " +e.toString());
				return;
			}
		}

		Calendar cald = dlg.open(ptb, "Select Date", date);

		if (cald != null)
		{
			Date dt = cald.getTime();
			if (dt == null)
				return;

			String str = fmt.format(dt);
			estimatedDateText.setText(str);
		}
	}
	
	/**
	 * Fills the connection combo; item 0 is always "NONE" with null data so the fill methods treat
	 * it as no connection. An unknown, non-"NONE" name is reported and only "NONE" is left. A
	 * wizard that cannot change connection gets just its own connection at index 1, selected and
	 * disabled; otherwise every registered connection is added and the one matching
	 * _connectionName is selected, else "NONE".
	 */
	private void addRegisteredConnections(Combo combo)
	{
		connectionCombo.add("NONE");
		connectionCombo.setData("NONE", null);
		connectionCombo.select(0);

		// The connection map is keyed by upper-cased name, while the combo data uses the
		// lower-cased name, which is how the fill methods look it up.
		String key = _connectionName.toUpperCase();
		CMSRegisteredConnectionNew conn = CorePlugin.getDefault().getConnectionMap().get(key);   		
		
		if (conn == null && _connectionName.compareTo("NONE") != 0)
		{
			UIPlugin.reportMessage("The connection " + _connectionName + 
					" is not valid.", Message.ERROR);
				return;
		}
			
		CreateTaskWizard wiz = (CreateTaskWizard) getWizard();
		
		if (wiz == null) 
			return ;
		if (!wiz.canChangeConnection )
		{
			connectionCombo.add(conn.connectionName);
			key = conn.connectionName.toLowerCase();
			connectionCombo.setData(key, conn);
		
			connectionCombo.select(1);
			connectionCombo.setEnabled(false);
		
			return ;
		}
		int len =  CorePlugin.getDefault().getConnectionMap().size();
		
		int focus = 0;
		if (len > 0)
		{
			for (Iterator it = CorePlugin.getDefault().getConnectionMap().values().iterator(); it
					.hasNext();)
		
			{
				conn = (CMSRegisteredConnectionNew) it.next();
				connectionCombo.add(conn.connectionName);
				key = conn.connectionName.toLowerCase();
				connectionCombo.setData(key, conn);
				
			}
			// The combo items hold each connection's own name, so this lookup needs
			// _connectionName in that same case; any other spelling leaves "NONE" selected.
			focus = connectionCombo.indexOf(_connectionName);
			if(focus >= 0) connectionCombo.select(focus);
			else 
				connectionCombo.select(0);
				
			return;
		}
		return ;
	}
	
	private Group createGroup(Composite parent, String text)
	{
		Group group = new Group(parent, SWT.NULL);
		group.setText(text);
		return group;
	}	
	
	/**
	 * Splits a comma-separated string into crList and the wizard's associated CRs, keeping the
	 * order. "12,15,20" gives 12, 15 and 20; the part after the last comma is always added, so
	 * "12," also adds an empty entry. Parts are not trimmed, so "12, 15" yields " 15". Empty input
	 * and "<void>" add nothing.
	 */
	void fillChangeRequestList(String crs)
	{
			if (crs.length() > 0 && (crs.compareTo("<void>")!=0))
			{
				changerequest = "";
				int ind = -1;
				ind = crs.indexOf(",");
				CreateTaskWizard wiz = (CreateTaskWizard) getWizard();
				
				
				String cr = "";
				while (ind >= 0)
				{
					cr = crs.substring(0, ind);
					crList.add(cr);
					if (wiz != null) wiz.associatedCRs.add(cr);
					crs = crs.substring(ind + 1);
					ind = crs.indexOf(",");
				}
				
				ind = crs.indexOf(",");
				if (ind < 0)
				{
					cr = crs;
					crList.add(cr);
					if (wiz != null) wiz.associatedCRs.add(cr);
				}	
			}
	}
	
	/**
	 * The whole string becomes one list entry and the wizard's task to fix; empty input and
	 * "<void>" leave both unchanged.
	 */
	void fillFixTaskList(String fixTask)
	{
		if (fixTask.length() > 0 && (fixTask.compareTo("<void>")!=0))
		{
			CreateTaskWizard wiz = (CreateTaskWizard) getWizard();
			String ft = "";
			ft = fixTask;
			fixTaskList.add(ft);
			if (wiz != null) wiz.taskToFix = ft;
		}
	}
	

	/**
	 * Adds the typed change request unless it is empty or already listed, checked both as typed
	 * and trimmed. For a new task it only goes into the list. For an existing task it is related
	 * on the server first and added to the list only when that call succeeds, after which the
	 * server's output is reported.
	 */
	void addChangeRequest()
	{		
		CreateTaskWizard wiz = (CreateTaskWizard) getWizard();
		
		String crtext = crText.getText();
		if(crtext.length() <= 0) return;
		
		int ind = crList.indexOf(crtext);
		if(ind >=0) return;
		
		crtext = crtext.trim();
		ind = crList.indexOf(crtext);
		if(ind >=0) return;		
		

		if (!wiz.taskProperty)
		{
			crList.add(crtext);
			crText.setText("");
			return;
		}	
		
		if(crtext.length() <= 0) return;
		
		CMApi api = null;
		try
		{
			api = UIPlugin.getCCMObject(_connectionName);
		} 
		catch (CmsException e)
		{
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return;
		}				
		
		
		String crid = crtext;
		String crinstance = "probtrac";
		String dcmDelim = "";
		
		try
		{
			dcmDelim = api.getDCMDelim(_connectionName);
		} 
		catch (CmsException e)
		{
			UIPlugin.traceMessage("Cannot get dcm delimiter. ", this.getClass().getName());
			UIPlugin.reportMessage("Cannot get dcm delimiter. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Cannot get dcm delimiter. ", this.getClass().getName(), Message.ERROR);					
			return;
		}
		catch (BlankPasswordException e)
		{
			UIPlugin.traceMessage("Cannot get dcm delimiter. ", this.getClass().getName());
			UIPlugin.reportMessage("Cannot get dcm delimiter. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Cannot get dcm delimiter. ", this.getClass().getName(), Message.ERROR);					
			return;
		}
		
		// Example with delimiter "#": "inst#55" gives instance "inst" and id "55", while "55"
		// keeps the default instance. An empty delimiter is found at position 0, so the whole text
		// is used as the id.
		ind = crtext.indexOf(dcmDelim);
		if(ind <= 0) crid = crtext;
		else
		{
			crid = crtext.substring(ind+1);
			crinstance = crtext.substring(0, ind);	
		}

		String problemsynopsis = "";
		String out = "";
		try
		{
			// The list and the text field change only after relateTaskAndCR returns without an
			// exception, so the list mirrors what the server accepted.
			out = api.relateTaskAndCR(_connectionName, taskNumber, taskInstance, crid, crinstance, problemsynopsis);
			crList.add(crtext);
			crText.setText("");
		}
		catch (CmsException e)
		{
			UIPlugin.traceMessage("Cannot add Change Request to Task. See error log for more details. ", this.getClass().getName());
			UIPlugin.reportMessage("Cannot add Change Request to Task. See error log for more details. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Cannot add Change Request to Task. See error log for more details. ", this.getClass().getName(), Message.ERROR);					
			return;
		}
		catch (BlankPasswordException e)
		{
			UIPlugin.traceMessage("Cannot add Change Request to Task. See error log for more details. ", this.getClass().getName());
			UIPlugin.reportMessage("Cannot add Change Request to Task. See error log for more details. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Cannot add Change Request to Task. See error log for more details. ", this.getClass().getName(), Message.ERROR);					
			return;
		}
		UIPlugin.reportMessage(out, Message.INFORMATION);
	}
		
	/**
	 * Removes the selected change request: locally for a new task, or, for an existing task, after
	 * unrelating it on the server, splitting the text into instance and id the same way
	 * addChangeRequest does.
	 */
	void removeChangeRequest()
	{
		int index = -1;
		index = crList.getSelectionIndex();
		if (index < 0)
		{
			MessageDialog.openInformation(UIPlugin.getDefault().getShell(), "Synergy", 
							"You haven't selected a Change Request.");
			return;
		}

		CreateTaskWizard wiz = (CreateTaskWizard) getWizard();
		
		if (!wiz.taskProperty)
		{
			crList.remove(index);
			return;
		}
		
		String crtext = crList.getItem(index);
		if(crtext.length() <= 0) return;
		
		String crid = crtext;
		String crinstance = "probtrac";
		String dcmDelim = "";

		CMApi api = null;

		try
		{
			api = UIPlugin.getCCMObject(_connectionName);
		} 
		catch (CmsException e)
		{
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return;
		}				
		try
		{
			dcmDelim = api.getDCMDelim(_connectionName);
		} 
		catch (CmsException e)
		{
			UIPlugin.traceMessage("Cannot get dcm delimiter. ", this.getClass().getName());
			UIPlugin.reportMessage("Cannot get dcm delimiter. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Cannot get dcm delimiter. ", this.getClass().getName(), Message.ERROR);					
			return;
		}
		catch (BlankPasswordException e)
		{
			UIPlugin.traceMessage("Cannot get dcm delimiter. ", this.getClass().getName());
			UIPlugin.reportMessage("Cannot get dcm delimiter. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Cannot get dcm delimiter. ", this.getClass().getName(), Message.ERROR);					
			return;
		}
		int ind = crtext.indexOf(dcmDelim);
		if(ind <= 0) crid = crtext;
		else
		{
			crid = crtext.substring(ind+1);
			crinstance = crtext.substring(0, ind);	
		}
		
		String out = "";
		try
		{
			// On success the removed text is put back into the entry field, so it can be edited or
			// added again.
			out = api.unRelateTaskAndCR(_connectionName, taskNumber, taskInstance, crid, crinstance);
			crText.setText(crtext);
			crList.remove(index);
		}
		catch (CmsException e)
		{
			UIPlugin.traceMessage("Cannot remove Change Request from Task. See error log for more details. ", this.getClass().getName());
			UIPlugin.reportMessage("Cannot remove Change Request from Task. See error log for more details. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Cannot remove Change Request from Task. See error log for more details. ", this.getClass().getName(), Message.ERROR);					
			return;
		}
		catch (BlankPasswordException e)
		{
			UIPlugin.traceMessage("Cannot remove Change Request from Task. See error log for more details. ", this.getClass().getName());
			UIPlugin.reportMessage("Cannot remove Change Request from Task. See error log for more details. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Cannot remove Change Request from Task. See error log for more details. ", this.getClass().getName(), Message.ERROR);					
			return;
		}
		
		UIPlugin.reportMessage(out, Message.INFORMATION);
	}
		


	/**
	 * Adds one task that this task fixes. Empty input, an entry already listed and a non-empty
	 * list are all ignored. For a new task it is only listed; for an existing task assignTaskToFix
	 * must return true first. A false result shows an error and clears the list.
	 */
	void addFixTask()
	{	
		CMApi api = null;
		CreateTaskWizard wiz = (CreateTaskWizard) getWizard();

		String thisTaskToBeFixedText = taskToBeFixedText.getText();
		if (thisTaskToBeFixedText.length() <= 0) return;
		
		int ind = fixTaskList.indexOf(thisTaskToBeFixedText);
		if (ind >= 0) return;
		
		thisTaskToBeFixedText = thisTaskToBeFixedText.trim();
		ind = fixTaskList.indexOf(thisTaskToBeFixedText);
		if (ind >= 0) return;
		
		if(fixTaskList.getItemCount() >= 1) return;		// a fix task list exists and can only have one fix task
		// The entry field is cleared only on success, so a rejected value stays for correction.
		if (!wiz.taskProperty)
		{
			fixTaskList.add(thisTaskToBeFixedText);
			taskToBeFixedText.setText("");
			return;
		}
		
		if(thisTaskToBeFixedText.length() <= 0) return;
		
		String out = "";
		 
		try
		{
			api = UIPlugin.getCCMObject(_connectionName);
		} 
		catch (CmsException e)
		{
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return;
		}				
		
		try
		{
			boolean flag = false; 
			flag = api.assignTaskToFix(_connectionName, taskNumber, thisTaskToBeFixedText, taskInstance);
			if(flag){
				fixTaskList.add(thisTaskToBeFixedText);
				taskToBeFixedText.setText("");				
      }else{
				MessageDialog.openError(UIPlugin.getDefault().getShell(), "Synergy", "Task "
						+ thisTaskToBeFixedText
						+ " cannot be assigned a fix task. Verify that it is in a static state.");
				fixTaskList.removeAll();
				return;
			}
		}
		catch (CmsException e)
		{
			MessageDialog.openError(UIPlugin.getDefault().getShell(), "Synergy", "Task "
					+ thisTaskToBeFixedText
					+ " cannot be assigned a fix task. Verify that the specified task exists and is in a static state.");

			UIPlugin.traceMessage(
					"Cannot assign this task to be fixed. Verify that the specified task exists and is in a static state.",
					this.getClass().getName());
			UIPlugin.reportMessageWithFocus(
					"Cannot assign this task to be fixed. Verify that the specified task exists and is in a static state.",
					Message.ERROR);
			UIPlugin.logMessage(
					"Cannot assign this task to be fixed. Verify that the specified task exists and is in a static state. ",
					this.getClass().getName(), Message.ERROR);
			return;
		}
		catch (BlankPasswordException e)
		{
			UIPlugin.traceMessage(
					"Cannot assign this task to be fixed. Unable to login to Synergy.",
					this.getClass().getName());
			UIPlugin.reportMessageWithFocus(
					"Cannot assign this task to be fixed. Unable to login to Synergy.",
					Message.ERROR);
			UIPlugin.logMessage(
					"Cannot assign this task to be fixed. Unable to login to Synergy.", this.getClass().getName(), Message.ERROR);
			return;
		}
		
		UIPlugin.reportMessage(out, Message.INFORMATION);
	}
		
	/**
	 * For a new task it just clears the list. For an existing task it calls removeFixTask on the
	 * server with taskID, the task number as first read, and the default instance value, then
	 * clears the list only if that call succeeds.
	 */
	void removeFixTask()
	{
		CreateTaskWizard wiz = (CreateTaskWizard) getWizard();
		if (!wiz.taskProperty)
		{
			fixTaskList.removeAll();
			return;
		}

		if(fixTaskList.getItemCount() < 1) return;		// nothing to remove

		String thisTaskToBeFixedText = taskID;
		if(thisTaskToBeFixedText.length() <= 0) return;
		
		CMApi api = null;
		try
		{
			api = UIPlugin.getCCMObject(_connectionName);
		} 
		catch (CmsException e)
		{
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return;
		}				
		
		String fixTaskId = thisTaskToBeFixedText;
		String taskinstance = "probtrac";
		try
		{
			api.removeFixTask(_connectionName, fixTaskId, taskinstance); 
			fixTaskList.removeAll();
		}
		catch (CmsException e)
		{
			UIPlugin.traceMessage("Cannot add Change Request to Task. See error log for more details. ", this.getClass().getName());
			UIPlugin.reportMessage("Cannot add Change Request to Task. See error log for more details. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Cannot add Change Request to Task. See error log for more details. ", this.getClass().getName(), Message.ERROR);					
			return;
		}
		catch (BlankPasswordException e)
		{
			UIPlugin.traceMessage("Cannot add Change Request to Task. See error log for more details. ", this.getClass().getName());
			UIPlugin.reportMessage("Cannot add Change Request to Task. See error log for more details. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Cannot add Change Request to Task. See error log for more details. ", this.getClass().getName(), Message.ERROR);					
			return;
		}
		
		
	}
		
	
	
}
