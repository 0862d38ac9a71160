/*
 * Models a project-grouping node, built either from an attribute map or from a connection name,
 * name and status. Its label is the display name, and its icon follows whether the status counts
 * as static or working.
 */
package com.torlavex.synergy.integration.ui.model;

import com.torlavex.synergy.integration.core.CMSElementType;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.Map;

public class CMSProjectGrouping extends CMSElement
{
	private static final long serialVersionUID = 1L;

	public CMSProjectGrouping(CMSResource aresource, Map<String, String> attrs)
	{
		// Only the display name and member status are read from attrs, under the keys
		// "displayname" and "member_status".
		super(aresource, CMSElementType.PROJECT_GROUPING);
		displayName = attrs.get("displayname");
		memberStatus = attrs.get("member_status");
	}
	
	public CMSProjectGrouping(String connectionName, String name, String _status) throws CmsException
	{
		super(connectionName, name, CMSElementType.PROJECT_GROUPING);
	    // This constructor sets the status but not the display name.
	    status = _status;
	}
	
	public String getImageName()
	{
		if(isStaticState(status))
		{
			return "images/staticprojectcollection.gif";
		}
		else if(isWorkingState(status))
		{
			return "images/workingprojectcollection.gif";
		}
		else
		{
			// Reached for any status that is neither static nor working; the warning is traced,
			// logged and reported on each call.
			String err = "The state " + status + " is not recognized as working or static. No image associated with it. Treating as static.";
			UIPlugin.traceMessage(err, this.getClass().getName());
			UIPlugin.logMessage(err, this.getClass().getName(), Message.WARNING);
			UIPlugin.reportMessage(err, Message.WARNING);
			
			return "images/staticprojectcollection.gif";
		}
	}
	
	public String getLabel() throws BlankPasswordException, CmsException {
		// The label comes from the display name, not the name.
		return getDisplayName();
  }
	
	public CMSProjectGrouping getProjectGrouping() {
		return this;
	}	
}
