/*
 * Represents a named task query on a CMS connection. Its label is simply its name, and its icon is
 * shown faded when the query is shared.
 */
package com.torlavex.synergy.integration.ui.model;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;

public class CMSTaskQuery extends CMSElement
{
	private static final long serialVersionUID = -4045379763194390000L;

	public CMSTaskQuery(String connectionName, String _name, String _query, boolean isShared) throws CmsException{
		super(connectionName);
		name = _name;
		type = ICMSElement.TASKQUERY;
		queryString = _query;
		isSharedQuery = isShared;
	}
	
	/**
	 * Shared queries get the faded icon; CMSViewElement passes this relative path to the plug-in's
	 * image lookup.
	 */
	public String getImageName(){
		if(isSharedQuery)
			return "images/selecttaskfaded.gif";
		else
			return "images/selecttask.gif";
	}
	
	public String getLabel() throws BlankPasswordException, CmsException{
		return getName();
	}
}
