/*
 * Stand-in (stubs/synergy), not the CM product: the change-request API's view of a session.
 */
package com.torlavex.cm.crapi;

import com.torlavex.cm.objectapi.ClientSessionContext;
import com.torlavex.cm.objectapi.ClientSessionContextImpl;

public final class CrapiContext extends ClientSessionContext {
	public CrapiContext(ClientSessionContextImpl session) {
		super(session.db, session.user, session.controller);
	}
}
