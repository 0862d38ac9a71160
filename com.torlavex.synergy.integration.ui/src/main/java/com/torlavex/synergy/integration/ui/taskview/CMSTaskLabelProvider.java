/*
 * Gives each task tree node its text and icon straight from its CMSViewModel; an element of any
 * other type fails the cast.
 */
package com.torlavex.synergy.integration.ui.taskview;

import com.torlavex.synergy.integration.ui.model.CMSViewModel;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Class implements a label provider for TaskView.
 */
public class CMSTaskLabelProvider extends LabelProvider {

	public String getText(Object element) {
		CMSViewModel curmdl = (CMSViewModel) element;
		return curmdl.getLabel();
	}

	public Image getImage(Object element) {
		CMSViewModel curmdl = (CMSViewModel) element;
		return curmdl.getImage();
	}
}
