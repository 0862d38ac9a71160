/*
 * Task editor page for Synergy tasks. It reduces Mylyn's default editor parts to the attachments
 * part and adds SynergyPropertiesEditorPart under the standard attributes part id, placed at the
 * "attributes" path.
 */
package com.torlavex.synergy.integration.mylyn.ui.wizard;

import com.torlavex.synergy.integration.mylyn.ui.editor.SynergyPropertiesEditorPart;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.mylyn.tasks.ui.editors.AbstractTaskEditorPage;
import org.eclipse.mylyn.tasks.ui.editors.AbstractTaskEditorPart;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditor;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditorPartDescriptor;

/**
 * SynergyTaskEditorPage implementation.
 */
public class SynergyTaskEditorPage extends AbstractTaskEditorPage {
	public SynergyTaskEditorPage(TaskEditor editor) {
		super(editor, "synergy");
	}

	@Override
	protected Set<TaskEditorPartDescriptor> createPartDescriptors() {
		// Removal goes through the iterator so the set can be changed while it is being walked;
		// every descriptor whose id is not the attachments part is dropped.
		Set<TaskEditorPartDescriptor> partDescriptors = super.createPartDescriptors();
		Iterator<TaskEditorPartDescriptor> it = partDescriptors.iterator();
		while (it.hasNext()) {
			TaskEditorPartDescriptor taskEditorPartDescriptor = it.next();
			
			if(!taskEditorPartDescriptor.getId().equals("org.eclipse.mylyn.tasks.ui.editors.parts.attachments"))
				it.remove();
		}
		// Reusing the standard attributes id makes this part stand in for the attributes part
		// removed above.
		partDescriptors.add(new TaskEditorPartDescriptor("org.eclipse.mylyn.tasks.ui.editors.parts.attributes") {
			@Override
			public AbstractTaskEditorPart createPart() {
				return new SynergyPropertiesEditorPart();
			}	
		}.setPath("attributes"));
		return partDescriptors;
	}
}
