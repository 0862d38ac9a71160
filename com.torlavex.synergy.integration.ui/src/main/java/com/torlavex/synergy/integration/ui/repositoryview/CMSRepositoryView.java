/*
 * Shows Synergy connections as an Eclipse tree view in which each connection node carries six
 * fixed project-query children. The tree is either rebuilt from the core plugin's connection map
 * or restored from serialized files in the plugin state location. A shared map of upper-cased
 * four-part names records which nodes were expanded, and every refresh path re-runs the affected
 * queries and then walks the tree to re-open those nodes. The context menu and toolbar are filled
 * from extension loaders, and offline mode swaps the tree for a single notification node.
 */
package com.torlavex.synergy.integration.ui.repositoryview;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.common.CMSViewDoubleClickListener;
import com.torlavex.synergy.integration.ui.model.CMSConnection;
import com.torlavex.synergy.integration.ui.model.CMSProjectQuery;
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
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.part.ViewPart;

/**
 * View part that owns the viewer, the root model and the expanded-state map; it listens to its own
 * context menu so the menu is rebuilt each time it opens.
 */
public class CMSRepositoryView extends ViewPart implements IMenuListener
{

	public static final String VIEW_ID						= "com.torlavex.synergy.integration.ui.repositoryview.cmsrepositoryview";
	 
	/**
	 * Created in createPartControl, so it is null until then; workOffline checks for that, while
	 * most other methods assume it exists.
	 */
	public CMSRepositoryViewer viewer								= null;
    private CMSViewModel		model                       = null;
	public boolean				processrestore				= true;
    /**
     * Rebuilt by fillContextMenu on every menu showing; it stays null until the menu is first
     * shown.
     */
    private TreeMap 			menuMap						= null;
    /**
     * Loaded once in createPartControl and left null if the loader throws, which createToolbar
     * treats as having no toolbar actions.
     */
    private TreeMap 			toolbarMap					= null;
    /**
     * Keys are upper-cased four-part names. A node counts as expanded only when the stored value,
     * upper-cased, equals its key.
     */
    public HashMap<String , String> expandedElementsMap			= null;
    /**
     * Set to true at the start of initialize and cleared only when persisted state is read back.
     */
    boolean reInitialize = true;
    /**
     * One shared instance, because initialize and workOffline both add it on every call; JFace
     * listener lists ignore an instance that is already registered, so it never stacks.
     */
    private final CMSViewDoubleClickListener doubleClickListener = new CMSViewDoubleClickListener();


    /**
     * Registers this view with UIPlugin before any control exists. It loads the expanded state
     * here so the map is non-null from the start, because retrieveRepositoryExpandedState returns
     * a map on every path.
     */
    public CMSRepositoryView()
    {
        UIPlugin.setRepositoryViewInstance(this);
        expandedElementsMap = retrieveRepositoryExpandedState();
    }

    /**
     * The order matters: the viewer and its providers must exist before initialize calls setInput,
     * and toolbarMap must be loaded before createToolbar reads it.
     */
    public void createPartControl(Composite parent)
    {
        viewer = new CMSRepositoryViewer(parent,this);
        viewer.setContentProvider(new CMSRepositoryContentProvider());
        viewer.setLabelProvider(new CMSRepositoryLabelProvider());

        //Initialize the toolbar and local menu manager objects for the repository view.
        try{
        toolbarMap = ToolbarMenuExtensionLoader.loadExtensionPlugins(this);
        }catch(CmsException e){
        	UIPlugin.traceMessage(e.toString(),this.getClass().getName());
        	UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
            UIPlugin.reportMessage(e.toString(),Message.ERROR);
        }

        initialize();
        createContextMenu();
        createToolbar();
        IWorkbenchHelpSystem  helpSystem = PlatformUI.getWorkbench().getHelpSystem();
        // Help context id is the help plugin id plus ".repository_view".
        helpSystem.setHelp(viewer.getControl() , helppluginid + ".repository_view");
    }
    
    /**
     * Fills the viewer with the root model. With persistence on and online, it loads the saved
     * model and expanded map and skips the rebuild; if the saved model comes back null, it still
     * rebuilds from the connection map. It then re-opens the recorded nodes and hooks up
     * double-click.
     */
    private void initialize()
    {
    	
    	reInitialize = true; 
    	
    	// Example: PERSISTREPOSITORYVIEW true, WORKOFFLINE false and no cmsrepository.dat, so
    	// retrieveRepositoryData returns null and the model is rebuilt below.
    	if(UIPlugin.preferencenew.PERSISTREPOSITORYVIEW &&!UIPlugin.preferencenew.WORKOFFLINE)
    	{
    		model = retrieveRepositoryData();
    		expandedElementsMap = retrieveRepositoryExpandedState();
    		reInitialize = false;
    	}
    	
    	if(model == null || reInitialize)
    	{
    		// A fresh invisible root replaces whatever model was held before, so a rebuild never
    		// keeps old children.
    		model = CMSViewModel.createInvisibleNode();
    		if(model != null)
    			model.clearNodes();
    		

    		// Connection subtrees are added only when setStatusNode reports true; otherwise the
    		// root keeps only what setStatusNode left.
    		if(model.setStatusNode())
    		{
    			HashMap map	= CorePlugin.getDefault().getConnectionMap();
    			int len 	= map.size();
    			if(len > 0)
    			{
    				Collection collection = CorePlugin.getDefault().getConnectionMap().values();
    				Iterator<CMSRegisteredConnectionNew> iterator = collection.iterator();
    				while(iterator.hasNext())
    				{
    					CMSRegisteredConnectionNew connection = iterator.next();
    					CMSViewModel svr = null;
    					svr = createConnection(connection);
    					// While offline, subtrees are built but not attached. A subtree whose
    					// query creation failed part-way comes back non-null and is still attached
    					// with the queries made so far.
    					if(svr != null && !UIPlugin.preferencenew.WORKOFFLINE)
    					{
    						svr.parent = model;
    						model.addElement(svr);
    					}
    				}
    			}

    		}
    	}
    	// Expansion can only be restored after setInput, because restoreExpandedState reads the
    	// TreeItems the viewer creates; each top-level item starts a recursive walk.
    	viewer.setInput(model);
    	if(UIPlugin.preferencenew.PERSISTREPOSITORYVIEW)
    	{
    		TreeItem[] rootItems = viewer.getTree().getItems();
    		for(int k = 0; k < rootItems.length; k++)
    		{
    			this.restoreExpandedState(expandedElementsMap,rootItems[k]);
    		}
    	}
		viewer.addDoubleClickListener(doubleClickListener);
    }
    
    /**
     * Does nothing before the viewer and its content provider exist. When persistence is on, it
     * saves the model and expanded map through the viewer before clearing them, so initialize can
     * read them back on return online. Storing after clearNodes would save the empty offline tree.
     */
    public void workOffline()
    {
		if(viewer == null || viewer.getContentProvider() == null)
			return;
    	if(model == null)
    		model = CMSViewModel.createInvisibleNode();
    	if(UIPlugin.preferencenew.PERSISTREPOSITORYVIEW)
    	{
    		viewer.storeRepositoryData(model);
    		viewer.storeExpandedState(expandedElementsMap);
    	}
		// After this the root holds only the offline notification node.
		model.clearNodes();
		model.addNotificationNode("You are currently working offline. Click the Work Offline toggle button on the Synergy toolbar to return online.");
		viewer.setInput(model);
		viewer.addDoubleClickListener(doubleClickListener);
    	
    }
    
    
    /**
     * Builds one connection subtree: a CMSConnection node with six project queries added in a
     * fixed order, each seeded with addDummyNode. If CMSConnection construction fails it returns
     * null. If a later query fails it puts a notification node on the root, re-sets the viewer
     * input and returns the subtree holding the queries added so far. Example: if "Build
     * Management Project Groupings" throws, the result holds only "My Project Groupings".
     */
    private CMSViewModel createConnection(CMSRegisteredConnectionNew connection)
    {
    	CMSViewModel svr = null;
		CMSConnection con = null;
		try{
			con = new CMSConnection(connection);
		}catch(CmsException e){
		   	UIPlugin.logMessage("Unable to create Connection " + connection.clientHome,this.getClass().getName(),Message.ERROR);
		   	model.addNotificationNode("You haven't added a Synergy Connection yet. Use context menu in Synergy Repository View to add a Connection.");
			viewer.setInput(model);
			return svr;
		}
		svr = new CMSViewModel(new CMSViewElement(con));

		//Create project groupings, project and baseline groups elements
		CMSViewModel mpgq = null;
		CMSProjectQuery mpgqe = null;
		try{
		mpgqe = new CMSProjectQuery(connection.connectionName,"My Project Groupings");
		mpgq = new CMSViewModel(new CMSViewElement(mpgqe));
		mpgq.addDummyNode();
		}catch(CmsException e){
		   	UIPlugin.logMessage("Unable to create My Project Groupings",this.getClass().getName(),Message.ERROR);
		   	model.addNotificationNode("You haven't added a Synergy Connection yet. Use context menu in Synergy Repository View to add a Connection.");
			viewer.setInput(model);
			return svr;
		}
		svr.addElement(mpgq);


		CMSViewModel bmpgq = null;
		CMSProjectQuery bmpgqe = null;
		try{
		bmpgqe = new CMSProjectQuery(connection.connectionName,"Build Management Project Groupings");
		bmpgq = new CMSViewModel(new CMSViewElement(bmpgqe));
		bmpgq.addDummyNode();
		}catch(CmsException e){
		   	UIPlugin.logMessage("Unable to create Build Management Project Groupings",this.getClass().getName(),Message.ERROR);
		   	model.addNotificationNode("You haven't added a Synergy Connection yet. Use context menu in Synergy Repository View to add a Connection.");
			viewer.setInput(model);
			return svr;
		}
		svr.addElement(bmpgq);


		CMSViewModel blpgq = null;
		CMSProjectQuery blpgqe = null;
		try{
		blpgqe = new CMSProjectQuery(connection.connectionName,"Baselines Created in Last 30 Days");
		blpgq = new CMSViewModel(new CMSViewElement(blpgqe));
		blpgq.addDummyNode();
		}catch(CmsException e){
		   	UIPlugin.logMessage("Unable to create Baselines Created in Last 30 Days",this.getClass().getName(),Message.ERROR);
		   	model.addNotificationNode("You haven't added a Synergy Connection yet. Use context menu in Synergy Repository View to add a Connection.");
			viewer.setInput(model);
			return svr;
		}
		svr.addElement(blpgq);
		
		CMSViewModel myp = null;
		CMSProjectQuery mype = null;
		try{
		mype = new CMSProjectQuery(connection.connectionName,"My Projects");
		myp = new CMSViewModel(new CMSViewElement(mype));
		myp.addDummyNode();
		}catch(CmsException e){
		   	UIPlugin.logMessage("Unable to create My Projects",this.getClass().getName(),Message.ERROR);
		   	model.addNotificationNode("You haven't added a Synergy Connection yet. Use context menu in Synergy Repository View to add a Connection.");
			viewer.setInput(model);
			return svr;
		}
		svr.addElement(myp);
		
		CMSViewModel mysharedp = null;
		CMSProjectQuery mysharedpe = null;
		try{
			mysharedpe = new CMSProjectQuery(connection.connectionName,"My Shared Projects");
			mysharedp = new CMSViewModel(new CMSViewElement(mysharedpe));
			mysharedp.addDummyNode();
		}catch(CmsException e){
			UIPlugin.logMessage("Unable to create My Shared Projects",this.getClass().getName(),Message.ERROR);
			model.addNotificationNode("You haven't added a Synergy Connection yet. Use context menu in Synergy Repository View to add a Connection.");
			viewer.setInput(model);
			return svr;
		}
		svr.addElement(mysharedp);

		
		CMSViewModel staticp = null;
		CMSProjectQuery staticpe = null;
		try{
		staticpe = new CMSProjectQuery(connection.connectionName,"Static Projects");
		staticp = new CMSViewModel(new CMSViewElement(staticpe));
		staticp.addDummyNode();
		}catch(CmsException e){
		   	UIPlugin.logMessage("Unable to create Static Projects",this.getClass().getName(),Message.ERROR);
		   	model.addNotificationNode("You haven't added a Synergy Connection yet. Use context menu in Synergy Repository View to add a Connection.");
			viewer.setInput(model);
			return svr;
		}
		svr.addElement(staticp);
		return svr;
    }

	//Passing the focus request to cms repository viewer control
	public void setFocus()
	{
		// Requires createPartControl to have run, since viewer is dereferenced directly.
		viewer.getControl().setFocus();
	}

	//Loads the toolbar actions contributed by extension plugins
	private void createToolbar()
	{
		// Actions go into the view's own toolbar, not the global one.
		IToolBarManager mgr = getViewSite().getActionBars().getToolBarManager();


        if(toolbarMap == null)
        	return;
		if(toolbarMap.size() == 0)
			return;
		 // Each map value is an ArrayList of CMSRepositoryAction, read in the TreeMap's key order.
		 // Every action gets its name, tooltip and image set before it is added.
		 Collection coll = toolbarMap.values();
		 Iterator it = coll.iterator();
		 int j = 0;
		 String localposition = "";
		 while(it.hasNext())
		 {
			 ArrayList toolbarlist = (ArrayList)it.next();
			 for(int k=0;k <toolbarlist.size(); k++)
			 {
				 CMSRepositoryAction action = (CMSRepositoryAction)toolbarlist.get(k);
				 localposition = action.group;
				 localposition = localposition.toUpperCase();
				 action.setMenuName();
				 action.setToolTip();
				 action.setImage();
				 mgr.add(action);
			 }
			j++;
		 }
	}

	//Creates the context menu of the repository view
    private void createContextMenu()
    {
    	// setRemoveAllWhenShown(true) empties the menu before each showing, which is why
    	// fillContextMenu re-adds every item through menuAboutToShow.
    	MenuManager menuMgr = new MenuManager("#CMSRepositoryContextMenu");
	    menuMgr.setRemoveAllWhenShown(true);
	    menuMgr.addMenuListener(this);
	    Menu menu = menuMgr.createContextMenu(viewer.getControl());
	    viewer.getControl().setMenu(menu);
	    // Registering with the site lets other plugins contribute to this menu, with the
	    // "additions" group added in fillContextMenu as their insertion point.
	    getSite().registerContextMenu(menuMgr, viewer);
    }

    /**
     * @see IMenuListener#menuAboutToShow
     */
    public void menuAboutToShow(IMenuManager manager)
    {
        // Called by JFace just before the context menu is displayed.
        fillContextMenu(manager);
    }

	//Obtains the context menu actions contributed by extension plugins and dynamically
	//adds them to the menu, separating the groups.
    private void fillContextMenu(IMenuManager manager)
    {
    	if(manager == null) return;

    	// Added first so contributions from registered menu extensions always have an "additions"
    	// group, even when no local actions load.
    	manager.add(new Separator("additions"));

        // The previous map is cleared before reloading. If the loader then throws, menuMap still
        // points at that emptied map, so the size check below returns with only the separator in
        // the menu.
        if(menuMap != null)
        	menuMap.clear();

        try{
        menuMap = ContextMenuExtensionLoader.loadExtensionPlugins(this);
        }catch(CmsException e){
        	UIPlugin.traceMessage(e.toString(),this.getClass().getName());
        	UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
            UIPlugin.reportMessage(e.toString(),Message.ERROR);
        }
        if(menuMap == null)
        	return;
		if(menuMap.size() == 0)
			return;
		 Collection coll = menuMap.values();
		 Iterator it = coll.iterator();
		 String group = "";
		 int j = 0;
		 String localgroup = "";
		 while(it.hasNext())
		 {
			 ArrayList menulist = (ArrayList)it.next();
			 for(int k=0;k <menulist.size(); k++)
			 {
				 CMSRepositoryAction action = (CMSRepositoryAction)menulist.get(k);
				 localgroup = action.group;
				 localgroup = localgroup.toUpperCase();
				 action.setMenuName();
				 action.setToolTip();
				 action.setImage();
				 // A separator goes in whenever the upper-cased group differs from the previous
				 // action's group, and group carries across lists. Example: groups "a", "A", "b"
				 // give separator, action, action, separator, action; the first action gets a
				 // separator unless its group is empty.
				 if(group.compareTo(localgroup) == 0)
				 {
					 manager.add(action);
				 }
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

	//Adds the connection in the current eclipse workspace to ccm repository view.
    public void addConnection(CMSRegisteredConnectionNew connection)
    {
    	if(connection == null)
    		return;
    	String name = null;
    	name = connection.connectionName;
    	name = name.toUpperCase();
    	if(CorePlugin.getDefault().getConnectionMap().containsKey(name))
    	{
    		Iterator iter = model.getChildrenList().iterator();
    		while(iter.hasNext())
    		{
    			CMSViewModel mdl = (CMSViewModel)iter.next();
    			if(mdl != null && mdl.getType() == ICMSElement.CONNECTION && name.equalsIgnoreCase(mdl.getName()))
    			{
    				iter.remove();
    				break;
    			}
    		}
    	}
    	// The put replaces any earlier entry for the same upper-cased name, so the map keeps one
    	// entry per name regardless of case.
    	CorePlugin.getDefault().getConnectionMap().put(name, connection);

    	// A size of 1 means this is the only connection, so the root is cleared of any
    	// notification or status nodes before its subtree is added. Replacing the sole connection
    	// also reaches this branch.
    	if(CorePlugin.getDefault().getConnectionMap().size() == 1)
    	{
        	model.clearNodes();
    	  	viewer.setInput(model);
        	viewer.refresh(true);
    	}

		// If createConnection returns null, the map entry stays but no node is shown.
		CMSViewModel svr = createConnection(connection);
		if(svr != null)
		{
			model.addElement(svr);
		}
    	viewer.refresh(true);
    }

    public void returnOnline()
    {
    	// Re-running initialize either reloads the persisted model saved by workOffline or
    	// rebuilds it from the connection map.
    	this.initialize();

    }

    //Cleans up the maps and UI tree only. Does not stop any existing sessions for the cms connection.
    public void cleanConnection(String connectionNameArg)
    {
    	// The tree node is matched by exact, case-sensitive name, while the map entry is removed
    	// by its upper-cased key. Example: "Dev" removes the node named "Dev" and the map key
    	// "DEV".
    	String name = null;
    	String connectionName = connectionNameArg;
    	name = connectionName.toUpperCase();
    	HashMap map	= CorePlugin.getDefault().getConnectionMap();

    	if(map != null)
    	{
    		ArrayList lst = model.getChildrenList();
    		Iterator iter = lst.iterator();
    		int j=0;
    		while(iter.hasNext())
    		{
    			CMSViewModel mdl = (CMSViewModel)iter.next();
                if(mdl != null && mdl.getType() == ICMSElement.CONNECTION)
                {
        			if(connectionNameArg.compareTo(mdl.getName()) == 0)
        			{
        				// Removal by index is followed straight away by break, so the iterator is
        				// never advanced over the modified list.
        				lst.remove(j);
        				break;
        			}
                }
    			j++;
    		}
    		map.remove(name);
    		CorePlugin.getDefault().setConnectionMap(map);
    		// Once the last connection is gone, the root gets the "no connection" notification
    		// node.
    		if(CorePlugin.getDefault().getConnectionMap().size() < 1)
    		{
	          	model.addNotificationNode("You haven't added a Synergy Connection yet. Use context menu in Synergy Repository View to add a Connection.");
    		}
			viewer.refresh();
    	}
    }

    //This method should be called to delete a connection invoked from repository view.
    public boolean deleteConnection(String connectionNameArg)
    {
    	final String connectionName = connectionNameArg;
    	CMApi api = null;
		api = CorePlugin.getCCMObject();
		final CMApi finalapi = api;
		Runnable r = new Runnable()
		{
			public void run()
			{
		        try{
		          finalapi.stop(connectionName);
		          }catch(CmsException e){
		              UIPlugin.traceMessage("Could not stop connection " + connectionName + ". Delete failed. " + e.toString(),this.getClass().getName());
		              UIPlugin.logMessage("Could not stop connection " + connectionName + ". Delete failed. " + e.toString(),this.getClass().getName(),Message.ERROR);
		          	  UIPlugin.reportMessage("Could not stop connection " + connectionName + ". Delete failed. " + e.toString(),Message.ERROR);
		              UIPlugin.showMessage("Could not stop connection " + connectionName + ". Delete failed. See error log for more details.",Message.ERROR);
		          }
			}
		};
		// Runs the stop synchronously on the current display thread, so the code below sees the
		// session already stopped or the failure already reported.
		BusyIndicator.showWhile(Display.getCurrent(),r);



    	String name = null;
    	name = connectionNameArg;
    	name = name.toUpperCase();
    	HashMap map	= CorePlugin.getDefault().getConnectionMap();

    	if(map != null)
    	{
    		ArrayList lst = model.getChildrenList();
    		Iterator iter = lst.iterator();
    		int j=0;
    		while(iter.hasNext())
    		{
    			CMSViewModel mdl = (CMSViewModel)iter.next();
                if(mdl != null && mdl.getType() == ICMSElement.CONNECTION)
                {
        			if(connectionNameArg.compareTo(mdl.getName()) == 0)
        			{
        				lst.remove(j);
        				break;
        			}
                }
    			j++;
    		}
    		map.remove(name);
    		CorePlugin.getDefault().setConnectionMap(map);
    		if(CorePlugin.getDefault().getConnectionMap().size() < 1)
    		{
	          	model.addNotificationNode("You haven't added a Synergy Connection yet. Use context menu in Synergy Repository View to add a Connection.");
    		}
			viewer.refresh();
			return true;
    	}
    	return true;
    }

    //Method is used by selectively refresh the node indicated/selected by the TreeItem
    public void refreshElement(TreeItem element)
    {
    	if(element == null)
    		return;

    	CMSViewModel elementModel = (CMSViewModel)element.getData();
        if(elementModel.getType() == ICMSElement.CONNECTION)
            refreshConnection(element);
        if(elementModel.getType() == ICMSElement.PROJECTQUERY)
            refreshProjectQuery(element);
        if(elementModel.getType() == ICMSElement.PROJECT)
            refreshProject(element);
        if(elementModel.getType() == ICMSElement.FOLDER)
        	refreshFolder(element);

    }

    /**
     * For every connection at the root, re-runs the project queries recorded as expanded, then
     * refreshes the viewer once and re-opens recorded nodes from each root item. A null root item
     * ends the whole method before the refresh.
     */
    public void refreshAll()
    {
    	TreeItem[] rootItems = viewer.getTree().getItems();

    	if(rootItems == null || rootItems.length <= 0)
    		return;

	    TreeItem element 	= null;
    	for(int count=0; count < rootItems.length; count++)
    	{
    		element = rootItems[count];
    		if(element == null)
    			return;

    		CMSViewModel lmodel = (CMSViewModel)element.getData();
			//For each connection , do a refresh of Project queries.
			if(lmodel.getType() == ICMSElement.CONNECTION)
			{
		    	TreeItem[] queryitems 	= element.getItems();
		    	for(int m = 0; m <queryitems.length; m++)
		    	{
		        	CMSViewModel elementModel = (CMSViewModel)queryitems[m].getData();
		        	if(elementModel == null)
		        		continue;
		    		if(elementModel != null && elementModel.getType() == ICMSElement.PROJECTQUERY)
		    		{
		    			String fpname = elementModel.getFourPartName();
		    			String upper_fpname = fpname;
		    			upper_fpname = upper_fpname.toUpperCase();
		    			// Example: with an entry "X" mapped to "x", upper_fpname "X" matches the
		    			// upper-cased stored value and the query is rebuilt. A missing key leaves
		    			// the query untouched.
		    			String storedfpname = expandedElementsMap.get(upper_fpname);
		    			if(storedfpname != null)
		    			{
			    			storedfpname = storedfpname.toUpperCase();
			    			if(storedfpname.compareTo(upper_fpname) == 0)
			    			{
			    				elementModel = buildProjectQueryNode(elementModel,expandedElementsMap);
			    				queryitems[m].setData(elementModel);
			    			}
		    			}
		    		}
		    	}
			}
    	}
		// The refresh must come before restoreExpandedState so the rebuilt children have TreeItems
		// to walk.
		viewer.refresh();
		for(int k=0; k<rootItems.length; k++)
    	{
			this.restoreExpandedState(expandedElementsMap, rootItems[k]);
    	}
    }
    
    public CMSRepositoryViewer getViewer()
    {
    	return this.viewer;
    }
    
    public CMSViewModel getModel()
    {
    	return this.model;
    }

    /**
     * Finds the first root connection item whose connection name equals the argument exactly
     * (case-sensitive) and refreshes it; if none matches, nothing happens.
     */
    public void refreshConnection(String connection)
    {
    	if(viewer.getTree() == null)
    		return;

    	TreeItem[] rootItems = viewer.getTree().getItems();
    	if(rootItems == null || rootItems.length <= 0)
    		return;

    	TreeItem connectionElement = null;
    	TreeItem element 	= null;
    	for(int count=0; count < rootItems.length; count++)
    	{
    		element = rootItems[count];
    		if(element == null)
    			return;

    		CMSViewModel lmodel = (CMSViewModel)element.getData();
			//Find the tree item of the named connection.
			if(lmodel.getType() == ICMSElement.CONNECTION)
			{
				String name = lmodel.getConnectionName();
				if(connection.compareTo(name) == 0)
				{
					connectionElement = element;
					break;
				}
			}
    	}
		if(connectionElement != null)
			this.refreshConnection(connectionElement);
    }

    /**
     * Same per-connection work as refreshAll, but expansion is re-applied only to the connection's
     * children, not to the connection item itself.
     */
    public void refreshConnection(TreeItem element)
    {
    	if(element == null)
    		return;

    	CMSViewModel lmodel = (CMSViewModel)element.getData();
    	if(lmodel == null)
    		return;

    	if(lmodel.getType() != ICMSElement.CONNECTION)
    		return;

    	TreeItem[] queryitems 	= element.getItems();
    	if(queryitems != null && queryitems.length > 0)
    	{
	    	for(int m = 0; m <queryitems.length; m++)
	    	{
	        	CMSViewModel elementModel = (CMSViewModel)queryitems[m].getData();
	        	if(elementModel == null)
	        		continue;
	    		if(elementModel != null && elementModel.getType() == ICMSElement.PROJECTQUERY)
	    		{
	    			String fpname = elementModel.getFourPartName();
	    			String upper_fpname = fpname;
	    			upper_fpname = upper_fpname.toUpperCase();
	    			String storedfpname = expandedElementsMap.get(upper_fpname);
	    			if(storedfpname != null)
	    			{
		    			storedfpname = storedfpname.toUpperCase();
		    			if(storedfpname.compareTo(upper_fpname) == 0)
		    			{
		    				elementModel = buildProjectQueryNode(elementModel,expandedElementsMap);
		    				queryitems[m].setData(elementModel);
		    			}
	    			}
	    		}
	    	}
    	}
		viewer.refresh();
		TreeItem[] items = element.getItems();
		if(items == null) return;
		for(int k=0; k<items.length; k++)
    	{
			this.restoreExpandedState(expandedElementsMap, items[k]);
    	}
    }


    /**
     * Unlike the connection refresh, this re-runs the query whether or not it is recorded as
     * expanded.
     */
    public void refreshProjectQuery(TreeItem element)
    {
    	if(element == null)
    		return;
    	CMSViewModel elementModel = (CMSViewModel)element.getData();

    	if(elementModel.getType() != ICMSElement.PROJECTQUERY)
    		return;

    	elementModel = buildProjectQueryNode(elementModel,expandedElementsMap);
    	element.setData(elementModel);
		viewer.refresh();
		TreeItem[] items = element.getItems();
		if(items == null) return;
		for(int k=0; k<items.length; k++)
    	{
			this.restoreExpandedState(expandedElementsMap, items[k]);
    	}
    }

    /**
     * Re-runs the query through expandProjectQuery, then re-populates any recorded-expanded
     * PROJECT found directly under it or one level below a non-project child such as a grouping.
     * Deeper levels are left to restoreExpandedState. It returns the same model object it was
     * given.
     */
    private CMSViewModel buildProjectQueryNode(CMSViewModel elementModel,HashMap map)
    {
    	elementModel.expandProjectQuery();
    	ArrayList<CMSViewModel> chdList = elementModel.getChildrenList();
    	if(chdList == null)return elementModel;
    	for(int i = 0; i < chdList.size(); i++)
        {
    		CMSViewModel chd = null;
    		CMSViewModel secondChd = null;
        	chd = chdList.get(i);
        	if(chd == null)continue;
        	if(chd.getType() == ICMSElement.PROJECT)
        	{
	    		String fpname = chd.getFourPartName();
	    		String upper_fpname = fpname;
	    		upper_fpname = upper_fpname.toUpperCase();
	    		String storedfpname = (String)map.get(upper_fpname);
	    		if(storedfpname != null)
	    		{
		    		storedfpname = storedfpname.toUpperCase();
		    		if(storedfpname.compareTo(upper_fpname) == 0)
		    		{
		    			chd.expandFolder();
		    		    chdList.set(i, chd);
		    		}
	    		}
        	}
        	else
        	{
            	ArrayList secondChdList 	= chd.getChildrenList();
            	if(secondChdList == null) continue;
                for(int l = 0; l < secondChdList.size(); l++)
                {
                	secondChd = (CMSViewModel)secondChdList.get(l);
                	if(secondChd == null)continue;
                	if(secondChd.getType() == ICMSElement.PROJECT)
                	{
        	    		String fpname = secondChd.getFourPartName();
        	    		String upper_fpname = fpname;
        	    		upper_fpname = upper_fpname.toUpperCase();
        	    		String storedfpname = (String)map.get(upper_fpname);
        	    		if(storedfpname != null)
        	    		{
	        	    		storedfpname = storedfpname.toUpperCase();
	        	    		if(storedfpname.compareTo(upper_fpname) == 0)
	        	    		{
	        	    			secondChd.expandFolder();
	        	    		}
        	    		}
                	}
                }
        	}
        }
    	return elementModel;
    }

    /**
     * Re-populates the project through expandFolder, then refreshes and re-opens its recorded
     * children.
     */
    public void refreshProject(TreeItem element)
    {
    	if(element == null)
    		return;
    	CMSViewModel elementModel 	= null;
    	elementModel = (CMSViewModel)element.getData();
    	if(elementModel.getType() != ICMSElement.PROJECT)
    		return;

    	elementModel.expandFolder();
    	element.setData(elementModel);
		viewer.refresh();
		TreeItem[] items = element.getItems();
		if(items == null) return;
		for(int k=0; k<items.length; k++)
    	{
			this.restoreExpandedState(expandedElementsMap, items[k]);
    	}
    }


	//Method is used by repository view to refresh a selected folder node.
    public void refreshFolder(TreeItem element)
    {

    	if(element == null)
    		return;
    	CMSViewModel elementModel 	= null;
    	elementModel = (CMSViewModel)element.getData();
    	if(elementModel.getType() != ICMSElement.FOLDER)
    		return;
    	// Folders are re-populated the same way as projects, through expandFolder.
    	elementModel.expandFolder();
    	element.setData(elementModel);
		viewer.refresh();
		TreeItem[] items = element.getItems();
		if(items == null) return;
		for(int k=0; k<items.length; k++)
    	{
			this.restoreExpandedState(expandedElementsMap, items[k]);
    	}
    }

    /**
     * Recursive walk that re-opens a node only if its upper-cased four-part name is recorded. A
     * node not in the map ends that branch, so descendants of a collapsed node are never visited.
     * Baselines use expandBaseline; a project or folder under a baseline, or any node under a
     * project or folder, uses expandFolder; other nodes are only expanded in the viewer.
     */
    private void restoreExpandedState(HashMap map,TreeItem element)
    {
    	if(element == null)
    		return;
    	CMSViewModel elementModel = (CMSViewModel)element.getData();
    	if(elementModel == null)
    		return;
		String fpname = elementModel.getFourPartName();
		String upper_fpname = fpname;
		upper_fpname = upper_fpname.toUpperCase();
		String storedfpname = (String)map.get(upper_fpname);
		if(storedfpname == null)return;
		storedfpname = storedfpname.toUpperCase();
		if(upper_fpname.compareTo(storedfpname) == 0)
		{
			if(elementModel.getType() == ICMSElement.BASELINE)
				elementModel.expandBaseline();
			else
			{
				TreeItem parent = element.getParentItem();
				if(parent != null)
				{
					CMSViewModel parentElementModel = (CMSViewModel)parent.getData();
					// The two parent tests exclude each other because the parent has one type, so
					// expandFolder runs at most once. Example: a folder under a project matches
					// only the second test.
					if(parentElementModel.getType() == ICMSElement.BASELINE && 
							(elementModel.getType() == ICMSElement.PROJECT || elementModel.getType() == ICMSElement.FOLDER))
					{
						elementModel.expandFolder();
					}
					if(parentElementModel.getType() == ICMSElement.PROJECT ||
							parentElementModel.getType() == ICMSElement.FOLDER)
					{
						elementModel.expandFolder();
					}
				}
			}
			// Opening one level makes the viewer create the child items that getItems reads below
			// for the recursion.
			viewer.expandToLevel(element.getData(), 1);
		}
		else
		{
			return;
		}
    	TreeItem[] items 	= element.getItems();
    	if(items == null)
    		return;
    	for(int k=0; k < items.length; k++)
    	{
    		element = items[k];
    		this.restoreExpandedState(map, element);
    	}
    }

    /**
     * Reads the serialized root model from cmsrepository.dat in the plugin state location. Any
     * failure to open or read it, including a corrupt header, a missing class or
     * NoClassDefFoundError, returns null, which makes initialize rebuild the tree.
     */
    @SuppressWarnings("unchecked")
	private CMSViewModel retrieveRepositoryData()
 	{
    	CMSViewModel storedmodel = null;
    	IPath path = UIPlugin.getDefault().getStateLocation();
    	String strDest = path.toString() + File.separator + "cmsrepository.dat";
  	  	ObjectInputStream in = null;
  	  	
  	  	try{
  	  	in = new ObjectInputStream(new FileInputStream(strDest));
  	  	}catch(StreamCorruptedException e){
  	  		return null;
  	  	}catch(FileNotFoundException e){
  	  		// Where the separator is "/", a missing file gets one retry under the same name joined
  	  		// with a backslash. On other platforms a missing file returns null straight away.
  	  		if(!File.separator.equals("/"))
  	  		{
  	  			return null;
  	  		}
  	  		strDest = path.toString() + "\\cmsrepository.dat";
  	  		try{
  	  		in = new ObjectInputStream(new FileInputStream(strDest));
  	  		}catch(StreamCorruptedException ex){
  	  			return null;
  	  		}
  	  		catch(FileNotFoundException fe){
  	  			return null;
  	  		}
  	  		catch(IOException io){
  	  			return null;
  	  		}
  	  	}
  	  	catch(IOException e){ return null;}
  	  	if(in != null)
  	  	{
  		  	try{
  		  	storedmodel = (CMSViewModel)in.readObject();
  		  	}catch(OptionalDataException e){
  		  		return null;
  		  	}catch(ClassNotFoundException e){
  		  		return null;
  		  	}catch(IOException e){
  		  		return null;
  		  	}catch(NoClassDefFoundError e){
  		  		return null;
  		  	}finally{
  		  		// The stream is closed on success and on every read failure; an error from close
  		  		// is ignored.
  		  		try{ in.close(); }catch(IOException e){}
  		  	}
  	  	}
  	  	return storedmodel;
 	}

    /**
     * Reads the expanded-state map from cmsrepositoryexpandedstate.dat the same way as
     * retrieveRepositoryData, but each failure yields an empty map instead of null, so callers can
     * call get without a null check.
     */
    @SuppressWarnings("unchecked")
	private HashMap<String, String> retrieveRepositoryExpandedState()
 	{
    	IPath path	 		= UIPlugin.getDefault().getStateLocation();
    	String strDest 		= path.toString() + File.separator + "cmsrepositoryexpandedstate.dat";
  	  	HashMap<String, String> map		= null;
  	  	ObjectInputStream in	= null;
  	  	try{
  	  	in = new ObjectInputStream(new FileInputStream(strDest));
  	  	}catch(StreamCorruptedException e){
  	  		return new HashMap<String,String>();
  	  	}catch(FileNotFoundException e){
  	  		if(!File.separator.equals("/"))
  	  		{
  	  			return new HashMap<String,String>();
  	  		}
  	  		strDest = path.toString() + "\\cmsrepositoryexpandedstate.dat";
  	  		try{
  	  		in = new ObjectInputStream(new FileInputStream(strDest));
  	  		}catch(StreamCorruptedException ex){
  	  			return new HashMap<String,String>();
  	  		}
  	  		catch(FileNotFoundException fe){
  	  			return new HashMap<String,String>();
  	  		}
  	  		catch(IOException io){
  	  			return new HashMap<String,String>();
  	  		}
  	  	}
  	  	catch(IOException e){ return new HashMap<String,String>();}
  	  	if(in != null)
  	  	{
	  		try{
	  		// The read object is cast without checking its contents; the entries are taken to be
	  		// String-to-String.
	  		map 				= (HashMap<String, String>)Cast.uncheckedCast(in.readObject());}
	  		catch(OptionalDataException e){
	  			return new HashMap<String,String>();
	  		}catch(ClassNotFoundException e){
	  			return new HashMap<String,String>();
	  		}catch(IOException e){
	  			return new HashMap<String,String>();
	  		}finally{
	  			try{ in.close(); }catch(IOException e){}
	  		}
  	  	}
		// A stored null is also turned into an empty map, keeping the never-null rule.
		if(map == null)map = new HashMap<String,String>();

  	  	return map;
 	}
    
    /**
     * Replaces the model with a fresh, cleared root but does not call setInput, so the viewer
     * keeps its current input until one is set again.
     */
    public void clearView()
    {
    	model = null;
		model = CMSViewModel.createInvisibleNode();
		model.clearNodes();
    }

	/**
	 * Prefix of the help context id set in createPartControl.
	 */
	static final String helppluginid = "com.torlavex.synergy.integration.help";
}
