/*
 * Callback contract a contributed repository action implements to run, report enablement, and
 * supply image, label and tooltip.
 */
package com.torlavex.synergy.integration.ui.repositoryview;

import org.eclipse.jface.resource.ImageDescriptor;

public interface ICMSRepositoryAction {

    public void run(CMSRepositoryAction action);

    public boolean isEnabled(CMSRepositoryAction action);

    public ImageDescriptor getImageDescriptor( String imageName );

    public String getLabel( String menuName );

    public String getToolTips( String menuName );
}
