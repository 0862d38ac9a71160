package com.torlavex.synergy.integration.ui.commondialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This is a message dialog with a one-line text field; getInput returns the entered value.
 */
public class PromptInput extends MessageDialog {
	Text projname;
	String input;

	public PromptInput(Shell shell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
			int dialogImageType, String[] dialogButtonLabels, int defaultIndex, String intialValue)
	{
		this(shell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels,
				defaultIndex, true, intialValue);
	}

	public PromptInput(Shell shell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
			int dialogImageType, String[] dialogButtonLabels, int defaultIndex, boolean showOption,
			String initialValue)
	{
		super(shell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels,
				defaultIndex);
		// The initial value is what getInput returns until the text in the field is changed. SWT
		// rejects a null value when it is set into the field.
		input = initialValue;
	}
	
	// Add a text field for the input to the custom area
	protected Control createCustomArea(Composite composite) {
		FormData tasktextFD;
		FormLayout myLayout;

		// Setup layout of panel (via setLayout).
		myLayout = new FormLayout ();
		myLayout.marginWidth = 3;
		myLayout.marginHeight = 3;
		composite.setLayout(myLayout);

		projname = new Text(composite, SWT.SINGLE | SWT.BORDER | SWT.WRAP);
    	tasktextFD = new FormData ();
    	tasktextFD.left = new FormAttachment(0, 40);
    	tasktextFD.width = 350;
    	projname.setLayoutData(tasktextFD);
    	projname.setText(input);
    	projname.setFocus();
    	// input is updated whenever the text in the field changes and when the field loses focus.
    	projname.addFocusListener (new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                }
                public void focusLost (FocusEvent e) {
                	input = projname.getText();
                }
        });
    	projname.addModifyListener (new ModifyListener() {
                public void modifyText (ModifyEvent e) {
                	input = projname.getText();
                }
        });

		// The text field is returned as the dialog's custom area control.
		return (projname);
	}

	public String getInput() {
		return input;
	}
}
