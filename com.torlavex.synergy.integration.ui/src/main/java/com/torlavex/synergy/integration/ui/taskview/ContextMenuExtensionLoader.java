/*
 * Builds a CMSTaskAction for each configuration element contributed to the task context-menu
 * extension point, copying its label, tooltip, images, group and id from the element's attributes.
 * Actions are returned grouped in a TreeMap keyed by the upper-cased menu group, so groups come
 * out in alphabetical key order. Within a group, actions keep the order in which the registry
 * returned their elements. A CmsException is thrown when the extension point is not registered.
 */
package com.torlavex.synergy.integration.ui.taskview;

import com.torlavex.synergy.integration.util.common.CmsException;

import java.util.ArrayList;
import java.util.TreeMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ContextMenuExtensionLoader
{
	private static final String EXTENSION_POINT = "com.torlavex.synergy.integration.ui.taskcontextmenuaction" ;
	private static final String LABEL_ATTRIBUTE = "label";
	private static final String IMAGE_ATTRIBUTE = "image";
  private static final String DISABLEDIMAGE_ATTRIBUTE = "disabledimage";
	private static final String GROUP_ATTRIBUTE = "menugroup";
	private static final String TOOLTIPS_ATTRIBUTE = "tooltips";
	private static final String ID_ATTRIBUTE = "id";

	/**
	 * The view argument is ignored; all the work is done by the static loader, which takes the
	 * view itself.
	 */
	ContextMenuExtensionLoader(CMSTaskView view){}
	/**
	 * Initialises the extensions.
	 */
	public static TreeMap  loadExtensionPlugins(CMSTaskView view) throws CmsException
	{
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint(EXTENSION_POINT);
		IConfigurationElement[] members;
	
		if (extensionPoint != null) {
			members = extensionPoint.getConfigurationElements();
		 } else {
		 	throw new CmsException("Unable to resolve extension-point: "+EXTENSION_POINT);
		 }

		// String keys give alphabetical group order, e.g. "EDIT" before "VIEW", no matter the
		// order the groups are declared in.
		TreeMap  map = new TreeMap();

		for (int m = 0; m < members.length; m++) {
			IConfigurationElement member = members[m];
			IExtension extension = member.getDeclaringExtension();
			String pluginLabel = extension.getLabel();
			// This is the extension point's own identifier, so every action built here gets the
			// same pluginID.
			String pluginID = extension.getExtensionPointUniqueIdentifier();

			CMSTaskAction action = new CMSTaskAction(member,view, view.getViewer());
			action.pluginName = pluginLabel;
			action.pluginID = pluginID;

			// Create an action contribution.
			String menuName = member.getAttribute(LABEL_ATTRIBUTE);
			String menuToolTip = member.getAttribute(TOOLTIPS_ATTRIBUTE);
			String menuImage = member.getAttribute(IMAGE_ATTRIBUTE);
			String menuGroup = member.getAttribute(GROUP_ATTRIBUTE);
			String menuId = member.getAttribute(ID_ATTRIBUTE);
      String menuDisabledImage = member.getAttribute(DISABLEDIMAGE_ATTRIBUTE);

			action.label = menuName;
			action.tooltip = menuToolTip;
			action.imageName = menuImage;
      action.disabledImageName = menuDisabledImage;
			action.group = menuGroup;
			action.menuID = menuId;

			// A contribution without menugroup is skipped. The map key is upper-cased, so groups
			// differing only in case share one list, while action.group keeps the declared
			// spelling.
			if(menuGroup==null)continue;
			menuGroup = menuGroup.toUpperCase();
			ArrayList  lst = (ArrayList)map.get(menuGroup);
			// Putting the list back for every action is only needed the first time a group is
			// seen; re-putting an existing list leaves the map unchanged.
			if(lst==null)lst = new ArrayList();
			lst.add(action);
			map.put(menuGroup,lst);
  	}
 		return map;
	}


}
