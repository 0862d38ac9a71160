/*
 * Stand-in for Mylyn's tasks.ui (part of the Eclipse host; no registry serves it): the one image
 * the connector plug-ins use, a blank placeholder.
 */
package org.eclipse.mylyn.tasks.ui;

import org.eclipse.jface.resource.ImageDescriptor;

public final class TasksUiImages {

	public static final ImageDescriptor BANNER_REPOSITORY = ImageDescriptor
			.createFromURL(TasksUiImages.class.getResource("/icons/banner-repository.gif"));

	private TasksUiImages() {
	}
}
