/*
 * Placeholder model element of the dummy type, whose label is simply the name it was built with.
 */
package com.torlavex.synergy.integration.ui.model;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.util.common.CmsException;

public class CMSDummy extends CMSElement
{
	static final long serialVersionUID = -3356396548132300161L;

	public CMSDummy(String connectionName, String name) throws CmsException
	{
		// The superclass constructor throws CmsException when the connection name is null or
		// empty.
		super(connectionName, name, ICMSElement.DUMMY);
	}
	/**
	 * Always the information icon, whatever the name.
	 */
	public String getImageName()
	{
		return "images/information.gif";
	}
	public String getLabel()
	{
		return name;
	}
}
