/*
 * Represents a project as a CMS element carrying a purpose, a work-area path and a relative path,
 * and supplies its tree label and icon. getLabel fetches the connection's delimiter under a busy
 * cursor and joins name and version with it. A failed lookup surfaces as a CmsException. The icon
 * depends on whether the status counts as static or working.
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

/******************************************************************************
 **
 ** Represents a project internally in the system.
 **
 ******************************************************************************/

public class CMSProject extends CMSElement {

    /**
     * serial version UID
     */
    static final long serialVersionUID = -7317340436887258854L;

    String purpose = "";
    String workAreaPath = "";

    /**
     * Work-area path, separator and name for the full constructor; just the name for the
     * name-based constructors.
     */
    String relativePath = "";

    public CMSProject(String connection, String _workAreaPath, String _name,
                      String _version, String _elementType, String _instance,
                      String _status, String _owner, String _release,
                      String _task, String _purpose, String _dateCreated,
                      String _dateModified, String _description, int _type) throws CmsException {

        super(connection, _name, _version, _elementType, _instance,
                _status, _owner, _release, _task, _description, _type);

        // Only a null or empty connection reaches the throw, and it does so after the superclass
        // constructor has run.
        if(connection!=null && connection.length()>0){}
        else throw new CmsException ("Connection Name Cannot be  empty or null.");

        String filesep = System.getProperty("file.separator");

        purpose = _purpose;

        dateCreated = _dateCreated;

        dateModified = _dateModified;

        // Trimmed before both uses: work area "/ws " and name "proj" give relative path "/ws/proj"
        // where the separator is "/".
        _workAreaPath = _workAreaPath.trim();

        workAreaPath = _workAreaPath;

        relativePath = _workAreaPath+filesep+_name;
    }

    /**
     * Creates the internal representation for Project
     *
     * @param connection Connection Name.
     * @param _name Project Name.
     * @param type Object type.
     */
    public CMSProject(String connection, String _name, int type) throws CmsException {
        super(connection, _name, type);
        relativePath = _name;
    }

    public CMSProject(String connection, String fourPartName) throws BlankPasswordException,
        CmsException {
        super(connection, fourPartName);
        relativePath = name;
    }

    public CMSProject(String connection) throws CmsException{
        super(connection);
        // Only this constructor sets the type explicitly to PROJECT.
        setType(ICMSElement.PROJECT);
    }

    @Override
    public String getImageName() {
        if(isStaticState (status))
            return "images/staticproject.gif";
        else if(isWorkingState(status))
            return "images/workingproject.gif";
        else {
            // An unrecognized status is traced, logged and reported as a warning on every call,
            // then treated as static.
            String message = "The state " + status + " is not recognized as working or static. No image associated with it. Treating as static.";
            UIPlugin.traceMessage(message,
                    this.getClass().getName());
            UIPlugin.logMessage(message, this.getClass().getName(), Message.WARNING);
            UIPlugin.reportMessage(message, Message.WARNING);
            return "images/staticproject.gif";
        }
    }

    public void setPurpose(String newPurpose) {
        purpose = newPurpose;
    }

    public String getPurpose() {
        return purpose;
    }

    @Override
    public String getLabel() throws BlankPasswordException, CmsException {


        // Both are reset so values from a previous call cannot leak into this label or raise a
        // stale error.
        tempdelim ="";
        temperror ="";

        BusyIndicator.showWhile(Display.getCurrent(),        
                new Runnable() {
                    public void run() {

                        try {
                            tempdelim = CorePlugin.getDelimiter(connectionName);
                        } catch (CmsException e) {
                            tempdelim = "";
                            temperror = e.toString();
                        } catch (BlankPasswordException e) {
                            tempdelim = "";
                            temperror = e.toString();
                        }
                    }
                }
        );

        // handle exception occured
        if (temperror.length() >0) {
            // A failed lookup is raised as an exception here, where task and problem labels fall
            // back to the name.
            throw new CmsException(temperror);
        }

        String delim = tempdelim;
        // Name, delimiter and version are concatenated with no spaces.
        return getName()+(delim)+getVersion();
    }

    public String getWorkAreaPath() {
        return workAreaPath;
    }

    public void setWorkAreaPath(String path) {
        workAreaPath = path;
    }

    public CMSProject getProject() {
        return this;
    }

    public String getRelativePath () {
        return relativePath;
    }

    public void setRelativePath(String path) {
        relativePath = path;
    }

    public String getAssociatedTask () {
        return super.getAssociatedTasks();
    }
}
