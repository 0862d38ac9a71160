/*
 * Reads every contribution to the history context-menu extension point from the Eclipse extension
 * registry and turns each one into a CMSHistoryAction bound to the given view and its viewer. Each
 * action is filled from the contributing extension (its label and identifier) and from the
 * element's label, tooltips, image, disabled image, menu group and id attributes. The actions are
 * then bucketed by menu group into a TreeMap, whose keys come out in sorted order and whose
 * ArrayLists keep registry order.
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

public class ContextMenuExtensionLoader
{
	private static final String EXTENSION_POINT  =
		"com.torlavex.synergy.integration.ui.historycontextmenuaction";
	private static final String LABEL_ATTRIBUTE  = "label";
	private static final String IMAGE_ATTRIBUTE  = "image";
	private static final String DISABLEDIMAGE_ATTRIBUTE = "disabledimage";
	private static final String GROUP_ATTRIBUTE  = "menugroup";
	private static final String TOOLTIPS_ATTRIBUTE  = "tooltips";
	private static final String ID_ATTRIBUTE  = "id";

	ContextMenuExtensionLoader(CMSHistoryView view)
	{
	}

	/**
	 * Static, so callers need no loader instance. It throws CmsException when the extension point
	 * is not registered and returns an empty map when the point has no contributions.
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
			
			String  menuName = member.getAttribute(LABEL_ATTRIBUTE);
			String  menuToolTip = member.getAttribute(TOOLTIPS_ATTRIBUTE);
			String  menuImage = member.getAttribute(IMAGE_ATTRIBUTE);
			String  menuGroup = member.getAttribute(GROUP_ATTRIBUTE);
			String  menuID = member.getAttribute(ID_ATTRIBUTE);
			String  menuDisabledImage = member.getAttribute(DISABLEDIMAGE_ATTRIBUTE);
			action.label = menuName;
			action.tooltip = menuToolTip;
			action.imageName = menuImage;
			action.disabledImageName = menuDisabledImage;
			action.group = menuGroup;
			action.menuID = menuID;

			// actions are grouped by the upper-cased menu group name; one without a group is skipped
			if (menuGroup == null)
				continue;
			menuGroup = menuGroup.toUpperCase();
			// A list is created the first time a group key appears and reused after that. For
			// example, groups "edit", "Edit" and "view" give key EDIT with two actions and key
			// VIEW with one.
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
