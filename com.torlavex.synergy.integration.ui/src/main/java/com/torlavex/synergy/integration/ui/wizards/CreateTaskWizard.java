/*
 * Drives a one-page dialog that either creates a new Synergy task or, when taskProperty is set,
 * edits an existing one from the values entered on CreateTaskWizardFirstPage. Callers set public
 * fields such as taskProperty and isDefault before addPages builds the page, and the outcome is
 * left in public fields such as newTask, taskNumber, newTaskName and newRelease. performFinish
 * validates the page, then runs CreateTask or UpdateTask under a busy cursor. Both look up the
 * connection, get a CMApi session through UIPlugin, and report failures through UIPlugin's message
 * methods.
 */
package com.torlavex.synergy.integration.ui.wizards;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.RGB;

public class CreateTaskWizard extends Wizard
{
	/**
	 * Set to 1 by the constructor; addPages builds the page only when it is 1.
	 */
	private int pageFlg = 0;
	private CreateTaskWizardFirstPage pageOne;
	public String _connectionName = "";
	public boolean isDefault = true;
	public boolean taskProperty = false;
	public boolean canChangeConnection = true;
	public String taskNumber = "";
	public String newTask = "";
	public ArrayList<String> associatedCRs = new ArrayList<String>();
	public String newTaskName = "";
	public String newRelease = "";
	/**
	 * Carries the result of CreateTask or UpdateTask out of the anonymous Runnable in
	 * performFinish, because that Runnable cannot assign a local variable of the enclosing method.
	 */
	boolean retval = false;
	public boolean addToCR = false;
	public String newCR;
	public String taskToFix = "";

	public CreateTaskWizard(String connectionName)
	{
		_connectionName = connectionName;
		// BusyIndicator.showWhile runs the Runnable synchronously on the calling thread, so
		// pageFlg is already 1 when the constructor returns.
		BusyIndicator.showWhile(null, new Runnable(){
			public void run()
			{
				pageFlg = 1;
			}
		});
	}

	public boolean performFinish()
	{
		// The combo's selected item is checked against the NONE placeholder. CreateTask and
		// UpdateTask later reread the combo text.
		int connectionSel = pageOne.connectionCombo.getSelectionIndex();
		String _connectionname = pageOne.connectionCombo.getItem( connectionSel );
		if ( _connectionname.compareTo( "NONE" ) == 0 )
		{
			MessageDialog.openInformation( UIPlugin.getDefault().getShell(), "Synergy", "Select a valid connection." );
			return false;
		}
		String _estimateddate = pageOne.estimatedDateText.getText();
		_estimateddate = _estimateddate.trim();
		// The estimated date is optional. A blank value skips validation, and only a non-blank
		// value must pass CorePlugin.isValidDate.
		if ( _estimateddate.length() > 0 )
		{
			if ( !CorePlugin.isValidDate( _estimateddate ) )
			{
				MessageDialog.openInformation( UIPlugin.getDefault().getShell(), "Synergy",
						"Enter a valid date format for Estimated Date." );
				return false;
			}
		}
		String _synopsis = pageOne.taskSynopsisText.getText();
		if ( _synopsis == null || _synopsis.trim().length() < 1 )
		{
			MessageDialog.openInformation( UIPlugin.getDefault().getShell(), "Synergy",
					"A task synopsis is required to create a task." );
			return false;
		}
		if ( taskProperty )
		{
			// showWhile returns only after run completes, so retval holds the result of UpdateTask
			// by the time it is checked below.
			BusyIndicator.showWhile(null, new Runnable(){
				public void run()
				{
					retval = UpdateTask();
				}
			});
			if ( !retval )
			{
				UIPlugin.showMessage("Unable to modify task. See log for more detail.", Message.INFORMATION);
				return false;
			}
			else
			{
				// Only the update path records the edited synopsis and release in newTaskName and
				// newRelease.
				newTaskName = pageOne.taskSynopsisText.getText();
				newRelease = pageOne.releaseCombo.getText();
			}
		}
		else
		{
			BusyIndicator.showWhile(null, new Runnable()
			{
				public void run()
				{
					retval = CreateTask();
				}
			});
			if ( !retval )
			{
				MessageDialog.openInformation( UIPlugin.getDefault().getShell(), "Synergy", "Error in creating task. See log for more detail." );
				return false;
			}
		}
		return true;
	}


	boolean CreateTask()
	{
		// The connection name comes from the combo text and the map key is its upper-case form, so
		// the lookup ignores the case of the shown name.
		_connectionName = pageOne.connectionCombo.getText();
		String key = _connectionName.toUpperCase();
		CMSRegisteredConnectionNew conn = CorePlugin.getDefault().getConnectionMap().get( key );
		if ( conn == null )
		{
			UIPlugin.reportMessage( "Cannot create task. The connection " + _connectionName + " is not valid.", Message.WARNING );
			return false;
		}
		String _synopsis = pageOne.taskSynopsisText.getText();
		String _resolver = pageOne.resolverCombo.getText();
		String _release = pageOne.releaseCombo.getText();
		String _priority = pageOne.priorityCombo.getText();
		String _subsystem = pageOne.subsystemCombo.getText();
		String _platform = pageOne.platformCombo.getText();
		String _estimatedeffort = pageOne.estimatedEffortText.getText();
		String _estimateddate = pageOne.estimatedDateText.getText();
		String _description = pageOne.taskDescriptionText.getText();
		
		// Instance used when the new task number carries no DCM prefix; it is passed on to
		// assignTaskToFix.
		String taskInstance = "probtrac";
		
		ArrayList<String> crlist = new ArrayList<String>();
		int count = pageOne.crList.getItemCount();
		if ( count > 0 )
		{
			for ( int i = 0; i < count; i++ )
			{
				crlist.add( pageOne.crList.getItem( i ) );
			}
		}
		String fixedTaskID = "";
		// Only the first entry of fixTaskList is used as the task to fix; any other entries are
		// ignored.
		int ftCount = pageOne.fixTaskList.getItemCount();
		if ( ftCount > 0 )
		{
			fixedTaskID = pageOne.fixTaskList.getItem( 0 );
		}
		CMApi api = null;
		String dcmDelim = "";
		try
		{
			api = UIPlugin.getCCMObject( _connectionName );
		}
		catch ( CmsException e )
		{
			UIPlugin.logMessage(e.toString(), CreateTaskWizard.this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return false;
		}

		try
		{
			newTask = "";
			if ( fixedTaskID.length() > 0 )
			{
				// Only problem_number is requested, so index 0 of each returned attribute list is
				// that CR number.
				ArrayList<String> crAttrsToGet = new ArrayList<String>();
				crAttrsToGet.add( "problem_number" );
				List<List<String>> crs = api.getTaskRelatedCRs(  _connectionName, fixedTaskID, crAttrsToGet );
				
				// Carry over the CRs of the task being fixed
				for( List<String> crAttrs : crs )
				{
					String crId = crAttrs.get( 0 );
					if ( !crlist.contains( crId ) ) 
						crlist.add( crId );
				}
			}

			// The merged CR list goes into the new task: the user's entries first, then the
			// carried-over CRs without duplicates. The task then becomes the default task for the
			// connection.
			newTask = api.createTask( _connectionName, _synopsis, _resolver, _release, _priority, _subsystem, _platform, _estimatedeffort, _estimateddate, _description, crlist );			
			api.setDefaultTask( _connectionName, newTask );
			
		}
		catch ( CmsException e )
		{
			UIPlugin.traceMessage( e.getMessage().trim(), CreateTaskWizard.this.getClass().getName() );
			UIPlugin.reportMessageWithFocus( e.getMessage().trim(), Message.ERROR);
			UIPlugin.logMessage( e.getMessage().trim(), CreateTaskWizard.this.getClass().getName(), Message.ERROR );

			return false;

		}
		catch ( BlankPasswordException e )
		{
			UIPlugin.traceMessage( "Error in creating task. Unable to log into Synergy.", CreateTaskWizard.this.getClass().getName() );
			UIPlugin.reportMessage( "Error in creating task. Unable to log into Synergy.", Message.ERROR);
			UIPlugin.logMessage( "Error in creating task. Unable to log into Synergy.", CreateTaskWizard.this.getClass().getName(), Message.ERROR );
			return false;
		}		
		
		try
		{
			// From here the task already exists, so every outcome below returns true. taskNumber
			// starts as the full returned number and is shortened if it carries a DCM prefix.
			this.taskNumber = this.newTask;
			dcmDelim = api.getDCMDelim( this._connectionName );
			if (dcmDelim == null)
				dcmDelim = "";
			dcmDelim = dcmDelim.trim();
			
			// Split the DCM instance prefix from the task number
			if (dcmDelim.length() > 0)
			{
				// With delimiter "#" and newTask "db1#42", loc is 3, so taskInstance becomes "db1"
				// and taskNumber becomes "42". If the delimiter is absent or at position 0,
				// taskNumber stays whole and taskInstance stays probtrac.
				int loc = newTask.indexOf(dcmDelim);
				if ( loc > 0 )
				{
					taskInstance = newTask.substring(0, loc);
					taskInstance = taskInstance.trim();
					taskNumber = taskNumber.substring(loc+1);
				}
			}
			
			// A failure here is reported but returns true, because the task already exists and is
			// the default.
			if ( fixedTaskID.length() > 0 )
			{
				api.assignTaskToFix( this._connectionName, this.taskNumber, fixedTaskID, taskInstance );
			}
		}
		catch ( CmsException e )
		{
			UIPlugin.traceMessage( "Error in creating task. Verify that the specified task to be fixed exists and is in a static state.", CreateTaskWizard.this.getClass().getName() );
			UIPlugin.reportMessage( "Error in creating task. Verify that the specified task to be fixed exists and is in a static state.", Message.ERROR);
			UIPlugin.logMessage( "Error in creating task. Verify that the specified task to be fixed exists and is in a static state.", CreateTaskWizard.this.getClass().getName(), Message.ERROR );
			return true;

		}
		catch ( BlankPasswordException e )
		{
			UIPlugin.traceMessage( "Error in creating task. Unable to log into Synergy.", CreateTaskWizard.this.getClass().getName() );
			UIPlugin.reportMessage( "Error in creating task. Unable to log into Synergy.", Message.ERROR);
			UIPlugin.logMessage( "Error in creating task. Unable to log into Synergy.", CreateTaskWizard.this.getClass().getName(), Message.ERROR );
			return true;
		}	
		// The last-used values are stored only when the method reaches here. An exception in the
		// block above returns true before they are saved.
		UIPlugin.sessiondata.lastUsedPriority = pageOne.priorityCombo.getText();      
		UIPlugin.sessiondata.lastUsedRelease = pageOne.releaseCombo.getText();       
		UIPlugin.sessiondata.lastUsedPlatform = pageOne.platformCombo.getText();       
		UIPlugin.sessiondata.lastUsedSubSystem = pageOne.subsystemCombo.getText();
		return true;
	}

	boolean UpdateTask()
	{
		// Same upper-case connection lookup as in CreateTask.
		_connectionName = pageOne.connectionCombo.getText();
		String key = _connectionName.toUpperCase();
		CMSRegisteredConnectionNew conn = CorePlugin.getDefault().getConnectionMap().get( key );
		if ( conn == null )
		{
			UIPlugin.reportMessage( "Cannot create task. The connection " + _connectionName + " is not valid.", Message.INFORMATION );
			return false;
		}

		final String _tasknumber = pageOne.taskNumberText.getText();
		if ( _tasknumber.length() <= 0 )
		{
			UIPlugin.showMessage("Cannot update task. Task Number field is blank", Message.INFORMATION);
			return false;
		}
		CMApi api = null;
		try
		{
			api = UIPlugin.getCCMObject(_connectionName);
		}
		catch (CmsException e)
		{
			UIPlugin.logMessage(e.toString(), CreateTaskWizard.this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return false;
		}

		
		// The instance comes from the page instead of a delimiter split, and falls back to
		// probtrac when it is empty.
		String _taskinstance = pageOne.taskInstance;
		if ( _taskinstance.length() <= 0 )
			_taskinstance = "probtrac";
		
		final String _synopsis = pageOne.taskSynopsisText.getText();
		final String _resolver = pageOne.resolverCombo.getText();
		final String _release = pageOne.releaseCombo.getText();
		final String _priority = pageOne.priorityCombo.getText();
		final String _subsystem = pageOne.subsystemCombo.getText();
		final String _platform = pageOne.platformCombo.getText();
		final String _estimatedeffort = pageOne.estimatedEffortText.getText();
		final String _estimateddate = pageOne.estimatedDateText.getText();
		final String _description = pageOne.taskDescriptionText.getText();	
		
		try
		{
			// On a CmsException or BlankPasswordException, a generic message without the exception
			// text is shown and logged. The false result makes performFinish keep the dialog open.
			api.updateTask( _connectionName, _tasknumber, _taskinstance, _synopsis, _resolver, _release, _priority, _subsystem, _platform, _estimatedeffort, _estimateddate, _description);
			return true;
		}
		catch (CmsException e)
		{

			UIPlugin.traceMessage( "Error in modifying task. ", CreateTaskWizard.this.getClass().getName() );
			UIPlugin.reportMessage( "Error in modifying task. See log for more details.", Message.ERROR);
			UIPlugin.logMessage( "Error in modifying task. ", CreateTaskWizard.this.getClass().getName(), Message.ERROR );
			return false;
		}
		catch (BlankPasswordException e)
		{

			UIPlugin.traceMessage( "Error in modifying task. ", CreateTaskWizard.this.getClass().getName() );
			UIPlugin.reportMessage( "Error in modifying task. See log for more details.", Message.ERROR);
			UIPlugin.logMessage( "Error in modifying task. ", CreateTaskWizard.this.getClass().getName(), Message.ERROR );
			return false;
		}
	}

	public void addPages()
	{
		// taskProperty must be set before addPages runs, because it picks both the title here and
		// the page description below.
		if ( !taskProperty )
			setWindowTitle( "Create Task" );
		else
			setWindowTitle( "Properties" );

		setTitleBarColor( new RGB( 150, 200, 50 ) );
		ImageDescriptor wizardImage = UIPlugin.getDefault().getImageDescriptor( "images/splash.jpg" );

		// The two branches differ only in the page description. With pageFlg at 1, exactly one of
		// them creates pageOne, which performFinish and both task methods read.
		if ( pageFlg == 1 && !taskProperty )
		{
			if ( wizardImage != null )
				pageOne = new CreateTaskWizardFirstPage( "Synergy", "Create new task", wizardImage, this._connectionName );
			else
				pageOne = new CreateTaskWizardFirstPage( "Synergy", "Create new task", null, this._connectionName );
			addPage( pageOne );
		}

		if ( pageFlg == 1 && taskProperty )
		{
			String description = "";
			if ( isDefault )
				description = "Default Task Properties";
			else
				description = "Task Properties";
			if ( wizardImage != null )
				pageOne = new CreateTaskWizardFirstPage( "Synergy", description, wizardImage, this._connectionName );
			else
				pageOne = new CreateTaskWizardFirstPage( "Synergy", description, null, this._connectionName );
			addPage( pageOne );
		}
		// With a single page and forcing off, the Back and Next buttons are not shown.
		setForcePreviousAndNextButtons( false );
	}

	@Override
	public boolean performCancel()
	{
		// Returns true whatever the base class returns, so cancelling always closes the dialog.
		super.performCancel();
		return true;
	}

}
