package com.torlavex.synergy.integration.extension;

import com.torlavex.synergy.integration.ui.UIPlugin;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**The main plugin class to be used in the Plug-in depended on
 * TeamSynergy plug-in */
public class ExtensionPlugin extends AbstractUIPlugin 
{
	/**
	 * Assigned only by the constructor, so getDefault returns null until the platform has created
	 * this plugin.
	 */
	private static ExtensionPlugin instance;
	private ResourceBundle resourceBundle;
	public boolean isLinux = false;
	public ExtensionPlugin()
	{
		super();
		instance = this;
		try 
		{
			// A missing bundle leaves resourceBundle null, and getResourceString then falls back
			// to returning the key itself.
			resourceBundle = ResourceBundle.getBundle(
				"com.torlavex.synergy.integration.extension." +
				"ExtensionPluginResources"); 
		} 
		catch (MissingResourceException x) 
		{
			resourceBundle = null;
		}
		
		// The match is a case-sensitive substring test, so any os.name containing "Linux" sets
		// isLinux.
		String os = System.getProperty("os.name");
		if (os.indexOf("Linux") >= 0)
		{
			isLinux = true;
		}
	}
	
	/**This method is called upon plug-in activation*/
	public void start(BundleContext context) throws Exception 
	{
		super.start(context);
	}

	/**This method is called when the plug-in is stopped*/
	public void stop(BundleContext context) throws Exception 
	{
		super.stop(context);
	}

	/**Returns the shared instance.*/
	public static ExtensionPlugin getDefault() 
	{
		return instance;
	}

	/**Returns the string from the plugin's resource bundle,
	 * or 'key' if not found. */
	public static String getResourceString(String key) 
	{
		ResourceBundle bundle = 
			ExtensionPlugin.getDefault().getResourceBundle();
		try 
		{
			return (bundle != null) ? bundle.getString(key) : key;
		} 
		catch (MissingResourceException e) 
		{
			return key;
		}
	}

	/**Returns the plugin's resource bundle,*/
	public ResourceBundle getResourceBundle() 
	{
		return resourceBundle;
	}

	/** Given a folder-relative path for an image icon file,
	 *  return an image descriptor for it*/
	public ImageDescriptor getImageDescriptor(String imageName)
	{
		ImageDescriptor desc = null;
		URL url = null;
		URL baseURL = getBundle().getEntry("/");
		try
		{
			url = new URL(baseURL,imageName);
		}
		catch (MalformedURLException mfe)
		{
			UIPlugin.traceMessage(mfe.toString(),this.getClass().getName());
			return null;
		}
		desc = ImageDescriptor.createFromURL(url);
		return desc;
	}
	public Shell getShell()
	{
		// Goes through the active workbench window, which is null when no window is active or when
		// called off the UI thread.
		return getWorkbench().getActiveWorkbenchWindow().getShell();
	}
		
	public static IWorkbenchPage getActivePage()
	{
		return ExtensionPlugin.getDefault().getWorkbench().
		getActiveWorkbenchWindow().getActivePage();
	}
	
	public static IWorkspace getWorkspace()
    {
        return ResourcesPlugin.getWorkspace();
    }
}
