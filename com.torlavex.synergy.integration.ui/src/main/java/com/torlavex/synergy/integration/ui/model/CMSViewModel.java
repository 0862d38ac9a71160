/*
 * Tree model for a viewer of a configuration-management repository, in which each CMSViewModel
 * node wraps a CMSViewElement and holds an ordered child list plus a parent link. Most accessors
 * delegate straight to the wrapped element. The expand methods fetch data through a CMApi obtained
 * from UIPlugin for the node's connection, inside BusyIndicator.showWhile. They then clear the
 * children and rebuild them from the parsed rows, giving expandable children a single placeholder
 * child that a later expansion replaces. Query results and error text pass from each Runnable back
 * to its caller through instance fields, so expansions must run one at a time on the calling
 * thread.
 */
package com.torlavex.synergy.integration.ui.model;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CMUtil;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * 
 * A viewModel represents a tree node.
 * Each tree node is a CMSViewElement
 * Each viewElement is responsible to contain CMSElement
 * When user opens a Node it will make a call to the Synergy
 * 
 */

public class CMSViewModel implements Serializable {

	/**
	 * Child nodes in display order. This stays null until the first add, clear or placeholder call
	 * creates it; getChildren and getElements treat null as empty, but removeElement needs it to
	 * exist already.
	 */
	private ArrayList<CMSViewModel> list = null;
	/**
	 * The wrapped view element; nearly every getter and setter forwards to it, so a model built
	 * with a null element fails on first use.
	 */
	private CMSViewElement node;
	/**
	 * Back link set by addElement, addDummyNode and addNotificationNode whenever a child is
	 * attached; it is not cleared when a child is removed.
	 */
	public CMSViewModel parent;
	HashMap topmap = new HashMap();

	static final long serialVersionUID = -5089926350417644490L;

	/**
	 * Row layout for working-project queries: twelve fields joined by "@@@@" in this order. The
	 * parsers for My Project Groupings, Build Management, My Projects and Shared Projects read the
	 * first eleven fields in exactly this order and leave modify_time unread, so reordering the
	 * fields here requires reordering those parsers too.
	 */
	final String WORKINGPROJECTQUERYFORMATSTRING = "%release@@@@%purpose@@@@%name@@@@%version@@@@%instance@@@@%status@@@@%type@@@@%owner@@@@%task@@@@%wa_path@@@@%create_time@@@@%modify_time";

	/**
	 * The user name is placed between this prefix and the matching suffix, so for user "u1" the
	 * query ends "(owner='u1')"; the name is inserted as-is, without escaping.
	 */
	final String MYPROJECTGROUPINGSQUERYSTRINGFIRST = "(status='working') and (purpose!='shared') and (purpose!='visible') and (owner='";
	final String MYPROJECTGROUPINGSQUERYSTRINGLAST = "')";

	/**
	 * Selects projects in prep status; used with the working-project row layout by
	 * expandBuildManagementGroupingsNode, which does not filter by owner.
	 */
	final String BUILDMANAGEMENTROJECTSQUERYSTRING = "(status='prep')";

	/**
	 * Same text as the grouping prefix; expandMyProjectsNode completes it with the user name and
	 * the matching suffix.
	 */
	final String MYPROJECTSQUERYSTRINGFIRST = "(status='working') and (purpose!='shared') and (purpose!='visible') and (owner='";
	final String MYPROJECTSQUERYSTRINGLAST = "')";

	/**
	 * Query used by expandSharedProjectsNode, which parses its rows with the working-project
	 * layout.
	 */
	final String SHAREDPROJECTGROUPINGSQUERYSTRING = "(status='shared')";
	final String SHAREDPROJECTQUERYFORMATSTRING = "%release@@@@%purpose@@@@%name@@@@%version@@@@%instance@@@@%status@@@@%type@@@@%owner@@@@%task@@@@%wa_path@@@@%create_time@@@@%modify_time";

	/**
	 * Excludes every status listed here, so the query returns only projects in statuses not named
	 * in it.
	 */
	final String STATICPROJECTQUERYSTRING = "(status!='working' and   status!='prep' and status!='shared' and status!='visible' and status!='sqa' and status!='test')";
	/**
	 * Field order differs from the working layout: name comes first and release is seventh.
	 * expandStaticProjectNode parses rows in this exact order, so the two must change together.
	 */
	final String STATICPROJECTQUERYFORMATSTRING = "%name@@@@%version@@@@%instance@@@@%status@@@@%type@@@@%owner@@@@%release@@@@%task@@@@%purpose@@@@%wa_path@@@@%create_time@@@@%modify_time";

	/**
	 * Baselines whose create_time lies between the two relative time expressions, with deleted
	 * baselines excluded; expandBaselineGroupingsNode sends it unchanged.
	 */
	final String BASELINEQUERYSTRING = "create_time>=time('-30:00:00:00') and create_time<=time('+0:23:59:59') and status!='deleted_baseline'";
	/**
	 * Ten-field row layout for objects linked to a task. expandTask reads the first eight fields,
	 * requires a ninth delimiter, and ignores everything after it.
	 */
	final String TASKRELATEDOBJECTSQUERYFORMATSTRING = "%release@@@@%name@@@@%version@@@@%instance@@@@%status@@@@%type@@@@%owner@@@@%task@@@@%create_time@@@@%modify_time";

	/**
	 * Fields written inside anonymous Runnables. A Java inner class cannot assign to a local of
	 * the enclosing method, so results travel back through these fields. Each expand method
	 * empties exceptionStr before its query and checks it afterwards.
	 */
	String[] results = null;
	String exceptionStr = "";
	List resultlist = null;
	String tempdcmdelim = "";
	TreeMap map = null;
	/**
	 * Set to true before a task or change-request expansion and to false by the Runnable when a
	 * query or parse step fails.
	 */
	boolean ret = true;
	List taskList = null;
	String tempDefTask = "";
	boolean defaultTaskFound = false;
	public boolean crSupport = true;

	/**
	 * Stores the given element; the child list stays null until the first add or clear.
	 */
	public CMSViewModel(CMSViewElement aNode) {
		this.node = aNode;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Delegates to the element; quickSort orders siblings by this text, ignoring case.
		return this.node.toString();
	}

	public void renameElement(String newName) {
		this.node.setName(newName);
	}

	/**
	 * Builds a node around an element that wraps no repository object; such a node can serve as a
	 * root whose children form the visible top level.
	 */
	public static CMSViewModel createInvisibleNode() {
		CMSViewElement el = new CMSViewElement(null);
		return new CMSViewModel(el);
	}
	
	public int getType(){
		return this.node.getType();
	}

	public void setType(int newtype){
		this.node.setType(newtype);
	}

	public void setVersion(String newVersion){
		this.node.setVersion(newVersion);
	}

	public void setTypeString(String newtype){
		this.node.setTypeString(newtype);
	}
	
	public String getTypeString(){
		return this.node.getTypeString();
	}
	
	/**
	 * Removes by equals; the list must already exist, and the removed child keeps its parent link.
	 */
	public void removeElement(CMSViewModel element) {
		list.remove(element);
	}

	/**
	 * Creates the list on first use and sets the child's parent before adding it. Duplicates are
	 * not checked, so adding the same model twice shows it twice.
	 */
	public void addElement(CMSViewModel element) {
		if(list == null) {
			this.list = new ArrayList<CMSViewModel>();
		}
		element.setParent(this);
		list.add(element);
	}

	public void setParent(CMSViewModel elment) {
		this.parent = elment;
	}
	public CMSViewModel getParent() {
		return this.parent;
	}

	public void setName(String newName) {
		this.node.setName(newName);
	}

	/**
	 * Replaces all children with one placeholder so that hasChildren is true before any query has
	 * run. Every expand method later clears this placeholder. If CMSDummy throws, the exception is
	 * swallowed and the list stays empty.
	 */
	public void addDummyNode() {

		if(list == null) {
			this.list = new ArrayList<CMSViewModel>();
		}
		else {
			list.clear();
		}
		try{
			// The placeholder carries this node's connection name so it stays tied to the same
			// connection.
			CMSDummy dummy = new CMSDummy(node.getConnectionName(), "<placeholder>");
			CMSViewElement el = new CMSViewElement(dummy);
			CMSViewModel _mdl = new CMSViewModel(el);
			_mdl.setParent(this);
			list.add(_mdl);
		}
		catch(CmsException e) {
		}
	}
	
	/**
	 * Appends a message child without clearing existing ones. Callers that want the message shown
	 * alone call clearNodes first, as the expand methods do.
	 */
	public void addNotificationNode(String message) {

		if(list == null) {
			this.list = new ArrayList<CMSViewModel>();
		}
		
		String connectionName = "";
		// A NullPointerException while reading the connection name, or a null or empty name, falls
		// back to "DUMMY" so the message node can still be built.
		try {
			connectionName = this.node.getConnectionName();
		} catch(NullPointerException e) {
			connectionName = "DUMMY";
		}
		
		if(connectionName == null || connectionName.length() < 1) {
			connectionName = "DUMMY";
		}

		try {
			CMSDummy dummy = new CMSDummy(connectionName, message);
			CMSViewElement el = new CMSViewElement(dummy);
			CMSViewModel _mdl = new CMSViewModel(el);
			_mdl.setParent(this);
			list.add(_mdl);
		}
		catch(CmsException e) {
			// A failure is only logged; the message node is then missing and no exception reaches
			// the caller.
			UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
		}
	}

	/**
	 * Returns whether connection nodes should be shown, and puts status messages into the
	 * children. Online with the offline message as first child: the message is removed. Offline:
	 * the children become the offline message and the result is false. Null connection map: the
	 * children become the no-connection message and the method returns false at once. Empty map:
	 * the same message replaces whatever came before, including the offline message, and the
	 * result is false.
	 */
	public boolean setStatusNode() {
		boolean displayConnections = true;
		if(!UIPlugin.preferencenew.WORKOFFLINE && list != null && list.size() > 0) {
			CMSViewModel mdl = list.get(0);
			CMSViewElement el = mdl.getViewElement();
			// Assumes the first child wraps a CMSElement; any other element type throws
			// ClassCastException here.
			CMSElement node = (CMSElement)el.getNodeElement();
			// Matches only when the first child's name is exactly the offline text that is added
			// below.
			if(node.getName().compareTo("You are currently working offline. Click the Work Offline toggle button on the Synergy toolbar to return online.") == 0)
				clearNodes();
		}
		if(UIPlugin.preferencenew.WORKOFFLINE) {
			clearNodes();
			addNotificationNode("You are currently working offline. Click the Work Offline toggle button on the Synergy toolbar to return online.");
			displayConnections = false;
		}
		HashMap map = CorePlugin.getDefault().getConnectionMap();
        if ( map == null ) {
        	clearNodes();
            addNotificationNode("You haven't added a Synergy Connection yet. Use context menu in Synergy Repository View to add a Connection.");
            return false;
        }
        int len = map.size();
        // Unlike the null case, this does not return early; it only clears the flag, giving the
        // same false result.
        if(len < 1) {
        	clearNodes();
        	addNotificationNode("You haven't added a Synergy Connection yet. Use context menu in Synergy Repository View to add a Connection.");
        	displayConnections = false;
        }

		return displayConnections;
	}

	public Iterator getChildren() {
		// Never returns null: a node without a list yields an empty iterator.
		if (list != null) {
			return list.iterator();
		}
		// return empty Iterator
		return new ArrayList<CMSViewModel>(0).iterator();
	}

	public Object[] getElements(){
		if (list != null) {
			// toArray returns a new array, so callers can hold it while the children change.
			return list.toArray();
		}
		return new ArrayList<CMSViewModel>(0).toArray();
	}

	/**
	 * Returns the live list, or null if no children were ever set, so edits through it change this
	 * node directly.
	 */
	public ArrayList<CMSViewModel> getChildrenList() {
		return this.list;
	}
	public void setChildrenList(ArrayList<CMSViewModel> lst) {
		// Adopts the given list object as it is, without copying it or setting parent links on its
		// elements.
		if(this.list == null) {
			this.list = lst;
			return;
		}
		// The old list is emptied before it is replaced, so anyone still holding it sees it
		// cleared; passing the current list itself therefore leaves this node with no children.
		this.list.clear();
		this.list = lst;
	}

	public Iterator getChildren(Object o) {
		// The argument must be a CMSViewModel, otherwise the cast throws ClassCastException.
		CMSViewModel curmdl = (CMSViewModel) o;
		return curmdl.getChildren();
	}

	public boolean hasChildren() {
		// Placeholder and notification children count too, so a node that has never been expanded
		// reports true.
		if (list != null && list.size() >= 1) {
			return true;
		} else {
			return false;
		}
	}

	public String getName() {
		return this.node.getName();
	}

	public String getLabel() {
		// Once a login has failed, the global flag short-circuits here and stops every node from
		// querying again.
		if(UIPlugin.connectionError) { // after a failed login only the plain name is shown
			return this.node.getName();
		}
		try {
			return this.node.getLabel();
		} catch(BlankPasswordException e) {
			return this.node.getName();
		} catch(CmsException e) {
			// Only a credential failure sets the global flag and reports, so the two messages
			// appear once; later calls return at the flag check above. Any other failure falls
			// through to the plain name silently.
			if(e.toString().indexOf("Invalid username or password.") >= 0) {
				UIPlugin.connectionError = true;
				String NONWORKOFFLINECONNECTIONERROR = "Unable to connect to Synergy Repository. Verify that connection information is correct and restart the integration.";
				UIPlugin.reportMessageWithFocus(NONWORKOFFLINECONNECTIONERROR, Message.ERROR);
				UIPlugin.reportMessageWithFocus(e.toString(), Message.ERROR);
			}
			return this.node.getName();
		}
	}

	/**
	 * Remove all nodes from receiver.
	 */

	public void clearNodes() {
		// Always leaves a non-null, empty list, so code that calls clearNodes can rely on the list
		// existing afterwards.
		if (list == null) {
			list = new ArrayList<CMSViewModel>();
		} else {
			list.clear();
		}
	}

	public Image getImage() {
		return this.node.getImage();
	}

	public String getConnectionName() {
		return this.node.getConnectionName();
	}

	public void setConnectionName(String newConnectionName) {
		this.node.setConnectionName(newConnectionName);
	}

	public CMSViewModel getChildAt(int index) {
		// Negative indexes and an empty or null list give null, but an index at or past the size
		// is passed to ArrayList.get, which throws IndexOutOfBoundsException.
		if(index < 0) return null;
		if(this.list != null && list.size() > 0) {
			return this.list.get(index);
		}
		return null;
	}

	public void setChildAt(int index, CMSViewModel newChild) {
		// Does nothing for a negative index or an empty list; an index past the end throws from
		// ArrayList.set.
		if(index < 0) return;
		if(this.list != null && list.size() > 0) {
			this.list.set(index, newChild);
			return;
		}
	}

	/**
	 * Finds a child by equal four-part name text, not by identity, and returns the first match or
	 * -1. After a login failure every four-part name is "", so any child matches and the result is
	 * 0.
	 */
	public int getChildIndex(CMSViewModel child) {
		if(this.list != null && list.size() > 0) {
			String fpname = child.getFourPartName();
			Iterator itr = this.list.iterator();
			int i = 0;
			while(itr.hasNext()){
				CMSViewModel temp = (CMSViewModel)itr.next();
				if(fpname.compareTo(temp.getFourPartName()) == 0) {
					return i;
				}
				i++;
			}
			return -1;
		}
		return -1;
	}
	
	/**
	 * Index of the last child, or -1 when there are none; the grouping parsers use it to find the
	 * collection most recently added.
	 */
	public int getLastChildIndex() {
		if(this.list != null && list.size() > 0) {
			return this.list.size() - 1;
		}
		return -1;
	}

	public String getFourPartName() {
		
		// Returns "" without querying after a login failure, the same guard getLabel uses.
		if(UIPlugin.connectionError) return "";
		
		try {
			return this.node.getFourPartName();
		} catch(CmsException e) {
			// Reports a credential failure once and sets the global flag; other failures give ""
			// without a message.
			if(e.toString().indexOf("Invalid username or password.") >= 0) {
				UIPlugin.connectionError = true;
				String NONWORKOFFLINECONNECTIONERROR = "Unable to connect to Synergy Repository. Verify that connection information is correct and restart the integration.";
				UIPlugin.reportMessageWithFocus(NONWORKOFFLINECONNECTIONERROR, Message.ERROR);
				UIPlugin.reportMessageWithFocus(e.toString(), Message.ERROR);
			}
			return "";
		} catch(BlankPasswordException e) {
			return "";
		}
	}


	public String getProjectFourPartName() {
		// Unlike getFourPartName, this has no login-failure check, and failures return "" without
		// any report.
		try {
			return this.node.getProjectFourPartName();
		} catch(CmsException e) {
			return "";
		} catch(BlankPasswordException e) {
			return "";
		}
	}

	public String getProjectName() {
		return this.node.getProjectName();
	}

	public String getProjectVersion() {
		return this.node.getProjectVersion();
	}
	public String getProjectInstance() {
		return this.node.getProjectInstance();
	}

	public void expandProjectQuery() {
		// Acts only on PROJECTQUERY nodes and dispatches on the exact display name. A name that
		// matches none of the six leaves the children as they are.
		if(this.getType() != ICMSElement.PROJECTQUERY) return;
		String str = this.getName();
		if(str.compareTo("Static Projects") == 0) {
			expandStaticProjectNode();
			return;
		}
		if(str.compareTo("My Project Groupings") == 0) {
			expandMyProjectGroupingsNode();
			return;
		}
		if(str.compareTo("Build Management Project Groupings") == 0) {
			expandBuildManagementGroupingsNode();
			return;
		}
		if(str.compareTo("Baselines Created in Last 30 Days") == 0) {
			expandBaselineGroupingsNode();
			return;
		}
		if(str.compareTo("My Projects") == 0) {
			expandMyProjectsNode();
			return;
		}
		if(str.compareTo("My Shared Projects") == 0) {
			expandSharedProjectsNode();
			return;
		}
	}

	void expandStaticProjectNode() {
			// Runs the static-project query, rebuilds the children and groups consecutive rows
			// that share a project name under one CMSProjectCollection. Only neighbouring rows
			// merge, so equal names separated by another name produce two collections. The result
			// is sorted by label, but only when every row parses.
			UIPlugin.traceMessage("expandStaticProjectNode(): Connect Name-" + this.getConnectionName(), getClass().getName());
			UIPlugin.traceMessage("expandStaticProjectNode(): Query-" + STATICPROJECTQUERYSTRING + ", Format-" + STATICPROJECTQUERYFORMATSTRING, getClass().getName());
		final String connectionName = this.getConnectionName();
		String str = "";
		final CMApi finalapi;
		CMApi api = null;
		try{
			// If no API object can be obtained, the method reports the error and returns, leaving
			// the existing children in place.
			api = UIPlugin.getCCMObject(connectionName);
		} catch(CmsException e) {
			UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return;
		}
		finalapi = api;
		// Cleared before the query so that only an error from this call can trigger the
		// notification below.
		exceptionStr = "";
		// BusyIndicator runs the Runnable on this thread and returns only when it finishes, so
		// results is filled before the code below reads it.
		BusyIndicator.showWhile(Display.getCurrent(),
				new Runnable() {
					public void run() {
						try {
							results = finalapi.projectQuery(connectionName, STATICPROJECTQUERYSTRING, STATICPROJECTQUERYFORMATSTRING);
						} catch (CmsException e) {
							exceptionStr = "Cannot retrieve information from database. " + e.toString();
							UIPlugin.logMessage(exceptionStr, getClass().getName(), Message.ERROR);
							UIPlugin.reportMessage(exceptionStr, Message.ERROR);
						} catch(BlankPasswordException e){
							exceptionStr = "Cannot retrieve information from database. " + e.toString();
							UIPlugin.logMessage(exceptionStr, getClass().getName(), Message.ERROR);
							UIPlugin.reportMessage(exceptionStr, Message.ERROR);
						}
					}
				});
		// Any query error replaces all children with a single notification.
		if(exceptionStr.length() > 0) {
			this.clearNodes();
			this.addNotificationNode("Cannot retrieve information from database. Check Connection properties.");
			return;
		}
	// combineArray produces the text that the loop below splits into newline-terminated rows; a
	// row with no trailing newline is never read.
	str = CMUtil.combineArray(results);
	clearNodes();
	if(str.length() > 0) {
		// If this error text appears anywhere in the output, no rows are parsed and the node is
		// left with no children.
		if( str.indexOf("Object version could not be identified from reference") < 0){
			int pos = -1;
			pos = str.indexOf("\n");
			String oldprojectname = "";
			while( pos >= 0){
				// Example row:
				// "p1@@@@2@@@@1@@@@released@@@@project@@@@u1@@@@r1@@@@t1@@@@x@@@@<void>@@@@c1@@@@m1".
				// Each step cuts one field off the front, giving name p1, version 2 and so on up
				// to create_time c1, with "m1" left unread.
				String midstr = str.substring(0,pos);
				int midindex = -1;
				midindex = midstr.indexOf("@@@@");
				// A row with too few delimiters replaces every child, including those built from
				// earlier rows, with one placeholder and returns without sorting.
				if(midindex < 0){
					this.addDummyNode();
					return;
				}
				String _name = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _version = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _instance = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _status = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _type = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _owner = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _release = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _task = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _purpose = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _wapath = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _createtime = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				String _modifytime = "";
				// The literal "<void>" marks a project without a work area; it is stored as an
				// empty path.
				if(_wapath.indexOf("<void>") >= 0) { _wapath = "";//blank
				}
				// Same name as the previous row: the project goes into the collection added last.
				// Unlike the first version in a collection, it gets no placeholder child.
				if(oldprojectname.compareTo(_name) == 0) {
					int index = getLastChildIndex();
					if(index >= 0) {
						CMSViewModel pmdl = getChildAt(index);
						try{
								CMSProject tran = new CMSProject(getConnectionName(), _wapath, _name, _version, _type, _instance, _status, _owner, _release, _task, _purpose, _createtime, _modifytime, "", ICMSElement.PROJECT);
								tran.setPurpose(_purpose);
								CMSViewElement tranel = new CMSViewElement(tran);
								CMSViewModel tranmdl = new CMSViewModel(tranel);
								pmdl.addElement(tranmdl);
								this.setChildAt(index, pmdl);
						}
						catch(CmsException e){
							String mystr = "Unable to add Satic Project. " + _name + ". " + e.toString();
							UIPlugin.logMessage(mystr, getClass().getName(), Message.ERROR);
							UIPlugin.reportMessage(mystr, Message.ERROR);
						}
					}
				}
				else {
					try{
						// The collection is named after the project, and its first project gets a
						// placeholder so it can be expanded later.
						CMSProjectCollection col = new CMSProjectCollection(this.getConnectionName(), _name, _status);
						CMSViewElement colel = new CMSViewElement(col);
						CMSViewModel colmdl = new CMSViewModel(colel);
							CMSProject tran = new CMSProject(getConnectionName(), _wapath, _name, _version, _type, _instance, _status, _owner, _release, _task, _purpose, _createtime, _modifytime, "", ICMSElement.PROJECT);
							tran.setPurpose(_purpose);
							CMSViewElement tranel = new CMSViewElement(tran);
							CMSViewModel tranmdl = new CMSViewModel(tranel);
							tranmdl.addDummyNode();
							colmdl.addElement(tranmdl);
						// addElement is same as adding node to VIEW
						this.addElement(colmdl);
					}
					catch(CmsException e){
						String mystr = "Unable to add Satic Project. " + _name + ". " + e.toString();
						UIPlugin.logMessage(mystr, getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(mystr, Message.ERROR);
					}
					// The name is recorded even when building the collection threw, so the next
					// row with this name is compared against it.
					oldprojectname = _name;
				}
				// Drops the parsed row and its newline; the loop ends when no newline remains.
				str = str.substring(pos+1);
				pos = str.indexOf("\n");
			}
			// Sorts only this node's direct children, the collections, by label ignoring case; the
			// projects inside each collection keep query order.
			this.sortList(list);
		}
	}
	UIPlugin.traceMessage("expandStaticProjectNode(): Returns-", getClass().getName());
}

void expandMyProjectGroupingsNode() {

	// Lists the current user's working projects, grouped under collections named "<release>
	// <purpose> Projects". Like the static view, only neighbouring rows with the same group name
	// merge, and the groups keep query order because no sort is done here.
	String tempcommand = MYPROJECTGROUPINGSQUERYSTRINGFIRST;

	String connectionName = this.getConnectionName();
	String userName = CorePlugin.getUserName(connectionName);

	// Without a user name the owner filter cannot be built, so the node shows only this message.
	if(userName == null || userName.length() < 1) {
		String str = "Unable to get user name for connection " + connectionName;
		UIPlugin.logMessage(str, getClass().getName(), Message.ERROR);
		UIPlugin.reportMessage(str, Message.ERROR);
		clearNodes();
		addNotificationNode(str);
		return;
	}

	// For user "u1" this completes the query with "(owner='u1')".
	String command = tempcommand + userName + MYPROJECTGROUPINGSQUERYSTRINGLAST;

	UIPlugin.traceMessage("expandMyProjectGroupingsNode(): Connect Name-" + this.getConnectionName(), getClass().getName());
	UIPlugin.traceMessage("expandMyProjectGroupingsNode(): Query-" + command + ", Format-" + WORKINGPROJECTQUERYFORMATSTRING, getClass().getName());
	final String finalcommand = command;
	final String finalconnectionName = connectionName;
	String str = "";
	final CMApi finalapi;
	CMApi api = null;
	try{
		api = UIPlugin.getCCMObject(connectionName);
	} catch(CmsException e) {
		UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
		UIPlugin.reportMessage(e.toString(), Message.ERROR);
		return;
	}
	finalapi = api;
	exceptionStr = "";
	BusyIndicator.showWhile(Display.getCurrent(),
			new Runnable() {
				public void run() {
					try {
						results = finalapi.projectQuery(finalconnectionName, finalcommand, WORKINGPROJECTQUERYFORMATSTRING);
					} catch (CmsException e) {
						exceptionStr = "Cannot retrieve information from database. " + e.toString();
						UIPlugin.logMessage(exceptionStr, getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(exceptionStr, Message.ERROR);
					} catch(BlankPasswordException e){
						exceptionStr = "Cannot retrieve information from database. " + e.toString();
						UIPlugin.logMessage(exceptionStr, getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(exceptionStr, Message.ERROR);
					}
				}
			});
	if(exceptionStr.length() > 0) {
		this.clearNodes();
		this.addNotificationNode("Cannot retrieve information from database. Check Connection properties.");
		return;
	}
	str = CMUtil.combineArray(results);
	clearNodes();
	if(str.length() > 0) {
		if( str.indexOf("Object version could not be identified from reference") < 0){
			int pos = -1;
			pos = str.indexOf("\n");
			String oldprojectname = "";
			while( pos >= 0){
				String midstr = str.substring(0,pos);
				int midindex = -1;
				midindex = midstr.indexOf("@@@@");
				if(midindex < 0){
					this.addDummyNode();
					return;
				}
				// Fields follow WORKINGPROJECTQUERYFORMATSTRING: release, purpose, name, version,
				// instance, status, type, owner, task, wa_path and create_time.
				String _release = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _purpose = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _name = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _version = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _instance = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _status = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _type = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _owner = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _task = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _wapath = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _createtime = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				String _modifytime = "";
				if(_wapath.indexOf("<void>") >= 0) { _wapath = ""; //blank
				}
				// Group key: release "r1" with purpose "dev" gives "r1 dev Projects", which
				// becomes the collection's display name.
				String colName = _release + " " + _purpose + " Projects";
				if(oldprojectname.compareTo(colName) == 0) {
					int index = getLastChildIndex();
					if(index >= 0) {
						CMSViewModel pmdl = getChildAt(index);
						try{
							CMSProject tran = new CMSProject(getConnectionName(), _wapath, _name, _version, _type, _instance, _status, _owner, _release, _task, _purpose, _createtime, _modifytime, "", ICMSElement.PROJECT);
							tran.setPurpose(_purpose);
							CMSViewElement tranel = new CMSViewElement(tran);
							CMSViewModel tranmdl = new CMSViewModel(tranel);
							// In this view each project gets a placeholder, whether it starts a
							// collection or joins one.
							tranmdl.addDummyNode();
							pmdl.addElement(tranmdl);

							this.setChildAt(index, pmdl);
						}
						catch(CmsException e){
							String mystr = "Unable to add Project. " + _name + ". " + e.toString();
							UIPlugin.logMessage(mystr, getClass().getName(), Message.ERROR);
							UIPlugin.reportMessage(mystr, Message.ERROR);
						}
					}
				}
				else {
					try{
						CMSProjectCollection col = new CMSProjectCollection(this.getConnectionName(), colName, _status);
						CMSViewElement colel = new CMSViewElement(col);
						CMSViewModel colmdl = new CMSViewModel(colel);
							CMSProject tran = new CMSProject(getConnectionName(), _wapath, _name, _version, _type, _instance, _status, _owner, _release, _task, _purpose, _createtime, _modifytime, "", ICMSElement.PROJECT);
							tran.setPurpose(_purpose);
							CMSViewElement tranel = new CMSViewElement(tran);
							CMSViewModel tranmdl = new CMSViewModel(tranel);
							tranmdl.addDummyNode();
							colmdl.addElement(tranmdl);
						// addElement is same as adding node to VIEW
						this.addElement(colmdl);
					}
					catch(CmsException e){
						String mystr = "Unable to add Project. " + _name + ". " + e.toString();
						UIPlugin.logMessage(mystr, getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(mystr, Message.ERROR);
					}
					oldprojectname = colName;
				}
				str = str.substring(pos+1);
				pos = str.indexOf("\n");
			}
		}
	}
	UIPlugin.traceMessage("expandStaticProjectNode(): Returns-", getClass().getName());
}

void expandBuildManagementGroupingsNode() {
	// The user name serves only as a precondition here; the prep query itself does not include it.
	String connectionName = this.getConnectionName();
	String userName = CorePlugin.getUserName(connectionName);
	if(userName == null || userName.length() < 1) {
		String str = "Unable to get user name for connection " + connectionName;
		UIPlugin.logMessage(str, getClass().getName(), Message.ERROR);
		UIPlugin.reportMessage(str, Message.ERROR);
		clearNodes();
		addNotificationNode(str);
		return;
	}
	UIPlugin.traceMessage("expandBuildManagementGroupingsNode(): Connect Name-" + this.getConnectionName(), getClass().getName());
	UIPlugin.traceMessage("expandBuildManagementGroupingsNode(): Query-" + BUILDMANAGEMENTROJECTSQUERYSTRING + ", Format-" + WORKINGPROJECTQUERYFORMATSTRING, getClass().getName());
	final String finalcommand = BUILDMANAGEMENTROJECTSQUERYSTRING;
	final String finalconnectionName = connectionName;
	String str = "";
	final CMApi finalapi;
	CMApi api = null;
	try{
		api = UIPlugin.getCCMObject(connectionName);
	} catch(CmsException e) {
		UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
		UIPlugin.reportMessage(e.toString(), Message.ERROR);
		return;
	}
	finalapi = api;
	exceptionStr = "";
	BusyIndicator.showWhile(Display.getCurrent(),
			new Runnable() {
				public void run() {
					try {
						results = finalapi.projectQuery(finalconnectionName, finalcommand, WORKINGPROJECTQUERYFORMATSTRING);
					} catch (CmsException e) {
						exceptionStr = "Cannot retrieve information from database. " + e.toString();
						UIPlugin.logMessage(exceptionStr, getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(exceptionStr, Message.ERROR);
					} catch(BlankPasswordException e){
						exceptionStr = "Cannot retrieve information from database. " + e.toString();
						UIPlugin.logMessage(exceptionStr, getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(exceptionStr, Message.ERROR);
					}
				}
			});
	if(exceptionStr.length() > 0) {
		this.clearNodes();
		this.addNotificationNode("Cannot retrieve information from database. Check Connection properties.");
		return;
	}
	str = CMUtil.combineArray(results);
	clearNodes();
	if(str.length() > 0) {
		if( str.indexOf("Object version could not be identified from reference") < 0){
			int pos = -1;
			pos = str.indexOf("\n");
			String oldprojectname = "";
			while( pos >= 0){
				String midstr = str.substring(0,pos);
				int midindex = -1;
				midindex = midstr.indexOf("@@@@");
				if(midindex < 0){
					this.addDummyNode();
					return;
				}
				String _release = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _purpose = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _name = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _version = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _instance = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _status = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _type = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _owner = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _task = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _wapath = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _createtime = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				String _modifytime = "";
				if(_wapath.indexOf("<void>") >= 0) { _wapath = ""; //blank
				}
				// Rows are grouped on the same "<release> <purpose> Projects" key as in My Project
				// Groupings.
				String colName = _release + " " + _purpose + " Projects";
				if(oldprojectname.compareTo(colName) == 0) {
					int index = getLastChildIndex();
					if(index >= 0) {
						CMSViewModel pmdl = getChildAt(index);
						try{
							CMSProject tran = new CMSProject(getConnectionName(), _wapath, _name, _version, _type, _instance, _status, _owner, _release, _task, _purpose, _createtime, _modifytime, "", 140 );
							tran.setPurpose(_purpose);
							CMSViewElement tranel = new CMSViewElement(tran);
							CMSViewModel tranmdl = new CMSViewModel(tranel);
							tranmdl.addDummyNode();
							pmdl.addElement(tranmdl);

							this.setChildAt(index, pmdl);
						}
						catch(CmsException e){
							String mystr = "Unable to add Project. " + _name + ". " + e.toString();
							UIPlugin.logMessage(mystr, getClass().getName(), Message.ERROR);
							UIPlugin.reportMessage(mystr, Message.ERROR);
						}
					}
				}
				else {
					try{
						CMSProjectCollection col = new CMSProjectCollection(this.getConnectionName(), colName, _status);
						CMSViewElement colel = new CMSViewElement(col);
						CMSViewModel colmdl = new CMSViewModel(colel);
							CMSProject tran = new CMSProject(getConnectionName(), _wapath, _name, _version, _type, _instance, _status, _owner, _release, _task, _purpose, _createtime, _modifytime, "", ICMSElement.PROJECT);
							tran.setPurpose(_purpose);
							CMSViewElement tranel = new CMSViewElement(tran);
							CMSViewModel tranmdl = new CMSViewModel(tranel);
							tranmdl.addDummyNode();
							colmdl.addElement(tranmdl);
						// addElement is same as adding node to VIEW
						this.addElement(colmdl);
					}
					catch(CmsException e){
						String mystr = "Unable to add Project. " + _name + ". " + e.toString();
						UIPlugin.logMessage(mystr, getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(mystr, Message.ERROR);
					}
					oldprojectname = colName;
				}
				str = str.substring(pos+1);
				pos = str.indexOf("\n");
			}
		}
	}
	UIPlugin.traceMessage("expandBuildManagementGroupingsNode(): Returns-", getClass().getName());
}

/**
 * Lists recent baselines as a flat list of children, each with a placeholder for a later
 * expandBaseline. The attribute names here set the order of the values in each result row.
 */
public void expandBaselineGroupingsNode() {

	final String connectionName = this.getConnectionName();
	
	final ArrayList<String> attrList = new ArrayList<String>();
	attrList.add("displayname");
	attrList.add("release");
	attrList.add("owner");
	attrList.add("status");

	UIPlugin.traceMessage("expandBaselineGroupingsNode(): Connect Name-" + this.getConnectionName(), getClass().getName());
	UIPlugin.traceMessage("expandBaselineGroupingsNode(): Query-" + BASELINEQUERYSTRING + ", Format-" + attrList.toString(), getClass().getName());
	String str = "";
	final CMApi finalapi;
	CMApi api = null;
	try{
		api = UIPlugin.getCCMObject(connectionName);
	} catch(CmsException e) {
		UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
		UIPlugin.reportMessage(e.toString(), Message.ERROR);
		return;
	}
	finalapi = api;
	exceptionStr = "";
	BusyIndicator.showWhile(Display.getCurrent(),
			new Runnable() {
				public void run() {
					try{
						resultlist = finalapi.baselineQuery(connectionName, BASELINEQUERYSTRING, attrList);
					}catch(CmsException e){
						exceptionStr = "Cannot retrieve information from database. " + e.toString();
						UIPlugin.logMessage(exceptionStr, getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(exceptionStr, Message.ERROR);
					}
					catch(BlankPasswordException e){
						exceptionStr = "Cannot retrieve information from database. " + e.toString();
						UIPlugin.logMessage(exceptionStr, getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(exceptionStr, Message.ERROR);
					}
				}
			});
	if(exceptionStr.length() > 0) {
		this.clearNodes();
		this.addNotificationNode("Cannot retrieve information from database. Check Connection properties.");
		return;
	}

	// A null result is shown as information with a notification node; an empty non-null list
	// simply leaves no children.
	if(resultlist == null) {
		str = "Cannot retrieve information from database. There are no baselines matching the specified creteria.";
		UIPlugin.reportMessage(str, Message.INFORMATION);
		clearNodes();
		this.addNotificationNode("There are no baselines matching the specified creteria.");
		return;
	}

	clearNodes();
	// each result holds displayname, release, owner and status
	Iterator it = resultlist.iterator();
	int i = 0;

	while(it.hasNext()){
		ArrayList attrlst = (ArrayList)it.next();

		// Positions 0 to 3 follow the attribute list above: display name, release, owner and
		// status.
		String _displayname = attrlst.get(0).toString();
		String _release = attrlst.get(1).toString();
		String _owner = attrlst.get(2).toString();
		String _status = attrlst.get(3).toString();
		
		try{
			CMSBaseline tran = new CMSBaseline(getConnectionName(), _displayname, _release, _owner, _status);
			CMSViewElement tranel = new CMSViewElement(tran);
			CMSViewModel tranmdl = new CMSViewModel(tranel);
			tranmdl.addDummyNode();
			this.addElement(tranmdl);
		}
		catch(CmsException e){
			String mystr = "Unable to add baseline. " + _displayname + ". " + e.toString();
			UIPlugin.logMessage(mystr, getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(mystr, Message.ERROR);
		}
		
		i++;

	}

	UIPlugin.traceMessage("expandBaselineGroupingsNode(): Returns-", getClass().getName());
}

void expandMyProjectsNode() {
	// Uses the same owner filter as My Project Groupings but adds each project directly as a
	// child, without grouping or sorting.
	String tempcommand = MYPROJECTSQUERYSTRINGFIRST;

	String connectionName = this.getConnectionName();
	String userName = CorePlugin.getUserName(connectionName);

	if(userName == null || userName.length() < 1) {
		String str = "Unable to get user name for connection " + connectionName;
		UIPlugin.logMessage(str, getClass().getName(), Message.ERROR);
		UIPlugin.reportMessage(str, Message.ERROR);
		clearNodes();
		addNotificationNode(str);
		return;
	}

	String command = tempcommand + userName + MYPROJECTSQUERYSTRINGLAST;

	UIPlugin.traceMessage("expandMyProjectsNode(): Connect Name-" + this.getConnectionName(), getClass().getName());
	UIPlugin.traceMessage("expandMyProjectsNode(): Query-" + command + ", Format-" + WORKINGPROJECTQUERYFORMATSTRING, getClass().getName());
	final String finalcommand = command;
	final String finalconnectionName = connectionName;
	final CMApi finalapi;
	String str = "";
	CMApi api = null;
	try{
		api = UIPlugin.getCCMObject(connectionName);
	} catch(CmsException e) {
		UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
		UIPlugin.reportMessage(e.toString(), Message.ERROR);
		return;
	}
	finalapi = api;
	exceptionStr = "";
	BusyIndicator.showWhile(Display.getCurrent(),
			new Runnable() {
				public void run() {
					try {
						results = finalapi.projectQuery(finalconnectionName, finalcommand, WORKINGPROJECTQUERYFORMATSTRING);
					} catch (CmsException e) {
						exceptionStr = "Cannot retrieve information from database. " + e.toString();
						UIPlugin.logMessage(exceptionStr, getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(exceptionStr, Message.ERROR);
					} catch(BlankPasswordException e){
						exceptionStr = "Cannot retrieve information from database. " + e.toString();
						UIPlugin.logMessage(exceptionStr, getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(exceptionStr, Message.ERROR);
					}
				}
			});
	if(exceptionStr.length() > 0) {
		this.clearNodes();
		this.addNotificationNode("Cannot retrieve information from database. Check Connection properties.");
		return;
	}
	
	str = CMUtil.combineArray(results);
	clearNodes();
	if(str.length() > 0) {
		if(str.indexOf("Object version could not be identified from reference") < 0){
			int pos = -1;

			pos = str.indexOf("\n");
			while( pos >= 0){
				String midstr = str.substring(0,pos);
				int midindex = -1;

				midindex = midstr.indexOf("@@@@");
				if(midindex < 0){
					this.addDummyNode();
					return;
				}
				String _release = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);

				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _purpose = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);

				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _name = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);

				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _version = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);

				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _instance = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);

				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _status = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);

				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _type = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);

				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _owner = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);

				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _task = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);

				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _wapath = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);

				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _createtime = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				String _modifytime = "";
				// "<void>" again means no work area, so the path is stored empty.
				if(_wapath.indexOf("<void>") >= 0) { _wapath = ""; //blank
				}
				try{
					CMSProject tran = new CMSProject(getConnectionName(), _wapath, _name, _version, _type, _instance, _status, _owner, _release, _task, _purpose, _createtime, _modifytime, "", ICMSElement.PROJECT);
					tran.setPurpose(_purpose);
					CMSViewElement tranel = new CMSViewElement(tran);
					CMSViewModel tranmdl = new CMSViewModel(tranel);
					tranmdl.addDummyNode();
					// addElement is same as adding node to VIEW
					this.addElement(tranmdl);
				}
				catch(CmsException e){
					String mystr = "Unable to add Project. " + _name + ". " + e.toString();
					UIPlugin.logMessage(mystr, getClass().getName(), Message.ERROR);
					UIPlugin.reportMessage(mystr, Message.ERROR);
				}

				str = str.substring(pos+1);
				pos = str.indexOf("\n");
			}
		}
	}
	UIPlugin.traceMessage("expandMyProjectsNode(): Returns-", getClass().getName());
}

void expandSharedProjectsNode() {
	// Lists shared projects flat, in query order. The user name is required, although the shared
	// query does not use it.
	String connectionName = this.getConnectionName();
	String userName = CorePlugin.getUserName(connectionName);
	if(userName == null || userName.length() < 1) {
		String str = "Unable to get user name for connection " + connectionName;
		UIPlugin.logMessage(str, getClass().getName(), Message.ERROR);
		UIPlugin.reportMessage(str, Message.ERROR);
		clearNodes();
		addNotificationNode(str);
		return;
	}

	UIPlugin.traceMessage("expandSharedProjectsNode(): Connect Name-" + this.getConnectionName(), getClass().getName());
	UIPlugin.traceMessage("expandSharedProjectsNode(): Query-" + SHAREDPROJECTGROUPINGSQUERYSTRING + ", Format-" + WORKINGPROJECTQUERYFORMATSTRING, getClass().getName());
	final String connectionName1 = connectionName;
	final CMApi finalapi;
	final String finalcommand = SHAREDPROJECTGROUPINGSQUERYSTRING;
	String str = "";
	CMApi api = null;
	try{
		api = UIPlugin.getCCMObject(connectionName1);
	} catch(CmsException e) {
		UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
		UIPlugin.reportMessage(e.toString(), Message.ERROR);
		return;
	}
	finalapi = api;
	exceptionStr = "";
	BusyIndicator.showWhile(Display.getCurrent(),
			new Runnable() {
				public void run() {
					try {
						results = finalapi.projectQuery(connectionName1, finalcommand, WORKINGPROJECTQUERYFORMATSTRING);
					} catch (CmsException e) {
						exceptionStr = "Cannot retrieve information from database. " + e.toString();
						UIPlugin.logMessage(exceptionStr, getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(exceptionStr, Message.ERROR);
					} catch(BlankPasswordException e){
						exceptionStr = "Cannot retrieve information from database. " + e.toString();
						UIPlugin.logMessage(exceptionStr, getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(exceptionStr, Message.ERROR);
					}
				}
			});

	if(exceptionStr.length() > 0) {
		this.clearNodes();
		this.addNotificationNode("Cannot retrieve information from database. Check Connection properties.");
		return;
	}

	// Here the children are cleared before the result text is combined; the other project views do
	// it after.
	clearNodes();
	
	str = CMUtil.combineArray(results);
	if(str.length() > 0) {
		if( str.indexOf("Object version could not be identified from reference") < 0) {
			int pos = -1;
			pos = str.indexOf("\n");
			while( pos >= 0) {
				String midstr = str.substring(0,pos);
				int midindex = -1;
				midindex = midstr.indexOf("@@@@");
				if(midindex < 0) {
					this.addDummyNode();
					return;
				}
				String _release = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _purpose = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _name = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _version = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _instance = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _status = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _type = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _owner = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _task = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _wapath = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				midindex = midstr.indexOf("@@@@");
					if(midindex < 0){
						this.addDummyNode();
						return;
					}
				String _createtime = midstr.substring(0, midindex);
					midstr = midstr.substring(midindex+4);
				String _modifytime = "";
				if(_wapath.indexOf("<void>") >= 0) { _wapath = ""; //blank
				}
				try{							
					CMSProject tran = new CMSProject(getConnectionName(), _wapath, _name, _version, _type, _instance, _status, _owner, _release, _task, _purpose, _createtime, _modifytime, "", ICMSElement.PROJECT);
					tran.setPurpose(_purpose);
					CMSViewElement tranel = new CMSViewElement(tran);
					CMSViewModel tranmdl = new CMSViewModel(tranel);
					tranmdl.addDummyNode();
					// addElement is same as adding node to VIEW
					this.addElement(tranmdl);
				}
				catch(CmsException e){
					String mystr = "Unable to add Project. " + _name + ". " + e.toString();
					UIPlugin.logMessage(mystr, getClass().getName(), Message.ERROR);
					UIPlugin.reportMessage(mystr, Message.ERROR);
				}
				str = str.substring(pos+1);
				pos = str.indexOf("\n");
			}
		}
	}

	UIPlugin.traceMessage("expandSharedProjectsNode(): Returns-", getClass().getName());
}

public void expandProjectCollection() {
	// Does nothing beyond the type check, because collections get their project children when the
	// grouping query that creates them runs.
	if(this.getType() != ICMSElement.PROJECTSCOLLECTION) return;
}

/**
 * Expands this project node with its members.
 */
public void expandProject1() {
	// Fetches every member of a project in a single call as a TreeMap from upper-cased directory
	// keys to lists of CMSResource, then builds the whole subtree at once through addChildren. A
	// null or empty map leaves no children, and a query error leaves only a notification.
	if(this.getType() != ICMSElement.PROJECT) return;
	final String connectionName = this.getConnectionName();
	UIPlugin.traceMessage("expandProject(): Connect Name-" + this.getConnectionName(), getClass().getName());
	// Cleared before the query, so the placeholder is gone even when the API object cannot be
	// obtained and the method returns early.
	this.clearNodes();
	final String command = this.getName();
	final String projectfourpartname = this.getProjectFourPartName();
	final CMApi finalapi;
	CMApi api = null;
	try{
		api = UIPlugin.getCCMObject(connectionName);
	} catch(CmsException e) {
		UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
		UIPlugin.reportMessage(e.toString(), Message.ERROR);
		return;
	}
	finalapi = api;
	exceptionStr = "";
	BusyIndicator.showWhile(Display.getCurrent(),
			new Runnable() {
				public void run() {
					try {
					  map = finalapi.getProjectMembers(connectionName, command, projectfourpartname);
					} catch (CmsException e) {
						exceptionStr = "Cannot retrieve information from database. " + e.toString();
						UIPlugin.logMessage(exceptionStr, getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(exceptionStr, Message.ERROR);
					} catch(BlankPasswordException e){
						exceptionStr = "Cannot retrieve information from database. " + e.toString();
						UIPlugin.logMessage(exceptionStr, getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(exceptionStr, Message.ERROR);
					}
				}
			});
	if(exceptionStr.length() > 0) {
		this.clearNodes();
		this.addNotificationNode("Cannot retrieve information from database. Check Connection properties.");
		return;
	}
	if(map == null || map.size() <= 0) {
		this.clearNodes();
		return;
	}

	String filesep = System.getProperty("file.separator");
	// The type check above makes the element a project node; its work area path and name form the
	// root key of the member map.
	String key = ((CMSProject)this.getNodeElement()).getWorkAreaPath();
	if(key.length() == 0) {
		key = ((CMSProject)this.getNodeElement()).getName();
	}
	else {
		// Example: work area "/ws" and name "p1" with separator "/" give "/ws/p1", upper-cased to
		// "/WS/P1". The key must match the map's keys exactly.
		key = key + filesep + ((CMSProject)this.getNodeElement()).getName();
	}
	key = key.toUpperCase();
	addChildren(key, this.getRelativePath(), this, map);
}


/**
 * Builds children for one directory key. Projects become leaves without placeholders, directories
 * recurse, and everything else becomes a file. The recursion ends because each level's key is
 * longer by a separator and a name, and a key missing from the map returns at once.
 */
private void addChildren(String mykey, String relativepath, CMSViewModel thismdl, TreeMap mymap) {
	String filesep = System.getProperty("file.separator");
	ArrayList lst = (ArrayList)mymap.get(mykey);
	if(lst == null) return;
	for(int k = 0; k < lst.size(); k++) {
		CMSResource cmsresource = (CMSResource)lst.get(k);
		if(cmsresource == null) continue;
		String _name = cmsresource.name;
		String _version = cmsresource.version;
		String _instance = cmsresource.instance;
		String _status = cmsresource.status;
		String _type = cmsresource.type;
		String _owner = cmsresource.owner;
		String _task = cmsresource.task;
		String _release = cmsresource.release;
		String _purpose = cmsresource.projectPurpose;
		String _datecreated = cmsresource.dateCreated;
		String _datemodified = cmsresource.dateModified;
		String _path = cmsresource.path;
		if(_type.compareTo("project") ==0) {
			try{
				CMSProject tran = new CMSProject(this.getConnectionName(), _path, _name, _version, _type, _instance, _status, _owner, _release, _task, _purpose, _datecreated, _datemodified, "", ICMSElement.PROJECT);
				CMSViewElement tranel = new CMSViewElement(tran);
				CMSViewModel tranmdl = new CMSViewModel(tranel);
				thismdl.addElement(tranmdl);
			}
			catch(CmsException e){
				String mystr = "Unable to add Project. " + _name + ". " + e.toString();
				UIPlugin.logMessage(mystr, getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage(mystr, Message.ERROR);
			}
		}
		else if(_type.compareTo("dir") ==0) {
			try{
				// The folder's relative path grows by one segment per level, e.g. "p1" then
				// "p1/src" then "p1/src/a".
				CMSFolder tran = new CMSFolder(this.getConnectionName(), this.getProject(), relativepath + filesep + _name, _name, _version, _type, _instance, _status, _owner, _release, _task, "");
				CMSViewElement tranel = new CMSViewElement(tran);
				CMSViewModel tranmdl = new CMSViewModel(tranel);
				String tempkey = mykey + filesep + _name;
				tempkey = tempkey.toUpperCase();
				// The folder's own subtree is built before the folder is attached, so it arrives
				// complete.
				addChildren(tempkey, relativepath + filesep + _name, tranmdl , mymap);
				thismdl.addElement(tranmdl);
			}
			catch(CmsException e){
				String str = "Cannot add node  " + _name + " of type folder.";
				UIPlugin.logMessage(str, getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage(str, Message.ERROR);
			}
		}
		else {
			try{
				CMSFile tran = new CMSFile(this.getConnectionName(), this.getProject(), relativepath + filesep + _name, _name, _version, _type, _instance, _status, _owner, _release, _task, "");
				CMSViewElement tranel = new CMSViewElement(tran);
				CMSViewModel tranmdl = new CMSViewModel(tranel);
				thismdl.addElement(tranmdl);
			}
			catch(CmsException e){
				String str = "Cannot add node  " + _name + " of type file.";
				UIPlugin.logMessage(str, getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage(str, Message.ERROR);
			}
		}
	}
}

/**
 * Lists the direct members of a project or folder and adds them as children sorted by name
 * ignoring case. Sub-folders get placeholders, so each level is fetched on demand, unlike the
 * full-tree build in expandProject1. Query errors are only reported; the children are still
 * cleared, so the node ends up empty rather than showing a notification.
 */
public void expandFolder() {
	UIPlugin.traceMessage("expandFolder(): Connect Name-" + this.getConnectionName(), getClass().getName());
	if(this.getType() != ICMSElement.PROJECT && this.getType() != ICMSElement.FOLDER) return;
	// Order of the values in each row returned by getDirInfo; the parsing below reads them by
	// these positions.
	final String[] resultAttrs = {
		"path",
		"name",
		"version",
		"instance",
		"status",
		"type",
		"owner",
		"task",
		"release",
		"purpose",
		"create_time",
		"modify_time"
	};
	final String connectionName = this.getConnectionName();
	final CMApi finalapi;
	CMApi api = null;
	try{
		api = UIPlugin.getCCMObject(connectionName);
	} catch(CmsException e) {
		UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
		UIPlugin.reportMessage(e.toString(), Message.ERROR);
		return;
	}
	String filesep = System.getProperty("file.separator");
	finalapi = api;
	final ArrayList<CMSResource> memberList = new ArrayList<CMSResource>();
	String path = this.getRelativePath();
	String temppath = "";
	CMSProject project = this.getProject();
	if(project != null) {
		String workarea = project.getWorkAreaPath();
			// Only the work area's length is used to cut the prefix, so the work area is taken to
			// start the path. Example: path "/ws/p1/src" with work area "/ws" gives "p1/src".
			int ind = path.indexOf(workarea);
			if(ind >= 0) {
				ind = workarea.length();
				temppath = path.substring(ind+1);
			}
	}

	// If the work area is not found, or nothing follows it, the full relative path is used.
	if(temppath.length() < 1) temppath = path;
	final String relativePath = temppath;
	final String projectname = this.getProjectName();
	final String projectfpname = this.getProjectFourPartName();
	BusyIndicator.showWhile(Display.getCurrent(),
			new Runnable() {
				public void run() {
					try {
						String pathString = "";
						// Example: relative path "p1/src" and four-part name F give "p1/src@F",
						// then quoted; with no relative path the project name comes before the
						// "@".
						if(relativePath.length() > 0){
							pathString = relativePath + "@" + projectfpname;
						} else {
							pathString = projectname + "@" + projectfpname;
						}
						pathString = pathString.trim();
						pathString = "\"" +  pathString + "\"";
						List tlist = finalapi.getDirInfo(connectionName, pathString, projectfpname, resultAttrs);
						if (tlist == null) return;
						for(int i = 0; i < tlist.size(); i++) {
							List strlist = (List)tlist.get(i);
							CMSResource _cmsresource = new CMSResource();
							_cmsresource.path = strlist.get(0).toString();
							_cmsresource.name = strlist.get(1).toString();
							_cmsresource.version = strlist.get(2).toString();
							_cmsresource.instance = strlist.get(3).toString();
							_cmsresource.status = strlist.get(4).toString();
							_cmsresource.type = strlist.get(5).toString();
							_cmsresource.owner = strlist.get(6).toString();
							_cmsresource.task = strlist.get(7).toString();
							_cmsresource.release = strlist.get(8).toString();
							_cmsresource.projectPurpose = strlist.get(9).toString();
							_cmsresource.dateCreated = strlist.get(10).toString();
							_cmsresource.dateModified = strlist.get(11).toString();
							_cmsresource.connectionName = connectionName;
							// Replaces the path value returned by the server with this node's
							// relative path plus the member name.
							_cmsresource.path = path + filesep + _cmsresource.name;
							// keep the members ordered by name, ignoring case
							if(i != 0){
									int len = memberList.size();
									for(int s = 0; s < len; s++){
										CMSResource res = memberList.get(s);
										if(res.name.compareToIgnoreCase(_cmsresource.name) == 0) {
											memberList.add(s, _cmsresource);
											break;
										}
										if(res.name.compareToIgnoreCase(_cmsresource.name) > 0) {
											memberList.add(s, _cmsresource);
											break;
										}
										if(res.name.compareToIgnoreCase(_cmsresource.name) < 0) {
										}
									}
									if(memberList.size() == len) {
										memberList.add(_cmsresource);
									}
							} else {
								memberList.add(_cmsresource);
							}
						}
					} catch (CmsException e) {
						String str = "Cannot retrieve information from database. " + e.toString();
						UIPlugin.logMessage(str, getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(str, Message.ERROR);
					} catch (BlankPasswordException e) {
						String str = "Cannot retrieve information from database. " + e.toString();
						UIPlugin.logMessage(str, getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(str, Message.ERROR);
					}
				}
			});
	// Cleared after the query, so if the query failed the old children, including the placeholder,
	// are gone.
	clearNodes();
	if(memberList == null) return;
	for(int k = 0; k < memberList.size(); k++) {

		CMSResource cmsresource = memberList.get(k);
		if(cmsresource == null) continue;
		String _name = cmsresource.name;
		String _version = cmsresource.version;
		String _instance = cmsresource.instance;
		String _status = cmsresource.status;
		String _type = cmsresource.type;
		String _owner = cmsresource.owner;
		String _task = cmsresource.task;
		String _release = cmsresource.release;
		String _purpose = cmsresource.projectPurpose;
		String _datecreated = cmsresource.dateCreated;
		String _datemodified = cmsresource.dateModified;
		String _path = cmsresource.path;
		if(_type.compareTo("project") ==0) {
			try{
				CMSProject tran = new CMSProject(this.getConnectionName(), _path, _name, _version, _type, _instance, _status, _owner, _release, _task, _purpose, _datecreated, _datemodified, "", ICMSElement.PROJECT);
				CMSViewElement tranel = new CMSViewElement(tran);
				CMSViewModel tranmdl = new CMSViewModel(tranel);
				this.addElement(tranmdl);
			}
			catch(CmsException e){
				String mystr = "Unable to add Project. " + _name + ". " + e.toString();
				UIPlugin.logMessage(mystr, getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage(mystr, Message.ERROR);
			}
		}
		else if(_type.compareTo("dir") ==0) {
			try{
				CMSFolder tran = new CMSFolder(this.getConnectionName(), this.getProject(), _path, _name, _version, _type, _instance, _status, _owner, _release, _task, "");
				CMSViewElement tranel = new CMSViewElement(tran);
				CMSViewModel tranmdl = new CMSViewModel(tranel);
				// Each folder gets a placeholder so that opening it calls this method again for
				// the next level.
				tranmdl.addDummyNode();
				this.addElement(tranmdl);
			}
			catch(CmsException e){
				String str = "Cannot add node  " + _name + " of type folder.";
				UIPlugin.logMessage(str, getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage(str, Message.ERROR);
			}
		}
		else {
			try{
				CMSFile tran = new CMSFile(this.getConnectionName(), this.getProject(), _path, _name, _version, _type, _instance, _status, _owner, _release, _task, "");
				CMSViewElement tranel = new CMSViewElement(tran);
				CMSViewModel tranmdl = new CMSViewModel(tranel);
				this.addElement(tranmdl);
			}
			catch(CmsException e){
				String str = "Cannot add node  " + _name + " of type file.";
				UIPlugin.logMessage(str, getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage(str, Message.ERROR);
			}
		}

	}

}

/**
 * Expands this baseline node with its projects.
 */

public void expandBaseline() {

	// Lists the projects of one baseline. It first asks for the database delimiter and strips the
	// text up to and including it from the display name, then queries the baseline's projects with
	// the attributes listed below. Each project is added with a placeholder child.
	final String finalbaselinename = this.getName();
	UIPlugin.traceMessage("expandBaseline(): Baseline Name -" + finalbaselinename, getClass().getName());
	if(this.getType() != ICMSElement.BASELINE) return;
	final String connectionName = this.getConnectionName();
	String dcmdelim = "";
	String str = "";
	CMApi api = null;
	final CMApi finalapi;
	try{
		api = UIPlugin.getCCMObject(connectionName);
	} catch(CmsException e) {
		UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
		UIPlugin.reportMessage(e.toString(), Message.ERROR);
		return;
	}
	finalapi = api;
	exceptionStr = "";
	BusyIndicator.showWhile(Display.getCurrent(),
			new Runnable() {
				public void run() {
					try {
						tempdcmdelim = finalapi.getDCMDelim(connectionName);
					} catch (CmsException e) {
						exceptionStr = "Cannot retrieve information from database. Check Connection properties";
						UIPlugin.logMessage(exceptionStr, getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(exceptionStr, Message.ERROR);
					} catch(BlankPasswordException e){
						exceptionStr = "Cannot retrieve information from database. Invalid password. Check Connection properties";
						UIPlugin.logMessage(exceptionStr, getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(exceptionStr, Message.ERROR);
					}
				}
			});
	// Here the notification shows the error text itself rather than the generic message.
	if(exceptionStr.length() > 0) {
		this.clearNodes();
		this.addNotificationNode(exceptionStr);
		return;
	}
	dcmdelim = tempdcmdelim;

	String tempbaselinename = finalbaselinename;
	int ind = 0;
	ind = finalbaselinename.indexOf(dcmdelim);
	// The match must be past position 0, and exactly one character after it is skipped. Example:
	// display name "db#bl1" with delimiter "#" gives "bl1".
	if(ind > 0){
		tempbaselinename = finalbaselinename.substring(ind+1);
	}
	// we will get project info by multiple attr query against baseline object.
	ArrayList<String> attrList = new ArrayList<String>();
	attrList.add("name");
	attrList.add("version");
	attrList.add("instance");
	attrList.add("status");
	attrList.add("type");
	attrList.add("owner");
	attrList.add("release");
	attrList.add("task");
	attrList.add("purpose");
	attrList.add("wa_path");
	attrList.add("create_time");
	attrList.add("modify_time");

	//attrList is the list of all attributes to fetch from baseline object
	final ArrayList<String> finalattrlist = attrList;
	final String finalbaselinemame = tempbaselinename;
	str = "";
	exceptionStr = "";
	BusyIndicator.showWhile(Display.getCurrent(),
			new Runnable() {
				public void run() {
					try{
						resultlist = finalapi.getProjectsForBaseline(connectionName, finalbaselinemame, finalattrlist);
					}catch(CmsException e){
						exceptionStr = "Cannot retrieve information from database. " + e.toString();
						UIPlugin.logMessage(exceptionStr, getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(exceptionStr, Message.ERROR);
					}
					catch(BlankPasswordException e){
						exceptionStr = "Cannot retrieve information from database. " + e.toString();
						UIPlugin.logMessage(exceptionStr, getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(exceptionStr, Message.ERROR);
					}
				}
			});
	if(exceptionStr.length() > 0) {
		this.clearNodes();
		this.addNotificationNode("Cannot retrieve information from database. Check Connection properties.");
		return;
	}


	// A null result is reported as an error here, unlike the information message in the baseline
	// list.
	if(resultlist == null) {
		str = "Cannot retrieve information from database. There are no baselines matching the specified creteria.";
		UIPlugin.logMessage(str, getClass().getName(), Message.ERROR);
		UIPlugin.reportMessage(str, Message.ERROR);
		clearNodes();
		this.addNotificationNode("There are no baselines matching the specified creteria.");
		return;
	}

	clearNodes();
	Iterator it = resultlist.iterator();
	int i = 0;

	while(it.hasNext()) {
		ArrayList attrlst = (ArrayList)it.next();

		// Indexes 0 to 11 follow the attribute list above, ending with wa_path, create_time and
		// modify_time.
		String _name = attrlst.get(0).toString();
		String _version = attrlst.get(1).toString();
		String _instance = attrlst.get(2).toString();
		String _status = attrlst.get(3).toString();
		String _type = attrlst.get(4).toString();
		String _owner = attrlst.get(5).toString();
		String _release = attrlst.get(6).toString();
		String _task = attrlst.get(7).toString();
		String _purpose = attrlst.get(8).toString();
		String _wapath = attrlst.get(9).toString();
		String _createtime = attrlst.get(10).toString();
		String _modifytime = attrlst.get(11).toString();
		if(_wapath.indexOf("<void>") >= 0) {
			_wapath = "";
		}
		try{
					CMSProject tran = new CMSProject(getConnectionName(), _wapath, _name, _version, _type, _instance, _status, _owner, _release, _task, _purpose, _createtime, _modifytime, "", 140 );
					tran.setPurpose(_purpose);
					CMSViewElement tranel = new CMSViewElement(tran);
					CMSViewModel tranmdl = new CMSViewModel(tranel);
					tranmdl.addDummyNode();
					this.addElement(tranmdl);
			}
		catch(CmsException e){
			String mystr = "Unable to add Project. " + _name + ". " + e.toString();
			UIPlugin.logMessage(mystr, getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(mystr, Message.ERROR);
		}
		i++;

	}
	UIPlugin.traceMessage("expandBaseline(): Returns-", getClass().getName());

}

	public ICMSElement getNodeElement(){	return this.node.getNodeElement();	}

	public void setNodeElement(ICMSElement inNode) {
		this.node.setNodeElement(inNode);
	}
	
	public CMSViewElement getViewElement() {
		return this.node;
	}

	public void setViewElement(CMSViewElement inNode) {
		this.node = inNode;
	}

	public void setRelativePath(String inRelativePath) {
		this.node.setRelativePath(inRelativePath);
	}
	
	public String getStatus() {	return this.node.getStatus(); }
	public void setStatus(String inStatus){ this.node.setStatus(inStatus); }

	public String getRelativePath() {
		return this.node.getRelativePath();
	}

	/**
	 * Lists the files and folders tied to a task and returns this node so calls can be chained, as
	 * expandCR does. A task named "NONE" with no number ends with no children. Parse or query
	 * failures append a notification after any children already built instead of clearing them.
	 */
	public CMSViewModel expandTask(){
		if(this.getType() != ICMSElement.TASK) {
			return this;
		}
		// The cast follows the type check, so the element is expected to be a CMSTask; a null
		// element returns at once.
		final CMSTask task = (CMSTask)this.getNodeElement();
		if(task == null) return this;
		if((task.taskNumber == null || task.taskNumber.length() < 1) && task.name.compareTo("NONE") == 0) {
			clearNodes();
			return this;
		}
		UIPlugin.traceMessage("Expanding Task " + this.getName(), getClass().getName());
		String connectionName = this.getConnectionName();
		clearNodes();
		// fetch objects that is associated with the task
		CMApi api = null;
		try{
			api = UIPlugin.getCCMObject(connectionName);
		} catch(CmsException e) {
			UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			this.addNotificationNode("Cannot retrieve data from Synergy repository.");
			return this;
		}
			final String finalconnectionName = connectionName;
			final CMApi finalapi = api;
			// Cleared to true here, so false afterwards means this expansion failed.
			ret = true;
		String tasknumber = this.getNodeElement().getTaskNumber();
		if(tasknumber != null && tasknumber.length() > 0) {
			UIPlugin.traceMessage("Expanding Task ("+this.getConnectionName()+")  " + this.getLabel(), getClass().getName());
			final String connectionName1 = connectionName;
			final CMSViewModel mdl = this;

			final String finaltasknumber = tasknumber;
			// A null display makes BusyIndicator use the current display, so this also works when
			// called from expandCR's own busy Runnable.
			BusyIndicator.showWhile(null,
					new Runnable() {
						public void run() {
							results = null;
							String format = TASKRELATEDOBJECTSQUERYFORMATSTRING;
							try {
								results = finalapi.getTaskRelatedObjectInfo(connectionName1, finaltasknumber, format);
							} catch (CmsException e) {
								String err = "Cannot get objects associated with task " + finaltasknumber + ".  ";
								UIPlugin.logMessage(err + e.toString(), getClass().getName(), Message.ERROR);
								UIPlugin.reportMessage(err + e.toString(), Message.ERROR);
								mdl.addNotificationNode("Cannot retrieve data from Synergy repository.");
								ret = false;
								return;
							} catch(BlankPasswordException e){
								String err = "Cannot get objects associated with task " + finaltasknumber + ".  ";
								UIPlugin.logMessage(err + e.toString(), getClass().getName(), Message.ERROR);
								UIPlugin.reportMessage(err + e.toString(), Message.ERROR);
								mdl.addNotificationNode("Cannot retrieve data from Synergy repository.");
								ret = false;
								return;
							}

							// No rows, or a null result, leaves the node with no children and ret
							// still true.
							if(results == null || results.length <= 0) return;

							int len = results.length;
							for(int i = 0; i < len; i++){
								// Each array entry is one row; unlike the project views there is
								// no newline splitting here.
								String str = results[i];
								int midindex = -1;
								midindex = str.indexOf("@@@@");
								if(midindex < 0){
									mdl.addNotificationNode("Cannot retrieve data from repository.");
									ret = false;
									return;
								}
								// Fields follow TASKRELATEDOBJECTSQUERYFORMATSTRING: release,
								// name, version, instance, status, type, owner and task; the ninth
								// delimiter must exist, but what follows it is unused.
								String _release = str.substring(0, midindex);
									str = str.substring(midindex+4);

								midindex = str.indexOf("@@@@");
									if(midindex < 0){
										mdl.addNotificationNode("Cannot retrieve data from repository.");
										ret = false;
										return;
									}
								String _name = str.substring(0, midindex);
									str = str.substring(midindex+4);

								midindex = str.indexOf("@@@@");
									if(midindex < 0){
										mdl.addNotificationNode("Cannot retrieve data from repository.");
										ret = false;
										return;
									}
								String _version = str.substring(0, midindex);
									str = str.substring(midindex+4);

								midindex = str.indexOf("@@@@");
									if(midindex < 0){
										mdl.addNotificationNode("Cannot retrieve data from repository.");
										ret = false;
										return;
									}
								String _instance = str.substring(0, midindex);
									str = str.substring(midindex+4);

								midindex = str.indexOf("@@@@");
									if(midindex < 0){
										mdl.addNotificationNode("Cannot retrieve data from repository.");
										ret = false;
										return;
									}
								String _status = str.substring(0, midindex);
									str = str.substring(midindex+4);

								midindex = str.indexOf("@@@@");
									if(midindex < 0){
										mdl.addNotificationNode("Cannot retrieve data from repository.");
										ret = false;
										return;
									}
								String _type = str.substring(0, midindex);
									str = str.substring(midindex+4);

								midindex = str.indexOf("@@@@");
									if(midindex < 0){
										mdl.addNotificationNode("Cannot retrieve data from repository.");
										ret = false;
										return;
									}
								String _owner = str.substring(0, midindex);
									str = str.substring(midindex+4);

								midindex = str.indexOf("@@@@");
									if(midindex < 0){
										mdl.addNotificationNode("Cannot retrieve data from repository.");
										ret = false;
										return;
									}
								String _task = str.substring(0, midindex);
									str = str.substring(midindex+4);

								midindex = str.indexOf("@@@@");
									if(midindex < 0){
										mdl.addNotificationNode("Cannot retrieve data from repository.");
										ret = false;
										return;
									}
								str = str.substring(midindex+4);

								// Objects of type dir become folders and projects are skipped; any
								// other type becomes a file. Neither is tied to a project or path,
								// and a failed build is dropped without any message.
								if(_type.compareTo("dir") == 0) {
									try{
										CMSFolder folder = new CMSFolder(finalconnectionName, null, "", _name, _version, _type, _instance, _status, _owner, _release, _task, "");
										CMSViewElement element = new CMSViewElement(folder);
										CMSViewModel newmdl = new CMSViewModel(element);
										mdl.addElement(newmdl);
									}
									catch(CmsException e){

									}
								}
								else if(_type.compareTo("project") == 0) {
									// projects are not listed under a task
								}
								else {
									try{
										CMSFile file = new CMSFile(finalconnectionName, null, "", _name, _version, _type, _instance, _status, _owner, _release, _task, "");
										CMSViewElement element = new CMSViewElement(file);
										CMSViewModel newmdl = new CMSViewModel(element);
										mdl.addElement(newmdl);
									}
									catch(CmsException e){

									}
								}
							}

						}
					});
			return this;
		}
		// Reached when the element has no task number: the message is traced, logged, reported and
		// added as a child.
		UIPlugin.traceMessage("Cannot retrieve data from Repository. Unable to identify task number.", getClass().getName());
		UIPlugin.logMessage("Cannot retrieve data from Repository. Unable to identify task number.", getClass().getName(), Message.ERROR);
		UIPlugin.reportMessage("Cannot retrieve data from Repository. Unable to identify task number.", Message.ERROR);
		this.addNotificationNode("Cannot retrieve data from Repository. Unable to identify task number.");
		return this;
	}


	/**
	 * Lists the tasks linked to a change request, marks the one matching the default task, and
	 * expands each task at once. So one task query runs for every listed task during this single
	 * call. Returns this node for chaining.
	 */
	public CMSViewModel expandCR(){
		if(this.getType() != ICMSElement.PROBLEM) return this;
		final CMSProblem changeRequest = ((CMSProblem)this.getNodeElement());
		if(changeRequest == null) return this;
		final CMSViewModel mdl = this;
		UIPlugin.traceMessage("Expanding connection " + mdl.getConnectionName(), getClass().getName());
		String connectionName = this.getConnectionName();
		// The children are cleared before the API lookup, so on failure only the notification
		// remains.
		mdl.clearNodes();
		CMApi api = null;
		try{
			api = UIPlugin.getCCMObject(connectionName);
		} catch(CmsException e) {
			UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			mdl.addNotificationNode("Cannot retrieve data from Synergy repository.");
			return this;
		}
			final CMApi finalapi = api;
			final String connectionName1 = connectionName;
			// Reset before the Runnable, which sets it false on any failure.
			ret = true;
			BusyIndicator.showWhile(null,
				new Runnable() {
						public void run() {

							String _displayname = "";
							try {
								tempDefTask = finalapi.getDefaultTask(connectionName1);

								taskList = finalapi.getAssociatedTasks(connectionName1, changeRequest.CRNumber);

							} catch (CmsException e) {
								UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
								UIPlugin.reportMessage(e.toString(), Message.ERROR);
								mdl.addNotificationNode("Cannot retrieve data from Synergy repository.");
								ret = false;
								return;
							} catch(BlankPasswordException e){
								UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
								UIPlugin.reportMessage(e.toString(), Message.ERROR);
								mdl.addNotificationNode("Cannot retrieve data from Synergy repository.");
								ret = false;
								return;
							}

							// The default task text is cut at the first colon and trimmed, e.g. "
							// 42: fix " becomes "42", so it can be compared with each task's
							// trimmed display name.
							if(tempDefTask != null) {
								tempDefTask = tempDefTask.trim();
								// we have to extract only the first part
								int colindex = tempDefTask.indexOf(':');
								if(colindex >= 0) {
									tempDefTask = tempDefTask.substring(0, colindex);
								}
								tempDefTask = tempDefTask.trim();
							}

							// A null task list stops here with no children and ret false.
							if( taskList == null){
								ret = false;
								return;
							}
							for(int i = 0; i < taskList.size(); i++ ) {
								ArrayList sttrlist = (ArrayList)taskList.get(i);

								// Row positions: 0 display name, 2 synopsis, 3 release, 4 version,
								// 5 instance, 6 description and 7 status; position 1 is not read.
								_displayname = sttrlist.get(0).toString();
								String _synopsis = sttrlist.get(2).toString();
								String _release = sttrlist.get(3).toString();
								String _version = sttrlist.get(4).toString();
								String _instance = sttrlist.get(5).toString();
								String _description = sttrlist.get(6).toString();
								String _status = sttrlist.get(7).toString();
								_displayname = _displayname.trim();
								CMSTask tran = null;
								try {
									tran = new CMSTask(connectionName1, _synopsis, _displayname, _version, _instance, _status, false); // false is for isDefault
								} catch (CmsException e) {
									UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
									UIPlugin.reportMessage(e.toString(), Message.ERROR);
									mdl.addNotificationNode("Cannot retrieve data from Synergy repository.");
									ret = false;
									return;
								}
								tran.setDescription(_description);
								tran.setRelease(_release);
								// An exact match on the trimmed display name marks this task as
								// the default and records that a default was found.
								if(tempDefTask != null && tempDefTask.compareTo(_displayname) == 0) {
									tran.setDefault(true);
									defaultTaskFound = true;
								}
								CMSViewElement tranel = new CMSViewElement(tran);
								CMSViewModel newmdl = new CMSViewModel(tranel);
								// The placeholder is at once replaced by expandTask below, so each
								// task appears already expanded.
								newmdl.addDummyNode();
								newmdl.setParent(mdl);
								if(newmdl.getType() == ICMSElement.TASK) {
									newmdl = newmdl.expandTask();
								}
								// addElement sets the parent again, to the same node that
								// setParent already set.
								mdl.addElement(newmdl);
							}
						}
					});

		return this;
	}

	// sorts the children by name, ignoring case
	 private void sortList(ArrayList<CMSViewModel> _list) {
		// Sorts by toString ignoring case; a list of fewer than two items is left as it is.
		if(_list.size() > 1) {
			quickSort(_list, 0, _list.size()-1);
		}
	}

	 /**
	  * Recursive partition sort on the inclusive range [low, high] with the middle element as
	  * pivot; it swaps when l <= h and recurses on [low, h] and [l, high]. Example [c, A, b] with
	  * pivot "A": h stops at "A", c and A swap giving [A, c, b], and the range [1, 2] then swaps c
	  * and b, giving [A, b, c].
	  */
	 private void quickSort(ArrayList<CMSViewModel> _list, int low, int high){
			int l = low;
			int h = high;
			int pivotIndex = (low+high)/2;
			CMSViewModel pivot = _list.get(pivotIndex);
			String pivotName = pivot.toString();
			while(true){
			// Each pass of the outer loop moves l by at most one step; only the right side skips
			// ahead with an inner loop.
			if(_list.get(l).toString().compareToIgnoreCase(pivotName) < 0) {
					l++;
			}
			else {
				while(_list.get(h).toString().compareToIgnoreCase(pivotName) > 0) {
						h--;
				}
				if(l <= h) {
					CMSViewModel tempModel = _list.get(l);
					_list.set(l, _list.get(h));
					list.set(h, tempModel);
					l++;
					h--;
				}
				// Once the indexes cross, both sides are sorted recursively and this call ends;
				// ranges of one element are skipped.
				if(l > h) {
					if(low < h) {
						quickSort(_list, low, h);
					}
					if(l < high) {
						quickSort(_list, l, high);
					}
						break;
				}
			}
		}
	}

	public CMSProject getProject() {	return this.node.getProject(); }
	public String getVersion() { return this.node.getVersion(); }
	public String getOwner() { return this.node.getOwner(); }
	public String getTaskNumber() { return this.node.getTaskNumber(); }
	public String getCRNumber() { return this.node.getCRNumber(); }
	public String getCRDisplayName() { return this.node.getCRDisplayName(); }
	public String getTaskDisplayName() {return this.node.getTaskDisplayName(); }
	public String getAssociatedTasks() {return this.node.getAssociatedTasks(); }
	public String getRelease() {return this.node.getRelease(); }
	public String getModifiedDate() {return this.node.getModifiedDate(); }
	public String getCreatedDate() {return this.node.getDateCreated(); }
	public String getInstance() {return this.node.getInstance(); }
	public String getComment() {return this.node.getComment(); }

}
