package com.torlavex.synergy.integration.ui.commondialogs;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.TableItem;

/**
 * The <code>SynchronizeWizard</code> class implements an object which controls all aspects of
 * the Project Selection Wizard. It instanties the first wizard page panel containing:
 * Messages prompts<BR> and <BR> Array of files and dialogue fields <BR>
 * and sends this to the display on the user. If the processing of the files is cancelled true is
 * returned else false is returned.
 * 
 */
public class SynchronizeWizard extends Wizard
{

	/**
	 * Wizard page one.
	 */
	public SynchronizeWizardFirstPage pageOne;

	/**
	 * Original set of selected Synergy folders.
	 */
	private IResource[] resset = null;

	/**
	 * A string variable holding all the selected files. This is normally used to display a message to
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
	public String header = "Select Projects";

	/**
	 * Message to prompt user with.
	 */
	public String message = "Select Projects.";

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
	public ArrayList tableitems = new ArrayList();

	/**
	 * Reference to session to use.
	 */
	public String connectionName = "";

	/**
	 * Reference to session to use.
	 */
	String _connectionName = "";

	/**
	 * Reference to resource selected.
	 */
	IResource res = null;

	/**
	 * Structure holding CMS information for the project selected.
	 */
	CMSResource cmsresource;

	/**
	 * Constructor
	 * 
	 * @param resourceset set of selected Synergy folders
	 * @param connectionName reference to a session
	 */
	public SynchronizeWizard(IResource[] resourceset, String connectionName) {
		// The array is stored as given, not copied, and getResourceSet returns this same
		// reference.
		resset = resourceset;
		_connectionName = connectionName;
	}

	/**
	 * performFinish synchronizes the work area of the selected project and removes it from the list.
	 */
	public boolean performFinish()
	{
		// This uses the row selection, not check marks. With nothing selected it returns false, so
		// the wizard stays open.
		TableItem table[] = pageOne.fileList.getSelection();
		if (table.length < 1)
			return (false);

        IWorkspace wk = UIPlugin.getWorkspace();
        // Only the first selected row is used, even if several are selected.
        Path resourcePath = new Path(table[0].getText());
        resourcePath.removeLastSegments(1);
        IWorkspaceRoot root = wk.getRoot();
        res = root.getContainerForLocation(resourcePath);

        try {
        	// If the project details cannot be read, the error is traced, shown and logged, and
        	// the wizard stays open.
        	cmsresource = TeamPlugin.getProjectDetails(res.getProject());
       	} catch (CmsException e) {
			UIPlugin.traceMessage("Cannot get project details. " + e.toString(), this.getClass().getName());
			UIPlugin.reportMessage("Cannot get project details. " + e.toString(), Message.ERROR);
			UIPlugin.logMessage("Cannot get project details. " + e.toString(), this.getClass().getName(), Message.ERROR);
			return (false);
       	}

		// Synchronize the work area of the selected project
		final boolean[] synced = new boolean[] { false };
		BusyIndicator.showWhile (null, new Runnable()
		{
            public void run() {
            	String strmsg = "";
        		String delim = "";
                try {
                	delim = CorePlugin.getDelimiter(cmsresource.connectionName);
                } catch (CmsException e) {
					strmsg = "Cannot get delimiter. ";
					UIPlugin.traceMessage(strmsg + e.toString(), this.getClass().getName());
					UIPlugin.reportMessage(strmsg + "See log for details.", Message.ERROR);
					UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(), Message.ERROR);
					return;
				} catch (BlankPasswordException e) {
					strmsg = "Cannot get delimiter. ";
					UIPlugin.traceMessage(strmsg + e.toString(), this.getClass().getName());
					UIPlugin.reportMessage(strmsg + "See log for details.", Message.ERROR);
					UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(), Message.ERROR);
					return;
				}

        		// The name is built as name, delimiter, version, type and instance. For example,
        		// proj with delimiter ~, version 1.0, type project and instance 1 gives
        		// proj~1.0:project:1.
        		String fpName = cmsresource.name + delim +
						cmsresource.version + ":" +
						cmsresource.type + ":" +
						cmsresource.instance;
        		
        		try {
        			// The API object and the sync use the wizard's connection name. The delimiter
        			// above comes from the project's own connection name.
        			CMApi api = UIPlugin.getCCMObject(_connectionName);
                    api.syncWorkArea (_connectionName, fpName);
    			} catch (CmsException e) {
    				UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
    				UIPlugin.reportMessage(e.toString(), Message.ERROR);
    				return;
    			} catch (BlankPasswordException e) {
    				strmsg = "Cannot sync work area. ";
    				UIPlugin.traceMessage(strmsg + e.toString(), this.getClass().getName());
    				UIPlugin.reportMessage(strmsg + "See log for details.", Message.ERROR);
    				UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(), Message.ERROR);
    				return;
    			}
    			synced[0] = true;
            }
        });
        if (!synced[0])
        	return (false);

        try {
        	// If setting the property throws, the exception is ignored and the row stays in the
        	// list.
        	res.setPersistentProperty (TeamPlugin.SYNC_FLAG, "FALSE");
	    	int selectionIndex = pageOne.fileList.getSelectionIndex();
	    	pageOne.fileList.clear(selectionIndex);
	        pageOne.fileList.remove(selectionIndex);
	        if (pageOne.fileList.getItemCount() == 0)
	        {
	        	// Nothing to deselect so return
	            pageOne.fileList.deselectAll();
	            // True is returned only once the list is empty, which closes the wizard.
	            return (true);
	        }
	        // Still we have something
	        // Move selection to next one
	        if (selectionIndex > 0)
	        {
	            pageOne.fileList.deselect(selectionIndex);
	            pageOne.fileList.select(selectionIndex - 1);
	        } else {
	            pageOne.fileList.select(0);
	        }
		} catch (CoreException e) {
		}

        // Returning false keeps the wizard open for the next project.
        return (false);
	}

	/**
	 * The addPages creates the page that displays the fields and messages to the user.
	 */
	public void addPages()
	{
		setWindowTitle(header);
		setTitleBarColor(new RGB(150, 200, 50));
		ImageDescriptor wizardImage = UIPlugin.getDefault().getImageDescriptor("images/splash.jpg");
		if (wizardImage != null)
		{
			SynchronizeWizardFirstPage ptwp = new SynchronizeWizardFirstPage("Synergy", message, wizardImage, _connectionName);
			pageOne = ptwp;
		}
		else
		{
			SynchronizeWizardFirstPage ptwp = new SynchronizeWizardFirstPage("Synergy", message, null, _connectionName);
			pageOne = ptwp;
		}
		// The flags are copied into the page here. Changing the wizard fields after addPages does
		// not reach the page.
		pageOne.showcommentbox = showcommentbox;
		pageOne.showtask = showtaskbox;
		addPage(pageOne);
	}

	/**
	 * Indicates the user has cancelled the wizard. Perform the disposal 
	 * and return to the original function call.
	 * 
	 * @return boolean value true for successful cancel.
	 */
	public boolean performCancel()
	{
		super.performCancel();

		// Cancel is always accepted, so the dialog closes.
		return (true);
	}

	/**
	 * Get a reference to the original set of Synergy folders.  
	 * 
	 * @return reference to the array of resources passed to this class.
	 */
	public IResource[] getResourceSet()
	{
		return (resset);
	}
}
