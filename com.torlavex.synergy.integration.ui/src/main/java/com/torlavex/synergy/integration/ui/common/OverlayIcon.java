package com.torlavex.synergy.integration.ui.common;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * This utility class takes a base image and draws all the target overlay images
 * on it.
 * 
 */
public final class OverlayIcon extends CompositeImageDescriptor {
	static final int DEFAULT_WIDTH = 22;

	static final int DEFAULT_HEIGHT = 16;

	private final Point _size;

	private final ImageData _base;

	private final ImageDescriptor[] _overlays;

	/**
	 * Create an overlay icon around a base image and several overlays.
	 * 
	 * @param base
	 *            the base ImageData to draw
	 * @param overlays
	 *            the overlay images to draw. An entry can be null to indicate
	 *            that there is no overlay icon.
	 * @param size
	 *            the size of the resulting composite image
	 */
	public OverlayIcon(ImageData base, ImageDescriptor[] overlays, Point size) {
		_base = base;
		_overlays = overlays;
		_size = size;
	}

	/**
	 * Draw the overlay in the bottom left corner.
	 */
	protected void drawBottomLeft(ImageDescriptor overlay) {
		if (overlay == null)
			return;
		ImageData id = overlay.getImageData();
		drawImage(id, 0, getSize().y - id.height);
	}

	/**
	 * Draw the overlay in the bottom right corner.
	 */
	protected void drawBottomRight(ImageDescriptor overlay) {
		if (overlay == null)
			return;
		ImageData id = overlay.getImageData();
		drawImage(id, getSize().x - id.width, getSize().y - id.height);
	}

	/**
	 * Draw the base image, then the overlays in the corners.
	 */
	protected void drawCompositeImage(int width, int height) {
		ImageData bg;
		if (_base == null) {
			bg = DEFAULT_IMAGE_DATA;
		} else {
			bg = _base;
		}
		drawImage(bg, 0, 0);
		if (_overlays != null) {
			if (_overlays.length > 0)
				drawTopLeft(_overlays[0]);
			if (_overlays.length > 1)
				drawBottomLeft(_overlays[1]);
			if (_overlays.length > 2)
				drawTopRight(_overlays[2]);
			if (_overlays.length > 3)
				drawBottomRight(_overlays[3]);
		}
	}

	/**
	 * Draw the overlay in the top left corner.
	 */
	protected void drawTopLeft(ImageDescriptor overlay) {
		if (overlay == null)
			return;
		ImageData id = overlay.getImageData();
		drawImage(id, 0, 0);
	}

	/**
	 * Draw the overlay in the top right corner.
	 */
	protected void drawTopRight(ImageDescriptor overlay) {
		if (overlay == null)
			return;
		ImageData id = overlay.getImageData();
		drawImage(id, getSize().x - id.width, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.resource.CompositeImageDescriptor#getSize()
	 */
	protected Point getSize() {
		return _size;
	}
}
