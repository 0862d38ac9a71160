package com.torlavex.synergy.integration.ui.repositoryview;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.model.CMSElement;
import com.torlavex.synergy.integration.ui.model.CMSViewElement;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.util.JavaUtils;
import com.torlavex.synergy.integration.util.common.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Tree Viewer for the Repository view
 */
public class CMSRepositoryViewer extends TreeViewer {

	/**
	 * Holds expandedElementsMap, which expand, collapse and restore all use.
	 */
	CMSRepositoryView view = null;
	boolean refreshrequired = false;
	String delim = "";

	// This flag is used to override the standard input 
	// changed which is called whenever the setInput
	// is called. We do not want to always restore the state
	// of the tree whenever the input is changed. We only want to 
	// restore it in special cases. Hence this flag could be used.
	boolean respondToInputChanged = true;

	/**
	 * Constructor
	 */    
	public CMSRepositoryViewer(Composite parent, 
								CMSRepositoryView inview) 
	{
		// Default style is scroll bars in both directions and multiple selection.
		super(parent, 
				SWT.V_SCROLL | 
				SWT.H_SCROLL | 
				SWT.MULTI);
		
		view = inview;
	}

	/**
	 * Constructor
	 */    
	public CMSRepositoryViewer(Composite parent, 
								CMSRepositoryView inview, int style) 
	{
		super(parent, style);
		
		view = inview;
	}
	
	/**
	 * Constructor
	 */    
	public CMSRepositoryViewer(Tree tree, 
			CMSRepositoryView inview) 
	{
		super(tree, 
				SWT.V_SCROLL | 
				SWT.H_SCROLL | 
				SWT.MULTI);
		
		view = inview;
	}
	
	/**
	 * Overridden method to obtain the selection from a widget
	 * 
	 * @param	widget	The widget on which a selection is obtained
	 * 
	 * @return		The items that are selected
	 */
	public Item[] getSelection(Control widget) {
		// Assumes the control is a Tree.
		return ((Tree)widget).getSelection();
	}

	/**
	 * Overridden method to return parent of an item. Passing the
	 * call on to the super class.
	 * 
	 * @param	item	The item whoser parent need to be obtained
	 * 
	 * @return		Parent Item of 'item'
	 */
	public Item getParent(Item item) {
		return getParentItem(item);
	}
		
	/**
	 * Overridden method to return children of an item. Passing the
	 * call on to the super class.
	 * 
	 * @param	item	The item whoser children need to be obtained
	 * 
	 * @return		Children of 'item'
	 */
	protected Item[] getChildren(Item item) {
		return getItems(item);
	}

	/**
	 * Set the item expansion status in tree viewer.
	 */
	public void setExpanded(Item node, boolean expand) {
		super.setExpanded(node, expand);
	}
	
	/**
	 * Expand all children of a node and adds the expanded node to the list.
	 * This happens only when the tool is not in work offline node.
	 * 
	 * When the tool is in work offline node, this code is absolutely safeguarding,
	 * because, this method cannot be accessed if the tool is in work
	 * offline node. But, here we are still putting a safety code.
	 * 
	 * @param event Expand event - this event is expanding
	 */	
	public void handleTreeExpand(TreeEvent event) {
			
		// Expand item
		Item item = (Item)event.item;
		// Without an item there is no model to load, so only the default expansion runs.
		if(item == null)
    	{
    		super.handleTreeExpand(event);
    		return;
    	}

		// Get the model data for the item and expand
		CMSViewModel mdl = (CMSViewModel)item.getData();
		
		// Children are fetched from the repository only when none are loaded, or when the only
		// child is of type 460. Any other single child, or several children, count as already
		// loaded.
		boolean fetchcmdata = false;
    	
    	ArrayList lst = mdl.getChildrenList();
    	if(lst == null)
    	{
    		fetchcmdata = true;
    	}
    	else
    	{
    		if(lst.size() == 1)
    		{
    			CMSViewModel temp = (CMSViewModel)lst.get(0);
    			if(temp.getType() == ICMSElement.DUMMY)
    				fetchcmdata = true;
    			else
    				fetchcmdata = false;
    				
    		}
    		else
    			fetchcmdata = false;
    	}
		
		int nodetype = mdl.getType();

		if(fetchcmdata)
		{
			// Only these node types load their own children. Other types expand with what they
			// already hold.
			switch (nodetype) 
			{
				case ICMSElement.PROJECTSCOLLECTION:
					mdl.expandProjectCollection();
					break;

				case ICMSElement.PROJECT:
				case ICMSElement.FOLDER:
					mdl.expandFolder();
					break;
					
				case ICMSElement.PROJECTQUERY:
					mdl.expandProjectQuery();		
					break;
					
				case ICMSElement.BASELINE:
					mdl.expandBaseline();
					break;
			}
		}
		
		// Offline, the expansion is neither passed to the tree nor recorded in the expanded map.
		if (UIPlugin.preferencenew.WORKOFFLINE)
			return;
		
		item.setData(mdl);
		event.item = item;
		
		// Expand node using super methods
		super.handleTreeExpand(event);		
		
		if (mdl == null)
			return;
		
		// Adds the node to the global map
		String fpname =  mdl.getFourPartName();
		String upper_fpname = fpname;
		upper_fpname = upper_fpname.toUpperCase();
		view.expandedElementsMap.put(upper_fpname, fpname);
	}

	/**
	 * Implementation of super class's handle Tree collapse
	 * 
	 * @param event Collapse event - this element is being collapsed
	 */	
	protected void handleTreeCollapse(TreeEvent event) {

		// Get item
		Item item = (Item)event.item;
		if(item == null)
		{
			super.handleTreeCollapse(event);
    		return;
		}
		
		// Get expanded item
		super.handleTreeCollapse(event);
		CMSViewModel mdl = (CMSViewModel)item.getData();
		
		// Remove element
		if (mdl == null)
			return;
		String fpname =  mdl.getFourPartName();
		String upper_fpname = fpname;
		upper_fpname = upper_fpname.toUpperCase();
		view.expandedElementsMap.remove(upper_fpname);
	}
	
	/**
	 * Overridden method of the super class. Invoked when the viewer
	 * is disposing. The Java file of the model node object is also
	 * written. For this, the storeRepositoryData method is invoked.
	 * 
	 * @param event Dispose event
	 *  
	 * @see org.eclipse.jface.viewers.StructuredViewer#handleDispose(DisposeEvent)
	 */	
	protected void handleDispose(DisposeEvent event)
	{
		// With persistence off, nothing is written to disk.
		if (UIPlugin.preferencenew.PERSISTREPOSITORYVIEW == false)
		{
			super.handleDispose(event);
			return;
		}

		// The whole model tree is written before the expanded state.
		CMSViewModel model = (CMSViewModel)getInput(); 
		storeRepositoryData(model);
		
		// Repository view
		CMSRepositoryView view = getView();
		
		// If there is no Repository view, 
		// the don't do any other housekeeping things
		if (view == null)
			return;
		
		// Storing the expanded item
		storeExpandedState(view.expandedElementsMap);
		
		// Execute super method
		super.handleDispose(event);
	}
	
	/**
	 * Stores the expanded state of the tree
	 *  
	 * @param map The map of expanded elements
	 */	
	public void storeExpandedState(HashMap map) {
		
		// A null map or offline mode writes nothing, and the earlier file is kept.
		if(map == null)
			return;
		
		if (UIPlugin.preferencenew.WORKOFFLINE)
			return;
		
		// Create Java file all elements
		IPath path = UIPlugin.getDefault().getStateLocation();
		
		String strDest = "";
		// Saved in the plugin state area. Opening the stream truncates any earlier file.
		strDest = path.toString() + File.separator + "cmsrepositoryexpandedstate.dat";
		
		ObjectOutputStream out = null;
		FileOutputStream fos = null;
		try 
		{
			// If opening the file or writing the stream header fails, the error is reported and
			// the method returns.
			fos = new FileOutputStream(strDest);
			out = new ObjectOutputStream(fos);
		} 
		catch (StreamCorruptedException e)
		{
			UIPlugin.reportMessage("Cannot store repository expanded state. " + 
					e.toString(), Message.ERROR);			
			return;
		} catch (FileNotFoundException e) 
		{
			UIPlugin.reportMessage("Cannot store repository expanded state. " + 
					e.toString(), Message.ERROR);	
			return;
		} catch (IOException e) 
		{
			JavaUtils.close(fos);
			UIPlugin.reportMessage("Cannot store repository expanded state. " + 
					e.toString(), Message.ERROR);	
			return;
		}
		
		// Write content
		try
		{
			if (map != null)
			{
				try 
				{
					// The map is written as a single object, so all its entries must be
					// serializable.
					out.writeObject(map);
				} catch (IOException e) {
					UIPlugin.reportMessage("Cannot store repository expanded state. " + 
							e.toString(), Message.ERROR);	
					return;
				}		
			}
		}
		finally
		{
			// Close errors are ignored. Write errors were already reported above.
			try { out.close(); } catch (IOException e) { }
		}
	}
	
	/**
	 * Stores the repository data object to the Java file
	 *  
	 * @param indata The model object which contains the complete model tree
	 */	
	public void storeRepositoryData(CMSViewModel indata) {
	
		if (UIPlugin.preferencenew.WORKOFFLINE)
			return;
		
		if (indata == null)
			return;
		
		// If the first top-level node is the offline notice, there is no repository data to store.
		// The earlier file is left untouched because the method returns before opening it.
		ArrayList list = indata.getChildrenList();
		if((list != null) && (list.size() > 0))
		{	
			CMSViewModel mdl = (CMSViewModel)list.get(0);
			CMSViewElement el = mdl.getViewElement();
			// Assumes the first child's view element wraps a CMSElement.
			CMSElement node = (CMSElement)el.getNodeElement();
			if(node.getName().compareTo("You are currently working offline. Click the Work Offline toggle button on the Synergy toolbar to return online.") == 0)
				return;	
		}
		
		if (indata ==  null && 
				UIPlugin.preferencenew.WORKOFFLINE == false)
			return;
		
		// Create Java file all elements
		IPath path = UIPlugin.getDefault().getStateLocation();
		
		String strDest = "";
		// The whole model tree, including every loaded child, goes to this file. Every object in
		// it must be serializable.
		strDest = path.toString() + File.separator + "cmsrepository.dat";
		
		ObjectOutputStream out = null;
		FileOutputStream fos = null;
		
		try 
		{
			fos = new FileOutputStream(strDest);
			out = new ObjectOutputStream(fos);
		} 
		catch (StreamCorruptedException e)
		{
			UIPlugin.reportMessage("Cannot store repository state. " + e.toString(), Message.ERROR);			
			return;
		} catch (FileNotFoundException e) 
		{
			UIPlugin.reportMessage("Cannot store repository state. " + e.toString(), Message.ERROR);	
			return;
		} catch (IOException e) 
		{
			JavaUtils.close(fos);
			UIPlugin.reportMessage("Cannot store repository state. " + e.toString(), Message.ERROR);	
			return;
		}
		
		// Write content
		try
		{
			if (indata != null)
			{
				try 
				{
					out.writeObject(indata);
				} catch (IOException e) {
					UIPlugin.reportMessage("Cannot store repository state. " + e.toString(), Message.ERROR);	
					return;
				}		
			}
		}
		finally
		{
			try { out.close(); } catch (IOException e) { }
		}
	}
	
	
	/**
	 * Inherited method from TreeViewer. Whenever the input changed 
	 * or setInput is called this method is called.
	 * This is overriden to restore the expanded state of the node.
	 * 
	 * @param input The input object set to the tree viewer
	 * @param oldInput Old input. Also known as the last input
	 * 
	 * @see org.eclipse.jface.viewers.StructuredViewer#inputChanged(java.lang.Object, java.lang.Object)
	 */	
	protected void inputChanged(Object input, Object oldInput){
		
		// The default handling builds the top-level items that the restore below walks.
		super.inputChanged(input, oldInput);
		
		if (UIPlugin.preferencenew.PERSISTREPOSITORYVIEW == false)
			return;
		
		if (respondToInputChanged == false)
			return;
		
		// Restoring runs only once. The flag is cleared here, so later setInput calls skip the
		// restore until it is set to true again.
		respondToInputChanged= false;
		
        // Get the map of expanded elements
		HashMap map = view.expandedElementsMap;
		if(map == null)
			return;
		
		// Tree
		Tree tree = getTree();
		if (tree == null)
			return;
		
		// Get the root element of the tree
		TreeItem[] items = tree.getItems();
		TreeItem itm;
		int len = items.length;
		CMSViewModel mdl;
		
		// Each top-level item that carries a model is restored recursively.
		for(int i = 0; i < len; i++)
		{
			itm =items[i];
			mdl = (CMSViewModel)itm.getData();
			
			if (mdl != null)
			{
				// Restore the tree state
				restoreTreeState(map, itm);
			}
		}		
	}
	
	/**
	 * This routine restores the tree element expansion state
	 * 
	 * @param map The map that contans all the elements that are expanded
	 * @param element The tree item whose expansion state is restored
	 * 
	 */	
	private void  restoreTreeState(HashMap map, TreeItem element)
	{
		if (element == null)
			return;
		
		// Obtain the element
		CMSViewModel elementModel = (CMSViewModel)element.getData(); 
		if (elementModel == null)
			return;
		
		// Check if the node is stored in the map of
		// expanded elements.
		String fpname = elementModel.getFourPartName();  
		String upper_fpname = fpname;
		upper_fpname = upper_fpname.toUpperCase();
		// Looks up by the upper-cased name, the same key that handleTreeExpand stores.
		String storedfpname = (String)map.get(upper_fpname);
		
		if (storedfpname == null)
			return;
		
		// The stored value keeps its original case, so it is upper-cased before comparing.
		storedfpname = storedfpname.toUpperCase();
		if (upper_fpname.compareTo(storedfpname) == 0)
		{
			// Expand this element and traver its children if it has any
			expandToLevel(element.getData(), 1);
			
			// Obtain its children
			TreeItem[] items = element.getItems();
			if (items == null)
				return;
			
			for (int k = 0; k < items.length; k++)
			{
				restoreTreeState(map, items[k]);
			}
		}
	}

	/** 
	 * Get the repository view 
	 * @return The Repository view that holds this viewer
	 */
	public CMSRepositoryView getView() {
	    return view;
	}
}
