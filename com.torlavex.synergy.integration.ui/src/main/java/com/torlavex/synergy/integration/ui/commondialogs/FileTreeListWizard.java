package com.torlavex.synergy.integration.ui.commondialogs;

import com.torlavex.synergy.integration.ui.UIPlugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.TableItem;

/**
 * The <code>FileTreeListWizard</code> class implements an object which controls all aspects of
 * the File Selection Wizard. It instantiates the first wizard page panel containing:
 * Messages prompts<BR> and <BR> Array of files and dialogue fields <BR>
 * and sends this to the display on the user. If the processing of the files is canceled true is
 * returned else false is returned.
 * 
 */
public class FileTreeListWizard extends Wizard {

	/**
	 * Wizard page one.
	 */
	public FileTreeListWizardFirstPage pageOne;

	/**
	 * Original set of selected Synergy folders.
	 */
	private IResource[] resset = null;

	/**
	 * A string variable holding all the selected files. This is normaly used to display a message to
	 * the user. 
	 */
	public String files = "";

	/**
	 * A variables holding the filtered set of selected files. This list is passed to objects performing
	 * operation.
	 */
	public Set<IResource> refreshresources = new HashSet<IResource>(1);

	/**
	 * Header to use for window title.
	 */
	public String header = "Select Files";

	/**
	 * Message to prompt user with.
	 */
	public String message = "Select Files.";

	/**
	 * Used if the caller wants to have the user enter comments into a text box. This will be the contents of
	 * that box.
	 */
	public String comments = "";

	/**
	 * Used if the comment box needs to be hidden. The default setting is to show it.
	 */
	public boolean showcommentbox = true;

	/**
	 * Used if the task box needs to be hidden. The default setting is to show it.
	 */
	public boolean showtaskbox = true;

	/**
	 * List of items to be displayed in table. 
	 */
	public ArrayList<String> tableitems = new ArrayList<String>();

	/**
	 * Reference to session to use.
	 */
	public String connectionName = "";

	/**
	 * Reference to session to use.
	 */
	String _connectionName = "";

	/**
	 * Constructor
	 * 
	 * @param resourceset set of selected Synergy folders
	 * @param connectionName reference to a session
	 */
	public FileTreeListWizard(IResource[] resourceset, String connectionName) {
		// The array is stored as given, not copied, and getResourceSet returns this same
		// reference.
		resset = resourceset;
		_connectionName = connectionName;
	}

	/**
	 * performFinish will get the selected files and format them correctly.
	 */
	public boolean performFinish()
	{
		// Only rows the user left checked are collected. Every row starts checked when the page
		// fills the table.
		String filesBefore = files;
		int itemsBefore = tableitems.size();
		TableItem table[] = pageOne.fileList.getItems();
		for (int i = 0; i < table.length; i++) {
			if (table[i].getChecked()) {
				// Each checked row adds four spaces and its quoted path. For example, rows a and b
				// give     "a"    "b".
				files = files + "    \"" + table[i].getText() + "\"";
				tableitems.add ("\"" + table[i].getText() + "\"");
			}
        }
		if (showtaskbox)
		{
			if (files.length() > 0)
			{
				// The prompt appears only when the task row is shown, at least one file is
				// checked, and the task text starts with "None". The page writes "None" when the
				// default task lookup fails.
				if (pageOne.taskText.getText().indexOf("None") == 0)
				{
					if (MessageDialog.openQuestion(getShell(), "Synergy", "You do not have a default task. Do you want to set default task now?") == true)
					{
						pageOne.browseTaskButton.setFocus();
						// Returning false keeps the wizard open so the user can pick a task with
						// the Select button.
						files = filesBefore;
						tableitems.subList(itemsBefore, tableitems.size()).clear();
						return false;
					}
				}
			}
		}
		if (showcommentbox)
		{
			// The comment is read only when the box exists. Otherwise the field keeps its previous
			// value.
			comments = pageOne.commentsText.getText();
		}

		return true;
	}

	/**
	 * The addPages creates the page that displays the fields and messages to the user.
	 */
	public void addPages() {
		// Callers must set header, message and the show flags before addPages runs, because they
		// are read only here.
		setWindowTitle(header);
		setTitleBarColor(new RGB(150, 200, 50));
		ImageDescriptor wizardImage = UIPlugin.getDefault().getImageDescriptor("images/splash.jpg");
		if (wizardImage != null) {
			FileTreeListWizardFirstPage ptwp = new FileTreeListWizardFirstPage("Synergy", message, wizardImage, _connectionName);
			pageOne = ptwp;
		} else {
			FileTreeListWizardFirstPage ptwp = new FileTreeListWizardFirstPage("Synergy", message, null, _connectionName);
			pageOne = ptwp;
		}
		// The flags are copied into the page before its controls are built. Changing them on the
		// wizard after this has no effect on the page.
		pageOne.showcommentbox = showcommentbox;
		pageOne.showtask = showtaskbox;
		addPage(pageOne);
	}

	/**
	 * Indicates the user has canceled the wizard. Perform the disposal 
	 * and return to the original function call.
	 * 
	 * @return boolean value true for successful cancel.
	 */
	public boolean performCancel() {
		super.performCancel();

		// Cancel is always accepted, so the dialog closes.
		return (true);
	}

	/**
	 * Get a reference to the original set of Synergy folders.  
	 * 
	 * @return reference to the array of resources passed to this class.
	 */
	public IResource[] getResourceSet() {
		return resset;
	}


}
