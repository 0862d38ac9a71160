/*
 * Lets Mylyn's task editor add a "Synergy" tab, backed by SynergyTaskEditorPage, for tasks of the
 * synergy connector. This includes new outgoing tasks created for a synergy repository.
 */
package com.torlavex.synergy.integration.mylyn.ui.editor;

import com.torlavex.synergy.integration.mylyn.ui.wizard.SynergyTaskEditorPage;
import com.torlavex.synergy.integration.ui.UIPlugin;

import org.eclipse.mylyn.tasks.ui.TasksUiUtil;
import org.eclipse.mylyn.tasks.ui.editors.AbstractTaskEditorPageFactory;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditor;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditorInput;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.forms.editor.IFormPage;

/**
 * SynergyTaskEditorPageFactory implementation.
 */
public class SynergyTaskEditorPageFactory extends	AbstractTaskEditorPageFactory {
	
	/**
	 * The tab icon is resolved through UIPlugin's image lookup each time getPageImage runs.
	 * Because the field is public and not final, assigning it changes the icon of tabs created
	 * afterwards.
	 */
	public static String IMAGE_NAME = "/images/connectionsmall.gif";
	
	public SynergyTaskEditorPageFactory() {
		super();
	}

	@Override
	public boolean canCreatePageFor(TaskEditorInput input) {
		// Either test is enough: existing Synergy tasks match on connector kind, and newly created
		// tasks still to be submitted match through isOutgoingNewTask.
		if (input.getTask().getConnectorKind().equals("synergy") 
				|| TasksUiUtil.isOutgoingNewTask(input.getTask(), "synergy")) {
			return true;
		}
		return false;
	}

	@Override
	public IFormPage createPage(TaskEditor parentEditor) {
		return new SynergyTaskEditorPage(parentEditor);
	}

	@Override
	public Image getPageImage() {
		return UIPlugin.getDefault().getImage(IMAGE_NAME);
	}

	@Override
	public String getPageText() {
		return "Synergy";
	}
}
