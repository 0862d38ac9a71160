/*
 * Presents one wizard page listing files and, when the user finishes, gathers the checked rows
 * into selectedResources, tableitems and the quoted files string. addPages builds the page from
 * the public header, message and flag fields, so callers must set those before the pages are
 * added. performFinish then reads the page's table, task field and comment box, and may keep the
 * wizard open to let the user pick a default task.
 */
package com.torlavex.synergy.integration.ui.commondialogs;

import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.Factories;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.TableItem;

public class FileTreeListWizard extends Wizard
{
	// CLOVER:OFF
	private static final String SPLASH_IMAGE_PATH = "images/splash.jpg";
	/**
	 * Created in addPages; performFinish reads its widgets, so finishing before the pages exist
	 * would fail.
	 */
	private FileTreeListWizardFirstPage pageOne;
	private final Collection<IResource> resset;
	private String files = "";
	/**
	 * performFinish turns this into an array and looks up each checked row's resource by its row
	 * index.
	 */
	final Set<IResource> refreshresources = Factories.insertOrderedSet();
	public final Set<IResource> selectedResources = Factories.insertOrderedSet();
	public String header = "Select Files";
	public String message = "Select Files.";
	public String comments = "";
	public boolean showcommentbox = true;
	public boolean showtaskbox = true;
	public final Collection<String> tableitems = Factories.arrayList();
	private String connectionName = "";

	public FileTreeListWizard(Collection<? extends IResource> resourceset, String connectionName)
	{
		this.resset = Factories.arrayList(resourceset);
		this.connectionName = connectionName;
	}

	// Table rows are listed in the same order as refreshresources
	private IResource getCheckedResource(IResource[] resources, int i) 
	{
		return resources[i];
	}

	@Override
	public boolean performFinish()
	{
		TableItem[] table = pageOne.fileList.getItems();
		IResource[] resources = refreshresources.toArray(new IResource[0]);
		IResource resource;
		// Outputs are reset because a finish that returns false can be retried, and old selections
		// must not pile up.
		files = "";
		tableitems.clear();
		selectedResources.clear();

		for (int i = 0; i < table.length; i++)
		{
			if (table[i].getChecked()) 
			{
				// Checked rows a.txt and b.txt give files as four spaces plus "a.txt", then four
				// spaces plus "b.txt", and give tableitems the entries "a.txt" and "b.txt".
				files += "    \"" + table[i].getText() + "\"";
				tableitems.add("\"" + table[i].getText() + "\"");
				resource = getCheckedResource(resources, i); 
				selectedResources.add(resource);
			}
		}

		// Asks only when something is checked and the task text starts with "None"; answering yes
		// keeps the wizard open with focus on the browse button.
		if (showtaskbox && !files.isEmpty() && pageOne.taskText.getText().indexOf("None") == 0)
		{
			if (MessageDialog.openQuestion(getShell(), "Synergy",
					"You do not have a default task. Do you want to set default task now?")) 
			{
				pageOne.browseTaskButton.setFocus();
				return false;
			}
		}

		if (showcommentbox)
			comments = pageOne.commentsText.getText();
		return true;
	}

	@Override
	public void addPages()
	{
		setWindowTitle(header);
		setTitleBarColor(new RGB(150, 200, 50));
		ImageDescriptor wizardImage = UIPlugin.getDefault().getImageDescriptor(SPLASH_IMAGE_PATH);
		pageOne = new FileTreeListWizardFirstPage("Synergy", message, wizardImage, connectionName);
		// The flags are copied only once, when the page is built, so later changes to this
		// wizard's fields do not reach it.
		pageOne.showcommentbox = showcommentbox;
		pageOne.showtask = showtaskbox;
		addPage(pageOne);
	}

	@Override
	public boolean performCancel()
	{
		return super.performCancel();
	}

	public Collection<IResource> getResourceSet()
	{
		// Read-only view of the list copied in the constructor.
		return Collections.unmodifiableCollection(resset);
	}
	// CLOVER:ON

}
