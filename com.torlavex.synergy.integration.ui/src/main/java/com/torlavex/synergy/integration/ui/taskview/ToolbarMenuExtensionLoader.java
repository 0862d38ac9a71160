/*
 * Builds a CMSTaskAction for each configuration element contributed to the task toolbar extension
 * point, copying its label, tooltip, images, id and toggle settings. The "position" attribute
 * plays the role of the group. Actions are returned in a TreeMap keyed by the upper-cased
 * position, so "left" and "LEFT" share one list. A CmsException is thrown when the extension point
 * is not registered.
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

public class ToolbarMenuExtensionLoader
{
	private static final String EXTENSION_POINT = "com.torlavex.synergy.integration.ui.tasktoolbarmenuaction" ;
	private static final String LABEL_ATTRIBUTE = "label";
	private static final String IMAGE_ATTRIBUTE = "image";
  private static final String DISABLEDIMAGE_ATTRIBUTE = "disabledimage";
	private static final String POSITION_ATTRIBUTE = "position";
	private static final String TOOLTIPS_ATTRIBUTE = "tooltips";
	private static final String TOGGLE_ATTRIBUTE = "toggle";
	private static final String TOGGLESTATE_ATTRIBUTE = "togglestate";
	private static final String ID_ATTRIBUTE = "id";

	/**
	 * The view argument is ignored; loading is done by the static method.
	 */
	ToolbarMenuExtensionLoader(CMSTaskView view){}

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
		 TreeMap  map = new TreeMap();
		 for (int m = 0; m < members.length; m++) {
			IConfigurationElement member = members[m];
			IExtension extension = member.getDeclaringExtension();
			String pluginLabel = extension.getLabel();
			String pluginID = extension.getExtensionPointUniqueIdentifier();

			CMSTaskAction action= new CMSTaskAction(member,view, view.getViewer());
			action.pluginName = pluginLabel;
			action.pluginID = pluginID;

			// Create an action contribution.
			String menuName = member.getAttribute(LABEL_ATTRIBUTE);
			String menuToolTip = member.getAttribute(TOOLTIPS_ATTRIBUTE);
			// Every element must declare toggle, and togglestate whenever toggle is true, because
			// both are compared below without a null check.
			String menuToggle = member.getAttribute(TOGGLE_ATTRIBUTE);
			String menuTogglestate = member.getAttribute(TOGGLESTATE_ATTRIBUTE);
			String menuImage = member.getAttribute(IMAGE_ATTRIBUTE);
			// Unlike the context-menu loader, a missing position is not skipped: the toUpperCase
			// call further down needs a non-null value.
			String menuGroup = member.getAttribute(POSITION_ATTRIBUTE);
			String menuId = member.getAttribute(ID_ATTRIBUTE);
      String menuDisabledImage = member.getAttribute(DISABLEDIMAGE_ATTRIBUTE);

			action.label = menuName;
			action.tooltip = menuToolTip;
			// The match ignores case, so "TRUE" or "True" turn toggling on, while any other value,
			// such as "yes", leaves the action a plain button.
			if(menuToggle.compareToIgnoreCase("true")==0)
			{
				action.toggle = true;
				if(menuTogglestate.compareToIgnoreCase("true")==0)
				{
					// The initial state goes through setToggleState together with the label,
					// whereas the non-toggle branch writes togglestate directly.
					action.setToggleState(menuName,true);
				}else{
					action.setToggleState(menuName,false);
				}
			}else{
				action.toggle = false;
				action.togglestate = false;
			}

			action.imageName = menuImage;
			action.group = menuGroup;
			action.menuID = menuId;
      action.disabledImageName = menuDisabledImage;

			// Only the map key is upper-cased; action.group keeps the position as it was declared.
			menuGroup = menuGroup.toUpperCase();
			ArrayList  lst = (ArrayList)map.get(menuGroup);
			if(lst==null)lst = new ArrayList();
			lst.add(action);
			map.put(menuGroup,lst);
  	}
 		return map;
	}


}
