/*
 * Stand-in (stubs/synergy), not the CM product: the session context a started client hands out.
 */
package com.torlavex.cm.objectapi;

import com.torlavex.cm.ccm_client.remote.CcmClientControllerImpl;
import com.torlavex.cm.standin.Db;

public final class ClientSessionContextImpl extends ClientSessionContext {
	public ClientSessionContextImpl(Db db, String user, CcmClientControllerImpl controller) {
		super(db, user, controller);
	}
}
