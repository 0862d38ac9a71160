/*
 * Adapts a plugin configuration element into a JFace toolbar or menu action whose behaviour comes
 * from a CMSActionDelegate class named in that element. getDelegate instantiates the class lazily.
 * setMenuName, setToolTip, setImage and isEnabled each load it first, then let it rewrite the
 * label, tooltip, image and enabled state. run blocks everything while the plugin works offline,
 * hands control to the loaded delegate, or else shows a plain information dialog. Callers fill the
 * public fields before calling the setters.
 */
package com.torlavex.synergy.integration.ui.common;

import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;

public class CMSAction extends Action
{
    /**
     * Defaults filled in from outside; an empty label or tooltip makes setMenuName or setToolTip
     * do nothing at all.
     */
    public String label = "";
    public String imageName = "";
    public String disabledImageName = "";
    public String group = "";
    public String tooltip = "";
    /**
     * Only read by setToggleState, which updates toggleButtonState only when isToggleButton is
     * true.
     */
    public boolean isToggleButton = false;
    public boolean toggleButtonState = false;
    public String attribute = "";
    public String pluginName = "";
    public String pluginID = "";
	public String menuID = "";
    private CMSActionDelegate delegate = null;
    /**
     * Set before each load attempt; since getDelegate also checks delegate for null, a failed load
     * is retried on the next call anyway.
     */
    private boolean invoked = false;

    private final CMSTreeView view;
    private final IConfigurationElement configuration;
    
    private static final String PRODUCT_NAME = "Synergy";

	/**
	 * Toggle name whose state comes from the plugin's stored default task mode instead of the
	 * caller's value.
	 */
	private static final String DEFAULT_TASK_MODE = "Default Task Mode";


    /**
     * Attribute of the configuration element that names the delegate class; failure messages below
     * print this literal, "class", not the real class name.
     */
    private static final String CLASS_ATTRIBUTE = "class";

    public CMSAction(IConfigurationElement inConfiguration, CMSTreeView inView) {
        view = inView;
        configuration = inConfiguration;
    }

    public CMSTreeView getTreeView() {
        return view;
    }
    
    public TreeViewer getTreeViewer() {
        return view.getViewer();
    }
    
    /**
     * Returns the cached delegate once one exists; while it is null, every call tries to create it
     * again. Each failure is traced, logged, reported to the user and rethrown as a CmsException,
     * so repeated calls on a bad configuration report repeatedly.
     */
    public CMSActionDelegate getDelegate() throws CmsException {
        if (!invoked || delegate == null) {
            invoked = true;
            try {
                if (configuration == null)
                {
                    invoked = false;
                    String message = "Invalid Configuration element. Cannot load plugin";
                	UIPlugin.traceMessage(message, this.getClass().getName());
      			  	UIPlugin.logMessage(message, this.getClass().getName(), Message.ERROR);
      			    UIPlugin.reportMessage(message, Message.ERROR);
                    throw new CmsException(message);
                }
                else
                {
                    Object callback = configuration.createExecutableExtension(CLASS_ATTRIBUTE);
                    // The extension instantiates whatever class is configured, so its type is
                    // checked before the cast.
                    if (!(callback instanceof CMSActionDelegate)) {
                        String message = "Callback class '" + callback.getClass().getName() + "' is not derived from CMSActionDelegate";
                    	UIPlugin.traceMessage(message, this.getClass().getName());
          			  	UIPlugin.logMessage(message, this.getClass().getName(), Message.ERROR);
          			    UIPlugin.reportMessage(message, Message.ERROR);
                        throw new CmsException(message);
                    }
                    delegate = (CMSActionDelegate) callback;
                }
            } catch (CoreException ex) {
                String message = ex.toString();
            	UIPlugin.traceMessage(message, this.getClass().getName());
  			  	UIPlugin.logMessage(message, this.getClass().getName(), Message.ERROR);
  			    UIPlugin.reportMessage(message, Message.ERROR);
                throw new CmsException(message);
            }
            catch(Error ex)
            {
                String message = ex.toString();
            	UIPlugin.traceMessage(message, this.getClass().getName());
  			  	UIPlugin.logMessage(message, this.getClass().getName(), Message.ERROR);
  			    UIPlugin.reportMessage(message, Message.ERROR);
                throw new CmsException(message);
            	
            }
        }
        return delegate;
    }
    
    @Override
	public void run() {
    	
    	// The offline check comes first, so neither the delegate nor the fallback dialog runs
    	// while working offline.
    	if(UIPlugin.preferencenew.WORKOFFLINE)
    	{
  			String msg = "You are currently working offline. Click the Work Offline toggle button on the Synergy toolbar to return online.";
  			MessageDialog.openInformation(UIPlugin.getDefault().
  					getShell(), PRODUCT_NAME, msg);

  		    return;
    	}
    	
        // run never loads the delegate itself; it is only present if setMenuName, setToolTip,
        // setImage or isEnabled has already called getDelegate.
        if (delegate == null) {
        	
        	TreeItem[] sellist = view.getViewer().getTree().getSelection();
        	
        	if(sellist.length > 0)
        	{
           		// Assumes every tree item carries a CMSViewModel as its data; only the first
           		// selected item is named.
           		CMSViewModel mdl = (CMSViewModel)sellist[0].getData();
        		MessageDialog.openInformation(UIPlugin.getDefault().getShell(), PRODUCT_NAME, "Selected action item - " + mdl.getName());
        	}
        	else 
        	{
        		MessageDialog.openInformation(UIPlugin.getDefault().getShell(), PRODUCT_NAME, "Selected action - " + getText());
        	}
        } else {
       		delegate.run(this);
        }
    }

    /**
     * Lets the delegate derive the displayed text from label; if loading fails, the raw label is
     * shown instead.
     */
    public void setMenuName()
    {
    	if(!label.isEmpty())
    	{
            try
            {
                getDelegate();
            }
            catch(CmsException e)
            {
            	String message = "Cannot load class " + CLASS_ATTRIBUTE;
            	UIPlugin.traceMessage(message, this.getClass().getName());
      			  UIPlugin.logMessage(message, this.getClass().getName(), Message.ERROR);
    			  this.setText(label);
    			  return;    	
            }
            
            if(this.delegate == null)
            {
            	String message = "Cannot load class " + CLASS_ATTRIBUTE;
            	UIPlugin.traceMessage(message, this.getClass().getName());
      			  UIPlugin.logMessage(message, this.getClass().getName(), Message.ERROR);
    			  this.setText(label);
    			  return;      	
            }
            
        	String newlabel = this.delegate.getLabel(label);
        	this.setText(newlabel);
    	}
    }
    
    /**
     * Same pattern as setMenuName, applied to the tooltip text.
     */
    public void setToolTip()
    {
    	if(!this.tooltip.isEmpty())
    	{
            try
            {
                getDelegate();
            }
            catch(CmsException e)
            {
            	String message = "Cannot load class " + CLASS_ATTRIBUTE;
            	UIPlugin.traceMessage(message, this.getClass().getName());
      			  UIPlugin.logMessage(message, this.getClass().getName(), Message.ERROR);
    			  this.setToolTipText(tooltip);
    			  return;    	
            }
            
            if(this.delegate == null)
            {
            	String message = "Cannot load class " + CLASS_ATTRIBUTE;
            	UIPlugin.traceMessage(message, this.getClass().getName());
      			  UIPlugin.logMessage(message, this.getClass().getName(), Message.ERROR);
    			  this.setToolTipText(tooltip);
    			  return;      	
            }
            
        	String newtooltip = this.delegate.getToolTips(tooltip);
        	this.setToolTipText(newtooltip);
    	}
    	
    }
    
    /**
     * Chooses imageName or disabledImageName by the delegate-driven enabled state. A null
     * descriptor, or a failed load, leaves the current image unchanged.
     */
    public void setImage()
    {
       try
       {
           getDelegate();
       }
       catch(CmsException e)
       {
       	String message = "Cannot load class " + CLASS_ATTRIBUTE;
       	UIPlugin.traceMessage(message, this.getClass().getName());
 			  UIPlugin.logMessage(message, this.getClass().getName(), Message.ERROR);
 			  
 			  return;
       }
       
       if(this.delegate == null)
       {
       	String message = "Cannot load class " + CLASS_ATTRIBUTE;
       	UIPlugin.traceMessage(message, this.getClass().getName());
 			  UIPlugin.logMessage(message, this.getClass().getName(), Message.ERROR);
 			  
 			  return;
       }
       
       ImageDescriptor descriptor = null;
        
       if(this.isEnabled())
       {
       	   descriptor = this.delegate.getImageDescriptor(this.imageName);
       	   if(descriptor != null)
       	   {
       	       this.setImageDescriptor(descriptor);
       	   }
       }
       else
       {
    	   descriptor = this.delegate.getImageDescriptor(this.disabledImageName);
        	   if(descriptor != null)
        	   {
        	       this.setImageDescriptor(descriptor);
        	   }
       }   
    }
    
    /**
     * Overrides the Action state: false whenever no delegate can be loaded. The exception is
     * ignored here because getDelegate has already traced, logged and reported it.
     */
    public boolean isEnabled()
    {
    	boolean retVal = false;
        try
        {
            getDelegate();
        }
        catch(CmsException e)
        {
        }
        
        if(this.delegate != null)
        	retVal = delegate.isEnabled(this);
        
        return retVal;
    }
     
    /**
     * For example, with name "Default Task Mode" the passed state is ignored and
     * UIPlugin.getDefTaskMode() is used instead.
     */
    public void setToggleState(String name, boolean state) {
		if (isToggleButton) {
			if (name.compareTo(DEFAULT_TASK_MODE) == 0)
				toggleButtonState = UIPlugin.getDefTaskMode();
			else
				toggleButtonState = state;
		}
	}
}
