/*
 * Defines the contract for elements in the Synergy repository tree. It pairs shared constants
 * (icon paths, grouping labels, user notices and state-name sets) with accessors for identity,
 * ownership, task, change-request and query data. Type has two parts: the CMSElementType enum and
 * a free-form type string, each with its own setter. The four-part and project four-part
 * accessors, and getLabel, declare BlankPasswordException and CmsException. Because it extends
 * Serializable, implementations can use Java serialization as far as their fields allow.
 */
package com.torlavex.synergy.integration.core;

import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

public interface ICMSElement extends Serializable {

	/**
	 * Interface fields are implicitly public static final, so every icon path below is a shared
	 * constant relative path, not per-element state.
	 */
	public String projectimage = "images/project.gif";

	public String workingprojectimage = "images/workingproject.gif";

	public String staticprojectimage = "images/staticproject.gif";

	public String folderimage = "images/folder.gif";

	public String workingfolderimage = "images/workingfolder.gif";

	public String staticfolderimage = "images/staticfolder.gif";

	public String restrictedfolderimage = "images/restrictedfolder.gif";

	public String fileimage = "images/file.gif";

	public String workingfileimage = "images/workingfile.gif";

	public String staticfileimage = "images/staticfile.gif";

	public String restrictedfileimage = "images/restrictedfile.gif";
	
	public String taskimage = "images/task.gif";
	
	public String defaulttaskimage = "images/defaulttask.gif";

	public String crImage = "images/changeRequest.gif";
	
	public String connectionimage = "images/connection.gif";
	
	/**
	 * Three connection icons: stopped, plus separate stop and start images.
	 */
	public String connectionstopped = "images/stop.gif";
	public String constop = "images/constop.gif";
	public String constart = "images/constart.gif";

	public String defaultconnectionimage = "images/connectiondefault.gif";

	public String workingprojectquery = "images/workingprojectquery.gif";

	public String staticprojectquery = "images/staticprojectquery.gif";
	
	public String workingprojectcollection = "images/workingprojectcollection.gif";

	public String staticprojectcollection = "images/staticprojectcollection.gif";

	public String historyitemimage = "images/historyitem.gif";
	/**
	 * Each history-item icon (plain, current, disabled) has a parallel variant.
	 */
	public String historyitemparallelimage = "images/historyitemparallel.gif";

	public String historyitemcurrentimage = "images/historyitemcurrent.gif";
	public String historyitemcurrentparallelimage = "images/historyitemcurrentparallel.gif";
	
	public String historyitemdisabledimage = "images/historyitemdisabled.gif";
	public String historyitemdisabledparallelimage = "images/historyitemdisabledparallel.gif";

	public String taskqueryimage = "images/selecttask.gif";

	public String taskqueryimagefaded = "images/selecttaskfaded.gif";	

	public String crqueryimage = "images/crquery.gif";

	public String crqueryimagefaded = "images/crqueryfaded.gif";	

	public String baselineimage = "images/baseline.gif";

	public String dummyimage = "images/information.gif";

	/**
	 * Display labels for the groupings shown under a connection.
	 */
	public String MYPROJECTGROUPINGS = "My Project Groupings";

	public String BUILDMANAGEMENTGROUPINGS = "Build Management Project Groupings";

	public String BASELINEGROUPINGS = "Baselines Created in Last 30 Days";

	public String MYPROJECTS =  "My Projects";

	public String SHAREDPROJECTGROUPINGS = "My Shared Projects";

	public String STATICPROJECTGROUPINGS = "Static Projects";

	/**
	 * User-facing notices for no connection, no change-request support and offline mode.
	 */
	public String NOTIFICATION = "You haven't added a Synergy Connection yet. Use context menu in Synergy Repository View to add a Connection.";
	
	public String CRNOTIFICATION = "Support for Change Requests is not present for this connection.";
	
	
	public String OFFLINEMODE = "You are currently working offline. Click the Work Offline toggle button on the Synergy toolbar to return online.";

	/**
	 * Arrays.asList gives a fixed-size list, so add or remove throws
	 * UnsupportedOperationException. The entries are lowercase, and contains is case-sensitive.
	 */
	public Collection<String> WORKING_STATES = Arrays.asList(new String[]{"working", "prep", "shared", "visible", "task_assigned"});

	public Collection<String> STATIC_STATES = Arrays.asList(new String[]{"released", "integrate", "test" , "sqa"});
	
	/**
	 * Lowercase query names; callers comparing with contains must lowercase first, since "My
	 * Assigned Tasks" would not match.
	 */
	public Collection<String> DISPLAYEDSHAREDQUERIES = Arrays.asList(new String[]{"tasks i completed last week", "my assigned tasks", "tasks i completed this week"}); 

	
	public String getConnectionName();
	
	public String getImageName();
	
	/**
	 * Callers must handle both checked exceptions even for building a label.
	 */
	public String getLabel() throws BlankPasswordException,CmsException;
	
	public String getFourPartName() throws BlankPasswordException,CmsException;
	
	
	/**
	 * The enum type and getTypeString are set separately, so nothing here keeps them in step.
	 */
	public CMSElementType getType();
	
	
	public String getTypeString();

	public String getName();

	public String getOwner();

	public String getStatus();

	public String getInstance();

	public String getRelease();	

	public String getDescription();

	public String getVersion();
	
	
	
	
	public void setConnectionName(String conName);
	
	/**
	 * Unlike the other setters, this one declares the checked exceptions, so assigning a four-part
	 * name may fail.
	 */
	public void setFourPartName(String fourPart) throws BlankPasswordException,CmsException;
	
	public void setType(CMSElementType elemType);
	
	public void setTypeString(String elementTypeString);

	public void setName(String name);

	public void setOwner(String owner); 

	public void setStatus(String status);

	public void setInstance(String instance);

	public void setDescription(String description);

	
	public void setVersion(String version);
	
	
	
	public String getAssociatedTasks();

	public void setAssociatedTasks(String associatedTasks);
	
	/**
	 * Declares the checked exceptions, while the separate project name, version and instance
	 * getters do not.
	 */
	public String getProjectFourPartName() throws BlankPasswordException, CmsException;
	
	public String getProjectName();
	
	public String getProjectVersion();
	
	public String getProjectInstance();
	
	public String getTaskNumber();
	
	public String getTaskDisplayName();
	
	public String getCRNumber();
	
	public String getCRDisplayName();
	
	public String getDateModified();
	
	public String getDateCreated();
	
	public String getComment();
	
	
	
	public void setRelease(String release);
	
	public void setTaskNumber(String taskNumber);
	

	public void setCRNumber(String CRNumber);
	
	public void setQueryString(String queryString);
	
	public String getQueryString();
	
	/**
	 * The parameter, despite its name, sets the flag that isSharedQuery returns.
	 */
	public void setSharedQuery(boolean onCollectionType);

	public boolean isSharedQuery();
}
