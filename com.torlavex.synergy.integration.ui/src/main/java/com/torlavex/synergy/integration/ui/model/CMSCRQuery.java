/*
 * Models a saved change-request query as a CRQUERY element holding its name, query text and
 * whether it is shared. The shared flag only chooses the icon, and the label is the name.
 */
package com.torlavex.synergy.integration.ui.model;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;

public class CMSCRQuery extends CMSElement
{
	private static final long serialVersionUID = 4997387106615036801L;

	public CMSCRQuery(String connectionName,
			          String _name,
					  String _query,
					  boolean isShared)
					throws	CmsException
	{
		super(connectionName);
		name = _name;
		type = ICMSElement.CRQUERY;
		queryString = _query;
		isSharedQuery = isShared;
	}
	/**
	 * Shared queries show the faded icon, private ones the normal one.
	 */
	public String getImageName()
	{
		if(isSharedQuery)
			return "images/crqueryfaded.gif";
		else
			return "images/crquery.gif";
	}
	public String getLabel() throws	BlankPasswordException, CmsException
	{
		return getName();
	}
}
