/*
 * Extends the work-offline preference data with a string list, CRATTRSLIST, created empty by the
 * constructor after the inherited lists; restoreDefaults does not reset it.
 */
package com.torlavex.synergy.integration.ui.preference;

import java.io.Serializable;
import java.util.ArrayList;

public class PreferenceDefaultDataNew2
	extends PreferenceDefaultDataNew
	implements Serializable
{

	static final long serialVersionUID = -7459718983555165210L;
	public ArrayList<String> CRATTRSLIST = null;

	public PreferenceDefaultDataNew2()
	{
		super();
		CRATTRSLIST = new ArrayList<String>();
	}
}
