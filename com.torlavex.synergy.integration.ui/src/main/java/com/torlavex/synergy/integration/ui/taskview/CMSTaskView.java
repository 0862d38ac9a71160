/*
 * Shows registered connections, their task queries and tasks as a tree in a workbench view, and
 * keeps that tree in step with the core plugin's connection map. The constructor registers the
 * view with UIPlugin and loads the saved expanded state. createPartControl builds the viewer, drag
 * and drop, clipboard actions and the extension-loaded menu and toolbar. It then calls initialize,
 * which fills the shared model either from the serialized task file or by wrapping each registered
 * connection. The refresh methods rebuild connection, query and task nodes, then re-expand nodes
 * whose upper-cased four part names are keys in expandedElementsMap.
 */
package com.torlavex.synergy.integration.ui.taskview;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.common.CMSDoubleClickListener;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.part.ViewPart;

/**
 *
 * This class is a view in the Eclipse IDE which is responsible for displaying the Task View.
 *
 */
public class CMSTaskView extends ViewPart implements IMenuListener {

	/**
	 * The ID used to identify this view.
	 */
	public static final String VIEW_ID = "com.torlavex.synergy.integration.ui.taskview.cmstaskview";

	/**
	 * Prefix for the F1 help context id; createPartControl appends ".task_view" to it.
	 */
	static final String helppluginid="com.torlavex.synergy.integration.help";

	public boolean processrestore = true;

	/**
	 * TreeMap whose values are ArrayLists of CMSTaskAction, loaded from extensions. Values are
	 * walked in key order, so that order decides how actions are grouped. fillContextMenu clears
	 * and reloads it every time the menu opens.
	 */
	private TreeMap menuMap = null;

	/**
	 * Same shape as menuMap but read only once, by createToolbar; it stays null if extension
	 * loading threw.
	 */
	private TreeMap toolbarMap = null;

	/**
	 * The map of the list of expanded elements in the CMS Task View
	 */
	public HashMap<String,String> expandedElementsMap = null;

	/**
	 * The model used to present data in the tree viewer.
	 */
	private CMSViewModel model;

	/**
	 * Reset to true at the start of every initialize call and cleared only when persisted data was
	 * read. While true, or while model is null, the root is rebuilt from the connection map.
	 */
	boolean reInitialize = true;

	/**
	 * The standard view constructor.
	 */
	public CMSTaskView() {
		// Runs before createPartControl, so anyone reaching the view through UIPlugin at this
		// point finds viewer still null.
		UIPlugin.setTaskViewInstance(this);
		// Any read or deserialization failure yields an empty map rather than null, so later
		// map.get calls need no null check.
		expandedElementsMap =  retrieveTaskExpandedState();
	}

	/**
	 * The overridden method in the base class.
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(Composite)
	 */
	public void createPartControl(Composite parent) {

		// Contrust a tree viewer.
		viewer = new CMSTaskViewer(parent,this);

		// The content provider turns CMSViewModel nodes into tree children and the label provider
		// renders them.
		viewer.setContentProvider(new CMSTaskContentProvider());
		viewer.setLabelProvider(new CMSTaskLabelProvider());

		// Drag and Drop is enabled for copy and move operations
		int ops = DND.DROP_COPY | DND.DROP_MOVE;
	    // Drags carry only CMSViewModelTransfer data, for both copy and move, so nodes can be
	    // dropped within this tree.
	    Transfer[] transfers = new Transfer[] {CMSViewModelTransfer.getInstance()};
	    viewer.addDragSupport(ops, transfers, new CMSViewModelDragListener(viewer));
		viewer.addDropSupport(ops, transfers, new CMSViewModelDropAdapter(viewer));

		// Create the clipboard and initialize the global action handlers.
		// These will be responsible for clipboard operations on nodes.
		clipboard = new Clipboard(getSite().getShell().getDisplay());
		// Installing global handlers makes the workbench Cut, Copy and Paste commands act on this
		// view while it is active. All three share one clipboard, which dispose releases.
		IActionBars bars = getViewSite().getActionBars();
		bars.setGlobalActionHandler(ActionFactory.CUT.getId(), new CutCMSViewModelAction(viewer, clipboard));
		bars.setGlobalActionHandler(ActionFactory.COPY.getId(), new CopyCMSViewModelAction(viewer, clipboard));
		bars.setGlobalActionHandler(ActionFactory.PASTE.getId(), new PasteTreeCMSViewModelAction(viewer, clipboard));

		// Load in the context menu and toolbar extensions to the CMS Task View
		try {
			// A CmsException from the first loader also skips the second, so both maps stay null.
			// The error is traced, logged and shown to the user, and the view still opens without
			// extension actions.
			menuMap = ContextMenuExtensionLoader.loadExtensionPlugins(this);
			toolbarMap = ToolbarMenuExtensionLoader.loadExtensionPlugins(this);
		} catch (CmsException e) {
			UIPlugin.traceMessage(e.toString(),this.getClass().getName());
			UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
			UIPlugin.reportMessage(e.toString(),Message.ERROR);
		}

		// Must come after the viewer exists, because initialize hands the model to viewer.setInput
		// and walks the resulting tree items.
		initialize();

		// Create the context menu.
		createContextMenu();

		// Create the toolbar
		createToolbar();

		// Handle double clicks on nodes.
		viewer.addDoubleClickListener(new CMSDoubleClickListener());

		// Hook F1 action for help
		IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
		helpSystem.setHelp(viewer.getControl(),helppluginid+".task_view");

	}

	/**
	 * Initializes data for the viewer.
	 */
	private void initialize() {
		// The persisted path is taken only when persistence is on and the view is online. If
		// retrieveTaskData returns null, reInitialize is false but model is null, so the rebuild
		// below still happens.
		reInitialize = true;
		if (UIPlugin.preferencenew.PERSISTTASKVIEW)
		{
			if (!UIPlugin.preferencenew.WORKOFFLINE)
			{
				model = retrieveTaskData();
				expandedElementsMap =  retrieveTaskExpandedState();
				reInitialize = false;
			}
		}

		// Example: with persistence off, reInitialize stays true, so the root is always rebuilt
		// from the live connection map.
		if (model == null || reInitialize)
		{
			// A fresh invisible root is created and emptied. Connections are added only when
			// setStatusNode returns true.
			model = CMSViewModel.createInvisibleNode();
			if (model != null)
				model.clearNodes();
			if (model.setStatusNode()) {
				HashMap map = CorePlugin.getDefault().getConnectionMap();
				int len = map.size();
				if (len > 0) {
					Iterator it = CorePlugin.getDefault().getConnectionMap().values().iterator();
					while (it.hasNext()) {
						CMSRegisteredConnectionNew connection = (CMSRegisteredConnectionNew) it.next();
						CMSViewModel svr = null;
						svr = createConnection(connection);
						// When offline, createConnection still runs for each connection but its
						// node is discarded, so the root keeps only what setStatusNode and any
						// failure notices added. A failed connection returns null and is skipped.
						if (svr == null || UIPlugin.preferencenew.WORKOFFLINE)
							continue;
						svr.parent = model;
						model.addElement(svr);
					}
				}
			}
		}
		// Input must be set before expansion is restored, since restoreExpandedState walks
		// TreeItems that only exist once the viewer has its input.
		viewer.setInput(model);
		if (UIPlugin.preferencenew.PERSISTTASKVIEW)
		{
			// Only the root items are visited here; restoreExpandedState recurses into the
			// children of each node it expands.
			TreeItem[] rootItems = viewer.getTree().getItems();
			for(int k = 0; k < rootItems.length; k++) {
				restoreExpandedState(expandedElementsMap,rootItems[k]);
			}
		}
	}

	/**
	 * Wraps a registered connection in a CMSConnection node with a dummy child. refreshConnection
	 * later reads a lone dummy child as "not yet expanded". If CMSConnection throws, the error is
	 * logged, a notice node is added to the root, the input is reset and null is returned. The
	 * caller must set parent and add the node itself.
	 */
	public CMSViewModel createConnection(CMSRegisteredConnectionNew connection) {
		CMSViewModel svr = null;
		CMSConnection con = null;
		try {
			con = new CMSConnection(connection);
		} catch (CmsException e) {
			UIPlugin.logMessage("Unable to create Connection " + connection.clientHome,this.getClass().getName(),Message.ERROR);
			model.addNotificationNode("You haven't added a Synergy Connection yet. Use context menu in Synergy Repository View to add a Connection.");
			viewer.setInput(model);
			return svr;
		}
		svr = new CMSViewModel(new CMSViewElement(con));
		if (svr != null)
			svr.addDummyNode();
		return svr;
	}

	/**
	 * Appends the new connection node under the root but does not refresh the viewer; a null node
	 * from a failed creation is ignored.
	 */
	public void addConnection(CMSRegisteredConnectionNew connection) {
		CMSViewModel svr =  createConnection(connection);
		if (svr == null)
			return;
		svr.parent = model;
		model.addElement(svr);
	}

	/**
	 * The implemented method directs focus to the tree view.
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/**
	 * Releases the clipboard created for this view.
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	public void dispose() {
		// clipboard is null if createPartControl never ran.
		if (clipboard != null)
			clipboard.dispose();
		super.dispose();
	}

	/**
	 * Create the toolbar elements.
	 *
	 */
	private void createToolbar() {
		IToolBarManager mgr = getViewSite().getActionBars().getToolBarManager();

		// Returns with an empty toolbar when extension loading failed or found no toolbar actions.
		if (toolbarMap == null || toolbarMap.size() == 0)
			return;

		Collection coll = toolbarMap.values();
		Iterator it = coll.iterator();
		int j = 0;
		while (it.hasNext()) {
			ArrayList toolbarlist = (ArrayList) it.next();
			for (int k = 0; k < toolbarlist.size(); k++) {
				CMSTaskAction action = (CMSTaskAction) toolbarlist.get(k);
				String localposition = action.group;
				localposition = localposition.toUpperCase();
				// Label, tooltip and image are set on every action before it is added to the
				// toolbar.
				action.setMenuName();
				action.setToolTip();
				action.setImage();
				// For toggle actions, the initial checked state mirrors togglestate.
				if (action.toggle)
				{
					if (action.togglestate)
						action.setChecked(true);
					else
						action.setChecked(false);
				}
				mgr.add(action);
			}
			j++;
		}
	}

	/**
	 * Create the context menu.
	 */
	private void createContextMenu() {
		// Create Menu Manager
		MenuManager menuMgr = new MenuManager("#CMSTaskContextMenu");
		// With remove-all-when-shown, the menu is emptied before each display, so menuAboutToShow
		// rebuilds it every time it opens.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(this);

		// Create menu for the tree view.
    	 Menu menu = menuMgr.createContextMenu(viewer.getControl());
    	 // Set menu to the viewer control
    	 viewer.getControl().setMenu(menu);
		 // Register menu with the site.
		 getSite().registerContextMenu(menuMgr, viewer);
	}

	/**
	 * The implemented method of the base class IMenuListener.
	 * @see org.eclipse.jface.action.IMenuListener#menuAboutToShow(IMenuManager)
	 */
	public void menuAboutToShow(IMenuManager manager) {
		// Called on every menu display because of setRemoveAllWhenShown; it rebuilds the whole
		// menu each time.
		fillContextMenu(manager);

	}

	/**
	 * Create the contents of the context menu.
	 *
	 * @param manager Menu manager for the CMS context menu.
	 */
	private void fillContextMenu(IMenuManager manager) {
		// No menu manager to fill.
		if (manager == null)
			return;

		// The "additions" separator gives contributions registered through registerContextMenu a
		// place in the menu.
		manager.add(new Separator("additions"));

		// The old map is cleared first. If the reload then throws, menuMap is that emptied map,
		// and the size check below returns.
		if (menuMap != null) {
				menuMap.clear();
		}

		try
		{
			menuMap = ContextMenuExtensionLoader.loadExtensionPlugins(this);
		} catch (CmsException e) {
			UIPlugin.traceMessage(e.toString(),this.getClass().getName());
			UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
			UIPlugin.reportMessage(e.toString(),Message.ERROR);
		}

		if (menuMap == null || menuMap.size() == 0)
			return;

		Collection coll = menuMap.values();
		// group starts empty, so a separator goes before the first action whose upper-cased group
		// is not empty. Example: groups a, A, b give separator, a, A, separator, b. Only
		// consecutive actions are merged, so a later return to group A adds another separator.
		String group = "";
		Iterator it = coll.iterator();
		int j = 0;
		while (it.hasNext()) {
			ArrayList menulist = (ArrayList) it.next();
			for (int k = 0; k < menulist.size(); k++) {
				CMSTaskAction action = (CMSTaskAction) menulist.get(k);
				String localgroup = action.group;
				localgroup = localgroup.toUpperCase();
				action.setMenuName();
				action.setToolTip();
				action.setImage();
				if (group.compareTo(localgroup) == 0)
					manager.add(action);
				else
				{
					manager.add(new Separator("additions"));
					manager.add(action);
				}
				group = localgroup;
			}
			j++;
		}

	}

	/**
	 * Reconciles the connection map with the root tree items. Each registered connection is
	 * matched by exact connectionName against root CONNECTION nodes. A match only has its default
	 * flag synced, and a miss is queued for creation. Connections no longer in the map are not
	 * removed here; deleteConnection does that.
	 */
	public void updateConnection() {

		model.setStatusNode();
		TreeItem[] rootItems = viewer.getTree().getItems();
		HashMap map = CorePlugin.getDefault().getConnectionMap();
		Collection col = map.values();
		Iterator it = col.iterator();
		int i = 0;
		ArrayList<CMSRegisteredConnectionNew>  createList = new ArrayList<CMSRegisteredConnectionNew> ();
		while(it.hasNext()) {
			CMSRegisteredConnectionNew connection = (CMSRegisteredConnectionNew)it.next();
			String connectionName = connection.connectionName;
			boolean createconnection = true;
			if (rootItems != null && rootItems.length > 0) {
				CMSViewModel lmodel = null;
				for(int count = 0; count < rootItems.length; count++) {
					TreeItem element = rootItems[count];
					if (element == null)
						continue;
					lmodel = (CMSViewModel) element.getData();
					if (lmodel == null)
						continue;
					if (lmodel.getType() == ICMSElement.CONNECTION) {
						if (connectionName.compareTo(lmodel.getConnectionName()) == 0) {
							createconnection = false;
							CMSConnection thisConnection = (CMSConnection)lmodel.getNodeElement();
							// The default flag is copied onto the existing node only when it
							// differs from the registered connection's.
							if (thisConnection != null && (thisConnection.getdefault() != connection.isDefault)) {
								thisConnection.setdefault(connection.isDefault);
								lmodel.setNodeElement(thisConnection);
								element.setData(lmodel);
							}
							break;

						}
					}
				}
			}
			if (createconnection) {
				createList.add(connection);
			}
			i++;
		}
		int createIndex = 0;
		for (createIndex = 0; createIndex < createList.size(); createIndex++) {
			// Only when the map holds exactly one connection, the root is cleared first, dropping
			// any notice such as the "no connection yet" message. createList is drawn from the
			// map, so in that case at most one connection is queued.
			if (CorePlugin.getDefault().getConnectionMap().size() == 1) {
				model.clearNodes();
				viewer.setInput(model);
				viewer.refresh(true);
			}
			CMSRegisteredConnectionNew connection = createList.get(createIndex);
			CMSViewModel svr =  createConnection(connection);
			if (svr == null)
				continue;
			// Failed creations return null and are skipped; the rest are appended to the root
			// before the single refresh below.
			model.addElement(svr);
		}
		viewer.refresh(true);
	}

	/**
	 * Removes the first root child of type CONNECTION whose getName equals the argument exactly.
	 * Removing by index and breaking at once means the iterator is never advanced after the list
	 * changes. The notice is added only if the connection map is already empty when this runs.
	 */
	public void deleteConnection(String connectionNameArg) {
		ArrayList lst = model.getChildrenList();
		Iterator it = lst.iterator();
		int j = 0;
		while(it.hasNext()) {
			CMSViewModel mdl = (CMSViewModel)it.next();
			if (mdl != null && mdl.getType() == ICMSElement.CONNECTION) {
				if (connectionNameArg.compareTo(mdl.getName()) == 0) {

					lst.remove(j);
					break;
				}
			}
			j++;
		}
		// Example: once the last connection is gone from the map, its size is 0, so the "no
		// connection yet" notice is added to the root.
		if (CorePlugin.getDefault().getConnectionMap().size() < 1) {
			model.addNotificationNode("You haven't added a Synergy Connection yet. Use context menu in Synergy Repository View to add a Connection.");
		}
		viewer.refresh(true);
	}

	/**
	 * Calls refreshConnection on each root item of type CONNECTION, stopping at the first null
	 * item.
	 */
	public void refreshAll() {
		TreeItem[] rootItems = viewer.getTree().getItems();
		CMSViewModel lmodel = null;
		if (rootItems != null && rootItems.length > 0) {
			for(int count = 0; count < rootItems.length; count++) {
				TreeItem element = rootItems[count];
				if (element == null)
					return;
				lmodel = (CMSViewModel)element.getData();
				if (lmodel.getType() == ICMSElement.CONNECTION) {
					refreshConnection(element);
				}
			}
		}
		else
			return;
	}

	/**
	 * The tree viewer based on the specific data model.
	 */
	public CMSTaskViewer viewer;

	/**
	 * The clipboard shared by the cut, copy and paste actions.
	 */
	private Clipboard clipboard;

	/**
	 * Returns the viewer.
	 * @return CMSTaskViewer
	 */
	public CMSTaskViewer getViewer() {
		return viewer;
	}

	/**
	 * Returns the model that the viewer is based on.
	 * @return CMSViewModel
	 */
	public CMSViewModel getModel() {
		return model;
	}

	/**
	 * Refresh the specified connection
	 * @param connection name of the connection to refresh
	 */
	public void refreshConnection(String connection) {
		// Offline, nothing is refreshed.
		if (UIPlugin.preferencenew.WORKOFFLINE)
			return;
		TreeItem[] rootItems = viewer.getTree().getItems();
		CMSViewModel lmodel = null;
		if (rootItems != null && rootItems.length > 0) {
			TreeItem connectionElement = null;
			for(int count = 0; count < rootItems.length; count++) {
				TreeItem element = rootItems[count];
				if (element == null)
					return;
				lmodel = (CMSViewModel)element.getData();
				if (lmodel.getType() == ICMSElement.CONNECTION) {
					String name = lmodel.getConnectionName();
					// The exact-match comparison picks the first root connection with that name.
					// If none matches, nothing happens.
					if (connection.compareTo(name) == 0)
					{
						connectionElement = element;
						break;
					}
				}
			}
			if (connectionElement != null)
				refreshConnection(connectionElement);
		}
		else
			return;

	}

	/**
	 * Attempt to expand a given node the element specified by the element argument,
	 * which must be a connection type
	 */
	public void refreshConnection(TreeItem element) {
		// Returns without change if offline, if the item or its data is null, or if the node is
		// not a connection.
		if (UIPlugin.preferencenew.WORKOFFLINE)
			return;
		if (element == null)
			return;
		CMSViewModel lmodel = (CMSViewModel)element.getData();
		if (lmodel == null)
			return;
		if (lmodel.getType() != ICMSElement.CONNECTION)
			return;
		ArrayList list = lmodel.getChildrenList();
		// A connection whose only child is the dummy has never been expanded, so it is left as is
		// and not fetched.
		if (list != null && list.size() == 1) {
			CMSViewModel chmdl = (CMSViewModel)list.get(0);
			if (chmdl.getType() == ICMSElement.DUMMY)
				return;
		}
		// The children are cleared, then expandConnection repopulates them, and its returned node
		// is used from here on.
		lmodel.clearNodes();
		lmodel = getViewer().expandConnection(lmodel);
		list = lmodel.getChildrenList();
		if (list != null && list.size() > 0)
		{
			for(int k = 0; k < list.size(); k++)
			{
				CMSViewModel chmdl = (CMSViewModel)list.get(k);
				if (chmdl == null)
						continue;
				if (chmdl.getType() == ICMSElement.DUMMY)
						continue;
				// Only task queries recorded in expandedElementsMap are expanded again, and each
				// TASK child under them is expanded too, so their contents are fetched before the
				// refresh.
				if (chmdl.getType() == ICMSElement.TASKQUERY) {
					// Re-expand queries that were expanded before, along with their tasks
					if (expandedElementsMap.get(chmdl.getFourPartName().toUpperCase()) != null) {
						getViewer().expandQuery(chmdl);
						ArrayList<CMSViewModel> taskList = chmdl.getChildrenList();
						for (int i = 0; i < taskList.size(); i++) {
							CMSViewModel taskmdl = taskList.get(i);
							if (taskmdl == null)
								continue;
							if (taskmdl.getType() == ICMSElement.DUMMY)
								continue;
							if (taskmdl.getType() == ICMSElement.TASK)
								taskmdl = taskmdl.expandTask();
						}
						// Puts the query node back at the same index after its children were
						// rebuilt.
						list.set(k, chmdl);
					}
				}
			}
		}
		// The refresh creates TreeItems for the new nodes, which restoreExpandedState needs in
		// order to walk and expand them.
		viewer.refresh(true);
		restoreExpandedState(expandedElementsMap,element);
	}

	/**
	 * Attempt to expand a given node the element specified by the element argument,
	 * which must be a task type
	 */
	public void refreshTask(TreeItem element) {

		// The item and its data must be non-null. Nodes other than TASK are ignored, and the node
		// returned by expandTask replaces the item's data.
		CMSViewModel lmodel = (CMSViewModel)element.getData();
		if (lmodel.getType() != ICMSElement.TASK)
			return;
		lmodel = lmodel.expandTask();
		element.setData(lmodel);
		viewer.refresh();
	}

	/**
	 * Attempt to expand the node specified by the model argument,
	 * which must be a task type
	 */
	public void refreshTask(CMSViewModel lmodel) {

		// Same as the TreeItem overload but acts on the node directly; lmodel must not be null.
		if (lmodel.getType() != ICMSElement.TASK)
			return;
		lmodel = lmodel.expandTask();
		viewer.refresh();
	}

	/**
	 * Attempt to expand a given node the element specified by the element argument,
	 * which must be a query type
	 */
	public void refreshQuery(TreeItem element) {

		// Non-query nodes are ignored. The viewer's expandQuery fills the node's children, and the
		// node is stored back on the item before refreshing.
		CMSViewModel lmodel = (CMSViewModel)element.getData();
		if (lmodel.getType() != ICMSElement.TASKQUERY)
			return;

		viewer.expandQuery(lmodel);
		element.setData(lmodel);
		viewer.refresh();
	}

	/**
	 * Attempt to expand the node specified by the model argument,
	 * which must be a query type
	 */
	public void refreshQuery(CMSViewModel lmodel) {

		// Like the TreeItem overload; lmodel must not be null.
		if (lmodel.getType() != ICMSElement.TASKQUERY)
			return;

		viewer.expandQuery(lmodel);
		viewer.refresh();
	}

	/**
	 * Expands the element and its descendants whose upper-cased four part names are stored in the map.
	 * @param map stored expanded state, keyed by upper-cased four part name
	 */
	private void restoreExpandedState(HashMap map,TreeItem element) {

		// A node counts as expanded only if its upper-cased four part name is a key and the stored
		// value, upper-cased, equals that key. Example: name "abc" gives key "ABC", and a stored
		// value of "abc" matches. Recursion stops at the first node that does not match, so the
		// descendants of a collapsed node are never visited.
		if (element == null)
			return;

		CMSViewModel elementModel = (CMSViewModel) element.getData();
		if (elementModel == null)
			return;
		String fpname = elementModel.getFourPartName();
		String upper_fpname = fpname;
		upper_fpname = upper_fpname.toUpperCase();
		String  storedfpname = (String)map.get(upper_fpname);
		if (storedfpname == null)
			return;
		storedfpname =  storedfpname.toUpperCase();
		if ((upper_fpname.compareTo(storedfpname) != 0))
			return;
		else
		{
			// Expanding one level creates the child TreeItems that getItems returns for the
			// recursion.
			viewer.expandToLevel(element.getData(),1);
			TreeItem[] items = element.getItems();
			if (items == null)
				return;
			for(int k = 0; k < items.length; k++) {
				restoreExpandedState(map, items[k]);
			}
		}
	}

	/**
	 * Does nothing until the viewer and its content provider exist. With persistence on, the model
	 * and expanded map are handed to the viewer's store methods before the tree is replaced by a
	 * single offline notice.
	 */
	public void workOffline() {
		if (viewer == null || viewer.getContentProvider() == null)
			return;
		if (model == null)
			model = CMSViewModel.createInvisibleNode();

		if (UIPlugin.preferencenew.PERSISTTASKVIEW)
		{
			viewer.storeTaskData(model);
			viewer.storeExpandedState(expandedElementsMap);
		}

		model.clearNodes();
		model.addNotificationNode("You are currently working offline. Click the Work Offline toggle button on the Synergy toolbar" + " to return online.");
		viewer.setInput(model);
	}

	/**
	 * initialize reloads persisted data when persistence is on and the view is now online;
	 * otherwise it rebuilds the tree from the connection map.
	 */
	public void returnOnline() {
		initialize();
	}

	/**
	 * Dispatches on the node type; the checks are independent, but a node has one type, so at most
	 * one refresh runs. Non-null data is required.
	 */
	public void refreshElement(TreeItem element) {
		if (element == null)
			return;

		CMSViewModel elementModel = (CMSViewModel) element.getData();
		if (elementModel.getType() == ICMSElement.CONNECTION) {
			refreshConnection(element);
		}
		if (elementModel.getType() == ICMSElement.TASKQUERY) {
			refreshQuery(element);
		}
		if (elementModel.getType() == ICMSElement.TASK) {
			refreshTask(element);
		}
	}


   	/**
   	 * Deserializes the root CMSViewModel from cmstask.dat in the plugin's state location. Any
   	 * open, read or class-loading failure, including NoClassDefFoundError, returns null, which
   	 * makes initialize rebuild from the connection map. The stream is closed in finally, and close
   	 * errors are ignored.
   	 */
   	private CMSViewModel retrieveTaskData() {

		// Retrieve and populate the model.
		CMSViewModel storedmodel = null;
		String strDest;

		IPath path = UIPlugin.getDefault().getStateLocation();

		strDest = path.toString() + File.separator + "cmstask.dat";

		ObjectInputStream in = null;
		try
		{
			in = new ObjectInputStream(new FileInputStream(strDest));
		}catch (StreamCorruptedException e) {
			return null;
		}catch(FileNotFoundException e) {
			// When the separator is not "/", a missing file returns null. When it is "/", the open
			// is retried with a backslash-joined path, and any failure there also returns null.
			if (!File.separator.equals("/"))
				return null;
			else {
				// Retry with a backslash-separated path
				strDest = path.toString() + "\\cmstask.dat";
				try {
					in = new ObjectInputStream(new FileInputStream(strDest));
				}catch (StreamCorruptedException e1) {
					return null;
				}catch(FileNotFoundException e1) {
					return null;
				} catch (IOException e1) {
					return null;
				}
			}
		} catch (IOException e) {
			return null;
		}

		if (in != null)
		{
			try {
				storedmodel = (CMSViewModel) in.readObject();
			} catch (OptionalDataException e) {
				return null;
			} catch (ClassNotFoundException e) {
				return null;
			} catch (IOException e) {
				return null;
			} catch (NoClassDefFoundError e) {
				return null;
			} finally {
				try {
					in.close();
				} catch (IOException ioe) {
				}
			}
		}

		return storedmodel;
   	}

   	/**
   	 * Deserializes the expanded-state map from cmstaskexpandedstate.dat using the same backslash
   	 * retry as retrieveTaskData. Every failure path returns a new empty map, so the result is
   	 * never null.
   	 */
   	@SuppressWarnings("unchecked")
	private HashMap<String,String> retrieveTaskExpandedState() {

		IPath path = UIPlugin.getDefault().getStateLocation();

		String strDest = path.toString() + File.separator + "cmstaskexpandedstate.dat";

		ObjectInputStream in = null;
		HashMap<String,String> map = null;

		try {
			in = new ObjectInputStream(new FileInputStream(strDest));
		} catch (StreamCorruptedException e) {
			map = new HashMap<String,String>();
			return map;
		} catch(FileNotFoundException e) {
			if (!File.separator.equals("/"))
			{
				map = new HashMap<String,String>();
				return map;
			} else {
				// Retry with a backslash-separated path
				strDest = path.toString() + "\\cmstaskexpandedstate.dat";
				try {
					in = new ObjectInputStream(new FileInputStream(strDest));
				} catch (StreamCorruptedException e1) {
					map = new HashMap<String,String>();
					return map;
				} catch(FileNotFoundException e1) {
					map = new HashMap<String,String>();
					return map;
				} catch (IOException e1) {
					map = new HashMap<String,String>();
					return map;
				}
			}
		} catch (IOException e) {
			map = new HashMap<String,String>();
			return map;
		}

		if (in != null)
		{
			try {

				// Cast.uncheckedCast lets the raw object be typed as HashMap<String,String>;
				// generic types are not checked at run time.
				map = (HashMap<String,String>) Cast.uncheckedCast(in.readObject());
			} catch (OptionalDataException e) {
				map = new HashMap<String,String>();
				return map;
			} catch (ClassNotFoundException e) {
				map = new HashMap<String,String>();
				return map;
			} catch (IOException e) {
				map = new HashMap<String,String>();
				return map;
			} finally {
				try {
					in.close();
				} catch (IOException ioe) {
				}
			}
		}

		// readObject can return null if null was written, so this falls back to an empty map.
		if (map == null)
			map = new HashMap<String,String>();

		return map;
   	}

}
