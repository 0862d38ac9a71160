/*
 * Builds the one model filter that the CM Task View uses, by creating an object from each
 * contribution to the task view model filter extension point. Each contribution's class attribute
 * is instantiated. Objects that implement ICMSModelFilter are named from the contribution's label
 * attribute and collected in registry order; any other object is silently dropped. A failure to
 * instantiate any contribution is traced, logged, reported and rethrown as CmsException, so the
 * whole load is aborted. From the collected filters, the first one not labelled with the default
 * name wins; otherwise the first filter is returned, or null when there are none.
 */
package com.torlavex.synergy.integration.ui.model;

import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Dynamically loads the filter plugins registered at the
 * task view model filter extension point. These filters are used
 * to filter the data displayed in the CM Task View.
 *
 */
public class CMSTaskViewModelFilterExtensionLoader {
	private final static String EXTENSION_POINT = 
		"com.torlavex.synergy.integration.ui.taskviewmodelfilter";
	private final static String LABEL_ATTRIBUTE = "label";
	private final static String CLASS_ATTRIBUTE = "class";
	
	/**
	 * The class keeps no state, so all work goes through the static loadExtensionPlugins method.
	 */
	CMSTaskViewModelFilterExtensionLoader() { }
	
	public static ICMSModelFilter loadExtensionPlugins() throws CmsException
	{
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint(EXTENSION_POINT);
		// An extension point that cannot be resolved fails the load instead of returning null, so
		// null always means that no usable filter was contributed.
		if (extensionPoint == null)
		{
			throw new CmsException("Unable to resolve extension-point: " + EXTENSION_POINT);
		}
		IConfigurationElement[] members = extensionPoint.getConfigurationElements();
		ArrayList list = new ArrayList();
		for (int m = 0; m < members.length; m++)
		{
			IConfigurationElement member = members[m];
			String name = member.getAttribute(LABEL_ATTRIBUTE);
			if (member != null)
			{
				try
				{
					Object callback = member.createExecutableExtension(CLASS_ATTRIBUTE);
					if(callback instanceof ICMSModelFilter)
					{
						((ICMSModelFilter)callback).setFilterName(name);
						list.add(callback);
					}
				}
				catch (CoreException ex)
				{
					String message = ex.toString();
					UIPlugin.traceMessage(message, "CMSTaskViewModelFilterExtensionLoader");
					UIPlugin.logMessage(message, "CMSTaskViewModelFilterExtensionLoader", Message.ERROR);
					UIPlugin.reportMessage(message, Message.ERROR);
					throw new CmsException(message);
				}
				catch (Error ex)
				{
					String message = ex.toString();
					UIPlugin.traceMessage(message, "CMSTaskViewModelFilterExtensionLoader");
					UIPlugin.logMessage(message, "CMSTaskViewModelFilterExtensionLoader", Message.ERROR);
					UIPlugin.reportMessage(message, Message.ERROR);
					throw new CmsException(message);
				}
			}
		}
		
		//prefer a filter other than the default task view filter
		for (int i=0;i<list.size();i++)
		{
			// Example: filters labelled "Synergy Task Filter" and then "Custom" yield "Custom"; if
			// only "Synergy Task Filter" is contributed, the fallback below returns it.
			ICMSModelFilter aux = (ICMSModelFilter)list.get(i);
			String name = aux.getFilterName();
			if(name.compareTo("Synergy Task Filter")!=0)
			    return (ICMSModelFilter)list.get(i);
		}
		//otherwise return the first one
		if(list.size()>0)
			return (ICMSModelFilter)list.get(0);
		
		return null;
	}
}
