/*
 * Receives double-clicks from the repository, task, history and change request viewers and
 * forwards the single selected item, with its view, to a delegate listener. The delegate is chosen
 * once in the constructor by CMSViewDoubleClickActionLoader. The performDoubleClick overloads only
 * pass calls on to it, and they do nothing when no delegate was loaded. The default name matches
 * the string the loader treats as the built-in listener, so a contributed listener with any other
 * name takes precedence over one bearing this name.
 */
package com.torlavex.synergy.integration.ui.common;

import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestViewer;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryView;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryViewer;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryViewer;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskViewer;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.Viewer;

public class CMSDoubleClickListener implements IDoubleClickListener, ICMSDoubleClickListener {
	
    public CMSViewModel model;
	boolean retvalue = false;
	/**
	 * Delegate that does the real work; it stays null when loading failed or nothing was
	 * contributed.
	 */
	private ICMSDoubleClickListener action;
    String name = new String("Synergy Double Click Action");

	public CMSDoubleClickListener() 
   	{
		
  		try
		{
  			action = CMSViewDoubleClickActionLoader.loadExtensionPlugins();
		}
		catch (CmsException ce )
		{
			// The failure is reported but not rethrown, so the listener is still created and
			// double-clicks become no-ops.
			UIPlugin.reportMessage("Could not load extension plugin", Message.ERROR);
		}
   	
   	}
 	
    public void doubleClick(DoubleClickEvent event ) {
    	
    	Viewer viewer = event.getViewer();
    	
    	if (viewer == null) return;
    	
    	// Viewers of any other type fall through every branch and are ignored.
    	if (viewer instanceof CMSRepositoryViewer) {
    		CMSRepositoryViewer vwr = (CMSRepositoryViewer)event.getViewer();
        	org.eclipse.swt.widgets.TreeItem[] sellist =  vwr.getTree().getSelection();
    		CMSRepositoryView view = vwr.getView();
            // Exactly one item must be selected; zero items, or two or more, report an information
            // message and stop here.
            if (sellist == null || sellist.length > 1 || sellist.length < 1){
            	UIPlugin.reportMessage("You must select only one object for this operation.", Message.INFORMATION);
            	return;
            }	

       		// The item's data is cast to CMSViewModel, and the view's static type picks the
       		// matching performDoubleClick overload.
       		CMSViewModel target = (CMSViewModel)(sellist[0]).getData();
       		performDoubleClick(target, view);
    	}
    	else if (viewer instanceof CMSTaskViewer) {
    		CMSTaskViewer vwr = (CMSTaskViewer)event.getViewer();
        	org.eclipse.swt.widgets.TreeItem[] sellist =  vwr.getTree().getSelection();
    		CMSTaskView view = vwr.getView();
            if (sellist == null || sellist.length > 1 || sellist.length < 1)
            {
            	UIPlugin.reportMessage("You must select only one object for this operation.", Message.INFORMATION);
            	return;
            }	

       		CMSViewModel target = (CMSViewModel)sellist[0].getData();
       		performDoubleClick(target, view);
    	}
    	else if (viewer instanceof CMSHistoryViewer) {
    		CMSHistoryViewer vwr = (CMSHistoryViewer)event.getViewer();
        	// The history viewer is a table, so the selection comes from TableItems rather than
        	// TreeItems; the rule of exactly one selected item is the same.
        	org.eclipse.swt.widgets.TableItem[] sellist =  vwr.getTable().getSelection();
    		CMSHistoryView view = vwr.getView();
            if (sellist == null || sellist.length > 1 || sellist.length < 1)
            {
            	UIPlugin.reportMessage("You must select only one object for this operation.", Message.INFORMATION);
            	return;
            }	

       		CMSViewModel target = (CMSViewModel)sellist[0].getData();
       		performDoubleClick(target, view);
    	}
    	else if (viewer instanceof CMSChangeRequestViewer) {
    		CMSChangeRequestViewer vwr = (CMSChangeRequestViewer)event.getViewer();
       		org.eclipse.swt.widgets.TreeItem[] sellist =  vwr.getTree().getSelection();
    		CMSChangeRequestView view = vwr.getView();
            if (sellist == null || sellist.length > 1 || sellist.length < 1)
            {
            	UIPlugin.reportMessage("You must select only one object for this operation.", Message.INFORMATION);
            	return;
            }	

       		CMSViewModel target = (CMSViewModel)sellist[0].getData();
       		performDoubleClick(target, view);
    	}
     }	
     
    /**
     * Each overload passes the target and view straight to the delegate; the null check is what
     * makes a failed load harmless.
     */
    public void performDoubleClick(CMSViewModel target, CMSTaskView view)
    {
		if ( action != null ) 
		{
			action.performDoubleClick(target, view);
		}
    }
    
    public void performDoubleClick(CMSViewModel target, CMSRepositoryView view)
    {
		if ( action != null ) 
		{
			action.performDoubleClick(target, view);
		}
    }
    
    public void performDoubleClick(CMSViewModel target, CMSHistoryView view)
    {
		if ( action != null ) 
		{
			action.performDoubleClick(target, view);
		}
    }
    
    public void performDoubleClick(CMSViewModel target, CMSChangeRequestView view)
    {
		if ( action != null ) 
		{
			action.performDoubleClick(target, view);
		}
    }
    
	public String getName()
	{
		return name;
	}

	public void setName(String newName)
	{
		name = newName;
	}
    	
}
