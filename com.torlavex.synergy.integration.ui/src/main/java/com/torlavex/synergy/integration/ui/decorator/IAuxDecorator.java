package com.torlavex.synergy.integration.ui.decorator;

import com.torlavex.synergy.integration.util.common.CMSResource;

import org.eclipse.swt.graphics.Image;

/**
 * 
 * Interface to be implemented by plug-ins that are interested in providing 
 * additional decorator to get loaded as extension using 
 * extension-point com.torlavex.synergy.integration.ui.teamdecorator,
 * which is read by com.torlavex.synergy.integration.ui.decorator.DecoratorExtensionLoader.
 * 
 * <p>Key features: </p>
 * <ul>
 * <li> Allows the plugin to provide label and icon to be set against each element.</li>
 * </ul> 
 */
public interface IAuxDecorator {
	/** 
	 * Title of the decorator
	 */
	String decoratorName = "";
	/** 
	 * An image to illustrate the purpose of a decorator
	 */
	String decoratorImage = "";
	/** 
	 * Returns the label for a CMS controlled element.
	 * <p/>
	 * @param resource Synergy Resource element for which label needs to be created
	 * @param baseLabel The base label (usually returned after applying the basic decoration)
	 * @param flag indicates the context of the operation
	 * @return label to be displayed for the element
	 */	
	public String decorateControlledLabel(CMSResource resource, String baseLabel, int flag);
	/** 
	 * Returns the label for a CMS uncontrolled element.
	 * <p/>
	 * @param resource Synergy Resource element for which label needs to be created
	 * @param baseLabel The base label (usually returned after applying the basic decoration)
	 * @param flag indicates the context of the operation
	 * @return label to be displayed for the element
	 */
	public String decorateUnControlledLabel(CMSResource resource, String baseLabel, int flag);
	/** 
	 * Returns the label for an ignored element, or one that does not need to be versioned control.
	 * <p/>
	 * @param resource Synergy Resource element for which label needs to be created
	 * @param baseLabel The base label (usually returned after applying the basic decoration)
	 * @param flag indicates the context of the operation
	 * @return label to be displayed for the element
	 */
	public String decorateIgnoredLabel(CMSResource resource, String baseLabel, int flag);
	/** 
	 * Returns the label for a linked element.
	 * <p/>
	 * @param resource Synergy Resource element for which label needs to be created
	 * @param baseLabel The base label (usually returned after applying the basic decoration)
	 * @param flag indicates the context of the operation
	 * @return label to be displayed for the element
	 */
	public String decorateLinkedLabel(CMSResource resource, String baseLabel, int flag);
	/** 
	 * Returns the overlay icon to indicate the CMS controlled state of element.
	 * <p/>
	 * @param resource Synergy Resource element for which icon needs to be created
	 * @param baseIcon the base image to construct the icon from
	 * @param flag indicates the context of the operation
	 * @return icon to be displayed for the element
	 */
	public Image decorateControlledImage(CMSResource resource,Image baseIcon, int flag);
	/** 
	 * Returns the overlay icon to indicate the CMS uncontrolled state of element.
	 * <p/>
	 * @param resource Synergy Resource element for which icon needs to be created
	 * @param baseIcon the base image to construct the icon from
	 * @param flag indicates the context of the operation
	 * @return icon to be displayed for the element
	 */
	public Image decorateUnControlledImage(CMSResource resource,Image baseIcon, int flag);
	/** 
	 * Returns the overlay icon for an ignored element, or one that does not need to be versioned control.
	 * Refer decorateIgnoredLabel for more details.
	 * <p/>
	 * @param resource Synergy Resource element for which icon needs to be created
	 * @param baseIcon the base image to construct the icon from
	 * @param flag indicates the context of the operation
	 * @return icon to be displayed for the element
	 */
	public Image decorateIgnoredImage(CMSResource resource,Image baseIcon, int flag);
	/** 
	 * Returns the icon to indicate the linked state of element.
	 * <p/>
	 * @param resource Synergy Resource element for which icon needs to be created
	 * @param baseIcon the base image to construct the icon from
	 * @param flag indicates the context of the operation
	 * @return icon to be displayed for the element
	 */
	public Image decorateLinkedImage(CMSResource resource,Image baseIcon, int flag);

	/** 
	 * Returns the name of the AuxDecorator
	 * <p/>
	 * @return name
	 */
	public String getDecoratorName();
	/** 
	 * Returns the image for the AuxDecorator.
	 * <p/>
	 * @return Image
	 */
	public Image getDecoratorImage();
	/** 
	 * Set the Name of the decorator, used by 
	 * DecoratorExtensionLoader
	 * <p/>
	 * @param name Name of the Decorator
	 */
	public void setDecoratorName(String name);
	/** 
	 * Set the image of the decorator
	 * <p/>
	 * @param image Image of the Decorator
	 */
	public void setDecoratorImage(Image image);

}
