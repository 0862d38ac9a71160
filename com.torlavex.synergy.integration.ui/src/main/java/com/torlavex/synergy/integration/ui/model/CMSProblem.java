/*
 * Models a problem, or change request, as a CMS element with a CR number, a synopsis held as the
 * name, and an optional release. getLabel first asks the core plugin for the connection's
 * delimiter under a busy cursor. A failed lookup is logged and reported, and the label then falls
 * back to the plain name.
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

public class CMSProblem extends CMSElement {

    static final long serialVersionUID = -1287271497017759268L;

    /**
     * Set from inside getLabel's anonymous Runnable, which cannot assign a local variable of the
     * enclosing method.
     */
    String exceptionStr = "";

    public CMSProblem(String connection, String _name,
                      String _version, String _elementType, String _instance,
                      String _status, String _owner, String _release,
                      String _task, String _description, int _type) throws CmsException {

        super(connection, _name, _version, _elementType, _instance,
                _status, _owner, _release, _task, _description, _type);

        // Runs after the superclass constructor has already used the same connection value; a null
        // or empty connection then fails construction.
        if (connection == null || connection.length()<=0 ) {
            throw new CmsException ("Connection NCannot not be  empty or null.");
        }

    }

    public CMSProblem(String connection) throws CmsException{
        super(connection);
    }

    /**
     * Creates the internal representation for a problem
     *
     * @param connection Connection Name.
     * @param _name Problem Name.
     * @param type Object type.
     */
    public CMSProblem(String connection, String _name, int type) throws CmsException {
        super(connection, _name, type);
        // Forces the type to PROBLEM whatever type the caller passed.
        this.type = ICMSElement.PROBLEM;
    }

    public CMSProblem(String connection, String fourPartName) throws BlankPasswordException,
            CmsException {
        super(connection, fourPartName);
        type = ICMSElement.PROBLEM;
    }

    public CMSProblem(String connection, String problem_number, String problem_synopsis) throws CmsException {

        super(connection);
        this.type = ICMSElement.PROBLEM;
        // Number and synopsis are stored directly; the synopsis becomes the name.
        CRNumber = problem_number;
        name = problem_synopsis;
    }

    public CMSProblem(String connection, String problem_number, String problem_synopsis, String _release) throws CmsException {

        super(connection);
        this.type = ICMSElement.PROBLEM;
        CRNumber = problem_number;
        name = problem_synopsis;
        release = _release;
    }

    @Override
    public String getImageName() {
        return "images/changeRequest.gif";
    }

    @Override
    public String getLabel() throws BlankPasswordException, CmsException {

        // Reset on each call so an earlier failure does not keep forcing the fallback label.
        exceptionStr = "";
        // BusyIndicator.showWhile runs the Runnable before it returns, so exceptionStr is settled
        // when it is read below.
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

        else if (CRNumber == null || CRNumber.length() <= 0) {
            // A problem with no CR number whose name is exactly NONE is shown as just NONE.
            if (name.compareTo("NONE") == 0) {
                return name;
            }
        }
        String crName = getName();
        

        // With CR number 42, name "Crash on save" and release 2.0 this gives "42: Crash on save
        // 2.0"; the fetched delimiter does not appear in this label.
        return getCRNumber() + ": " + crName + " " + getRelease();
    }

}
