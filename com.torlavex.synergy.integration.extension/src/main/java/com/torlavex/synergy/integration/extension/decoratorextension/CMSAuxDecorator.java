/*
 * Decorates labels and icons of resources under Synergy control in the workbench, and passes every
 * other kind of resource through unchanged. For controlled projects the label gets version and
 * connection. Files and folders get whichever fields the UIPlugin preferences enable. For icons,
 * one status marker is chosen by matching substrings of the resource status, and the ownership
 * check consults CorePlugin's connection map. Composed icons are built with OverlayIcon and cached
 * in the plugin's shared ImageRegistry under a key from createKey, so repeated decorations reuse
 * one Image per base icon and marker.
 */
package com.torlavex.synergy.integration.extension.decoratorextension;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.common.OverlayIcon;
import com.torlavex.synergy.integration.ui.decorator.IAuxDecorator;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class CMSAuxDecorator implements IAuxDecorator {
	/**
	 * Shared image registry of the extension plugin; every composed overlay image is stored here
	 * under its createKey key, so later calls with the same key return it instead of building a
	 * new one.
	 */
	private final ImageRegistry _cachedImages;

	/**
	 * Plain bean state: the name is set in the constructor or by setDecoratorName, and
	 * decoratorImage stays null until setDecoratorImage is called; the getters return the fields
	 * as they are.
	 */
	private String decoratorName = "";
	private Image decoratorImage = null;
	/**
	 * Plugin-relative image paths; each serves both to fetch a descriptor from ExtensionPlugin and
	 * as the overlay name that goes into the cache key.
	 */
	String markercheckedin = "images/markergreen.gif";
	String markercheckedout = "images/markerred.gif";
	String markercontrolled = "images/controlled.gif";
	String markerfolder = "images/markerfolder.gif";
	String restricted = "images/restrictedsmall.gif";
	public CMSAuxDecorator()
			{
		decoratorName = "Synergy Decorator";
		// ExtensionPlugin must already have its default instance, since the registry is taken from
		// it here.
		_cachedImages = ExtensionPlugin.getDefault().getImageRegistry();
	}

	public String getDecoratorName() {
		return this.decoratorName;
	}

	public Image getDecoratorImage(){
		return this.decoratorImage;
	}

	public void setDecoratorName(String name) {
		this.decoratorName = name;
	}

	public void setDecoratorImage(Image image){
		this.decoratorImage = image;
	}


	/**
	 * @see com.torlavex.synergy.integration.ui.decorator.IAuxDecorator#decorateControlledLabel(CMSResource,
	 *      java.lang.String, int)
	 */
	public String decorateControlledLabel(CMSResource cmsresource, String label,int type) {

		// A null resource or an empty name leaves nothing to show, so the label is returned as
		// given.
		if (cmsresource == null)
			return label;
		if (cmsresource.name.length() <= 0)
			return label;
		String delim = "";
		try {
			// The delimiter is looked up per connection; on either failure a warning is shown, the
			// detail is logged and the label is returned undecorated.
			delim  = CorePlugin.getDelimiter(cmsresource.connectionName);
		} catch (CmsException e) {
			UIPlugin.reportMessage("Cannot get delimiter. Unable to use appropriate decoratrion. See log for details.",Message.WARNING);
			UIPlugin.logMessage("Cannot get delimiter. Unable to use appropriate decoratrion."+e.toString(),this.getClass().getName(), Message.ERROR);
				return label;
		} catch (BlankPasswordException e) {
			UIPlugin.reportMessage("Cannot get delimiter. Unable to use appropriate decoratrion. See log for details.",Message.WARNING);
			UIPlugin.logMessage("Cannot get delimiter. Unable to use appropriate decoratrion."+e.toString(),this.getClass().getName(), Message.ERROR);
				return label;
		}
		// Projects always get version and connection name, whatever the preferences: label "p",
		// delimiter d, version "1" and connection "c" give "p d 1 ( c )".
		if (type == IResource.PROJECT)
		{
			label = label + " "+delim+" "+ cmsresource.version +" ( "+cmsresource.connectionName+" )";
		}
		if (type == IResource.FILE || type == IResource.FOLDER)
		{
			// Enabled fields are appended in the fixed order version, type, owner, task, release,
			// instance, status. The first field appended is preceded by the delimiter and later
			// ones by " : ", which is decided by comparing newLabel with the original label. With
			// SHOWVERSION and SHOWOWNER on, label "a.txt", version "2" and owner "u1" give "a.txt
			// d 2 : u1".
			String newLabel = label;
			if ( UIPlugin.preferencenew.SHOWVERSION) newLabel = newLabel	+ " " + delim +" "+ cmsresource.version;
			if ( UIPlugin.preferencenew.SHOWTYPE)
			{
				if (newLabel.compareTo(label) != 0) newLabel = newLabel	+ " : "+  cmsresource.type ;
				else newLabel = newLabel	+ " " + delim +" "+  cmsresource.type ;
			}
			if ( UIPlugin. preferencenew.SHOWOWNER)
			{
				if (newLabel.compareTo(label) != 0) newLabel = newLabel	+ " : " +  cmsresource.owner;
				else newLabel = newLabel	+ " " + delim +" "+ cmsresource.owner;
			}
			if ( UIPlugin.preferencenew.SHOWTASK)
			{
				if (newLabel.compareTo(label) != 0) newLabel = newLabel	+ " : "+  cmsresource.task;
				else newLabel = newLabel	+ " " + delim +" "+  cmsresource.task;
			}
			if ( UIPlugin.preferencenew.SHOWRELEASE)
			{
				if (newLabel.compareTo(label) != 0) newLabel = newLabel	+ " : "+  cmsresource.release;
				else newLabel = newLabel	+ " " + delim +" "+  cmsresource.release ;
			}
			if ( UIPlugin.preferencenew.SHOWINSTANCE)
			{
				if (newLabel.compareTo(label) != 0) newLabel = newLabel	+ " : "+  cmsresource.instance ;
				else newLabel = newLabel	+ " " + delim +" "+  cmsresource.instance ;
			}
			if ( UIPlugin.preferencenew.SHOWSTATUS)
			{
				if (newLabel.compareTo(label) != 0) newLabel = newLabel	+ " : "+  cmsresource.status ;
				else newLabel = newLabel	+ " " + delim +" "+  cmsresource.status ;
			}
			return newLabel;
		}
		// Resource types other than project, file and folder keep their label.
		return label;
	}

	/**
	 * @see com.torlavex.synergy.integration.ui.decorator.IAuxDecorator#decorateUnControlledLabel(CMSResource,
	 *      java.lang.String, int)
	 */
	public String decorateUnControlledLabel(CMSResource cmsresource, String label, int type) {
		// Only controlled resources are decorated; the uncontrolled, ignored and linked label and
		// image methods return their input unchanged.
		return label;
	}

	/**
	 * @see com.torlavex.synergy.integration.ui.decorator.IAuxDecorator#decorateIgnoredLabel(CMSResource,
	 *      java.lang.String, int)
	 */
	public String decorateIgnoredLabel(CMSResource cmsresource, String label, int type) {
		return label;
	}

	/**
	 * @see com.torlavex.synergy.integration.ui.decorator.IAuxDecorator#decorateLinkedLabel(CMSResource,
	 *      java.lang.String, int)
	 */
	public String decorateLinkedLabel(CMSResource cmsresource, String label, int type) {
		return label;
	}

	/**
	 * @see com.torlavex.synergy.integration.ui.decorator.IAuxDecorator#decorateControlledImage(CMSResource,
	 *      org.eclipse.swt.graphics.Image, int)
	 */
	 public Image decorateControlledImage(CMSResource cmsresource, Image image, int type) {
		// Working offline suppresses all icon decoration, as does a null resource.
		if (UIPlugin.preferencenew.WORKOFFLINE) return image;
		if (cmsresource == null)
			return image;
		if (type == IResource.PROJECT) {
			try {
				List<ImageDescriptor> overlays = new ArrayList<ImageDescriptor>(2);
				// overlayNames stays empty in this branch, so the cache key is only the base
				// image's string form and one composed image is kept per base image.
				List overlayNames = new ArrayList(2);
				overlays.add(ExtensionPlugin.getDefault().getImageDescriptor(markercontrolled));

				// check if we have cached it
				String key = createKey(image, overlayNames);
				Image newImage = _cachedImages.get(key);
				if (newImage != null) {
					return newImage;
				}
				//need to create a new image, put it in the cache, return it.
				Point size = new Point(image.getBounds().width,image.getBounds().height);

				// The new image takes the base image's bounds, so decorating does not change icon
				// size; OverlayIcon draws the descriptors over the base image data and the result
				// is cached before it is returned.
				newImage = (new OverlayIcon (image.getImageData(),
							 overlays.toArray(new ImageDescriptor[overlays.size()]), size)).createImage();
				_cachedImages.put(key, newImage);
				return newImage;
			} catch (RuntimeException ex) {
				// A runtime failure while composing is reported to the user and logged, and the
				// plain image is returned.
				UIPlugin.reportMessage("Cannot overlay images: "
							+ ex.toString(), Message.ERROR);
				UIPlugin.logMessage(ex.toString(), this.getClass().getName(), Message.ERROR);

				return image;
			}
		}
		if (type == IResource.FILE || type == IResource.FOLDER) {
			// Each path below adds exactly one overlay and records its path in overlayNames, so
			// each marker variant of a base icon gets its own cache entry.
			List<ImageDescriptor> overlays = new ArrayList<ImageDescriptor>(2);
			List<String> overlayNames = new ArrayList<String>(2);
			try {

							if (type == IResource.FILE || type == IResource.FOLDER)  {
								// A status containing "working" or "public" gets the checked-out
								// marker without any owner check; the "visible" test is reached
								// only when neither matches.
								if (cmsresource.status.indexOf("working") >= 0 || cmsresource.status.indexOf("public") >= 0) {
									overlays.add(ExtensionPlugin.getDefault().getImageDescriptor(markercheckedout));
									overlayNames.add(markercheckedout);
								} else {
									if  (cmsresource.status.indexOf("visible") >= 0) {

										// A checked-out object is only marked as checked out when it belongs to
										// the user of its connection; otherwise it is marked as restricted.
										String owner="", connectionName="";
										owner = cmsresource.owner;
										connectionName = cmsresource.connectionName;
										connectionName = connectionName.toUpperCase();
										// The connection map is looked up with the upper-cased
										// connection name. An unknown connection is treated like
										// another user's and gets the restricted marker. The owner
										// match is an exact, case-sensitive compareTo against the
										// connection's user name.
										CMSRegisteredConnectionNew con =  CorePlugin.getDefault().getConnectionMap().get(connectionName);
										if (con == null ) {
											overlays.add(ExtensionPlugin.getDefault().getImageDescriptor(restricted));
											overlayNames.add(restricted);
										} else if (con.userName.compareTo(owner) == 0 ) {
											overlays.add(ExtensionPlugin.getDefault().getImageDescriptor(markercheckedout));
											overlayNames.add(markercheckedout);
										} else {//checked out by another user
											overlays.add(ExtensionPlugin.getDefault().getImageDescriptor(restricted));
											overlayNames.add(restricted);
										}
									} else {//checked in
										overlays.add(ExtensionPlugin.getDefault().getImageDescriptor(markercheckedin));
										overlayNames.add(markercheckedin);
									}
								}
							} else {
								overlays.add(ExtensionPlugin.getDefault().getImageDescriptor(markerfolder));
								overlayNames.add(markerfolder);
							}

				// check if we have cached it
				String key = createKey(image, overlayNames);
				Image newImage = _cachedImages.get(key);
				if (newImage != null) {
					return newImage;
				}

				//need to create a new image, put it in the cache, return it.
				Point size = new Point(image.getBounds().width,image.getBounds().height);

				newImage = (new OverlayIcon (image.getImageData(),
							 overlays.toArray(new ImageDescriptor[overlays.size()]), size)).createImage();
				_cachedImages.put(key, newImage);
				return newImage;
			} catch (RuntimeException ex) {
				// Unlike the project branch, failures here are only traced and logged, not
				// reported to the user; the plain image is returned.
				UIPlugin.traceMessage("Cannot overlay images: "
							+ ex.toString(), this.getClass().getName());
				UIPlugin.logMessage(ex.toString(), this.getClass().getName(), Message.ERROR);

				return image;
			}
		}

		// Other resource types are returned undecorated.
		return image;
	}

	/**
	 * @see com.torlavex.synergy.integration.ui.decorator.IAuxDecorator#decorateUnControlledImage(CMSResource,
	 *      org.eclipse.swt.graphics.Image, int)
	 */
	public Image decorateUnControlledImage(CMSResource cmsresource, Image image, int type) {
		return image;
	}

	/**
	 * @see com.torlavex.synergy.integration.ui.decorator.IAuxDecorator#decorateIgnoredImage(CMSResource,
	 *      org.eclipse.swt.graphics.Image, int)
	 */
	public Image decorateIgnoredImage(CMSResource cmsresource, Image image, int type) {
		return image;
	}

	/**
	 * @see com.torlavex.synergy.integration.ui.decorator.IAuxDecorator#decorateLinkedImage(CMSResource,
	 *      org.eclipse.swt.graphics.Image, int)
	 */
	public Image decorateLinkedImage(CMSResource cmsresource, Image image, int type) {
		return image;
	}

	/**
	 * Builds the key as image.toString() followed by "@" and each overlay name in list order; an
	 * empty list yields only the image text. Elements are cast to String, so the list must hold
	 * strings only.
	 */
	private String createKey(Image image, List overlayNames) {
		StringBuffer buf = new StringBuffer(64);
			buf.append(image.toString());
		for (int i = 0; i < overlayNames.size(); i++) {
			buf.append('@').append((String)overlayNames.get(i));
		}
		return buf.toString();
	}
}
