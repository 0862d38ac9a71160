/*
 * Presents a list of CMSResource projects supplied by the caller in a single-selection table
 * inside a message dialog, and returns the user's choice as an index. createCustomArea sets up the
 * layout and columns, then setData adds one row per list element in list order, so a table index
 * equals an index into the list. buttonPressed stores that index in wrkprojectIndex and sets
 * retcode, and the caller reads both once the dialog has closed.
 */
package com.torlavex.synergy.integration.extension.dialogs;

import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.util.common.CMSResource;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * This class is used for viewing/selecting working projects.
 */
public class PickProject extends MessageDialog{

	/**
	 * Every element must be a CMSResource, or the cast in setData fails; a null list fails at
	 * size().
	 */
	ArrayList prjlist = null;
        /**
         * Index of the chosen row; it stays -1 unless OK is pressed with a row selected.
         */
        public int wrkprojectIndex  = -1;
	    public String selectedproject = "";
	    private Table table = null;
	    TableLayout layout = null;
	    /**
	     * 0 after OK with a selection, -1 after cancel or when the dialog closes another way.
	     */
	    public int retcode = -1;
	    private String projectimage="images/workingproject.gif";
	    private String[] columnHeaders = { "", "Project", "Version","Status","Release"
	    };
	    /**
	     * The first entry's width is replaced in createColumns after the header is packed.
	     */
	    private ColumnLayoutData[] columnLayouts = { new ColumnPixelData(19, false), 
	    	      new ColumnWeightData(40), new ColumnWeightData(40),
	    	      new ColumnWeightData(40),new ColumnWeightData(40)};
	   


	    /**
	     * Creates the dialog listing the given projects.
	     */
	    public PickProject(Shell shell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
	        int dialogImageType, String[] dialogButtonLabels, int defaultIndex, ArrayList _prjlist) {
	        this(shell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex, true, _prjlist);
	    }

	    /**
	     * Creates the dialog listing the given projects; showOption is not used.
	     */
	    public PickProject(Shell shell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
	        int dialogImageType, String[] dialogButtonLabels, int defaultIndex, boolean showOption, ArrayList _prjlist) {
	        super(shell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
	        prjlist = _prjlist;

	    }

	    /**
	     * Adds the table of projects to the dialog.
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
	        // The table has a fixed size of 450 by 125 pixels and sits 1 pixel from the form's
	        // left edge.
	        tasktextFD.width = 450;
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
	                // The icon column is at least 19 pixels wide, wider if the packed header needs
	                // it, and cannot be resized.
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

	        int len = prjlist.size();


	        boolean alt = true;
	        // An empty list returns before any image or colour is created, so the dispose listener
	        // is added only when there is something to free.
	        if (len <= 0) return;

	        final Image prjImage = com.torlavex.synergy.integration.extension.ExtensionPlugin.getDefault().getImageDescriptor(projectimage).createImage();
	        final Color tint = new Color(null, new RGB(225, 255, 255));
	        // The icon and tint are shared by all rows and freed through an SWT.Dispose listener
	        // when the table is disposed.
	        table.addListener(SWT.Dispose, new Listener() {
	            public void handleEvent(Event e) {
	                prjImage.dispose();
	                tint.dispose();
	            }
	        });

	            for (int k = 0; k < prjlist.size(); k++){
	          
	            	CMSResource wrkprj = (CMSResource)prjlist.get(k);

	            	TableItem item = new TableItem(table, SWT.CENTER);
	            	item.setText(0, "");
	            	item.setImage(0, prjImage);
		            
		            item.setText(1, wrkprj.name);
		            item.setText(2, wrkprj.version);
		            item.setText(3, wrkprj.status);
		            item.setText(4, wrkprj.release);
		            // The resource is also attached to its row, while buttonPressed passes back
		            // only the row index.
		            item.setData(wrkprj);

	                // alt flips for each row, so rows 0, 2, 4 and so on get the tint.
	                if (alt) {
	                    item.setBackground(tint);
	                    alt = false;
	                } else {
	                    alt = true;
	                }
	            }
	        }



	    /**
	     * Stores the selected project index and sets retcode to 0, or -1 on cancel.
	     */
	    public void buttonPressed(int buttonId) {

	        // With no selection the user is told so and the dialog stays open; otherwise the index
	        // is stored, the dialog closes and retcode becomes 0.
	        if (buttonId == 0) {
	            int i = table.getSelectionIndex();
	            if (i < 0) {
	                MessageDialog.openInformation(com.torlavex.synergy.integration.extension.ExtensionPlugin.getDefault().getShell(), "Synergy",
	                    "No Project is selected. Please select a Project.");
		            
	                return;
	            }
	            useSelectedConnection(i);
	            okPressed();
	            retcode = 0;
	            return;
	        }else if (buttonId == 1) {//Cancel

	            // In this dialog button 1 is Cancel; any other id is ignored and leaves the dialog
	            // open.
	            retcode = -1;
	            cancelPressed();
	            return;
	        }

	    }

	    private void useSelectedConnection(int index) {

	        // The table index can be used directly on prjlist, because setData adds one row per
	        // element in order and skips none.
	        wrkprojectIndex = index;
	    }


}
