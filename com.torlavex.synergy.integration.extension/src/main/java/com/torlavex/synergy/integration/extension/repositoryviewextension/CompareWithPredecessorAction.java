/*
 * Compares the single selected file or folder in the repository tree with one of its predecessor
 * versions. run checks the view, viewer and viewer input, stores the selected node's connection
 * name in a field, and calls compare. compare builds a resource for the current version and
 * fetches the predecessors under a busy cursor. When there is more than one predecessor the user
 * picks one in a dialog. Directories go to the CM API's directory comparison; other types open an
 * Eclipse compare editor, three-way when a common ancestor is found and two-way otherwise. compare
 * reads the connectionName field, so that field must be set before compare is called directly.
 */
package com.torlavex.synergy.integration.extension.repositoryviewextension;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.compare.CMSCompareEditorInput;
import com.torlavex.synergy.integration.ui.compare.CMSResourceEditionNode;
import com.torlavex.synergy.integration.ui.model.CMSHistoryElement;
import com.torlavex.synergy.integration.ui.model.CMSModelHelper;
import com.torlavex.synergy.integration.ui.model.CMSViewElement;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryAction;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryViewer;
import com.torlavex.synergy.integration.ui.repositoryview.ICMSRepositoryAction;
import com.torlavex.synergy.integration.ui.wizards.UseVersionDialog;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSHistoryResource;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.compare.CompareUI;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.graphics.Image;

public class CompareWithPredecessorAction implements ICMSRepositoryAction {

	/**
	 * Plugin-relative path of the image shown in the version selection dialog.
	 */
	private String titleimage = "images/use.gif"; //$NON-NLS-1$
	String filesetstr = ""; //$NON-NLS-1$
	String result = ""; //$NON-NLS-1$
	IResource res = null;
	/**
	 * Holds the dialog result because the anonymous Runnable below cannot assign a local variable
	 * of compare.
	 */
	int retcode = -1; 
	String delim = ""; //$NON-NLS-1$

	/**
	 * Set by run from the selected node and read by compare and its Runnable.
	 */
	String connectionName="";//$NON-NLS-1$
	CMApi api = null;
				
	/**
	 * Constructor
	 */
	public CompareWithPredecessorAction() {
	}

	/**
	 * @see ICMSRepositoryAction#run(CMSRepositoryAction)
	 */
	public void run(CMSRepositoryAction action) {
		CMSRepositoryView myview = action.getRepositoryView();
		if (myview == null) {
			return;
		}
		CMSRepositoryViewer viewer = myview.getViewer();
		if (viewer == null) {
			return;
		}

		// A missing viewer input clears the viewer and reports an error asking for a refresh.
		CMSViewModel mdl = (CMSViewModel) viewer.getInput();
		if (mdl == null) {
			viewer.setInput(null);
			String str = "Cannot merge selected objects. Refresh Task view and try again."; //$NON-NLS-1$
			UIPlugin.reportMessage(str, Message.ERROR);
			return;
		}

		TreeItem[] sellist = viewer.getTree().getSelection();
		// Only a single selection reaches compare; zero or several items do nothing.
		if (sellist.length > 1) {
			
		}
		else if (sellist.length < 1) {
			
		} else {
			CMSViewModel first = (CMSViewModel) sellist[0].getData();
			connectionName=first.getConnectionName();
			compare(first);
		}
	}

	/**
	 * Resolves the predecessor to compare against and opens the matching comparison; each failure
	 * is reported and ends the method.
	 */
	public void compare(final CMSViewModel mdl) {
		CMSResource currentResource = null;
		CMSViewElement currentViewElement = mdl.getViewElement();
		currentResource = new CMSResource();
		currentResource.name = currentViewElement.getName();
		currentResource.version = currentViewElement.getVersion();
		currentResource.type = currentViewElement.getTypeString();
		currentResource.instance = currentViewElement.getInstance();
		currentResource.status = currentViewElement.getStatus();
		currentResource.owner = currentViewElement.getOwner();
		currentResource.connectionName = currentViewElement.getConnectionName();
		
		
		// Without a four-part name the predecessors cannot be queried, so the method returns
		// without a message.
		final String fpname = mdl.getFourPartName();
		if (fpname == null) {
			return;
		}
		
		// The order of these attributes fixes the indexes 0 to 7 read from each row below;
		// changing one means changing the other.
		final String[] attrList = {"name","version","type","instance","status","owner","release","task"};//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		final ArrayList<CMSResource> cmslist = new ArrayList<>();
		// showWhile runs the Runnable on the calling thread with a busy cursor, so cmslist is
		// filled before the next statement runs.
		BusyIndicator.showWhile(null, new Runnable() {

			public void run() {
				try {
					CMApi api = UIPlugin.getCCMObject(connectionName);
					// Each element is a row of values in attrList order, for example index 1 holds
					// the version.
					List predlist = api.getPredecessors(connectionName,fpname,attrList);
					// This return leaves only the Runnable, so an empty result falls through to
					// the warning below.
					if (predlist == null || predlist.size() < 1)
						return;
					for (int k = 0; k < predlist.size(); k++) {
						ArrayList temp = (ArrayList) predlist.get(k);
						CMSResource lcmsresource = new CMSResource();
						lcmsresource.name = (String) temp.get(0);
						lcmsresource.version = (String) temp.get(1);
						lcmsresource.type = (String) temp.get(2);
						lcmsresource.instance = (String) temp.get(3);
						lcmsresource.status = (String) temp.get(4);
						lcmsresource.owner = (String) temp.get(5);
						lcmsresource.release = (String) temp.get(6);
						lcmsresource.task = (String) temp.get(7);
						lcmsresource.connectionName = connectionName;
						cmslist.add(lcmsresource);
					}
				} catch (CmsException e) {
					// Errors are only reported; cmslist then stays empty and the warning below
					// follows.
					UIPlugin.reportMessage(e.toString(), Message.ERROR);
				}catch (BlankPasswordException e){
					UIPlugin.reportMessage(e.toString(), Message.ERROR);
				}
			}

		});

		// Covers both "no predecessor" and a failed query.
		if (cmslist.size() < 1) {
			UIPlugin.reportMessageWithFocus("Selected resource has no previous version", Message.WARNING); //$NON-NLS-1$
			return;
		}
		CMSHistoryElement previousHistoryElement = null;
		CMSHistoryElement currentHistoryElement = null;
		CMSViewModel ca = null;
		// Several predecessors need a choice; button 0 is Compare, and only a result of 0
		// continues.
		if (cmslist.size() > 1) {
			String[] str = new String[] { "Compare", "Recommend", "Cancel" }; //$NON-NLS-1$
			// The image is created for this dialog only and disposed right after it closes, since
			// SWT images hold system resources.
			final Image dlgimage = UIPlugin.getDefault().getImageDescriptor(titleimage).createImage();
			final UseVersionDialog dlg = new UseVersionDialog(UIPlugin
					.getDefault().getShell(), "Compare", //$NON-NLS-1$
					dlgimage, "Select a previous version to compare with:", //$NON-NLS-1$
					MessageDialog.NONE, str, 0, cmslist);
			dlg.compare=true;
			dlg.predecessorlist = cmslist;
			BusyIndicator.showWhile(null, new Runnable() {
				public void run() {
					retcode = dlg.open();
				}
			});
			dlgimage.dispose();
			if (retcode != 0){
				return;
			}
			previousHistoryElement = dlg.selectedresource;
		}
		else{
			// A single predecessor is used directly; only name, version, type, instance and
			// connection are copied into the history resource.
			CMSResource _resource = cmslist.get(0);
			CMSHistoryResource pres = new CMSHistoryResource(_resource);
			pres.name = _resource.name; 
			pres.version = _resource.version;
			pres.type = _resource.type;
			pres.instance = _resource.instance;
			pres.connectionName = _resource.connectionName;
			try{
				previousHistoryElement = new CMSHistoryElement(pres);
			}catch (CmsException e) {
				UIPlugin.reportMessage(e.toString(), Message.ERROR);
				return;
			}
			
		}
		CMSViewElement secondViewElement = new CMSViewElement(
				previousHistoryElement);

		// Wraps the previous version as a model so it can be passed to the common ancestor lookup.
		CMSViewModel secondmodel = new CMSViewModel(secondViewElement);

		CMSHistoryResource currentHistoryResource = new CMSHistoryResource(
				currentResource);
		try {
			currentHistoryElement = new CMSHistoryElement(
					currentHistoryResource);
		} catch (CmsException e) {
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return;
		}

		// Guards against either side missing before any comparison starts.
		if (currentHistoryElement == null || previousHistoryElement == null) {
			UIPlugin.reportMessage("Cannot compare. Failed to get current version information.", Message.ERROR); //$NON-NLS-1$
			return;
		}

		// Exact, case-sensitive match on "dir" for either version sends both four-part names to
		// the CM API instead of opening the compare editor.
		if (currentHistoryElement.getTypeString().compareTo("dir") == 0 || //$NON-NLS-1$
				previousHistoryElement.getTypeString().compareTo("dir") == 0){ //$NON-NLS-1$
			try {
				CMApi api= UIPlugin.getCCMObject(connectionName);
				String currentFPN = currentHistoryElement.getFourPartName();
				String previousFPN = previousHistoryElement.getFourPartName();
				api.compareDirectories(connectionName,currentFPN,previousFPN);
			} catch (CmsException e) {
				String msg = "Error Comparing versions. " + e.toString();
				msg += "  " + e.toString();
				UIPlugin.traceMessage(msg, this.getClass().getName());
				UIPlugin.logMessage(msg, this.getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage(msg, Message.ERROR);
				return;
			} catch (BlankPasswordException e) {
				String msg = "Error Comparing versions. " + e.toString();
				msg += "  " + e.toString();
				UIPlugin.traceMessage(msg, this.getClass().getName());
				UIPlugin.logMessage(msg, this.getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage(msg, Message.ERROR);
				return;
			}
			
			
		}
		else {
			CMSModelHelper helper = new CMSModelHelper();
			// A common ancestor lets the editor show a three-way comparison; the third argument is
			// passed as null.
			ca = helper.getCommonAncestor(mdl, secondmodel, null);
			if (ca == null) {
				// With no ancestor, a two-way editor opens with the current version on the left
				// and the predecessor on the right.
				CMSResourceEditionNode left = new CMSResourceEditionNode(
						currentViewElement);
				CMSResourceEditionNode right = new CMSResourceEditionNode(
						secondViewElement);
				CompareUI
						.openCompareEditorOnPage(new CMSCompareEditorInput(
								left, right), ExtensionPlugin.getActivePage());
				return;
			}

			// Three-way comparison: current on the left, predecessor on the right, and the
			// ancestor as base.
			CMSResourceEditionNode ancestor = new CMSResourceEditionNode(ca
					.getViewElement());
			CMSResourceEditionNode left = new CMSResourceEditionNode(
					currentViewElement);
			CMSResourceEditionNode right = new CMSResourceEditionNode(
					secondViewElement);
			CompareUI.openCompareEditorOnPage(new CMSCompareEditorInput(left,
					right, ancestor), ExtensionPlugin.getActivePage());
		}
		return;
	}

	/**
	 * @see ICMSRepositoryAction#isEnabled(CMSRepositoryAction)
	 */
	public boolean isEnabled(CMSRepositoryAction action) {
		CMSRepositoryView myview = action.getRepositoryView();
		if (myview == null)
			return false;
		CMSRepositoryViewer viewer = myview.getViewer();
		if (viewer == null)
			return false;
		TreeItem[] sellist = viewer.getTree().getSelection();
		// Enabled only for exactly one selected node of file or folder type.
		if (sellist.length > 1) {
			return false;
		}
		else if (sellist.length < 1) {
			return false;
		} else {
			CMSViewModel mdl = (CMSViewModel) sellist[0].getData();
			if ((mdl.getType()!= ICMSElement.FILE ) && (mdl.getType() != ICMSElement.FOLDER) )
				return false;
		}
		return true;
	}

	/**
	 * @see ICMSRepositoryAction#getImageDescriptor(String)
	 */
	public ImageDescriptor getImageDescriptor(String image) {
		// An empty name gives no image; a null name would throw here.
		if (image.length() > 0)
			return ExtensionPlugin.getDefault().getImageDescriptor(image);
		return null;
	}

	/**
	 * @see ICMSRepositoryAction#getLabel(String)
	 */
	public String getLabel(String text) {
		// The label text is returned unchanged.
		return text;
	}
	
	/**
	 * @see ICMSRepositoryAction#getToolTips(String)
	 */
	public String getToolTips(String text) {
		// The tooltip text is returned unchanged.
		return text;
	}

	/**
	 * Static shortcut to the Eclipse workspace through ResourcesPlugin.
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}
}
