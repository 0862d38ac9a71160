/*
 * Completes a Synergy task through a one-page JFace wizard. Every constructor sets pageFlg to 1
 * synchronously inside BusyIndicator.showWhile, so the page is built when addPages runs
 * afterwards. On Finish, the task id, comment and actual effort are read from that page and
 * checked, and the check-in is queued on the UI thread. The check-in gets a CMApi for the
 * connection and calls checkinTask. On success it sets ret and refreshes the views for that
 * connection; failures are reported and logged, not thrown.
 */
package com.torlavex.synergy.integration.ui.wizards;

import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.model.CMSViewElement;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class CompleteTaskWizard extends Wizard {
    /**
     * Gates page creation in addPages: it is 0 until a constructor has run, then 1.
     */
    private int               pageFlg     = 0;

    private CompleteTaskWizardFirstPage pageOne;

    public String		   _connectionName = "";

    public String              taskNum		  = "";

    public CMSViewElement	   _taskElement	  = null;

    public boolean             _canbrowse      = true;
    
    public boolean             _isdef          = true;

    /**
     * Set to true only by a successful queued check-in, which runs after performFinish has already
     * returned.
     */
    public	boolean		   ret = false;

    public CompleteTaskWizard(String connectionName) {
        super();
        _connectionName = connectionName;
        BusyIndicator.showWhile(null, new Runnable() {
            public void run() {
                pageFlg = 1;
            }
        });
    }

    public CompleteTaskWizard(String connectionName, CMSViewElement taskelement, boolean browse) {
        super();
        _connectionName = connectionName;
        _canbrowse  = browse;
        _taskElement = taskelement;
        BusyIndicator.showWhile(null, new Runnable() {
            public void run() {
                pageFlg = 1;
            }
        });
    }

    public CompleteTaskWizard(String connectionName, CMSViewElement taskelement, boolean browse, boolean isdef) {
        super();
        _connectionName = connectionName;
        _canbrowse  = browse;
        _isdef = isdef;
        _taskElement = taskelement;
        BusyIndicator.showWhile(null, new Runnable() {
            public void run() {
                pageFlg = 1;
            }
        });
    }

    public boolean performFinish() {

         taskNum = pageOne.taskId;
        // Trimming means an id made only of spaces counts as empty and is rejected below;
        // returning false keeps the wizard open.
        taskNum = taskNum.trim();
        if (taskNum.length() < 1) {
            
            MessageDialog.openError(UIPlugin.getDefault().getShell(), "Synergy", "Select a task to complete");
            
            return false;
        }
        // An empty associated-object list only asks for confirmation; answering No keeps the
        // wizard open, and Yes carries on to the check-in.
        if(pageOne.associatedObjectsList.getItemCount() <= 0){
            UIPlugin.reportMessage("This task has no associated object versions. Are you sure you want to complete the task?", Message.INFORMATION);
            if (MessageDialog.openQuestion(UIPlugin.getDefault().getShell(), "Synergy", "This task has no associated object versions. Are you sure you want to complete the task?") == false){
                return false;
            }
            
        }
        String comments = pageOne.commentText.getText();
        final String actualeffort = pageOne.actualEffortText.getText();
        if (taskNum.length() <= 0) {
            UIPlugin.reportMessage("No task is selected", Message.INFORMATION); //$NON-NLS-1$
            UIPlugin.showMessage("No task is selected to", Message.INFORMATION); //$NON-NLS-1$
            return false;
        }
        // The page's connection name replaces the one given to the constructor, so the check-in
        // uses whatever the page holds at Finish.
        this._connectionName = pageOne._connectionName;
        // Line breaks become spaces so the comment is sent as a single line; for example,
        // "fix\r\nbug" becomes "fix  bug", with two spaces.
        comments = comments.replace('\n',' ');
        comments = comments.replace('\r',' ');
        final	String finalcomments	=	comments;
        final Display shall = Display.getCurrent();
        // asyncExec runs the check-in on the UI thread only after this method returns true, so the
        // dialog closes before the server call starts.
        shall.asyncExec(new Runnable(){
            public void run(){
                checkinTask(_connectionName,taskNum,finalcomments, actualeffort);
            }
        });

        return true;
    }

    public void addPages() {
        
        setWindowTitle("Complete Task");
        setTitleBarColor(new RGB(150, 200, 50));
        
        ImageDescriptor wizardImage = UIPlugin.getDefault().getImageDescriptor("images/splash.jpg");

        // When pageFlg is not 1 no page is created, so the wizard would have no pages.
        if (pageFlg == 1) {
        	
        	// _isdef only picks the page description, "Complete the default task" or "Complete
        	// task"; the splash image is passed when found, and null otherwise.
        	if( _isdef ){
                if(wizardImage != null){
                    pageOne = new CompleteTaskWizardFirstPage("Synergy", "Complete the default task", wizardImage, _connectionName, _canbrowse, _isdef);
                } else {
                    pageOne = new CompleteTaskWizardFirstPage("Synergy", "Complete the default task", null, _connectionName, _canbrowse, _isdef);
                }
                
        	} else {
        		if(wizardImage != null){
                    pageOne = new CompleteTaskWizardFirstPage("Synergy", "Complete task", wizardImage, _connectionName, _canbrowse, _isdef);
                } else {
                    pageOne = new CompleteTaskWizardFirstPage("Synergy", "Complete task", null, _connectionName, _canbrowse, _isdef);
                }
             }
           
        addPage(pageOne);
        }
        setForcePreviousAndNextButtons(false);
    }

    /**
     * Always returns true, so Cancel always closes the dialog.
     */
    public boolean performCancel() {
        super.performCancel();
        return true;
    }
    
	/**
	 * Returns true only when both the CMApi lookup and the check-in succeed; every failure path
	 * reports the error and returns false.
	 */
	private boolean checkinTask(String connectionName, String inTaskNum, String inCcomments, String actualEffort)
	{
		CMApi api = null;
		// Set before any server call, so it stays true even if the lookup or the check-in fails.
		UIPlugin.refreshViewOnTaskClear = true;

		try {
			api = UIPlugin.getCCMObject(connectionName);
		} catch (CmsException c) {
			UIPlugin.logMessage(c.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(c.toString(), Message.ERROR);
			return	false;
		}

		try {
			api.checkinTask(connectionName, inTaskNum, inCcomments, actualEffort);
			this.ret=true;
			// Refreshes views for this one connection only, wrapped in a mutable list.
			UIPlugin.syncRefreshViews(null, new ArrayList<String>(Arrays.asList(connectionName)));
			return true;
		} catch (CmsException c) {
			UIPlugin.traceMessage("Error in completing task " + inTaskNum, this.getClass().getName()); //$NON-NLS-1$
			UIPlugin.reportMessage("Error in completing task " + inTaskNum + " See log for more details.", Message.ERROR); //$NON-NLS-1$ //$NON-NLS-2$
			UIPlugin.logMessage("Error in completing task " + inTaskNum + ". " + c.toString(), this.getClass().getName(), Message.ERROR); //$NON-NLS-1$
			return false;
		} catch (BlankPasswordException b){
            UIPlugin.traceMessage("Error in completing task " + inTaskNum, this.getClass().getName()); //$NON-NLS-1$
            UIPlugin.reportMessage("Error in completing task " + inTaskNum + " See log for more details.", Message.ERROR); 
            UIPlugin.logMessage("Error in completing task " + inTaskNum + ". " + b.toString(), this.getClass().getName(), Message.ERROR); 
            return false;
        }
	}

}
