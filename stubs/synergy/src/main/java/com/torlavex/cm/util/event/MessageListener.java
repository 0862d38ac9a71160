/*
 * Stand-in (stubs/synergy), not the CM product: receives the messages of a running command.
 */
package com.torlavex.cm.util.event;

public interface MessageListener {
	void messageReceived(String message);

	void close();
}
