/*
 * Adds one public flag, USESYNERGYDIALOGS, to the inherited preference defaults.
 */
package com.torlavex.synergy.integration.ui.preference;

import java.io.Serializable;

public class PreferenceDefaultDataNew3 extends PreferenceDefaultDataNew2 implements
		Serializable {
	
	public boolean USESYNERGYDIALOGS;
	
	public PreferenceDefaultDataNew3() {
		// Off unless a caller sets it after construction.
		USESYNERGYDIALOGS = false;
	}
	
	private static final long serialVersionUID = 3022313775357529278L;	
}
