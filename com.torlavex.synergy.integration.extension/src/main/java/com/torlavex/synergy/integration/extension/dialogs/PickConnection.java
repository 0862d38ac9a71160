/*
 * Shows a message dialog whose custom area is a table of the connections registered in CorePlugin,
 * optionally limited to one database path, and records the user's choice. createCustomArea creates
 * the table, then its columns, then its rows, and setData relies on the first two already
 * existing. buttonPressed reads the selected row back into selectedConnection and retcode, which
 * the caller reads after the dialog closes. The icons and tint colour made for the rows are
 * disposed together with the table.
 */
package com.torlavex.synergy.integration.extension.dialogs;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;

import java.util.Iterator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * This class is used for picking a connection from a list of available ones.
 */
public class PickConnection extends MessageDialog{


		    /**
		     * Database path filter: an empty string lists every connection, otherwise only
		     * connections whose databasePath matches it ignoring case are listed.
		     */
		    String _dbpath = "";
		    /**
		     * Results for the caller: the connection name of the chosen row, and retcode 0 or 1
		     * for the first or second button, or -1 for cancel or when no button set it.
		     */
		    public String selectedConnection = "";
		    private Table table = null;
		    TableLayout layout = null;
		    public int retcode = -1;
		    private String connectionimage="images/connectionsmall.gif";
		    private String defconnectionimage="images/defaultconnectionsmall.gif";
		    private String[] columnHeaders = { "", "Connection", "User","Database","Host"
		    };
		    /**
		     * One layout entry per header; the first entry's pixel width is replaced in
		     * createColumns once the packed header width is known.
		     */
		    private ColumnLayoutData[] columnLayouts = { new ColumnPixelData(19, false), 
		    	      new ColumnWeightData(40), new ColumnWeightData(40),
		    	      new ColumnWeightData(100),new ColumnWeightData(40)};


		    /**
		     * Creates the dialog; all connections are listed when dbpath is empty.
		     */
		    public PickConnection(Shell shell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
		        int dialogImageType, String[] dialogButtonLabels, int defaultIndex, String dbpath) {
		        this(shell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex, true, dbpath);
		    }

		    /**
		     * Creates the dialog; showOption is not used.
		     */
		    public PickConnection(Shell shell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
		        int dialogImageType, String[] dialogButtonLabels, int defaultIndex, boolean showOption, String dbpath) {
		        super(shell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
		        _dbpath = dbpath;
		    }

		    /**
		     * Adds the table of connections to the dialog.
		     */
		    protected Control createCustomArea(Composite composite) {
		        FormLayout myLayout = new FormLayout();
		        myLayout.marginWidth = 1;
		        myLayout.marginHeight = 1;
		        composite.setLayout(myLayout);
		        createTable(composite);
		        if (table == null) {
		            return null;
		        }
		        createColumns();
		        FormData tasktextFD = new FormData();
		        tasktextFD.left = new FormAttachment(0, 1);
		        
		        // The table has a fixed size of 500 by 125 pixels and sits 1 pixel from the form's
		        // left edge.
		        tasktextFD.width = 500;
		        tasktextFD.height = 125;
		        table.setLayoutData(tasktextFD);

		        //Fill table
		        setData();

		        return table;
		    }
		    void createTable(Composite parent) {
		        //      create a table
		        table = new Table(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		        table.setLinesVisible(true);

		    }

		    private void createColumns() {

		        layout = new TableLayout();
		        table.setLayout(layout);
		        table.setHeaderVisible(true);

		        for (int i = 0; i < columnHeaders.length; i++) {

		            TableColumn tc = new TableColumn(table, SWT.NONE, i);

		            if (i == 0) {
		                tc.setResizable(false);
		                tc.setAlignment(SWT.CENTER);
		                tc.setText(columnHeaders[i]);
		                tc.pack();
		                // The icon column is at least 19 pixels wide, wider if the packed header
		                // needs it, and cannot be resized.
		                columnLayouts[i] = new ColumnPixelData(Math.max(19, tc.getWidth()), false);
		                layout.addColumnData(columnLayouts[i]);
		            } else {
		                tc.setText(columnHeaders[i]);
		                layout.addColumnData(columnLayouts[i]);
		                tc.setResizable(true);
		            }
		        }
		    }

		    private void setData() {

		        // Rows come straight from the shared connection map; an empty map leaves the table
		        // empty and creates no images or colour.
		        int len = CorePlugin.getDefault().getConnectionMap().size();


		        boolean alt = true;
		        if (len > 0) {
		            Iterator it = CorePlugin.getDefault().getConnectionMap().values().iterator();
		            // Both icons and the tint are created once for all rows and freed by the
		            // dispose listener when the table is disposed, so rows must not outlive the
		            // table.
		            final Image defImage = com.torlavex.synergy.integration.extension.ExtensionPlugin.getDefault().getImageDescriptor(defconnectionimage).createImage();
		            final Image connImage = com.torlavex.synergy.integration.extension.ExtensionPlugin.getDefault().getImageDescriptor(connectionimage).createImage();
		            final Color tint = new Color(null, new RGB(225, 255, 255));
		            table.addDisposeListener(new DisposeListener() {
		                public void widgetDisposed(DisposeEvent e) {
		                    defImage.dispose();
		                    connImage.dispose();
		                    tint.dispose();
		                }
		            });
		            while (it.hasNext()){
		          
		            	CMSRegisteredConnectionNew conn = (CMSRegisteredConnectionNew)it.next();

		           // only list connections to the given database, if one is given
		           if (_dbpath.length() > 0)
		           {
		            	// Both sides are upper-cased before comparing, so a filter "/db1" matches
		            	// a databasePath "/DB1".
		            	String key =conn.databasePath;
		            	key = key.toUpperCase();
		            	if (key.compareTo(_dbpath.toUpperCase())  != 0)
		            	{
		            		continue;
		            	}
		           }
		            TableItem item = new TableItem(table, SWT.CENTER);
		                item.setText(0, "");
		                // Column 0 holds only an icon: the default-connection icon when isDefault
		                // is set, the plain one otherwise.
		                if (conn.isDefault) {
		                    item.setImage(0, defImage);
		                }else{
		                    item.setImage(0, connImage);
		                }
			            
		                item.setText(1, conn.connectionName);
		                item.setText(2, conn.userName);
		                item.setText(3, conn.databasePath);
		                item.setText(4, conn.engineHost);

		                // alt flips for each added row, so the first, third, fifth and later odd
		                // rows shown get the tint; connections skipped by the filter do not
		                // disturb the pattern.
		                if (alt) {
		                    item.setBackground(tint);
		                    alt = false;
		                } else {
		                    alt = true;
		                }
		            }
		        }
		    }
		    /**
		     * Stores the selected connection and sets retcode to the pressed button (0 or 1), or -1 on cancel.
		     */
		    public void buttonPressed(int buttonId) {

		        // Buttons 0 and 1 differ only in retcode; with no row selected an information box
		        // is shown and the dialog stays open.
		        if (buttonId == 0) {
		            int i = table.getSelectionIndex();
		            if (i < 0) {
		                MessageDialog.openInformation(com.torlavex.synergy.integration.extension.ExtensionPlugin.getDefault().getShell(), "Synergy",
		                    "No Connection is selected. Please select a Connection.");
		                return;
		            }
		            useSelectedConnection(i);
		            okPressed();
		            retcode = 0;
		            return;
		        }else if (buttonId == 1) {
		            int i = table.getSelectionIndex();
		            if (i < 0) {
		                MessageDialog.openInformation(com.torlavex.synergy.integration.extension.ExtensionPlugin.getDefault().getShell(), "Synergy",
		                    "No Connection is selected. Please select a Connection.");
		                return;
		            }
		            useSelectedConnection(i);
		            okPressed();
		            retcode = 1;
		            return;

}else if (buttonId == 2) {//Cancel

		            // Cancel sets -1 before closing; any other button id does nothing and leaves
		            // the dialog open.
		            retcode = -1;
		            cancelPressed();
		            return;
		        }

		    }

		    private void useSelectedConnection(int index) {

		        TableItem item = table.getItem(index);
		        // Rows carry no data object, so the connection name is read back from the text of
		        // column 1.
		        selectedConnection = item.getText(1);
		    }
		}
