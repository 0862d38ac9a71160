/*
 * Reads every contribution to the repository context-menu extension point from the Eclipse
 * extension registry and turns each one into a CMSRepositoryAction bound to the given view and its
 * viewer. Each action copies its label, tooltip, image names, group and id from the contribution's
 * attributes. The actions are then collected into lists keyed by upper-cased menu group. The
 * TreeMap keeps groups in ascending key order, and within a group the actions keep the order the
 * registry returned them in.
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
 * The ContextMenuExtensionLoader loads the dynamic extensions added to the
 * Repository View.
 */
public class ContextMenuExtensionLoader {

    /**
     * Contributions must target this extension point id; if no installed bundle declares it,
     * loading fails with a CmsException instead of returning an empty map.
     */
    private static final String EXTENSION_POINT = "com.torlavex.synergy.integration.ui.repositorycontextmenuaction";
    private static final String LABEL_ATTRIBUTE = "label";
    private static final String IMAGE_ATTRIBUTE = "image";
    private static final String DISABLEDIMAGE_ATTRIBUTE = "disabledimage";
    private static final String GROUP_ATTRIBUTE = "menugroup";
    private static final String TOOLTIPS_ATTRIBUTE = "tooltips";
    private static final String ID_ATTRIBUTE = "id";

    ContextMenuExtensionLoader(CMSRepositoryView view) {
        super();
    }

    /**
     * Returns a map from upper-cased group name to the actions in that group, or an empty map when
     * nothing contributes; the view argument supplies both the owning view and its viewer for
     * every action.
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
            // This is the id of the extension point the extension plugs into, so here it equals
            // EXTENSION_POINT for every action, not the contributing plug-in's id.
            String pluginID = extension.getExtensionPointUniqueIdentifier();

            CMSRepositoryAction action = new CMSRepositoryAction(member, view, view.getViewer());

            action.pluginName = pluginLabel;
            action.pluginID = pluginID;

            String menuName = member.getAttribute(LABEL_ATTRIBUTE);
            String menuToolTip = member.getAttribute(TOOLTIPS_ATTRIBUTE);
            String menuImage = member.getAttribute(IMAGE_ATTRIBUTE);
            String menuGroup = member.getAttribute(GROUP_ATTRIBUTE);
            String menuID = member.getAttribute(ID_ATTRIBUTE);
            String menuDisabledImage = member.getAttribute(DISABLEDIMAGE_ATTRIBUTE);

            action.label = menuName;
            action.tooltip = menuToolTip;
            action.imageName = menuImage;
            action.disabledImageName = menuDisabledImage;
            action.group = menuGroup;
            action.menuID = menuID;

            // Upper-casing makes grouping case-insensitive, so "Edit" and "edit" share one list,
            // while action.group keeps the original case. A contribution without a menugroup
            // attribute is skipped so the remaining actions still load.
            if (menuGroup == null)
                continue;
            menuGroup = menuGroup.toUpperCase();
            // The first action in a group creates its list; the put stores that new list and just
            // re-stores an existing one. Example: groups "edit", "Edit", "view" give keys EDIT
            // with two actions and VIEW with one.
            ArrayList<CMSRepositoryAction> lst = map.get(menuGroup);
            if (lst == null)
                lst = new ArrayList<CMSRepositoryAction>();
            lst.add(action);
            map.put(menuGroup, lst);
        }

        return map;
    }
}
