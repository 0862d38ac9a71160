/*
 * Shows Synergy connections, task queries and tasks in a tree, and loads each node's children only
 * when the node is first expanded. handleTreeExpand picks the loader by node type:
 * expandConnection adds shared and then saved task queries, expandQuery adds the tasks a query
 * returns plus a trailing "NONE" entry, and task nodes expand through their own model. Each node
 * that is expanded or collapsed is added to or removed from view.expandedElementsMap, keyed by its
 * upper-case four-part name. inputChanged re-expands those nodes the first time input is set. When
 * PERSISTTASKVIEW is on, handleDispose serializes the input model and that map into the plugin
 * state location. The loaders share several fields with their busy-indicator runnables, so only
 * one expansion should run at a time.
 */
package com.torlavex.synergy.integration.ui.taskview;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.model.CMSElement;
import com.torlavex.synergy.integration.ui.model.CMSTask;
import com.torlavex.synergy.integration.ui.model.CMSTaskQuery;
import com.torlavex.synergy.integration.ui.model.CMSViewElement;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.util.JavaUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class CMSTaskViewer extends TreeViewer {
	CMSTaskView view = null;
	boolean refreshrequired = false;
	
	String delim = "";
	/**
	 * Default task name for the connection, set by expandQuery's runnable, trimmed and cut at the
	 * first colon, and replaced by "NONE" when null and the query returned at least one row.
	 */
	String tempDefTask = "";
	/**
	 * Rows from getCustomTasks, one list per task, with values in attrsToGet order.
	 */
	List results = null;
	/**
	 * Set by both loaders to the database id followed by the DCM delimiter, or to empty when the
	 * id is empty; for example "db1" and "~" give "db1~".
	 */
	String taskDelimiter = "";
	/**
	 * True once a fetched task's display name equals tempDefTask; it decides whether the trailing
	 * "NONE" entry becomes the default.
	 */
	boolean defaultTaskFound = false;
	/**
	 * Set to true before each runnable starts and to false when the runnable aborts on an error.
	 */
	boolean ret = false;
	
	/**
	 * One-shot guard: inputChanged restores expanded state only on its first run with persistence
	 * on, and skips every later input change.
	 */
	boolean respondToInputChanged = true;
	
	/**
	 * Gray color created lazily by decorateSharedQueries and reused; SWT colors must be disposed,
	 * which handleDispose does.
	 */
	private Color sharedQueryColor = null;
	
	/**
	 * Query name to query string maps, refilled by each expandConnection call before the query
	 * nodes are built.
	 */
	Map<String, String> savedTaskQueries;
	Map<String, String> sharedTaskQueries;
	
	/**
	 * Attributes fetched for each task; the order matches the indexes read in expandQuery.
	 */
	String[] attrsToGet = { 
		"displayname",
		"priority",
		"task_synopsis",
		"release",
		"version",
		"instance",
		"task_description",
		"status",
	};

	/**
	 * Creates a multi-selection task viewer with scroll bars.
	 * @param parent
	 * @param view
	 */
	public CMSTaskViewer(Composite parent, CMSTaskView view) {
		super(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		this.view = view;
	}

	/**
	 * Uses the caller's style bits as given, so multi-selection and scroll bars appear only when
	 * the caller includes them.
	 */
	public CMSTaskViewer(Composite parent, CMSTaskView view, int style) {
		super(parent, style);
		this.view = view;
	}

	/**
	 * Creates a multi-selection task viewer with scroll bars.
	 * @param tree
	 * @param view
	 */
	public CMSTaskViewer(Tree tree, CMSTaskView view) {
		super(tree, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		this.view = view;
	}

	/**
	 * Assumes the widget is a Tree; any other Control fails the cast.
	 */
	public Item[] getSelection(Control widget) {
		return ((Tree) widget).getSelection();
	}
	/**
	 * Returns the view.
	 * @return CMSTaskView
	 */
	public CMSTaskView getView() {
		return view;
	}

	/**
	 * Makes TreeViewer's getParentItem callable from outside the viewer.
	 */
	public Item getParent(Item item) {
		return getParentItem(item);
	}

	protected Item[] getChildren(Item item) {
		return getItems(item);
	}
	/**
	 * Sets the expansion state for a specific node in the task view.
	 */
	public void setExpanded(Item node, boolean expand) {
		super.setExpanded(node, expand);
	}
	/**
	 * Fetches CM data for the expanded node when its children are not loaded yet.
	 */
	public void handleTreeExpand(TreeEvent event) {
		// Events without an item go straight to the default handling, with no fetch and no record
		// in the expanded map.
		TreeItem item = (TreeItem) event.item;
		if (item == null) {
			super.handleTreeExpand(event);
			return;
		}

		CMSViewModel mdl = (CMSViewModel) item.getData();
		boolean fetchcmdata = false;
		// Children count as not yet loaded when the list is null or holds only the one
		// placeholder; a node with real children keeps them, so a second expansion does not query
		// the repository again.
		ArrayList lst = mdl.getChildrenList();
		if (lst == null) {
			fetchcmdata = true;
		} else {
			if (lst.size() == 1) {
				CMSViewModel temp = (CMSViewModel) lst.get(0);
				// 460: dummy placeholder node
				if (temp.getType() == ICMSElement.DUMMY) {
					fetchcmdata = true;
				} else {
					fetchcmdata = false;
				}
			} else {
				fetchcmdata = false;
			}
		}

		int nodetype = mdl.getType();
		if (fetchcmdata == true) {

			// Only task, connection and query nodes have loaders; other types keep their current
			// model and children.
			switch (nodetype) {
				case ICMSElement.TASK :
					mdl = mdl.expandTask();
					break;

				case ICMSElement.CONNECTION :
					mdl = expandConnection(mdl);
					break;
			
				case ICMSElement.TASKQUERY :
					mdl = expandQuery(mdl);
					break;	

				default :
					break;
			}
		}
		
		// In offline mode this returns after any fetch but before the model is stored on the item,
		// before the default expansion and before the node is recorded as expanded.
		if (UIPlugin.preferencenew.WORKOFFLINE) {
			return;
		}

		// The model, possibly rebuilt by a loader, must be on the item before the default
		// expansion so that the child items are built from the freshly fetched nodes.
		item.setData(mdl);
		event.item = item;

		super.handleTreeExpand(event);
		
		// Decoration has to follow super.handleTreeExpand, because the query child items only
		// exist after it.
		if (mdl.getType() == ICMSElement.CONNECTION) {
			decorateSharedQueries(item);
		}	
		
		if (mdl == null) {
			return;
		}
		
		// The upper-case key makes lookups case-insensitive; the stored value keeps the original
		// spelling. handleTreeCollapse removes the same key, and restoreTreeState reads it.
		String fpname = mdl.getFourPartName();
		String upper_fpname = fpname;
		upper_fpname = upper_fpname.toUpperCase();
		view.expandedElementsMap.put(upper_fpname, fpname);
	}
	
	/**
	 * Colors each child query item of an expanded connection: gray (105,105,105) for shared
	 * queries, system black for all others.
	 */
	public void decorateSharedQueries(TreeItem item) {
		Item[] queryItems = item.getItems();
		for (int i = 0; i < queryItems.length; i++) {
			TreeItem chItem = (TreeItem) queryItems[i];
			CMSViewModel chmdl = (CMSViewModel) chItem.getData();
			// The loop stops at the first child with no data, so children after it keep whatever
			// color they had.
			if (chmdl == null)
				return;	
			
			// shared queries are shown in gray, everything else in black
			if (chmdl.getType() == ICMSElement.TASKQUERY && chmdl.getNodeElement().isSharedQuery()) {
				if (sharedQueryColor == null) {
					sharedQueryColor = new Color(null, new RGB(105, 105,
							105));
				}
				chItem.setForeground(sharedQueryColor);
			} else {
				chItem.setForeground(chItem.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			}
		}
	}
	
	/**
	 * Replaces the query node's children with the tasks its query string returns. Every repository
	 * failure logs and reports the error, adds a notification node and returns, so the node is
	 * never left empty. BusyIndicator.showWhile runs the runnable synchronously on the calling
	 * thread, so the children are in place when mdl, the same object passed in, is returned.
	 */
	public CMSViewModel expandQuery(CMSViewModel model) {
		final CMSViewModel mdl = model;
		defaultTaskFound = false;
		final String queryString = model.getNodeElement().getQueryString();
		final String connectionName = model.getConnectionName();
		// Clearing first means that any failure below leaves only the notification node under the
		// query.
		mdl.clearNodes();
		final CMApi finalapi;
		CMApi api = null;
		try {
			api = UIPlugin.getCCMObject(connectionName);
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			mdl
					.addNotificationNode("Cannot retrieve data from Synergy repository.");
			return model;
		}
		finalapi = api;
		String dcmdelim = "";
		try {
			dcmdelim = api.getDCMDelim(connectionName);
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			mdl
					.addNotificationNode("Cannot retrieve data from Synergy repository.");
			return model;
		} catch (BlankPasswordException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			mdl
					.addNotificationNode("Cannot retrieve data from Synergy repository.");
			return model;
		}

		String dbid = "";
		try {
			dbid = api.getDBID(connectionName);
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			mdl
					.addNotificationNode("Cannot retrieve data from Synergy repository.");
			return model;
		} catch (BlankPasswordException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			mdl
					.addNotificationNode("Cannot retrieve data from Synergy repository.");
			return model;
		}

		if (dbid.length() > 0) {
			taskDelimiter = dbid + dcmdelim;
		} else {
			taskDelimiter = "";
		}

		ret = true;
		BusyIndicator.showWhile(null, new Runnable() {
			public void run() {
				try {
					tempDefTask = finalapi.getDefaultTask(connectionName);
					results = finalapi.getCustomTasks(connectionName, attrsToGet, queryString);
				} catch (CmsException e) {
					// Inside the anonymous Runnable, this.getClass() names the anonymous class
					// rather than CMSTaskViewer.
					UIPlugin.logMessage(e.toString(), this.getClass()
							.getName(), Message.ERROR);
					UIPlugin.reportMessage(e.toString(), Message.ERROR);
					mdl
							.addNotificationNode("Cannot retrieve data from Synergy repository.");
					ret = false;
					return;
				} catch (BlankPasswordException e) {
					UIPlugin.logMessage(e.toString(), this.getClass()
							.getName(), Message.ERROR);
					UIPlugin.reportMessage(e.toString(), Message.ERROR);
					mdl
							.addNotificationNode("Cannot retrieve data from Synergy repository.");
					ret = false;
					return;
				}
				// Only the part before the first colon is compared with task names; for example "
				// 42: Fix login " becomes "42".
				if (tempDefTask != null) {
					tempDefTask = tempDefTask.trim();
					int colindex = tempDefTask.indexOf(':');
					if (colindex >= 0) {
						tempDefTask = tempDefTask.substring(0, colindex);
					}
					tempDefTask = tempDefTask.trim();
				}
				defaultTaskFound = false;
				for (int i = 0; i < results.size(); i++) {
					ArrayList sttrlist = (ArrayList)results.get(i);
					String _displayname 		= sttrlist.get(0).toString();
					String _synopsis 			= sttrlist.get(2).toString();
					String _release 			= sttrlist.get(3).toString();
					String _version 			= sttrlist.get(4).toString();
					String _instance 			= sttrlist.get(5).toString();
					String _description 		= sttrlist.get(6).toString();
					String _status 				= sttrlist.get(7).toString();
							
					_displayname = _displayname.trim();
					CMSTask tran = null;
					// A task that cannot be built aborts the whole loop: tasks added before it
					// stay, followed by the notification node, and no "NONE" entry is added.
					try {
						tran = new CMSTask(connectionName, _synopsis, _displayname, _version, _instance, _status, false);
					} catch (CmsException e) {
						UIPlugin.logMessage(e.toString(), this.getClass()
								.getName(), Message.ERROR);
						UIPlugin.reportMessage(e.toString(), Message.ERROR);
						mdl
								.addNotificationNode("Cannot retrieve data from Synergy repository.");
						ret = false;
						return;
					}
					tran.setDescription(_description);
					tran.setRelease(_release);
					if (tempDefTask == null) {
						tempDefTask = "NONE";
					}
					// An exact, case-sensitive match against the trimmed display name marks the
					// task as the default. More than one task can be marked if more than one name
					// matches.
					if (tempDefTask.compareTo(_displayname) == 0) {
						tran.setDefault(true);
						defaultTaskFound = true;
					}
					CMSViewElement tranel = new CMSViewElement(tran);
					CMSViewModel newmdl = new CMSViewModel(tranel);
					// The placeholder child lets the tree show the node as expandable; the first
					// expansion then sees the lone placeholder and calls expandTask.
					newmdl.addDummyNode();
					newmdl.parent = mdl;
					mdl.addElement(newmdl);
				}

				// A "NONE" entry, with no placeholder child, is always appended after the tasks.
				// It becomes the default only when no task matched and the default task is null or
				// "NONE". For example, a default of "42" that matches no row leaves nothing
				// marked.
				CMSTask tran = null;
				try {
					tran = new CMSTask(connectionName, "NONE", "", "",
							"", "", false);
				} catch (CmsException e) {
					UIPlugin.logMessage(e.toString(), this.getClass()
							.getName(), Message.ERROR);
					UIPlugin.reportMessage(e.toString(), Message.ERROR);
					mdl
							.addNotificationNode("Cannot retrieve data from Synergy repository.");
					ret = false;
					return;
				}
				if ((defaultTaskFound == false) && (tempDefTask == null || tempDefTask.equals("NONE"))) {
					tran.setDefault(true);
				}
				CMSViewElement tranel = new CMSViewElement(tran);
				CMSViewModel newmdl = new CMSViewModel(tranel);
				mdl.addElement(newmdl);
			}
		});
		return mdl;
	}
	
	/**
	 * Replaces the connection node's children with one query node per shared query and then one
	 * per saved query. Shared queries come first, and the order within each group follows the
	 * map's iteration order. The setup failures are handled as in expandQuery.
	 */
	public CMSViewModel expandConnection(CMSViewModel model) {
		final CMSViewModel mdl = model;

		defaultTaskFound = false;
		UIPlugin.traceMessage("Expanding connection " + model.getConnectionName(), this.getClass().getName());
		final String connectionName = model.getConnectionName();

		mdl.clearNodes();
		CMApi api = null;
		final CMApi finalapi;		
		try {
			api = UIPlugin.getCCMObject(connectionName);
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			mdl.addNotificationNode("Cannot retrieve data from Synergy repository.");
			return model;
		}	
		finalapi = api;	
		String dcmdelim = "";
		try {
			dcmdelim = api.getDCMDelim(connectionName);
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			mdl.addNotificationNode("Cannot retrieve data from Synergy repository.");
			return model;
		} catch (BlankPasswordException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			mdl.addNotificationNode("Cannot retrieve data from Synergy repository.");
			return model;
		}		
		
		String dbid = "";
		try {
			dbid = api.getDBID(connectionName);
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			mdl.addNotificationNode("Cannot retrieve data from Synergy repository.");
			return model;
		} catch (BlankPasswordException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			mdl.addNotificationNode("Cannot retrieve data from Synergy repository.");
			return model;
		}	
		
		if (dbid.length() > 0) {
			taskDelimiter = dbid + dcmdelim;
		} else {
			taskDelimiter = "";
		}

		ret = true;
		BusyIndicator.showWhile(null, new Runnable() {
			public void run() {
				try {
					savedTaskQueries = finalapi.getAllSavedTaskQueries(connectionName);
					sharedTaskQueries = finalapi.getAllSharedTaskQueries(connectionName);
				} catch (CmsException e) {
					UIPlugin.logMessage(e.toString(),
							this.getClass().getName(), Message.ERROR);
					UIPlugin.reportMessage(e.toString(), Message.ERROR);

					return;
				} catch (BlankPasswordException e) {
					UIPlugin.logMessage(e.toString(),
							this.getClass().getName(), Message.ERROR);
					UIPlugin.reportMessage(e.toString(), Message.ERROR);

					return;
				}

				Iterator it1 = sharedTaskQueries.entrySet().iterator();
				while (it1.hasNext()) {
					Map.Entry pairs = (Map.Entry) it1.next();
					String queryName = (String)pairs.getKey();
					String queryString = (String)pairs.getValue();
					CMSViewModel taskQueryModel = createTaskQuery(connectionName, queryName, queryString, true);
					mdl.addElement(taskQueryModel);
				}
				
				Iterator it2 = savedTaskQueries.entrySet().iterator();
				while (it2.hasNext()) {
					Map.Entry pairs = (Map.Entry) it2.next();
					String queryName = (String)pairs.getKey();
					String queryString = (String)pairs.getValue();
					CMSViewModel taskQueryModel = createTaskQuery(connectionName, queryName, queryString, false);
					mdl.addElement(taskQueryModel);
				}			
			}
		});
		return mdl;
	}
	
	/**
	 * Forgets the expanded state of the collapsed node.
	 */
	protected void handleTreeCollapse(TreeEvent event) {
		Item item = (Item) event.item;
		if (item == null) {
			super.handleTreeCollapse(event);
			return;
		}
		super.handleTreeCollapse(event);

		CMSViewModel mdl = (CMSViewModel) item.getData();
		if (mdl == null) {
			return;
		}

		String fpname = mdl.getFourPartName();
		String upper_fpname = fpname;
		upper_fpname = upper_fpname.toUpperCase();
		view.expandedElementsMap.remove(upper_fpname);
	}

	/**
	 * The color is released on every dispose. With PERSISTTASKVIEW on, the input model and the
	 * expanded map are written out before super.handleDispose, while getInput still returns the
	 * tree's model.
	 */
	protected void handleDispose(DisposeEvent event) {
		if (sharedQueryColor != null) {
			sharedQueryColor.dispose();
			sharedQueryColor = null;
		}

		if (UIPlugin.preferencenew.PERSISTTASKVIEW == false) {
			super.handleDispose(event);
			return;
		}

		// A null input is accepted here; storeTaskData returns without writing.
		CMSViewModel model = (CMSViewModel) getInput();
		storeTaskData(model);

		if (view == null) {
			return;
		}

		storeExpandedState(view.expandedElementsMap);

		super.handleDispose(event);

	}

	/**
	 * Writes the current input model to cmstask.dat on demand, without the expanded-state file.
	 */
	public void saveInput() {
		CMSViewModel model = (CMSViewModel) getInput();
		storeTaskData(model);
	}

	/**
	 * super.inputChanged builds the top-level items first; after that, each top-level item with a
	 * model is checked against the expanded map.
	 */
	protected void inputChanged(Object input, Object oldInput) {
		super.inputChanged(input, oldInput);
		if (UIPlugin.preferencenew.PERSISTTASKVIEW == false) {
			return;
		}
		if (respondToInputChanged == false) {
			return;
		}
		respondToInputChanged = false;	
		HashMap map = view.expandedElementsMap;

		if (map != null) {
			Tree tree = this.getTree();
			if (tree == null) {
				return;
			}
			TreeItem[] items = tree.getItems();
			int len = items.length;

			for (int i = 0; i < len; i++) {
				TreeItem itm = items[i];
				CMSViewModel mdl = (CMSViewModel) itm.getData();
				if (mdl != null) {
					restoreTreeState(map, itm);
				}
			}
		}
	}

	/**
	 * Expands the item one level when its four-part name is in the map, then recurses into its
	 * child items. A descendant is restored only if every ancestor above it was recorded as
	 * expanded.
	 */
	private void restoreTreeState(HashMap map, TreeItem element) {
		if (element == null) {
			return;
		}
		CMSViewModel elementModel = (CMSViewModel) element.getData();
		if (elementModel == null) {
			return;
		}
		String fpname = elementModel.getFourPartName();
		String upper_fpname = fpname;
		upper_fpname = upper_fpname.toUpperCase();

		// Keys are upper-case four-part names and values are the original spellings, so both sides
		// are upper-cased before they are compared.
		String storedfpname = (String) map.get(upper_fpname);
		if (storedfpname == null)
			return;
		storedfpname = storedfpname.toUpperCase();
		if (upper_fpname.compareTo(storedfpname) != 0)
			return;
		// set expanded state of current element
		this.expandToLevel(element.getData(), 1);
		TreeItem[] items = element.getItems();
		if (items == null) {
			return;
		}
		for (int k = 0; k < items.length; k++) {
			restoreTreeState(map, items[k]);
		}

	}

	/**
	 * Serializes the whole model tree with Java serialization to cmstask.dat in the plugin state
	 * location, replacing the earlier file. It writes nothing when offline, when the first child
	 * is the offline notification node, or when data is null. Errors are reported to the user, not
	 * thrown.
	 */
	public void storeTaskData(CMSViewModel data) {
		if (UIPlugin.preferencenew.WORKOFFLINE == true) {
			return;
		}
		ArrayList list = data == null ? null : data.getChildrenList();
		if ((list != null) && (list.size() > 0)) {
			CMSViewModel mdl = (CMSViewModel) list.get(0);
			CMSViewElement el = mdl.getViewElement();
			CMSElement node = (CMSElement) el.getNodeElement();
			if (node.getName().compareTo(
					"You are currently working offline. Click the "
							+ "Work Offline toggle button on the Synergy" +
							" toolbar to return online.") == 0) {
				return;
			}
		}		
		// Returning here, before any stream is opened, leaves an earlier cmstask.dat untouched.
		if ((data == null) && (UIPlugin.preferencenew.WORKOFFLINE == false)) {
			return;
		}
		IPath path = UIPlugin.getDefault().getStateLocation();
		String strDest = path.toString() + File.separator + "cmstask.dat";
		ObjectOutputStream out = null;
		FileOutputStream fos = null;
		try {
			// Opening the FileOutputStream truncates any existing file, so a later write failure
			// can leave an empty or partial file.
			fos = new FileOutputStream(strDest);
			out = new ObjectOutputStream(fos);
		} catch (StreamCorruptedException e) {
			UIPlugin.reportMessage("Cannot store Task state. " + e.toString(),
					Message.ERROR);
			return;
		} catch (FileNotFoundException e) {
			UIPlugin.reportMessage("Cannot store Task state. " + e.toString(),
					Message.ERROR);
			return;
		} catch (IOException e) {
			// Only the ObjectOutputStream constructor can fail after fos is open, because it
			// writes the stream header, so fos is closed here. A FileNotFoundException means no
			// stream was opened.
			JavaUtils.close(fos);
			UIPlugin.reportMessage("Cannot store Task state. " + e.toString(),
					Message.ERROR);
			return;
		}

		if (data != null) {
			try {
				out.writeObject(data);
				// Closing the ObjectOutputStream flushes it and also closes the underlying
				// FileOutputStream.
				out.close();
			} catch (IOException e) {
				JavaUtils.close(out);
				UIPlugin.reportMessage("Cannot store Task state. "
						+ e.toString(), Message.ERROR);
				return;
			}
		}
	}
	
	/**
	 * Serializes the upper-case-name to original-name map to cmstaskexpandedstate.dat in the
	 * plugin state location. Nothing is written when the map is null or when working offline, and
	 * errors are only reported.
	 */
	public void storeExpandedState(HashMap map) {
		if (map == null) {
			return;
		}
		if (UIPlugin.preferencenew.WORKOFFLINE == true) {
			return;
		}

		IPath path = UIPlugin.getDefault().getStateLocation();
		String strDest = path.toString() + File.separator
				+ "cmstaskexpandedstate.dat";
		ObjectOutputStream out = null;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(strDest);
			out = new ObjectOutputStream(fos);
		} catch (StreamCorruptedException e) {
			UIPlugin.reportMessage("Cannot store repository expanded state. "
					+ e.toString(), Message.ERROR);
			return;
		} catch (FileNotFoundException e) {
			UIPlugin.reportMessage("Cannot store repository expanded state. "
					+ e.toString(), Message.ERROR);
			return;
		} catch (IOException e) {
			JavaUtils.close(fos);
			UIPlugin.reportMessage("Cannot store repository expanded state. "
					+ e.toString(), Message.ERROR);
			return;
		}

		if (map != null) {
			try {
				out.writeObject(map);
				out.close();
			} catch (IOException e) {
				JavaUtils.close(out);
				UIPlugin.reportMessage("Cannot store repository expanded state. "
						+ e.toString(), Message.ERROR);
				return;
			}
		}

	}
	
	/**
	 * Wraps a named query in a view model. The model gets a placeholder child when it has no
	 * children list, so the first expansion routes to expandQuery. Returns null after logging when
	 * the CMSTaskQuery cannot be created.
	 */
	public CMSViewModel createTaskQuery(String connectionName, String queryName, String queryString, boolean isShared) {
		CMSViewModel model = null;
		CMSTaskQuery query = null;
		try {
			query = new CMSTaskQuery(connectionName, queryName, queryString, isShared);
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return model;
		}
		CMSViewElement taskQueryViewElement = new CMSViewElement(query);
		model = new CMSViewModel(taskQueryViewElement);
		if (model.getChildrenList() == null)
		{
			model.addDummyNode();
		}
		return model;
	}
}
