/*
 * Shows the version history of one workspace resource in an Eclipse view: a sortable table of
 * history entries sits above a text pane that displays the selected entry's comment. showHistory
 * refreshes the resource, asks the connection's CMApi for its history list and wraps each entry
 * into a child of a CMSViewModel, which becomes the viewer's input. The visible columns, sort
 * flags, filters and comment-pane visibility come from a shared options object obtained from
 * UIPlugin, and the view both reads and rewrites that object. The parallel headers and layouts
 * lists describe the table columns. setSorter keeps each column's sort order and header marker
 * image in step with the viewer's sorter, while context menu and toolbar actions come from
 * extension loaders.
 */
package com.torlavex.synergy.integration.ui.historyview;

import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.common.CMSViewDoubleClickListener;
import com.torlavex.synergy.integration.ui.model.CMSHistoryElement;
import com.torlavex.synergy.integration.ui.model.CMSViewElement;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSHistoryResource;
import com.torlavex.synergy.integration.util.common.CMSHistoryViewOptionsData;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.part.ViewPart;

/**
 * Registered as the menu listener of its own context menu so that menuAboutToShow can rebuild the
 * entries each time the menu opens.
 */
public class CMSHistoryView extends ViewPart implements IMenuListener {

	/**
	 * ID passed to showView by openInActivePerspective, so it must match the ID under which the
	 * view is contributed.
	 */
	public static final String VIEW_ID = "com.torlavex.synergy.integration.ui.historyview.cmshistoryview";
	/**
	 * Prefix of the help context ID given to both the table and the comment pane, each with the
	 * ".history_view" suffix.
	 */
	static final String helppluginid = "com.torlavex.synergy.integration.help";

	/**
	 * Column header texts; setSorter and the header click listeners match on these exact strings,
	 * so a header's text is also its sort key.
	 */
	public static final String COMMENTCOLNAME = "Comment";
	public static final String DATECREATEDCOLNAME = "Created On";
	public static final String INSTANCECOLNAME = "Instance";
	public static final String OWNERCOLNAME = "Owner";
	public static final String RELEASECOLNAME = "Release";
	public static final String STATUSCOLNAME = "Status";
	public static final String TASKCOLNAME = "Task";
	public static final String TYPECOLNAME = "Type";
	public static final String VERSIONCOLNAME = "Version";

	/**
	 * Widths in pixels used for ColumnPixelData; addColumn uses MODIFIEDDATESCOLSIZE for the
	 * Version column.
	 */
	public static final int COMMENTCOLSIZE = 150;
	public static final int MODIFIEDDATESCOLSIZE = 75;
	public static final int CREATEDDATESCOLSIZE = 85;
	public static final int INSTANCECOLSIZE = 75;
	public static final int OWNERCOLSIZE = 75;
	public static final int RELEASECOLSIZE = 75;
	public static final int STATUSCOLSIZE = 75;
	public static final int TASKCOLSIZE = 75;
	public static final int TYPECOLSIZE = 75;
	public static final int VERSIONCOLSIZE = 75;

	
	
	/**
	 * Plugin-relative image shown in the sort column's header for order "0"; dotimagereverse marks
	 * order "1".
	 */
	private String dotimage = "images/dot.gif";
	private String dotimagereverse = "images/dotreverse.gif";
	
	/**
	 * Parallel lists: index i of headers and layouts describes table column i, and index 0 is the
	 * blank leading column. removeColumn and setSorter rely on this to turn a column name into a
	 * table column index.
	 */
	private ArrayList<String> headers;
	private ArrayList<ColumnLayoutData> layouts;
	
	/**
	 * Wraps table; created by setViewer in createPartControl and null until the part control
	 * exists.
	 */
	public CMSHistoryViewer  viewer= null;
	public Table table;
	/**
	 * Multi-line pane below the table that shows the comment of the first selected row.
	 */
	public Text commentText;
	/**
	 * Root node whose children are the history entries; created on the first showHistory and
	 * reused afterwards with its nodes cleared.
	 */
	private CMSViewModel model = null;
	private CMSHistoryContentProvider vcp;
	/**
	 * Maps a column name to its last applied sort order, "0" or "1"; setSorter reads it to flip
	 * direction when the same header is clicked again.
	 */
	private HashMap<String,String> orderMap = new HashMap<String,String>();
	/**
	 * Vertical sash holding the table and the comment pane; updateHistoryViewColumns resizes it to
	 * force a relayout.
	 */
	SashForm sf;
	
	/**
	 * Set to each header text as createColumns runs, so it ends up holding the last header.
	 */
	String tempColName = "";
	/**
	 * Shared options object from UIPlugin; this view writes its sort flags, column list and
	 * filters back into it.
	 */
	CMSHistoryViewOptionsData historydata = null;
	
	/**
	 * TreeMaps whose values are ArrayLists of CMSHistoryAction; menuMap is rebuilt each time the
	 * context menu opens, toolbarMap once in createPartControl.
	 */
	private TreeMap menuMap = null;
	private TreeMap toolbarMap = null; 
	
	/**
	 * When true, choosing the current sort column again flips its direction.
	 * updateHistoryViewColumns clears it while reapplying saved sorts so that the direction stays
	 * as stored.
	 */
	private boolean maintainsorderorder = true;
	
	
	/**
	 * Registers itself with UIPlugin and builds the column lists before any widget exists.
	 * historydata must be assigned before initializeColumns, which reads its SHOWCOLLIST.
	 */
	public CMSHistoryView() {
		super();
		UIPlugin.setHistoryViewInstance(this);
		historydata = UIPlugin.getHistoryOptions();
		headers = new ArrayList<String>();
		layouts = new ArrayList<ColumnLayoutData>();
		initializeColumns();
	}
	
	
	/**
	 * Builds the widgets in a fixed order: the table must exist before setViewer wraps it, the
	 * columns before the providers, and the viewer before the context menu, which attaches to the
	 * viewer's control.
	 */
	public void createPartControl(Composite parent) {
		
		try{
			// Loaded before the widgets because createToolbar reads toolbarMap. On failure the
			// error is traced, logged and reported, and toolbarMap stays null, so the view is
			// built without contributed toolbar actions.
			toolbarMap = ToolbarMenuExtensionLoader.loadExtensionPlugins(this);
		}catch(CmsException e){
			UIPlugin.traceMessage(e.toString(), this.getClass().getName());
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage( e.toString(), Message.ERROR);
		}
		
		sf = new SashForm(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.makeColumnsEqualWidth = false;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		sf.setLayout(layout);
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;		
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;		
		sf.setLayoutData(data);
			
		createTable(sf);
		IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
		helpSystem.setHelp(table, helppluginid + ".history_view");

		
		// Created as the sash's second child, so it sits below the table once the orientation is
		// set to vertical.
		commentText = new Text(sf, SWT.BORDER | SWT.MULTI | SWT.RESIZE | SWT.H_SCROLL | SWT.V_SCROLL);
		helpSystem.setHelp(commentText, helppluginid + ".history_view");
		
		GridData datat = new GridData();
		datat.verticalAlignment = GridData.FILL;
		datat.horizontalAlignment = GridData.FILL;
		datat.grabExcessHorizontalSpace = true;
		datat.grabExcessVerticalSpace = true;
		datat.heightHint = 5;
		commentText.setLayoutData(datat);
				
		sf.setOrientation(SWT.VERTICAL);
		
		// The Composite argument is ignored; the viewer is built over the table field.
		setViewer(sf);
		createColumns();
		
		vcp = new CMSHistoryContentProvider(this);
		getViewer().setContentProvider(vcp);
		getViewer().setLabelProvider(new CMSHistoryLabelProvider(this));
		// Starts with no input; rows appear only after showHistory sets a model.
		getViewer().setInput(null);
		createContextMenu();
		createToolbar();
		AddDoubleClickAction();
		AddSelectionAction();
		// Each setSorter call clears every sort flag before setting its own. So when several saved
		// flags are true, only the first one in this check order is applied; for example,
		// SORTDATECREATED and SORTOWNER both true leaves Created On as the sort column.
		if(historydata.SORTDATECREATED ==true){
			this.setSorter(CMSHistoryView.DATECREATEDCOLNAME);
		}
		if(historydata.SORTINSTANCE ==true){
			this.setSorter(CMSHistoryView.INSTANCECOLNAME);
		}
		if(historydata.SORTOWNER ==true){
			this.setSorter(CMSHistoryView.OWNERCOLNAME);
		}
		if(historydata.SORTRELEASE ==true){
			this.setSorter(CMSHistoryView.RELEASECOLNAME);
		}
		if(historydata.SORTSTATUS==true){
			this.setSorter(CMSHistoryView.STATUSCOLNAME);
		}
		if(historydata.SORTTASK==true){
			this.setSorter(CMSHistoryView.TASKCOLNAME);
		}
		if(historydata.SORTTYPE==true){
			this.setSorter(CMSHistoryView.TYPECOLNAME);
		}
		if(historydata.SORTVERSION==true){
			this.setSorter(CMSHistoryView.VERSIONCOLNAME);
		}
		// The comment pane starts hidden when the option is off; showMultiLineComment or the
		// options update methods can show it again.
		if(historydata.SHOWMULTILINECOMMENT ==false){
			commentText.setVisible(false);
		}
		viewer.refresh(true);
	}
	
	/**
	 * Does nothing until createPartControl has built commentText.
	 */
	public void showMultiLineComment(boolean show){
		if(commentText != null){
			commentText.setVisible(show);
		}
	}

	public void setFocus() {
		
	}

	/**
	 * The parent argument is not used. This must run after createTable, because the viewer wraps
	 * the table field.
	 */
	public void setViewer(Composite parent) {
		CMSHistoryViewer vw = new CMSHistoryViewer( table, this );
		viewer = vw;
	}

	/**
	 * Makes colName the active sort column, records it in the historydata sort flags and draws the
	 * order marker in that column's header. A newly chosen column always starts at order "0" with
	 * the dot image. While maintainsorderorder is true, choosing the current column again flips it
	 * between "0" (dot) and "1" (reverse dot). Example: while sorted by Version, clicking Owner
	 * gives Owner "0"; a second click gives "1"; a third gives "0".
	 */
	public void setSorter(String colName) {
		
		// All flags are reset first, so at most one sort flag is true afterwards; SORTDATEMODIFIED
		// has no matching column and stays false.
		historydata.SORTDATEMODIFIED = false;
		historydata.SORTINSTANCE = false;
		historydata.SORTSTATUS = false;
		historydata.SORTOWNER = false;
		historydata.SORTTYPE = false;
		historydata.SORTTASK = false;
		historydata.SORTRELEASE = false;
		historydata.SORTDATECREATED = false;
		historydata.SORTVERSION = false;
		
		if(colName.compareTo(CMSHistoryView.VERSIONCOLNAME) == 0){
			historydata.SORTVERSION =true;
		}
		if(colName.compareTo(CMSHistoryView.STATUSCOLNAME) == 0){
			historydata.SORTSTATUS =true;
		}
		if(colName.compareTo(CMSHistoryView.OWNERCOLNAME) == 0){
			historydata.SORTOWNER =true;
		}
		if(colName.compareTo(CMSHistoryView.TASKCOLNAME) == 0){
			historydata.SORTTASK =true;
		}
		if(colName.compareTo(CMSHistoryView.RELEASECOLNAME) == 0){
			historydata.SORTRELEASE =true;
		}
		if(colName.compareTo(CMSHistoryView.DATECREATEDCOLNAME) == 0){
			historydata.SORTDATECREATED =true;
		}
		if(colName.compareTo(CMSHistoryView.INSTANCECOLNAME) == 0){
			historydata.SORTINSTANCE =true;
		}
		if(colName.compareTo(CMSHistoryView.TYPECOLNAME) == 0){
			historydata.SORTTYPE =true;
		}
		// The Comment column has no flag of its own and is recorded as SORTVERSION.
		if(colName.compareTo(CMSHistoryView.COMMENTCOLNAME) == 0){
			historydata.SORTVERSION =true;
		}
		
		
		
		// The branches below run only when the viewer already has a sorter; with none, control
		// falls straight through to applying order "0".
		CMSHistoryColumnSorter sorter = (CMSHistoryColumnSorter)viewer.getSorter();
		String order = orderMap.get(colName);
		String oldcolname;
		int ind = 0;
		if(sorter != null){
			if(order == null){
				order = "1";
			}
			// ind is -1 when the old column has been removed and 0 for the blank leading column;
			// neither has a header image to change, hence the ind > 0 tests.
			oldcolname = sorter.getSortingColumn();
			ind = headers.indexOf(oldcolname);
			if(oldcolname.compareTo(colName)==0){
				// The swap is skipped when maintainsorderorder is false or the column is hidden.
				// The order is then applied as stored, or as "1" when nothing is stored.
				if(this.maintainsorderorder && ind > 0){										
					TableColumn col = table.getColumn(ind);
					Image oldimage = col.getImage();
					// Each createImage call allocates a new Image, so the one it replaces is
					// disposed once the column no longer shows it.
					if(order.compareTo("0") == 0){
						col.setImage(UIPlugin.getDefault().getImageDescriptor(dotimagereverse).createImage());
						order = "1";						
					}else{
						col.setImage(UIPlugin.getDefault().getImageDescriptor(dotimage).createImage());
						order ="0";
					}				
					if(oldimage != null && !oldimage.isDisposed()){
						oldimage.dispose();
					}
				}								
				// Returns early, so the code below, which resets the order to "0", runs only for a
				// different column or when there is no sorter.
				orderMap.put(colName, order);
				viewer.setSorter(colName, order);
				return;
			}else{
				//change to new column - need to remove image from older column
				order ="0";
				// There is no marker to clear when the old column is no longer in the table (ind
				// -1).
				if(ind > 0){					
					TableColumn col = table.getColumn(ind);
					Image oldimage = col.getImage();
					col.setImage(null);
					if(oldimage != null && !oldimage.isDisposed()){
						oldimage.dispose();
					}

				}
			}

		}
		// Reached with no sorter or with a different column; a newly chosen column always starts
		// at "0".
		order ="0";
		viewer.setSorter(colName, order);
		// The order is recorded only when the column is in the table. For a hidden column the
		// viewer still sorts, but orderMap keeps no entry for it.
		ind = headers.indexOf(colName);
		if(ind > 0){					
			TableColumn col = table.getColumn(ind);
			col.setImage(UIPlugin.getDefault().getImageDescriptor(dotimage).createImage());
			orderMap.put(colName, order);
		}
		
	}

	/**
	 * Ignores colName and returns whatever sorter the viewer currently holds.
	 */
	public CMSHistoryColumnSorter getSorter(String colName){
		return (CMSHistoryColumnSorter)viewer.getSorter();
	}
	
	public CMSHistoryViewer getViewer(){
		return viewer;
		
	}
	  
	/**
	 * Only creates and lays out the table; createColumns adds the columns once the viewer exists.
	 */
	void createTable(Composite parent) {
		
		table = new Table(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.RESIZE);
		table.setLinesVisible(true);
		GridData  data  = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.heightHint = 300;
		table.setLayoutData(data);
	}
	
	
	/**
	 * Builds one table column per headers entry, using the matching layouts entry. Clicking a
	 * header calls setSorter with that header's text.
	 */
	public void createColumns() {
		String[] columnHeaders = headers.toArray(new String[headers.size()]);
		ColumnLayoutData[]  columnLayouts = layouts.toArray(new ColumnLayoutData[layouts.size()]);

		TableLayout layout = new TableLayout();
		table.setLayout(layout);
		// removeAll clears only the rows; the columns are created fresh below.
		table.removeAll();
		table.setHeaderVisible(true);

		for (int i =0; i < columnHeaders.length; i ++) {
			TableColumn tc = new TableColumn(table, SWT.NONE,i);
			// The leading column gets no click listener and cannot be resized. Its width is
			// packed, with a floor of 19 pixels.
			if(i == 0){
				tc.setResizable(false);
				tc.setText(columnHeaders[i]);
				tc.pack();
				// Only the local array entry is replaced. The layouts list keeps its initial
				// 19-pixel entry, which addColumn uses when it rebuilds the layout.
				columnLayouts[i] = new ColumnPixelData(Math.max(19,tc.getWidth()), false);
				layout.addColumnData(columnLayouts[i]);				
			}else{
				tempColName = columnHeaders[i];
				tc.setText(columnHeaders[i]);
				layout.addColumnData(columnLayouts[i]);
				// The listener reads the clicked column's text, so the header text must equal one
				// of the column name constants for setSorter to set a flag.
				tc.addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e){
						TableColumn tcl = (TableColumn) e.getSource();
						if(tcl == null){
							return;
						}
						String str = tcl.getText();
						CMSHistoryView.this.setSorter(str);
					}
				});
				tc.setResizable(true);
			}

		}
	}

	 /**
	  * setRemoveAllWhenShown empties the menu before every showing, which is why menuAboutToShow
	  * refills it from scratch. Registering with the site lets other contributions add to the
	  * "additions" group.
	  */
	 private void createContextMenu(){
			MenuManager menuMgr = new MenuManager("#PopupMenu");
			menuMgr.setRemoveAllWhenShown(true);
			menuMgr.addMenuListener(this);
			Menu menu = menuMgr.createContextMenu(viewer.getControl());
			viewer.getControl().setMenu(menu);
			getSite().registerContextMenu(menuMgr, viewer); 
		}

		public void menuAboutToShow(IMenuManager manager) {
			fillContextMenu(manager);
		}

		/**
		 * Reloads the contributed actions on every opening and adds them in TreeMap key order. A
		 * separator goes before each action whose upper-cased group differs from the previous
		 * action's; for example, groups "a", "A", "b" give separator, action, action, separator,
		 * action. The first action gets one too unless its group is empty, because group starts as
		 * "".
		 */
		private void fillContextMenu(IMenuManager manager){
			
			if(manager == null){
				return;
			}
			manager.add(new Separator("additions"));
			
			// The previous map is emptied before the loader replaces it.
			if(menuMap != null){
				menuMap.clear();
			}
			
			try{
				menuMap = ContextMenuExtensionLoader.loadExtensionPlugins(this);
			}catch(CmsException e){
				UIPlugin.traceMessage(e.toString(), this.getClass().getName());
				UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage( e.toString(), Message.ERROR);
			}
			
			// With no contributions, or after a failed load (the old map was just cleared), the
			// menu holds only the separator added above.
			if(menuMap == null || menuMap.size() == 0){
				return;
			}
			
			Collection coll = menuMap.values();
			Iterator it = coll.iterator();
			String group = "";
			int j = 0;
			while(it.hasNext()){
				ArrayList menulist = (ArrayList)it.next();
				for(int k=0;k<menulist.size(); k++){
					CMSHistoryAction action = (CMSHistoryAction)menulist.get(k);
					// action.group must not be null, since toUpperCase is called on it.
					String localgroup = action.group;
					localgroup = localgroup.toUpperCase();
					action.setMenuName();
					action.setToolTip();
					action.setImage();
					if(group.compareTo(localgroup) == 0){
						manager.add(action);
					}else{
						manager.add(new Separator("additions"));
						manager.add(action);
					}
					group = localgroup;
					
				}
				j++;
			}
			
			
		}

		/**
		 * Double-click behaviour comes from the shared CMSViewDoubleClickListener.
		 */
		private void AddDoubleClickAction(){
			viewer.addDoubleClickListener(
					new CMSViewDoubleClickListener());
		}

		/**
		 * Shows the comment of the first selected row only. Each row's data is a CMSViewModel
		 * whose node element is a CMSHistoryElement, as built by showHistory.
		 */
		private void AddSelectionAction(){
			table.addSelectionListener(
					new SelectionAdapter(){
						public void widgetSelected(SelectionEvent e){
							TableItem[] items = viewer.getTable().getSelection();
							if(items == null || items.length <= 0){
								return;
							}
							
							CMSViewModel el = (CMSViewModel)items[0].getData();
							if(el != null){
								CMSHistoryElement he =  (CMSHistoryElement)el.getNodeElement();
								commentText.setText(he.getComment());
							}
						}
					}
					);
			
		}

		
		/**
		 * Adds each contributed toolbar action in TreeMap key order, without separators, after
		 * giving it references to this view and its viewer. toolbarMap must already be loaded, as
		 * createPartControl ensures.
		 */
		private void createToolbar(){
			IToolBarManager mgr = getViewSite().getActionBars().getToolBarManager();
			
			if(toolbarMap == null || toolbarMap.size() == 0){
				return;
			}

			Collection coll = toolbarMap.values();
			Iterator it = coll.iterator();
			int j = 0;
			while(it.hasNext()){
				ArrayList toolbarlist = (ArrayList)it.next();
				for(int k=0;k<toolbarlist.size(); k++){
					CMSHistoryAction action = (CMSHistoryAction)toolbarlist.get(k);
					String localposition= action.group;
					localposition = localposition.toUpperCase();
					action.setMenuName();
					action.setToolTip();
					action.view = this;
					action.viewer = this.viewer;
					// A toggle action starts checked exactly when its togglestate is set.
					if(action.toggle){
						if(action.togglestate){
							action.setChecked(true);
						}else{
							action.setChecked(false);
						}
					}
					action.setImage();
					
					mgr.add(action);

				}
				j++;
			}
		}
		
		
		/**
		 * Opens the view, or brings it forward, on the active page; returns null if the part
		 * cannot be created.
		 */
		public static CMSHistoryView openInActivePerspective() {
	        try {
	            return (CMSHistoryView) UIPlugin.getActivePage().showView(VIEW_ID);
	        } catch (PartInitException e) {
	        		return null;
	        }
	    }
		
		
		/**
		 * Loads and displays the history of resource. It refreshes the resource and stores its CM
		 * details, takes the connection name from them, fetches the history list through that
		 * connection's CMApi and rebuilds the model's children. A resource with no local location
		 * returns silently, and an error before the model is touched is reported and leaves the
		 * current rows in place.
		 */
		public void showHistory(IResource resource) {

			List list = null;
					
			if(resource == null){
				return;
			}

			IPath path = resource.getLocation();
			if(path == null){
				return;
			}
			String file = path.toOSString();

			CMSResource presource = null;
			CMSResource cmsresource = null;
			try {
	            // Project details are read before the resource is synchronized; both must be
	            // non-null to continue.
	            presource = TeamPlugin.getProjectDetails(resource.getProject());
	            // synchronizeResource reports its own errors and returns null, so its failures
	            // show up as the "Cannot identify resource" message below rather than through this
	            // catch.
	            cmsresource = synchronizeResource(resource);
	            TeamPlugin.storeResourceDetails(resource,cmsresource);
	        } catch (CmsException e) {
	            UIPlugin.logMessage(e.toString(),this.getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage( e.toString(), Message.ERROR);	
	            return;
	        }		

			if(presource == null){
				UIPlugin.reportMessage("Cannot identify project " + resource.getProject().getLocation().toOSString(), Message.ERROR);	
				return;
			}
			if(cmsresource == null){
				UIPlugin.reportMessage("Cannot identify resource " + resource.getLocation().toOSString(), Message.ERROR);	
				return;
			}

			// The connection name comes from the resource's CM details, not from the project's.
			String connectionName  = cmsresource.connectionName;

			if(connectionName == null || connectionName.length() < 1){
				UIPlugin.reportMessage("Cannot identify Connection", Message.ERROR);
				return;
			}

			
			CMApi api = null;
			try {
				api = UIPlugin.getCCMObject(connectionName);
			}catch(CmsException e) {
				UIPlugin.logMessage(e.toString(),this.getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage( e.toString(), Message.ERROR);	
				return;
			}

			
			try {
				// Both exception types are handled the same way: traced, logged and reported, with
				// the view left unchanged.
				list = api.getHistoryInfo(connectionName, file, resource);
			} catch (CmsException e) {
				UIPlugin.traceMessage("Error getting object history for " + file + ". " + e.toString(), this.getClass().getName());
				UIPlugin.logMessage("Error getting object history for " + file + ". " + e.toString(), this.getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage( "Error getting object history for " + file + ". " + e.toString(), Message.ERROR);	
				return;
			} catch (BlankPasswordException e) {
				UIPlugin.traceMessage("Error getting object history for " + file + ". " + e.toString(), this.getClass().getName());
				UIPlugin.logMessage("Error getting object history for " + file + ". " + e.toString(), this.getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage( "Error getting object history for " + file + ". " + e.toString(), Message.ERROR);	
				return;
			}

			// An empty history is reported as an error.
			if(list == null || list.size() < 1){
				UIPlugin.reportMessage("Cannot get resource history", Message.ERROR);
				return;
			}
			
			// The root wraps the resource itself; if building its element fails, the model is
			// created around a null element. Later calls only clear the children and reuse the
			// same root.
			if(model == null){

				CMSHistoryResource hs = new CMSHistoryResource(resource);
				CMSViewElement ve = null;
				try {
					ve = new CMSViewElement(new CMSHistoryElement(hs));
				} catch (CmsException e) {
					ve = null;
				}
				model = new CMSViewModel(ve);
				
			}else{
				model.clearNodes();
			}

			// Each history entry becomes a child model. An entry whose CMSHistoryElement cannot be
			// built is reported and skipped, so the table may show fewer rows than the list holds.
			for(int i =0;i< list.size();i++){
				CMSHistoryResource el =  (CMSHistoryResource)list.get(i);
				CMSHistoryElement element = null;
				try {
					element = new CMSHistoryElement(el);
				} catch (CmsException e) {
					UIPlugin.traceMessage("Cannot gte history data. " + e.toString(), this.getClass().getName());
					UIPlugin.logMessage("Cannot gte history data. " + e.toString(), this.getClass().getName(), Message.ERROR);
					UIPlugin.reportMessage( "Cannot gte history data. " + e.toString(), Message.ERROR);	
					continue;
				}
				CMSViewElement velement = new CMSViewElement(element);
				CMSViewModel nmdl =  new CMSViewModel(velement);			
				model.addElement(nmdl);
			}

			// Setting the input makes the viewer read the rebuilt children.
			viewer.setInput(model);
			
			String str = UIPlugin.getDisplayPath(resource);
			// For connection main and display path P, the title becomes "[main] P".
			this.setPartName("[" + connectionName + "] " + str);
			
		}
		
		/**
		 * Returns the resource held by the first history entry, not the root. Returns null before
		 * any history is loaded or after clearView empties the children.
		 */
		public IResource getCurrentResource(){
			if(model == null){
				return null;
			}
			
			ArrayList list = model.getChildrenList();
			if(list == null || list.size() <= 0){
				return null;
			}
			CMSViewModel resmdl = (CMSViewModel)list.get(0);
			if(resmdl != null){
				CMSHistoryElement he = (CMSHistoryElement)resmdl.getNodeElement();
				return he.getResource();
			}
			
			return null;
		}
	/**
	 * Appends one column at the right of the table and rebuilds the TableLayout from every layouts
	 * entry; returns false only for an empty name. Each column name constant appends its pixel
	 * width to layouts, so headers and layouts stay the same length only for those names; Version
	 * uses MODIFIEDDATESCOLSIZE.
	 */
	public boolean addColumn(String name){
		if(name.length() <= 0){
			return false;
		}
		
		headers.add(name);
		int size = 0;
		if(name.compareTo(CMSHistoryView.VERSIONCOLNAME) == 0){
			layouts.add(new ColumnPixelData(MODIFIEDDATESCOLSIZE));
		}
		if(name.compareTo(CMSHistoryView.STATUSCOLNAME) == 0){
			layouts.add(new ColumnPixelData(STATUSCOLSIZE));
		}
		if(name.compareTo(CMSHistoryView.OWNERCOLNAME) == 0){
			layouts.add(new ColumnPixelData(OWNERCOLSIZE));
		}
		if(name.compareTo(CMSHistoryView.TASKCOLNAME) == 0){
			layouts.add(new ColumnPixelData(TASKCOLSIZE));
		}
		if(name.compareTo(CMSHistoryView.RELEASECOLNAME) == 0){
			layouts.add(new ColumnPixelData(RELEASECOLSIZE));
		}
		if(name.compareTo(CMSHistoryView.DATECREATEDCOLNAME) == 0){
			layouts.add(new ColumnPixelData(CREATEDDATESCOLSIZE));
		}
		if(name.compareTo(CMSHistoryView.INSTANCECOLNAME) == 0){
			layouts.add(new ColumnPixelData(INSTANCECOLSIZE));
		}
		if(name.compareTo(CMSHistoryView.COMMENTCOLNAME) == 0){
			layouts.add(new ColumnPixelData(COMMENTCOLSIZE));
		}
		if(name.compareTo(CMSHistoryView.TYPECOLNAME) == 0){
			layouts.add(new ColumnPixelData(TYPECOLSIZE));
		}
		
		// The current size is kept so that the table can be nudged and restored at the end.
		Point pt = table.getSize();
		TableLayout layout = new TableLayout();
		// The layout is detached while the column is created and reattached afterwards with the
		// full column data.
		table.setLayout(null);
		
		size = headers.size() -1;
		String[] columnHeaders = headers.toArray(new String[headers.size()]);
		ColumnLayoutData[]  columnLayouts = layouts.toArray(new ColumnLayoutData[layouts.size()]);

		for (int i =0; i < columnLayouts.length; i ++) {
			layout.addColumnData(columnLayouts[i]);
		}
		// Created without an index, so it lands after every existing column, matching the entry
		// just appended to headers.
		TableColumn tc = new TableColumn(table, SWT.NONE);
		tc.setText(columnHeaders[size]);
		tc.setResizable(true);
		tc.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				TableColumn tcl = (TableColumn) e.getSource();
				if(tcl == null){
					return;
				}
				String str = tcl.getText();
				CMSHistoryView.this.setSorter(str);
			}
		});
		table.setLayout(null);
		table.setLayout(layout);
		
		int len = table.getColumnCount();
		// Runs exactly once, for k = len - 1, packing only the new column; with 5 columns it packs
		// column 4.
		for(int k = len -1;k > len-2;k--){
			TableColumn col = table.getColumn(k);
			if(col != null){
				col.pack();
			}
		}

		// resize back and forth to force a relayout of the table
		Point ptnew = new Point(pt.x + 1, pt.y +1);
		table.setSize(ptnew);
		table.setSize(pt);
		return true;
	}
	
	/**
	 * Removes the named column from headers, layouts, the viewer and the table. Names not present
	 * (index -1) and the blank leading column (index 0) are ignored, and the result is true in
	 * every case.
	 */
	public boolean removeColumn(String name){
		//search for name
		int ind = headers.indexOf(name);
		if(ind > 0){
			headers.remove(ind);
			layouts.remove(ind);
			TableColumn col = table.getColumn(ind);
			viewer.remove(col);
			col.dispose();
		}
		return true;
	}

	/**
	 * Rebuilds headers and layouts from historydata.SHOWCOLLIST without touching any widget.
	 * Columns follow the list's order, and only the exact "SHOW...:true" strings tested below add
	 * one; the method always returns true.
	 */
	public boolean initializeColumns(){
		headers.clear();
		layouts.clear();
		// The blank leading column is added first, so named columns start at index 1.
		headers.add("");
		layouts.add(new ColumnPixelData(19, false));
		//par "SHOWCOLLIST" - key "SHOWCOMMENT" value true
		for(int i=0;i<historydata.SHOWCOLLIST.size();i++){
			String desc = historydata.SHOWCOLLIST.get(i);
			if(desc.compareTo("SHOWCOMMENT:true") == 0){
				headers.add(CMSHistoryView.COMMENTCOLNAME);
				layouts.add(new ColumnPixelData(COMMENTCOLSIZE));
			}
			if(desc.compareTo("SHOWDATECREATED:true") == 0){
				headers.add(CMSHistoryView.DATECREATEDCOLNAME);
				layouts.add(new ColumnPixelData(CREATEDDATESCOLSIZE));
			}
			if(desc.compareTo("SHOWINSTANCE:true") == 0){
				headers.add(CMSHistoryView.INSTANCECOLNAME);
				layouts.add(new ColumnPixelData(INSTANCECOLSIZE));
			}
			if(desc.compareTo("SHOWOWNER:true") == 0){
				headers.add(CMSHistoryView.OWNERCOLNAME);
				layouts.add(new ColumnPixelData(OWNERCOLSIZE));
			}
			if(desc.compareTo("SHOWRELEASE:true") == 0){
				headers.add(CMSHistoryView.RELEASECOLNAME);
				layouts.add(new ColumnPixelData(RELEASECOLSIZE));
			}
			if(desc.compareTo("SHOWVERSION:true") == 0){
				headers.add(CMSHistoryView.VERSIONCOLNAME);
				layouts.add(new ColumnPixelData(VERSIONCOLSIZE));
			}
			if(desc.compareTo("SHOWSTATUS:true") == 0){
				headers.add(CMSHistoryView.STATUSCOLNAME);
				layouts.add(new ColumnPixelData(STATUSCOLSIZE));
			}
			if(desc.compareTo("SHOWTASK:true") == 0){
				headers.add(CMSHistoryView.TASKCOLNAME);
				layouts.add(new ColumnPixelData(TASKCOLSIZE));
			}
			if(desc.compareTo("SHOWTYPE:true") == 0){
				headers.add(CMSHistoryView.TYPECOLNAME);
				layouts.add(new ColumnPixelData(TYPECOLSIZE));
			}
			
		}

		return true;
	}
	
	/**
	 * Returns the live list, not a copy, so a caller's changes alter the view's column
	 * bookkeeping.
	 */
	public ArrayList getColumnHeaders(){
		return headers;
	}
	
	/**
	 * Replaces every named column with those listed in data, in data's order, then copies all
	 * options into historydata and reapplies the saved sorting. Unlike updateHistoryViewColumns,
	 * it rebuilds every column and clears orderMap, so each sort applied to a visible column
	 * starts again at order "0".
	 */
	public void restoreDefaultHistoryViewColumns(CMSHistoryViewOptionsData data){
		// Columns are removed by name, so index shifts between calls do not matter; the blank
		// column's name "" maps to index 0 and survives.
		String[] oldcolumnHeaders = headers.toArray(new String[headers.size()]);
		for (int l =0; l < oldcolumnHeaders.length; l ++) {
			String name = oldcolumnHeaders[l];			
			this.removeColumn(name);
		}
		String key = "";
		String[] newcolumns = data.SHOWCOLLIST.toArray(new String[data.SHOWCOLLIST.size()]);
		for(int j=0;j<newcolumns.length;j++){
			key = newcolumns[j];
			if(key.compareTo("SHOWCOMMENT:true") == 0){
				this.addColumn(CMSHistoryView.COMMENTCOLNAME);
			}				
			if(key.compareTo("SHOWDATECREATED:true") == 0){
				this.addColumn(CMSHistoryView.DATECREATEDCOLNAME);
			}			
			if(key.compareTo("SHOWINSTANCE:true") == 0){
				this.addColumn(CMSHistoryView.INSTANCECOLNAME);
			}
			if(key.compareTo("SHOWOWNER:true") == 0){
				this.addColumn(CMSHistoryView.OWNERCOLNAME);
			}
			if(key.compareTo("SHOWRELEASE:true") == 0){
				this.addColumn(CMSHistoryView.RELEASECOLNAME);
			}

			if(key.compareTo("SHOWSTATUS:true") == 0){
				this.addColumn(CMSHistoryView.STATUSCOLNAME);
			}

			if(key.compareTo("SHOWTASK:true") == 0){
				this.addColumn(CMSHistoryView.TASKCOLNAME);
			}			
			if(key.compareTo("SHOWTYPE:true") == 0){
				this.addColumn(CMSHistoryView.TYPECOLNAME);
			}
			if(key.compareTo("SHOWVERSION:true") == 0){
				this.addColumn(CMSHistoryView.VERSIONCOLNAME);
			}
		}
			
		// The list is copied entry by entry, so historydata keeps its own list object.
		historydata.SHOWCOLLIST.clear();
		for(int k = 0;k<data.SHOWCOLLIST.size();k++){
			historydata.SHOWCOLLIST.add(data.SHOWCOLLIST.get(k));
		}
		
		//options
		if(historydata.SHOWMULTILINECOMMENT != data.SHOWMULTILINECOMMENT){
			// Visibility changes only when the option actually differs, and redraw then repaints
			// the sash.
			if(data.SHOWMULTILINECOMMENT){
				commentText.setVisible(true);
			}else{
				commentText.setVisible(false);
			}
			sf.redraw();
		}
		
		historydata.SHOWMULTILINECOMMENT  = data.SHOWMULTILINECOMMENT;
		
		//filter
		historydata.DATEFROM = data.DATEFROM;
		// These assignments set the sort flags, but the blocks below reassign each flag from data
		// again just before its setSorter call.
		historydata.DATETO = data.DATETO;
		historydata.FILTERALL = data.FILTERALL ;
		historydata.FILTERDATE = data.FILTERDATE;
		historydata.FILTERPARALLELONLY=  data.FILTERPARALLELONLY;
		historydata.FILTERWORKINGONLY = data.FILTERWORKINGONLY;
		historydata.SORTDATEMODIFIED = data.SORTDATEMODIFIED;
		historydata.SORTINSTANCE = data.SORTINSTANCE;
		historydata.SORTOWNER = data.SORTOWNER;
		historydata.SORTRELEASE = data.SORTRELEASE;
		historydata.SORTSTATUS = data.SORTSTATUS;
		historydata.SORTTASK = data.SORTTASK;
		historydata.SORTTYPE = data.SORTTYPE;
		historydata.SORTVERSION = data.SORTVERSION;
		// Cleared so that no column carries a stored direction. With maintainsorderorder true,
		// reapplying the current column then turns the default "1" into "0".
		orderMap.clear();
		
		//apply sort/order
		historydata.SORTDATECREATED = data.SORTDATECREATED;
		// Each setSorter call resets every flag, and the next flag is restored from data just
		// before its test, so the last true flag in this sequence wins. For example, SORTOWNER and
		// SORTTASK both true end with Task as the sort column.
		if(historydata.SORTDATECREATED == true){
			this.setSorter(CMSHistoryView.DATECREATEDCOLNAME);
		}
		//apply order
		historydata.SORTINSTANCE = data.SORTINSTANCE;
		if(historydata.SORTINSTANCE == true){
			this.setSorter(CMSHistoryView.INSTANCECOLNAME);
		}
		//apply order
		historydata.SORTOWNER = data.SORTOWNER;
		if(historydata.SORTOWNER == true){
			this.setSorter(CMSHistoryView.OWNERCOLNAME);
		}
		//apply order
		historydata.SORTRELEASE = data.SORTRELEASE;
		if(historydata.SORTRELEASE == true){
			this.setSorter(CMSHistoryView.RELEASECOLNAME);
		}
		
		//apply order
		historydata.SORTSTATUS = data.SORTSTATUS;
		if(historydata.SORTSTATUS == true){
			this.setSorter(CMSHistoryView.STATUSCOLNAME);
		}
		
		//apply order
		historydata.SORTTASK = data.SORTTASK;
		if(historydata.SORTTASK == true){
			this.setSorter(CMSHistoryView.TASKCOLNAME);
		}
		
		//apply order
		historydata.SORTTYPE = data.SORTTYPE;
		if(historydata.SORTTYPE == true){
			this.setSorter(CMSHistoryView.TYPECOLNAME);
		}
		
		//apply order
		historydata.SORTVERSION = data.SORTVERSION;
		if(historydata.SORTVERSION == true){
			this.setSorter(CMSHistoryView.VERSIONCOLNAME);
		}
	}
	
	/**
	 * Applies an options change step by step: columns dropped from data are removed, newly listed
	 * ones are appended at the right, options and filters are copied, and the saved sorting is
	 * reapplied without flipping its direction. The viewer's input is saved first and set again at
	 * the end, so the table refreshes with the new columns and filters.
	 */
	public void updateHistoryViewColumns(CMSHistoryViewOptionsData data){
		
		Object obj = viewer.getInput();		
		
		//remove columns from the list
		String[] oldcolumns = historydata.SHOWCOLLIST.toArray(new String[historydata.SHOWCOLLIST.size()]);
		String key = "";
		// An old key that is absent from data means the column is no longer wanted.
		for(int i=0;i<oldcolumns.length;i++){
			key = oldcolumns[i];
			
			if(data.SHOWCOLLIST.indexOf(key)<0){
				//remove column
				if(key.compareTo("SHOWCOMMENT:true") == 0){
					this.removeColumn(CMSHistoryView.COMMENTCOLNAME);
				}				
				if(key.compareTo("SHOWDATECREATED:true") == 0){
					this.removeColumn(CMSHistoryView.DATECREATEDCOLNAME);
				}			
				if(key.compareTo("SHOWINSTANCE:true") == 0){
					this.removeColumn(CMSHistoryView.INSTANCECOLNAME);
				}
				if(key.compareTo("SHOWOWNER:true") == 0){
					this.removeColumn(CMSHistoryView.OWNERCOLNAME);
				}
				if(key.compareTo("SHOWRELEASE:true") == 0){
					this.removeColumn(CMSHistoryView.RELEASECOLNAME);
				}

				if(key.compareTo("SHOWSTATUS:true") == 0){
					this.removeColumn(CMSHistoryView.STATUSCOLNAME);
				}

				if(key.compareTo("SHOWTASK:true") == 0){
					this.removeColumn(CMSHistoryView.TASKCOLNAME);
				}
				
				if(key.compareTo("SHOWTYPE:true") == 0){
					this.removeColumn(CMSHistoryView.TYPECOLNAME);
				}
				
				if(key.compareTo("SHOWVERSION:true") == 0){
					this.removeColumn(CMSHistoryView.VERSIONCOLNAME);
				}

			}			
		}

		
		//add newly selected columns
		String[] newcolumns = data.SHOWCOLLIST.toArray(new String[data.SHOWCOLLIST.size()]);
		for(int j=0;j<newcolumns.length;j++){
			key = newcolumns[j];
			// Only keys that were not shown before are added, so existing columns keep their
			// position and new ones go to the end, whatever their place in data.
			if(historydata.SHOWCOLLIST.indexOf(key)<0){
				//add column
				if(key.compareTo("SHOWCOMMENT:true") == 0){
					this.addColumn(CMSHistoryView.COMMENTCOLNAME);
				}				
				if(key.compareTo("SHOWDATECREATED:true") == 0){
					this.addColumn(CMSHistoryView.DATECREATEDCOLNAME);
				}			
				if(key.compareTo("SHOWINSTANCE:true") == 0){
					this.addColumn(CMSHistoryView.INSTANCECOLNAME);
				}
				if(key.compareTo("SHOWOWNER:true") == 0){
					this.addColumn(CMSHistoryView.OWNERCOLNAME);
				}
				if(key.compareTo("SHOWRELEASE:true") == 0){
					this.addColumn(CMSHistoryView.RELEASECOLNAME);
				}

				if(key.compareTo("SHOWSTATUS:true") == 0){
					this.addColumn(CMSHistoryView.STATUSCOLNAME);
				}

				if(key.compareTo("SHOWTASK:true") == 0){
					this.addColumn(CMSHistoryView.TASKCOLNAME);
				}
				
				if(key.compareTo("SHOWTYPE:true") == 0){
					this.addColumn(CMSHistoryView.TYPECOLNAME);
				}
			
				if(key.compareTo("SHOWVERSION:true") == 0){
					this.addColumn(CMSHistoryView.VERSIONCOLNAME);
				}
			
			}		
		}

		historydata.SHOWCOLLIST.clear();
		for(int k = 0;k<data.SHOWCOLLIST.size();k++){
			historydata.SHOWCOLLIST.add(data.SHOWCOLLIST.get(k));
		}
		
		//options
		if(historydata.SHOWMULTILINECOMMENT != data.SHOWMULTILINECOMMENT){
			// Growing the sash by one pixel and then restoring it makes the sash lay out its
			// children again after the visibility change.
			Point pt = sf.getSize();
			
			if(data.SHOWMULTILINECOMMENT){
				commentText.setVisible(true);
			}else{
				commentText.setVisible(false);
			}
			
			Point newpt = new Point(pt.x + 1, pt.y +1);
			sf.setSize(newpt);
			sf.setSize(pt);
		}
		
		historydata.SHOWMULTILINECOMMENT  = data.SHOWMULTILINECOMMENT;

		historydata.DATEFROM = data.DATEFROM;
		historydata.DATETO = data.DATETO;
		
		//filter
		if(historydata.FILTERALL != data.FILTERALL){
			// Each guarded assignment has the same effect as an unconditional copy.
			historydata.FILTERALL = data.FILTERALL;
		}

		if(historydata.FILTERDATE != data.FILTERDATE){
			historydata.FILTERDATE = data.FILTERDATE;
		}

		if(historydata.FILTERPARALLELONLY != data.FILTERPARALLELONLY){
			historydata.FILTERPARALLELONLY = data.FILTERPARALLELONLY;
		}

		if(historydata.FILTERWORKINGONLY != data.FILTERWORKINGONLY){
			historydata.FILTERWORKINGONLY = data.FILTERWORKINGONLY;
		}
		
		// Turned off so that reapplying the current sort column keeps its stored order and header
		// image instead of flipping them; orderMap is not cleared here.
		maintainsorderorder = false;
		
		//apply sort/order
		historydata.SORTDATECREATED = data.SORTDATECREATED;
		// As in restoreDefaultHistoryViewColumns, the last true flag in this sequence becomes the
		// sort column.
		if(historydata.SORTDATECREATED == true){
			this.setSorter(CMSHistoryView.DATECREATEDCOLNAME);
		}

		//apply order
		historydata.SORTINSTANCE = data.SORTINSTANCE;
		if(historydata.SORTINSTANCE == true){
			this.setSorter(CMSHistoryView.INSTANCECOLNAME);
		}

		//apply order
		historydata.SORTOWNER = data.SORTOWNER;
		if(historydata.SORTOWNER == true){
			this.setSorter(CMSHistoryView.OWNERCOLNAME);
		}

		//apply order
		historydata.SORTRELEASE = data.SORTRELEASE;
		if(historydata.SORTRELEASE == true){
			this.setSorter(CMSHistoryView.RELEASECOLNAME);
		}
		
		//apply order
		historydata.SORTSTATUS = data.SORTSTATUS;
		if(historydata.SORTSTATUS == true){
			this.setSorter(CMSHistoryView.STATUSCOLNAME);
		}
		
		//apply order
		historydata.SORTTASK = data.SORTTASK;
		if(historydata.SORTTASK == true){
			this.setSorter(CMSHistoryView.TASKCOLNAME);
		}
		
		//apply order
		historydata.SORTTYPE = data.SORTTYPE;
		if(historydata.SORTTYPE == true){
			this.setSorter(CMSHistoryView.TYPECOLNAME);
		}
		
		//apply order
		historydata.SORTVERSION = data.SORTVERSION;
		if(historydata.SORTVERSION == true){
			this.setSorter(CMSHistoryView.VERSIONCOLNAME);
		}
			
		maintainsorderorder = true;		
		// Setting the saved input again refreshes the rows for the new columns; obj is null if no
		// history has been shown yet.
		viewer.setInput(obj);
	}


	/**
	 * Returns the root model, or null before the first showHistory.
	 */
	public CMSViewModel getModel(){
		return model;
	}
	
	/**
	 * Keeps the root but drops all entries, then resets the input so that the table empties. Does
	 * nothing before any history has been loaded.
	 */
	public void clearView(){
		if(model != null){
			model.clearNodes();
			viewer.setInput(model);
		}
	}

	
	/**
	 * Refreshes the resource and all its descendants from disk before reading its CM details, so
	 * the details reflect the current files. Errors are reported here and returned as null.
	 */
	private CMSResource synchronizeResource(IResource res) {
        CMSResource cresource = null;
        try {
            res.refreshLocal(IResource.DEPTH_INFINITE, null);           
            cresource = TeamPlugin.getResourceDetails(res, true); 
        } catch (CmsException e) {
            UIPlugin.reportMessage("Cannot get file status. " + e.toString(), Message.ERROR);  
            return null;
        } catch (CoreException e) {
            UIPlugin.reportMessage(e.toString(), Message.ERROR);
            return null;
        }
        return cresource;
    }

}
