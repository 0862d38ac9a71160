/*
 * Represents a baseline as a CMSElement of type BASELINE that also carries its release, owner and
 * status, and is labelled by its plain name.
 */
package com.torlavex.synergy.integration.ui.model;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;

public class CMSBaseline extends CMSElement
{
	static final long serialVersionUID = 7281593758738633463L;

	public CMSBaseline(String connectionName,
						String displayName,
						String inRelease,
						String inOwner,
						String inStatus)
						throws	CmsException
	{
		// The type is fixed here through the superclass constructor; the other values go into
		// inherited fields.
		super(connectionName, displayName, ICMSElement.BASELINE);
		status = inStatus;
		release = inRelease;
		owner = inOwner;
	}
	public String getLabel() throws	BlankPasswordException, CmsException
	{
		return getName();
	}
}
