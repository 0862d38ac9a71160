/*
 * Reads every configuration element contributed to the change request toolbar menu extension point
 * and turns each one into a CMSChangeRequestAction bound to the given view and its viewer. The
 * element's label, tooltip, toggle flags, image, position and id are copied onto the action, and
 * the declaring extension supplies the plugin label. The actions are then grouped by upper-cased
 * position in a TreeMap, so callers get the groups in sorted key order and, within a group, in
 * registry order.
 */
package com.torlavex.synergy.integration.ui.changerequestview;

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

	private	static	final	String	EXTENSION_POINT = "com.torlavex.synergy.integration.ui.changerequesttoolbarmenuaction";
	private	static	final	String	LABEL_ATTRIBUTE	= "label";
	private	static	final	String	IMAGE_ATTRIBUTE	= "image";
	private	static	final	String	POSITION_ATTRIBUTE	= "position";
	private	static	final	String	TOOLTIPS_ATTRIBUTE	= "tooltips";
	private	static	final	String	TOGGLE_ATTRIBUTE	= "toggle";
	private	static	final	String	TOGGLESTATE_ATTRIBUTE	= "togglestate";
	private	static	final	String	ID_ATTRIBUTE	= "id";
	
	ToolbarMenuExtensionLoader(CMSChangeRequestView view)
	{
		
	}
	
	public static TreeMap loadExtensionPlugins(CMSChangeRequestView view ) throws CmsException
	{

		IExtensionRegistry    xRegistry = Platform.getExtensionRegistry( );
		IExtensionPoint	xExtensionPoint = xRegistry.getExtensionPoint(EXTENSION_POINT);

		// A missing extension point is an error for the caller, not an empty map.
		if ( xExtensionPoint == null )
		{
			throw new CmsException("Unable to resolve extension-point: " + EXTENSION_POINT);
		}

		IConfigurationElement[]    members = xExtensionPoint.getConfigurationElements( );
		
		// actions grouped by upper-cased position
		TreeMap<String, ArrayList<CMSChangeRequestAction>> map = new TreeMap<String, ArrayList<CMSChangeRequestAction>>();
		for ( int index = 0; index < members.length; ++index)
		{
			IConfigurationElement elem = members[index];

			IExtension ext = elem.getDeclaringExtension();
			String plugin_label = ext.getLabel();
			// This is the identifier of the extension point being contributed to, so every action
			// built here gets the same pluginID.
			String plugin_id = ext.getExtensionPointUniqueIdentifier();
			
			CMSChangeRequestAction action = new CMSChangeRequestAction(elem, view, view.getViewer());
			action.pluginName = plugin_label;
			action.pluginID=plugin_id;
			
			String menu_label = elem.getAttribute(LABEL_ATTRIBUTE);
			String menu_tooltips = elem.getAttribute(TOOLTIPS_ATTRIBUTE);
			String menu_toggle = elem.getAttribute(TOGGLE_ATTRIBUTE);
			String menu_togglestate = elem.getAttribute(TOGGLESTATE_ATTRIBUTE);
			String menu_image = elem.getAttribute(IMAGE_ATTRIBUTE);
			String menu_group = elem.getAttribute(POSITION_ATTRIBUTE);
			String menu_id = elem.getAttribute(ID_ATTRIBUTE);
			
			action.label = menu_label;
			action.tooltip = menu_tooltips;
			
			// The toggle and position attributes are dereferenced directly, so each contribution
			// must define them. Toggle counts as true in any casing of "true", and togglestate is
			// read only in that case.
			if ( menu_toggle.compareToIgnoreCase("true") == 0 )
			{
				action.toggle = true;
	
				if ( menu_togglestate.compareToIgnoreCase("true") == 0 )
					action.setToggleState(menu_label, true);
				else
					action.setToggleState(menu_label, false);
			}
			else
			{
				action.toggle = false;
				action.togglestate = false;
			}

			action.imageName = menu_image;
			action.group = menu_group;
			action.menuID = menu_id;

			// The action keeps position as written while the key is upper-cased, so "left" and
			// "Left" land in the same list under "LEFT".
			menu_group = menu_group.toUpperCase();
			ArrayList<CMSChangeRequestAction> lst = map.get(menu_group);
			
			if ( lst == null )
			{
				lst = new ArrayList<CMSChangeRequestAction>();
			}
			
			lst.add(action);
			// The put is needed only for a newly created list; for an existing one it stores the
			// same reference again.
			map.put(menu_group, lst);
		}
		
		return map;
	}
}
