/*
 * Maps Mylyn task attributes for this repository, converting dates to and from the string form
 * CMUtil handles and keeping attribute keys unchanged as repository keys.
 */
package com.torlavex.synergy.integration.mylyn.core;

import com.torlavex.synergy.integration.util.common.CMUtil;

import java.util.Date;

import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskAttributeMapper;

public class SynergyAttributeMapper extends TaskAttributeMapper {

	public SynergyAttributeMapper(TaskRepository taskRepository) {
		super(taskRepository);
	}

	@Override
	public Date getDateValue(TaskAttribute attribute) {
		return CMUtil.getDateFromString(attribute.getValue());
	}

	@Override
	public String mapToRepositoryKey(TaskAttribute parent, String key) {
		return key;
	}

	@Override
	public void setDateValue(TaskAttribute attribute, Date date) {
			// A null date clears the attribute instead of storing a string for it.
			if (date == null) {
				attribute.clearValues();
			} else {
				attribute.setValue(CMUtil.getStringFromDate(date));
			}
	}
}
