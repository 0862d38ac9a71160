/*
 * Shows the registered repository connections, with their change requests, queries and tasks, as a
 * tree inside a workbench view. The constructor registers the instance with UIPlugin and loads the
 * saved expanded-state map; createPartControl then builds the viewer, drag and drop, clipboard
 * actions and extension-defined menu and toolbar actions. It calls initialize, which hangs one
 * node per entry of CorePlugin's connection map under an invisible root model. The refresh methods
 * rebuild a connection's children and re-expand its change request and query nodes. workOffline
 * and returnOnline swap between a single notification node and the rebuilt connection list.
 */
package com.torlavex.synergy.integration.ui.changerequestview;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.common.CMSViewDoubleClickListener;
import com.torlavex.synergy.integration.ui.common.CMSViewModelDragListener;
import com.torlavex.synergy.integration.ui.common.CMSViewModelDropAdapter;
import com.torlavex.synergy.integration.ui.common.CMSViewModelTransfer;
import com.torlavex.synergy.integration.ui.common.CopyCMSViewModelAction;
import com.torlavex.synergy.integration.ui.common.CutCMSViewModelAction;
import com.torlavex.synergy.integration.ui.common.PasteTreeCMSViewModelAction;
import com.torlavex.synergy.integration.ui.model.CMSConnection;
import com.torlavex.synergy.integration.ui.model.CMSViewElement;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.util.Cast;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.part.ViewPart;

/**
 * This class is the entry point of the viewer in the workbench. This viewer
 * basically displays the element in a tree structure.
 */

public class CMSChangeRequestView extends ViewPart implements IMenuListener {
	public static final String VIEW_ID = "com.torlavex.synergy.integration.ui.changerequestview.cmschangerequestview";

	/**
	 * Null until createPartControl runs, so callers reaching the view through UIPlugin before then
	 * must not assume a viewer exists; workOffline checks for this.
	 */
	public CMSChangeRequestViewer viewer;

	/**
	 * Invisible root whose children are connection nodes and notification nodes; created lazily by
	 * initialize or workOffline and replaced by clearView.
	 */
	private CMSViewModel model;

	/**
	 * Prefix of the help context id; createPartControl appends ".changerequest_view".
	 */
	static final String helppluginid = "com.torlavex.synergy.integration.help";

	public boolean processrestore = true;

	/**
	 * Values are ArrayLists of CMSChangeRequestAction from context-menu extensions, visited in
	 * TreeMap key order; reloaded every time the menu is shown.
	 */
	private TreeMap menuMap = null;
	/**
	 * Same layout as menuMap but for toolbar extensions; loaded only once, in createPartControl.
	 */
	private TreeMap toolbarMap = null;

	/**
	 * Read once in the constructor. restoreExpandedState expands a node when this map holds its
	 * upper-cased four-part name as a key and the stored value, upper-cased, equals that key.
	 */
	public HashMap<String, String> expandedElementsMap = null;

	/**
	 * The registration happens before any control exists, which is why viewer may still be null
	 * for early callers.
	 */
	public CMSChangeRequestView() {
		super();
		UIPlugin.setChangeRequestViewInstance(this);
		expandedElementsMap = retrieveChangeRequestExpandedState();
	}

	/*
	 * Adds new menu items to the context menu.
	 */
	public void menuAboutToShow(IMenuManager manager) {
		// createContextMenu sets remove-all-when-shown, so the menu arrives empty and is rebuilt
		// from scratch on every show.
		fillContextMenu(manager);

	}

	/**
	 * This method is responsible to add all opened connections to the viewer.
	 */

	private void initialize() {

		// An existing root is reused, so returning online adds connection nodes to the same root
		// object the viewer already holds.
		if (model == null)
			model = CMSViewModel.createInvisibleNode();

		// Connections are added only when setStatusNode returns true; otherwise the root is simply
		// set as input again.
		if (model.setStatusNode()) // add status notification node..
		{
			HashMap map = CorePlugin.getDefault().getConnectionMap();
			int len = map.size();
			if (len > 0) {
				Iterator it = CorePlugin.getDefault().getConnectionMap()
						.values().iterator();
				while (it.hasNext()) {
					CMSRegisteredConnectionNew connection = (CMSRegisteredConnectionNew) it
							.next();

					CMSViewModel svr = null;

					svr = createConnection(connection);
					// In work-offline mode each connection is still created, but its node is not
					// attached to the root.
					if (svr != null && !UIPlugin.preferencenew.WORKOFFLINE) {
						svr.parent = model;
						model.addElement(svr);
					}

				}
			}
		}

		// Input is set even when nothing was added, so the viewer always reflects the current
		// root.
		viewer.setInput(model);
	}

	/**
	 * Adds the workbench "additions" separator, then every extension action, with a further
	 * separator wherever the upper-cased group changes. Since group starts empty, the first action
	 * always gets one. Example: groups "a", "A", "b" give separator, a, A, separator, b.
	 */
	private void fillContextMenu(IMenuManager manager) {
		int count = 0;

		if (manager == null)
			return;

		// "additions" is the standard workbench slot where contributions registered through
		// registerContextMenu appear.
		manager.add(new Separator("additions"));

		if (menuMap != null)
			menuMap.clear();

		try {
			// On CmsException menuMap keeps its previous, already cleared, contents, so the menu
			// ends up with only the separator.
			menuMap = ContextMenuExtensionLoader.loadExtensionPlugins(this);
		} catch (CmsException e) {
			UIPlugin.traceMessage(e.toString(), this.getClass().getName());
			UIPlugin.logMessage(e.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);

		}

		if (menuMap == null || menuMap.size() == 0)
			return;

		Collection coll = menuMap.values();
		String group = "";

		Iterator it = coll.iterator();
		while (it.hasNext()) {

			ArrayList menulist = (ArrayList) it.next();
			for (int k = 0; k < menulist.size(); k++) {
				CMSChangeRequestAction action = (CMSChangeRequestAction) menulist
						.get(k);
				String localgroup = action.group;
				// Upper-casing makes the group comparison case-insensitive; a null group would
				// throw here.
				localgroup = localgroup.toUpperCase();
				action.setMenuName();
				action.setToolTip();
				action.setImage();

				if (group.compareTo(localgroup) == 0) {
					manager.add(action);
				} else {
					manager.add(new Separator("additions"));
					manager.add(action);
				}

				group = localgroup;

			}

			count++;

		}

	}

	/**
	 * The order matters: the viewer and its providers must exist before initialize calls setInput,
	 * and both extension maps must be loaded before createContextMenu and createToolbar use them.
	 */
	public void createPartControl(Composite parent) {
		viewer = new CMSChangeRequestViewer(parent, this);
		viewer.setContentProvider(new CMSChangeRequestContentProvider());
		viewer.setLabelProvider(new CMSChangeRequestLabelProvider());

		/* enable dnd */
		int ops = DND.DROP_COPY | DND.DROP_MOVE;
		// One transfer type serves both drag and drop, for both copy and move.
		Transfer transfers[] = new Transfer[] { CMSViewModelTransfer
				.getInstance() };
		viewer.addDragSupport(ops, transfers, new CMSViewModelDragListener(
				viewer));
		viewer.addDropSupport(ops, transfers, new CMSViewModelDropAdapter(
				viewer));

		// The Clipboard holds a native resource, so it is disposed together with the tree control.
		final Clipboard clipboard = new Clipboard(getSite().getShell().getDisplay());
		viewer.getControl().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				clipboard.dispose();
			}
		});

		// Routes the workbench Cut, Copy and Paste commands to actions that share this clipboard.
		IActionBars bars = getViewSite().getActionBars();
		bars.setGlobalActionHandler(ActionFactory.CUT.getId(),
				new CutCMSViewModelAction(viewer, clipboard));
		bars.setGlobalActionHandler(ActionFactory.COPY.getId(),
				new CopyCMSViewModelAction(viewer, clipboard));
		bars.setGlobalActionHandler(ActionFactory.PASTE.getId(),
				new PasteTreeCMSViewModelAction(viewer, clipboard));

		/*
		 * get the extension ex.Menu names and images.
		 */
		try {

			// If the context-menu load throws, the toolbar load is skipped and toolbarMap stays
			// null, so createToolbar adds nothing.
			menuMap = ContextMenuExtensionLoader.loadExtensionPlugins(this);
			toolbarMap = ToolbarMenuExtensionLoader.loadExtensionPlugins(this);

		} catch (CmsException e) {
			UIPlugin.traceMessage(e.toString(), this.getClass().getName());
			UIPlugin.logMessage(e.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);

		}

		initialize();

		createContextMenu();
		createToolbar();

		viewer.addDoubleClickListener(new CMSViewDoubleClickListener());

		IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench()
				.getHelpSystem();
		helpSystem.setHelp(viewer.getControl(),
				helppluginid + ".changerequest_view");

	}

	/*
	 * This method is used to build the toolbar buttons
	 */
	private void createToolbar() {

		// Actions are added in map key order, then list order. Toggle actions take their initial
		// checked state from togglestate; other actions keep their default state.
		IToolBarManager mgr = getViewSite().getActionBars()
				.getToolBarManager();

		if (toolbarMap == null || toolbarMap.size() == 0)
			return;

		Collection coll = toolbarMap.values();
		int count = 0;
		Iterator it = coll.iterator();
		while (it.hasNext()) {

			ArrayList toolbarlist = (ArrayList) it.next();
			for (int k = 0; k < toolbarlist.size(); k++) {

				CMSChangeRequestAction action = (CMSChangeRequestAction) toolbarlist
						.get(k);

				String localposition = action.group;
				localposition = localposition.toUpperCase();
				action.setMenuName();
				action.setToolTip();
				action.setImage();

				if (action.toggle) {
					if (action.togglestate) {
						action.setChecked(true);
					} else {
						action.setChecked(false);
					}
				}

				mgr.add(action);
			}

			count++;

		}

	}

	/**
	 * Returns null on CmsException after logging it, adding the "no connection yet" notification
	 * node to the root and re-setting the input, so every caller must handle null. On success, the
	 * new node starts with a dummy child, which refreshConnection later uses to skip untouched
	 * connections.
	 */
	private CMSViewModel createConnection(CMSRegisteredConnectionNew connection) {
		CMSViewModel svr = null;
		CMSConnection con = null;

		try {
			con = new CMSConnection(connection);
		} catch (CmsException e) {

			// show some error...
			UIPlugin.logMessage(
					"Unable to create Connection " + connection.clientHome,
					this.getClass().getName(), Message.ERROR);
			model
					.addNotificationNode("You haven't added a Synergy Connection yet. Use context menu in Synergy Repository View to add a Connection.");
			viewer.setInput(model);
			return svr;
		}
		svr = new CMSViewModel(new CMSViewElement(con));

		if (svr != null) {
			svr.addDummyNode();
		}
		return svr;

	}

	/* add connection to viewer. */
	public void addConnection(CMSRegisteredConnectionNew connection) {
		CMSViewModel svr = createConnection(connection);
		if (svr == null)
			return;
		svr.parent = model;
		model.addElement(svr);

	}

	/*
	 * Create the context menu for this viewer.
	 */
	private void createContextMenu() {

		MenuManager menuMgr = new MenuManager("#CMSChangeRequestContextMenu");
		// Makes the menu empty before each display, so menuAboutToShow rebuilds it every time.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(this);
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// Registration lets other plug-ins contribute to this menu through its "additions" group.
		getSite().registerContextMenu(menuMgr, viewer);
	}

	/**
	 * This method willl be called when the user selects the "Work Offline".
	 * This will clear all the views and show the information message to the
	 * user.
	 */
	public void workOffline() {

		// Nothing happens before createPartControl has built and configured the viewer.
		if (viewer == null || viewer.getContentProvider() == null)
			return;

		if (model == null) 
		    model = CMSViewModel.createInvisibleNode();
		
		// The root is cleared first so that only the offline message is shown.
		model.clearNodes();
		String message = "You are currently working offline. Click the Work Offline toggle button on the Synergy toolbar to return online.";
		model.addNotificationNode(message);
		viewer.setInput(model);

	}

	/**
	 * This method will be called when the user selects the "Return online"
	 */
	public void returnOnline() {

		initialize();

	}

	/**
	 * Reconciles the tree with CorePlugin's connection map. Each registered connection is matched
	 * by exact name against top-level CONNECTION items; on a match, only the default flag is
	 * synced, otherwise the connection is queued and created afterwards. Nodes whose connection
	 * has left the map are not removed here. Requires viewer and model to exist.
	 */
	public void updateConnection() {

		model.setStatusNode();
		HashMap map = CorePlugin.getDefault().getConnectionMap();

		TreeItem[] rootItems = viewer.getTree().getItems();
		Collection col = map.values();
		Iterator it = col.iterator();
		ArrayList<CMSRegisteredConnectionNew> createList = new ArrayList<CMSRegisteredConnectionNew>();
		int i = 0;
		while (it.hasNext()) {
			CMSRegisteredConnectionNew connection = (CMSRegisteredConnectionNew) it
					.next();

			String connectionName = connection.connectionName;
			boolean createconnection = true;
			if (rootItems != null && rootItems.length > 0) {
				for (int count = 0; count < rootItems.length; count++) {
					TreeItem element = rootItems[count];

					if (element != null) {
						CMSViewModel lmodel = (CMSViewModel) element.getData();
						// 260: connection node
						if (lmodel != null
								&& lmodel.getType() == ICMSElement.CONNECTION) {
							if (connectionName.compareTo(lmodel
									.getConnectionName()) == 0) {
								createconnection = false;
								CMSConnection thisConnection = (CMSConnection) lmodel
										.getNodeElement();
								// Only a changed default flag is written back into the item's
								// model and data.
								if (thisConnection!=null && thisConnection.getdefault() != connection.isDefault) {
									thisConnection
											.setdefault(connection.isDefault);
									lmodel.setNodeElement(thisConnection);
									element.setData(lmodel);

								}

								break;

							}
						}
					}
				}
			}

			if (createconnection) {
				createList.add(connection);
			}

			i++;

		}

		// When exactly one connection is registered, the root is cleared before adding, which
		// drops whatever it held, such as the notification node added while no connection existed.
		for (int index = 0; index < createList.size(); index++) {
			if (CorePlugin.getDefault().getConnectionMap().size() == 1) {
				model.clearNodes();
				viewer.setInput(model);
				viewer.refresh(true);
			}

			CMSRegisteredConnectionNew connection = createList
					.get(index);

			CMSViewModel svr = createConnection(connection);
			if (svr != null) {
				model.addElement(svr);
			}

		}
		viewer.refresh(true);

	}

	/**
	 * This method will be called when the user deletes the connection from the
	 * registry
	 * 
	 * @param connectionNameArg
	 */
	public void deleteConnection(String connectionNameArg) {
		// Removes the first CONNECTION child whose name equals the argument, by its counted index
		// j. The loop breaks straight after removing, so the iterator is never advanced over the
		// modified list, which would throw ConcurrentModificationException.
		ArrayList lst = model.getChildrenList();
		Iterator it = lst.iterator();
		int j = 0;

		while (it.hasNext()) {
			CMSViewModel mdl = (CMSViewModel) it.next();
			if (mdl != null) {
				if (mdl.getType() == ICMSElement.CONNECTION) {
					if (connectionNameArg.compareTo(mdl.getName()) == 0) {
						lst.remove(j);
						break;
					}
				}
			}
			j++;
		}

		// When the registry is now empty, the "no connection yet" notification is shown in place
		// of connections.
		if (CorePlugin.getDefault().getConnectionMap().size() < 1) {
			model
					.addNotificationNode("You haven't added a Synergy Connection yet. Use context menu in Synergy Repository View to add a Connection.");

		}
		viewer.refresh(true);
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/**
	 * Reads a serialized HashMap from the plugin's state location and never returns null: any open
	 * or read failure yields an empty map.
	 */
	private HashMap<String, String> retrieveChangeRequestExpandedState() {

		IPath path = UIPlugin.getDefault().getStateLocation();
		String strDest = path.toString() + File.separator
				+ "cmschangerequestexpandedstate.dat";

		HashMap map = null;
		ObjectInputStream in = null;

		try {
			in = new ObjectInputStream(new FileInputStream(strDest));
		} catch (StreamCorruptedException e) {
			map = new HashMap();
			return map;

		} catch (FileNotFoundException e) {
			// On a '/' separator, a missing file is retried under a backslash-joined name.
			// Example: state path /ws/plug gives /ws/plug/cmschangerequestexpandedstate.dat first,
			// then /ws/plug\cmschangerequestexpandedstate.dat.
			if (File.separator.equals("/")) {
				strDest = path.toString()
						+ "\\cmschangerequestexpandedstate.dat";

				try {
					in = new ObjectInputStream(new FileInputStream(strDest));
				} catch (StreamCorruptedException ex) {
					map = new HashMap();
					return map;

				} catch (FileNotFoundException ex) {
					map = new HashMap();
					return map;

				} catch (IOException ex) {
					map = new HashMap();
					return map;

				}
			} else {
				map = new HashMap();
				return map;

			}

		} catch (IOException e) {
			map = new HashMap();
			return map;
		}

		if (in != null) {
			try {
				Object refMap = in.readObject();
				map = (HashMap) Cast.uncheckedCast(refMap);

			} catch (OptionalDataException e) {
				map = new HashMap();
				return map;

			} catch (ClassNotFoundException e) {
				map = new HashMap();
				return map;

			} catch (IOException e) {
				map = new HashMap();
				return map;
			} finally {
				// The stream is closed whether reading succeeds or fails; close errors are
				// ignored.
				try {
					in.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}

		// readObject can return null, which still becomes an empty map.
		if (map == null)
			map = new HashMap();
		return map;
	}

	public CMSChangeRequestViewer getViewer() {
		return viewer;
	}

	public CMSViewModel getModel(){
		
		return model;
	}
	
	/* Refreshes all CMs connections in change request view. */
	public void refreshAll() {

		// Refreshes each top-level CONNECTION item through the TreeItem overload, so expanded
		// state is restored too; a null item ends the whole loop.
		TreeItem[] rootItems = viewer.getTree().getItems();
		if (rootItems != null && rootItems.length > 0) {
			for (int count = 0; count < rootItems.length; count++) {
				TreeItem element = rootItems[count];
				if (element == null)
					return;
				CMSViewModel lmodel = (CMSViewModel) element.getData();
				if (lmodel.getType() == ICMSElement.CONNECTION) {
					refreshConnection(element);
				}

			}

		}

	}

	/* Refreshes CMS connection in change request view. */
	public void refreshConnection(String connection) {

		// Finds the first top-level connection item whose name equals the argument exactly, then
		// delegates to the TreeItem overload.
		TreeItem[] rootItems = viewer.getTree().getItems();
		if (rootItems != null && rootItems.length > 0) {
			TreeItem connectionElement = null;
			for (int count = 0; count < rootItems.length; count++) {
				TreeItem element = rootItems[count];
				if (element == null)
					return;
				CMSViewModel lmodel = (CMSViewModel) element.getData();
				if (lmodel.getType() == ICMSElement.CONNECTION) {
					String name = lmodel.getConnectionName();
					if (connection.compareTo(name) == 0) {
						connectionElement = element;
						break;
					}
				}
			}

			if (connectionElement != null)
				refreshConnection(connectionElement);
		}

	}

	/* Refreshes CMS connection in change request view. */
	public void refreshConnection(TreeItem element) {

		// Rebuilds the connection's children through expandConnection, expands each change request
		// and query child, refreshes the viewer, then re-expands the nodes recorded in
		// expandedElementsMap.
		if (element == null)
			return;

		CMSViewModel lmodel = (CMSViewModel) element.getData();

		if (lmodel == null)
			return;

		if (lmodel.getType() != ICMSElement.CONNECTION)
			return;

		ArrayList<CMSViewModel> list = lmodel.getChildrenList();
		// A connection still holding only its dummy placeholder from createConnection is left
		// alone, so nothing is fetched for it.
		if (list != null && list.size()==1) {
			CMSViewModel chmdl = list.get(0);

			// 460: status notification node
			if (chmdl.getType() == ICMSElement.DUMMY)
			  return;

		}
		
		lmodel.clearNodes();

		// expandConnection returns the model to use from here on, so it is reassigned.
		lmodel = getViewer().expandConnection(lmodel); // now that it has
		// been initialized

		// now initialize all children...
		list = lmodel.getChildrenList();
		// PROBLEM children go through expandCR and CRQUERY children through the viewer's
		// expandQuery; the returned model is stored at the same index. DUMMY and all other types
		// stay unchanged.
		if (list != null && list.size() > 0) {
			for (int k = 0; k < list.size(); k++) {
				CMSViewModel chmdl = list.get(k);
				if (chmdl != null) {

					if (chmdl.getType() == ICMSElement.DUMMY)
						continue;

					// 470: change request, 310: query
					if (chmdl.getType() == ICMSElement.PROBLEM) {
						chmdl = chmdl.expandCR();
					} else if (chmdl.getType() == ICMSElement.CRQUERY) {
						chmdl = getViewer().expandQuery(chmdl);
					} else {
						continue;
					}
					list.set(k, chmdl);// put it back

				}
			}
		}
		// The refresh must come first so that TreeItems exist for the rebuilt children before
		// expansion is restored.
		viewer.refresh(true);

		restoreExpandedState(expandedElementsMap, element);

	}

	/**
	 * Same rebuild as the TreeItem overload, but with no TreeItem to start from, expanded state is
	 * not restored.
	 */
	public void refreshConnection(CMSViewModel lmodel) {

		if (lmodel == null)
			return;

		if (lmodel.getType() != ICMSElement.CONNECTION)
			return;

		ArrayList<CMSViewModel> list = lmodel.getChildrenList();
		if (list != null && list.size()==1) {
			CMSViewModel chmdl = list.get(0);

			if (chmdl.getType() == ICMSElement.DUMMY)
			  return;

		}
		
		lmodel.clearNodes();

		lmodel = getViewer().expandConnection(lmodel); // now that it has
		// been initialized

		// now initialize all children...
		list = lmodel.getChildrenList();
		if (list != null && list.size() > 0) {
			for (int k = 0; k < list.size(); k++) {
				CMSViewModel chmdl = list.get(k);
				if (chmdl != null) {

					if (chmdl.getType() == ICMSElement.DUMMY)
						continue;

					if (chmdl.getType() == ICMSElement.PROBLEM) {
						chmdl = chmdl.expandCR();
					} else if (chmdl.getType() == ICMSElement.CRQUERY) {
						chmdl = getViewer().expandQuery(chmdl);
					} else {
						continue;
					}
					list.set(k, chmdl);// put it back

				}
			}
		}
		viewer.refresh(true);

	}


	/**
	 * Recursive. A node is expanded one level only when its upper-cased four-part name is a key
	 * whose upper-cased value equals it, for example "abc" against the entry "ABC" to "abc". Its
	 * child items, which exist after that expansion, are then visited. The walk stops at any node
	 * not in the map, so its descendants stay collapsed.
	 */
	private void restoreExpandedState(HashMap map, TreeItem element) {
		if (element == null)
			return;

		CMSViewModel elementModel = (CMSViewModel) element.getData();

		if (elementModel == null)
			return;

		String fpname = elementModel.getFourPartName();
		String upper_fpname = fpname;
		upper_fpname = upper_fpname.toUpperCase();
		String storedfpname = (String) map.get(upper_fpname);
		if (storedfpname != null) {
			storedfpname = storedfpname.toUpperCase();
			if (upper_fpname.compareTo(storedfpname) == 0) {
				viewer.expandToLevel(element.getData(), 1);

				TreeItem[] items = element.getItems();
				if (items == null)
					return;

				for (int k = 0; k < items.length; k++) {
					restoreExpandedState(map, items[k]);
				}

			}
		}

	}

	/**
	 * Dispatches on the node type: CONNECTION, CRQUERY, PROBLEM and TASK are refreshed, and other
	 * types do nothing. Only the connection path restores expanded state.
	 */
	public void refreshElement(TreeItem element) {

		if (element == null)
			return;

		CMSViewModel elementModel = (CMSViewModel) element.getData();

		if (elementModel.getType() == ICMSElement.CONNECTION) {
			refreshConnection(element);
		}

		if (elementModel.getType() == ICMSElement.CRQUERY) {
			refreshCRQuery(element);
		}

		if (elementModel.getType() == ICMSElement.PROBLEM) {
			refreshCR(element);
		}

		// 230: task
		if (elementModel.getType() == ICMSElement.TASK) {
			refreshTask(element);
		}

	}

	/**
	 * Model-based dispatch, used where no TreeItem is at hand; a null model is ignored.
	 */
	public void refreshElement(CMSViewModel elementModel) {

		if (elementModel == null)
			return;

		if (elementModel.getType() == ICMSElement.CONNECTION) {
			refreshConnection(elementModel);
		}

		if (elementModel.getType() == ICMSElement.CRQUERY) {
			refreshCRQuery(elementModel);
		}

		if (elementModel.getType() == ICMSElement.PROBLEM) {
			refreshCR(elementModel);
		}

		if (elementModel.getType() == ICMSElement.TASK) {
			refreshTask(elementModel);
		}

	}

	/**
	 * Re-expands the query, stores the returned model back on the item, then refreshes the whole
	 * viewer.
	 */
	public void refreshCRQuery(TreeItem element) {

		CMSViewModel lmodel = (CMSViewModel) element.getData();

		if (lmodel.getType() != ICMSElement.CRQUERY)
			return;

		lmodel = viewer.expandQuery(lmodel);
		element.setData(lmodel);
		viewer.refresh();

	}

	public void refreshCRQuery(CMSViewModel lmodel) {

		if (lmodel.getType() != ICMSElement.CRQUERY)
			return;

		lmodel = viewer.expandQuery(lmodel);
		viewer.refresh();

	}

	/**
	 * Re-runs expandCR on a change request and stores the result on the item before refreshing.
	 */
	public void refreshCR(TreeItem element) {

		CMSViewModel lmodel = (CMSViewModel) element.getData();

		if (lmodel.getType() != ICMSElement.PROBLEM)
			return;

		lmodel = lmodel.expandCR();
		element.setData(lmodel);
		viewer.refresh();

	}

	public void refreshCR(CMSViewModel lmodel) {

		if (lmodel.getType() != ICMSElement.PROBLEM)
			return;

		lmodel = lmodel.expandCR();
		viewer.refresh();

	}

	/**
	 * Re-runs expandTask on a task and stores the result on the item before refreshing.
	 */
	public void refreshTask(TreeItem element) {

		CMSViewModel lmodel = (CMSViewModel) element.getData();

		if (lmodel.getType() != ICMSElement.TASK)
			return;

		lmodel = lmodel.expandTask();
		element.setData(lmodel);
		viewer.refresh();

	}

	public void refreshTask(CMSViewModel lmodel) {

		if (lmodel.getType() != ICMSElement.TASK)
			return;

		lmodel = lmodel.expandTask();
		viewer.refresh();

	}

	/**
	 * Replaces the root with a fresh empty node without calling setInput, so the viewer keeps its
	 * old input until initialize or workOffline sets the new root.
	 */
	public void clearView() {
		model = null;
		model = CMSViewModel.createInvisibleNode();
		model.clearNodes();

	}

}
