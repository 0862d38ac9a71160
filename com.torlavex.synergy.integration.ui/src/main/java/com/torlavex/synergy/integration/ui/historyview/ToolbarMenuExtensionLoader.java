/*
 * Builds the history view's toolbar actions from the history toolbar-menu extension point in the
 * Eclipse extension registry. Each contributed element becomes a CMSHistoryAction tied to the view
 * and its viewer. It carries the extension's label and identifier plus the element's label,
 * tooltips, image, id, toggle settings and position. The position attribute serves as the group:
 * actions are collected into a TreeMap keyed by the upper-cased position, sorted by key, with each
 * list in registry order.
 */
package com.torlavex.synergy.integration.ui.historyview;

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
	private static final String EXTENSION_POINT  =
		"com.torlavex.synergy.integration.ui.historytoolbarmenuaction";
	private static final String LABEL_ATTRIBUTE  = "label";
	private static final String IMAGE_ATTRIBUTE  = "image";
	private static final String POSITION_ATTRIBUTE  = "position";
	private static final String TOOLTIPS_ATTRIBUTE  = "tooltips";
	private static final String TOGGLE_ATTRIBUTE  = "toggle";
	private static final String TOGGLESTATE_ATTRIBUTE  = "togglestate";
	private static final String ID_ATTRIBUTE  = "id";

	ToolbarMenuExtensionLoader(CMSHistoryView view)
	{
	}

	/**
	 * Throws CmsException when the extension point cannot be resolved. With no contributions the
	 * returned map is empty.
	 */
	public static TreeMap loadExtensionPlugins(CMSHistoryView view) throws CmsException
	{
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint xpoint = registry.getExtensionPoint(EXTENSION_POINT);
		if (xpoint == null)
		{
			throw new CmsException("Unable to resolve extension-point: " + EXTENSION_POINT);
		}
		IConfigurationElement[] members = xpoint.getConfigurationElements();
		TreeMap map = new TreeMap();
		 for (int m = 0; m < members.length; m++)
		 {
		 	IConfigurationElement member = members[m];
		 	IExtension extension = member.getDeclaringExtension();
		 	String pluginLabel = extension.getLabel();
		 	String pluginID = extension.getExtensionPointUniqueIdentifier();
			CMSHistoryAction action = new CMSHistoryAction(member, view, view.getViewer());
			action.pluginName = pluginLabel;
			action.pluginID = pluginID;

			// get the menu constants
			String  menuName = member.getAttribute(LABEL_ATTRIBUTE);
			String  menuToolTip = member.getAttribute(TOOLTIPS_ATTRIBUTE);
			String  menuToggle = member.getAttribute(TOGGLE_ATTRIBUTE);
			String  menuTogglestate = member.getAttribute(TOGGLESTATE_ATTRIBUTE);
			String  menuImage = member.getAttribute(IMAGE_ATTRIBUTE);
			String  menuGroup = member.getAttribute(POSITION_ATTRIBUTE);
			String  menuID = member.getAttribute(ID_ATTRIBUTE);
			action.label = menuName;
			action.tooltip = menuToolTip;
			// Both toggle flags are compared case-insensitively, so "TRUE" or "True" count as true
			// and any other text as false. A toggle action gets its initial state through
			// setToggleState with its label, while a plain action has both flags cleared directly.
			if (menuToggle.compareToIgnoreCase("true") == 0)
			{
				action.toggle = true;
				if (menuTogglestate.compareToIgnoreCase("true") == 0)
					action.setToggleState(menuName,true);
				else
					action.setToggleState(menuName, false);
			}
			else
			{
				action.toggle = false;
				action.togglestate = false;
			}
			action.imageName = menuImage;
			action.group = menuGroup;
			action.menuID = menuID;

			// actions are grouped by the upper-cased toolbar position
			menuGroup = menuGroup.toUpperCase();
			// A list is created the first time a position appears and reused after that, so
			// positions "left" and "LEFT" share one key.
			ArrayList lst = (ArrayList) map.get(menuGroup);
			if (lst == null)
			{
				lst = new ArrayList();
			}
			lst.add(action);
			map.put(menuGroup, lst);
		}
		return map;
	}
}
