/*
 * Stand-in (stubs/synergy), not the CM product: a CM client session as the connection layer
 * sees it - its database and user. A class, so that the session's own class has it as superclass.
 */
package com.torlavex.cm.objectapi;

import com.torlavex.cm.ccm_client.remote.CcmClientControllerImpl;
import com.torlavex.cm.standin.Db;

public abstract class ClientSessionContext {
	public final Db db;
	public final String user;
	public final CcmClientControllerImpl controller;

	protected ClientSessionContext(Db db, String user, CcmClientControllerImpl controller) {
		this.db = db;
		this.user = user;
		this.controller = controller;
	}

	public String getUsername() {
		return user;
	}

	/** The stand-in's server runs in this process: there is no HTTP engine connection to open. */
	public Boolean is70Context() {
		return Boolean.FALSE;
	}
}
