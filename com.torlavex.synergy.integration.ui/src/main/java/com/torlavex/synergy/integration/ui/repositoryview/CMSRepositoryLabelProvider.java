package com.torlavex.synergy.integration.ui.repositoryview;

import com.torlavex.synergy.integration.ui.model.CMSViewModel;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for synergy data in the repository view
 */

public class CMSRepositoryLabelProvider extends LabelProvider 
{
	/**
	 * Implementation of getText
	 * 
	 * @param	element	The CMSViewModel object that is being
	 * 					rendered in the viewer item
	 * 
	 * @return	Label text in the tree view item
	 */
    public String getText(Object element) {
		// Every element must be a CMSViewModel. The text comes straight from its label.
		CMSViewModel curmdl = (CMSViewModel)element;
		return curmdl.getLabel();
    }

	/**
	 * Implementation of getImage
	 * 
	 * @param	element	The CMSViewModel object that is being
	 * 					rendered in the viewer item
	 * 
	 * @return	Image to render in the tree view item
	 */
    public Image getImage(Object element) {
		// The image comes from the model. Null means no icon is drawn.
		CMSViewModel curmdl = (CMSViewModel)element;
		return curmdl.getImage();
    }	
}
