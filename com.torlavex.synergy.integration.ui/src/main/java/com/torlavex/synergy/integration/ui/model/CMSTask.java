/*
 * Represents a task as a CMS element identified by task number and name, with a flag marking the
 * default task. getLabel fetches the connection's delimiter under a busy cursor. On failure it
 * logs, reports and returns the plain name; otherwise it shows number, name, delimiter and
 * release.
 */
package com.torlavex.synergy.integration.ui.model;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

public class CMSTask extends CMSElement {

    /**
     * serial version UID
     */
    static final long serialVersionUID = 4680098973195711517L;

    boolean isDefault = false; // is this the default task
    /**
     * Failure text written by getLabel's anonymous Runnable, kept in a field because that class
     * cannot assign a local.
     */
    String exceptionStr = "";

    // versioned tasks
    public CMSTask (String connection, String _name, String tasknum, String _version, String _instance,
            String _status, boolean inDefault) throws CmsException {

        // Passes "task" as element type and TASK as type; version, instance and status are
        // assigned again after the superclass call.
        super (connection, _name, "task", _version, _instance, ICMSElement.TASK);
        taskNumber = tasknum;
        isDefault = inDefault;
        version = _version;
        instance = _instance;
        status = _status;
    }

    /**
     * Builds a task that is never the default.
     */
    public CMSTask (String connection, String _name, String tasknum) throws CmsException {
        super(connection);
        type = ICMSElement.TASK;
        name = _name;
        isDefault = false;
        taskNumber = tasknum;
    }

    /**
     * Constructor
     *
     * @param connection Connection Name.
     * @param _name task name
     * @param tasknum task number
     * @param inDefault whether this is the default task
     */
    public CMSTask(String connection, String _name, String tasknum, boolean inDefault) throws CmsException {

        super(connection);
        type = ICMSElement.TASK;
        name = _name;

        taskNumber = tasknum;
        isDefault = inDefault;
    }

    public void setDefault(boolean _isDefault) {
        isDefault = _isDefault;
    }
    
    public boolean getDefault() {
        return isDefault;
    }

    @Override
    public String getLabel() throws BlankPasswordException, CmsException {

        // Reset on each call so a past failure does not keep the fallback.
        exceptionStr = "";
        BusyIndicator.showWhile(Display.getCurrent(),
                new Runnable() {
                    public void run() {
                        try {
                            tempdelim = CorePlugin.getDelimiter(connectionName);
                        } catch (CmsException e) {
                            exceptionStr = "Cannot not retrieve information from database. " +
                                    e.toString();
                            UIPlugin.logMessage(exceptionStr,
                                    this.getClass().getName(),
                                    Message.ERROR);
                            UIPlugin.reportMessage(exceptionStr, Message.ERROR);
                        } catch (BlankPasswordException e) {
                            exceptionStr = "Cannot not retrieve information from database. " +
                                    e.toString();
                            UIPlugin.logMessage(exceptionStr,
                                    this.getClass().getName(),
                                    Message.ERROR);
                            UIPlugin.reportMessage(exceptionStr, Message.ERROR);

                        }
                    }
                }
        );

        // handle exception occured
        if (exceptionStr.length() >0) {
            return getName();
        }


        String delim = tempdelim;

        // A task with no number whose name is exactly NONE is shown as NONE alone.
        if (taskNumber == null || taskNumber.length() <= 0) {
            if (name.compareTo("NONE") == 0) {
                return name;
            }
        }
       
        // For number 12, name "Fix build", release 3.1 and delimiter d this yields "12:Fix build d
        // 3.1".
        return getTaskDisplayName()+" "+(delim)+" "+getRelease();
    }

    @Override
    public String getTaskNumber() {
        return taskNumber;
    }

    @Override
    public String getTaskDisplayName() {
        // No space follows the colon, unlike the problem label.
        return taskNumber+":"+name;
    }

    @Override
    public String getImageName() {
        // The default task gets its own icon.
        if (isDefault) {
            return "images/defaulttask.gif";
        }
        else {
            return "images/task.gif";
        }
    }

    public String getTaskName() {
        return name;
    }

}
