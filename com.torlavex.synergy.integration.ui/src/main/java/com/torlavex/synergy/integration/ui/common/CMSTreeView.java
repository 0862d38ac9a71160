/*
 * Eclipse view that shows registered Synergy connections as a tree. The model is either read back
 * from a Java-serialized file in the plug-in state location or rebuilt from the CorePlugin
 * connection map. createPartControl must run first, because it creates the viewer that every other
 * method goes through, and it then calls initialize to set the model. Subclasses supply the help
 * id, the menu and toolbar actions, and connection expansion. Refreshes keep expansion by passing
 * an ExpandedState snapshot through DefaultRefreshedListener callbacks. The static viewMap, keyed
 * by view title, is shared by all instances so that deserialized connection nodes can find their
 * view again.
 */
package com.torlavex.synergy.integration.ui.common;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CMSElementType;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.model.CMSConnection;
import com.torlavex.synergy.integration.ui.model.CMSElement;
import com.torlavex.synergy.integration.ui.model.CMSViewElement;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.repositoryview.ExpandedState;
import com.torlavex.synergy.integration.util.Factories;
import com.torlavex.synergy.integration.util.JavaUtils;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.part.ViewPart;

public abstract class CMSTreeView extends ViewPart implements IMenuListener {
	
	/**
	 * Created only in createPartControl; getViewer returns null before that has run.
	 */
	private TreeViewer viewer;
	
	private final CMSViewDoubleClickListener doubleClickListener = new CMSViewDoubleClickListener();
	
	/**
	 * Invisible top node whose children are connection models or notification nodes; replaced
	 * through setRoot by initialize and workOffline.
	 */
	private CMSViewModel root;
	
	/**
	 * Filled in createPartControl and again each time the menu is shown; putAll replaces lists
	 * whose keys are already present.
	 */
	private final Map<String, List<CMSAction>> menuMap = Factories
			.hashMap();
	private final Map<String, List<CMSAction>> toolBarMap = Factories
			.hashMap();
	
	/**
	 * Both names are resolved relative to the UIPlugin state location.
	 */
	private final String storedModelFileName;
	private final String expandedStateFileName;
	
	/**
	 * Static, so it is shared by every CMSTreeView instance; initialize registers a view under its
	 * title before any stored model is read.
	 */
	private static final Map<String, CMSTreeView> viewMap = Factories
			.hashMap();
	
	/**
	 * Connection-level node that sends refresh and expansion back to its owning view; the view is
	 * transient and is rebuilt from viewMap on deserialization.
	 */
	private static final class RootModel extends CMSViewModel {
		private static final long serialVersionUID = 1L;
		
		private transient CMSTreeView view;

		private RootModel(CMSViewElement node, CMSTreeView view) {
			super(node);
			this.view = view;
		}

		public void updateNode(CMSViewModel nodeToUpdate) {
			view.getViewer().refresh(nodeToUpdate);
		}

		public void expand() {
			// The subclass does the expansion and runs the callback when finished, which then
			// calls expandCompleted.
			view.expandConnectionModel(this, new Runnable() {
				public void run() {
					expandCompleted();
				}
			});
		}

		private void writeObject(ObjectOutputStream oos) throws IOException {
			oos.defaultWriteObject();
			// The title is written after the default fields, and readObject must read it back in
			// the same order.
			oos.writeObject(view.getTitle());
		}

		private void readObject(ObjectInputStream ois)
				throws ClassNotFoundException, IOException {
			ois.defaultReadObject();
			String viewTitle = (String) ois.readObject();
			// Map.get returns null when no view is registered under that title, which leaves view
			// null.
			view = viewMap.get(viewTitle);
		}
	}
	
	/* Initialization, public interface */

	/**
	 * Construct an instance.
	 * 
	 * @param storedModelFileName
	 *            the name of the file to store model
	 * @param expandedStateFileName
	 *            the name of the file to store expanded state
	 */
	protected CMSTreeView(String storedModelFileName, String expandedStateFileName) {
		this.storedModelFileName = storedModelFileName;
		this.expandedStateFileName = expandedStateFileName;
	}

	/**
	 * Method declared on ViewPart.
	 * 
	 * @param parent
	 * @see ViewPart
	 */
	public final void createPartControl(Composite parent) {
		// The viewer must be set before createContentProvider, since that method passes
		// getViewer() to the provider.
		setViewer(new TreeViewer(parent,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.VIRTUAL));
		getViewer().setContentProvider(createContentProvider());
		getViewer().setLabelProvider(new CMSLabelProvider());
		Transfer[] transfers = new Transfer[] { CMSViewModelTransfer
				.getInstance() };
		getViewer().addDragSupport(
				DND.DROP_NONE | DND.DROP_MOVE | DND.DROP_COPY, transfers,
				new CMSViewModelDragListener(getViewer()));
		getViewer().addDropSupport(
				DND.DROP_NONE | DND.DROP_MOVE | DND.DROP_COPY, transfers,
				new CMSViewModelDropAdapter(getViewer()));

		// One clipboard is shared by the cut, copy and paste handlers and is disposed together
		// with the tree control.
		final Clipboard clipboard = new Clipboard(getSite().getShell().getDisplay());
		getViewer().getControl().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				clipboard.dispose();
			}
		});
		IActionBars bars = getViewSite().getActionBars();
		bars.setGlobalActionHandler(ActionFactory.CUT.getId(),
				new CutCMSViewModelAction(getViewer(), clipboard));
		bars.setGlobalActionHandler(ActionFactory.COPY.getId(),
				new CopyCMSViewModelAction(getViewer(), clipboard));
		bars.setGlobalActionHandler(ActionFactory.PASTE.getId(),
				new PasteTreeCMSViewModelAction(getViewer(), clipboard));

		// If the extension lookup fails, the error is traced, logged and reported, and part
		// creation goes on with whatever the maps already hold.
		try {
			menuMap.putAll(getContextMenuExtensions());
			toolBarMap.putAll(getToolBarExtensions());
		} catch ( CmsException ex )
		{
			UIPlugin.traceMessage(ex.toString(), getClass().getName());
			UIPlugin.logMessage(ex.toString(), getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage( ex.toString() , Message.ERROR);
		}

		// Must come after the content and label providers are set, because initialize calls
		// setInput.
		initialize();

		createContextMenu();
		// The toolbar is built once from toolBarMap, so later changes to that map are not shown.
		createToolbar();
		
		getViewer().addDoubleClickListener(doubleClickListener);


		// set context (view) help
		IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench()
				.getHelpSystem();
		helpSystem.setHelp(getViewer().getControl(), getHelpContextId());
	}

	/**
	 * Method declared on IMenuListener.
	 */
	public final void menuAboutToShow(IMenuManager manager) {
		// The menu manager removes all items before each show, so the whole menu is rebuilt here
		// every time.
		fillContextMenu(manager);
	}

	/**
	 * Set focus to the tree.
	 * 
	 * @see ViewPart#setFocus()
	 */
	public final void setFocus() {
		viewer.getControl().setFocus();
	}

	/**
	 * Stores the model and expanded state when online and persisting is enabled,
	 * otherwise removes the stored files.
	 */
	public final void storeViewData() {
		// Both conditions are needed: offline, or with persisting turned off, the stored files are
		// deleted and the next initialize starts from the connection map.
		if (!UIPlugin.preferencenew.WORKOFFLINE && UIPlugin.preferencenew.PERSISTREPOSITORYVIEW) {
			storeModel();
			storeExpandedState();
		} else {
			clearStoredCachedObjects();
			clearStoredExpandedState();
		}
	}

	/**
	 *  Adds a connection to the Tree.
	 * 
	 * @param connection
	 *            the connection to add
	 */
	public void addConnection( CMSRegisteredConnectionNew connection ) 
	{
			try
			{
				CMSViewModel svr = createConnection(connection);
				// The parent link is set before the node is added. If creation fails, a
				// notification node is added in its place.
				svr.parent = getModel();
				getModel().addElement(svr);
				getViewer().refresh();
			} catch(CmsException e) {
				UIPlugin.logMessage( "Unable to create Connection " + connection.clientHome, getClass().getName(), Message.ERROR);
				getModel().addNotificationNode("You haven't added a Synergy Connection yet. Use context menu in Synergy Repository View to add a Connection.");
			}
	}
	
	/**  
	 * Removes a connection from the tree. In the Repository View the connection
	 * is also removed from the connection map.
	 * 
	 * @param connectionName
	 * @param isRepositoryView
	 */
	public void cleanConnection( String connectionName, boolean isRepositoryView ) {
		
		Map<String, CMSRegisteredConnectionNew> map = CorePlugin.getDefault().getConnectionMap();

		// A null map ends the method before the tree is touched.
		if ( map == null ) return;

		Iterator<CMSViewModel> i = getModel().getChildren();
	
		while ( i.hasNext() ) {
			CMSViewModel model  = i.next();		
			// Matching on the model name is case-sensitive, and only the first match is removed.
			if ( model != null && model.getType()==CMSElementType.CONNECTION && connectionName.equals( model.getName() ) ) {
				i.remove();
				break;
			}
		}
		
		// delete the connection object from the connection map
		if ( isRepositoryView ) {
			// Map keys are the uppercased name, so "dev1" removes the key "DEV1". Outside the
			// repository view the map is left unchanged.
			map.remove( connectionName.toUpperCase() );
			CorePlugin.getDefault().setConnectionMap( map );
		}
		
		// if no connections in table, refresh with new status node
		if ( map.isEmpty() ) {
			
			getModel().addNotificationNode("You haven't added a Synergy Connection yet. Use context menu in Synergy Repository View to add a Connection.");
			
		} 
		
		getViewer().refresh( getModel() );
		
	}
	
	/**
	 * Deletes the selected connection.
	 * 
	 * @param connectionName
	 */
	public void deleteConnection( final String connectionName, boolean isRepositoryView ) {
		
		// If stop fails, the failure is reported, but cleanConnection still runs afterwards, so
		// the node leaves the tree anyway.
		final CMApi api = CorePlugin.getCCMObject();
		
		if ( isRepositoryView ) {
			// doing stop only in repository view
			BusyIndicator.showWhile( Display.getCurrent(), new Runnable() {
	
				public void run() {
	
					try {
						api.stop( connectionName );
					} catch ( CmsException ex ) {
						String message = "Could not stop connection "
							+ connectionName
							+ ". Delete failed. "
							+ ex;
			
						UIPlugin.traceMessage( message, getClass().getName());
						UIPlugin.logMessage( message, getClass().getName(), Message.ERROR );
			      
						UIPlugin.reportMessage( message , Message.ERROR);
	
						UIPlugin.showMessage( "Could not stop connection "
												+ connectionName
												+ ". Delete failed. See error log for more details.", Message.ERROR );
					}
				}
			});
		}
				
		cleanConnection( connectionName, isRepositoryView );
		
	}
	
	/**
	 * Syncs the tree with the connection map. It first updates the default flag on existing
	 * connection items, then clears the model and creates a fresh node for every connection,
	 * because each connection is added to createList whether or not a matching item was found.
	 */
	public final void updateConnection() {
		
		getModel().setStatusNode();
		
		Map<String, CMSRegisteredConnectionNew> map = CorePlugin.getDefault().getConnectionMap();
		TreeItem[] rootItems = getViewer().getTree().getItems();
		Collection<CMSRegisteredConnectionNew> col = map.values();
		Collection<CMSRegisteredConnectionNew> createList = Factories.arrayList();
		
		for(CMSRegisteredConnectionNew connection : col ) { 
			String connectionName = connection.connectionName;
			// Check if this connection was already in our model
			if(rootItems !=null && rootItems.length > 0) {
		    	  for(TreeItem element : rootItems ) {
				      if(element != null){
				    	  CMSViewModel lmodel = (CMSViewModel) element.getData();	    					
				    	  if(lmodel != null && lmodel.getType() == CMSElementType.CONNECTION && connectionName.equals(lmodel.getConnectionName())){
				    		  // update the already existing one
				    		  CMSConnection thisConnection = (CMSConnection)lmodel.getNodeElement();
			    		  // Changes the node only when the default flag differs from the
			    		  // registered connection.
			    		  if(thisConnection != null && thisConnection.getdefault() != connection.isDefault){
							thisConnection.setdefault(connection.isDefault);
							lmodel.setNodeElement(thisConnection); 
							element.setData(lmodel);								    							    		
			    		  } 
				    		  break;                  	
				    	  }
			}
		   }					
					
		  }			  
		  createList.add( connection );
		}
		
		// The model is emptied and shown before the new nodes are added; the refresh at the end
		// then displays them.
		getModel().clearNodes();
    	getViewer().setInput( getModel() );
    	getViewer().refresh( true );
	   for(CMSRegisteredConnectionNew connection : createList ) { 
		   try
			{
				CMSViewModel svr = createConnection(connection);
				getModel().addElement(svr);
			} catch(CmsException e) {
				// A connection that fails to build is logged and skipped, and no notification node
				// is added.
				UIPlugin.logMessage( "Unable to create Connection " + connection.clientHome, getClass().getName(), Message.ERROR);
			}
	    }
	   getViewer().refresh( true );  
	}
	
	/**
	 * Decorate Shared queries displayed in the Tree when the Query node is expanded
	 * @param item
	 */
	@SuppressWarnings("unchecked")
	public void decorateSharedQueries( TreeItem item ) {
		
		// Stops at the first child without data and leaves the rest undecorated. Shared task
		// queries are drawn in gray RGB(105,105,105), registered once under a class-scoped key,
		// and every other child is reset to the system black.
		Item[] items = item.getItems();
		for ( Item element : items ) {
			TreeItem chItem = ( TreeItem ) element;
			CMSViewModel chmdl = ( CMSViewModel ) chItem.getData();
			if ( chmdl == null )
				return;
			if ( chmdl.getType() == CMSElementType.TASK_QUERY && 
					chmdl.getNodeElement().isSharedQuery() ) {
				ColorRegistry colors = JFaceResources.getColorRegistry();
				String key = CMSTreeView.class.getName() + ".sharedQuery";
				if ( !colors.hasValueFor( key ) )
					colors.put( key, new RGB( 105, 105, 105 ) );
				chItem.setForeground( colors.get( key ) );
			} else {
				chItem.setForeground( chItem.getDisplay().getSystemColor( SWT.COLOR_BLACK ) );
			}
		}
	}

	/**
	 * Get the model.
	 * 
	 * @return the model
	 */
	public final CMSViewModel getModel() {
		return root;
	}
	
	/**
	 * Get the viewer.
	 * 
	 * @return the viewer
	 */
	public final TreeViewer getViewer() {
		return viewer;
	}

	/**
	 * Refresh the tree.
	 */
	public final void refreshAll() {
		// The expanded state is captured first, because refreshElement clears child nodes before
		// expanding them again.
		ExpandedState expandedState = new ExpandedState(getViewer());
		TreeItem[] items = getViewer().getTree().getItems();
		for ( TreeItem connection : items ) {
			CMSViewModel connectionModel = (CMSViewModel) connection.getData();
			refreshElement(connectionModel, expandedState);
		}
		getViewer().refresh();
	}

	/**
	 * Refresh the tree.
	 *
	 * @param connection
	 */
	public final void refreshConnection( String connection ) {
		// Does nothing when no top-level connection item has that name.
		TreeItem repository = findRepositoryElement( connection );
		
		if ( repository != null ) {
			ExpandedState expandedState = new ExpandedState( getViewer() );
			refreshElement(( CMSViewModel )repository.getData(), expandedState);
		}
	}
	
	/**
	 * Refresh the tree.
	 * 
	 * @param element
	 */
	public final void refreshElement(CMSViewModel element) {
		ExpandedState expandedState = new ExpandedState(getViewer());
		refreshElement(element, expandedState);
	}
	
	/**
	 * Refresh the tree.
	 * 
	 * @param element
	 */
	public final void refreshElement(TreeItem element) {
		if ( element == null )
			return;
		
		CMSViewModel elementModel = (CMSViewModel) element.getData();
		refreshElement(elementModel);
	}

	public final void returnOnline() {
		//Reinitialize
		initialize();
	}
	
	public final void workOffline() {
		// A viewer without a content provider has no model to work with, so the method returns.
		if(getViewer().getContentProvider() == null)
			return;
		if(getModel() == null)
			setRoot(CMSViewModel.createInvisibleNode());
		
		// Stores before the model is cleared. If WORKOFFLINE is already set, storeViewData deletes
		// the files instead.
		storeViewData();
		
		getModel().clearNodes();

    	// storeModel compares against this exact text to skip persisting the offline placeholder,
    	// so any change here must be made there too.
    	getModel().addNotificationNode("You are currently working offline. Click the Work Offline toggle button on the Synergy toolbar to return online.");

    	getViewer().setInput( getModel() );
		
		// Removing the listener first keeps it from being registered twice when workOffline is
		// called repeatedly.
		getViewer().removeDoubleClickListener(doubleClickListener);
		getViewer().addDoubleClickListener(doubleClickListener);
	}
	
	/* Abstract, public interface */
	
	/** 
	 * The help context id for the tree.
	 */
	protected abstract String getHelpContextId();
	
	/**
	 * Id of the context menu, for extension element.
	 * 
	 * @return the id
	 */
	protected abstract String getContextMenuId();

	/**
	 * Returns whether the view has state that is to be persisted.
	 * 
	 * @return whether the view has state that is to be persisted.
	 */
	protected abstract boolean persistView();
	
	/**
	 * Expand model. To be overridden by subclass.
	 * 
	 * @param element
	 *            the rootModel object.
	 */
	protected abstract void expandConnectionModel(final CMSViewModel element, final Runnable onExpanded);
	
	/* Initialization, protected interface */
	
	/**
	 * Create and initialize the model.
	 */
	protected final void initialize() {
		/**
		 * Put an entry in the viewMap for this view in order to draw the
		 * right specific persisted information. This does not have to be in the if 
		 * conditions as reInitialize will be true for non-persistent views.
		 */
		viewMap.put( this.getTitle(), this );
		// In a persisting, online view, reInitialize becomes false even when no stored model is
		// found. The getModel() == null test then still forces a rebuild, with a fresh
		// ExpandedState, because the expanded state is read only when a model was restored.
		boolean reInitialize = true;
		ExpandedState state = new ExpandedState();
		if (persistView() && !UIPlugin.preferencenew.WORKOFFLINE ) {
			setRoot(retrieveStoredModel());
			if (getModel() != null)
				state = retrieveExpandedState();
	
			reInitialize = false;
		}
	
		if (getModel() == null || reInitialize) {
			setRoot(CMSViewModel.createInvisibleNode());
			// Connections are added only when setStatusNode returns true.
			if( getModel().setStatusNode() ) {
				
				Map<String, CMSRegisteredConnectionNew> map = CorePlugin.getDefault().getConnectionMap();
				for ( CMSRegisteredConnectionNew connection : map.values() ) {
	
					CMSViewModel connectionModel;
					try {
						connectionModel = createConnection(connection);
						// Null nodes are skipped, and nothing is added while working offline.
						if (connectionModel != null && !UIPlugin.preferencenew.WORKOFFLINE)
							getModel().addElement(connectionModel);
					} catch(CmsException e) {
						UIPlugin.logMessage( "Unable to create connection " + connection.clientHome, ( getClass().getName() ), Message.ERROR);
						getModel().addNotificationNode("You haven't added a Synergy Connection yet. Use context menu in Synergy Repository View to add a Connection.");
					}
					
				}
			}
		}
		getViewer().setInput(getModel());
		if(persistView()){
			// Uses the stored expanded state when a model was restored, and otherwise the freshly
			// constructed one.
			getViewer().setExpandedElements(state.getExpandedNodes(getModel()).toArray());
		}
	}

	/**
	 * Create a connection node.
	 * 
	 * @param connection
	 *            the connection name
	 * @return the connection node
	 */
	protected final CMSViewModel createConnection(CMSRegisteredConnectionNew connection) throws CmsException {
		CMSConnection con = new CMSConnection(connection);
		// Every connection node is a RootModel bound to this view, so its expand and updateNode
		// calls come back here.
		CMSViewModel connectionModel = new RootModel(
				new CMSViewElement(con), this);
		return connectionModel;
	}

	/**
	 * Refresh an element.
	 * 
	 * @param element
	 *            the element
	 * @param expandedState
	 *            current expanded state
	 */
	protected final void refreshElement(CMSViewModel element,
			ExpandedState expandedState) {
		// PROJECT_COLLECTION nodes keep their children; other nodes are cleared and reloaded by
		// expand. The listener then restores expansion and recurses.
		if (element.getType() != CMSElementType.PROJECT_COLLECTION)
			element.clearNodes();
		element.expand(new DefaultRefreshedListener(expandedState));
	}

	/**
	 * Set the model.
	 * 
	 * @param model
	 *            the model
	 */
	protected final void setRoot(CMSViewModel model) {
		this.root = model;
	}

	/**
	 * Set the viewer.
	 * 
	 * @param viewer
	 *            the viewer
	 */
	protected final void setViewer(TreeViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * Method to create the content provider for the tree.
	 * 
	 * Override to get specific behavior.
	 * 
	 * @return the content provider
	 */
	protected ITreeContentProvider createContentProvider() {
		// Called from createPartControl after setViewer, so getViewer() is already set.
		return new CMSContentProvider(getViewer(), this);
	}

	/**
	 * Get the context menu extension elements.
	 * 
	 * @return the context menu extensions
	 */
	protected abstract Map<String, List<CMSAction>> getContextMenuExtensions() throws CmsException;

	/**
	 * Get the toolbar menu extension elements.
	 * 
	 * @return the toolbar extensions
	 */
	protected abstract Map<String, List<CMSAction>> getToolBarExtensions() throws CmsException;

	/* Misc methods */
	
	private TreeItem findRepositoryElement( String connection ) {
		
		if ( getViewer().getTree() == null )
			return null;
		
		// Searches only top-level items, matching connection-type nodes by connection name.
		for ( TreeItem repositoryElement : getViewer().getTree()
				.getItems() ) {
			if ( repositoryElement == null )
				continue;
			
			CMSViewModel repositoryModel = ( CMSViewModel ) repositoryElement
					.getData();
			if ( repositoryModel.getType() == CMSElementType.CONNECTION && connection
					.equals( repositoryModel.getConnectionName() ) ) {
				return repositoryElement;
			}
		}
		
		return null;
		
	}
	
	private void createContextMenu() {
		
		MenuManager menuMgr = new MenuManager(getContextMenuId());
		// Because all items are removed on each show, menuAboutToShow rebuilds the menu from
		// scratch. registerContextMenu lets other plug-ins contribute to it.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(this);
		Menu menu = menuMgr.createContextMenu(getViewer().getControl());
		getViewer().getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, getViewer());
		
	}

	private void fillContextMenu(IMenuManager manager) {

		manager.add(new Separator("additions")); //$NON-NLS-1$
		
		try {
			// Extensions are fetched again on each show, so newly returned actions appear without
			// restarting the view.
			menuMap.putAll(getContextMenuExtensions());
		} catch ( CmsException ex )
		{
			UIPlugin.traceMessage(ex.toString(), getClass().getName());
			UIPlugin.logMessage(ex.toString(), getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage( ex.toString() , Message.ERROR);
		}
		
		if (menuMap.isEmpty())
			return;
		// A separator goes in whenever an action's uppercased group differs from the previous one.
		// group starts empty, so groups "a", "A", "b" give: separator, a, A, separator, b. Order
		// follows the map's value iteration.
		String group = ""; //$NON-NLS-1$
		String localgroup;
		for(List<CMSAction>menulist : menuMap.values())
		for(CMSAction action : menulist) {
			
			localgroup = action.group;
			localgroup = localgroup.toUpperCase();
			action.setMenuName();
			action.setToolTip();
			action.setImage();
			if(group.equals(localgroup))
				manager.add(action);
			else {
				manager.add(new Separator("additions")); //$NON-NLS-1$
				manager.add(action);
			}
			group = localgroup;
		}
	}
	
	private void createToolbar() {
		if (toolBarMap == null)
			return;
		IToolBarManager toolBar = getViewSite().getActionBars()
				.getToolBarManager();
		CMSAction action;
		for(List<CMSAction>toolBarList : toolBarMap.values())
		for(CMSAction element : toolBarList) {
			action = element;
			action.setMenuName();
			action.setToolTip();
			action.setImage();
			// Toggle actions get their stored checked state before they are added.
			if(action.isToggleButton)
				action.setChecked(action.toggleButtonState);
			toolBar.add(action);
		}
	}

	/**
	 * Carries the expanded-state snapshot taken before the refresh through expansion, which may
	 * finish after refreshElement has returned.
	 */
	private final class DefaultRefreshedListener implements
			CMSViewModel.ModelRefreshedListener {
		private final ExpandedState state;

		public DefaultRefreshedListener(ExpandedState state) {
			this.state = state;
		}

		public void modelRefreshed(CMSViewModel model) {
			handleModelRefresh(model, state);
		}
	}

	private void handleModelRefresh(CMSViewModel model, ExpandedState state) {
		// Expansion is applied before refresh, and then the children are visited.
		getViewer().setExpandedState(model, state.isExpanded(model));
		getViewer().refresh(model);
		refreshExpandedChildren(model, state);
	}

	private void refreshExpandedChildren(CMSViewModel parent,
			ExpandedState expandedState) {
		// Expanded children are refreshed recursively through refreshElement. Collapsed ones,
		// except PROJECT_COLLECTION, are cleared so they reload when they are next expanded.
		Iterator<CMSViewModel> i = parent.getChildren();
		while (i.hasNext()) {
			CMSViewModel child = i.next();
			if (expandedState.isExpanded(child))
				refreshElement(child, expandedState);
			else if (child.getType() != CMSElementType.PROJECT_COLLECTION)
				child.clearNodes();
		}
	}

	/**
	 * Returns null on a missing or unreadable file, an IO or class-not-found error while reading,
	 * or a missing class definition. initialize then builds a fresh model.
	 */
	private CMSViewModel retrieveStoredModel() {
		IPath path = UIPlugin.getDefault().getStateLocation();
		File strDest = new File(path.toFile(), storedModelFileName);
		ObjectInputStream in;
		try {
			in = new ObjectInputStream(new FileInputStream(strDest));
		} catch (IOException e) {
			return null;
		}
		try {
			// Deserializing runs RootModel.readObject, which depends on initialize having put this
			// view into viewMap.
			return (CMSViewModel) in.readObject();
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		catch (NoClassDefFoundError e) {
			return null;
		} finally {
			try {
				// The stream is closed on every path once it has been opened, and close failures
				// are ignored.
				in.close();
			} catch (IOException e) {
			}
		}
		return null;
	}
	
	private ExpandedState retrieveExpandedState() {
		return ExpandedState.retrieveExpandedState(getViewer(),
				expandedStateFileName);
	}
	
	private void storeExpandedState() {
		new ExpandedState(getViewer()).storeExpandedState(expandedStateFileName);
	}
	
	/**
	 * When the first child is the offline notification node, the stored file is deleted instead of
	 * written, so the placeholder is never persisted.
	 */
	private void storeModel() {
//		The root model will have one child node, if working offline
		Collection<CMSViewModel> list = getModel().getChildrenList();
		if (!list.isEmpty()) {
			CMSViewModel child = list.iterator().next();
			CMSViewElement element = (CMSViewElement) child.getViewElement();
			CMSElement node = (CMSElement) element.getNodeElement();
			if (node.getName().equals(
					"You are currently working offline. Click the Work Offline toggle button on the Synergy toolbar to return online."))
		
				{
					clearStoredCachedObjects();
					return;
				}
		}
		IPath path = UIPlugin.getDefault().getStateLocation();
		File dataStore = new File(path.toFile(), storedModelFileName);

		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(dataStore));
			out.writeObject(getModel());

		} catch (IOException ex) {
			// A write failure is reported to the user, and JavaUtils.close still runs in the
			// finally block.
			UIPlugin.reportMessage(
					"Cannot store repository state. " + ex.toString(),
					Message.ERROR);
			return;
		} finally {
			JavaUtils.close(out);
		}
	}
	private void clearStoredCachedObjects() {
		removeStateFile(storedModelFileName);
	}

	private void clearStoredExpandedState() {
		removeStateFile(expandedStateFileName);
	}
	
	private static void removeStateFile(String stateFileName) {
		IPath path = UIPlugin.getDefault().getStateLocation();
		File cachedObjectsFile = new File(path.toFile(), stateFileName);
		// A missing file is not an error: the boolean returned by delete is ignored.
		cachedObjectsFile.delete();
	}
}
