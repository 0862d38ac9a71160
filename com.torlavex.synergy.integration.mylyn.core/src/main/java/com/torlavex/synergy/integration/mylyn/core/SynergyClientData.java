package com.torlavex.synergy.integration.mylyn.core;

import java.io.Serializable;

/**
 * Serializable holder for repository client data.
 */
public class SynergyClientData implements Serializable {

	/**
	 * A fixed serial id keeps serialized instances readable across compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 8182911491334151916L;
}
