package com.torlavex.synergy.integration.ui.changerequestview;

import com.torlavex.synergy.integration.util.common.CmsException;

import java.util.ArrayList;
import java.util.TreeMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * ContextMenuExtensionLoader creates context menu extension list
 * from the change request context menu extension-point.
 * 
 */
public class ContextMenuExtensionLoader
{

	private static final String EXTENSION_POINT = "com.torlavex.synergy.integration.ui.changerequestcontextmenuaction";
	private static final String LABEL_ATTRIBUTE = "label";
	private static final String IMAGE_ATTRIBUTE = "image";
	private static final String DISABLEDIMAGE_ATTRIBUTE = "disabledimage";	
	private static final String GROUP_ATTRIBUTE = "menugroup";	
	private static final String TOOLTIPS_ATTRIBUTE = "tooltips";
	private static final String ID_ATTRIBUTE = "id";	

	/**
	 * The view argument is not kept. All work is done in the static loader.
	 */
	ContextMenuExtensionLoader( CMSChangeRequestView view) 
	{
	}
	
    /**
     * Loads all the extension plugins of the context menu extension-point
     * 
     * @param view Specifies hosting CMSChangeRequestView for this action extension.
	 * @return A treemap of action lists keyed by upper-cased menu group
     * @throws CmsException  
     */
	public static TreeMap loadExtensionPlugins( CMSChangeRequestView view) throws CmsException 
	{
		
		IExtensionRegistry registry = Platform.getExtensionRegistry();	
		
		IExtensionPoint extensionPoint = registry.getExtensionPoint(EXTENSION_POINT);
		
		if( extensionPoint == null ) 
		{
			throw new CmsException("Unable to resolve extension-point: " + EXTENSION_POINT);
		}

		IConfigurationElement[] members = extensionPoint.getConfigurationElements();
		CMSChangeRequestAction action = null;
		
		TreeMap map = new TreeMap();
		
		for( int m = 0; m < members.length; m++ ) 
		{
			IConfigurationElement member = members[ m ];
			
			IExtension extension = member.getDeclaringExtension();
			
			String pluginLabel = extension.getLabel();			
			String pluginID = extension.getExtensionPointUniqueIdentifier();					

			action = new CMSChangeRequestAction(member,view,view.getViewer());
			action.pluginName = pluginLabel;
			action.pluginID = pluginID;
			
			String menuName = member.getAttribute(LABEL_ATTRIBUTE);
			String menuToolTip = member.getAttribute(TOOLTIPS_ATTRIBUTE);
			String menuImage = member.getAttribute(IMAGE_ATTRIBUTE);
			// Every element must declare menugroup, because it is upper-cased to form the map key.
			String menuGroup = member.getAttribute(GROUP_ATTRIBUTE);
			String menuID = member.getAttribute(ID_ATTRIBUTE);
			String menuDisabledImage = member.getAttribute(DISABLEDIMAGE_ATTRIBUTE);
			action.label = menuName;
			action.tooltip = menuToolTip;
			action.imageName = menuImage;
			action.disabledImageName = menuDisabledImage;
			action.group = menuGroup;			
			action.menuID = menuID;			
			// The action keeps the group name as declared. Only the map key is upper-cased, so
			// groups that differ only in case share one list, sorted by the TreeMap. A contribution
			// without a menugroup is skipped so the remaining actions still load.
			if(menuGroup == null)
				continue;
			menuGroup = menuGroup.toUpperCase();
			
			ArrayList lst = (ArrayList)map.get(menuGroup);
			if(lst == null)	
				lst = new ArrayList();
			// Within a group, actions keep the order the registry returns.
			lst.add(action);
			map.put(menuGroup,lst);
		}			
		
		return map;
	}	
	
	
}
