/*
 * Callback contract behind each CMSAction: it performs the action, decides enablement and may
 * rewrite images, labels and tooltips.
 */
package com.torlavex.synergy.integration.ui.common;

import org.eclipse.jface.resource.ImageDescriptor;

public interface CMSActionDelegate {
    public void run(CMSAction action);    
    public boolean isEnabled(CMSAction action);
    public ImageDescriptor getImageDescriptor(String imageFile);
    public String getLabel(String currentLabel);
    public String getToolTips(String currentLabel);
}
