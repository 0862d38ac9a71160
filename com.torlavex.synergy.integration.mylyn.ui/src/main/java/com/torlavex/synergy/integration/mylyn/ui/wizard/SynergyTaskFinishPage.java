/*
 * Supplies a read-only wizard page for creating a Synergy task, with fixed title, image and
 * description, and a single wrapped, non-editable text as its only control.
 */
package com.torlavex.synergy.integration.mylyn.ui.wizard;

import com.torlavex.synergy.integration.ui.UIPlugin;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class SynergyTaskFinishPage extends WizardPage 
{

	protected SynergyTaskFinishPage() {
		super("New Task:"); //$NON-NLS-1$
		setTitle("Create Synergy Task");
		setImageDescriptor(UIPlugin.getDefault().getImageDescriptor("images/splash.jpg"));
		setDescription("This will open the Synergy task editor dialog.");
	}

	@Override
	public void createControl(Composite parent) {
		Text t = new Text( parent, SWT.WRAP );
		t.setEditable(false);
		t.setText("Synchronize all queries after creating the task.\n");

		// JFace expects createControl to register the page's control, since the wizard sizes and
		// shows the page through it.
		setControl( t );
	}

}
