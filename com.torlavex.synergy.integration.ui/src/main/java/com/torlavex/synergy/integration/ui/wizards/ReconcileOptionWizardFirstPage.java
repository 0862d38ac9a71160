/*
 * Builds the reconcile options page: direction radio buttons, two check boxes and a checkable
 * table listing each resource in the wizard's resset. Building the table also walks each resource
 * tree into the wizard's refreshresources set. The table shows only top-level resources, while the
 * set gains every folder descendant. The wizard reads the widgets directly when it finishes.
 */
package com.torlavex.synergy.integration.ui.wizards;

import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ReconcileOptionWizardFirstPage extends WizardPage {
	
	Label messageLabel;

    public Table fileList;

	public boolean watodb = true;

	Button watodbRadio;
	
	Button dbtowaRadio;

    Button ignoreUncontrolled;
    
    Button recursive;
	
	/**
	 * Constructor for ReconcileOptionWizardFirstPage.
	 * 
	 * @param pageName
	 */
	public ReconcileOptionWizardFirstPage(String pageName) {
		super(pageName);
	}

	/**
	 * Constructor for ReconcileOptionWizardFirstPage.
	 * 
	 * @param pageName
	 * @param title
	 * @param titleImage
	 */
	public ReconcileOptionWizardFirstPage(String pageName, String title,  ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
		this.setDescription(title);
		this.setTitle(pageName);
	}
	void setFields(Composite group) {
		ignoreUncontrolled = new Button(group, SWT.CHECK);
		ignoreUncontrolled.setText("Ignore Uncontrolled Files");
		// Ignoring uncontrolled files starts on and recursion starts off. Database-from-work-area
		// is the default direction.
		ignoreUncontrolled.setSelection(true);
	
	
		recursive = new Button(group, SWT.CHECK);
		recursive.setText("Recurse into subprojects");
		recursive.setSelection(false);
	
        
		watodbRadio = new Button(group, SWT.RADIO);
		watodbRadio.setText("Update Database from Work Area");
		watodbRadio.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			}
		});
		watodbRadio.setSelection(true);

		dbtowaRadio = new Button(group, SWT.RADIO);
		dbtowaRadio.setText("Update Work Area from Database");
		dbtowaRadio.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			}
		});

		final Color labelColor = new Color(null, new RGB(0, 0, 220));  
		group.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				labelColor.dispose();
			}
		});
		messageLabel = new Label(group, SWT.SINGLE);
		messageLabel.setText("Files:");  
		messageLabel.setForeground(labelColor);


        fileList = new Table(group, SWT.BORDER | SWT.MULTI | SWT.CHECK | SWT.V_SCROLL | SWT.H_SCROLL );
        // setData runs under a busy cursor because addRecurseFiles may walk large folder trees.
        BusyIndicator.showWhile(null, new Runnable() {
			public void run() {
				setData();
			}
		});
	}
	
	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {

		Group group = createGroup(parent, "Synergy Projects");
		FormLayout myLayout = new FormLayout();
		myLayout.marginWidth = 0;
		myLayout.marginHeight = 0;
		group.setLayout(myLayout);
		setFields(group);

		// Rows are stacked 25 pixels apart, so the radios and the label sit at 1, 26 and 51, and
		// the table starts at 76.
		int offset = 1;

		FormData watodbRadioFD = new FormData();
		watodbRadioFD.left = new FormAttachment(0, 5);
		watodbRadioFD.top = new FormAttachment(0, offset);
		watodbRadio.setLayoutData(watodbRadioFD);
		offset = offset+25;
		
		
		FormData dbtowaRadioFD = new FormData();
		dbtowaRadioFD.left = new FormAttachment(0, 5);
		dbtowaRadioFD.top = new FormAttachment(0, offset);
		dbtowaRadio.setLayoutData(dbtowaRadioFD);
		offset = offset+25;

		FormData messagelabelFD = new FormData();
		messagelabelFD.left = new FormAttachment(0, 5);
		messagelabelFD.top = new FormAttachment(0, offset);
		messageLabel.setLayoutData(messagelabelFD);
		offset = offset+25;
		
		FormData projectlistFD = new FormData();
		projectlistFD.left = new FormAttachment(0, 5);
		projectlistFD.right = new FormAttachment(100, -5);
		projectlistFD.top = new FormAttachment(0, offset);
		// The 25-pixel bottom gap leaves a row for the two check boxes, one pinned at each bottom
		// corner.
		projectlistFD.bottom = new FormAttachment(100, -25);
		projectlistFD.width = 400;
		projectlistFD.height = 80;
		fileList.setLayoutData(projectlistFD);

		FormData checkUncontrolledFD = new FormData();
		checkUncontrolledFD.right = new FormAttachment(100, -1);
		checkUncontrolledFD.bottom = new FormAttachment(100, -2);
		ignoreUncontrolled.setLayoutData(checkUncontrolledFD);

		FormData recursiveFD = new FormData();
		recursiveFD.left = new FormAttachment(0, 5);
		recursiveFD.bottom = new FormAttachment(100, -2);
		recursive.setLayoutData(recursiveFD);


		setControl(group);
	}

    /**
     * Adds one checked row per wizard resource, showing its file-system location. It reads
     * wiz.resset, so the wizard must be attached with resset set before the controls are built.
     */
    int setData() {
    	ReconcileOptionWizard wiz = (ReconcileOptionWizard)this.getWizard();
    	
		TableColumn fileColumn = new TableColumn(fileList, SWT.NONE);   
		fileColumn.setText("File");
		fileColumn.setWidth(1000);
    	    	
    	for( int i = 0; i < wiz.resset.length; i++ ) {
    		TableItem fileItem = new TableItem(fileList, SWT.NONE);
    	    fileItem.setText(wiz.resset[i].getLocation().toString());
    	    fileItem.setChecked(true);
    	    // Each row gets its own colour, and that row's dispose listener frees it.
    	    final Color clr = new Color(null, new RGB(50,90,90));
    	    fileItem.setForeground(clr);
    	    fileItem.addDisposeListener(new DisposeListener() {
    	    	public void widgetDisposed(DisposeEvent e) { clr.dispose(); }
    	    });
    	    addRecurseFiles(wiz.resset[i]);
    	}
    	// The 1000-pixel starting width is replaced by a width fitted to the content.
    	fileColumn.pack();    
    
    	return 0;
    }
    
    /**
     * Adds res to the wizard's refresh set, then recurses into FOLDER members. Other container
     * types, such as projects, are added but not expanded.
     */
    void addRecurseFiles(IResource res) {
    	
		ReconcileOptionWizard wiz = (ReconcileOptionWizard)this.getWizard();

     	wiz.refreshresources.add(res);
    	if( res.getType() == IResource.FOLDER   ) {	
    		IContainer container = (IContainer)res;
    		IResource[] members = (IResource[])null;
    		try {
    			members = container.members();
    		} catch(CoreException ce) {
    			UIPlugin.traceMessage(ce.toString(), this.getClass().getName()); 
    			UIPlugin.logMessage(ce.toString(), this.getClass().getName(), Message.ERROR); 
    		}
    		if ( members == null ) return;
    		if ( members.length == 0 ) return;
    		for( int i=0; i < members.length; i++) {
    			addRecurseFiles(members[i]);
    		}   		
    	}
    }
    
    private Group createGroup(Composite parent, String text) {
		return new Group(parent, SWT.NONE);
    }
}
