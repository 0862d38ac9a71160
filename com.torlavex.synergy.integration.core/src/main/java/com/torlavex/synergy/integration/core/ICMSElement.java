package com.torlavex.synergy.integration.core;

import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;

import java.io.Serializable;

/**
 * An ICMSElement interface is implemented by all elements of CMS.This consists of elements like
 * Project,Folder and File
 * 
 */
public interface ICMSElement extends Serializable {

    /**
     * Interface fields are implicitly public static final, so these type codes are shared
     * constants, not per-element state. Because the interface extends Serializable, each
     * implementation's own fields must be serializable, while these static values are never
     * written with an element. getType is documented to return one of these codes, but setType
     * accepts any int. The codes are distinct and not contiguous, so compare against the names
     * rather than ranges or offsets. A new code must not reuse an existing value.
     */
    public int PROJECT = 140, FOLDER = 190, FILE = 210, TASK = 230, CONNECTION = 260, PROJECTQUERY = 280,
               TASKQUERY = 300, CRQUERY = 310, PROJECTSCOLLECTION = 330, HISTORYITEM = 380, DUMMY = 460,
               PROBLEM = 470, BASELINE = 480;

    /**
     * Image file paths, one per element kind and state, such as working, static, restricted or
     * faded. They are plain relative strings, and nothing in this interface checks that the files
     * exist, so a renamed image file has to be renamed here as well.
     */
    public String projectimage = "images/project.gif", workingprojectimage = "images/workingproject.gif",
                  staticprojectimage = "images/staticproject.gif", folderimage = "images/folder.gif",
                  workingfolderimage = "images/workingfolder.gif", staticfolderimage = "images/staticfolder.gif",
                  restrictedfolderimage = "images/restrictedfolder.gif", fileimage = "images/file.gif",
                  workingfileimage = "images/workingfile.gif", staticfileimage = "images/staticfile.gif",
                  restrictedfileimage = "images/restrictedfile.gif", taskimage = "images/task.gif",
                  defaulttaskimage = "images/defaulttask.gif", crImage = "images/changeRequest.gif",
                  connectionimage = "images/connection.gif",
                  defaultconnectionimage = "images/connectiondefault.gif",
                  workingprojectquery = "images/workingprojectquery.gif",
                  staticprojectquery = "images/staticprojectquery.gif",
                  workingprojectcollection = "images/workingprojectcollection.gif",
                  staticprojectcollection = "images/staticprojectcollection.gif",
                  historyitemimage = "images/historyitem.gif",
                  historyitemparallelimage = "images/historyitemparallel.gif",
                  historyitemcurrentimage = "images/historyitemcurrent.gif",
                  historyitemcurrentparallelimage = "images/historyitemcurrentparallel.gif",
                  historyitemdisabledimage = "images/historyitemdisabled.gif",
                  historyitemdisabledparallelimage = "images/historyitemdisabledparallel.gif",
                  taskqueryimage = "images/selecttask.gif", taskqueryimagefaded = "images/selecttaskfaded.gif",
                  crqueryimage = "images/crquery.gif", crqueryimagefaded = "images/crqueryfaded.gif",
                  baselineimage = "images/baseline.gif", dummyimage = "images/information.gif";

    /**
     * User-visible texts for grouping nodes and notices, so any edit changes what users see. The
     * thirty-day span in BASELINEGROUPINGS exists only as label text, and nothing here ties it to
     * a query. NOTIFICATION and OFFLINEMODE name interface actions, the context menu and the Work
     * Offline toggle, so these messages must follow if those actions are renamed.
     */
    public String       MYPROJECTGROUPINGS = "My Project Groupings",
                        BUILDMANAGEMENTGROUPINGS = "Build Management Project Groupings",
                        BASELINEGROUPINGS = "Baselines Created in Last 30 Days", MYPROJECTS = "My Projects",
                        SHAREDPROJECTGROUPINGS = "My Shared Projects",
                        STATICPROJECTGROUPINGS = "Static Projects",
                        NOTIFICATION = "You haven't added a Synergy Connection yet. Use context menu in Synergy Repository View to add a Connection.",
                        CRNOTIFICATION = "Support for Change Requests is not present for this connection.",
                        OFFLINEMODE = "You are currently working offline. Click the Work Offline toggle button on the Synergy toolbar to return online.";

    /**
     * State names and shared query names, all in lower case, so matching against them depends on
     * the case of the incoming value. The array references are final, but their elements are not.
     * Writing into one of these arrays changes it for every implementer and caller at once. A
     * state listed in neither WORKINGSTATES nor STATICSTATES matches neither list.
     */
    public String[]     WORKINGSTATES = {
            "working",
            "prep",
            "shared",
            "visible",
            "task_assigned" },
                        STATICSTATES = {
                                "released",
                                "integrate",
                                "test",
                                "sqa" },
                        DISPLAYEDSHAREDQUERIES = { "tasks i completed last week",
                                                  "my assigned tasks",
                                                  "tasks i completed this week" };

    /**
     * Get the label of the element
     * @return the lable 
     * @throws CmsException in case of CM errors 
     * @throws BlankPasswordException in case of blank password
     * 
     */
    public String getLabel() throws BlankPasswordException, CmsException;

    /**
     * Get the name of the connection in which the model element is present.
     * @return connection name
     */
    public String getConnectionName();

    /**
     * Get the four part name of the element. The four part name has the format "name-version:type:instance".
     * @return four part name of the element
     * @throws CmsException in case of CM errors 
     * @throws BlankPasswordException in case of blank password
     */
    public String getFourPartName() throws BlankPasswordException, CmsException;

    /**
     * Get the image name of the model element
     * @return image name
     */
    public String getImageName();

    /**
     * Get the type of the element . The possible values are
     * <li> PROJECT
     * <li>FOLDER
     * <li>FILE
     * <li>TASK
     * <li>CONNECTION
     * <li>PROJECTQUERY
     * <li>TASKQUERY
     * <li>CRQUERY
     * <li>PROJECTSCOLLECTION
     * <li>HISTORYITEM
     * <li>DUMMY
     * <li>PROBLEM
     * <li>BASELINE
     * 
     * @return type of the element
     */
    public int getType();

    /**
     * Get the type of the the element as a string.    
     * @return the element type as string 
     */
    public String getTypeString();

    /**
     * Get the name of the model element.
     * @return name of the element 
     */
    public String getName();

    /**
     * Get the owner of the model element.
     * @return owner of the element 
     */
    public String getOwner();

    /**
     * Get the status of the model element.
     * @return status of the element
     */
    public String getStatus();

    /**
     * Get the instance of the model element.
     * @return instance of the element
     */
    public String getInstance();

    /**
     * Get the Project of which this model element is a part of.
     * @return four part name of the project of which this element is part of
     * @throws CmsException incase of CM errors 
     * @throws BlankPasswordException in case there is a blank password
     */
    public String getProjectFourPartName() throws BlankPasswordException, CmsException;

    /**
     * Get the release of the model element.
     * @return release of the element 
     */
    public String getRelease();

    /**
     * Get the description of the model element.
     * @return description of the element 
     */
    public String getDescription();

    /**
     * Get the version of this element.
     * @return version of the element
     */
    public String getVersion();

    /**
     * Get the name of the Project of which this element is part of.
     * @return name of the project 
     */
    public String getProjectName();

    /**
     * Get the version of the Project of which this element is part of.
     * @return version of the project 
     */
    public String getProjectVersion();

    /**
     * Get the instance of the Project of which this element is part of.
     * @return instance of the project 
     */
    public String getProjectInstance();

    /**
     * Get the id of the associated task of the model element.
     * @return task number of the associated task 
     */
    public String getTaskNumber();

    /**
     * Get the display name of the associated task.
     */
    public String getTaskDisplayName();

    /**
     * Get the id of the associated change request of the model element.
     * @return cr number of the associated change request 
     */
    public String getCRNumber();

    /**
     * Get the display name of the associated change request.
     */
    public String getCRDisplayName();

    /**
     * Get the date on which the model element was last modified.
     */
    public String getDateModified();

    /**
     * Get the date on which the model element was created.
     */
    public String getDateCreated();

    /**
     * Get the comment of the model element.
     */
    public String getComment();

    /**
     * Set the connection for this model element.
     */
    public void setConnectionName(String connectionName);

    /**
     *  Set the four part name for this model element.
     */
    public void setFourPartName(String fourPartName) throws BlankPasswordException, CmsException;

    /**
     * Set the type for this model element.
     */
    public void setType(int type);

    /**
     * Set the type as a string for this model element.
     */
    public void setTypeString(String typeString);

    /**
     * Set the name for this model element.
     */
    public void setName(String name);

    /**
     * Set the owner for this model element.
     */
    public void setOwner(String owner);

    /**
     * Set the status for this model element.
     */
    public void setStatus(String status);

    /**
     * Set the instance for this model element.
     */
    public void setInstance(String instance);

    /**
     * Set the descriptiom for this model element.
     */
    public void setDescription(String description);

    /**
     * Set the release for this model element.
     */
    public void setRelease(String release);

    /**
     * Set the version for this model element.
     */
    public void setVersion(String version);

    /**
     * Set the task number for this model element.
     */
    public void setTaskNumber(String taskNumber);

    /**
     * Set the CR number for this model element.
     */
    public void setCRNumber(String crNumber);

    /**
     * Get the assciated tasks of this model element.
     * @return ids as a \n separated sting of the associated tasks
     */
    public String getAssociatedTasks();

    /**
     * Set the association of tasks with this model element.
     * @param assocTasks is a \n separated sting of the associated tasks
     */
    public void setAssociatedTasks(String assocTasks);

    /**
     * Set the query used to extract the element. This is used only in the case of subprojects and default groupings.
     * @param queryString is the query used to extract the element
     */
    public void setQueryString(String queryString);

    /**
     * Returns the query string used to extract the element
     * @return query string used to extract the element
     */
    public String getQueryString();

    /**
     * Set as whether this element is extracted from a shared query or not. This is used only in the case of task, subprojects,CR elements and default groupings.
     * @param flag specifies whether the model element is extracted from a shared query or not
     */
    public void setSharedQuery(boolean flag);

    /**
     * Returns whether this element is extracted from a shared query or not
     * @return boolean value of the element
     */
    public boolean isSharedQuery();

}
