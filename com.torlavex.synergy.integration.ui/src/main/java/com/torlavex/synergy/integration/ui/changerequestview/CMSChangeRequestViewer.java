package com.torlavex.synergy.integration.ui.changerequestview;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.model.CMSCRQuery;
import com.torlavex.synergy.integration.ui.model.CMSProblem;
import com.torlavex.synergy.integration.ui.model.CMSViewElement;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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

/**
 * CMSChangeRequestViewer builds a tree control that displays the Change Requests object details
 * of all the selected databases of connections in it.
 * 
 */
public class CMSChangeRequestViewer extends TreeViewer 
{		
	/**
	*  Instance of CR view which is the container object of this object
	*/
	CMSChangeRequestView view = null;
	
	/**
	 * Not read or written by any method of this viewer.
	 */
	boolean refreshrequired = false;

	String delim = ""; 
		
	/**
	 * Rows returned by the last query expansion. Each row is a list ordered like attrsToGet.
	 */
	List results = null;	
	
	/**
	 *  Task delimiter within a database
	 */
	String taskDelimiter = "";
	
	boolean defaultTaskFound = false;	

	/**
	 *  Will be set to true if the last expansion succeeded
	 */
	boolean ret = false;		
	
	/**
	 *  If set to false, is ignores the inputChanged method
	 */
	boolean respondToInputChanged = true;	
	
	ArrayList crList;
	
	ArrayList associatedTasks;	
	
	/**
	 * Extra CR attribute names, read from the preferences once at construction. Later preference
	 * changes are not picked up by an existing viewer.
	 */
	ArrayList crAttrsList;	
		
	/**
	 * DCM delimiter of the connection
	 */	
	String dcm = "";
	
	/**
	 *  Map of the saved queries in this connection
	 */
	Map<String, String> savedCRQueries;
	
	/**
	 *  Map of the shared queries in this connection
	 */
	Map<String, String> sharedCRQueries;	
	
	/**
	 * Attribute order is fixed: index 0 is the CR id, index 1 the synopsis, and the configured
	 * extras follow. expandQuery reads result columns by these positions.
	 */
	String[] attrsToGet;
	
	int numberOfAttrs;
	
	/**
	 * Colour for shared query nodes, created on first use and disposed with the viewer
	 */
	private Color sharedQueryColor;
	
	/**
	 * Creates a new CMSChangeRequestViewer instance of the specified parameters.
	 * 
	 * @param shell Specifies the container's SWT Composite
	 * @param changeRequestView Specifies the hosting CMSChangeRequestView for this object.
	 */
	public CMSChangeRequestViewer(Composite shell, CMSChangeRequestView changeRequestView) 
		{
		super(shell,SWT.MULTI  | SWT.V_SCROLL | SWT.H_SCROLL);		
		view = changeRequestView;	
		crAttrsList = UIPlugin.preferencenew.CRATTRSLIST;		
				
		// The two fixed attributes come first. For example, three configured attributes give an
		// array of 5, with the extras at indices 2 to 4.
		numberOfAttrs = 2 + crAttrsList.size();	
		attrsToGet = new String[numberOfAttrs];
		attrsToGet[0] = "displayname";
		attrsToGet[1] = "problem_synopsis";
		for(int i=0; i < crAttrsList.size(); i++)
			attrsToGet[i+2] = crAttrsList.get(i).toString();
		
		}
	
	/**
	 * Creates a new CMSChangeRequestViewer instance of the specified parameters.
	 * 
	 * @param shell Specifies the container's SWT Composite
	 * @param changeRequestView Specifies the hosting CMSChangeRequestView for this object.
	 * @param style Specifies the style to be applied
	 */	
	public CMSChangeRequestViewer(Composite shell, CMSChangeRequestView changeRequestView, int style) 
	{
		// Attribute setup is repeated in all three constructors, so a change to the column order
		// must be made in each of them.
		super(shell,style);		
		view = changeRequestView;
		crAttrsList = UIPlugin.preferencenew.CRATTRSLIST;	
		numberOfAttrs = 2 + crAttrsList.size();	
		attrsToGet = new String[numberOfAttrs];
		attrsToGet[0] = "displayname";
		attrsToGet[1] = "problem_synopsis";
		for(int i=0; i < crAttrsList.size(); i++)
			attrsToGet[i+2] = crAttrsList.get(i).toString();		
	} 	
	
	/**
	 * Creates a new CMSChangeRequestViewer instance of the specified parameters.
	 * 
	 * @param tree Specifies the container's SWT tree control
	 * @param changeRequestView Specifies the hosting CMSChangeRequestView for this object.
	 */		
	public CMSChangeRequestViewer(Tree tree, CMSChangeRequestView changeRequestView) 
		{
		super(tree,SWT.MULTI  | SWT.V_SCROLL | SWT.H_SCROLL);		
		view = changeRequestView;
		crAttrsList = UIPlugin.preferencenew.CRATTRSLIST;	
		numberOfAttrs = 2 + crAttrsList.size();	
		attrsToGet = new String[numberOfAttrs];
		attrsToGet[0] = "displayname";
		attrsToGet[1] = "problem_synopsis";
		for(int i=0; i < crAttrsList.size(); i++)
			attrsToGet[i+2] = crAttrsList.get(i).toString();		
	}	
	
	/**
	 * Returns the selected items of the given tree control.
	 * 
	 * @param widget an SWT Tree. 
	 */
	public Item[] getSelection(Control widget) {
		
		// The widget must be a Tree. Any other Control fails the cast.
		return ((Tree) widget).getSelection();
	}	
	
	/**
	 * Returns the parent of a given item in the tree.
	 * 
	 * @param selectedItem an SWT TreeItem. 
	 */
	public Item getParent(Item selectedItem) {		
		
		return super.getParentItem(selectedItem);
	}
	
	/**
	 * Returns all children of a given item in the tree.
	 * 
	 * @param selectedItem an SWT TreeItem. 
	 */
	protected Item[] getChildren(Item selectedItem) 
	{	
		return super.getItems(selectedItem);	
	}	
	
	/**
	 * Sets the expanded state of the specified node
	 * 
	 * @param node an SWT TreeItem. 
	 * @param expand the new expanded state
	 */
	public void setExpanded(Item node, boolean expand)
	{
		super.setExpanded(node,expand);
	}
		
	/**
	 * Children are fetched from the repository only the first time a node opens, or when its only
	 * child is the dummy placeholder. Children that are already loaded are reused.
	 */
	public void handleTreeExpand(TreeEvent event) 
	{	
		TreeItem item = (TreeItem) event.item ; 		
		if(item == null)
			{
			super.handleTreeExpand(event);
			
			return;
			}		
		CMSViewModel mdl = (CMSViewModel) item.getData();
		boolean fetchcmdata = false;		
		ArrayList lst = mdl.getChildrenList(); 		
		// if (lst == null) means it hasn't been expanded before
		// if lst not null and it contains a dummy node, it means it has been expanded before and contracted
		if(lst == null)
			{
			fetchcmdata = true;
			}
		else
			{
			// Exactly one child of type 460 means the node still holds only its placeholder, so it
			// needs fetching. Any other single child is real data.
			if(lst.size() == 1)
				{
				CMSViewModel temp = (CMSViewModel)lst.get(0);
				int type = temp.getType();
				// 460: dummy node
				if(type == ICMSElement.DUMMY)
					{
					fetchcmdata = true;
					}
				else
					fetchcmdata = false;
				}
			else		
				fetchcmdata = false;
			}
		
		int nodetype = mdl.getType();		
		
		if(fetchcmdata)
			{		
			// Node types not listed here are expanded with the children they already have.
			switch(nodetype)
			{
			case ICMSElement.TASK:
				{
				mdl = mdl.expandTask();
				break;
				}
			case ICMSElement.CONNECTION:
				{
				mdl = expandConnection(mdl);
				break;
				}
			case ICMSElement.CRQUERY:
				{
				mdl = expandQuery(mdl);
				break;
				}
			case ICMSElement.PROBLEM:
				{
				mdl = mdl.expandCR();
				break;
				}		
			}
		}
		
		// When working offline, the fetched model is not stored on the item, the superclass does
		// not expand it, and the node is not recorded in expandedElementsMap.
		if(UIPlugin.preferencenew.WORKOFFLINE)return;
		item.setData(mdl);
		event.item = item ;
		super.handleTreeExpand(event);		

		if(mdl.getType() == ICMSElement.CONNECTION)
		{
			decorateSharedQueries(item);		
		}
		
		if(mdl == null)
			return;
		// The map key is the upper-cased four-part name and the value is the original name. This
		// makes later lookups case-insensitive.
		String fpname = mdl.getFourPartName();
		String upper_fpname = fpname;
		upper_fpname = upper_fpname.toUpperCase();		
		view.expandedElementsMap.put(upper_fpname, fpname);		
		return;	
	}	
	
	/**
	 * When expanding a connection we first connect to the CMS engine and
	 * then retrieve all (if any) shared and saved CR queries associated with that connection.
	 * Then these queries are added as nodes to the hosting CMSViewModel
	 * 
	 *  @param inputModel the connection model
	 */
	public CMSViewModel expandConnection(CMSViewModel inputModel)
	{
		CMSViewModel mdl = inputModel;
		
		UIPlugin.traceMessage("Expanding connection " + inputModel.getConnectionName(),this.getClass().getName());
		
		String connectionName = inputModel.getConnectionName();
		// Existing children are dropped first, so a refetch never duplicates query nodes.
		mdl.clearNodes();		
		
		// Gets CMS object associated with this connection
		CMApi api = null;	
		try
		{
			api  = UIPlugin.getCCMObject(connectionName);
		}
		catch ( CmsException e )
		{		
			UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
			UIPlugin.reportMessage(e.toString(),Message.ERROR);
			mdl.addNotificationNode("Cannot retrieve data from Synergy repository.");			
			return inputModel;
		}
		
		// The anonymous Runnable can only capture a final local, so the API is copied here.
		final CMApi finalapi = api;
		// ret starts true and is set false by any failure inside the Runnable.
		// BusyIndicator.showWhile runs the Runnable synchronously, so ret and mdl are final by the
		// time this method returns.
		ret = true;		
		BusyIndicator.showWhile( null, new Runnable( )
		{
			public void run( )			
			{
				try
				{
					// Without CR support, a notice node is added and the stored query maps are
					// left as they were.
					boolean hasCrSupport = finalapi.isSupportForChangeRequestsPresent(connectionName);
					if(!hasCrSupport)
					{
						mdl.addNotificationNode("Support for Change Requests is not present.");
						ret = false;		
						return;						
					}
					
					sharedCRQueries = finalapi.getAllSharedCRQueries(connectionName);
					savedCRQueries = finalapi.getAllSavedCRQueries(connectionName);		
				}
				catch ( CmsException e )
				{	
					// A missing Change database is recognised only by this message text. It gets
					// its own notice and is neither logged nor reported.
					if(e.toString().indexOf("does not exist in Torlavex Change") >= 0)
						{
						mdl.addNotificationNode("Support for Change Requests is not present for this connection.");	
						}
					else
						{
						UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
						UIPlugin.reportMessage(e.toString(),Message.ERROR);
						mdl.addNotificationNode("Cannot retrieve data from Synergy repository.");			
					}
					ret = false;		
					return;
				}
				catch ( BlankPasswordException bpe )
				{		
					UIPlugin.logMessage(bpe.toString(),this.getClass().getName(),Message.ERROR);
					UIPlugin.reportMessage(bpe.toString(),Message.ERROR);
					mdl.addNotificationNode("Cannot retrieve data from Synergy repository.");			
					ret = false;		
					return;					
				}
				
				//We got the shared queries, now create a new ViewModels and add them to the current viewmodel
				Iterator it = sharedCRQueries.entrySet().iterator();
			    while (it.hasNext()) 
			    {
			    	Map.Entry pairs = (Map.Entry)it.next();			    	
			    	String queryName = (String)pairs.getKey();
			    	String queryString = (String)pairs.getValue();
			        CMSViewModel crQueryModel = createCRQuery(connectionName,queryName,queryString,true);		
			        mdl.addElement(crQueryModel);		        
			    }
			    
				//We got the saved queries, now create a new ViewModel and add it to the current viewmodel
			    it = savedCRQueries.entrySet().iterator();
			    while (it.hasNext()) 
			    {
			    	Map.Entry pairs = (Map.Entry)it.next();			    	
			    	String queryName = (String)pairs.getKey();
			    	String queryString = (String)pairs.getValue();
			        CMSViewModel crQueryModel = createCRQuery(connectionName,queryName,queryString,false);		
			        mdl.addElement(crQueryModel);		        
			    }				
			}
		} );
		return mdl;
	}
		

	/**
	 * When expanding a query we first connect to the CMS engine and
	 * then execute the query underlying the selected node
	 * Then the resulting change requests are added as nodes to the hosting CMSViewModel
	 * 
	 *  @param inputModel the query model
	 */
	public CMSViewModel expandQuery(CMSViewModel inputModel)
	{
		CMSViewModel mdl = inputModel;
		
		String queryString = inputModel.getNodeElement().getQueryString();
		
		UIPlugin.traceMessage("Expanding connection " + inputModel.getConnectionName(),this.getClass().getName());
		
		String connectionName = inputModel.getConnectionName();
		// Previous CR nodes are dropped before the query is rerun.
		mdl.clearNodes();
				
		// Gets CMS object associated with this connection
		final CMApi finalapi;
		CMApi api = null;	
		try
		{
			api  = UIPlugin.getCCMObject(connectionName);
			finalapi = api;
		}
		catch ( CmsException e )
		{		
			UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
			UIPlugin.reportMessage(e.toString(),Message.ERROR);
			mdl.addNotificationNode("Cannot retrieve data from Synergy repository.");			
			return inputModel;
		}		

		// Getting DCM delimiter		
		try
		{
			// The DCM delimiter is kept in the dcm field as well as used locally.
			dcm = api.getDCMDelim(connectionName);
		}
		catch ( CmsException e )
		{		
			UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
			UIPlugin.reportMessage(e.toString(),Message.ERROR);
			mdl.addNotificationNode("Cannot retrieve data from Synergy repository.");				
			return inputModel;
		}
		catch ( BlankPasswordException bpe )
		{		
			UIPlugin.logMessage(bpe.toString(),this.getClass().getName(),Message.ERROR);
			UIPlugin.reportMessage(bpe.toString(),Message.ERROR);	
			mdl.addNotificationNode("Cannot retrieve data from Synergy repository.");				
			return inputModel;
		}
				
		final String dcmdelim = dcm; 
		
		String database = "";
		try
		{
			database = api.getDBID(connectionName);
		}
		catch ( CmsException e )
		{		
			UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
			UIPlugin.reportMessage(e.toString(),Message.ERROR);
			mdl.addNotificationNode("Cannot retrieve data from Synergy repository.");			
			return inputModel;
		}		
		catch ( BlankPasswordException bpe )
		{		
			UIPlugin.logMessage(bpe.toString(),this.getClass().getName(),Message.ERROR);
			UIPlugin.reportMessage(bpe.toString(),Message.ERROR);		
			mdl.addNotificationNode("Cannot retrieve data from Synergy repository.");			
			return inputModel;
		}		

		// Getting database name
		final String dbid = database;
		// The task delimiter is the database id followed by the DCM delimiter, for example "db1"
		// and "#" give "db1#". With an empty id it stays empty.
		if(dbid.length() > 0)
			taskDelimiter = dbid + dcmdelim; 
		else
			taskDelimiter = ""; 

		ret = true;

		BusyIndicator.showWhile( null, new Runnable( )
		{
			public void run( )
			{
				String delimiter = "";				
				try
				{
					// Each result row holds the values of attrsToGet in the same order.
					results = finalapi.getCustomCRs(connectionName, queryString, attrsToGet);
					delimiter = finalapi.getDelimiter(connectionName);					
				}
				catch ( CmsException e )
				{		
					if(e.toString().indexOf("does not exist in Torlavex Change") >= 0)
						{
						mdl.addNotificationNode("Support for Change Requests is not present for this connection.");	
						}
					else
						{
						UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
						UIPlugin.reportMessage(e.toString(),Message.ERROR);
						mdl.addNotificationNode("Cannot retrieve data from Synergy repository.");			
					}
					ret = false;		
					return;
				}
				catch ( BlankPasswordException bpe )
				{		
					UIPlugin.logMessage(bpe.toString(),this.getClass().getName(),Message.ERROR);
					UIPlugin.reportMessage(bpe.toString(),Message.ERROR);	
					mdl.addNotificationNode("Cannot retrieve data from Synergy repository.");				
					ret = false;		
					return;
				}		

				// CR details:
				// Attribute1	: displayname
				// Attribute2 	: problem_synopsis				
				
				for(int i=0; i < results.size(); i++)
				{	
					ArrayList sttrlist = (ArrayList)results.get(i);
					String _CRID = "";
					String _problem_synopsis = "";
					String _retrievedAttrs = "";
						
					_CRID = sttrlist.get(0).toString();
					_problem_synopsis = sttrlist.get(1).toString();
					
					// Empty extra attributes are skipped. Each kept value is added as delimiter,
					// space, value, space. With delimiter "|" and extras "a", "" and "b", the
					// result is "| a | b ".
					for(int k=2; k < sttrlist.size(); k++)
						{					
						String thisAttr = sttrlist.get(k).toString();
						if(thisAttr != null && thisAttr.length() >= 1)
							{
							_retrievedAttrs = _retrievedAttrs + delimiter + " " + thisAttr + " ";				
							}				
						}					

					CMSProblem tran = null ;
					try 
					{
						// A failure here stops the loop. CR nodes already added remain, and the
						// rest of the results are not shown.
						tran = new CMSProblem(connectionName, _CRID, _problem_synopsis,_retrievedAttrs);
					} 
					catch (CmsException e) 
					{
						UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
						UIPlugin.reportMessage(e.toString(),Message.ERROR);
						mdl.addNotificationNode("Cannot retrieve data from Synergy repository.");			
						ret = false;		
						return;
					}
					
					CMSViewElement tranel = new CMSViewElement(tran) ;
					CMSViewModel newmdl = new CMSViewModel(tranel);	
					// The dummy node makes the CR node expandable. parent must be set before
					// expandCR runs.
					newmdl.addDummyNode();
					newmdl.parent = mdl;	
					
					// 470: change request
					if(newmdl.getType() == ICMSElement.PROBLEM)
						{
						newmdl = newmdl.expandCR();
						}					
	
					
					mdl.addElement(newmdl);	
				}
			}
		} );	
		
		return mdl;
	}	

	protected void handleTreeCollapse(TreeEvent event) 
	{
		Item item = (Item) event.item ; 		
		if(item == null)
			{
			super.handleTreeCollapse(event);
			return;
			}
		
		// The superclass collapse runs before the data is read. The data is then used only to drop
		// the node from the remembered expansions.
		super.handleTreeCollapse(event);
		CMSViewModel mdl = (CMSViewModel) item.getData();
		
		if(mdl == null)
			return;

		String fpname = mdl.getFourPartName();
		String upper_fpname = fpname;
		upper_fpname = upper_fpname.toUpperCase();		
		// Removing the upper-cased key means the node is not re-expanded when state is restored.
		view.expandedElementsMap.remove(upper_fpname);				
		
		return;		
	}	
	
	protected void handleDispose(DisposeEvent event) 
	{
		super.handleDispose(event);		
		if(sharedQueryColor != null && !sharedQueryColor.isDisposed())
			sharedQueryColor.dispose();
		sharedQueryColor = null;
	} 
	
	protected void inputChanged(Object input, Object oldInput) 
	{
		super.inputChanged(input,oldInput);				
	
		// Expansion state is restored only when task view persistence is enabled in the
		// preferences.
		if(!UIPlugin.preferencenew.PERSISTTASKVIEW)
			return;
		
		if(respondToInputChanged == false)
			return;
		
		// The flag is cleared before restoring, so only the first input change after construction
		// restores state. Later input changes are passed to the superclass only.
		respondToInputChanged = false;
		
		HashMap map = view.expandedElementsMap;
		
		if(map != null)
		{	
			Tree tree =  getTree();
			if(tree == null)
				return;			
			// Only top-level items are visited here. restoreTreeState descends from each of them.
			TreeItem[] items =  tree.getItems();

			final int len = items.length;
			for(int i=0; i < len; i++)
			{	
				TreeItem itm = items[i] ;
				CMSViewModel mdl;
				mdl = (CMSViewModel) itm.getData();
				if(mdl != null)
					{
					restoreTreeState(map,itm);
					}
			}				
		}		
		return;
	}	

	/**
	 * Restores the state of its element and children to the state stored in the given map
	 * 
	 * @param map Specifies the map that contains the seleced (or expanded) elements
	 * @param element Specifies the tree item whose state is restored
	 */
	private void restoreTreeState( HashMap map, TreeItem element)
	{
		if(element == null)
			return;
		
		CMSViewModel elementModel = (CMSViewModel) element.getData();
		if(elementModel == null)
			return;
		
		String fpname = elementModel.getFourPartName();
		String upper_fpname = fpname;
		upper_fpname = upper_fpname.toUpperCase();		
		
		String storedfpname = (String) map.get(upper_fpname);
		if( storedfpname != null)
		{
			storedfpname = storedfpname.toUpperCase();
			if( upper_fpname.compareTo(storedfpname) == 0 )
			{	
				// Expand this element
				expandToLevel(element.getData(),1);
				TreeItem[] items = element.getItems();
				if(items == null)
				return;				
				for(int k=0; k<items.length;k++)
				{
				restoreTreeState(map,items[k]); 					
				}
			}
		}
	}
	
	public CMSChangeRequestView getView()
	{
		return view;
	}

	/**
	 * Gets the shared queries from the TreeItem and decorate them
	 * @param item - The connection TreeItem
	 */
	public void decorateSharedQueries(TreeItem item)
	{		
		// Items are checked in order, and the first item without data ends the pass. Items after
		// it keep their current colour.
		Item [] queryItems = item.getItems();
		for(int i=0; i<queryItems.length; i++)
			{
			  TreeItem chItem = (TreeItem)queryItems[i];
			  CMSViewModel chmdl = (CMSViewModel) chItem.getData();			
			  if(chmdl == null)
			  {
				  return;							
			  }
			  
			  if(chmdl.getType() == ICMSElement.CRQUERY && 
					  chmdl.getNodeElement().isSharedQuery())
			  {
				  // Shared queries are shown in grey and all other children in black.
				  if(sharedQueryColor == null)
					  sharedQueryColor = new Color(null, new RGB(105,105,105));
				  chItem.setForeground(sharedQueryColor);
			  }
			  else
			  {
				  chItem.setForeground(chItem.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			  }
			}		
	}
	
	/**
	 * Creates a CR query model of the specified parameters
	 * 
	 * @param connectionName - connection name
	 * @param queryName - query name
	 * @param queryString - query string
	 * @param isShared - specifies whethere this is a shared query
	 * @return a Query Model
	 */
    public CMSViewModel createCRQuery(String connectionName, String queryName, String queryString,boolean isShared)
    {
    	CMSViewModel model = null;
    	CMSCRQuery query = null;
    	try 
    	{
			query = new CMSCRQuery(connectionName,queryName,queryString,isShared);
		} 
    	catch (CmsException e) 
		{
    		UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
    		UIPlugin.reportMessage(e.toString(),Message.ERROR);					
			// On failure the error is logged and reported, and null is returned instead of a
			// model.
			return model;
		}
        model = new CMSViewModel(new CMSViewElement(query));   
        // The dummy node makes the query node expandable, so its CRs are fetched on first
        // expansion.
        if (model.getChildrenList() == null) {
            model.addDummyNode();
        }        
        return model;    	    
    } 		
}
