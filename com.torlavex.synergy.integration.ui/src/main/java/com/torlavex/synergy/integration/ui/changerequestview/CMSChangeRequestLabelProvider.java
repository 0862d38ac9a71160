/*
 * Takes each tree node's label and image directly from its CMSViewModel; every element is cast, so
 * the tree must hold only CMSViewModel objects.
 */
package com.torlavex.synergy.integration.ui.changerequestview;

import com.torlavex.synergy.integration.ui.model.CMSViewModel;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Provides labels and images for CMS Change Request View 
 */
public class CMSChangeRequestLabelProvider extends LabelProvider
{
    public String getText(Object element) {
        CMSViewModel curmdl = (CMSViewModel)element;
        return curmdl.getLabel();
    }

    public Image getImage(Object element) {
        CMSViewModel curmdl = (CMSViewModel)element;
        return curmdl.getImage();
    }
}
