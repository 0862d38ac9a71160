/*
 * Wraps a change request view command as a JFace action whose behaviour comes from a class named
 * in a plugin configuration element. getDelegate creates that delegate lazily, and setMenuName,
 * setToolTip, setImage and isEnabled each call it. run only reads the field, so it forwards to the
 * delegate only after one of those calls has loaded it. Until then, and whenever loading fails,
 * the action uses the raw label and tooltip strings, and run shows an information dialog. Each
 * load failure is traced, logged and reported, then rethrown as CmsException.
 */
package com.torlavex.synergy.integration.ui.changerequestview;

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
 * Implementation of the Change Request  action
 */
public class CMSChangeRequestAction extends Action
{
    /**
     * The string settings default to empty strings, so the length checks in setMenuName and
     * setToolTip see an empty value rather than null until a caller assigns them.
     */
    public String label = "";
    public String imageName = "";
    public String disabledImageName = "";
    public String group = "";
    public String tooltip = "";
    /**
     * toggle marks the action as a toggle; setToggleState writes togglestate only while it is
     * true.
     */
    public boolean toggle = false;
    public boolean togglestate = false;
    public String attribute = "";
    public String pluginName = "";
    public String pluginID = "";
    public String menuID = "";
    /**
     * Attribute of the configuration element that names the delegate class given to
     * createExecutableExtension.
     */
    private static final String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$

    CMSChangeRequestView view;
    CMSChangeRequestViewer viewer;
    /**
     * Loaded delegate; stays null until getDelegate succeeds.
     */
    ICMSChangeRequestAction delegate = null;
    /**
     * Set when a load attempt starts and cleared only when the configuration element is missing;
     * the null check on delegate still forces a new attempt after other failures.
     */
    boolean invoked = false;
    IConfigurationElement configuration = null;

    /**
     * Constructor for CMSChangeRequestAction.
     */
    public CMSChangeRequestAction(IConfigurationElement inConfiguration, CMSChangeRequestView inView, CMSChangeRequestViewer inViewer) {
        super();
        view = inView;
        viewer = inViewer;
        configuration = inConfiguration;
    }

    /**
     * Return change request View
     */
    public CMSChangeRequestView getChangeRequestView() {
        return view;
    }

    /**
     * Return change request Viewer
     */
    public CMSChangeRequestViewer getChangeRequestViewer() {
        return viewer;
    }

    /**
     * Return the delegate
     */
    public ICMSChangeRequestAction getDelegate() throws CmsException {

        // Loads only while no delegate exists. A failed load leaves delegate null, so every later
        // call retries and repeats the trace, log and report.
        if (!invoked || (delegate == null)) {
            invoked = true;
            try {
                if (configuration == null) {
                    // Cleared before throwing so a missing configuration is not marked as tried.
                    invoked = false;
                    String stMessage = "Invalid Configuration element. Cannot load plugin"; //$NON-NLS-1$
                    UIPlugin.traceMessage(stMessage, this.getClass().getName());
                    UIPlugin.logMessage(stMessage, this.getClass().getName(), Message.ERROR);
                    UIPlugin.reportMessage(stMessage, Message.ERROR);
                    throw new CmsException(stMessage);
                }
                // Instantiates the class named by the class attribute; a CoreException from this
                // call is handled below.
                Object callback = configuration.createExecutableExtension(CLASS_ATTRIBUTE);
                if (!(callback instanceof ICMSChangeRequestAction)) {
                    String stMessage = "Callback class '" + callback.getClass().getName() + "' is not derived form ICMSChangeRequestAction"; //$NON-NLS-1$ //$NON-NLS-2$
                    UIPlugin.traceMessage(stMessage, this.getClass().getName());
                    UIPlugin.logMessage(stMessage, this.getClass().getName(), Message.ERROR);
                    UIPlugin.reportMessage(stMessage, Message.ERROR);
                    throw new CmsException(stMessage);
                }
                delegate = (ICMSChangeRequestAction)callback;
            } catch (CoreException ex) {
                String stMessage = ex.toString();
                UIPlugin.traceMessage(stMessage, this.getClass().getName());
                UIPlugin.logMessage(stMessage, this.getClass().getName(), Message.ERROR);
                UIPlugin.reportMessage(stMessage, Message.ERROR);
                throw new CmsException(stMessage);
            } catch (Error ex) {
                String stMessage = ex.toString();
                UIPlugin.traceMessage(stMessage, this.getClass().getName());
                UIPlugin.logMessage(stMessage, this.getClass().getName(), Message.ERROR);
                UIPlugin.reportMessage(stMessage, Message.ERROR);
                throw new CmsException(stMessage);
            }
        }
        return delegate;
    }

    /*
     * Default run 
     */
    public void run()  {
        // Offline mode stops every action here, before any delegate is consulted.
        if(UIPlugin.preferencenew.WORKOFFLINE)
        {
		    MessageDialog.openInformation(
                    UIPlugin.getDefault().getShell(),
                    "Synergy",
                    "You are currently working offline. Click the Work Offline toggle button on the Synergy toolbar to return online.");
		    return;
        }
        
        // Taken when no earlier setMenuName, setToolTip, setImage or isEnabled call loaded a
        // delegate; it only tells the user what was chosen.
        if (delegate == null) {
            TreeItem [] sellist = viewer.getTree().getSelection();
            if(sellist.length>0)
            {
                // Treats the tree item data as a CMSViewModel; only the first selected item is
                // named.
                CMSViewModel mdl = (CMSViewModel)sellist[0].getData();
                MessageDialog.openInformation(
                        UIPlugin.getDefault().getShell(),
                        "Synergy",
                        "Selected action item - " + mdl.getName());

            }
            else
                MessageDialog.openInformation(
                        UIPlugin.getDefault().getShell(),
                        "Synergy",
                        "Selected action - " + getText());
        } else delegate.run(this);
    }
    
    public void setMenuName()
    {
        // An empty label leaves the text unchanged and does not load the delegate.
        if(label.length()>0)
        {
            try {
                getDelegate();
            } catch (CmsException e) {
                UIPlugin.traceMessage("Cannot load class " + "class", this.getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
                UIPlugin.logMessage("Cannot load class " + "class", this.getClass().getName(), Message.ERROR); //$NON-NLS-1$ //$NON-NLS-2$
                // Falls back to the configured label so the entry still has text when the delegate
                // cannot be loaded.
                setText(label); 
                return;
            }
            if(delegate==null)
            {
                UIPlugin.traceMessage("Cannot load class " + "class", this.getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
                UIPlugin.logMessage("Cannot load class " + "class", this.getClass().getName(), Message.ERROR); //$NON-NLS-1$ //$NON-NLS-2$
                setText(label); 
                return;
            }
            // The delegate gets the configured label and its result is shown as given.
            String newlabel = delegate.getLabel(label);
            setText(newlabel);
        } 
    } 

    public void setToolTip()
    {
        // Same pattern as setMenuName: an empty tooltip skips loading, and a failed load keeps the
        // configured tooltip.
        if(tooltip.length()>0)
        {
            try {
                getDelegate();
            } catch (CmsException e) {
                UIPlugin.traceMessage("Cannot load class " + "class", this.getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
                UIPlugin.logMessage("Cannot load class " + "class", this.getClass().getName(), Message.ERROR); //$NON-NLS-1$ //$NON-NLS-2$
                setToolTipText(tooltip); 
                return;
            }
            if(delegate==null)
            {
                UIPlugin.traceMessage("Cannot load class " + "class", this.getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
                UIPlugin.logMessage("Cannot load class " + "class", this.getClass().getName(), Message.ERROR); //$NON-NLS-1$ //$NON-NLS-2$
                setToolTipText(tooltip); 
                return;
            }
            String newtooltip = delegate.getToolTips(tooltip);
            setToolTipText(newtooltip);
        } 
    }
    
    public void setImage()
    {
        // Unlike label and tooltip, the delegate is loaded whatever the image names hold; without
        // a delegate the image is left unchanged.
        try {
            getDelegate();
        } catch (CmsException e) {
            UIPlugin.traceMessage("Cannot load class " + "class", this.getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
            UIPlugin.logMessage("Cannot load class " + "class", this.getClass().getName(), Message.ERROR); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
        if(delegate==null)
        {
            UIPlugin.traceMessage("Cannot load class " + "class", this.getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
            UIPlugin.logMessage("Cannot load class " + "class", this.getClass().getName(), Message.ERROR); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
        
        // isEnabled asks the delegate, so the image follows the delegate's decision, not any
        // enabled state set on the Action.
        if (this.isEnabled()) {
            //Enabled State
            ImageDescriptor descriptor = delegate.getImageDescriptor(imageName);
            // A null descriptor keeps the current image.
            if (descriptor != null)
                setImageDescriptor(descriptor);
        } else {
            //Select the disabled Image and Return.
            ImageDescriptor descriptor = delegate.getImageDescriptor(disabledImageName);
            if (descriptor != null)
                setImageDescriptor(descriptor);
        }        
    }
    
    /**
     * Overrides Action.isEnabled: enablement comes only from the delegate, and a swallowed
     * CmsException or missing delegate yields false.
     */
    public boolean isEnabled()
    {
        
        boolean retVal=false;
        try
        {
            this.getDelegate();
        }
        catch (CmsException e)
        {
            retVal=false;
        }
        
        if (this.delegate==null)
        {
            retVal=false;
        }
        else
        {
            retVal=this.delegate.isEnabled(this);
        }
        
        return retVal;

    }
    
    public void setToggleState(String name, boolean state)
    {
        if (this.toggle == true)
        {
            // For the Default Task Mode entry, the state argument is ignored and the plugin's
            // default task mode setting is copied instead; compareTo returns 0 only on an exact
            // match.
            if (name.compareTo("Default Task Mode") == 0)
            {
                if (UIPlugin.getDefTaskMode())
                {
                	this.togglestate = true;
                }
                else
                {
                	this.togglestate = false;
                }
            }
            else
            {
            	// Any other name takes the passed state.
            	this.togglestate = state;
            }
            
        }
    }    
}
