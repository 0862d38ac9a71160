package com.torlavex.synergy.integration.ui.repositoryview;

import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Synergy Repository Action that can be used from a popup menu
 */

public class CMSRepositoryAction extends Action {

    public String label = "";
	public String imageName = "";
	public String disabledImageName = "";
	public String group = "";
	public String tooltip = "";
	public String attribute = "";
	public String pluginName = "";
	public String pluginID = "";
	public String menuID = "";
	
	private static final String CLASS_ATTRIBUTE = "class";
	
	CMSRepositoryView view;
	CMSRepositoryViewer viewer;
	/**
	 * Created lazily by getDelegate from the configuration's "class" attribute. It stays null
	 * while loading fails.
	 */
	ICMSRepositoryAction delegate = null;
	
	boolean invoked = false;
	
	// This configuration element which is used 
	// to load the delegate execution class
	IConfigurationElement configuration = null;
	
	/**
	 * Constructor
	 */    
	public CMSRepositoryAction(IConfigurationElement inConfiguration, 
			CMSRepositoryView inView, CMSRepositoryViewer inViewer) {
		view = inView;
		viewer = inViewer;
		configuration = inConfiguration;
	}
	
	/**
	 * get the repository view instance
	 * 
	 * @return		The associated CMSRepositoryView instance
	 */
	public CMSRepositoryView getRepositoryView() {
	    return view;
	}

	/**
	 * get the repository viewer (tree viewer) instance
	 * 
	 * @return		The associated CMSRepositoryViewer instance
	 */
	public CMSRepositoryViewer getRepositoryViewer() {
	    return viewer;
	}
		
	/**
	 * Gets the delegate for this action. This is actual 
	 * implementation that needs to be invoked.
	 * 
	 * @return		A delegate object that implements ICMSRepositoryAction
	 * @throws		CmsException If an error occurrs creating the delegate.
	 */
	public ICMSRepositoryAction getDelegate() throws CmsException {
		// Loads again whenever no delegate is held, so a failed attempt is retried on the next
		// call. A stored delegate is returned without reloading.
		if (invoked == false || delegate == null) {
			invoked = true;
			try {

				// If the configuration is not set then you 
				// cannot load a class and hence throw an exception
				if (configuration == null)
				{
					invoked = false;
					String message = "Invalid Configuration element. Cannot load plugin";
					UIPlugin.traceMessage(message, getClass().getName());
					UIPlugin.logMessage(message, getClass().getName(), 
										Message.ERROR);
					UIPlugin.reportMessage(message, Message.ERROR);
					throw new CmsException(message);
				}
				
				// Create the delegate class
				Object callback =
					configuration.createExecutableExtension(CLASS_ATTRIBUTE);

				// Error out if the class is not derived from the ICMSRepositoryAction interface
				if (!(callback instanceof ICMSRepositoryAction)) {
					String message = "Callback class '"	+ callback.getClass().getName() + "' is not derived form ICMSRepositoryAction";
					UIPlugin.traceMessage(message, getClass().getName());
					UIPlugin.logMessage(message, getClass().getName(), 
										Message.ERROR);
					UIPlugin.reportMessage(message, Message.ERROR);
					throw new CmsException(message);
				}

				delegate = (ICMSRepositoryAction) callback;
			}
			catch (CoreException ex) {
				String message = ex.toString();
				UIPlugin.traceMessage(message, getClass().getName());
				UIPlugin.logMessage(message, getClass().getName(), 
									Message.ERROR);
				UIPlugin.reportMessage(message, Message.ERROR);
				throw new CmsException(message);
			}
			catch (Error ex) {
				String message = ex.toString();
				UIPlugin.traceMessage(message, getClass().getName());
				UIPlugin.logMessage(message, getClass().getName(), 
									Message.ERROR);
				UIPlugin.reportMessage(message, Message.ERROR);
				throw new CmsException(message);
			}
	    }
	    return delegate;
	}
	
	/** 
	 * Executes the delegate to perform the action
	 */
	public void run() {
		
		// Offline mode blocks every action, with or without a delegate.
		if (UIPlugin.preferencenew.WORKOFFLINE) {
			MessageDialog.openInformation(UIPlugin.getDefault().getShell(), "Synergy", "You are currently working offline. Click the Work Offline toggle button on the Synergy toolbar to return online.");
			return;
		}
		else
		{
			// run never loads the delegate itself. It uses one that getDelegate created earlier,
			// through setMenuName, setToolTip, setImage or isEnabled. Without one, it only reports
			// what was picked. The first selected item's data must be a CMSViewModel.
			if (delegate == null)
			{
				viewer = getRepositoryViewer();
				TreeItem[] sellist = viewer.getTree().getSelection();
				if(sellist.length > 0)
				{	
					CMSViewModel mdl = (CMSViewModel)sellist[0].getData();
					MessageDialog.openInformation(UIPlugin.getDefault().getShell(), "Synergy", "Selected action item - " + mdl.getName());
				}
				else
					MessageDialog.openInformation(UIPlugin.getDefault().getShell(), "Synergy", "Selected action - " + getText());
			}
		}
		if (delegate != null)
			delegate.run(this);
	}
	
	/**
	 * Set the menu name in the popup menu
	 */
	public void setMenuName()
	{
		String newlabel = "";
		
		// An empty label leaves the menu text unchanged.
		if (label.length() > 0)
		{
			try
			{
				getDelegate();
			}
			catch(CmsException e)
			{
				UIPlugin.traceMessage("Cannot load class class", getClass().getName());
				UIPlugin.logMessage("Cannot load class class", getClass().getName(), Message.ERROR);
				// Falls back to the configured label when the delegate cannot be loaded.
				setText(label);
				return;
			}
			
			if (delegate == null)
			{
				UIPlugin.traceMessage("Cannot load class class", getClass().getName());
				UIPlugin.logMessage("Cannot load class class", getClass().getName(), Message.ERROR);
				setText(label);
			}
			else
			{
				// The delegate may rewrite the configured label.
				newlabel = delegate.getLabel(label);
				setText(newlabel);
			}
		}
	}
	
	/**
	 * Set the tool tip for the menu item
	 */
	public void setToolTip()
	{
		String newtooltip = "";
		
		// An empty tooltip leaves the tooltip unchanged. Otherwise it follows the same fallback as
		// setMenuName.
		if (tooltip.length() > 0)
		{
			try
			{
				getDelegate();
			}
			catch(CmsException e)
			{
				UIPlugin.traceMessage("Cannot load class class", getClass().getName());
				UIPlugin.logMessage("Cannot load class class", getClass().getName(), Message.ERROR);
				setToolTipText(tooltip);
				return;
			}
			
			if (delegate == null)
			{
				UIPlugin.traceMessage("Cannot load class class", getClass().getName());
				UIPlugin.logMessage("Cannot load class class", getClass().getName(), Message.ERROR);
				setToolTipText(tooltip);
			}
			else
			{
				newtooltip = delegate.getToolTips(tooltip);
				setToolTipText(newtooltip);
			}
		}
	}	
	
	/**
	 * Set the image for the item, depending on whether it is enabled
	 */
	public void setImage()
	{
		try
		{
			getDelegate();
		}
		catch(CmsException e)
		{
			UIPlugin.traceMessage("Cannot load class class", getClass().getName());
			UIPlugin.logMessage("Cannot load class class", getClass().getName(), Message.ERROR);
			return;
		}
		
		if (delegate == null)
		{
			UIPlugin.traceMessage("Cannot load class class", getClass().getName());
			UIPlugin.logMessage("Cannot load class class", getClass().getName(), Message.ERROR);
		}
		else
		{
			// Picks the enabled or disabled image name. A null descriptor keeps the current image.
			if (isEnabled())
			{
				ImageDescriptor descriptor = delegate.getImageDescriptor(imageName);
				if (descriptor != null)
					setImageDescriptor(descriptor);
			}
			else
			{
				ImageDescriptor descriptor = delegate.getImageDescriptor(disabledImageName);
				if (descriptor != null)
					setImageDescriptor(descriptor);
			}
		}
	}
	
	/**
	 * Check if the delegate is enabled and return a flag
	 * @return		true if the delegate is enabled
	 */
	public boolean isEnabled() {
		// Any failure to load the delegate leaves the action disabled.
		boolean retVal = false;
		
		try
		{
			getDelegate();
		}
		catch(CmsException e)
		{
			retVal = false;
		}

		if (delegate == null)
		{
			retVal = false;
		}
		else
		{
			retVal = delegate.isEnabled(this);
		}
		
		return retVal;
	}
}
