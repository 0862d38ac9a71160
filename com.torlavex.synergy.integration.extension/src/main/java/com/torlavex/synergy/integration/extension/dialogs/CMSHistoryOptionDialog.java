/*
 * Lets the user choose which columns the Synergy history view shows, which versions it lists and
 * how it sorts them, inside a modal JFace message dialog. The constructor takes the current
 * options from UIPlugin. createCustomArea then builds three stacked groups of check boxes, radio
 * buttons and date fields, and setData copies the options into them. When Apply or OK is pressed,
 * storeHistoryOption reads the widgets into a new options object, fills in a default for any empty
 * choice, checks the date range and stores the result through UIPlugin; the history view is then
 * told to update or restore its columns. The restore field carries a pending Restore Defaults from
 * button 0 into the next Apply or OK.
 */
package com.torlavex.synergy.integration.extension.dialogs;

import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.calendar.CMSCalendarDialog;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryView;
import com.torlavex.synergy.integration.util.common.CMSHistoryViewOptionsData;
import com.torlavex.synergy.integration.util.common.Message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Extends MessageDialog so the title, message and button row come from JFace. The button ids
 * passed to buttonPressed are the indexes into dialogButtonLabels, so the label array must be
 * ordered to match the ids handled there.
 */
public class CMSHistoryOptionDialog extends MessageDialog  {
	
	/**
	 * Column check boxes. setData ticks each one when its "NAME:true" token is in
	 * data.SHOWCOLLIST, and storeHistoryOption adds or removes that token again.
	 */
	Button showComment;
	Button showCreatedDate;
	Button showInstance;
	Button showOwner;
	Button showRelease;
	Button showStatus;
	Button showTask;	
	Button showType;
	Button showVersion;
		
	/**
	 * Filter radio buttons. They share one parent group, so SWT lets only one of them be selected
	 * at a time.
	 */
	Button filterShowAll;	
	Button filterShowWorkingOnly;
	Button filterShowParallelOnly;
	Button filterShowDateRange;
	
	/**
	 * The date range labels, text fields and Browse buttons are shown only while the "Between
	 * Date" radio is selected.
	 */
	Label filterFromLabel;
	Label filterToLabel;
		
	Text filterFromText;	
	Text filterToText;
	
	/**
	 * Sort radio buttons, all in the sort group, so at most one can be selected;
	 * storeHistoryOption falls back to Version when none is.
	 */
	Button sortDate;	
	Button sortInstance;	
	Button sortOwner;	
	Button sortStatus;	
	Button sortRelease;	
	Button sortTask;	
	Button sortType;	
	Button sortVersion;
	
	Button fromDate;
	Button toDate;
	
	/**
	 * The option set being edited. storeHistoryOption replaces it with the freshly stored options,
	 * and restoreDefaultHistoryOption resets it in place.
	 */
	public CMSHistoryViewOptionsData data;
	
	/**
	 * The history view that receives the chosen options when Apply or OK is pressed.
	 */
	public CMSHistoryView view;
	
	/**
	 * Set by button 0 and cleared after the next successful Apply or OK. It makes those buttons
	 * call restoreDefaultHistoryViewColumns instead of updateHistoryViewColumns.
	 */
	boolean restore = false;
	
	boolean isLinux = false;
	
	
	/**
	 * open a MessageDialog modal dialog 
	 */	
	public CMSHistoryOptionDialog(
			Shell parentShell, 
			String dialogTitle, 
			Image dialogTitleImage, 
			String dialogMessage, 
			int dialogImageType, 
			String[] dialogButtonLabels, 
			int defaultIndex, 
			CMSHistoryView historyView){			
		// Delegates with showOption set to true.
		this(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
		   dialogImageType, dialogButtonLabels, defaultIndex, true, historyView);
	}
	
		
	/**
	 * open a MessageDialog modal dialog;
	 * the showOption flag is not used
	 */
	public CMSHistoryOptionDialog(
			Shell parentShell, 
			String dialogTitle, 
			Image dialogTitleImage, 
			String dialogMessage, 
			int dialogImageType, 
			String[] dialogButtonLabels, 
			int defaultIndex, 
			boolean showOption,
			CMSHistoryView historyView){
	 	
		
		// The superclass stores the labels and default index only; JFace builds the widgets later,
		// when the dialog is opened, and that is when createCustomArea runs.
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
				   dialogImageType, dialogButtonLabels, defaultIndex);
		
		data =null;
		view = historyView;
		// The widgets do not exist yet, so data is only read here; setData pushes it into the
		// widgets once createCustomArea has built them.
		data = UIPlugin.getHistoryOptions();				
		
	}
	
	/**
	 * create the user defined area
	 * the contents should hold the extra widgets 
	 * create by the client
	 */
	protected Control createCustomArea(Composite composite) {	
		
	    // The FormLayout has no margins, so each group's own FormData offsets fully decide where
	    // it sits in the custom area.
	    FormLayout myLayout = new FormLayout();
	    myLayout.marginWidth = 0;
	    myLayout.marginHeight = 0;
	    composite.setLayout(myLayout);	    
	    
	    Group gc = createShowColumnGroup(composite, "Show Columns:");
	    setShowColumnFields(gc);
	   	
	    Group gf = createFilterGroup(composite, "Show Versions:");
	    setFilterFields(gf);

	    Group gs = createSortGroup(composite, "Sort By:");
	    setSortFields(gs);  
	    // setData touches widgets in all three groups, so it has to run after every group is
	    // filled; calling it earlier would fail on fields that are still null.
	    setData();
	    return composite;
	}
	
	
	
		
	/**
	 * set the show columns check boxes
	 */
	void setShowColumnFields(Composite gc) {
		 
		// Nine check boxes laid out in a 3x3 grid: rows at 5, 25 and 45 pixels from the group top,
		// and columns at 5, 150 and 295 pixels from its left edge.
		showComment = createCheckBox(gc, "Comment");			
		FormData showCommentFD = new FormData();
		showCommentFD.top = new FormAttachment(0, 5);
		showCommentFD.left = new FormAttachment(0, 5);
		showComment.setLayoutData(showCommentFD);
		
		showOwner = createCheckBox(gc, "Owner");			
		FormData showOwnerFD = new FormData();
		showOwnerFD.top = new FormAttachment(0, 5);
		showOwnerFD.left = new FormAttachment(0, 150);
		showOwner.setLayoutData(showOwnerFD);
		
		showTask = createCheckBox(gc, "Task");			
		FormData showTaskFD = new FormData();
		showTaskFD.top = new FormAttachment(0, 5);
		showTaskFD.left = new FormAttachment(0, 295);
		showTask.setLayoutData(showTaskFD);			
							
		showCreatedDate = createCheckBox(gc, "Created On");			
		FormData showDateFD = new FormData();
		showDateFD.top = new FormAttachment(0, 25);
		showDateFD.left = new FormAttachment(0, 5);
		showCreatedDate.setLayoutData(showDateFD);
		
		showRelease = createCheckBox(gc, "Release");			
		FormData showReleaseFD = new FormData();
		showReleaseFD.top = new FormAttachment(0, 25);
		showReleaseFD.left = new FormAttachment(0, 150);
		showRelease.setLayoutData(showReleaseFD);
		
		showType = createCheckBox(gc, "Type");			
		FormData showTypeFD = new FormData();
		showTypeFD.top = new FormAttachment(0, 25);
		showTypeFD.left = new FormAttachment(0, 295);
		showType.setLayoutData(showTypeFD);
			
		showInstance = createCheckBox(gc, "Instance");					
		FormData showInstanceFD = new FormData();
		showInstanceFD.top = new FormAttachment(0, 45);
		showInstanceFD.left = new FormAttachment(0, 5);
		showInstance.setLayoutData(showInstanceFD);
			
		showStatus = createCheckBox(gc, "Status");			
		FormData showStatusFD = new FormData();
		showStatusFD.top = new FormAttachment(0, 45);
		showStatusFD.left = new FormAttachment(0, 150);
		showStatus.setLayoutData(showStatusFD);
		
		showVersion = createCheckBox(gc, "Version");			
		FormData showVersionFD = new FormData();
		showVersionFD.top = new FormAttachment(0, 45);
		showVersionFD.left = new FormAttachment(0, 295);
		showVersion.setLayoutData(showVersionFD);		
			
	}
		
	
	/**
	 * Fills the filter group with four stacked radio buttons (at 5, 25, 45 and 65 pixels) and a
	 * date row at 90 pixels. Each From/To text field in that row is followed by a Browse button
	 * that opens a calendar.
	 */
	void setFilterFields(Composite gf) {
		
		filterShowAll = createRadio(gf, "All");			
		FormData filterShowAllFD = new FormData();
		filterShowAllFD.top = new FormAttachment(0, 5);
		filterShowAllFD.left = new FormAttachment(0, 5);
		filterShowAll.setLayoutData(filterShowAllFD);
		
		filterShowWorkingOnly = createRadio(gf, "Working Only");			
		FormData filterShowWorkingOnlyFD = new FormData();
		filterShowWorkingOnlyFD.top = new FormAttachment(0, 25);
		filterShowWorkingOnlyFD.left = new FormAttachment(0, 5);
		filterShowWorkingOnly.setLayoutData(filterShowWorkingOnlyFD);
		
		filterShowParallelOnly = createRadio(gf, "Parallel Only");			
		FormData filterShowParallelOnlyFD = new FormData();
		filterShowParallelOnlyFD.top = new FormAttachment(0, 45);
		filterShowParallelOnlyFD.left = new FormAttachment(0, 5);
		filterShowParallelOnly.setLayoutData(filterShowParallelOnlyFD);
		
		filterShowDateRange = createRadio(gf, "Between Date");			
		FormData filterShowDateRangeFD = new FormData();
		filterShowDateRangeFD.top = new FormAttachment(0, 65);
		filterShowDateRangeFD.left = new FormAttachment(0, 5);
		filterShowDateRange.setLayoutData(filterShowDateRangeFD);
		
		//show or hide the date range widgets with the selection
		filterShowDateRange.addSelectionListener(new SelectionAdapter() 
		{
			// SWT sends a selection event both to the radio that becomes selected and to the one
			// that loses selection, so this listener also runs when the user moves to another
			// filter. The fields it uses are created further down in this method; that works
			// because the listener can only fire after the method has returned.
			public void widgetSelected(SelectionEvent e) 
			{	
				if(filterShowDateRange.getSelection()){
					
					filterFromText.setVisible(true);
					// Refills the fields from data, so reselecting "Between Date" brings back the
					// range saved when it was last deselected.
					filterFromText.setText(data.DATEFROM);
					
					filterToText.setVisible(true);
					filterToText.setText(data.DATETO);
					
					fromDate.setVisible(true);
					toDate.setVisible(true);
					filterFromLabel.setVisible(true);
					filterToLabel.setVisible(true);
					
					
					
				}else{
					// Saves the typed range into data before the fields are hidden. This changes
					// data straight away, without waiting for Apply.
					data.DATEFROM = filterFromText.getText();
					data.DATETO = filterToText.getText();
					
					filterFromText.setVisible(false);
					filterToText.setVisible(false);
					fromDate.setVisible(false);
					toDate.setVisible(false);
					filterFromLabel.setVisible(false);
					filterToLabel.setVisible(false);					
				}				
			}
		});
		
		filterFromLabel = createLabel(gf, "From:");			
		FormData filterFromLabelFD = new FormData();
		filterFromLabelFD.top = new FormAttachment(0, 90);
		filterFromLabelFD.left = new FormAttachment(0, 5);
		filterFromLabel.setLayoutData(filterFromLabelFD);
		// A second blue Color, shared by both date labels and replacing the one createLabel gave
		// each of them. It is disposed together with the filter group, which outlives both labels.
		Color clr = new Color(null, new RGB(0, 0, 220));
		filterFromLabel.setForeground(clr);
		disposeWith(gf, clr);
		
		
		
		filterFromText = createText(gf, false);			
		FormData filterFromTextFD = new FormData();
		filterFromTextFD.top = new FormAttachment(0, 90);
		filterFromTextFD.left = new FormAttachment(0, 40);
		filterFromTextFD.width = 95;
		filterFromText.setLayoutData(filterFromTextFD);
		
		
		fromDate = createButton(gf, "Browse");			
		
		fromDate.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{	
				// BusyIndicator.showWhile with a null display uses the current display. It shows a
				// busy cursor while browseFromDate runs, and that includes the time the calendar
				// dialog stays open.
				BusyIndicator.showWhile(null, new Runnable(){
					public void run() {
					      browseFromDate();
					}
				});
			}
		});
		FormData fromDateFD = new FormData();
		fromDateFD.top = new FormAttachment(0, 88);
		fromDateFD.left = new FormAttachment(0, 155);
		fromDate.setLayoutData(fromDateFD);
		
		
		
		
		filterToLabel = createLabel(gf, "To:");			
		FormData filterToLabelFD = new FormData();
		filterToLabelFD.top = new FormAttachment(0, 90);
		// The To widgets are anchored from the right edge: the label 170 pixels in, the text field
		// 55 pixels in, and the Browse button flush right, so the row keeps its shape when the
		// group width changes.
		filterToLabelFD.right = new FormAttachment(100, -170);
		filterToLabel.setLayoutData(filterToLabelFD);
		filterToLabel.setForeground(clr);
		
		
		filterToText = createText(gf, false);			
		FormData filterToTextFD = new FormData();
		filterToTextFD.top = new FormAttachment(0, 90);
		filterToTextFD.right = new FormAttachment(100, -55);
		filterToTextFD.width = 95;
		filterToText.setLayoutData(filterToTextFD);
		
	
		toDate = createButton(gf, "Browse");			
				
		toDate.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{	
				BusyIndicator.showWhile(null, new Runnable(){
					public void run() {
						      browseToDate();
					}
				});
			}
		});
		FormData toDateFD = new FormData();
		toDateFD.top = new FormAttachment(0, 88);
		toDateFD.right = new FormAttachment(100, 0);
		toDate.setLayoutData(toDateFD);
		
	}
	
	
	
	/**
	 * Eight sort radio buttons in two rows (at 5 and 25 pixels) and four columns (at 5, 105, 205
	 * and 305 pixels).
	 */
	void setSortFields(Composite gs) {
		sortInstance = createRadio(gs, "Instance");			
		FormData sortInstanceFD = new FormData();
		sortInstanceFD.left = new FormAttachment(0, 5);
		sortInstanceFD.top = new FormAttachment(0, 5);
		sortInstance.setLayoutData(sortInstanceFD);
		
		sortOwner = createRadio(gs, "Owner");			
		FormData sortOwnerFD = new FormData();
		sortOwnerFD.left = new FormAttachment(0, 105);
		sortOwnerFD.top = new FormAttachment(0, 5);
		sortOwner.setLayoutData(sortOwnerFD);
		
		sortStatus = createRadio(gs, "Status");			
		FormData sortStatusFD = new FormData();
		sortStatusFD.left = new FormAttachment(0, 205);
		sortStatusFD.top = new FormAttachment(0, 5);
		sortStatus.setLayoutData(sortStatusFD);
		
		sortType = createRadio(gs, "Type");			
		FormData sortTypeFD = new FormData();
		sortTypeFD.left = new FormAttachment(0, 305);
		sortTypeFD.top = new FormAttachment(0, 5);
		sortType.setLayoutData(sortTypeFD);
		
		sortDate = createRadio(gs, "Date Created");			
		FormData sortDateFD = new FormData();
		sortDateFD.left = new FormAttachment(0, 5);
		sortDateFD.top = new FormAttachment(0, 25);
		sortDate.setLayoutData(sortDateFD);
		
		sortRelease = createRadio(gs, "Release");			
		FormData sortReleaseFD = new FormData();
		sortReleaseFD.left = new FormAttachment(0, 105);
		sortReleaseFD.top = new FormAttachment(0, 25);
		sortRelease.setLayoutData(sortReleaseFD);
		
		sortTask = createRadio(gs, "Task");			
		FormData sortTaskFD = new FormData();
		sortTaskFD.left = new FormAttachment(0, 205);
		sortTaskFD.top = new FormAttachment(0, 25);
		sortTask.setLayoutData(sortTaskFD);
		
		sortVersion = createRadio(gs, "Version");			
		FormData sortVersionFD = new FormData();
		sortVersionFD.left = new FormAttachment(0, 305);
		sortVersionFD.top = new FormAttachment(0, 25);
		sortVersion.setLayoutData(sortVersionFD);
	}
	
	/**
	 * set the widgets from the option data
	 */	
	private void setData(){	
		
		// A column counts as shown only when the exact token "SHOWCOMMENT:true" is an element of
		// the list. For example, a list holding just "SHOWVERSION:true" leaves every box unticked
		// except Version.
		if(data.SHOWCOLLIST.indexOf("SHOWCOMMENT:true")>=0){
			
			showComment.setSelection(true);
		}else{			
			showComment.setSelection(false);
		}
		
		if(data.SHOWCOLLIST.indexOf("SHOWDATECREATED:true")>=0){
			
			showCreatedDate.setSelection(true);
		}else{			
			showCreatedDate.setSelection(false);
		}
		
		if(data.SHOWCOLLIST.indexOf("SHOWINSTANCE:true")>=0){
			
			showInstance.setSelection(true);
		}else{			
			showInstance.setSelection(false);
		}		
		
		if(data.SHOWCOLLIST.indexOf("SHOWOWNER:true")>=0){
			
			showOwner.setSelection(true);
		}else{			
			showOwner.setSelection(false);
		}
		
		if(data.SHOWCOLLIST.indexOf("SHOWRELEASE:true")>=0){
			
			showRelease.setSelection(true);
		}else{			
			showRelease.setSelection(false);
		}
		
		if(data.SHOWCOLLIST.indexOf("SHOWVERSION:true")>=0){
			
			showVersion.setSelection(true);
		}else{			
			showVersion.setSelection(false);
		}
		
		if(data.SHOWCOLLIST.indexOf("SHOWSTATUS:true")>=0){
			
			showStatus.setSelection(true);
		}else{			
			showStatus.setSelection(false);
		}
		
		if(data.SHOWCOLLIST.indexOf("SHOWTASK:true")>=0){
			
			showTask.setSelection(true);
		}else{			
			showTask.setSelection(false);
		}
		
		if(data.SHOWCOLLIST.indexOf("SHOWTYPE:true")>=0){
			
			showType.setSelection(true);
		}else{			
			showType.setSelection(false);
		}		
		
		
		// Each filter radio copies its flag directly. If more than one flag is true, every one of
		// them gets setSelection(true) here; SWT does not deselect the others when setSelection is
		// called from code.
		if(data.FILTERALL){
			
			filterShowAll.setSelection(true);
		}else{
			
			filterShowAll.setSelection(false);
		}	
		
		if(data.FILTERWORKINGONLY){
			
			filterShowWorkingOnly.setSelection(true);
		}else{
			
			filterShowWorkingOnly.setSelection(false);
		}
		
		if(data.FILTERPARALLELONLY){
			
			filterShowParallelOnly.setSelection(true);
		}else{
			
			filterShowParallelOnly.setSelection(false);
		}
		
		// When the date filter is on, the date widgets stay visible because new widgets start out
		// visible. When it is off they are hidden here, and only the radio listener shows them
		// again.
		if(data.FILTERDATE){
			
			filterShowDateRange.setSelection(true);
			filterFromText.setText(data.DATEFROM);
			filterToText.setText(data.DATETO);
		}else{
			
			filterShowDateRange.setSelection(false);
			filterFromText.setVisible(false);
			filterToText.setVisible(false);
			
			fromDate.setVisible(false);
			toDate.setVisible(false);
			filterFromLabel.setVisible(false);
			filterToLabel.setVisible(false);
		}
		
	
		if(data.SORTDATECREATED){			
			sortDate.setSelection(true);
		}else{			
			sortDate.setSelection(false);
		}
		
		if(data.SORTINSTANCE){		
			sortInstance.setSelection(true);
		}else{		
			sortInstance.setSelection(false);
		}
		
		if(data.SORTOWNER){
			sortOwner.setSelection(true);
		}else{
			sortOwner.setSelection(false);
		}
		
		if(data.SORTRELEASE){
			sortRelease.setSelection(true);
		}else{
			sortRelease.setSelection(false);
		}
		
		if(data.SORTSTATUS){
			sortStatus.setSelection(true);
		}else{
			sortStatus.setSelection(false);
		}
		
		if(data.SORTTASK){			
			sortTask.setSelection(true);
		}else{			
			sortTask.setSelection(false);
		}
		
		if(data.SORTTYPE){			
			sortType.setSelection(true);
		}else{			
			sortType.setSelection(false);
		}
		
		if(data.SORTVERSION){			
			sortVersion.setSelection(true);
		}else{		
			sortVersion.setSelection(false);
		}			
		
	}
	
	
	
	
	/**
     * Notifies that a button has been pressed.
     * Button 0 restores the defaults, button 1 applies the options,
     * button 2 applies the options and closes the dialog,
     * button 3 cancels; any other button restores the defaults.
     */
	 public void buttonPressed(int buttonId) {		
		// Button 0 only resets data and the widgets. Nothing reaches UIPlugin.storeHistoryOptions
		// until Apply (1) or OK (2) succeeds, and the restore flag remembers that the view's
		// columns should be reset then.
		if(buttonId == 0){
			
			restoreDefaultHistoryOption();
			restore = true;
			return;
		}
		else if(buttonId == 1){	
			
			// If the dates are invalid, nothing is stored, the dialog stays open and restore keeps
			// its value, so a later Apply that succeeds still performs the pending restore.
			if(!storeHistoryOption()){
				MessageDialog.openInformation(ExtensionPlugin.getDefault().getShell(), "Synergy", "Invalid date or format.");
				return;
			}
			if(restore){
				
				view.restoreDefaultHistoryViewColumns(this.data);
			}
			else{
				
				view.updateHistoryViewColumns(this.data);
			}
			restore = false;
			return;			
			
		}else if(buttonId == 2){			
			
			if(!storeHistoryOption()){
				MessageDialog.openInformation(ExtensionPlugin.getDefault().getShell(), "Synergy", "Invalid date or format.");
				return;
			}
			
			// syncExec runs the runnable on the UI thread and waits for it to finish. Since
			// buttonPressed already runs on that thread, the view is updated before okPressed
			// closes the dialog.
			Display.getDefault().syncExec(new Runnable(){
				
				public void run(){
					if(restore){
						
						view.restoreDefaultHistoryViewColumns(CMSHistoryOptionDialog.this.data);
					}
					else{
						
						view.updateHistoryViewColumns(CMSHistoryOptionDialog.this.data);
					}
				}
			});
			
			restore = false;
			// okPressed sets the OK return code and closes the dialog, so the fields after this
			// point refer to disposed widgets.
			okPressed();
			return;
			
		}
		else if(buttonId == 3){
			
			cancelPressed();
			return;
		}
		else{
			
			restoreDefaultHistoryOption();
		}			
	} 
	 	
	
	/**
	 * Places the column group 5 pixels from the top, 70 pixels tall and stretched across the area
	 * with 5 pixels of margin on each side.
	 */
	private Group createShowColumnGroup(Composite parent, String text) {
		
		Group group = new Group(parent, SWT.NONE);
		group.setText(text);
		FormLayout myLayout = new FormLayout();
		myLayout.marginWidth = 1;
		myLayout.marginHeight = 1;
		group.setLayout(myLayout);	
		
		FormData myData = new FormData();
		myData.left = new FormAttachment(0, 5);
		myData.top = new FormAttachment(0, 5);
		myData.right = new FormAttachment(100, -5);
		myData.height = 70;
		myData.width = 400;
		group.setLayoutData(myData);		
				
		
		// The blue Color is created on the default display and tied to the group by disposeWith,
		// so it is released when the dialog's widgets are destroyed.
		Color clr = new Color(null, new RGB(0, 0, 220));
		group.setForeground(clr);
		disposeWith(group, clr);
		
		return group;
	}
	
	
	/**
	 * Placed 105 pixels from the top, below the 70-pixel column group, and 120 pixels tall so it
	 * can hold the four radios and the date row.
	 */
	private Group createFilterGroup(Composite parent, String text) {
		
		Group group = new Group(parent, SWT.NONE);
		group.setText(text);
		FormLayout myLayout = new FormLayout();
		myLayout.marginWidth = 1;
		myLayout.marginHeight = 1;
		group.setLayout(myLayout);
	
		FormData myData = new FormData();
		myData.left = new FormAttachment(0, 5);
		myData.top = new FormAttachment(0, 105);
		myData.right = new FormAttachment(100, -5);
		myData.height = 120;
		myData.width = 400;
		group.setLayoutData(myData);
		
		Color clr = new Color(null, new RGB(0, 0, 220));
		group.setForeground(clr);
		disposeWith(group, clr);
		
		return group;
	}
	
	
	/**
	 * Placed 255 pixels from the top, below the filter group, and 50 pixels tall for the two rows
	 * of sort radios.
	 */
	private Group createSortGroup(Composite parent, String text) {
		
		Group group = new Group(parent, SWT.NONE);
		group.setText(text);
		FormLayout myLayout = new FormLayout();
		myLayout.marginWidth = 1;
		myLayout.marginHeight = 1;
		group.setLayout(myLayout);
		
		FormData myData = new FormData();
		myData.left = new FormAttachment(0, 5);
		myData.top = new FormAttachment(0, 255);
		myData.right = new FormAttachment(100, -5);
		myData.height = 50;
		myData.width = 400;
		
		group.setLayoutData(myData);	
		
		Color clr = new Color(null, new RGB(0, 0, 220));
		group.setForeground(clr);
		disposeWith(group, clr);
		
		return group;
	}
	
				
	/**
	 * A Color holds a native resource that the garbage collector does not free, so each created
	 * Color is disposed from the dispose listener of the control that uses it.
	 */
	private void disposeWith(Control control, final Color clr) {
		control.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				clr.dispose();
			}
		});
	}
	
	private Button createCheckBox(Composite group, String label) {
    	
		Button button = new Button(group, SWT.CHECK | SWT.LEFT);        
		button.setText(label);
        return button;
    }
	  
	private Button createRadio(Composite group, String label) {
    	Button button = new Button(group, SWT.RADIO | SWT.LEFT);        
        button.setText(label);
        return button;
    }	    
   	
	 private Label createLabel(Composite parent, String text) {
		 
		 Label label = new Label(parent, SWT.LEFT);
		 label.setText(text);
		 Color clr = new Color(null, new RGB(0, 0, 220));
		 label.setForeground(clr);
		 disposeWith(label, clr);
		 return label;
	 }
	  
	 /**
	  * With multi false the field is SWT.SINGLE; with multi true it is SWT.MULTI. Both forms add
	  * word wrap and a border.
	  */
	 private Text createText(Composite group, boolean multi) {
		 
		Text text = null;
		if (multi == false) {
        	text = new Text(group, SWT.SINGLE | SWT.WRAP | SWT.BORDER); 
        } else {
        	text = new Text(group, SWT.MULTI | SWT.WRAP | SWT.BORDER); 
		}
        return text;
     }
	 
	 private Button createButton(Composite group, String text) {
	    	
   		Button bt = new Button(group, SWT.PUSH | SWT.CENTER | SWT.SINGLE);
   		bt.setText(text);
   	    return bt;   
     }
	 
	/**
	 * The anchor point is the text field's location, which is relative to its parent group, plus
	 * the shell's screen location. For example, a field at (40, 90) in a shell at (300, 200) gives
	 * (340, 290).
	 */
	void browseFromDate(){
		Point ptb = filterFromText.getLocation();
		Point ptp = getShell().getLocation();
		ptb.x += ptp.x;
		ptb.y += ptp.y;
		
		CMSCalendarDialog dlg = new CMSCalendarDialog(filterFromText.getParent().getShell());
			
		//parse it from text 
		String dateText = filterFromText.getText();
		Date date = null;		
		// SimpleDateFormat with no arguments uses the default pattern for the default locale.
		// Because the same formatter both parses the current text and formats the chosen date, a
		// date picked here reads back in the same form.
		SimpleDateFormat fmt = new SimpleDateFormat();
		if (dateText.length() > 0) 
		{		
			try 
			{ 
				date = fmt.parse(dateText); 
			} 
			catch (ParseException e) 
			{	
				//report error	
				MessageDialog.openInformation(ExtensionPlugin.getDefault().getShell(), "Synergy", "Invalid date or format. " + e.toString());
				// On a parse error the field is cleared and the calendar is not opened; the user
				// can browse again and start from no date.
				filterFromText.setText("");
				return;			
			}	
		} 
	
		//open the calendar dialog
		Calendar cald = dlg.open(ptb, "Select Date", date);
		// When open returns null, the field keeps its current text.
		if (cald != null) 
		{
			Date dt = cald.getTime();	
			if (dt == null) return;		//no change
			String str = fmt.format(dt);
			filterFromText.setText(str);	//display it raw
		
			return;
		}
	}
	
	/**
	 * Works the same way as browseFromDate, but for the To field.
	 */
	void browseToDate(){
		Point ptb = filterToText.getLocation();
		Point ptp = getShell().getLocation();
		ptb.x += ptp.x;
		ptb.y += ptp.y;
		
		CMSCalendarDialog dlg = new CMSCalendarDialog(filterToText.getParent().getShell());
			
		//parse it from text 
		String dateText = filterToText.getText();
		Date date = null;		
		SimpleDateFormat fmt = new SimpleDateFormat();
		if (dateText.length() > 0) 
		{		
			try 
			{ 
				date = fmt.parse(dateText); 
			} 
			catch (ParseException e) 
			{	
				//report error	
				MessageDialog.openInformation(ExtensionPlugin.getDefault().getShell(), "Synergy", "Invalid date or format. " + e.toString());
				filterToText.setText("");
				return;			
			}	
		} 
	
		//open the calendar dialog
		Calendar cald = dlg.open(ptb, "Select Date", date);
		if (cald != null) 
		{
			Date dt = cald.getTime();	
			if (dt == null) return;		//no change
			String str = fmt.format(dt);
			filterToText.setText(str);	//display it raw
		
			return;
		}
	}
	
	/**
	 * Returns false only when the date filter is on and either date is not empty and fails
	 * UIPlugin.isValidDate. In that case it returns before anything is stored, so the saved
	 * options and data stay as they were. On success it stores the options and reloads data from
	 * UIPlugin.
	 */
	boolean storeHistoryOption(){
		
		CMSHistoryViewOptionsData newdata = new CMSHistoryViewOptionsData();
		// The widget values below overwrite newdata; any field this method does not set keeps
		// whatever value copyHistoryOptionData gives it.
		UIPlugin.copyHistoryOptionData(newdata, this.data);
		
		if(newdata == null)
			return false;	
	
		//add or remove each show column according to its check box
		if(this.showComment.getSelection()){
			
			//if not in the list, add it
			if(newdata.SHOWCOLLIST.indexOf("SHOWCOMMENT:true") < 0){	
				
				// The indexOf check before add stops duplicate tokens from building up, so the
				// remove(ind) in the else branch clears the only copy.
				newdata.SHOWCOLLIST.add("SHOWCOMMENT:true");				
			}			
		}else{
			
			int ind = newdata.SHOWCOLLIST.indexOf("SHOWCOMMENT:true");
			if(ind >= 0){

				//remove it from the list
				newdata.SHOWCOLLIST.remove(ind);				
			}
		}
		
		if(this.showCreatedDate.getSelection()){
			
			//if not in the list, add it
			if(newdata.SHOWCOLLIST.indexOf("SHOWDATECREATED:true") < 0){
				newdata.SHOWCOLLIST.add("SHOWDATECREATED:true");
			}			
		}else{
			
			int ind = newdata.SHOWCOLLIST.indexOf("SHOWDATECREATED:true");
			if(ind >= 0){

				//remove it from the list
				newdata.SHOWCOLLIST.remove(ind);				
			}
		}
		
		
		if(this.showInstance.getSelection()){
			
			//if not in the list, add it
			if(newdata.SHOWCOLLIST.indexOf("SHOWINSTANCE:true") < 0){
				newdata.SHOWCOLLIST.add("SHOWINSTANCE:true");
			}			
		}else{
			
			int ind = newdata.SHOWCOLLIST.indexOf("SHOWINSTANCE:true");
			if(ind >= 0){

				//remove it from the list
				newdata.SHOWCOLLIST.remove(ind);				
			}
		}		
		
		if(this.showOwner.getSelection()){
			
			//if not in the list, add it
			if(newdata.SHOWCOLLIST.indexOf("SHOWOWNER:true") < 0){
				newdata.SHOWCOLLIST.add("SHOWOWNER:true");
			}			
		}else{
			
			int ind = newdata.SHOWCOLLIST.indexOf("SHOWOWNER:true");
			if(ind >= 0){

				//remove it from the list
				newdata.SHOWCOLLIST.remove(ind);				
			}
		}
		
		if(this.showRelease.getSelection()){
			
			//if not in the list, add it
			if(newdata.SHOWCOLLIST.indexOf("SHOWRELEASE:true") < 0){
				newdata.SHOWCOLLIST.add("SHOWRELEASE:true");
			}			
		}else{
			
			int ind = newdata.SHOWCOLLIST.indexOf("SHOWRELEASE:true");
			if(ind >= 0){

				//remove it from the list
				newdata.SHOWCOLLIST.remove(ind);				
			}
		}
		
		if(this.showStatus.getSelection()){
			
			//if not in the list, add it
			if(newdata.SHOWCOLLIST.indexOf("SHOWSTATUS:true") < 0){
				newdata.SHOWCOLLIST.add("SHOWSTATUS:true");
			}			
		}else{
			
			int ind = newdata.SHOWCOLLIST.indexOf("SHOWSTATUS:true");
			if(ind >= 0){

				//remove it from the list
				newdata.SHOWCOLLIST.remove(ind);				
			}
		}
		
		if(this.showTask.getSelection()){
			
			//if not in the list, add it
			if(newdata.SHOWCOLLIST.indexOf("SHOWTASK:true") < 0){
				newdata.SHOWCOLLIST.add("SHOWTASK:true");
			}			
		}else{
			
			int ind = newdata.SHOWCOLLIST.indexOf("SHOWTASK:true");
			if(ind >= 0){

				//remove it from the list
				newdata.SHOWCOLLIST.remove(ind);				
			}
		}
		
		
		if(this.showType.getSelection()){
			
			//if not in the list, add it
			if(newdata.SHOWCOLLIST.indexOf("SHOWTYPE:true") < 0){
				newdata.SHOWCOLLIST.add("SHOWTYPE:true");
			}			
		}else{
			
			int ind = newdata.SHOWCOLLIST.indexOf("SHOWTYPE:true");
			if(ind >= 0){

				//remove it from the list
				newdata.SHOWCOLLIST.remove(ind);				
			}
		}
		
		
		if(this.showVersion.getSelection()){
			
			//if not in the list, add it
			if(newdata.SHOWCOLLIST.indexOf("SHOWVERSION:true") < 0){
				newdata.SHOWCOLLIST.add("SHOWVERSION:true");
			}			
		}else{
			
			int ind = newdata.SHOWCOLLIST.indexOf("SHOWVERSION:true");
			if(ind >= 0){

				//remove it from the list
				newdata.SHOWCOLLIST.remove(ind);				
			}
		}		
		
		
		// Guarantees at least one visible column. If every box is unticked, the user is told and
		// Version is shown.
		if(newdata.SHOWCOLLIST.size()== 0){
		
			MessageDialog.openInformation(ExtensionPlugin.getDefault().getShell(), "Synergy", 
			"You haven't selected any field to show in Synergy History View. The default field 'Version' will be shown");
			newdata.SHOWCOLLIST.add("SHOWVERSION:true");
		}
	
		//sort by
		newdata.SORTDATECREATED = this.sortDate.getSelection();
		newdata.SORTINSTANCE = this.sortInstance.getSelection();
		newdata.SORTOWNER = this.sortOwner.getSelection();
		newdata.SORTRELEASE = this.sortRelease.getSelection();
		newdata.SORTSTATUS = this.sortStatus.getSelection();
		newdata.SORTTASK = this.sortTask.getSelection();
		newdata.SORTTYPE = this.sortType.getSelection();
		newdata.SORTVERSION = this.sortVersion.getSelection();
		
		// When no sort radio is selected, Version becomes the sort key, so exactly one sort flag
		// is stored.
		if(newdata.SORTDATECREATED == false && 
		   newdata.SORTRELEASE == false &&
		   newdata.SORTINSTANCE == false &&
		   newdata.SORTOWNER == false &&
		   newdata.SORTSTATUS == false &&
		   newdata.SORTTASK == false &&
		   newdata.SORTTYPE == false &&
		   newdata.SORTVERSION == false){
		
			
			newdata.SORTVERSION = true;
		}	
	
		//filter by
		newdata.FILTERALL = this.filterShowAll.getSelection();
		newdata.FILTERWORKINGONLY= this.filterShowWorkingOnly.getSelection();
		
		newdata.FILTERPARALLELONLY =  this.filterShowParallelOnly.getSelection();
		
		newdata.FILTERDATE = this.filterShowDateRange.getSelection();
		
		// Empty dates pass this check, so a range with one open end, or with both ends open, is
		// accepted. When the date filter is off, DATEFROM and DATETO are not touched here.
		if(newdata.FILTERDATE){
		
			String d1 = this.filterFromText.getText();
			if(d1.length()> 0 && !UIPlugin.isValidDate(d1)){
				
				return false;
			}
			
			String d2 = this.filterToText.getText();
			if(d2.length()> 0 && !UIPlugin.isValidDate(d2)){
				
				return false;
			}
			
			newdata.DATEFROM = d1;
			newdata.DATETO = d2;
			
			
		}
	
		// When no filter radio is selected, the stored options fall back to showing all versions.
		if(newdata.FILTERALL == false && 
		   newdata.FILTERWORKINGONLY == false &&
		   newdata.FILTERPARALLELONLY == false &&
		   newdata.FILTERDATE == false ){
			
			newdata.FILTERALL = true;
		}
		
		//just a warning
		if(newdata.FILTERPARALLELONLY){
			// The message is always reported when Parallel Only is chosen, whatever mode the view
			// is in.
			UIPlugin.reportMessage("The Synergy History View must be in parallel mode to use 'Show Parallel Only' filter. If not, 'Show All' filter will be used instead.", Message.INFORMATION);
		}
		UIPlugin.storeHistoryOptions(newdata);
		// Reloads data from UIPlugin so the dialog and the view both work with the stored options
		// rather than with newdata.
		data = UIPlugin.getHistoryOptions();
		return true;
	}
	
	
	/**
	 * restore the default history options and update the widgets
	 */
	void restoreDefaultHistoryOption(){
		
		// A null data is replaced by a new options object before defaults are applied, so setData
		// always has options to read. setData expects the widgets to exist, which they do whenever
		// a button has been pressed.
		if(this.data != null){
			
			this.data.restoreDefaults();
		}else{
			
			this.data = new CMSHistoryViewOptionsData();
			this.data.restoreDefaults();
		}
		setData();			
	}
	
}
