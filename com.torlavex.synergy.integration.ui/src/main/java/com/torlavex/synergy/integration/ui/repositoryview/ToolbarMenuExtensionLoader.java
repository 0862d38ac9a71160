/*
 * Reads contributions to the repository toolbar extension point and wraps each one in a
 * CMSRepositoryAction tied to the given view and its viewer, copying label, tooltip, image, id and
 * position. The position attribute takes the place of a menu group: actions are gathered into
 * lists keyed by the upper-cased position. Because the result is a TreeMap, positions come out in
 * ascending key order, with actions inside a position kept in registry order.
 */
package com.torlavex.synergy.integration.ui.repositoryview;

import com.torlavex.synergy.integration.util.common.CmsException;

import java.util.ArrayList;
import java.util.TreeMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * The ToolbarMenuExtensionLoader loads the dynamic extensions added to the
 * Repository View.
 */
public class ToolbarMenuExtensionLoader {

    private static final String EXTENSION_POINT = "com.torlavex.synergy.integration.ui.repositorytoolbarmenuaction";
    private static final String LABEL_ATTRIBUTE = "label";
    private static final String IMAGE_ATTRIBUTE = "image";
    /**
     * Read into action.group and used as the grouping key, so actions with the same position end
     * up in one list.
     */
    private static final String POSITION_ATTRIBUTE = "position";
    private static final String TOOLTIPS_ATTRIBUTE = "tooltips";
    private static final String ID_ATTRIBUTE = "id";

    ToolbarMenuExtensionLoader(CMSRepositoryView view) {
        super();
    }

    /**
     * Returns upper-cased position mapped to its actions, or an empty map when there are no
     * contributions; throws CmsException when the extension point cannot be resolved.
     */
    public static TreeMap loadExtensionPlugins(CMSRepositoryView view) throws CmsException {

        IExtensionRegistry registry = Platform.getExtensionRegistry();

        IExtensionPoint extensionPoint = registry.getExtensionPoint(EXTENSION_POINT);
        if (extensionPoint == null) {
            throw new CmsException("Unable to resolve extension-point: " + EXTENSION_POINT);
        }

        IConfigurationElement members[] = extensionPoint.getConfigurationElements();

        TreeMap<String, ArrayList<CMSRepositoryAction>> map = new TreeMap<String, ArrayList<CMSRepositoryAction>>();

        for (int m = 0; m < members.length; m++) {
            IConfigurationElement member = members[m];
            IExtension extension = member.getDeclaringExtension();

            String pluginLabel = extension.getLabel();
            String pluginID = extension.getExtensionPointUniqueIdentifier();

            CMSRepositoryAction action = new CMSRepositoryAction(member, view, view.getViewer());

            action.pluginName = pluginLabel;
            action.pluginID = pluginID;

            String menuName = member.getAttribute(LABEL_ATTRIBUTE);
            String menuToolTip = member.getAttribute(TOOLTIPS_ATTRIBUTE);
            String menuImage = member.getAttribute(IMAGE_ATTRIBUTE);
            String menuGroup = member.getAttribute(POSITION_ATTRIBUTE);
            String menuID = member.getAttribute(ID_ATTRIBUTE);

            action.label = menuName;
            action.tooltip = menuToolTip;
            action.imageName = menuImage;
            action.group = menuGroup;
            action.menuID = menuID;

            // Upper-casing lets "Left" and "left" share one list while action.group keeps the
            // spelling as written. Example: positions "right", "Left" give keys LEFT then RIGHT in
            // map order.
            menuGroup = menuGroup.toUpperCase();
            ArrayList<CMSRepositoryAction> lst = map.get(menuGroup);
            if (lst == null)
                lst = new ArrayList<CMSRepositoryAction>();
            lst.add(action);
            map.put(menuGroup, lst);
        }

        return map;
    }
}
