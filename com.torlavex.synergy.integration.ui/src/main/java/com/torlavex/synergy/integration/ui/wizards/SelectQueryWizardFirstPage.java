/*
 * Shows the shared and saved task queries of one connection in a two-column table and records the
 * name and query string of the picked row. createControl builds the widgets through setFields,
 * which fills the table under a busy cursor via setData and fillQueriesTable, and then attaches
 * form layout data. The queryName and queryString fields are shared by the mouse-down listener,
 * fillQueriesTable and the getters the wizard reads. The "Create New" button opens the
 * create-query dialog through the connection's API. The table is re-read only when
 * fillQueriesTable runs again, and a non-empty newQuery then selects the matching row.
 */
package com.torlavex.synergy.integration.ui.wizards;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SelectQueryWizardFirstPage extends WizardPage 
{
	Label taskLabel;
	private Table table = null;
	TableLayout layout = null;
	Button createQueryButton;
    Combo connectionCombo;
    private Map savedQueries;
    private Map sharedQueries;
    ArrayList _list  = null;
    /**
     * When non-empty, the next fillQueriesTable selects the row whose name matches it ignoring
     * case and then clears it, so it applies to one fill only.
     */
    public String newQuery = "";
    String _connectionName= "";
    
    String selecttaskimage = "images/selecttask.gif";		            
    String []columnHeaders = {"Name","Query String"};
	private String queryString ="";
	private String queryName = "";
	
	/**
	 * The stripe toggle is a field, so the alternation carries on across the shared and saved
	 * loops and across later refills instead of restarting at the first row.
	 */
	boolean alt = true;
	
	/**
	 * Relative column weights chosen by createColumns: on Linux the name column gets 185 of 585
	 * parts (about 32 percent), elsewhere 200 of 600 (one third).
	 */
	ColumnLayoutData[] linuxColumnLayouts =
    {
    	new ColumnWeightData(185),    	
    	new ColumnWeightData(400)
    } ;
	
	ColumnLayoutData[] windowsColumnLayouts =
    {
    	new ColumnWeightData(200),    	
    	new ColumnWeightData(400)
    } ;
    
	public SelectQueryWizardFirstPage(String pageName) 
	{
		super(pageName);
	}
	
	/**
	 * pageName becomes the title and the title argument becomes the description. The wizard passes
	 * "Synergy" and "Select a query.", so the header reads Synergy with the prompt beneath it.
	 */
	public SelectQueryWizardFirstPage(String pageName, String title, ImageDescriptor titleImage, String connectionName)
	{
		super(pageName, title, titleImage);
		setDescription(title);
		setTitle(pageName);         
		_connectionName=connectionName;		
	}

	public void createControl(Composite parent) 
	{	
		Group g1 = createGroup(parent, "Synergy Queries");
		FormLayout myLayout = new FormLayout();
		myLayout.marginWidth=3;
		myLayout.marginHeight=3;
		g1.setLayout (myLayout);
		// setFields creates taskLabel, table and createQueryButton, so it must run before their
		// layout data is set below.
		setFields(g1);

		FormData tasklabelFD = new FormData();	
		tasklabelFD.left = new FormAttachment(0, 5);
		tasklabelFD.top = new FormAttachment(0, 0);
		taskLabel.setLayoutData(tasklabelFD);
		
		
		FormData tableFD = new FormData();
		tableFD.left =  new FormAttachment(0, 5);
		// The table hangs 5 pixels below the label and stops 30 pixels above the group's bottom
		// edge, leaving a strip for the button anchored to the bottom right.
		tableFD.top = new FormAttachment(taskLabel, 5);
		
		tableFD.bottom = new FormAttachment(100, -30);
		tableFD.right = new FormAttachment(100, 0);
		tableFD.height = 150;
		tableFD.width = 550;
		table.setLayoutData(tableFD);
		
		FormData createTaskButtonFD = new FormData();		
		createTaskButtonFD.bottom = new FormAttachment(100, 0);
		createTaskButtonFD.right = new FormAttachment(100, 0);
		createTaskButtonFD.width=80;
		createQueryButton.setLayoutData(createTaskButtonFD);		
		
		setControl(g1);
	}
	
	void setFields(Composite group)
	{	
		// Returns before creating any widget when the page is not yet attached to a wizard.
		SelectQueryWizard wiz = ( SelectQueryWizard ) getWizard();
        if (wiz == null) 
			return;
            
        UIPlugin.traceMessage("Called setFields()",this.getClass().getName());      	
        
    	// Color(null, ...) uses the default display, and the label's dispose listener releases it
    	// because SWT colors are not freed automatically.
    	final Color clr0 = new Color(null,new RGB(0, 0, 220));		
    	taskLabel = new Label(group, SWT.SHADOW_IN);
		taskLabel.setText("Saved Queries:");
		taskLabel.setForeground(clr0);
		taskLabel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) { clr0.dispose(); }
		});
		
		createTable(group);		
		createColumns();	    	    
		
		createQueryButton = new Button(group,SWT.PUSH | SWT.CENTER | SWT.SHADOW_IN);
		createQueryButton.setText("Create New");
		createQueryButton.addSelectionListener( new SelectionAdapter() 
        {
            // Runs the create dialog under a busy cursor; the table is not refilled here.
            public void widgetSelected( SelectionEvent e )  
            {
                // show wait cursor             
	            BusyIndicator.showWhile( null , new Runnable() 
                {	
	            	public void run() 
                    {            			            		
                        createQuery(_connectionName);                
                    } 
                });            	
            }
        }); 	
        
        //fill the queries table
        // show wait cursor             
        BusyIndicator.showWhile( null , new Runnable() 
        {	
        	// The initial fill runs synchronously inside showWhile, so the table is populated
        	// before setFields returns.
        	public void run() 
            {            			            		
                setData();                   
            } 
        });
	}
	
	void createTable (Composite parent)	
	{
		// SWT.SINGLE with FULL_SELECTION lets one whole row be selected, which the mouse-down
		// listener then reads by index.
		table = new Table(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		table.setLinesVisible(true);

		table.addListener(SWT.MouseDown, new Listener() 
		{
			public void handleEvent(Event event)
			{
				// getSelectionIndex returns -1 when no row is selected, and the previously stored
				// name and string are then left unchanged.
				if (table.getSelectionIndex() < 0)
					return;
				queryName = table.getItem(table.getSelectionIndex()).getText(0);
				queryString = table.getItem(table.getSelectionIndex()).getText(1);
			}
		});			
	}	
	
    private void createColumns()
    {    		    	
		layout = new TableLayout();
		table.setLayout(layout);
		table.setHeaderVisible(true);

		for (int i = 0; i < columnHeaders.length; i++) 
	    {
			TableColumn tc = new TableColumn(table, SWT.NONE, i);
			tc.setText(columnHeaders[i]);
			
			if (CorePlugin.os.indexOf("Linux")>=0)
                layout.addColumnData(linuxColumnLayouts[i]);
			else
                layout.addColumnData(windowsColumnLayouts[i]);
			
			tc.setResizable(true);
	    }
    }
     
	/**
	 * Returns -1 when the page has no wizard and 0 after filling; the runnable in setFields does
	 * not read the result.
	 */
	int setData() 
	{
		SelectQueryWizard wiz = ( SelectQueryWizard ) getWizard();
        if (wiz == null) 
			return -1;
        
        fillQueriesTable(_connectionName);        
        return 0;
	}
	
	public void fillQueriesTable(String connectionName)
	{
		// Clearing first keeps a refill from appending duplicates, and the removed items fire
		// their dispose listeners, which release their colors.
		table.removeAll();
		CMApi api=null;
		try
		{
			// If the API for the connection cannot be obtained, the error is logged and shown and
			// the table stays empty.
			api=UIPlugin.getCCMObject(connectionName);
		}		
    	catch(CmsException e)
		{
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return;
		}
		
		try
		{
			// Both maps are fetched before any row is added, so a failure in either leaves the
			// table empty. Both exception types are handled the same way.
			savedQueries = api.getAllSavedTaskQueries(connectionName);		
			sharedQueries = api.getAllSharedTaskQueries(connectionName);
		}
		catch ( CmsException e ) 
		{                        
			UIPlugin.traceMessage("Error during task query", this.getClass().getName());
			UIPlugin.reportMessage("Error during task query. See log for details.", Message.ERROR);                    	
			UIPlugin.logMessage("Error during task query. " + e.toString() , this.getClass().getName(), Message.ERROR);
			return;		
		}
		catch ( BlankPasswordException e  ) 
		{                        
			UIPlugin.traceMessage("Error during task query", this.getClass().getName());
			UIPlugin.reportMessage("Error during task query. See log for details.", Message.ERROR);                    	
			UIPlugin.logMessage("Error during task query. " + e.toString() , this.getClass().getName(), Message.ERROR);
			return;		
		}
		
		// Shared queries come first, in the map's iteration order, drawn in gray (105,105,105).
		// Because this loop writes into the queryName and queryString fields, queryName is already
		// non-empty after a fill with at least one shared query, even before any click.
		Iterator it1 = sharedQueries.entrySet().iterator();
		while (it1.hasNext()) 		
		{
			Map.Entry pairs = (Map.Entry)it1.next();					
			queryName = ( String ) pairs.getKey( );
			queryString = ( String ) pairs.getValue( );
			
			
			TableItem item = new TableItem( table, SWT.CENTER );			 								
			item.setText(0, queryName);
			item.setText(1,queryString);
			final Color fg = new Color(null,new RGB(105, 105, 105));
			item.setForeground(fg);
			item.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) { fg.dispose(); }
			});
			
			// Every other row gets a light cyan background; with alt true at the start, rows 1, 3
			// and 5 are tinted.
			if (alt)
			{
				final Color bg = new Color(null,new RGB(225, 255, 255));
				item.setBackground(bg);
				item.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) { bg.dispose(); }
				});
				alt = false;
			}
			else
				alt = true;
		}
		
		// saved queries are read into locals; the fields keep the shared values
		String queryName = "";
		String queryString ="";
		Iterator it = savedQueries.entrySet().iterator();
		while (it.hasNext()) 
		{
			Map.Entry pairs = (Map.Entry)it.next();					
			queryName = ( String ) pairs.getKey( );
			queryString = ( String ) pairs.getValue( );
			
			// Saved queries follow with the default foreground, so only the shared rows are
			// grayed.
			TableItem item = new TableItem( table, SWT.CENTER );			
			item.setText(0, queryName);
			item.setText(1,queryString);			
			
			if (alt)
			{
				final Color bg = new Color(null,new RGB(225, 255, 255));
				item.setBackground(bg);
				item.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) { bg.dispose(); }
				});
				alt = false;
			}
			else
				alt = true;
			
		}
		
		
		if (newQuery.length() > 0)
		{
			TableItem[] items = table.getItems();
			for ( TableItem item : items )
			{
				String s = item.getText( 0 );
				// Case-insensitive equality, so "MyQuery" matches a row named "myquery". Only the
				// first match is selected and scrolled into view.
				if ( s.toLowerCase().compareTo(newQuery.toLowerCase()) == 0 )
				{
					table.select(table.indexOf(item));
					// The stored name and string are copied from the selected row here because
					// selecting a row in code does not run the mouse-down listener.
					this.queryName = table.getItem(table.getSelectionIndex()).getText(0);
					this.queryString = table.getItem(table.getSelectionIndex()).getText(1);
					table.showItem(item);
					break;
				}
			}
			// Cleared whether or not a row matched.
			newQuery= "";
		}
		table.setFocus();
	}
					
	/**
	 * Only opens the create-query dialog and reports failures to the user without logging them. A
	 * new query appears after the table is refilled.
	 */
	void createQuery( String inCconnectionName )
	{		
		  //open the create query dialog
        CMApi api = null;
        try	{
        	api = UIPlugin.getCCMObject( inCconnectionName );
        } 
        catch( CmsException e )  {
            // getting CMAPI problems. report and bail.
            UIPlugin.reportMessage( e.toString(), Message.ERROR );
            return ;
        }
        
        try {
        	api.showCreateTaskQueryDialog(inCconnectionName);
        } catch ( CmsException e ) {      	
            UIPlugin.reportMessage( e.toString(), Message.ERROR );            
        } catch ( BlankPasswordException e ) {        	
			UIPlugin.reportMessage( e.toString(), Message.ERROR );            
		}
	}

	/**
	 * Builds a group with the given caption; the caller sets its layout.
	 */
	private Group createGroup( Composite parent, String text ) 
	{
	    Group group = new Group( parent, SWT.NONE );
	    group.setText(text);
        return group;
	}
	
	public String getQueryString()
	{
		return queryString;
	}
	
	/**
	 * Empty until a row is picked or the table is filled; the wizard's performFinish tests its
	 * length.
	 */
	public String getQueryName()
	{
		return queryName;
	}
}
