/*
 * Adds a work-offline flag, false by default, to the serializable preference data.
 */
package com.torlavex.synergy.integration.ui.preference;

import java.io.Serializable;

public class PreferenceDefaultDataNew extends PreferenceDefaultData implements
		Serializable
{
	static final long serialVersionUID = 7058280681406134747L;
	
	public boolean WORKOFFLINE = false;
}
