/*
 * Builds the task view tree from CMSViewModel nodes, passing each node's children through a filter
 * extension when one is loaded. The filter is loaded lazily into static fields on UIPlugin, so
 * every content provider shares it. inputChanged stores the viewer, so that propertyChange can
 * refresh it later.
 */
package com.torlavex.synergy.integration.ui.taskview;

import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.model.CMSTaskViewModelFilterExtensionLoader;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.model.ICMSModelFilter;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.beans.PropertyChangeEvent;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for Task Page
 */
public class CMSTaskContentProvider implements IStructuredContentProvider,
		ITreeContentProvider {
	private CMSTaskViewer viewer;

	/**
	 * No parent links are reported for any element.
	 */
	public Object getParent(Object element) {
		return null;
	}

	/**
	 * Any input that is not a CMSViewModel produces an empty tree.
	 */
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof CMSViewModel) {
			return getChildren(inputElement);
		}
		return new Object[0];
	}

	/**
	 * Required by Eclipse.
	 */
	public void dispose() {
	}

	/**
	 * Keeps the viewer the content is shown in.
	 */
	public void inputChanged(Viewer inViewer, Object oldInput, Object newInput) {
		viewer = (CMSTaskViewer) inViewer;

	}

	/**
	 * Is triggered by property change.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// Relies on inputChanged having stored the viewer first; before that the field is null.
		viewer.refresh();
	}

	public Object[] getChildren(Object parentElement) {
		ICMSModelFilter taskfilter;
		// The loaded flag is set before loading and cleared on failure, so a failed load is
		// retried and reported on each call. A loader that returns null without throwing leaves
		// the flag set, and children then stay unfiltered.
		if (UIPlugin.cmstaskviewfilter == null
				&& UIPlugin.cmstaskfilterloaded == false) {
			try {
				UIPlugin.cmstaskfilterloaded = true;
				UIPlugin.cmstaskviewfilter = CMSTaskViewModelFilterExtensionLoader
						.loadExtensionPlugins();
			} catch (CmsException e) {
				UIPlugin.cmstaskfilterloaded = false;
				UIPlugin.cmstaskviewfilter = null;
				UIPlugin.reportMessage("Cannot load task filter extension "
						+ e.toString(), Message.ERROR);
			}
		}
		taskfilter = UIPlugin.cmstaskviewfilter;

		CMSViewModel parentModel = (CMSViewModel) parentElement;

		// A node without a children list yields null rather than an empty array.
		if (parentModel.getChildrenList() == null) {
			return null;
		}

		if (taskfilter == null) {
			return parentModel.getChildrenList().toArray();
		}

		if (parentElement instanceof CMSViewModel) {
			return taskfilter.getChildren(parentModel);
		}
		return null;
	}

	public boolean hasChildren(Object element) {
		if (element instanceof CMSViewModel) {
			return ((CMSViewModel) element).hasChildren();
		}

		return ((CMSViewModel) element).hasChildren();
	}

}
