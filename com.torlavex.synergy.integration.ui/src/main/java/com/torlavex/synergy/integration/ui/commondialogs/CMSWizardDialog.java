/*
 * Wizard dialog that puts a caller-supplied label on its Finish button each time the buttons are
 * refreshed.
 */
package com.torlavex.synergy.integration.ui.commondialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

public class CMSWizardDialog extends WizardDialog
{
        String finishText = "";
        public CMSWizardDialog(Shell shell, IWizard wizard, String finishstr)
        {
                super(shell, wizard);
                finishText = finishstr;
        }

        @Override
        public void updateButtons() {
                // The relabel is skipped when getButton finds no Finish button, and the superclass
                // refresh still runs afterwards.
                Button finish = getButton(IDialogConstants.FINISH_ID);
                if(finish != null)
                {
                        finish.setText(finishText);
                }
                super.updateButtons();
        }
}
