/*
 * Puts the viewer's current selection on the clipboard as a CMSViewModel array in the
 * CMSViewModelTransfer format, without changing anything in the repository.
 */
package com.torlavex.synergy.integration.ui.common;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;

public class CopyCMSViewModelAction extends Action {
	TreeViewer viewer;
	Clipboard clipboard;

	public CopyCMSViewModelAction() {
		//default constructor
	}
	
	/**
	 * run uses both of these fields, and only this constructor sets them.
	 */
	public CopyCMSViewModelAction(TreeViewer _viewer, Clipboard _clipboard) {
		viewer = _viewer;
		clipboard = _clipboard;
	}
	/**
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	public void run() {

		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		if (selection == null) {
			return;
		}
		// Copies the structured selection into a typed array. An empty selection gives length 0,
		// and then nothing is copied.
		CMSViewModel[] models = (CMSViewModel[]) selection.toList().toArray(new CMSViewModel[selection.size()]);
		if (models != null && models.length >= 1) {
			//nothing is copied if any selected node is of type 260
			for (int i = 0; i < models.length; i++) {
				if (models[i].getType() == ICMSElement.CONNECTION) {
					return;
				}
			}
			// The whole array goes in as one datum, paired with the single transfer type that
			// knows how to serialize it.
			clipboard.setContents(new Object[] { models }, new Transfer[] { CMSViewModelTransfer.getInstance() });
		}

	}

}
