/*
 * Stand-in (stubs/synergy), not the CM product: what a client session starts with.
 */
package com.torlavex.cm.ccm_client.remote;

public final class CcmClientStartupStrategy {
	final String user, password, database, engineHost;

	public CcmClientStartupStrategy(String user, String password, String database, String engineHost) {
		this.user = user;
		this.password = password;
		this.database = database;
		this.engineHost = engineHost;
	}
}
