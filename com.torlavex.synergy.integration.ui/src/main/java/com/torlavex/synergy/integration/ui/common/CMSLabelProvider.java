/*
 * Label provider that asks each tree element, cast to CMSViewModel, for its own label and image.
 */
package com.torlavex.synergy.integration.ui.common;

import com.torlavex.synergy.integration.ui.model.CMSViewModel;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class CMSLabelProvider extends LabelProvider
{
    public String getText(Object element)
    {
        CMSViewModel model = (CMSViewModel) element;
        return model.getLabel();
    }

    public Image getImage(Object element)
    {
        CMSViewModel model = (CMSViewModel) element;
        return model.getImage();
    }
}
