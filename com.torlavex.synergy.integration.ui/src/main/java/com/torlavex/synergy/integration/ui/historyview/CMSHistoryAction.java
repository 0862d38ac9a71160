package com.torlavex.synergy.integration.ui.historyview;

import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.CMSHistoryViewOptionsData;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * 
 * Provide plugin extension and dynanamic icon for menu or toolbar Actions.
 * 
 * <p>Key features: </p>
 * <ul>
 * <li> Allow third party users to add additional menu and Icon in Synergy history view </li>
 * <li> Allows vendor to alter icon during run time based on some external condition</li>
 * </ul> 
 */
public class CMSHistoryAction extends Action 
{
	/**
	 * Full Label of the menu
	 */
	public String label = "";
	/**
	 * Full Label of the icon image of the menu, graphic can be changed using ICMSHistoryAction interface
	 */
	public String imageName = "";
	/**
	 * Full Label of the icon image of the disabled menu
	 */
	public String disabledImageName = "";
	/**
	 * Group Id of the menu to be placed
	 */
	public String group = "";
	/**
	 * Default tooltip of the menu
	 */
	public String tooltip = "";	
	/**
	 * Show this as toggle menu
	 */
	public boolean toggle = false;
	/**
	 * Default Toggle State of the menu
	 */
	public boolean togglestate = false;
	/**
	 * Attribute value to control the enable and disable state of the menu
	 */
	public String attribute = "";
	/**
	 * PluginName
	 */
	public String pluginName = "";
	/**
	 * PluginId 
	 */
	public String pluginID = "";
	/**
	 * MenuId
	 */
	public String menuID = "";
	
	CMSHistoryView view;
	CMSHistoryViewer viewer;
	/**
	 * The delegate is cached once it is created, so the class named in the configuration is
	 * instantiated only once per successful load.
	 */
	ICMSHistoryAction delegate = null;
	boolean invoked = false;
	IConfigurationElement configuration = null;
	private static final String CLASS_ATTRIBUTE = "class";	
	
	/**
	 * Creates a history action for the given configuration element
	 * 
	 * @param inConfiguration configuration element that names the delegate class
	 * @param inView the history view
	 * @param inViewer the history viewer
	 */
	public CMSHistoryAction( IConfigurationElement inConfiguration, CMSHistoryView inView, CMSHistoryViewer inViewer ) 
	{
		super();
		view = inView;
		viewer = inViewer;		
		configuration = inConfiguration;
		
	}	
	/**
	 * Returns the CMSHistoryView for this extension, through which
	 * we can get the current connection, selection and other model elements.
	 * 
	 * @return CMSHistoryView viewer for the menu
	 */
	public CMSHistoryView getHistoryView()
	{
		return view;
	}
	/**
	 * Returns the CMSHistoryViewer for this extension, through which
	 * we can get the current connection, selection and other model elements.
	 * 
	 * @return CMSHistoryViewer viewer for the menu
	 */
	public CMSHistoryViewer getHistoryViewer()
	{
		return viewer;
	}
	/**
	 * Return an instance of the implementation of the ICMSHistoryAction for
	 * creating an instance of the class mentioned in the plugin.xml for the 'class' 
	 * attribute of any 'menuid' extension
	 * 
	 * @return ICMSHistoryAction the implementation class
	 * @throws CmsException if the class cannot be loaded or is not an ICMSHistoryAction
	 */
	public ICMSHistoryAction getDelegate() throws CmsException
	{
		// Only a successful creation short-circuits this method. A failed attempt leaves the
		// delegate null, so every later call tries again and reports the failure again.
		if(invoked && delegate!= null)
		{
			return delegate;
		}
		invoked = true;
		try {
			
			if (configuration==null)
			{
				// The flag is cleared before throwing so that a missing configuration is not
				// counted as an attempt.
				invoked = false;
				String message = "Invalid Configuration element. Cannot load plugin";
				UIPlugin.traceMessage (message, getClass().getName());
				UIPlugin.logMessage (message, getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage (message, Message.ERROR);
				throw new CmsException( message );				
			}
			// createExecutableExtension builds a new instance on every call. The caching above
			// keeps repeated menu updates from creating more than one.
			Object callback= configuration.createExecutableExtension( CLASS_ATTRIBUTE );	
			if (callback instanceof ICMSHistoryAction) 
			{
				delegate = (ICMSHistoryAction)callback;
				return delegate;				
			}
			else
			{
				String message = "Callback class '" + callback.getClass().getName() + "' is not derived form ICMSHistoryAction";
				UIPlugin.traceMessage (message, getClass().getName());
				UIPlugin.logMessage (message, getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage (message, Message.ERROR);
				throw new CmsException( message );				
			}
			
		} catch( CoreException ex ) {
			String message = ex.toString();
			UIPlugin.traceMessage (message, getClass().getName());
			UIPlugin.logMessage (message, getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage (message, Message.ERROR);
			throw new CmsException( message );
		} catch( Error ex ) {
			// Errors thrown while loading the class, such as a missing class definition, are
			// turned into CmsException so callers deal with a single failure type.
			String message = ex.toString();
			UIPlugin.traceMessage (message, getClass().getName());
			UIPlugin.logMessage (message, getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage (message, Message.ERROR);
			throw new CmsException( message );
		}
	}
	
	/** 
	 * Runs the delegate's action, unless working offline.
	 */
	public void run() 
	{
		// Actions are not available while working offline
		if( UIPlugin.preferencenew.WORKOFFLINE ){
			// The offline check comes before the delegate, so no plug-in action runs while
			// offline.
			MessageDialog.openInformation(
					UIPlugin.getDefault().getShell(),
					"Synergy",
					"You are currently working offline. Click the Work Offline toggle button on the Synergy toolbar to return online.");
				return;
		}
		// run never loads the delegate itself. It relies on an earlier call to setMenuName,
		// setToolTip, setImage or isEnabled, and otherwise does nothing.
		if( delegate != null )
		{
			delegate.run(this);
		}
	}
	/**
	 * Creates the menu name of the CMSHistoryAction
	 */	
	public void setMenuName() 
	{
		// With an empty label the text is left untouched and the delegate is not loaded here.
		if(label.length() > 0)
		{
			try {
				getDelegate();
			} catch( CmsException e) {
				UIPlugin.traceMessage("Cannot load class class", getClass().getName());
				UIPlugin.logMessage("Cannot load class class", getClass().getName(), Message.ERROR);
				// When loading fails, the label from the configuration is shown unchanged.
				this.setText(label);
				return;
			}
			if(delegate == null)
			{
				UIPlugin.traceMessage("Cannot load class class", getClass().getName());
				UIPlugin.logMessage("Cannot load class class", getClass().getName(), Message.ERROR);
				this.setText(label);
				return;
			}
			// The delegate receives the configured label as a default and may return a different
			// one.
			String newlabel = delegate.getLabel(label);
			this.setText(newlabel);
		}
	}
	
	/**
	 * Creates the specified tooltip for the action
	 */	
	public void setToolTip() 
	{
		if(tooltip.length() > 0)
		{
			try {
				getDelegate();
			} catch( CmsException e ) {
				UIPlugin.traceMessage("Cannot load class class", getClass().getName());
				UIPlugin.logMessage("Cannot load class class", getClass().getName(), Message.ERROR);
				this.setToolTipText(tooltip);
				return;
			}
			if(delegate == null)
			{
				UIPlugin.traceMessage("Cannot load class class", getClass().getName());
				UIPlugin.logMessage("Cannot load class class", getClass().getName(), Message.ERROR);
				this.setToolTipText(tooltip);
				return;
			}
			String newtooltip = delegate.getToolTips(tooltip);
			this.setToolTipText(newtooltip);
		}
	}
	
	/**
	 * Creates the specified image for the action
	 */	
	public void setImage() 
	{
		try {
			getDelegate();
		} catch( CmsException  ex) {
			UIPlugin.traceMessage("Cannot load class class", getClass().getName());
			UIPlugin.logMessage("Cannot load class class", getClass().getName(), Message.ERROR);
			return;
		}
		if(delegate == null)
		{
			UIPlugin.traceMessage("Cannot load class class", getClass().getName());
			UIPlugin.logMessage("Cannot load class class", getClass().getName(), Message.ERROR);
			return;
		}
		// isEnabled loads the delegate again and asks it for the state, so the image reflects the
		// state at the moment this runs. Call this again after the state changes. A null
		// descriptor keeps the current image.
		if(this.isEnabled())
		{
			ImageDescriptor descriptor = delegate.getImageDescriptor(imageName);
			if(descriptor != null)
			{
				setImageDescriptor( descriptor );
			}
		}
		else
		{
			// Use the disabled image when the action is disabled
			ImageDescriptor descriptor = delegate.getImageDescriptor(disabledImageName);
			if(descriptor != null)
			{
				setImageDescriptor( descriptor );
			}
		}
		
	}
	
	/**
	 * Return if the action menu / toolbar should be enabled or not
	 * 
	 * @return boolean if true, then set action enabled
	 */
	public boolean isEnabled()
	{
		boolean retVal = false;
		try 
		{
			getDelegate();		
		}
		catch( CmsException e) {
			// A load failure is not propagated; the null delegate below makes the action disabled.
			retVal = false;
		}		
		if(delegate == null)
		{
			return false;
		}
		// Enablement is decided entirely by the delegate.
		retVal = delegate.isEnabled(this);		
		
		return retVal;
	}
	
	/**
	 * Sets the toggle state of the menu item
	 * @param name  Name of the menu item
	 * @param state State of toggle item
	 */
	public void setToggleState(String name, boolean state) 
	{
		
		// The call has no effect on actions that are not toggles.
		if( toggle )
		{
			CMSHistoryViewOptionsData data = UIPlugin.getHistoryOptions();
			// These two menu names take their state from global settings and ignore the state
			// argument. The names must match exactly, including case.
			if( name.compareTo("Show Parallel") == 0 )
			{
				if ( UIPlugin.getParallelMode() )
					togglestate = true;
				else
					togglestate = false;
			}
			else if ( name.compareTo("Show/Hide Comment Field") == 0 )
			{			
				if (data.SHOWMULTILINECOMMENT )
					togglestate = true;
				else
					togglestate = false;
			}
			else
				togglestate = state;
		}
	}

}
